/*
 * Mutable holder filled by setters. Every count starts at 0, so an unfilled instance reports page
 * 0 of 0 pages, and only the current page and total pages can be read back.
 */
package org.velvalio.vsmart.module.testguru_v2_5.testmanagement;

/**
 * The paging block of a list response: current page and totals.
 */
public class Pagination {
    private int current_page;
    private int total_filtered;
    private int total_items;
    private int total_pages;

    public int getCurrent_page() {
        return current_page;
    }

    public void setCurrent_page(int current_page) {
        this.current_page = current_page;
    }

    public void setTotal_filtered(int total_filtered) {
        this.total_filtered = total_filtered;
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
