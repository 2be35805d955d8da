/*
 * AsyncTaskListener plus a callback receiving the download items listed for a category.
 */
package org.velvalio.vsmart.module.shelf.api

import org.velvalio.vibereader.model.VibeDownloadItem
import java.util.ArrayList

interface FetchBooksByCategoryListener : AsyncTaskListener {
    fun updateList(list: ArrayList<VibeDownloadItem>, category:String)
}
