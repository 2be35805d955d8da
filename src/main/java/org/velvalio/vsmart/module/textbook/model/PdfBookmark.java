/*
 * Room entity whose Date columns pass through DateConverter, which is named at class level. Dates
 * are written as epoch milliseconds in an integer column and read back as Date, and null stays
 * null.
 */
package org.velvalio.vsmart.module.textbook.model;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.arch.persistence.room.TypeConverters;
import android.support.annotation.NonNull;

import java.util.Date;

/**
 * A page of a PdfBook marked by the user, under a title (table pdf_bookmarks). Also used for the
 * rows of the table of contents, which are not stored.
 */
@Entity(tableName = "pdf_bookmarks")
@TypeConverters(DateConverter.class)
public class PdfBookmark {

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    private int id;

    /**
     * Holds the id of the bookmarked PdfBook row. The entity declares no foreign key, so Room does
     * not check it against pdf_books and does not remove bookmarks along with their book.
     */
    @ColumnInfo(name = "pdf_id")
    private int pdfId;

    /**
     * Room creates this column NOT NULL, so inserting a bookmark whose title is null fails.
     */
    @NonNull
    @ColumnInfo(name = "title")
    private String title;

    @ColumnInfo(name = "page_index")
    private int pageIndex;

    @ColumnInfo(name = "date_created")
    private Date dateCreated;

    @ColumnInfo(name = "date_modified")
    private Date dateModified;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPdfId() {
        return pdfId;
    }

    public void setPdfId(int pdfId) {
        this.pdfId = pdfId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public Date getDateModified() {
        return dateModified;
    }

    public void setDateModified(Date dateModified) {
        this.dateModified = dateModified;
    }
}
