/*
 * Counts notifications whose is_seen flag is 0. A null list counts as 0. Matches are collected in
 * a temporary list, and its size is returned.
 */
package org.velvalio.vsmart.module.notification_v2_5;

import java.util.ArrayList;

public class NotificationUtil {

    public static int countNotSeen( ArrayList<Notification> list){
        ArrayList<Notification> temp = new ArrayList<>();

        if(list != null) {
            for (Notification notification : list) {
                if (notification.getIs_seen() == 0) { //not seen
                    temp.add(notification);
                }
            }
        }

        return temp.size();

    }

}
