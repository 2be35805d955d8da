/*
 * A small replacement of MuPDF's Android wrapper class OutlineActivityData (native MuPDF library)
 * for this app: the holder of the outline of the PDF file open in MuPDFActivity, read once from
 * MuPDFCore and kept until a new file is opened (set(null) drops it).
 */
package org.velvalio.vibereader.opensource.mupdf;

public class OutlineActivityData {
	public OutlineItem[] items;

	private static OutlineActivityData singleton;

	public static void set(OutlineActivityData data) {
		singleton = data;
	}

	public static OutlineActivityData get() {
		if (singleton == null) {
			singleton = new OutlineActivityData();
		}
		return singleton;
	}
}
