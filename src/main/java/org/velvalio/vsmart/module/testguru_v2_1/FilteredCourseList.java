/*
 * Holds one page of a filtered course listing: the course models on that page plus counts of how
 * many matched the filter, which page this is, how many pages exist, and the total item count. The
 * no-argument constructor leaves an empty list and all four counters at zero, so callers fill it
 * through the setters. Nothing checks the counters against each other or against the list size.
 */
package org.velvalio.vsmart.module.testguru_v2_1;

import java.util.ArrayList;

import org.velvalio.vibereader.model.courseplayer.CourseListModel;

public class FilteredCourseList
{
	private ArrayList<CourseListModel> mCourses = new ArrayList<>();
	private int mTotalFiltered;
	private int mCurrentPage;
	private int mTotalPages;
	private int mTotalItems;
	
	public FilteredCourseList() {
	}
	
	public FilteredCourseList(ArrayList<CourseListModel> courses, int totalFiltered, int currentPage, int totalPages, int totalItems)
	{
		// The caller's list is stored as given, so later changes to it show through getCourses.
		mCourses = courses;
		mTotalFiltered = totalFiltered;
		mCurrentPage = currentPage;
		mTotalPages = totalPages;
		mTotalItems = totalItems;
	}

	public ArrayList<CourseListModel> getCourses()
	{
		return mCourses;
	}

	public void setCourses(ArrayList<CourseListModel> mCourses)
	{
		this.mCourses = mCourses;
	}

	public int getTotalFiltered()
	{
		return mTotalFiltered;
	}

	public void setTotalFiltered(int mTotalFiltered)
	{
		this.mTotalFiltered = mTotalFiltered;
	}

	public int getCurrentPage()
	{
		return mCurrentPage;
	}

	public void setCurrentPage(int mCurrentPage)
	{
		this.mCurrentPage = mCurrentPage;
	}

	public int getTotalPages()
	{
		return mTotalPages;
	}

	public void setTotalPages(int mTotalPages)
	{
		this.mTotalPages = mTotalPages;
	}

	public int getTotalItems()
	{
		return mTotalItems;
	}

	public void setTotalItems(int mTotalItems)
	{
		this.mTotalItems = mTotalItems;
	}
	
}
