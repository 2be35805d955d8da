/*
 * Turns bytes or strings into SHA-1 or MD5 digests written as lowercase hex, reads a UTF-8 stream
 * into one string, and opens file input streams from a File or a path.
 */
package symevia.helper.utilities;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Converter {

	public static String toSHA1(byte[] convertme) {
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return byteArrayToHexString(md.digest(convertme));
	}

	public static String byteArrayToHexString(byte[] b) {
		String result = "";
		for (int i = 0; i < b.length; i++) {
			// Adding 0x100 forces three hex digits and substring(1) drops the leading one, so byte
			// 0x0a becomes 266, that is "10a", and then "0a".
			result += Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
		}
		return result;
	}

	public static String convertIntToMd5(Context context, int _num) throws Exception {
		String input = String.valueOf(_num);
		MessageDigest md = null;
		// If MD5 is unavailable, the decimal text of the number is returned unhashed.
		String convertedInput = input;
		try {
			md = MessageDigest.getInstance("MD5");
			byte[] array = md.digest(input.getBytes("UTF-8"));
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < array.length; ++i) {
				// OR with 0x100 pads the same way: byte 0x05 gives "105" and then "05", so the
				// 16-byte digest yields 32 hex characters.
				sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100)
						.substring(1, 3));
			}
			convertedInput = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			Logger.Debugger(context, e.getMessage());
		}
		return convertedInput;
	}

	/**
	 * Same as the int overload, but the given string is hashed as UTF-8 bytes; an encoding failure
	 * propagates to the caller.
	 */
	public static String convertIntToMd5(Context context, String _num) throws Exception {
		String input = _num;
		MessageDigest md = null;
		String convertedInput = input;
		try {
			md = MessageDigest.getInstance("MD5");
			byte[] array = md.digest(input.getBytes("UTF-8"));
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < array.length; ++i) {
				sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100)
						.substring(1, 3));
			}
			convertedInput = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			Logger.Debugger(context, e.getMessage());
		}
		return convertedInput;
	}

	public static String convertStreamToString(InputStream is) throws Exception{
		try{
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine())!= null){
				// readLine strips the line ending, so each line is rejoined with "\n"; the result
				// always ends in a newline, and the method returns null when reading fails.
				sb.append(line + "\n");
			}
			return sb.toString();
		}catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	public static InputStream toInputStream(File file) throws FileNotFoundException {
		return new FileInputStream(file);
	}

	public static InputStream toInputStream(String path) throws FileNotFoundException {
		File file = new File(path);
		return new FileInputStream(file);
	}
}
