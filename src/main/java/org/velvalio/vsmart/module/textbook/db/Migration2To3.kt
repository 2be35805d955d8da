/*
 * Room migration from schema 2 to 3 that creates the pdf_bookmarks table. Its columns must match
 * the PdfBookmark entity, with both date columns left nullable.
 */
package org.velvalio.vsmart.module.textbook.db

import android.arch.persistence.db.SupportSQLiteDatabase
import android.arch.persistence.room.migration.Migration

class Migration2To3 : Migration(2,3){
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("CREATE TABLE pdf_bookmarks(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, pdf_id INTEGER NOT NULL, title TEXT NOT NULL," +
                " page_index INTEGER NOT NULL, date_created INTEGER, date_modified INTEGER)")
    }
}
