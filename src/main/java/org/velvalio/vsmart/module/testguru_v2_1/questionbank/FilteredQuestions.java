/*
 * Holds one page of filtered question results: the question list plus the current page number,
 * page count, total item count and filtered total. Both full constructors store the same five
 * values. The default constructor leaves an empty list and zero counts. getNextPage reads current
 * and total_pages to give the page to request next.
 */
package org.velvalio.vsmart.module.testguru_v2_1.questionbank;

import java.util.ArrayList;

public class FilteredQuestions {

    /**
     * Starts as an empty list, so a default-constructed object returns an empty list from
     * getItems. The other constructors and setItems replace it with whatever list they are given.
     */
    private ArrayList<QuestionModel> items = new ArrayList<>();
    private int current;
    private int total_pages;
    private int total_items;
    private int total_filtered;

    public FilteredQuestions() {
    }

    public FilteredQuestions(ArrayList<QuestionModel> items, int total_filtered, int current, int total_pages, int total_items) {
        this.items = items;
        this.setTotalFiltered(total_filtered);
        this.current = current;
        this.total_pages = total_pages;
        this.total_items = total_items;
    }

    /**
     * Only items, total_filtered, current, total_pages and total_items are stored here.
     * The other arguments are dropped.
     */
    public FilteredQuestions(ArrayList<QuestionModel> items,int total_filtered, int next_page, int prev_page, int next_item, int current, int total_pages, int total_items) {
        this.items = items;
        this.setTotalFiltered(total_filtered);
        this.current = current;
        this.total_pages = total_pages;
        this.total_items = total_items;
    }

    public ArrayList<QuestionModel> getItems() {
        return items;
    }

    public void setItems(ArrayList<QuestionModel> items) {
        this.items = items;
    }


    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public int getTotal_pages() {
        return total_pages;
    }

    public void setTotal_pages(int total_pages) {
        this.total_pages = total_pages;
    }

    public int getTotal_items() {
        return total_items;
    }

    public void setTotal_items(int total_items) {
        this.total_items = total_items;
    }

    public int getTotalFiltered() {
        return total_filtered;
    }

    public void setTotalFiltered(int total_filtered) {
        this.total_filtered = total_filtered;
    }

    // Next page number, capped at the last page
    public int getNextPage() {
        // For example, page 3 of 5 gives 4, page 5 of 5 gives 5 again, and with 0 pages the result
        // is 0.
        int aux = this.current + 1;
        if (aux > this.total_pages) {
            return this.total_pages;
        }
        return aux;
    }
}
