/*
 * Asks the download API for a shelf book's link on a background thread and passes that link to a
 * listener. onPreExecute calls listener.onPre on the UI thread. doInBackground reads a result list
 * of link, pass key and status, and saves the pass key in the shelf-book table once the status is
 * completed. onPostExecute then calls onPost and donePreparing with the link.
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

class RequestDownload(val context: Context,
                      val listener: RequestBookDownloadListener,
                      val apiDownloadAPI: VSmartDownloadAPI,
                      val mProfilePreference: VibeVSmartProfile,
                      val shelfBook: VibeShelfBook): AsyncTask<Boolean, Int, String?>() {

    var books: ArrayList<VibeServerBook>

    init {
        this.books = ArrayList()
    }

    override fun onPreExecute() {
        super.onPreExecute()
        listener.onPre()
    }

    override fun doInBackground(vararg booleans: Boolean?): String {
        var link = ""
        try{
            var downLoadCall: List<Any>? = null
            // The result is read by position: index 0 is the link, 1 the pass key and 2 the
            // download status; a shorter list throws and ends in the catch block.
            downLoadCall = apiDownloadAPI.requestDownloadBook(shelfBook.getSKU(), shelfBook.isPDF)
            link = downLoadCall[0] as String
            Log.d("TEST", "link: " + downLoadCall[0] as String)
            // The pass key itself is kept out of the log
            Log.d("TEST", "passkey received")
            Log.d("TEST", "downloadStatus: " + downLoadCall[2] as String)

            // The match ignores case, so "Completed" also counts. Any other status skips the
            // database write, yet the link is still returned.
            if((downLoadCall[2] as String).equals("completed", true)){
                shelfBook.setPassKey(downLoadCall[1] as String)

                VibeReaderDB.openDatabase()
                try {
                    VibeShelfBookDB.updateShelfBook(shelfBook)
                } finally {
                    VibeReaderDB.closeDatabase()
                }
            }else{
                Thread.sleep(1000)
            }
            Log.d("TEST", "***** preparing... " + getStatus())
        }catch (e: Exception){
            Log.d("TEST", "Error in Request Download Book---------")
            e.printStackTrace()
        }

        // This is empty if the API call itself failed; otherwise it is the link from index 0, even
        // when a later step threw.
        return link
    }

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)
        listener.onPost()
        listener.donePreparing(result!!)
    }
}
