/*
 * Loads the current user's shelf books from the local database on a background thread, with the
 * query chosen by the given FilterState. It then wraps each book in a VibeDownloadItem on the main
 * thread and hands the list to the listener, calling onPost before updateList.
 */
package org.velvalio.vsmart.module.shelf.api

import android.content.Context
import android.os.AsyncTask
import org.velvalio.vibereader.data.VibeVSmartProfile
import org.velvalio.vibereader.db.VibeReaderDB
import org.velvalio.vibereader.db.VibeShelfBookDB
import org.velvalio.vibereader.model.VibeDownloadItem
import org.velvalio.vibereader.model.VibeShelfBook
import org.velvalio.vsmart.module.shelf.model.FilterState

internal class FilterAllBooks(val listener: RefreshCategoryBooksListener,
							  val mProfilePreference: VibeVSmartProfile,
							  private val filterState: FilterState) : AsyncTask<Context, Void, ArrayList<VibeShelfBook>>() {

	override fun onPreExecute() {
		super.onPreExecute()
		listener.onPre()
	}

	override fun onPostExecute(result: ArrayList<VibeShelfBook>?) {
		super.onPostExecute(result)
		val items = ArrayList<VibeDownloadItem>()
		// doInBackground always returns a list, so result is non-null here.
		for (book in result!!) {
			items.add(VibeDownloadItem(book))
		}
		listener.onPost()
		listener.updateList(items)
	}

	override fun doInBackground(vararg context: Context): ArrayList<VibeShelfBook> {
		val userID = mProfilePreference.userID.toInt()
		VibeReaderDB.openDatabase()

		// The when covers all four FilterState values with no else, so adding a state means adding
		// a branch here.
		val shelfBooks = when (filterState) {
			FilterState.ALL -> VibeShelfBookDB.getAllShelfBooks(userID)
			FilterState.UNREAD -> VibeShelfBookDB.getShelfBooksByUnreadBooks(userID)
			FilterState.RECENTLY_READ -> VibeShelfBookDB.getShelfBooksByRecentlyReadBooks(userID)
			FilterState.RECENTLY_ADD -> VibeShelfBookDB.getShelfBooksByRecentlyAddedBooks(userID)
		}

		VibeReaderDB.closeDatabase()
		return shelfBooks
	}
}
