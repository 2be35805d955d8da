/*
 * One-method callback that asks the implementer to turn to a given page number.
 */
package org.velvalio.vsmart.module.textbook.bookmarks

interface PdfBookmarksDialogListener {
    fun onTurnPage(pageNumber: Int)
}
