/*
 * Carries one page of filtered questions along with paging counters: the current page, total
 * pages, total items and a filtered count. getNextPage gives the page to fetch next and stops at
 * total_pages, so callers can page forward without passing the end.
 */
package org.velvalio.vsmart.module.testguru_v2_5.questionbank;

import java.util.ArrayList;

import org.velvalio.vsmart.module.testguru_v2_5.questionbank.types.QuestionModel;

public class FilteredQuestions {
	
	private ArrayList<QuestionModel> items;
	private int current, total_pages, total_items, total_filtered;
	
	public FilteredQuestions(){
		// Starts with an empty list, and every counter stays at 0 until set.
		this.items = new ArrayList<QuestionModel>();
	}
	
	public FilteredQuestions(ArrayList<QuestionModel> items, int total_filtered, int current, int total_pages, int total_items) {
		this.items = items;
		setTotalFiltered(total_filtered);
		this.current = current;
		this.total_pages = total_pages;
		this.total_items = total_items;
	}

	public FilteredQuestions(ArrayList<QuestionModel> items, int matches, int showing_from, int showing_to, int total_filtered, int current, int total_pages, int total_items) {
		this.items = items;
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
	
	public int getNextPage(){
		// For example, current 3 and total_pages 5 give 4, while current 5 gives 5, so on the last
		// page it returns the same page again.
		int x = this.current + 1;
		if(x > total_pages)
			x = total_pages;
		return x;
	}
}
