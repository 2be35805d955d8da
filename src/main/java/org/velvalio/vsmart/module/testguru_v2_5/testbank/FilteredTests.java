/*
 * Carries one page of TestModel items together with paging counters and works out which page to
 * request next.
 */
package org.velvalio.vsmart.module.testguru_v2_5.testbank;

import java.util.ArrayList;

public class FilteredTests {

    private ArrayList<TestModel> items = new ArrayList<>();

    /**
     * Counters are stored as given; nothing here checks them against each other.
     */
    private int total_filtered;

    private int current;

    private int total_pages;

    private int total_items;

    /**
     * Leaves all four counters at 0, so getNextPage returns 0 until they are set.
     */
    public FilteredTests(ArrayList<TestModel> items) {
        this.items = items;
    }

    public FilteredTests(ArrayList<TestModel> items, int total_filtered, int current, int total_pages, int total_items) {
        this.items = items;
        this.total_filtered = total_filtered;
        this.current = current;
        this.total_pages = total_pages;
        this.total_items = total_items;
    }

    public ArrayList<TestModel> getItems() {
        return items;
    }

    public void setItems(ArrayList<TestModel> items) {
        this.items = items;
    }

    public int getTotalFiltered() {
        return total_filtered;
    }

    public void setTotalFiltered(int total_filtered) {
        this.total_filtered = total_filtered;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public int getTotalPages() {
        return total_pages;
    }

    public void setTotalPages(int total_pages) {
        this.total_pages = total_pages;
    }

    public int getTotalItems() {
        return total_items;
    }

    public void setTotalItems(int total_items) {
        this.total_items = total_items;
    }

    /**
     * Adds one to current but never goes past total_pages: current 2 of 3 gives 3, and current 3
     * of 3 stays 3; with total_pages 0 the result is 0.
     */
    public int getNextPage() {
        int next = current + 1;
        if (next > total_pages)
            return total_pages;
        return next;
    }
}
