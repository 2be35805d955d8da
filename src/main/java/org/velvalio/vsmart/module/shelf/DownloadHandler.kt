/*
 * Mirrors background book-download events in the local shelf database and in the shelf grid's
 * adapter. Each incoming Message carries a bundle with a status, book id, progress, error fields,
 * filename, title and category, and the status picks the branch: 1 for progress, 2 for failure and
 * 3 for completion. The progress and failure branches write a download-status code through
 * VibeShelfBookDB between openDatabase and closeDatabase. The completion branch runs
 * UpdateDownloadedBook and then reloads the category's books through RefreshCategoryBooks, but
 * only if the adapter is showing that category.
 */
package org.velvalio.vsmart.module.shelf

import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.Log
import org.velvalio.vibereader.data.VibeVSmartProfile
import org.velvalio.vibereader.db.VibeReaderDB
import org.velvalio.vibereader.db.VibeShelfBookDB
import org.velvalio.vibereader.model.VibeDownloadItem
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshGridView
import org.velvalio.vsmart.module.shelf.adapter.ShelfAdapter
import org.velvalio.vsmart.module.shelf.api.AsyncTaskListener
import org.velvalio.vsmart.module.shelf.api.RefreshCategoryBooks
import org.velvalio.vsmart.module.shelf.api.RefreshCategoryBooksListener
import org.velvalio.vsmart.module.shelf.api.UpdateDownloadedBook

/**
 * Built with the no-argument Handler constructor, so messages run on the looper of the thread that
 * creates it; adapterBooks and gridView are nullable vars and are checked before use.
 */
class DownloadHandler(var adapterBooks: ShelfAdapter?,
                      var mProfilePreference: VibeVSmartProfile, var context: Context, var gridView: PullToRefreshGridView?) : Handler() {
    
    override fun handleMessage(msg: Message) {
        val data = msg.data
        
        // Bundle.getInt returns 0 for a missing key, so a message without a status falls through
        // to the empty else branch.
        val status = data.getInt("status")
        val id = data.getInt("id")
        // Progress arrives as a float and toInt truncates it, e.g. 0.99 becomes 0 and 1.7 becomes
        // 1.
        val progress = data.getFloat("progress").toInt()
        // These getString values are null when the key is absent and are passed on unchanged.
        val errorCode = data.getString("error_code")
        val errorMessage = data.getString("error_message")
        val filename = data.getString("filename")
        val category = data.getString("category")
        val title = data.getString("title")
        
        try {
            Log.d("TEST", "ProgressHandler bookId: $id")
            Log.d("TEST", "ProgressHandler filename: $filename")
            Log.d("TEST", "ProgressHandler title: $title")
            Log.d("TEST", "ProgressHandler category: $category")
            when (status) {
                1 -> {
                    Log.d("TEST", "DOWNLOAD UPDATE $progress")
                    // The DB row is set to 2 only for messages whose truncated progress is exactly
                    // 1, i.e. raw values from 1.0 to just under 2.0.
                    if (progress == 1) {
                        Thread()
                        VibeReaderDB.openDatabase()
                        // The finally closes the database even if the write throws; the exception
                        // then reaches the outer catch.
                        try {
                            VibeShelfBookDB.setDownloadStatus(mProfilePreference.userID.toInt(), id, 2)
                        } finally {
                            VibeReaderDB.closeDatabase()
                        }
                    }
                    //The adapter may be null here.
                    if (adapterBooks != null && gridView != null) adapterBooks?.updateDownloadProgress(id, progress, category)
                }
                
                2 -> {
                    Log.d("TEST", "DOWNLOAD FAILED: Book $id $title $category")
                    // The adapter shows the failure before status 3 is stored, so the row still
                    // changes if the DB write throws afterwards.
                    if (adapterBooks != null) adapterBooks?.updateDownloadFailed(id, category, errorCode, errorMessage)
                    Thread()
                    VibeReaderDB.openDatabase()
                    try {
                        VibeShelfBookDB.setDownloadStatus(mProfilePreference.userID.toInt(), id, 3) //DB value for failed books: 3
                    } finally {
                        VibeReaderDB.closeDatabase()
                    }
                }
                
                3 -> {
                    Log.d("TEST", "DOWNLOAD COMPLETE $id $title")
                    // The book's record is updated asynchronously, and the shelf list is refreshed
                    // only in onPost, after that work ends.
                    UpdateDownloadedBook(object : AsyncTaskListener {
                        override fun onPre() {
                
                        }
    
                        override fun onPost() {
                            //Only update if the category of the freshly downloaded book matches the category the user is currently viewing.
                            if (adapterBooks != null && adapterBooks!!.category.name == category) {
                                refreshBooks(category)
                            }
                        }
                    }, mProfilePreference, id).execute(context)
                }
                else -> {
                }
            }
        } catch (e: Exception) {
            // When a branch throws, the item is shown as failed with fixed texts, but only if its
            // category matches the adapter's category.
            e.printStackTrace()
            Log.d("TEST", "***** ERROR ON handler.handleMessage() *****")
            //Only update if the category of the book being downloaded matches the category the user is currently viewing.
            if (adapterBooks != null && adapterBooks!!.category.name == category) adapterBooks!!.updateDownloadFailed(id, category, "failed", "Failed to Download")
        }
    }
    
    /**
     * Loads the books of categoryName asynchronously, then replaces the adapter's whole list with
     * the result.
     */
    private fun refreshBooks(categoryName: String?) {
        val refreshCategoryBooks = RefreshCategoryBooks(object : RefreshCategoryBooksListener {
            
            override fun updateList(list: ArrayList<VibeDownloadItem>) {
                if (adapterBooks != null) {
                    //Refresh all the books in the category.
                    adapterBooks?.setBooks(list)
                    // Without this notify the grid would keep drawing the old items.
                    adapterBooks?.notifyDataSetChanged()
                }
            }
    
            override fun onPost() {}
    
            override fun onPre() {}
            
        }, mProfilePreference, categoryName)
        refreshCategoryBooks.execute(context)
    }
}
