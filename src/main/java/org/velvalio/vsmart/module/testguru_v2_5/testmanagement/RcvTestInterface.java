/*
 * Receives row taps and approve or disapprove taps from RcvTestAdapter, each identified by test
 * id.
 */
package org.velvalio.vsmart.module.testguru_v2_5.testmanagement;

public interface RcvTestInterface {
    void onItemClicked(int testId, String courseName);
    void onApproveClicked(int testId);
    void onDisApprovedClicked(int testId);
}
