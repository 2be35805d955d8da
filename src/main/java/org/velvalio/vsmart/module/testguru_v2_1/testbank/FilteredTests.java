/*
 * Holds one page of filtered TestModel results together with paging counters: the filtered total,
 * the current page, the page count and the overall item count. getNextPage derives the following
 * page number from current and total_pages without ever going past the last page.
 */
package org.velvalio.vsmart.module.testguru_v2_1.testbank;

import java.util.ArrayList;

public class FilteredTests {
    private ArrayList<TestModel> items = new ArrayList<>();
    private int total_filtered;
    private int current;
    private int total_pages;
    private int total_items;

    /**
     * The counters keep their default of 0 here, so getNextPage returns 0 for an object built this
     * way (0 + 1 > 0).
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
     * Clamps only at the top. With current 2 and total_pages 3 it returns 3; with current 3 and
     * total_pages 3 it also returns 3.
     */
    public int getNextPage() {
        if (current + 1 > total_pages)
            return total_pages;
        else
            return current + 1;
    }
}
