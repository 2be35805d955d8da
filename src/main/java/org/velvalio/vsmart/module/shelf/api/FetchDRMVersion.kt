/*
 * Runs CheckConnectionTask's background work, then in onPostExecute starts GetDRMVersion, passing
 * along the check's result. Unlike the other fetch tasks, its listener may be null and it takes no
 * reboot flag.
 */
package org.velvalio.vsmart.module.shelf.api

import android.content.Context
import org.velvalio.vibereader.api.VSmartDownloadAPI
import org.velvalio.vibereader.data.VibeVSmartProfile
import org.velvalio.vsmart.utility.CheckConnectionTask

class FetchDRMVersion(val context: Context, val listener: AsyncTaskListener?,
                      val apiDownloadAPI: VSmartDownloadAPI,
                      val mProfilePreference: VibeVSmartProfile) : CheckConnectionTask() {
    override fun onPostExecute(result: Boolean?) {
        super.onPostExecute(result)
        GetDRMVersion(context, listener, apiDownloadAPI, mProfilePreference).execute(result)
    }

}
