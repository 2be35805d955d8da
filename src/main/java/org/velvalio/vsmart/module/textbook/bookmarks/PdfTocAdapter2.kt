/*
 * Shows table-of-contents entries as clickable rows and passes the tapped PdfBookmark to
 * clickListener. ListAdapter holds the list and works out row changes with PdfBookmarkCallback2,
 * and each ViewHolder colours its row for day or night.
 */
package org.velvalio.vsmart.module.textbook.bookmarks

import android.support.v7.recyclerview.extensions.ListAdapter
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import kotlinx.android.synthetic.main.pdf_bookmarks_item.view.*

import org.velvalio.vsmart.R
import org.velvalio.vsmart.module.textbook.model.PdfBookmark

/**
 * isNightMode is read only when a holder is created, so a later change reaches only holders made
 * after it.
 */
class PdfTocAdapter2(private val clickListener: (PdfBookmark) -> Unit, var isNightMode: Boolean) : ListAdapter<PdfBookmark, PdfTocAdapter2.ViewHolder>(PdfBookmarkCallback2()){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.pdf_bookmarks_item, parent, false)

        return ViewHolder(v,isNightMode)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getItem reads from the list most recently given to submitList.
        holder.bind(getItem(position), clickListener)
    }

    class ViewHolder(itemView: View, private val isNightMode: Boolean) : RecyclerView.ViewHolder(itemView) {

        /**
         * Holders are reused across positions, so each bind sets the listener and all three
         * colours again, leaving nothing over from an earlier row.
         */
        fun bind(pdfBookmark: PdfBookmark, clickListener: (PdfBookmark) -> Unit)= with(itemView){
            tvBookmarkTitle.text = pdfBookmark.title

            setOnClickListener { clickListener.invoke(pdfBookmark) }
            if (isNightMode) {


                tvBookmarkTitle.setTextColor(itemView.context.resources.getColor(R.color.whitefafa))
                tvBookmarkTitle.setBackgroundColor(itemView.context.resources.getColor(R.color.night_mode_light))
                line_item.setBackgroundColor(itemView.context.resources.getColor(R.color.whitefafa))
            }else{
                tvBookmarkTitle.setTextColor(itemView.context.resources.getColor(R.color.blue_vsmart))
                tvBookmarkTitle.setBackgroundColor(itemView.context.resources.getColor(R.color.whitefafa))
                line_item.setBackgroundColor(itemView.context.resources.getColor(R.color.blue_vsmart))
            }
        }
    }
}
