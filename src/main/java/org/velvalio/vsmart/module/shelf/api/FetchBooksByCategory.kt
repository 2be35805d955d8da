/*
 * Runs CheckConnectionTask's background work, then in onPostExecute starts GetBooksByCategory with
 * this task's arguments and the check's result. The fetch for category therefore begins only after
 * the check finishes.
 */
package org.velvalio.vsmart.module.shelf.api

import android.content.Context
import org.velvalio.vibereader.api.VSmartDownloadAPI
import org.velvalio.vibereader.data.VibeVSmartProfile
import org.velvalio.vsmart.utility.CheckConnectionTask

class FetchBooksByCategory(val context: Context, val listener: FetchBooksByCategoryListener,
                           val apiDownloadAPI: VSmartDownloadAPI,
                           val mProfilePreference: VibeVSmartProfile, val category: String, val reboot: Boolean) : CheckConnectionTask() {
    override fun onPostExecute(result: Boolean?) {
        super.onPostExecute(result)
        // The result goes to execute as is, even when null.
        GetBooksByCategory(context, listener, apiDownloadAPI,mProfilePreference, category, reboot).execute(result)
    }

}
