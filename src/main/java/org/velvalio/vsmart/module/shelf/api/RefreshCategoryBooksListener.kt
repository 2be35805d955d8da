package org.velvalio.vsmart.module.shelf.api

import org.velvalio.vibereader.model.VibeDownloadItem

/**
 * Receives shelf books wrapped as VibeDownloadItem, after onPost.
 */
interface RefreshCategoryBooksListener : AsyncTaskListener {
    // Notifies the listener of an updated list
    fun updateList(list: ArrayList<VibeDownloadItem>)
}
