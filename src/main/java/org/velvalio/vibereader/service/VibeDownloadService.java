/*
 * Handles each incoming intent by downloading one file into the reader directory. The data goes
 * into a hidden temp file, which is then renamed into a hidden per-user folder. Progress,
 * completion and failure are sent as local broadcasts with the update action and a "dls_msg"
 * bundle keyed by "status". Non-PDF files are opened as a zip to check them. If that check fails,
 * the body is reread as JSON, and its error code and message are broadcast.
 */
package org.velvalio.vibereader.service;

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

public class VibeDownloadService extends IntentService {

	/**
	 * Every broadcast this service sends uses this action, so receivers register for this one
	 * string.
	 */
	public static final String DL_SERVICE_ACTION_UPDATE = "DL_SERVICE_ACTION_UPDATE";	
	
	/**
	 * Values put under "status" in the broadcast bundle.
	 */
	public static final int DOWNLOAD_UPDATE = 1;
	public static final int DOWNLOAD_FAILED = 2;
	public static final int DOWNLOAD_COMPLETE = 3;
	/**
	 * Holds the target file of the current download as a field so the zip-failure handler can
	 * reach it outside the try block.
	 */
	private File dlFile;
	
	private LocalBroadcastManager broadcaster;
	
	public VibeDownloadService() {
		super("VibeDownloadService");
	}

	@Override
	public void onCreate() {
		Log.d("TEST", "----- VibeDownloadService::onCreate() ");
		super.onCreate();
		// Set up before any intent is handled, because every path in download broadcasts through
		// it.
		broadcaster = LocalBroadcastManager.getInstance(this);
		Log.d("TEST","----- broadcaster2: " + broadcaster);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// IntentService calls this on a worker thread, one intent at a time, so the blocking
		// download stays off the UI thread.
		Log.d("TEST", "----- VibeDownloadService::onHandleIntent() ");
		
		// Got a new request, fire off download		
		this.download(intent);

	}
	
	/**
	 * Resolves the path under the reader directory and throws if its canonical form falls outside
	 * it; for example, a path with "../" that climbs above the base is rejected. The trailing
	 * separator is added so that a sibling folder whose name merely starts with the base name
	 * fails the prefix check.
	 */
	private static File resolveInReaderDirectory(String relativePath) throws IOException {
		String base = VibeConstants.VIBE_READER_DIRECTORY + "/";
		String basePath = new File(base).getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		File file = new File(base + relativePath);
		if (!file.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("Invalid download path: " + relativePath);
		}
		return file;
	}
	
