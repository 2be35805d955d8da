/*
 * Lists PdfDocument.Bookmark entries, the outline entries read by Pdfium, as plain tappable rows
 * in a RecyclerView. Lists go in through ListAdapter with PdfTocCallback as the diff callback, and
 * each bind wires a tap to clickListener with that row's entry. Night mode is fixed for each
 * holder when it is created, and it chooses the same title, background and line_item colors that
 * PdfCustomBookmarksAdapter uses.
 */
package org.velvalio.vsmart.module.textbook.bookmarks

import android.support.v7.recyclerview.extensions.ListAdapter
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.shockwave.pdfium.PdfDocument

import org.velvalio.vsmart.R

/**
 * Unlike PdfCustomBookmarksAdapter, this takes only a tap listener and inflates
 * pdf_bookmarks_item, so its rows have no edit or delete actions.
 */
class PdfTocAdapter(private val clickListener: (PdfDocument.Bookmark) -> Unit,
                    var isNightMode: Boolean) :
    ListAdapter<PdfDocument.Bookmark, PdfTocAdapter.ViewHolder>(PdfTocCallback()) {

    // --------------------------------------------- Methods -------------------------------------------------------------------------

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): ViewHolder = ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                    R.layout.pdf_bookmarks_item,
                    parent,
                    false
            ),
            isNightMode
    )

    override fun onBindViewHolder(
            holder: ViewHolder,
            position: Int
    ) = getItem(position).let { toc ->
        holder.bind(toc, clickListener)
    }

    // --------------------------------------------- ViewHolder ----------------------------------------------------------------------

    class ViewHolder(itemView: View, val isNightMode: Boolean) : RecyclerView.ViewHolder(itemView) {

        fun bind(
                toc: PdfDocument.Bookmark,
                clickListener: (PdfDocument.Bookmark) -> Unit
        ) {
            itemView.findViewById<TextView>(R.id.tvBookmarkTitle).apply {
                text = toc.title
            }
            // The listener gets the whole Bookmark entry, so the caller can read any of its
            // fields, such as its page index.
            itemView.setOnClickListener {
                clickListener(toc)
            }
            // Colors are set in both branches because a recycled view may still carry the colors
            // from an earlier bind.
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
