package org.velvalio.vsmart.module.testguru_v2_5.testmanagement;

import java.util.ArrayList;

/**
 * One page of a test's comments, as read by TestManagementAPI.parseComments. The list stays
 * empty when the response is not a success.
 */
public class GetComment {
    private ArrayList<Comment> comments = new ArrayList<Comment>();
    private Pagination pagination;

    public ArrayList<Comment> getComments() {
        return comments;
    }

    public void setComments(ArrayList<Comment> comments) {
        this.comments = comments;
    }

    public void setPagination(Pagination pagination) {
        this.pagination = pagination;
    }
}
