/*
 * A small replacement of PdfiumAndroid's com.shockwave.pdfium.PdfiumCore for this app and for
 * android-pdf-viewer (com.github.barteksc.pdfviewer). pdfium's native library does not load
 * here, so the work is handed on to Apache PDFBox: opening a PDF from a ParcelFileDescriptor or
 * bytes with its password (a missing or wrong password throws PdfPasswordException), page count,
 * page sizes (points, or pixels at the screen density), the table of contents, document meta,
 * page links, rendering a page region into an android.graphics.Bitmap, closing.
 */
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.AnnotationFilter;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.rendering.PDFRenderer;

import com.shockwave.pdfium.util.Size;

public class PdfiumCore {

    /** PDFBox documents are not safe for concurrent use: the viewer renders on its own thread. */
    private static final Object lock = new Object();

    private static final AnnotationFilter WITH_ANNOTATIONS = new AnnotationFilter() {
        @Override
        public boolean accept(PDAnnotation annotation) {
            return true;
        }
    };

    private static final AnnotationFilter WITHOUT_ANNOTATIONS = new AnnotationFilter() {
        @Override
        public boolean accept(PDAnnotation annotation) {
            return false;
        }
    };

    private final int mCurrentDpi;

    public PdfiumCore(Context ctx) {
        mCurrentDpi = ctx.getResources().getDisplayMetrics().densityDpi;
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        return newDocument(fd, null);
    }

