/*
 * Rescans the reader's book folders on a background thread and updates the shelf-book database to
 * match, with the listener's onPre and onPost calls around the work. doInBackground opens the
 * database, syncs the shared directory, then syncs the user's own folder, then runs one update
 * across both, closes the database and returns true.
 */
package org.velvalio.vsmart.module.shelf.api

import android.content.Context
import android.os.AsyncTask
import android.util.Log

import org.velvalio.vibereader.data.VibeConstants
import org.velvalio.vibereader.data.VibeVSmartProfile
import org.velvalio.vibereader.db.VibeShelfBookDB
import org.velvalio.vibereader.logic.VibeFileManager

class SyncingLocalBooks(val context: Context, val listener: AsyncTaskListener,
                        val mProfilePreference: VibeVSmartProfile): AsyncTask<Boolean, Int, Boolean?>() {


    override fun onPreExecute() {
        super.onPreExecute()
        listener.onPre()
    }

    override fun onPostExecute(result: Boolean?) {
        super.onPostExecute(result)
        listener.onPost()
    }

    override fun doInBackground(vararg booleans: Boolean?): Boolean {
        VibeShelfBookDB.openDatabase()
        VibeFileManager.syncFilesToDatabase(context, VibeConstants.VIBE_READER_DIRECTORY, false, 0)
        Log.d("TEST", "---------- sync user's directory ---------")
        // The user's folder is a dot-prefixed directory named after the profile's user name,
        // inside the shared reader directory.
        VibeFileManager.syncUserFilesToDatabase(context, VibeConstants.VIBE_READER_DIRECTORY + "/." + mProfilePreference.getUName() + "/", false)
        VibeFileManager.updateDatabase(context, VibeConstants.VIBE_READER_DIRECTORY, VibeConstants.VIBE_READER_DIRECTORY + "/." + mProfilePreference.getUName() + "/")


        VibeShelfBookDB.closeDatabase()
        return true
    }
}
