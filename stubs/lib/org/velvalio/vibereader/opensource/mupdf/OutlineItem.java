/*
 * A small replacement of MuPDF's Android wrapper class OutlineItem (native MuPDF library) for this
 * app: one entry of a PDF outline (table of contents) as read by MuPDFCore through Apache PDFBox,
 * with its depth, title and target page (-1 when it points nowhere in the document).
 */
package org.velvalio.vibereader.opensource.mupdf;

public class OutlineItem {
	public final int level;
	public final String title;
	public final int page;

	OutlineItem(int level, String title, int page) {
		this.level = level;
		this.title = title;
		this.page = page;
	}
}
