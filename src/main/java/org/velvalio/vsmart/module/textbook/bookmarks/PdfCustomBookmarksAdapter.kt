/*
 * Shows PdfBookmark items as swipeable rows in a RecyclerView, each with a title, an edit action
 * and a delete action. New lists go in through ListAdapter and are diffed with
 * PdfBookmarkCallback, so rows whose bookmark is unchanged are not rebound. Each bind hands the
 * row's bookmark to one of three caller lambdas: a tap on the row, a tap on edit, or a tap on
 * delete. The night-mode flag is copied into each holder when the holder is created, and at bind
 * time it picks the title, background and line_item colors.
 */
package org.velvalio.vsmart.module.textbook.bookmarks

import android.support.v7.recyclerview.extensions.ListAdapter
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.tubb.smrv.SwipeHorizontalMenuLayout

import org.velvalio.vsmart.R
import org.velvalio.vsmart.module.textbook.model.PdfBookmark

/**
 * isNightMode is read only in onCreateViewHolder, so changing it later recolors only holders
 * created afterwards; holders that already exist keep the value they were built with.
 */
class PdfCustomBookmarksAdapter(
        private val clickListener: (PdfBookmark) -> Unit,
        private val editListener: (PdfBookmark) -> Unit,
        private val deleteListener: (PdfBookmark) -> Unit,
        var isNightMode: Boolean
) : ListAdapter<PdfBookmark, PdfCustomBookmarksAdapter.ViewHolder>(PdfBookmarkCallback()) {

    // --------------------------------------------- Methods -------------------------------------------------------------------------

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): ViewHolder = ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                    R.layout.pdf_bookmarks_item_swipe,
                    parent,
                    false
            ),
            isNightMode
    )

    /**
     * getItem reads from the list last submitted to the ListAdapter, and the same three listeners
     * are passed on every bind.
     */
    override fun onBindViewHolder(
            holder: ViewHolder,
            position: Int
    ) = getItem(position).let { pdfBookmark ->
        holder.bind(pdfBookmark, clickListener, editListener, deleteListener)
    }

    // --------------------------------------------- ViewHolder ----------------------------------------------------------------------

    class ViewHolder(itemView: View, val isNightMode: Boolean) : RecyclerView.ViewHolder(itemView) {

        /**
         * Runs on every bind, including for recycled views, so every listener, text and color is
         * set again and nothing from an earlier bookmark is left behind.
         */
        fun bind(
                pdfBookmark: PdfBookmark,
                clickListener: (PdfBookmark) -> Unit,
                editListener: (PdfBookmark) -> Unit,
                deleteListener: (PdfBookmark) -> Unit
        ) {
            itemView.findViewById<TextView>(R.id.tvBookmarkTitle).apply {
                text = pdfBookmark.title
            }

            itemView.setOnClickListener {
                clickListener(pdfBookmark)
            }

            // Once editListener returns, the sml swipe menu is closed with an animation, so the
            // row slides back whether or not the list changes.
            itemView.findViewById<TextView>(R.id.tvBookmarkEdit).setOnClickListener {
                editListener(pdfBookmark)
                itemView.findViewById<SwipeHorizontalMenuLayout>(R.id.sml).smoothCloseMenu()
            }

            itemView.findViewById<TextView>(R.id.tvBookmarkDelete).setOnClickListener {
                // deleteListener runs before the menu closes; if it submits a list without this
                // bookmark, the diff removes the row by matching its id.
                deleteListener(pdfBookmark)
                itemView.findViewById<SwipeHorizontalMenuLayout>(R.id.sml).smoothCloseMenu()
            }

            // Both branches set the same three colors, so a rebound view ends up with a full color
            // set for the holder's mode.
            if (isNightMode) {
                // title color
                itemView.findViewById<TextView>(R.id.tvBookmarkTitle)
                        .setTextColor(itemView.context.resources.getColor(R.color.whitefafa))
                // item background color
                itemView.findViewById<TextView>(R.id.tvBookmarkTitle)
                        .setBackgroundColor(itemView.context.resources.getColor(R.color.night_mode_light))
                itemView.findViewById<View>(R.id.line_item)
                        .setBackgroundColor(itemView.context.resources.getColor(R.color.whitefafa))
            } else {
                // title color
                itemView.findViewById<TextView>(R.id.tvBookmarkTitle)
                        .setTextColor(itemView.context.resources.getColor(R.color.blue_vsmart))
                // item background color
                itemView.findViewById<TextView>(R.id.tvBookmarkTitle)
                        .setBackgroundColor(itemView.context.resources.getColor(R.color.whitefafa))
                itemView.findViewById<View>(R.id.line_item)
                        .setBackgroundColor(itemView.context.resources.getColor(R.color.blue_vsmart))
            }
        }
    }
}
