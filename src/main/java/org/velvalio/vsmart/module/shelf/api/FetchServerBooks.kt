/*
 * Runs a connection check and, once it completes on the main thread, starts a GetServerBooks task
 * with the same dependencies, passing along the check's Boolean result.
 */
package org.velvalio.vsmart.module.shelf.api

import android.content.Context
import org.velvalio.vibereader.api.VSmartDownloadAPI
import org.velvalio.vibereader.data.VibeVSmartProfile
import org.velvalio.vsmart.utility.CheckConnectionTask

internal class FetchServerBooks(val context: Context,
								val listener: AsyncTaskListener,
								val apiDownloadAPI: VSmartDownloadAPI,
								val mProfilePreference: VibeVSmartProfile): CheckConnectionTask() {

	override fun onPostExecute(result: Boolean?) {
		super.onPostExecute(result)
		GetServerBooks(context, listener, apiDownloadAPI, mProfilePreference).execute(result)
	}
}
