/*
 * Carries a course list together with the server's paging counters: filtered count, current page,
 * total pages and total items. It is a plain holder, and the list is handed out and stored by
 * reference. A caller that appends to getCourses() therefore changes this object's contents.
 */
package org.velvalio.vsmart.module.testguru_v2_5;

import java.util.ArrayList;

import org.velvalio.vibereader.model.courseplayer.CourseListModel;

public class FilteredCourseList {

    /**
     * Starts as an empty list, so an instance built with no arguments returns a non-null list. The
     * int counters start at 0.
     */
    private ArrayList<CourseListModel> mCourses = new ArrayList<CourseListModel>();
    private int mTotalFiltered,mCurrentPage,mTotalPages,mTotalItems;


    public FilteredCourseList() {
    }

    public FilteredCourseList(ArrayList<CourseListModel> mCourses, int mTotalFiltered, int mCurrentPage, int mTotalPages, int mTotalItems) {
        this.mCourses = mCourses;
        this.mTotalFiltered = mTotalFiltered;
        this.mCurrentPage = mCurrentPage;
        this.mTotalPages = mTotalPages;
        this.mTotalItems = mTotalItems;
    }

    public ArrayList<CourseListModel> getCourses() {
        return mCourses;
    }

    public void setCourses(ArrayList<CourseListModel> mCourses) {
        this.mCourses = mCourses;
    }

    public int getTotalFiltered() {
        return mTotalFiltered;
    }

    public void setTotalFiltered(int mTotalFiltered) {
        this.mTotalFiltered = mTotalFiltered;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public void setCurrentPage(int mCurrentPage) {
        this.mCurrentPage = mCurrentPage;
    }

    public int getTotalPages() {
        return mTotalPages;
    }

    public void setTotalPages(int mTotalPages) {
        this.mTotalPages = mTotalPages;
    }

    public int getTotalItems() {
        return mTotalItems;
    }

    public void setTotalItems(int mTotalItems) {
        this.mTotalItems = mTotalItems;
    }
}
