package org.velvalio.vsmart.module.testguru_v2_5.testmanagement;

/**
 * An entry of the approval status filter: the server status code (0 pending, 1 approved,
 * 2 disapproved, -1 all) and its label.
 */
public class Status {
    private int id;
    private String status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
