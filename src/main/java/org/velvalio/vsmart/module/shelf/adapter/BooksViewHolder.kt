/*
 * Caches the child views of one shelf grid cell, so binding a recycled row needs no new lookups.
 */
package org.velvalio.vsmart.module.shelf.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import org.velvalio.vibereader.view.VibeTextProgressBar
import org.velvalio.vsmart.R

/**
 * Looks up each child view once, when the holder is created from the inflated item view. Every
 * property is nullable because findViewById returns null when the layout lacks that id, so callers
 * must use safe calls.
 */
class BooksViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    var layoutGridCover: RelativeLayout? = itemView.findViewById(R.id.book_cover_grid_layout)
    var bookCover: ImageView? = itemView.findViewById(R.id.bookCover)
    var bookCoverMedal: ImageView? = itemView.findViewById(R.id.book_cover_medal)
    var bookCoverCloud: ImageView? = itemView.findViewById(R.id.book_cover_cloud)
    var bookCoverPdf: ImageView? = itemView.findViewById(R.id.book_cover_pdf)
    var bookCoverNew: ImageView? = itemView.findViewById(R.id.book_cover_new)
    /**
     * Passes an explicit type argument to findViewById, while the other properties infer it from
     * the declared type. Both forms give the same result.
     */
    var bookCoverCobWeb: ImageView? = itemView.findViewById<ImageView>(R.id.book_cover_grid_cobweb)
    var bookName: TextView? = itemView.findViewById(R.id.bookName)
    var bookAuthor: TextView? = itemView.findViewById(R.id.bookAuthor)
    var percentageProgress: VibeTextProgressBar? = itemView.findViewById(R.id.comp_percentage_progress)
    var percentageParent: LinearLayout? = itemView.findViewById(R.id.comp_percentage_parent)
    var exerciseAvePercentage: TextView? = itemView.findViewById(R.id.exer_ave_percentage)
    var exerciseAvePercentageTv: TextView? = itemView.findViewById(R.id.exer_ave_percentage_tv)
    /**
     * BooksAdapter reads only bookCover during binding. The download views, like the other
     * properties, are looked up here for callers to set.
     */
    var downloadTextView: TextView? = itemView.findViewById(R.id.download_textview)
    var downloadProgress: VibeTextProgressBar? = itemView.findViewById(R.id.download_progress_bar)
}
