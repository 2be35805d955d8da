/*
 * Holds a list of course models together with four integer paging counts, through plain getters
 * and setters with no logic of its own. The list and the counts travel as one object, so whoever
 * fills it sets them together, either through the full constructor or field by field after the
 * empty one.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_1;

import java.util.ArrayList;

import org.velvalio.vibereader.model.LessonPlannerMainModel;

/**
 * One page of the teacher's courses plus the paging counts that came with it, or all pages loaded
 * so far.
 */
public class FilteredCourseList {

    /**
     * Starts as an empty list, so an instance made with the no-argument constructor returns an
     * empty list rather than null. The full constructor and setCourses replace it with whatever
     * reference they are given, null included.
     */
    private ArrayList<LessonPlannerMainModel> mCourses = new ArrayList<LessonPlannerMainModel>();
    /**
     * All four counts are zero until a constructor or setter assigns them. Nothing here checks
     * them against the list size or against each other.
     */
    private int mTotalFiltered, mCurrentPage, mTotalPages, mTotalItems;

    public FilteredCourseList() {
    }

    public FilteredCourseList(ArrayList<LessonPlannerMainModel> mCourses, int mTotalFiltered, int mCurrentPage, int mTotalPages, int mTotalItems) {
        this.mCourses = mCourses;
        this.mTotalFiltered = mTotalFiltered;
        this.mCurrentPage = mCurrentPage;
        this.mTotalPages = mTotalPages;
        this.mTotalItems = mTotalItems;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<LessonPlannerMainModel> getCourses() {
        return mCourses;
    }

    public void setCourses(ArrayList<LessonPlannerMainModel> mCourses) {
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
