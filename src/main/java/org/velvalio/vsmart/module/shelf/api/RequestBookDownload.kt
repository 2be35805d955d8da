/*
 * Runs a connection check first, and in onPostExecute starts a RequestDownload task with the same
 * context, listener, API, profile and book, passing the check's result as its argument. The
 * download request therefore always follows the check, whatever the check returned.
 */
package org.velvalio.vsmart.module.shelf.api

import android.content.Context

import org.velvalio.vibereader.api.VSmartDownloadAPI
import org.velvalio.vibereader.data.VibeVSmartProfile
import org.velvalio.vibereader.model.VibeShelfBook
import org.velvalio.vsmart.utility.CheckConnectionTask

class RequestBookDownload constructor(val context: Context,
                                      val listener: RequestBookDownloadListener,
                                      val apiDownloadAPI: VSmartDownloadAPI,
                                      val mProfilePreference: VibeVSmartProfile,
                                      val shelfBook: VibeShelfBook) : CheckConnectionTask() {
    override fun onPostExecute(result: Boolean?) {
        super.onPostExecute(result)
        RequestDownload(context, listener, apiDownloadAPI, mProfilePreference, shelfBook).execute(result)
    }

}
