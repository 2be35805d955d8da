/*
 * Holds one parsed page of header entries together with its paging counters; parseHeadersData
 * returns it, and QuestionGroupModule reads the page numbers for Load More and total_items for the
 * empty view.
 */
package org.velvalio.vsmart.module.testguru_v2_5.questionbank;

import java.util.ArrayList;

import org.velvalio.vibereader.model.TextAndID;

public class QuestionHeaderDataModel {
    private ArrayList<TextAndID> headerData;
    private int current_page;
    private int total_filtered;
    private int total_items;
    private int total_pages;

    public QuestionHeaderDataModel(ArrayList<TextAndID> headerData, int current_page, int total_filtered, int total_items, int total_pages) {
        this.headerData = headerData;
        this.current_page = current_page;
        this.total_filtered = total_filtered;
        this.total_items = total_items;
        this.total_pages = total_pages;
    }
    /**
     * Leaves headerData null and all counters at 0, so page 0 of 0 means no further page is
     * requested.
     */
    public QuestionHeaderDataModel() {
    }

    public ArrayList<TextAndID> getHeaderData() {
        return headerData;
    }

    public void setHeaderData(ArrayList<TextAndID> headerData) {
        this.headerData = headerData;
    }

    public int getCurrent_page() {
        return current_page;
    }

    public void setCurrent_page(int current_page) {
        this.current_page = current_page;
    }

    public int getTotal_filtered() {
        return total_filtered;
    }

    public void setTotal_filtered(int total_filtered) {
        this.total_filtered = total_filtered;
    }

    public int getTotal_items() {
        return total_items;
    }

    public void setTotal_items(int total_items) {
        this.total_items = total_items;
    }

    public int getTotal_pages() {
        return total_pages;
    }

    public void setTotal_pages(int total_pages) {
        this.total_pages = total_pages;
    }
}
