/*
 * A small replacement of PdfiumAndroid's com.shockwave.pdfium.util.SizeF for this app: a scaled
 * page size in fractional pixels, as android-pdf-viewer computes it.
 */
package com.shockwave.pdfium.util;

public class SizeF {

    private final float width;
    private final float height;

    public SizeF(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
