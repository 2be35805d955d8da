/*
 * Syncs one category's server book list into the current user's local shelf table, then reports
 * that category's shelf to a listener. In the background it fetches the list, or the whole
 * catalogue for "All Books", and clears the category's stored server books when reboot is set.
 * Each server book is matched against the existing shelf rows, and each unmatched one gets a cover
 * thumbnail and a new row. The category is then re-read and returned; any exception yields an
 * empty list.
 */
package org.velvalio.vsmart.module.shelf.api

import android.content.Context
import android.os.AsyncTask
import android.util.Log
import java.io.File
import org.velvalio.vibereader.api.VSmartDownloadAPI
import org.velvalio.vibereader.data.VibeConstants
import org.velvalio.vibereader.data.VibeVSmartProfile
import org.velvalio.vibereader.db.VibeReaderDB
import org.velvalio.vibereader.db.VibeShelfBookDB
import org.velvalio.vibereader.logic.VibeDownloader
import org.velvalio.vibereader.model.VibeServerBook
import org.velvalio.vibereader.model.VibeDownloadItem
import org.velvalio.vibereader.model.VibeShelfBook

internal class GetBooksByCategory(val context: Context,
								  val listener: FetchBooksByCategoryListener,
								  val apiDownloadAPI: VSmartDownloadAPI,
								  val mProfilePreference: VibeVSmartProfile,
								  val category: String,
								  val reboot: Boolean) : AsyncTask<Boolean, Int, ArrayList<VibeShelfBook>>() {

	/**
	 * Holds the last fetched server list; matched entries are marked DOWNLOADED in place, but only
	 * shelf rows are returned to the listener.
	 */
	var books = ArrayList<VibeServerBook>()

	override fun onPreExecute() {
		super.onPreExecute()
		listener.onPre()
	}

	override fun doInBackground(vararg p0: Boolean?): ArrayList<VibeShelfBook> {
		var dbOpened = false
		try {
			if(category != "All Books") {
				books = apiDownloadAPI.getBookListByCategory(category)
			}
			else {
				books = apiDownloadAPI.bookList
			}

			val userID = mProfilePreference.userID.toInt()

			// With reboot, stored server books for the category are removed first, so shelfBooks
			// below may be empty and every server book gets re-added.
			if(reboot)
				VibeShelfBookDB.deleteServerBooksByCategory(userID, category)

			val shelfBooks = VibeShelfBookDB.getShelfBooksByCategory(userID, category)

			VibeReaderDB.openDatabase()
			dbOpened = true

			var count = 0
			for (book in books) {
				var found = false
				for (shelfBook in shelfBooks) {
					// PDF rows match on the PDF-form file name or the formatted title, while other
					// rows also match on book UUID. All comparisons ignore case, and the first
					// match ends the inner scan.
					if (shelfBook.isPDF) {
						if (book.getFileName(context, true).compareTo(shelfBook.fileName, true) == 0 ||
								book.getFormattedTitle().compareTo(shelfBook.formattedTitle, true) == 0) {
							book.status = VibeServerBook.Status.DOWNLOADED
							found = true
							break
						}
					} else {
						if (book.getFileName(context, false).compareTo(shelfBook.fileName, true) == 0 ||
								book.bookUUID.compareTo(shelfBook.bookUUID, true) == 0 ||
								book.getFormattedTitle().compareTo(shelfBook.formattedTitle, true) == 0) {
							book.status = VibeServerBook.Status.DOWNLOADED
							found = true
							break
						}
					}
				}

				if (!found) {
					// save the cover as a thumbnail on the device
					val fileName = book.getFileName(context, book.contentType.equals("pdf", true)) + ".png"
					val dir = VibeConstants.VIBE_READER_THUMBNAILS_DIRECTORY
					val filePath = "$dir/$fileName"

					val file = File(filePath)
					// An existing thumbnail is not downloaded again, and a failed download is only
					// logged, so the book is still added to the shelf.
					if (!file.exists()) {
						try {
							VibeDownloader.downloadAndWriteFile(book.cover, fileName, dir)
						}
						catch (e: Exception) {
							Log.d("TEST", "********** ERROR @ download COver Failed **********")
							e.printStackTrace()
						}
					}

					// The PDF flag is 1 when contentType equals "pdf" ignoring case, otherwise 0;
					// the category is stored on the row so the category query below finds it.
					val shelfBook = VibeShelfBook(
							book.bookId,
							book.getFileName(context, book.contentType.equals("pdf", true)),
							book.title,
							book.author,
							book.publisher,
							book.fileSize,
							null,
							null,
							-1,
							-1,
							-1,
							-1,
							1 /* 1 is true*/,
							if (book.contentType.equals("pdf", true)) 1 else 0,
							book.bookUUID,
							book.getSKU(),
							book.revision,
							book.cover,
							0, //false
							category,
							0 /* 0 is false*/)
					VibeShelfBookDB.insertShelfBook(context, shelfBook, userID)
					// count only feeds the log line below.
					count++
				}
			}

			Log.d("TEST", "USer Name " + mProfilePreference.getUName() )
			Log.d("TEST", "USer ID " + mProfilePreference.userID )
			Log.d("TEST", "Shelf Books " + shelfBooks.size )
			Log.d("TEST", "***** added books: $count")
			// Re-reading after the inserts returns both existing and newly added rows; a failed
			// close is logged and this list is still returned.
			val retVal = VibeShelfBookDB.getShelfBooksByCategory(userID, category)
			try {
				VibeReaderDB.closeDatabase()
			}
			catch(e: Exception) {
				Log.d("TEST", "Error in Fetching Server Books---------")
				e.printStackTrace()
			}
			return retVal
		}
		catch(e: Exception) {
			Log.d("TEST", "Error in Fetching Server Books---------")
			e.printStackTrace()
			if (dbOpened) {
				try {
					VibeReaderDB.closeDatabase()
				}
				catch(e2: Exception) {
					e2.printStackTrace()
				}
			}
		}

		return ArrayList()
	}

	override fun onPostExecute(result: ArrayList<VibeShelfBook>?) {
		super.onPostExecute(result)
		listener.onPost()

		val items = ArrayList<VibeDownloadItem>()
		// A null result produces an empty list rather than an exception.
		result?.forEach { items.add(VibeDownloadItem(it)) }

		listener.updateList(items, category)
	}
}