	/**
	 * Ignores null and prints close errors instead of throwing them, so the finally block can
	 * release every resource in turn.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void download(Intent intent) {
		Log.d("TEST", "----- VibeDownloadService::download() ");
		
		String url = intent.getStringExtra("url");
		String title = intent.getStringExtra("title");
		String filename = intent.getStringExtra("filename");
		String uname = intent.getStringExtra("uname");
		// index defaults to -1 and isPDF to false when the extras are missing.
		int index = intent.getIntExtra("index", -1);
		boolean isPdf = intent.getBooleanExtra("isPDF", false);
		HttpURLConnection mHttpConn = null;
		InputStream inputStream = null;
		BufferedOutputStream bos = null;
		
			try {
				 Log.d("TEST", "Download URL: " + url);
				 String tmpExt = isPdf ? ".tempPDF" : ".vibeTemp";
				 // The leading dot keeps both files hidden; the temp file sits at the top of the
				 // directory and the target goes under ".uname/". Both paths are checked against
				 // escaping the directory.
				 File tempFile = resolveInReaderDirectory("." + filename + tmpExt);
				 String dlPathExt = isPdf ? ".pdf" : ".vibe";
				 File targetFile = resolveInReaderDirectory("." + uname + "/" + filename + dlPathExt);
				 URL _url = new URL(url);
				 URLConnection connection = _url.openConnection();
				 mHttpConn = (HttpURLConnection) connection;
				 mHttpConn.connect();
				 // Stored as a float so the percentage below uses floating-point division.
				 float fileSize = connection.getContentLength();
				 inputStream = mHttpConn.getInputStream();
		    	 FileOutputStream fos = new FileOutputStream(tempFile);
		    	 bos = new BufferedOutputStream(fos, 1024);
		    	 
		    	 Log.d("TEST", "***** CONNECTED, DOWNLOAD START *****");
		    	 
		    	 byte data[] = new byte[1024];
		    	 float total = 0;
		    	 int count = 0;
		    	 float percent = 0;
		    	 // the same bundle and intent are reused for every progress update
		    	 Bundle bundle = new Bundle();
		    	 Intent localIntent = new Intent();
		    	 
		    	 localIntent.setAction(this.DL_SERVICE_ACTION_UPDATE);
		    	 
		         // Loops until read returns -1 at the end of the stream.
		         while ((count = inputStream.read(data, 0, data.length)) >= 0) {		        	 
		        	 bos.write(data, 0, count);
		        	 total = total + count;
		        	 // For example, 512 bytes read out of 2048 gives 25.0.
		        	 percent = (total * 100) / fileSize;
		        	 
		        	 bundle.putInt("status", this.DOWNLOAD_UPDATE);
		        	 bundle.putInt("index", index);
		        	 bundle.putFloat("progress", percent);
		        	 bundle.putString("title", title);
		        	 bundle.putString("filename", title);
		        	 localIntent.putExtra("dls_msg", bundle);
		        	 // A progress broadcast goes out after every chunk that is read.
		        	 broadcaster.sendBroadcast(localIntent);
		       }
		         
		       Log.d("TEST", "***** WRITING FILE *****"); 
		       
		       // rename the file to something more recognizable
		       
		       dlFile = targetFile;
		    	 
		       // From here on, dlFile names the downloaded file, which both the zip check and the
		       // error handler use.
		       tempFile.renameTo(dlFile);
		       
		       bos.close();
		       inputStream.close();
		       
		       
		    	   
		       // PDFs skip all validation and are reported complete straight away.
		       if (isPdf) {
		    		bundle = new Bundle();
		        	localIntent = new Intent();
		        	 
		        	localIntent.setAction(this.DL_SERVICE_ACTION_UPDATE);
		        	 
		        	bundle.putInt("status", this.DOWNLOAD_COMPLETE);
		        	bundle.putInt("index", index);
		        	bundle.putString("title", title);
		        	bundle.putString("filename", title);
		        	localIntent.putExtra("dls_msg", bundle);
		        	broadcaster.sendBroadcast(localIntent);
		        	
		        	Log.d("TEST", "***** DOWNLOAD PDF COMPLETE !!! *****");
		        	
		        	// Returning here still runs the finally block, which closes and disconnects.
		        	return;
		    	   
		       } else {
		    	  // opening the file as a zip validates the download
		    	  @SuppressWarnings("unused")
				ZipFile zf = new ZipFile(dlFile);
				zf.close();
		    	  
			       // Reported complete only if the file exists and is at least the reported
			       // content length; otherwise a failure is broadcast.
			       if (dlFile.exists() && dlFile.length() >= fileSize) {
			        	
			        	bundle = new Bundle();
			        	localIntent = new Intent();
			        	 
			        	localIntent.setAction(this.DL_SERVICE_ACTION_UPDATE);
			        	 
			        	bundle.putInt("status", this.DOWNLOAD_COMPLETE);
			        	bundle.putInt("index", index);
			        	bundle.putString("title", title);
			        	bundle.putString("filename", title);
			        	localIntent.putExtra("dls_msg", bundle);
			        	broadcaster.sendBroadcast(localIntent);
			        	
			        	Log.d("TEST", "***** DOWNLOAD EPUB COMPLETE !!! *****");
			        	
			        } else {
			        	Log.d("TEST", "***** FAILED ON DOWNLOAD *****");
			        	
			        	bundle = new Bundle();
			        	localIntent = new Intent();
			        	 
			        	localIntent.setAction(this.DL_SERVICE_ACTION_UPDATE);
			        	 
			        	bundle.putInt("status", this.DOWNLOAD_FAILED);
			        	bundle.putInt("index", index);
			        	bundle.putString("title", title);
			        	bundle.putString("filename", title);
			        	localIntent.putExtra("dls_msg", bundle);
			        	broadcaster.sendBroadcast(localIntent);
			        	
			        }
		    	   
		       }
		       
			} catch (ZipException e) {
				// Reached when the body is not a zip: the file is renamed to error.txt and read
				// back as a JSON error response.
				Log.d("TEST", "ERROR : ON download ----------->");
				e.printStackTrace();
				
				String errorPath = VibeConstants.VIBE_READER_DIRECTORY + "/error.txt";
				File errorfile = new File(errorPath);
				dlFile.renameTo(errorfile);
				StringBuilder buffer = new StringBuilder();
				
				// try to extract error from the doc
				try {
					
					BufferedReader br = new BufferedReader(new FileReader(errorfile));
				    String line;
				    while ((line = br.readLine()) != null) {
				       buffer.append(line);
				       buffer.append('\n');
				    }
				    
				    br.close();
				    
				    // getString throws if "error_code" or "error_message" is missing, which falls
				    // through to the plain failure broadcast below.
				    JSONObject error = new JSONObject(buffer.toString());
				    
				    Log.d("TEST", "--- ERROR: " + buffer);
				    Log.d("TEST", "--- code: " + error.getString("error_code"));
				    Log.d("TEST", "--- msg: " + error.getString("error_message"));
				    
				    Bundle errorBundle = new Bundle();
		        	Intent errorDownload = new Intent("DL_SERVICE_ACTION_UPDATE");
		        	errorBundle.putInt("status", this.DOWNLOAD_FAILED);
		        	errorBundle.putInt("index", index);
		        	errorBundle.putString("title", title);
		        	errorBundle.putString("filename", title);
		        	
		        	errorBundle.putString("error_code", error.getString("error_code"));
		        	errorBundle.putString("error_message", error.getString("error_message"));
		        			        	
		        	errorDownload.putExtra("dls_msg", errorBundle);
		        	broadcaster.sendBroadcast(errorDownload);
		        	
				    
				    
				} catch (Exception y) {
					// If reading or parsing the error body fails, a failure is sent without any
					// error code or message.
					Log.d("TEST", "***** ERROR ON DOWNLOAD 2 *****");
					
					Bundle errorBundle = new Bundle();
		        	Intent errorDownload = new Intent("DL_SERVICE_ACTION_UPDATE");
		        	errorBundle.putInt("status", this.DOWNLOAD_FAILED);
		        	errorBundle.putInt("index", index);
		        	errorBundle.putString("title", title);
		        	errorBundle.putString("filename", title);
		        	
		        	errorDownload.putExtra("dls_msg", errorBundle);
		        	broadcaster.sendBroadcast(errorDownload);
		        			        	
		        	y.printStackTrace();
					
				}
				
				
			} catch (Exception e) {
				// Any other failure, such as a bad URL, an I/O error or a rejected path, sends
				// only the failed status, with no index or title.
				Log.d("TEST", "***** ERROR ON DOWNLOAD *****");
				
				Bundle errorBundle = new Bundle();
	        	Intent errorDownload = new Intent("DL_SERVICE_ACTION_UPDATE");
	        	errorBundle.putInt("status", this.DOWNLOAD_FAILED);
	        			        	
	        	errorDownload.putExtra("dls_msg", errorBundle);
	        	broadcaster.sendBroadcast(errorDownload);
				
				e.printStackTrace();
			} finally {
				// Runs on every path, including the PDF early return and both catch blocks.
				closeQuietly(bos);
				closeQuietly(inputStream);
				if (mHttpConn != null) {
					mHttpConn.disconnect();
				}
			}
		
			
	}	
	
}
