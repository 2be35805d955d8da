package symevia.helper.imageconverter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import symevia.helper.httpclienthelper.NetworkException;
import symevia.helper.utilities.Logger;

/**
 * Bitmap helpers: loading from a URL or base64 text, resizing and circular cropping.
 */
public class ImageConverter {

	/**
	 * Decodes base64 text (as made by convertImageToBase64) into a bitmap. Returns null when the
	 * bytes are not an image.
	 */
	public static Bitmap convertBase64ToBitmap(String base64) {
		byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/**
	 * Reads the whole stream and returns its bytes as base64 text. The stream is not closed.
	 */
	public static String convertImageToBase64(Context context, InputStream inputStream)
			throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int read;
		while ((read = inputStream.read(buffer)) != -1) {
			bytes.write(buffer, 0, read);
		}
		Logger.Debugger(context, "image to base64: " + bytes.size() + " bytes");
		return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
	}

	/**
	 * Crops the bitmap to the largest centred circle, drawn on a circle of the given colour, so
	 * transparent parts of the image show that colour. The corners outside the circle are
	 * transparent.
	 */
	public static Bitmap getCircularBitmap(Bitmap bitmap, int color) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);

		// SRC_ATOP keeps the image only where the circle was drawn.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		Rect src = new Rect(left, top, left + size, top + size);
		Rect dst = new Rect(0, 0, size, size);
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}

	/**
	 * Downloads and decodes an image. Returns null when the answer is not HTTP 200 or not an
	 * image. Must run off the UI thread.
	 */
	public static Bitmap getImageBitmap(String url) throws IOException {
		NetworkException.setNetworkException();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(20000);
		conn.setDoInput(true);
		try {
			conn.connect();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Scales the bitmap to exactly newWidth by newHeight, without keeping its proportions.
	 */
	public static Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight) {
		float scaleWidth = ((float) newWidth) / bitmap.getWidth();
		float scaleHeight = ((float) newHeight) / bitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}

	/**
	 * Scales the bitmap to fit inside maxWidth by maxHeight, keeping its proportions. For example
	 * 400x200 into 100x100 gives 100x50.
	 */
	public static Bitmap resizeImageBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
		float ratio = Math.min(((float) maxWidth) / bitmap.getWidth(),
				((float) maxHeight) / bitmap.getHeight());
		int width = Math.max(1, Math.round(bitmap.getWidth() * ratio));
		int height = Math.max(1, Math.round(bitmap.getHeight() * ratio));
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
