/*
 * Lets DiffUtil compare two PdfBookmark lists, matching rows by title rather than by id.
 */
package org.velvalio.vsmart.module.textbook.bookmarks

import android.support.v7.util.DiffUtil

import org.velvalio.vsmart.module.textbook.model.PdfBookmark

class PdfBookmarkCallback2 : DiffUtil.ItemCallback<PdfBookmark>() {

    override fun areItemsTheSame(pdfBookmarkOld: PdfBookmark,
                                 pdfBookmarkNew: PdfBookmark): Boolean {
        // Bookmarks with equal titles count as one item, so renaming a bookmark shows up as a
        // removal plus an insertion.
        return pdfBookmarkOld.title == pdfBookmarkNew.title
    }

    override fun areContentsTheSame(pdfBookmarkOld: PdfBookmark,
                                    pdfBookmarkNew: PdfBookmark): Boolean {
        return pdfBookmarkOld == pdfBookmarkNew
    }
}
