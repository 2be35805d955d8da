/*
 * A small replacement of MuPDF's Android wrapper class MuPDFCore (native MuPDF library) for this
 * app. It hands on to Apache PDFBox: it opens a PDF file, gives its page count, page sizes and
 * outline, and renders a page through PDFBox's renderer into an android.graphics.Bitmap (copied
 * pixel by pixel). Only the members this app calls are here.
 */
package org.velvalio.vibereader.opensource.mupdf;

import android.graphics.Bitmap;
import android.graphics.PointF;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

public class MuPDFCore {

	private PDDocument mDocument;
	private PDFRenderer mRenderer;

	/**
	 * Opens the PDF file. Throws when the file is missing, is no PDF or needs a password.
	 */
	public MuPDFCore(String filename) throws Exception {
		mDocument = PDDocument.load(new File(filename));
		mRenderer = new PDFRenderer(mDocument);
	}

	public int countPages() {
		return mDocument.getNumberOfPages();
	}

	/**
	 * @return the page size in points as shown, i.e. the crop box turned by the page rotation
	 */
	public PointF getPageSize(int page) {
		PDPage pdPage = mDocument.getPage(page);
		PDRectangle box = pdPage.getCropBox();
		if (pdPage.getRotation() % 180 != 0) {
			return new PointF(box.getHeight(), box.getWidth());
		}
		return new PointF(box.getWidth(), box.getHeight());
	}

	/**
	 * Renders the page scaled to the given width in pixels.
	 */
	public Bitmap drawPage(int page, int pageW) throws IOException {
		float scale = pageW / getPageSize(page).x;
		BufferedImage image = mRenderer.renderImage(page, scale, ImageType.RGB);

		int width = image.getWidth();
		int height = image.getHeight();
		int[] pixels = new int[width * height];
		image.getRGB(0, 0, width, height, pixels, 0, width);
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	/**
	 * @return the document outline in reading order, or null when the document has none
	 */
	public OutlineItem[] getOutline() throws IOException {
		PDDocumentOutline outline = mDocument.getDocumentCatalog().getDocumentOutline();
		if (outline == null) {
			return null;
		}
		ArrayList<OutlineItem> items = new ArrayList<OutlineItem>();
		addOutlineItems(outline, 0, items);
		return items.isEmpty() ? null : items.toArray(new OutlineItem[items.size()]);
	}

	private void addOutlineItems(PDOutlineNode node, int level, ArrayList<OutlineItem> items) throws IOException {
		for (PDOutlineItem item : node.children()) {
			PDPage page = item.findDestinationPage(mDocument);
			int pageIndex = (page == null) ? -1 : mDocument.getPages().indexOf(page);
			items.add(new OutlineItem(level, item.getTitle(), pageIndex));
			addOutlineItems(item, level + 1, items);
		}
	}

	public void onDestroy() {
		try {
			mDocument.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