    /** The descriptor stays open until closeDocument. */
    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        PdfDocument document = open(readAll(fd), password);
        document.parcelFileDescriptor = fd;
        return document;
    }

    public PdfDocument newDocument(byte[] data, String password) throws IOException {
        return open(data, password);
    }

    public int getPageCount(PdfDocument doc) {
        synchronized (lock) {
            return doc.pdDocument.getNumberOfPages();
        }
    }

    /**
     * Pages need no opening with PDFBox; this checks that the page exists and returns its index.
     */
    public long openPage(PdfDocument doc, int pageIndex) {
        synchronized (lock) {
            doc.pdDocument.getPage(pageIndex);
            return pageIndex;
        }
    }

    public int getPageWidthPoint(PdfDocument doc, int index) {
        synchronized (lock) {
            return (int) pageSizePoints(doc, index)[0];
        }
    }

    public int getPageHeightPoint(PdfDocument doc, int index) {
        synchronized (lock) {
            return (int) pageSizePoints(doc, index)[1];
        }
    }

    /** The page size in pixels at the screen density (72 points to the inch). */
    public Size getPageSize(PdfDocument doc, int index) {
        synchronized (lock) {
            float[] size = pageSizePoints(doc, index);
            return new Size((int) (size[0] * mCurrentDpi / 72), (int) (size[1] * mCurrentDpi / 72));
        }
    }

    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex,
                                 int startX, int startY, int drawSizeX, int drawSizeY) {
        renderPageBitmap(doc, bitmap, pageIndex, startX, startY, drawSizeX, drawSizeY, false);
    }

    /**
     * Draws the page scaled to drawSizeX x drawSizeY pixels, its top left corner at
     * (startX, startY) of the bitmap (negative to draw a region further in), on white. The part
     * outside the bitmap is cut off.
     */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex,
                                 int startX, int startY, int drawSizeX, int drawSizeY,
                                 boolean renderAnnot) {
        synchronized (lock) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics = image.createGraphics();
            try {
                graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                graphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
                graphics.setBackground(Color.WHITE);
                graphics.clearRect(0, 0, width, height);
                graphics.translate(startX, startY);

                float[] size = pageSizePoints(doc, pageIndex);
                doc.renderer.setAnnotationsFilter(renderAnnot ? WITH_ANNOTATIONS : WITHOUT_ANNOTATIONS);
                doc.renderer.renderPageToGraphics(pageIndex, graphics, drawSizeX / size[0], drawSizeY / size[1]);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot render page " + pageIndex, e);
            } finally {
                graphics.dispose();
            }

            int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        }
    }

    public PdfDocument.Meta getDocumentMeta(PdfDocument doc) {
        synchronized (lock) {
            PdfDocument.Meta meta = new PdfDocument.Meta();
            meta.title = doc.pdDocument.getDocumentInformation().getTitle();
            return meta;
        }
    }

    /** The outline of the PDF as a tree; empty when it has none. */
    public List<PdfDocument.Bookmark> getTableOfContents(PdfDocument doc) {
        synchronized (lock) {
            List<PdfDocument.Bookmark> topLevel = new ArrayList<PdfDocument.Bookmark>();
            PDDocumentOutline outline = doc.pdDocument.getDocumentCatalog().getDocumentOutline();
            if (outline != null) {
                addBookmarks(doc, outline.children(), topLevel);
            }
            return topLevel;
        }
    }

    public List<PdfDocument.Link> getPageLinks(PdfDocument doc, int pageIndex) {
        synchronized (lock) {
            List<PdfDocument.Link> links = new ArrayList<PdfDocument.Link>();
            try {
                for (PDAnnotation annotation : doc.pdDocument.getPage(pageIndex).getAnnotations()) {
                    if (!(annotation instanceof PDAnnotationLink)) {
                        continue;
                    }
                    PDAnnotationLink link = (PDAnnotationLink) annotation;
                    PDRectangle rect = link.getRectangle();
                    if (rect == null) {
                        continue;
                    }
                    RectF bounds = new RectF(rect.getLowerLeftX(), rect.getUpperRightY(),
                            rect.getUpperRightX(), rect.getLowerLeftY());

                    String uri = null;
                    PDAction action = link.getAction();
                    if (action instanceof PDActionURI) {
                        uri = ((PDActionURI) action).getURI();
                    }

                    PDDestination destination = link.getDestination();
                    if (destination == null && action instanceof PDActionGoTo) {
                        destination = ((PDActionGoTo) action).getDestination();
                    }
                    Integer destPageIdx = pageIndexOf(doc, destination);

                    links.add(new PdfDocument.Link(bounds, destPageIdx, uri));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return links;
        }
    }

    /**
     * Maps a rectangle in page coordinates (points, origin at the bottom left of the page) to
     * the pixels of the page drawn at (startX, startY) with the size sizeX x sizeY and turned
     * by rotate quarter turns clockwise.
     */
    public RectF mapRectToDevice(PdfDocument doc, int pageIndex, int startX, int startY,
                                 int sizeX, int sizeY, int rotate, RectF coords) {
        synchronized (lock) {
            PDRectangle box = doc.pdDocument.getPage(pageIndex).getCropBox();
            float[] p1 = mapPointToDevice(box, startX, startY, sizeX, sizeY, rotate, coords.left, coords.top);
            float[] p2 = mapPointToDevice(box, startX, startY, sizeX, sizeY, rotate, coords.right, coords.bottom);
            return new RectF(Math.min(p1[0], p2[0]), Math.min(p1[1], p2[1]),
                    Math.max(p1[0], p2[0]), Math.max(p1[1], p2[1]));
        }
    }

    public void closeDocument(PdfDocument doc) {
        synchronized (lock) {
            try {
                doc.pdDocument.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (doc.parcelFileDescriptor != null) {
                try {
                    doc.parcelFileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                doc.parcelFileDescriptor = null;
            }
        }
    }

    private static PdfDocument open(byte[] data, String password) throws IOException {
        synchronized (lock) {
            PdfDocument document = new PdfDocument();
            try {
                document.pdDocument = PDDocument.load(data, password == null ? "" : password);
            } catch (InvalidPasswordException e) {
                throw new PdfPasswordException("Password required or incorrect password.");
            }
            document.renderer = new PDFRenderer(document.pdDocument);
            return document;
        }
    }

    /** Reads the whole file behind the descriptor, from its start, leaving it open. */
    private static byte[] readAll(ParcelFileDescriptor fd) throws IOException {
        FileChannel channel = new FileInputStream(fd.getFileDescriptor()).getChannel();
        long size = channel.size();
        ByteBuffer buffer = ByteBuffer.allocate((int) size);
        long position = 0;
        while (buffer.hasRemaining()) {
            int read = channel.read(buffer, position);
            if (read < 0) {
                break;
            }
            position += read;
        }
        return buffer.array();
    }

    /** Width and height in points of the page as shown (its /Rotate applied). */
    private static float[] pageSizePoints(PdfDocument doc, int index) {
        PDPage page = doc.pdDocument.getPage(index);
        PDRectangle box = page.getCropBox();
        int rotation = page.getRotation();
        if (rotation == 90 || rotation == 270) {
            return new float[]{box.getHeight(), box.getWidth()};
        }
        return new float[]{box.getWidth(), box.getHeight()};
    }

    private static void addBookmarks(PdfDocument doc, Iterable<PDOutlineItem> items,
                                     List<PdfDocument.Bookmark> tree) {
        for (PDOutlineItem item : items) {
            PdfDocument.Bookmark bookmark = new PdfDocument.Bookmark();
            bookmark.title = item.getTitle();
            bookmark.pageIdx = -1;
            try {
                PDPage page = item.findDestinationPage(doc.pdDocument);
                if (page != null) {
                    bookmark.pageIdx = doc.pdDocument.getPages().indexOf(page);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            tree.add(bookmark);
            if (item.hasChildren()) {
                addBookmarks(doc, item.children(), bookmark.getChildren());
            }
        }
    }

    /** @return the index of the page the destination shows, or null when there is none */
    private static Integer pageIndexOf(PdfDocument doc, PDDestination destination) throws IOException {
        if (destination instanceof PDNamedDestination) {
            destination = doc.pdDocument.getDocumentCatalog()
                    .findNamedDestinationPage((PDNamedDestination) destination);
        }
        if (destination instanceof PDPageDestination) {
            int index = ((PDPageDestination) destination).retrievePageNumber();
            if (index >= 0) {
                return index;
            }
        }
        return null;
    }

    private static float[] mapPointToDevice(PDRectangle box, int startX, int startY, int sizeX,
                                            int sizeY, int rotate, float pageX, float pageY) {
        // position on the page as fractions from its top left corner
        float u = (pageX - box.getLowerLeftX()) / box.getWidth();
        float v = (box.getUpperRightY() - pageY) / box.getHeight();
        float x;
        float y;
        switch (rotate) {
            case 1:
                x = 1 - v;
                y = u;
                break;
            case 2:
                x = 1 - u;
                y = 1 - v;
                break;
            case 3:
                x = v;
                y = 1 - u;
                break;
            default:
                x = u;
                y = v;
                break;
        }
        return new float[]{startX + x * sizeX, startY + y * sizeY};
    }
}
