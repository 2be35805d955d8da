/*
 * Downloads a book from the URL in an intent and reports progress and outcome as local broadcasts.
 * Each broadcast uses action DL_SERVICE_ACTION_UPDATE and carries a Bundle under "dls_msg".
 * onHandleIntent passes each intent to download. download streams the body into a hidden temp
 * file, renames it to the user's book path and then checks the result. PDFs are reported complete
 * at once; other books must open as a zip archive and be at least the announced size. A body that
 * is not a zip is read back as a JSON error document so its error_code and error_message can be
 * forwarded.
 */
package org.velvalio.vsmart.module.shelf.api;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.json.JSONObject;
import org.velvalio.vibereader.data.VibeConstants;

public class BookDownloadService extends IntentService {
	public static final int DOWNLOAD_UPDATE = 1;
	public static final int DOWNLOAD_FAILED = 2;
	public static final int DOWNLOAD_COMPLETE = 3;
	
	
	public static final String DL_SERVICE_ACTION_UPDATE = "DL_SERVICE_ACTION_UPDATE";

	/**
	 * Set in onCreate; every progress, completion and failure message goes through it, so it must
	 * exist before any intent is handled.
	 */
	private LocalBroadcastManager broadcaster;

	private int downloadCounter = 0;

	/**
	 * Holds the final book file, set just before the rename; the ZipException handler uses it to
	 * find the body and move it to error.txt.
	 */
	private File dlFile;

	public BookDownloadService() {
		super("BookDownloadService");
	}

	@Override
	public void onCreate() {
		Log.d("TEST", "----- BookDownloadService::onCreate() ");

		super.onCreate();
		// Obtained after super.onCreate and before any call to onHandleIntent, which is the only
		// caller of download.
		broadcaster = LocalBroadcastManager.getInstance(this);
		Log.d("TEST", "----- broadcaster2: " + broadcaster);
	}

	@Override
	protected void onHandleIntent(Intent msg) {
		Log.d("TEST", "----- BookDownloadService::onHandleIntent() ");
		download(msg);
	}

	/**
	 * Resolves both paths canonically, so ".." segments and links are removed before comparing,
	 * and throws IOException when the file falls outside the reader directory.
	 */
	private static void checkInReaderDirectory(File file) throws IOException {
		String basePath = new File(VibeConstants.VIBE_READER_DIRECTORY + "/")
				.getCanonicalPath();
		// The trailing separator makes the prefix test match whole directory names: with base
		// /data/reader/, a file at /data/reader2/x is rejected even though its path text starts
		// with /data/reader.
		if (!basePath.endsWith(File.separator))
			basePath += File.separator;
		if (!file.getCanonicalPath().startsWith(basePath))
			throw new IOException("Path outside reader directory: " + file);
	}

