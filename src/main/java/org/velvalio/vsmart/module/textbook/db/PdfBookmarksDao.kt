/*
 * Reads and writes the bookmarks of one book, selected by pdf_id and then either by page index or
 * by the stored entity. The query delete removes every row for that page, while the entity delete
 * and update match by primary key.
 */
package org.velvalio.vsmart.module.textbook.db

import android.arch.lifecycle.LiveData
import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy.REPLACE
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update

import org.velvalio.vsmart.module.textbook.model.PdfBookmark

@Dao
interface PdfBookmarksDao {
    @Query("SELECT * FROM pdf_bookmarks WHERE pdf_id = :bookId")
    fun getBookmarks(bookId: Int): LiveData<List<PdfBookmark>>?

    @Query("SELECT * FROM pdf_bookmarks WHERE pdf_id = :bookId AND page_index = :index LIMIT 1")
    fun getBookmark(bookId: Int, index: Int): PdfBookmark?

    @Query("DELETE FROM pdf_bookmarks WHERE pdf_id = :bookId AND page_index = :index")
    fun deleteBookmark(bookId: Int, index: Int)

    /**
     * REPLACE overwrites a row whose key already exists instead of failing.
     */
    @Insert(onConflict = REPLACE)
    fun insertBookmark(pdfBookmark: PdfBookmark?)

    @Delete
    fun deleteBookmark(pdfBookmark: PdfBookmark?)

    @Update
    fun updateBookmark(pdfBookmark: PdfBookmark?)
}
