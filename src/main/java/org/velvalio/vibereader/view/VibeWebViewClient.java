/*
 * Routes the reader WebView's resource requests and link taps. Each resource URL has the book's
 * base URL removed, with spaces written as %20, and is served from VibeFileManager's zip stream
 * when one is returned. Link taps are ignored while the reader view reports a swipe scroll.
 * Otherwise file links go to the book as popup, footnote or page loads, and mailto and http links
 * open in another app. Popup documents are read line by line, stripped of style blocks and table
 * pixel widths, given bundled CSS and scripts, and loaded into the activity's popup WebView. When
 * a page finishes loading, the activity refreshes its last-page, sync, lock and search-drawer
 * state.
 */
package org.velvalio.vibereader.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.velvalio.vibereader.data.VibeGlobalData;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.logic.VibeFileManager;
import org.velvalio.vibereader.model.VibeBook;

public class VibeWebViewClient extends WebViewClient {
	private VibeBook mVibeBook;
	private Context mContext;
	private boolean isOffline = false;
	public VibeWebViewClient(VibeBook book, Context context){
		mVibeBook = book;
		mContext = context;
	}
	public VibeWebViewClient(VibeBook book, Context context, boolean isOffline){
		mVibeBook = book;
		mContext = context;
		this.isOffline = isOffline;
	}
	
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url){
		String path = url.replace(mVibeBook.getBaseURL().replace(" ", "%20"), "");
		InputStream input = VibeFileManager.getZipInputStream(mVibeBook, path, new VibeVSmartProfile(mContext).getUName());
		  if(input != null){
			  return new WebResourceResponse(null, null, input);
		  }
		return super.shouldInterceptRequest(view, url);
	}
	/**
	 * Every path returns true, so the WebView never navigates by itself. While a swipe scroll is
	 * flagged, the tap does nothing, which keeps the release of a page-turning swipe from also
	 * following a link.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		if(url != null){
			Log.d("WEB", "--- url : " + url);
		}
		if (!VibeGlobalData.mVibeReaderActivity.getWebView().isScrolled())
		{
			try
			{
				if(url.startsWith("file:"))
				{
					url = url.replace(mVibeBook.getBaseURL().replace(" ", "%20"), "");
					InputStream encInputStream;
					// Paths under link/ or ENC/ open as a popup. PBS books hand the popup to the
					// book; others are rendered here, with the file's folder plus "/" as the base
					// for relative resources.
					if(url.startsWith("link/") || url.startsWith("ENC/"))
					{
						encInputStream = VibeFileManager.getZipInputStream(mVibeBook, url, new VibeVSmartProfile(mContext).getUName());
						if(mVibeBook.isPBS()){
							mVibeBook.onLoadPBSPopUp(encInputStream, new File(url).getParentFile() + "/");
						}else{
							loadEncUrl(encInputStream, new File(url).getParentFile() + "/");
						}
					}
					else if(url.contains("#"))
					{
						// "ch2.html#n5" loads page "ch2.html" at anchor "n5"; "ch2.html#" splits
						// to one element and is ignored.
						String[] urlArray = url.split("#");
						if(urlArray.length > 1){
							mVibeBook.onLoadPageByFootNote(urlArray[0], urlArray[1]);
						}
					}else
					{
						mVibeBook.onLoadPageByLink(url);
					}

					return true;
				}else if(url.startsWith("mailto:") || url.startsWith("http")){
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					VibeGlobalData.mVibeReaderActivity.startActivity(intent);
					return true;
				}
			}
			catch (Exception e) {
				// Any exception while handling the link is only logged, and the URL is still
				// reported as handled.
				e.printStackTrace();
			}

		}
		return true;
	}

	/**
	 * Closes the stream in finally whether or not parsing succeeds.
	 */
	private void loadEncUrl(InputStream encInputStream, String filePath)
	{
		try
		{
			InputStreamReader isr = new InputStreamReader(encInputStream);
			BufferedReader encReader = new BufferedReader(isr);

			StringBuilder sbHTML = new StringBuilder();
			String line;

			int version = Build.VERSION.SDK_INT;
			VibeBook book = mVibeBook;
			while ((line = encReader.readLine()) != null) {
				// Lines are joined without newlines, so a space is added to any line not ending in
				// a tag; otherwise the last word of one line would run into the first word of the
				// next.
				if (!line.endsWith(">")) {
					line += " ";
				}
				// Style blocks are dropped up to and including the line with </style>. If the
				// stream ends first, readLine returns null, and the resulting exception ends the
				// load in the catch below.
				if (line.contains("<style")) {
					if (!(line.trim().endsWith("/>") || line.contains("</style>")))
						while (!(line = encReader.readLine()).contains("</style>")) {
						}
					continue;
				}

				// Table lines lose inline "width:NNpx" declarations, with or without a trailing
				// semicolon: "width: 600px;" is removed. They are appended at once, so the
				// resource check below never sees them.
				if (line.contains("<table") || line.contains("<td")) {
					int width = VibeGlobalData.mScreenWidth;
					if(VibeGlobalData.mScreenWidth > VibeGlobalData.mScreenHeight){
						width = VibeGlobalData.mScreenWidth / 2;
					}
					line = line.replaceAll("width:([ 0-9\\u002E]+)px;", "");
					line = line.replaceAll("width:([ 0-9\\u002E]+)px", "");
					sbHTML.append(line);
					continue;
				}

				// The bundled stylesheet and scripts are appended right after the whole head line.
				if (line.contains("<head")) {
					sbHTML.append(line);
					sbHTML.append("<link href=\"file:///android_asset/internal.css\" media=\"all\" rel=\"stylesheet\" type=\"text/css\" />");
					sbHTML.append("<script type=\"text/javascript\" language=\"javascript\" src=\"file:///android_asset/jquery.js\"></script>");
					sbHTML.append("<script type=\"text/javascript\" language=\"javascript\" src=\"file:///android_asset/internal.js\"></script>");
					sbHTML.append("<script type=\"text/javascript\" language=\"javascript\" src=\"file:///android_asset/SearchWithinTheBook.js\"></script>");

					continue;
				}

				// Lines referencing jquery.js are dropped, so only the injected copy loads.
				if (line.contains("jquery.js")) {
					continue;
				}

					/*
					 * Check if there are references to local file resources
					 * if yes, then save them
					 */
				int startIndex = line.indexOf("src=\"");
				// src is checked first and href only if there is none. Files are saved only below
				// API 11 or on audio and video lines: `<audio src="media/s.mp3">` saves
				// "media/s.mp3". "#", web and mailto targets are skipped.
				if ((startIndex != -1) || (startIndex = line.indexOf("href=\"")) != -1) {
					if (version < 11 || line.contains("<audio") || line.contains("<video")) {
						String path = line.substring(startIndex);
						path = path.substring(path.indexOf('"') + 1);
						path = path.substring(0, path.indexOf('"'));

						if (path.compareTo("#") != 0 && !path.contains("http://") && !path.contains("https://") && !path.contains("mailto:")) {
							String uName = new VibeVSmartProfile(mContext).getUName();
							VibeFileManager.saveWebResources(book, path, uName);
						}
					}
				}
				sbHTML.append(line);
			}

			// The base URL joins the extract path, content directory and popup folder so relative
			// links in the popup resolve; the popup is opened after loading.
			String baseURL = "file://" + book.getExtractPath() + book.getContentDirectory() + filePath;
			String html = sbHTML.toString();
			VibeGlobalData.mVibeReaderActivity.getPopUpWebView().loadDataWithBaseURL(baseURL, html, "application/xhtml+xml", "utf-8", null);
			VibeGlobalData.mVibeReaderActivity.openPopUpWebView();
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			try
			{
				if (encInputStream != null) encInputStream.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	private void loadNoteUrl(InputStream encInputStream, String filePath)
	{
		try
		{
			InputStreamReader isr = new InputStreamReader(encInputStream);
			BufferedReader encReader = new BufferedReader(isr);

			StringBuilder sbHTML = new StringBuilder();
			String line;

			int sdk = Build.VERSION.SDK_INT;
			VibeBook book = mVibeBook;
			while ((line = encReader.readLine()) != null)
			{
				if (!line.endsWith(">"))
				{
					line += " ";
				}

				if (line.contains("<style"))
				{
					if (!(line.endsWith("/>") || line.endsWith("</style>")))
						while (!(line = encReader.readLine()).contains("</style>"))
						{
						}
					continue;
				}

				if (line.contains("<table") || line.contains("<td"))
				{
					int width = VibeGlobalData.mScreenWidth;
					if(VibeGlobalData.mScreenWidth > VibeGlobalData.mScreenHeight){
						width = VibeGlobalData.mScreenWidth / 2;
					}
					line = line.replaceAll("width:([ 0-9\\u002E]+)px;", "");
					line = line.replaceAll("width:([ 0-9\\u002E]+)px", "");
					sbHTML.append(line);
					continue;
				}

				if (line.contains("<head"))
				{
					sbHTML.append(line);
					sbHTML.append("<link href=\"file:///android_asset/internal.css\" media=\"all\" rel=\"stylesheet\" type=\"text/css\" />");
					sbHTML.append("<script type=\"text/javascript\" language=\"javascript\" src=\"file:///android_asset/jquery.js\"></script>");
					sbHTML.append("<script type=\"text/javascript\" language=\"javascript\" src=\"file:///android_asset/internal.js\"></script>");
					continue;
				}

				if (line.contains("jquery.js")) {
					continue;
				}
				//background
				if (line.contains("<body")) {
					sbHTML.append("<body style=\"background-color:#ffc20e; color:white\">");
					continue;
				}

					/*
					 * Check if there are references to local file resources
					 * if yes, then save them
					 */
				int startIndex = line.indexOf("src=\"");
				if ((startIndex != -1) || (startIndex = line.indexOf("href=\"")) != -1) {
					if (sdk < 11 || line.contains("<audio") || line.contains("<video")) {
						String path = line.substring(startIndex);
						path = path.substring(path.indexOf('"') + 1);
						path = path.substring(0, path.indexOf('"'));
						if (path.compareTo("#") != 0 && !path.contains("http://") && !path.contains("https://") && !path.contains("mailto:")) {
							String uName = new VibeVSmartProfile(mContext).getUName();
							VibeFileManager.saveWebResources(book, path, uName);
						}
					}
				}
				sbHTML.append(line);
			}

			String baseURL = "file://" + book.getExtractPath() + book.getContentDirectory() + filePath;
			String html = sbHTML.toString();

			VibeGlobalData.mVibeReaderActivity.openPopUpWebView(true, baseURL, html);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	


	/**
	 * The four activity calls run in order inside one try; an exception in any of them skips the
	 * rest and is only logged.
	 */
	@Override
	public void onPageFinished(WebView view, String url)
	{
		super.onPageFinished(view,url);
		Log.d("ROMMER","OnPage Finished");
		try{
			VibeGlobalData.mVibeReaderActivity.checkIfLastPage();
			VibeGlobalData.mVibeReaderActivity.syncTextbookData();
			VibeGlobalData.mVibeReaderActivity.setuplockinoutData();
			VibeGlobalData.mVibeReaderActivity.toggleSearchDrawer();
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	@Override
	public void onScaleChanged(WebView view, float oldScale, float newScale){
		super.onScaleChanged(view, oldScale, newScale);
		Log.d("TEST", "----- onScaleChanged.oldScale: " + oldScale);
		Log.d("TEST", "----- onScaleChanged.newScale: " + newScale);
	}
}
