/*
 * Flattens a nested bookmark tree into one list in depth-first order, with each parent placed
 * before its children.
 */
package org.velvalio.vsmart.module.textbook.bookmarks

import com.shockwave.pdfium.PdfDocument

import org.velvalio.vsmart.module.textbook.model.PdfBookmark

class TocDataConverter(val toc: List<PdfDocument.Bookmark>) {

    private val convertedToc = ArrayList<PdfBookmark>()

    fun convert(): List<PdfBookmark> {
        loopThroughChild(toc, 0)
        return convertedToc
    }

    private fun loopThroughChild(child: List<PdfDocument.Bookmark>, levels: Int) {

        child.forEach {
            val pdfBookmark = PdfBookmark()
            pdfBookmark.pageIndex = it.pageIdx.toInt()

            var spaces = ""
            // Each level adds two spaces of indent before the title. For example, a grandchild at
            // levels 2 gets four spaces, while at level 0 the range 1..0 is empty and no indent is
            // added.
            for (i in 1..levels) {
                spaces += "  "
            }

            pdfBookmark.title = spaces + it.title

            convertedToc.add(pdfBookmark)

            if (it.hasChildren()) {
                loopThroughChild(it.children, levels + 1)
            }
        }
    }
}
