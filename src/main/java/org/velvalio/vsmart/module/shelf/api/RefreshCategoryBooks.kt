/*
 * Loads the user's shelf books for a single category on a background thread and gives them to the
 * listener as download items. "My Books" selects local books and "All Books" selects every shelf
 * book. Any other value, including null, is passed to the database as a category name.
 */
package org.velvalio.vsmart.module.shelf.api

import android.content.Context
import android.os.AsyncTask

import org.velvalio.vibereader.data.VibeVSmartProfile
import org.velvalio.vibereader.db.VibeReaderDB
import org.velvalio.vibereader.db.VibeShelfBookDB
import org.velvalio.vibereader.model.VibeDownloadItem
import org.velvalio.vibereader.model.VibeShelfBook

class RefreshCategoryBooks constructor(val listener: RefreshCategoryBooksListener,val mProfilePreference: VibeVSmartProfile,val category : String?) : AsyncTask<Context, Void, ArrayList<VibeShelfBook>>() {
    override fun onPreExecute() {
        super.onPreExecute()
        listener.onPre()
    }

    override fun onPostExecute(result: ArrayList<VibeShelfBook>?) {
        super.onPostExecute(result)

        // Each shelf book is wrapped as a VibeDownloadItem on the UI thread, and onPost is called
        // before the list is delivered through updateList.
        val downloads = ArrayList<VibeDownloadItem>()

        for (shelfBook in result!!)
            downloads.add(VibeDownloadItem(shelfBook))

        listener.onPost()
        listener.updateList(downloads)
    }

    override fun doInBackground(vararg context: Context): ArrayList<VibeShelfBook> {

        val userId = mProfilePreference.userID.toInt()

        VibeReaderDB.openDatabase()

        // Get Books
        val shelfBooks = when (category) {
            "My Books" -> {
                VibeShelfBookDB.getAllLocalBooks(userId)
            }
            "All Books" -> {
                VibeShelfBookDB.getAllShelfBooks(userId)
            }
            else -> {
                VibeShelfBookDB.getShelfBooksByCategory(userId, category)
            }
        }

        VibeReaderDB.closeDatabase()

        return shelfBooks
    }
}
