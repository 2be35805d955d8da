package org.velvalio.vsmart.module.testguru_v2_5.testmanagement;

import java.util.ArrayList;

/**
 * One page of the tests under review, as read by TestManagementAPI.parseTests. Tests and
 * pagination stay null when the response is not a success.
 */
public class GetTests {
    private ArrayList<Test> tests;
    private Pagination pagination;

    public ArrayList<Test> getTests() {
        return tests;
    }

    public void setTests(ArrayList<Test> tests) {
        this.tests = tests;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public void setPagination(Pagination pagination) {
        this.pagination = pagination;
    }
}
