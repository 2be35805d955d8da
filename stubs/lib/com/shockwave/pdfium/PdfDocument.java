/*
 * A small replacement of PdfiumAndroid's com.shockwave.pdfium.PdfDocument for this app: a PDF
 * opened by PdfiumCore (held as an Apache PDFBox PDDocument, since pdfium's native library does
 * not load here), with the Bookmark (table of contents entry), Meta and Link types that
 * PdfiumCore hands out.
 */
package com.shockwave.pdfium;

import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

public class PdfDocument {

    PDDocument pdDocument;
    PDFRenderer renderer;
    /** the descriptor the document was read from, closed with the document; null for bytes */
    ParcelFileDescriptor parcelFileDescriptor;

    PdfDocument() {
    }

    /** The document information of the PDF. */
    public static class Meta {

        String title;

        public String getTitle() {
            return title;
        }
    }

    /** An entry of the table of contents (the PDF outline) and the entries under it. */
    public static class Bookmark {

        private final List<Bookmark> children = new ArrayList<Bookmark>();
        String title;
        /** index of the page the entry points to, -1 when it points to no page */
        long pageIdx;

        public List<Bookmark> getChildren() {
            return children;
        }

        public boolean hasChildren() {
            return !children.isEmpty();
        }

        public String getTitle() {
            return title;
        }

        public long getPageIdx() {
            return pageIdx;
        }
    }

    /**
     * A link area of a page: its bounds in page coordinates (left, top, right, bottom, with
     * top above bottom), and either the index of the page it goes to or the URI it opens.
     */
    public static class Link {

        private final RectF bounds;
        private final Integer destPageIdx;
        private final String uri;

        public Link(RectF bounds, Integer destPageIdx, String uri) {
            this.bounds = bounds;
            this.destPageIdx = destPageIdx;
            this.uri = uri;
        }

        public RectF getBounds() {
            return bounds;
        }

        public Integer getDestPageIdx() {
            return destPageIdx;
        }

        public String getUri() {
            return uri;
        }
    }
}
