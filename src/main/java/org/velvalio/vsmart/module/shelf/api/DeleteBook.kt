/*
 * Removes a shelf book in the background. It first deletes the book's database record for the
 * profile's user. For PDFs it also removes the book's reader repository data. It then deletes the
 * file from both the reader directory and the user's dot-prefixed subdirectory. The listener's
 * onPre and onPost run around this work, and execute must be given a Context because PDFs read
 * context[0].
 */
package org.velvalio.vsmart.module.shelf.api

import android.content.Context
import android.os.AsyncTask
import java.io.File
import org.velvalio.vibereader.data.VibeConstants
import org.velvalio.vibereader.data.VibeVSmartProfile
import org.velvalio.vibereader.db.VibeReaderDB
import org.velvalio.vibereader.db.VibeShelfBookDB
import org.velvalio.vibereader.model.VibeShelfBook
import org.velvalio.vibereader.util.VibeFileUtility
import org.velvalio.vsmart.module.textbook.PdfReaderRepository

class DeleteBook(val listener: AsyncTaskListener, val mProfilePreference: VibeVSmartProfile, val shelfBook: VibeShelfBook) : AsyncTask<Context, Void, Boolean>() {
    override fun onPreExecute() {
        super.onPreExecute()
        listener.onPre()
    }

    override fun onPostExecute(result: Boolean?) {
        super.onPostExecute(result)
        listener.onPost()
    }

    override fun doInBackground(vararg context: Context?): Boolean {
        VibeReaderDB.openDatabase()
        // The database is opened only for this delete and closed right after it.
        VibeShelfBookDB.deleteShelfBook(shelfBook, mProfilePreference.userID.toInt())
        VibeReaderDB.closeDatabase()




        // The repository path prefers the user's hidden copy and falls back to the shared copy.
        // For user u1 and file a.pdf, DIR/.u1/a.pdf is used if it exists, else DIR/a.pdf.
        if (shelfBook.isPDF) {
            var path =  VibeConstants.VIBE_READER_DIRECTORY +
                    "/." + VibeVSmartProfile(context[0]).uName +
                    "/" + shelfBook.fileName

            if (!File(path).exists()) {
                path =  VibeConstants.VIBE_READER_DIRECTORY +
                "/" + shelfBook.fileName
            }

            val pdfReaderRepository = PdfReaderRepository.getInstance(context[0]!!)!!
            pdfReaderRepository.deleteBook(mProfilePreference.uName, path)
            pdfReaderRepository.clear()
        }

        // Each of the two copies is checked and deleted on its own, so a missing copy is simply
        // skipped.
        val book = File(VibeConstants.VIBE_READER_DIRECTORY + "/" + shelfBook.fileName)


        if (book.exists()) {
            VibeFileUtility.deleteFile(book)
        }


        val bookVSmart = File(VibeConstants.VIBE_READER_DIRECTORY +
                "/." + mProfilePreference.uName +
                "/" + shelfBook.fileName)



        if (bookVSmart.exists()) {
            VibeFileUtility.deleteFile(bookVSmart)
        }

        return true
    }
}
