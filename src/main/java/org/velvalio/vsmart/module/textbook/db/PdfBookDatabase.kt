/*
 * Holds the single Room database for stored PDF books and bookmarks. getDb creates it lazily, and
 * it is upgraded from schema 2 with Migration2To3.
 */
package org.velvalio.vsmart.module.textbook.db

import android.arch.persistence.room.Database
import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase
import android.content.Context

import kotlin.jvm.JvmStatic

import org.velvalio.vsmart.module.textbook.model.PdfBook
import org.velvalio.vsmart.module.textbook.model.PdfBookmark

/**
 * Database for all
 * App's {@link PdfBook}
 */
@Database(
        entities = [PdfBook::class, PdfBookmark::class],
        version = 3
)
abstract class PdfBookDatabase : RoomDatabase() {

    abstract fun pdfBookModel(): PdfBookDao
    abstract fun pdfBookmarksModel() : PdfBookmarksDao


    companion object {

        /**
         * Marked volatile so that a thread outside the lock sees the fully built instance once
         * another thread has stored it.
         */
        @Volatile
        private var INSTANCE: PdfBookDatabase? = null
        private val MIGRATION_2_3 = Migration2To3()

        @JvmStatic
        fun getDb(context: Context): PdfBookDatabase {

            // The second null check inside the lock stops two threads that both saw null from each
            // building a database.
            if (INSTANCE == null) synchronized(this) {
                if (INSTANCE != null) return INSTANCE!!
                INSTANCE = Room.databaseBuilder(context.applicationContext,
                        PdfBookDatabase::class.java, "pdf_db")
                        .addMigrations(MIGRATION_2_3)
                        .build()
            }

            return INSTANCE!!
        }
    }
}
