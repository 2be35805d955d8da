/*
 * Room entity whose private fields map to the columns named in their @ColumnInfo. Room reads and
 * writes them through the matching getters and setters, so renaming a field or an accessor without
 * its partner breaks the mapping.
 */
package org.velvalio.vsmart.module.textbook.model;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * A PDF opened in the reader by a user (table pdf_books): where it is, its password and the page
 * the user is on.
 */
@Entity(tableName = "pdf_books")
public class PdfBook {

    /**
     * With autoGenerate, an id of 0 on insert tells Room to let SQLite assign the next row id, so
     * new books should leave id unset.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    private int id;

    /**
     * Each row carries the username, so rows of several users can share one table and are told
     * apart by this column.
     */
    @ColumnInfo(name = "username")
    private String username;

    @ColumnInfo(name = "title")
    private String title;

    @ColumnInfo(name = "file_name")
    private String fileName;

    @ColumnInfo(name = "path")
    private String path;

    @ColumnInfo(name = "password")
    private String password;

    /**
     * Nothing here keeps it between 0 and totalPages.
     */
    @ColumnInfo(name = "current_page")
    private int currentPage;

    @ColumnInfo(name = "total_pages")
    private int totalPages;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }
}
