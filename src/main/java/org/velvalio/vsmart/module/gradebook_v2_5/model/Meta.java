package org.velvalio.vsmart.module.gradebook_v2_5.model;

/**
 * The _meta block of a response.
 */
public class Meta {

    private String status;

    public String getStatus() {
        return status;
    }
}
