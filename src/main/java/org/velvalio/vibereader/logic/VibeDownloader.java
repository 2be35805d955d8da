/*
 * Fetches files and images over HTTP and writes them under local directories. downloadAndWriteFile
 * stores a response as is and reports success as a boolean. downloadImage buffers the response,
 * decodes a downsampled bitmap, saves it as PNG and returns it. downloadBookCover saves a resized,
 * shadowed cover thumbnail named after the title and skips titles that are already cached. Each
 * method catches its errors and only logs them.
 */
package org.velvalio.vibereader.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vsmart.R;

public class VibeDownloader {
	
	public static boolean downloadAndWriteFile(String urlStr, String fileName, String location) {
		Log.e("TEST", "***** downloadAndWriteFile() *****");
		Log.d("TEST", "-- url: " + urlStr);
		final File file = new File(location, fileName);
		
		try {
			final URL url = new URL(urlStr);
			final HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setDoInput(true);
			urlConnection.connect();
			// The nested finally blocks release resources in reverse order of opening: the file
			// stream, then the response stream, then the connection, even when copying fails.
			try {
				final InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream(), 1024);
				try {
					final OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file), 1024);
					try {
						int bytesRead = 0;
						
						// Copies one byte per call; the 1024-byte buffers on both sides keep this
						// from reaching the network or disk for every byte.
						while ((bytesRead = inputStream.read()) != -1) {
							outputStream.write(bytesRead);
						}
					} finally {
						outputStream.close();
					}
				} finally {
					inputStream.close();
				}
			} finally {
				urlConnection.disconnect();
			}
			return true;
		} catch (Exception e) {
			Log.e("TEST", "***** ERROR in downloadAndWriteFile() *****");
			e.printStackTrace();
			// Any failure, including one part-way through the copy, removes the possibly partial
			// file so it is not left looking complete.
			file.delete();
			return false;
		}
	}
	
	public static Bitmap downloadImage(String urlString, String fileName, String location) {
		Log.d("TEST", "***** downloadImage() *****");
		
		try {
			int IMAGE_MAX_SIZE = 90;
			File file = new File(location, fileName);
			URL url = new URL(urlString);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// The whole response is held in memory because the same bytes are decoded twice below.
			ByteArrayBuffer baf = new ByteArrayBuffer(1024);
			try {
				conn.connect();
				InputStream is = conn.getInputStream();
				try {
					BufferedInputStream bis = new BufferedInputStream(is);
					int current;
					
					while ((current = bis.read()) != -1) {
						baf.append((byte) current);
					}
				} finally {
					is.close();
				}
			} finally {
				conn.disconnect();
			}

			byte[] data = baf.toByteArray();
			BitmapFactory.Options options = new BitmapFactory.Options();
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			options.inJustDecodeBounds = true;
			
			// Example with a 400x300 image: halving once gives 200x150, both at least 90, so scale
			// becomes 2. Halving again would give a height of 75, so the loop stops and the bitmap
			// is decoded at half size.
			int scale = 1;
			int width_tmp = options.outWidth, height_tmp = options.outHeight;
			
			// Halve the sample size until either side would drop below the maximum size
			while (true) {
				if ((width_tmp/2 < IMAGE_MAX_SIZE) || (height_tmp/2 < IMAGE_MAX_SIZE)) break;
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}
			
			options.inSampleSize = scale;
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			
			FileOutputStream fos = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
			} finally {
				fos.close();
			}
			// Returns null instead if downloading, decoding or saving throws.
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public static void downloadBookCover(Context context, String urlString, String title) {
		try {
			
			// Only letters and digits are kept, so "War & Peace!" becomes "WarPeace". Titles that
			// differ only in other characters share one file.
			title = title.replaceAll("[^a-zA-Z0-9]+","");
			
			File file = new File(VibeConstants.VIBE_READER_THUMBNAILS_DIRECTORY, title + ".png");
			
			// An existing thumbnail counts as already downloaded, so nothing is fetched.
			if (file.exists()) return;
			
			URL url = new URL(urlString);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			ByteArrayBuffer baf = new ByteArrayBuffer(1024);
			try {
				conn.connect();
				InputStream is = conn.getInputStream();
				try {
					BufferedInputStream bis = new BufferedInputStream(is);
					int current;
					
					while ((current = bis.read()) != -1) {
						baf.append((byte) current);
					}
				} finally {
					is.close();
				}
			} finally {
				conn.disconnect();
			}

			byte[] data = baf.toByteArray();
			BitmapFactory.Options options = new BitmapFactory.Options();
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			options.inJustDecodeBounds = true;
			int width_tmp = options.outWidth;
			int height_tmp = options.outHeight;
			// Decodes at half width and height, then stretches to the cover dimensions from
			// resources without keeping the aspect ratio.
			options.inSampleSize = 2;
			options.inJustDecodeBounds = false;
			
			int mWidth = context.getResources().getDimensionPixelSize(R.dimen.actual_cover_width);
			int mHeight = context.getResources().getDimensionPixelSize(R.dimen.actual_cover_height);
						
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			bitmap = Bitmap.createScaledBitmap(bitmap, mWidth, mHeight, false);
			bitmap = VibeFileManager.getCoverWithShadow(bitmap);
			FileOutputStream fos = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 85, fos);
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
