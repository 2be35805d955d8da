/*
 * Turns shelf adapter callbacks into actions on ShelfModule and its shelfManager. A download
 * starts only while the manager is idle: the book's DB row gets status 1, the item is shown as
 * preparing, and then the module requests the download; otherwise a toast asks the user to wait.
 * Deleting shows a progress dialog while the work runs and reloads the current category
 * afterwards.
 */
package org.velvalio.vsmart.module.shelf

import android.util.Log
import android.widget.Toast
import org.velvalio.vibereader.db.VibeReaderDB
import org.velvalio.vibereader.db.VibeShelfBookDB
import org.velvalio.vibereader.model.VibeShelfBook
import org.velvalio.vsmart.R
import org.velvalio.vsmart.module.shelf.adapter.ShelfAdapterListener
import org.velvalio.vsmart.module.shelf.api.AsyncTaskListener

internal class ShelfModuleListener(private val module: ShelfModule) : ShelfAdapterListener {
    
    override fun downloadBook(shelfBook: VibeShelfBook, position: Int) {
        // Both shelfManager and mProfilePreference are dereferenced with !!, so they must be set
        // before any download callback.
        if (module.shelfManager!!.isIdle) {
            Thread()
            VibeReaderDB.openDatabase()
            // Status 1 is stored before the request; DownloadHandler later writes 2 at the first
            // progress step or 3 on failure.
            VibeShelfBookDB.setDownloadStatus(module.mProfilePreference!!.userID.toInt(), shelfBook.colId.toInt(), 1)
            VibeReaderDB.closeDatabase()
    
            module.adapterBooks?.updateItemPreparing(position)

            module.requestBookDownload(shelfBook)
        } else {
            Toast.makeText(module.context, module.getString(R.string.syncing_to_finish), Toast.LENGTH_SHORT).show()
        }
    }
    
    override fun openBook(shelfBook: VibeShelfBook) {
        module.shelfManager?.openBook(shelfBook)
    }
    
    override fun deleteBook(shelfBook: VibeShelfBook) {
        Log.d("TEST", "Deleting the book...")
        module.shelfManager?.deleteBook(object : AsyncTaskListener {
            override fun onPre() {
                module.showDeletingProgDialog()
            }
            override fun onPost() {
                module.hideProgDialog()
                // currentCategory must be non-null when the deletion finishes, or the !! throws.
                val currentShelfOrCategory = module.shelfManager!!.currentCategory
                module.refreshBooks(currentShelfOrCategory!!.name)
            }
        }, shelfBook)
    }
}
