/*
 * Tells a ListAdapter how to diff PDF bookmarks: two items match when they are equal, and their
 * contents match when their titles are equal, whatever the other fields hold.
 */
package org.velvalio.vsmart.module.textbook.bookmarks

import android.support.v7.util.DiffUtil

import com.shockwave.pdfium.PdfDocument

class PdfTocCallback : DiffUtil.ItemCallback<PdfDocument.Bookmark>() {
    override fun areItemsTheSame(p0: PdfDocument.Bookmark, p1: PdfDocument.Bookmark): Boolean {
        return p0 == p1
    }

    override fun areContentsTheSame(p0: PdfDocument.Bookmark, p1: PdfDocument.Bookmark): Boolean {
        return p0.title == p1.title
    }
}
