/*
 * A small replacement of PdfiumAndroid's com.shockwave.pdfium.PdfPasswordException for this app:
 * thrown by PdfiumCore.newDocument when a PDF is protected and the password given is missing or
 * wrong.
 */
package com.shockwave.pdfium;

import java.io.IOException;

public class PdfPasswordException extends IOException {

    public PdfPasswordException(String message) {
        super(message);
    }
}
