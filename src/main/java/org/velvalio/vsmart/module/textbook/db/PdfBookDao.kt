/*
 * Reads and writes pdf_books rows, where a book is looked up by username plus file path and
 * changed by its id.
 */
package org.velvalio.vsmart.module.textbook.db

import android.arch.lifecycle.LiveData
import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy.REPLACE
import android.arch.persistence.room.Query

import org.velvalio.vsmart.module.textbook.model.PdfBook

/**
 * Database access object for
 * app's {@link PdfBook}
 */
@Dao
interface PdfBookDao{
    /**
     * A count above zero means a book is already stored for that user and path.
     */
    @Query("SELECT COUNT(*) from pdf_books WHERE username = :username AND path = :filePath")
    fun getPdfCount(username: String, filePath: String): Int

    /**
     * The LiveData emits again whenever the table changes, and holds null while no row matches.
     */
    @Query("SELECT * from pdf_books WHERE username = :username AND path = :filePath")
    fun getPdfBook(username: String, filePath: String) : LiveData<PdfBook>

    @Query("UPDATE pdf_books SET current_page = :currentPage WHERE id = :pdfId")
    fun updateCurrentPage(currentPage: Int, pdfId: Int)

    @Query("UPDATE pdf_books SET password = :password WHERE id = :pdfId")
    fun updatePassword(password: String, pdfId: Int)

    /**
     * REPLACE deletes any conflicting row and inserts the new one in its place.
     */
    @Insert(onConflict = REPLACE)
    fun addPdfBook(pdfBook: PdfBook)

    @Query("DELETE from pdf_books WHERE username = :username AND path = :filePath")
    fun deleteBook(username: String, filePath: String)
}
