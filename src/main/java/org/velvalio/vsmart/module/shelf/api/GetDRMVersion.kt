/*
 * Fetches the DRM version from the download API on a background thread and stores it in the
 * profile's serverVersion, with the listener's onPre and onPost callbacks running on the UI thread
 * before and after. If the call throws, serverVersion is left unchanged, and the task still
 * returns true.
 */
package org.velvalio.vsmart.module.shelf.api

import android.content.Context
import android.os.AsyncTask
import android.util.Log

import org.velvalio.vibereader.api.VSmartDownloadAPI
import org.velvalio.vibereader.data.VibeVSmartProfile

class GetDRMVersion constructor(val context: Context,
                                val listener: AsyncTaskListener?,
                                val apiDownloadAPI: VSmartDownloadAPI,
                                val mProfilePreference: VibeVSmartProfile) : AsyncTask<Boolean, Int, Boolean>() {
    override fun onPreExecute() {
        super.onPreExecute()
        listener?.onPre()
    }

    override fun doInBackground(vararg p0: Boolean?): Boolean {
        try {
            val result = apiDownloadAPI.drmVersion
            Log.d("TEST","***** preparing... $result")
            // Zero is taken as no version reported, so the profile falls back to 1; for example, a
            // result of 0 stores 1 and a result of 3 stores 3.
            if (result == 0) {
                Log.d("TEST","*****  DRM Version Not Found ")
                mProfilePreference.serverVersion = 1
            } else {
                Log.d("TEST","***** DRM Version from Server $result")
                mProfilePreference.serverVersion = result
            }
        } catch (ex: Exception) {
            Log.d("TEST","***** Error in getDRMVersion thread *****")
            ex.printStackTrace()
        }
        return true
    }

    override fun onPostExecute(result:Boolean?) {
        super.onPostExecute(result)
        listener?.onPost()
    }
}
