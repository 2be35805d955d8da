/*
 * Lets DiffUtil compare two PdfBookmark lists, so a list adapter updates only the rows that
 * changed.
 */
package org.velvalio.vsmart.module.textbook.bookmarks

import android.support.v7.util.DiffUtil

import org.velvalio.vsmart.module.textbook.model.PdfBookmark

class PdfBookmarkCallback : DiffUtil.ItemCallback<PdfBookmark>() {

    override fun areItemsTheSame(pdfBookmarkOld: PdfBookmark,
                                 pdfBookmarkNew: PdfBookmark): Boolean {
        // Rows are matched by id, so a bookmark whose title changed keeps its row and is rebound
        // rather than removed and reinserted.
        return pdfBookmarkOld.id == pdfBookmarkNew.id
    }

    override fun areContentsTheSame(pdfBookmarkOld: PdfBookmark,
                                    pdfBookmarkNew: PdfBookmark): Boolean {
        return pdfBookmarkOld == pdfBookmarkNew
    }
}
