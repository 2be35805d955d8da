package org.velvalio.vibereader.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.velvalio.vibereader.data.VibeConstants;
import org.w3c.dom.Document;

/**
 * File and folder helpers for the app's storage under VibeConstants.VIBE_READER_DIRECTORY.
 */
public class VibeFileUtility {

	/**
	 * State of the shared storage, checked before books are read or copied.
	 */
	public enum SDCardStatus {
		SDCARD_AVAILABLE, SDCARD_NOT_AVAILABLE, SDCARD_INSUFFICIENT_MEMORY, SDCARD_READ_ONLY
	}

	/** Below this much free space the storage counts as full. */
	private static final long MIN_FREE_BYTES = 10L * 1024 * 1024;

	/**
	 * Creates the folder and any missing parents. True only when the folder was created by this
	 * call; false when it already existed or could not be made.
	 */
	public static boolean createDirectory(String path) {
		File dir = new File(path);
		if (dir.exists())
			return false;
		return dir.mkdirs();
	}

	/**
	 * Deletes a file, or empties a folder: everything in it is deleted, the folder itself stays,
	 * as its callers write into it again (the avatars after sign-in, the cache). A missing file
	 * is ignored.
	 */
	public static void deleteFile(File file) {
		if (file == null || !file.exists())
			return;
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFile(child);
					child.delete();
				}
			}
			return;
		}
		if (!file.delete())
			Log.d("TEST", "VibeFileUtility: could not delete " + file.getAbsolutePath());
	}

	/**
	 * Copies source to destination, replacing it and creating its folder when needed. A missing
	 * or unreadable source leaves the destination untouched.
	 */
	public static void copyFile(File source, File destination) {
		InputStream in = null;
		OutputStream out = null;
		try {
			File parent = destination.getParentFile();
			if (parent != null && !parent.exists())
				parent.mkdirs();
			in = new FileInputStream(source);
			out = new FileOutputStream(destination);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			if (out != null)
				destination.delete();
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The folder part of a zip entry or path, with its trailing '/', e.g. "OEBPS/content.opf"
	 * gives "OEBPS/" and "content.opf" gives "".
	 */
	public static String getParentDir(String path) {
		int index = path.lastIndexOf('/');
		return index < 0 ? "" : path.substring(0, index + 1);
	}

	/**
	 * SDCARD_NOT_AVAILABLE when shared storage is not mounted, SDCARD_READ_ONLY when it is
	 * mounted read-only, SDCARD_INSUFFICIENT_MEMORY when less than 10 MB is free, else
	 * SDCARD_AVAILABLE.
	 */
	public static SDCardStatus getSDCardStatus(Context context) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
			return SDCardStatus.SDCARD_READ_ONLY;
		if (!Environment.MEDIA_MOUNTED.equals(state))
			return SDCardStatus.SDCARD_NOT_AVAILABLE;
		if (Environment.getExternalStorageDirectory().getUsableSpace() < MIN_FREE_BYTES)
			return SDCardStatus.SDCARD_INSUFFICIENT_MEMORY;
		return SDCardStatus.SDCARD_AVAILABLE;
	}

	/**
	 * Moves the books of the user's old folder, named after the user id, into the user's folder
	 * named after the user name (VIBE_READER_DIRECTORY + "/." + username + "/"). A book already in
	 * the user's folder is kept and the old copy is removed. The old folder is removed once empty.
	 */
	public static void moveBooks(String username, String userId) {
		if (username == null || userId == null || username.equals(userId))
			return;
		File oldDir = new File(VibeConstants.VIBE_READER_DIRECTORY + "/." + userId + "/");
		if (!oldDir.isDirectory())
			return;
		File userDir = new File(VibeConstants.VIBE_READER_DIRECTORY + "/." + username + "/");
		if (!userDir.exists())
			userDir.mkdirs();

		File[] books = oldDir.listFiles();
		if (books != null) {
			for (File book : books) {
				if (!book.isFile())
					continue;
				File target = new File(userDir, book.getName());
				if (!target.exists() && !book.renameTo(target)) {
					// renameTo fails across file systems, so copy instead.
					copyFile(book, target);
				}
				if (book.exists() && target.exists())
					book.delete();
			}
		}
		String[] left = oldDir.list();
		if (left != null && left.length == 0)
			oldDir.delete();
	}

	/**
	 * Among files with the same content only the most recently modified one is kept; the others
	 * are deleted. Folders and a null list are ignored.
	 */
	public static void removeDuplicateImageFiles(File[] files) {
		if (files == null)
			return;
		HashMap<String, File> kept = new HashMap<String, File>();
		ArrayList<File> toDelete = new ArrayList<File>();
		for (File file : files) {
			if (!file.isFile())
				continue;
			String hash = getContentHash(file);
			if (hash == null)
				continue;
			File other = kept.get(hash);
			if (other == null) {
				kept.put(hash, file);
			} else if (isNewer(file, other)) {
				toDelete.add(other);
				kept.put(hash, file);
			} else {
				toDelete.add(file);
			}
		}
		for (File file : toDelete) {
			file.delete();
		}
	}

	private static boolean isNewer(File a, File b) {
		if (a.lastModified() != b.lastModified())
			return a.lastModified() > b.lastModified();
		// The picture files are named by time (yyyyMMddHHmmss), so the later name is newer.
		return a.getName().compareTo(b.getName()) > 0;
	}

	private static String getContentHash(File file) {
		InputStream in = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				md.update(buffer, 0, read);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest()) {
				sb.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1, 3));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Downloads an image URL into the given file, creating its folder when needed. Must run off
	 * the UI thread.
	 */
	public static void saveImage(String imageUrl, String destination) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(20000);
		InputStream in = null;
		OutputStream out = null;
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("Server returned HTTP " + conn.getResponseCode()
						+ " for " + imageUrl);
			File file = new File(destination);
			File parent = file.getParentFile();
			if (parent != null && !parent.exists())
				parent.mkdirs();
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			out.flush();
		} finally {
			if (in != null)
				in.close();
			if (out != null)
				out.close();
			conn.disconnect();
		}
	}

	/**
	 * Parses XML text into a DOM document. Returns null when the text is not well-formed XML.
	 */
	public static Document convertStringToDocument(String xml) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			return builder.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Capitalises the first letter of each word and lower-cases the rest, e.g. "head TEACHER"
	 * gives "Head Teacher". Words are separated by spaces, which are kept as they are.
	 */
	public static String toTitleCase(String text) {
		if (text == null)
			return null;
		StringBuilder sb = new StringBuilder(text.length());
		boolean startOfWord = true;
		for (char c : text.toLowerCase(Locale.getDefault()).toCharArray()) {
			if (Character.isWhitespace(c)) {
				startOfWord = true;
				sb.append(c);
			} else if (startOfWord) {
				sb.append(Character.toUpperCase(c));
				startOfWord = false;
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
