package org.velvalio.vsmart.module.gradebook_v2_5.model;

import com.google.gson.annotations.SerializedName;

/**
 * A failed response: its records carry the server's message (records.vs_status_message).
 */
public class FailedResponse {

    private Records records;

    public Records getRecords() {
        return records;
    }

    public static class Records {

        @SerializedName("vs_status_message")
        private String status_message;

        public String getStatus_message() {
            return status_message;
        }
    }
}
