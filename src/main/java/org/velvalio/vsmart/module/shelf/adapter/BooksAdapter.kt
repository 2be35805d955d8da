/*
 * Shows VibeDownloadItem entries as grid cells inflated from shelf_grid_item. The row count comes
 * from filteredSet rather than dataSet, so items appear only after setData copies dataSet into it.
 * Binding reads the item's shelfBook and builds its cover thumbnail path.
 */
package org.velvalio.vsmart.module.shelf.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import java.io.File

import org.velvalio.vibereader.data.VibeConstants
import org.velvalio.vibereader.model.VibeDownloadItem
import org.velvalio.vsmart.R

class BooksAdapter(
    var context: Context,
    var dataSet: ArrayList<VibeDownloadItem>,
    var listener: CategoryAdapterListener?
) : RecyclerView.Adapter<BooksViewHolder>() {

    /**
     * Starts empty, so getItemCount returns 0 until setData is called.
     */
    var filteredSet: ArrayList<VibeDownloadItem> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BooksViewHolder {
        val v = LayoutInflater.from(parent.context).
            inflate(R.layout.shelf_grid_item, parent, false)

        return BooksViewHolder(v)
    }

    override fun getItemCount(): Int {
        return filteredSet.size
    }

    /**
     * Replaces dataSet and refills filteredSet with every item. It does not call
     * notifyDataSetChanged, so the caller must refresh the view.
     */
    fun setData(data: ArrayList<VibeDownloadItem>) {
        this.dataSet = data
        filteredSet.clear()
        filteredSet.addAll(dataSet)
    }

    override fun onBindViewHolder(holder: BooksViewHolder, position: Int) {

        var item = filteredSet[position]
        var book = item.shelfBook
        val imageDimensions = context.resources.getDimensionPixelSize(R.dimen.book_cover_height)
        val holderBook = holder.bookCover
        var coverName = book.fileName + ".png"

        // For a fileName of abc, the path is the thumbnails directory plus /abc.png.
        var bookfilePath = VibeConstants.VIBE_READER_THUMBNAILS_DIRECTORY + "/" + coverName
        if (book.isServerBook) {
            val vibeCoverPath = VibeConstants.VIBE_READER_THUMBNAILS_DIRECTORY

            var coverFile = File(bookfilePath)
            val tmp1 = coverFile.exists()
        }
    }



}