	/**
	 * A null argument is ignored and an IOException from close is swallowed, so the finally block
	 * can close streams without masking the earlier outcome.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException ignored) {
		}
	}

	/**
	 * Expects the extras url, id (default -1), title, filename, uname, category and isPDF (default
	 * false); every broadcast echoes id, title, filename and category so the receiver can match it
	 * to a book.
	 */
	private void download(Intent msg) {
		Log.d("TEST", "----- BookDownloadService::download() ");
		String downloadUrl = msg.getStringExtra("url");
		int id = msg.getIntExtra("id", -1);

		String title = msg.getStringExtra("title");
		String filename = msg.getStringExtra("filename");
		String uname = msg.getStringExtra("uname");
		String category = msg.getStringExtra("category");
		boolean isPDF = msg.getBooleanExtra("isPDF", false);
		InputStream inputStream = null;
		BufferedOutputStream bufferedOutputStream = null;

		try {
			Log.d("TEST", "Download URL: " + downloadUrl);
			URL url = new URL(downloadUrl);
			URLConnection connection = url.openConnection();
			((HttpURLConnection) connection).connect();

			// expected size, used for progress and for verifying the download
			float contentLength = connection.getContentLength();
			inputStream = ((HttpURLConnection) connection)
					.getInputStream();

			String temp = null;
			if (isPDF)
				temp = ".tempPDF";
			else
				temp = ".vibeTemp";
			// The leading dot hides the temp file; for filename "abc" and a PDF the path is the
			// reader directory plus "/.abc.tempPDF".
			String tempFilename = VibeConstants.VIBE_READER_DIRECTORY + "/."
					+ filename + temp;

			// this is the downloaded file
			File tempFile = new File(tempFilename);
			// Checked before the FileOutputStream is opened, so no bytes are written when the path
			// leaves the reader directory.
			checkInReaderDirectory(tempFile);

			// file output stream to write the data in the file
			FileOutputStream fileOutput = new FileOutputStream(tempFile);

			// file output stream to write the data in the file with specified
			// buffer size
			bufferedOutputStream = new BufferedOutputStream(
					fileOutput, 1024);

			Log.d("TEST", "***** CONNECTED, DOWNLOAD START *****");

			byte[] buffer = new byte[1024];
			int bufferLength = 0; // size of the last read
			float total = 0;

			// One Bundle and one Intent are reused for all progress broadcasts; each pass
			// overwrites the same keys before sending.
			Bundle b = new Bundle();
			Intent broadcasterI = new Intent();
			broadcasterI.setAction(DL_SERVICE_ACTION_UPDATE);

			// read returns -1 at end of stream and ends the loop; a zero-length read writes
			// nothing and only repeats the broadcast.
			while ((bufferLength = inputStream.read(buffer, 0, 1024)) >= 0) {

				// write the current buffer size into the file
				bufferedOutputStream.write(buffer, 0, bufferLength);
				total += bufferLength;

				// update the progress dialog
				b.putInt("status", DOWNLOAD_UPDATE);
				b.putInt("id", id);
				// Percentage of the announced size: after 512 of 2048 bytes, 512 * 100 / 2048
				// gives 25.0.
				b.putFloat("progress", (float) ((total * 100) / contentLength));
				b.putString("title", title);
				b.putString("filename", filename);
				b.putString("category", category);

				broadcasterI.putExtra("dls_msg", b);
				broadcaster.sendBroadcast(broadcasterI);

			}

			Log.d("TEST", "***** WRITING FILE *****");

			String endname = null;
			if (isPDF)
				endname = ".pdf";
			else
				endname = ".vibe";
			// For uname "u1", filename "abc" and a non-PDF, the target is the reader directory
			// plus "/.u1/abc.vibe".
			String bookFilename = VibeConstants.VIBE_READER_DIRECTORY + "/."
					+ uname + "/" + filename + endname;
			File bookFile = new File(bookFilename);
			checkInReaderDirectory(bookFile);
			// Assigned before the rename so the ZipException handler below can locate the
			// downloaded body.
			dlFile = bookFile;

			tempFile.renameTo(dlFile);
			bufferedOutputStream.close();
			inputStream.close();

			if (isPDF) {
				// successful download
				Bundle b1 = new Bundle();
				b1.putInt("status", DOWNLOAD_COMPLETE);
				b1.putInt("id", id);
				b1.putString("filename", filename);
				b1.putString("title", title);
				b1.putString("category", category);
				Intent broadcasterI1 = new Intent();
				broadcasterI1.setAction(DL_SERVICE_ACTION_UPDATE);
				broadcasterI1.putExtra("dls_msg", b1);
				broadcaster.sendBroadcast(broadcasterI1);

				Log.d("TEST", "***** DOWNLOAD PDF COMPLETE !!! *****");
			} else {
				// verify the archive and the size downloaded
				ZipFile zipfile = new ZipFile(dlFile);
				// Opening the file as a ZipFile throws ZipException when the body is not a zip
				// archive, which sends control to the error-document handler; the handle is closed
				// at once because only the check matters.
				zipfile.close();

				// Success needs the file to exist and to be no smaller than the Content-Length
				// read before the transfer.
				if (dlFile.exists() && dlFile.length() >= contentLength) {
					// successful download

					Bundle b1 = new Bundle();
					b1.putInt("status", DOWNLOAD_COMPLETE);
					b1.putInt("id", id);
					b1.putString("title", title);
					b1.putString("category", category);
					b1.putString("filename", filename);
					Intent broadcasterI1 = new Intent();
					broadcasterI1.setAction(DL_SERVICE_ACTION_UPDATE);
					broadcasterI1.putExtra("dls_msg", b1);
					broadcaster.sendBroadcast(broadcasterI1);

					Log.d("TEST", "***** DOWNLOAD EPUB COMPLETE !!! *****");
				} else {
					Log.d("TEST", "***** FAILED ON DOWNLOAD *****");

					Bundle b1 = new Bundle();
					b1.putInt("status", DOWNLOAD_FAILED);
					b1.putInt("id", id);
					b1.putString("title", title);
					b1.putString("category", category);
					b1.putString("filename", filename);
					Intent broadcasterI1 = new Intent();
					broadcasterI1.setAction(DL_SERVICE_ACTION_UPDATE);
					broadcasterI1.putExtra("dls_msg", b1);
					broadcaster.sendBroadcast(broadcasterI1);
				}
			}

		} catch (ZipException ze) {
			// unsuccessfull download: the server answered with an error document
			Log.d("TEST", "ERROR : ON download ----------->");
			ze.printStackTrace();

			// The non-zip body is moved to a fixed error.txt in the reader directory and read back
			// line by line into one string.
			String tempErrorPath = VibeConstants.VIBE_READER_DIRECTORY
					+ "/error" + ".txt";
			File errorFile = new File(tempErrorPath);
			dlFile.renameTo(errorFile);

			StringBuilder text = new StringBuilder();

			try {
				BufferedReader br = new BufferedReader(new FileReader(errorFile));
				String line;

				while ((line = br.readLine()) != null) {
					text.append(line);
					text.append('\n');
				}
				br.close();

				// Expects a JSON object with error_code and error_message; a parse error or a
				// missing key throws and falls to the catch below.
				JSONObject json = new JSONObject(text.toString());
				Log.d("TEST", "--- ERROR: " + text);
				Log.d("TEST", "--- code: " + json.getString("error_code"));
				Log.d("TEST", "--- msg: " + json.getString("error_message"));

				Bundle b1 = new Bundle();
				Intent broadcasterUpdate = new Intent(
						DL_SERVICE_ACTION_UPDATE);
				
				b1.putInt("status", DOWNLOAD_FAILED);
				b1.putInt("id", id);
				b1.putString("title", title);
				b1.putString("category", category);
				b1.putString("filename", filename);
				b1.putString("error_code", json.getString("error_code"));
				b1.putString("error_message", json.getString("error_message"));
				broadcasterUpdate.putExtra("dls_msg", b1);
				broadcaster.sendBroadcast(broadcasterUpdate);
			} catch (Exception e1) {
				// Reached when the error document cannot be read or parsed; sends a plain failure
				// without error fields.
				Log.d("TEST", "***** ERROR ON DOWNLOAD 2 *****");

				Bundle b1 = new Bundle();
				Intent broadcasterUpdate = new Intent(
						DL_SERVICE_ACTION_UPDATE);
				b1.putInt("status", DOWNLOAD_FAILED);
				b1.putInt("id", id);
				b1.putString("title", title);
				b1.putString("category", category);
				b1.putString("filename", filename);
				broadcasterUpdate.putExtra("dls_msg", b1);
				broadcaster.sendBroadcast(broadcasterUpdate);

				e1.printStackTrace();
			}
		} catch (Exception e) {
			// Catches the remaining failures, such as a bad URL, connection or stream errors, or a
			// path outside the reader directory. It sends a failure without error fields.
			Log.d("TEST", "***** ERROR ON DOWNLOAD *****");
			Bundle b1 = new Bundle();
			Intent broadcasterUpdate = new Intent(DL_SERVICE_ACTION_UPDATE);
			b1.putInt("status", DOWNLOAD_FAILED);
			b1.putInt("id", id);
			b1.putString("title", title);
			b1.putString("category", category);
			b1.putString("filename", filename);
			broadcasterUpdate.putExtra("dls_msg", b1);
			broadcaster.sendBroadcast(broadcasterUpdate);

			e.printStackTrace();
		} finally {
			// Runs on every path, so streams left open by an exception are still closed; errors
			// raised while closing are ignored.
			closeQuietly(bufferedOutputStream);
			closeQuietly(inputStream);
		}
	}
}
