/*
 * Helpers for external storage: they check that storage is mounted, create a folder under its
 * root, copy a stream into a file there, and read a whole file into a byte array.
 */
package symevia.helper.utilities;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utilities {

	public static Boolean writeOnExternalStorage(String extfile,
			String dname, InputStream in) throws Exception {
		// When storage is not mounted, the method returns false and writes nothing.
		Boolean bis = (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) ? true : false;

		if (bis) {
			final File extDir = Environment.getExternalStorageDirectory();
			// The folder name is appended straight to the root path, so it needs its own leading
			// separator, for example "/pics"; mkdir creates only that last level.
			File dirPath = new File(extDir.getAbsolutePath() + dname);
			if (!dirPath.exists()) {
				dirPath.mkdir();
			}
			File fname = new File(dirPath, extfile);

			FileOutputStream fileOutputStream = new FileOutputStream(fname);
			try {
			// The whole stream is buffered in memory in 16 KB reads before one write to the file;
			// the input stream is not closed here.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int read = 0;
			byte[] bytes = new byte[1024 * 16];
			while ((read = in.read(bytes, 0, bytes.length)) != -1) {
				bos.write(bytes, 0, read);
			}
			bos.flush();
			bos.close();
			byte[] bitmapdata = bos.toByteArray();
			fileOutputStream.write(bitmapdata);
			} finally {
				// The file stream is closed even when reading the input fails.
				fileOutputStream.close();
			}
		}
		return bis;
	}

	public static Boolean createDirectory(String foldername) {
		Boolean bis = (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) ? true : false;
		if (bis) {
			File extdir = Environment.getExternalStorageDirectory();
			File extPath = new File(extdir.getAbsolutePath() + foldername);
			// True only when mkdir succeeds now; a folder that already exists gives false.
			bis = (!extPath.isDirectory()) ? extPath.mkdir() : false;
		}
		return bis;
	}
	
    public static byte[] getBytesFromFile(File file) throws IOException {
        InputStream is = new FileInputStream(file);
        try {
            // Get the size of the file
            long length = file.length();

            // Create the byte array to hold the data
            byte[] bytes = new byte[(int)length];

            // Read in the bytes
            int offset = 0;
            int numRead = 0;
            // A read may return fewer bytes than asked, so the offset advances by each count until
            // the array is full or read returns -1 at end of file.
            while (offset < bytes.length
                   && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
                offset += numRead;
            }

            // Ensure all the bytes have been read in
            if (offset < bytes.length) {
                throw new IOException("Could not completely read file "+file.getName());
            }
            return bytes;
        } finally {
            is.close();
        }
    }
}
