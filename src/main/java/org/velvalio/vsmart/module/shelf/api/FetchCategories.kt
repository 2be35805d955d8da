/*
 * Runs CheckConnectionTask's background work, then in onPostExecute starts GetCategories with the
 * same context, listener, API, profile and reboot flag, passing the check's result to execute.
 * Categories are therefore fetched only after the check finishes.
 */
package org.velvalio.vsmart.module.shelf.api

import android.content.Context
import org.velvalio.vibereader.api.VSmartDownloadAPI
import org.velvalio.vibereader.data.VibeVSmartProfile
import org.velvalio.vsmart.utility.CheckConnectionTask

class FetchCategories(val context: Context, val listener: FetchCategoriesListener,
                      val apiDownloadAPI: VSmartDownloadAPI,
                      val mProfilePreference: VibeVSmartProfile,
                      val reboot: Boolean) : CheckConnectionTask() {
    override fun onPostExecute(result: Boolean?) {
        super.onPostExecute(result)
        GetCategories(context, listener, apiDownloadAPI , mProfilePreference , reboot).execute(result)
    }

}
