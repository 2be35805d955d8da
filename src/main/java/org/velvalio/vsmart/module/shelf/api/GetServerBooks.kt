/*
 * Reconciles the server's book list with the user's local shelf. Each server book that matches a
 * local shelf entry is marked DOWNLOADED, and each unmatched one is inserted into the shelf
 * database with a category parsed from its title. The work runs in doInBackground between the
 * listener's onPre and onPost callbacks. The fetched list stays in the books field, and the
 * database is closed on both the normal path and the exception path once it has been opened.
 */
package org.velvalio.vsmart.module.shelf.api

import android.content.Context
import android.os.AsyncTask
import android.util.Log

import org.velvalio.vibereader.api.VSmartDownloadAPI
import org.velvalio.vibereader.data.VibeVSmartProfile
import org.velvalio.vibereader.db.VibeReaderDB
import org.velvalio.vibereader.db.VibeShelfBookDB
import org.velvalio.vibereader.model.VibeServerBook
import org.velvalio.vibereader.model.VibeShelfBook
import org.velvalio.vsmart.module.shelf.util.CategoryParser

class GetServerBooks constructor(val context: Context,
                                 val listener: AsyncTaskListener,
                                 val apiDownloadAPI: VSmartDownloadAPI,
                                 val mProfilePreference: VibeVSmartProfile) : AsyncTask<Boolean, Int, Boolean>() {
    /**
     * Holds the list last fetched from the server; it stays empty until doInBackground runs, and
     * its items carry any DOWNLOADED status set during matching.
     */
    var books: ArrayList<VibeServerBook> = ArrayList()

    override fun onPreExecute() {
        super.onPreExecute()
        listener.onPre()
    }

    override fun doInBackground(vararg params: Boolean?): Boolean {
        var count = 0
        // Records whether openDatabase succeeded, so the catch block closes the database only if
        // it was opened and not already closed.
        var opened = false
        try {
            books = apiDownloadAPI.bookList
            val localDownloads = VibeShelfBookDB.getAllShelfBooks(mProfilePreference.userID.toInt())
            VibeReaderDB.openDatabase()
            opened = true
            if (books != null) {
                for (book in books) {
                    var found = false
                    for (download in localDownloads) {
                        // PDF entries match on the PDF form of the file name or on the formatted
                        // title, while other entries can also match on book UUID; all comparisons
                        // ignore case, and the first match ends the inner loop.
                        if (download.isPDF) {
                            if (book.getFileName(context, true).compareTo(download.fileName, true) == 0 || book.formattedTitle.compareTo(download.formattedTitle, true) == 0) {
                                found = true
                                book.status = VibeServerBook.Status.DOWNLOADED
                                break
                            }
                        } else {
                            if (book.getFileName(context, false).compareTo(download.fileName, true) == 0 || book.bookUUID.compareTo(download.bookUUID, true) == 0 || book.formattedTitle.compareTo(download.formattedTitle, true) == 0) {
                                found = true
                                book.status = VibeServerBook.Status.DOWNLOADED
                                break
                            }
                        }
                    }

                    // If not found in local database, add it to database
                    if (!found) {
                        val parser = CategoryParser()
                        val category = parser.parse(book.title)

                        // The PDF flag is 1 when contentType equals "pdf" in any case and 0
                        // otherwise, and the same test picks which file name form is stored.
                        val shelfBook = VibeShelfBook(book.bookId, book.getFileName(context, book.contentType.equals("pdf", true)), book.title, book.author, book.publisher, book.fileSize,
                                null, null, -1, -1, -1, -1, 1, if (book.contentType.equals("pdf", true)) 1 else 0, book.bookUUID, book.sku,
                                book.revision, book.cover, 0, category, 0)

                        // Insert to database
                        VibeShelfBookDB.insertShelfBook(context, shelfBook, mProfilePreference.userID.toInt())
                        // Counts only inserted books, not matched ones, and is used only by the
                        // log line below.
                        count++
                    }
                }
            }
            Log.d("TEST","USer Name " + mProfilePreference.uName)
            Log.d("TEST","USer ID ${mProfilePreference.userID}")
            Log.d("TEST","Shelf Books ${localDownloads.size}")
            Log.d("TEST","***** added books: $count")
            // Cleared before closing, so a failure inside closeDatabase does not cause a second
            // close in the catch block.
            opened = false
            VibeReaderDB.closeDatabase()

        } catch (ex: Exception) {
            Log.d("TEST","Error in Fetching Server Books---------")
            ex.printStackTrace()
            if (opened) VibeReaderDB.closeDatabase()
        }
        return true
    }

    override fun onPostExecute(result: Boolean?) {
        super.onPostExecute(result)
        listener.onPost()
    }
}
