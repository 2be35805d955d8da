/*
 * A small replacement of PdfiumAndroid's com.shockwave.pdfium.util.Size for this app: a page or
 * view size in whole pixels, as PdfiumCore and android-pdf-viewer pass it around.
 */
package com.shockwave.pdfium.util;

public class Size {

    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
