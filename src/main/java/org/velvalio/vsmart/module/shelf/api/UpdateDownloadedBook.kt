/*
 * Records a downloaded book for the current user on a background thread. It finds the book by user
 * id and book id, refreshes the book's server entry, and inserts a DRM info row built from profile
 * values and the book's UUID and title. The listener's onPre and onPost calls surround the work,
 * and the reader database stays open from just before the lookup until after the insert.
 */
package org.velvalio.vsmart.module.shelf.api

import android.content.Context
import android.os.AsyncTask
import android.util.Log

import org.velvalio.vibereader.data.VibeVSmartProfile
import org.velvalio.vibereader.db.VibeDRMInfoDB
import org.velvalio.vibereader.db.VibeReaderDB
import org.velvalio.vibereader.db.VibeShelfBookDB
import org.velvalio.vibereader.logic.VibeFileManager
import org.velvalio.vibereader.model.VibeDRMInfo

class UpdateDownloadedBook(val listener: AsyncTaskListener, val mProfilePreference: VibeVSmartProfile,
                           val bookId: Int): AsyncTask<Context, Void, Boolean?>() {

    override fun onPreExecute() {
        super.onPreExecute()
        listener.onPre()
    }

    override fun onPostExecute(result: Boolean?) {
        super.onPostExecute(result)
        listener.onPost()
    }

    override fun doInBackground(vararg voids: Context?): Boolean {
        val userID = mProfilePreference.getUserID()
        // A user id that is not a number throws NumberFormatException here, before the database is
        // opened.
        val uID = Integer.parseInt(userID)

        VibeReaderDB.openDatabase()
        val book = VibeShelfBookDB.getShelfBookByBookId(uID, bookId)
        Log.d("TEST", "Book Found " + bookId)
        // Only the first match is used. With no match nothing is written, and the method still
        // returns true.
        if(book.size > 0){
            val shelfbook = book[0]
            val vibeDRMInfo = VibeDRMInfo(java.lang.Long.parseLong(mProfilePreference.getDRMUserID()),
                    mProfilePreference.getUName(), shelfbook.getBookUUID(), shelfbook.getTitle(),
                    mProfilePreference.getDRMVersion())
            VibeFileManager.updateServerBookOnDB(mProfilePreference.getEmail(), book[0])

            VibeDRMInfoDB.insert(vibeDRMInfo)
        }else{
            Log.d("TEST", "No Book Found in this Id " + bookId)
        }
        VibeReaderDB.closeDatabase()

        return true
    }
}
