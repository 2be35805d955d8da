/*
 * Callback contract with one no-argument method, broadcastNotification, for implementers to
 * define.
 */
package org.velvalio.vsmart.module.notification_v2_5;

public interface NotificationListener {
    public void broadcastNotification();
}
