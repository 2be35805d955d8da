package org.velvalio.vibereader.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import com.squareup.picasso.Transformation;

import symevia.helper.imageconverter.ImageConverter;

/**
 * Screen sizes, the shared progress dialog, message dialogs and toasts, bitmap helpers and the
 * conversions between server dates (GMT, "yyyy-MM-dd HH:mm:ss") and the device's dates.
 */
public class VibeGUIUtility {

	/** The date and time format the server sends and expects. Server times are in GMT. */
	private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/** The format of the Test Guru date fields, e.g. "Fri, March 05, 2021 02:30 PM". */
	private static final String DISPLAY_DATE_TIME_FORMAT = "EEE, MMMM dd, yyyy hh:mm a";

	private static ProgressDialog mProgressDialog;
	private static Context mProgressContext;
	private static Toast mToast;

	/**
	 * Listener for showDialog: told when the dialog is closed, by its button or otherwise.
	 */
	public interface onDialogDissmissListener {
		public void onDialogDissmissed();
	}

	/* ------------------------------------------------------------------ */
	/* Screen                                                               */
	/* ------------------------------------------------------------------ */

	/**
	 * Pixels for the given density-independent pixels, rounded to the nearest pixel.
	 */
	public static int getPXfromDP(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.heightPixels;
	}

	/**
	 * The value rounded half up to the given number of decimal places, e.g. 1.006f and 2 give
	 * 1.01f.
	 */
	public static float round(float value, int places) {
		return new BigDecimal(Float.toString(value))
				.setScale(places, RoundingMode.HALF_UP).floatValue();
	}

	/**
	 * The number with the device locale's grouping, e.g. 12345 gives "12,345".
	 */
	public static String formatNumber(int number) {
		return NumberFormat.getInstance().format(number);
	}

	/* ------------------------------------------------------------------ */
	/* Progress dialog, dialogs and toasts                                  */
	/* ------------------------------------------------------------------ */

	/**
	 * Shows the app's single progress dialog with the message, not cancelable. If it is already
	 * showing for the same context only the message changes. May be called from any thread.
	 */
	public static void showProgressDialog(Context context, String message) {
		showProgressDialog(context, message, false, null);
	}

	/**
	 * Like showProgressDialog(Context, String); a cancelable dialog calls cancelListener (may be
	 * null) when the user dismisses it with Back or a touch outside.
	 */
	public static void showProgressDialog(final Context context, final String message,
			final boolean cancelable, final DialogInterface.OnCancelListener cancelListener) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (context instanceof Activity && ((Activity) context).isFinishing())
					return;
				if (mProgressDialog != null && mProgressDialog.isShowing()
						&& mProgressContext == context) {
					mProgressDialog.setMessage(message);
					mProgressDialog.setCancelable(cancelable);
					mProgressDialog.setOnCancelListener(cancelListener);
					return;
				}
				dismissProgressDialog();
				mProgressDialog = new ProgressDialog(context);
				mProgressContext = context;
				mProgressDialog.setIndeterminate(true);
				mProgressDialog.setMessage(message);
				mProgressDialog.setCancelable(cancelable);
				mProgressDialog.setCanceledOnTouchOutside(cancelable);
				mProgressDialog.setOnCancelListener(cancelListener);
				mProgressDialog.show();
			}
		});
	}

	/**
	 * Changes the message of the progress dialog if one is showing. May be called from any
	 * thread.
	 */
	public static void setProgressDialogMsg(Context context, final String message) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.setMessage(message);
			}
		});
	}

	/**
	 * Closes the progress dialog if one is showing. May be called from any thread.
	 */
	public static void hideProgressDialog(Context context) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				dismissProgressDialog();
			}
		});
	}

	private static void dismissProgressDialog() {
		if (mProgressDialog != null) {
			try {
				if (mProgressDialog.isShowing())
					mProgressDialog.dismiss();
			} catch (IllegalArgumentException e) {
				// The window of a closed activity is already gone.
				e.printStackTrace();
			}
		}
		mProgressDialog = null;
		mProgressContext = null;
	}

	private static void runOnMainThread(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper())
			runnable.run();
		else
			new Handler(Looper.getMainLooper()).post(runnable);
	}

	/**
	 * Shows a message dialog with an OK button. An empty title shows no title.
	 */
	public static void showDialog(Context context, String title, String message) {
		showDialog(context, title, message, null);
	}

	/**
	 * Shows a message dialog with an OK button and tells listener (may be null) when it closes. Any
	 * thread may call it: the dialog is made on the main thread.
	 */
	public static void showDialog(final Context context, final String title, final String message,
			final onDialogDissmissListener listener) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (context instanceof Activity && ((Activity) context).isFinishing())
					return;
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				if (title != null && !title.isEmpty())
					builder.setTitle(title);
				builder.setMessage(message);
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				AlertDialog dialog = builder.create();
				if (listener != null) {
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							listener.onDialogDissmissed();
						}
					});
				}
				dialog.show();
			}
		});
	}

	/**
	 * Prepares the shared toast, so later messages replace the one on screen instead of
	 * queueing behind it.
	 */
	public static void initToast(Context context) {
		if (mToast != null)
			mToast.cancel();
		mToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
	}

	/**
	 * Shows a short toast; a toast still on screen from an earlier call is replaced. Any thread may
	 * call it: the toast is made on the main thread.
	 */
	public static void showToast(final Context context, final String message) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (mToast != null)
					mToast.cancel();
				mToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
				mToast.show();
			}
		});
	}

	/* ------------------------------------------------------------------ */
	/* Animations                                                           */
	/* ------------------------------------------------------------------ */

	/**
	 * Slides the view in from the left edge of its parent.
	 */
	public static void slideInLeft(Context context, View view) {
		slideIn(view, -1f);
	}

	/**
	 * Slides the view in from the right edge of its parent.
	 */
	public static void slideInRight(Context context, View view) {
		slideIn(view, 1f);
	}

	private static void slideIn(View view, float fromParentWidths) {
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, fromParentWidths,
				Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f);
		animation.setDuration(300);
		animation.setInterpolator(new DecelerateInterpolator());
		view.startAnimation(animation);
	}

	/* ------------------------------------------------------------------ */
	/* Bitmaps                                                              */
	/* ------------------------------------------------------------------ */

	/**
	 * Decodes an image file at a reduced sample size, so it is at least reqWidth by reqHeight
	 * but not much larger. Returns null when the file is not an image.
	 */
	public static Bitmap decodeFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Same as decodeFile, for a drawable resource.
	 */
	public static Bitmap decodeResource(Resources res, int resId, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * Downloads an image and decodes it like decodeFile. Returns null when the answer is not
	 * HTTP 200 or not an image. Must run off the UI thread.
	 */
	public static Bitmap decodeStream(String url, int reqWidth, int reqHeight) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(20000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			byte[] data = readAll(conn.getInputStream());
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Decodes an image stored in a zip (an EPUB cover) like decodeFile. options may be null; when
	 * given, its other settings are kept and only the sample size is set.
	 */
	public static Bitmap decodeStream(ZipFile zip, ZipEntry entry, BitmapFactory.Options options,
			int reqWidth, int reqHeight) throws IOException {
		if (options == null)
			options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = zip.getInputStream(entry);
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		in = zip.getInputStream(entry);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		return bitmap;
	}

	/**
	 * The largest power of two that keeps both sides at or above the requested size.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
			int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		if (reqWidth <= 0 || reqHeight <= 0)
			return inSampleSize;
		if (height > reqHeight || width > reqWidth) {
			int halfHeight = height / 2;
			int halfWidth = width / 2;
			while ((halfHeight / inSampleSize) >= reqHeight
					&& (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		in.close();
		return out.toByteArray();
	}

	/**
	 * A square 100 dp bitmap with the text (initials) centred in bold white on a transparent
	 * background, meant to be drawn on a coloured circle (getCircularBitmap).
	 */
	public static Bitmap getBitmapWithText(Context context, String text) {
		int size = getPXfromDP(context, 100);
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextSize(size * 0.4f);
		paint.setTextAlign(Paint.Align.CENTER);

		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		float y = size / 2f - bounds.exactCenterY();
		canvas.drawText(text, size / 2f, y, paint);
		return bitmap;
	}

	/**
	 * The bitmap cropped to a centred circle on a circle of the given colour.
	 */
	public static Bitmap getCircularBitmap(Bitmap bitmap, int color) {
		return ImageConverter.getCircularBitmap(bitmap, color);
	}

	/**
	 * Writes the bitmap as a PNG file, creating its folder when needed.
	 */
	public static void saveBitmapToFile(Bitmap bitmap, String path) {
		FileOutputStream out = null;
		try {
			File file = new File(path);
			File parent = file.getParentFile();
			if (parent != null && !parent.exists())
				parent.mkdirs();
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (IOException e) {
			Log.d("TEST", "saveBitmapToFile failed for " + path + ": " + e);
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Picasso transformation that rounds the corners of a picture with the given radius and
	 * frames it: the picture is inset by margin pixels on a rounded background of the given colour
	 * resource. A radius of at least half the side gives a circle.
	 */
	public static class RoundedTransformation implements Transformation {
		private final Context context;
		private final int radius;
		private final int margin;
		private final int colorResId;

		public RoundedTransformation(Context context, int radius, int margin, int colorResId) {
			this.context = context;
			this.radius = radius;
			this.margin = margin;
			this.colorResId = colorResId;
		}

		@SuppressWarnings("deprecation")
		@Override
		public Bitmap transform(Bitmap source) {
			int width = source.getWidth();
			int height = source.getHeight();
			Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);

			Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			framePaint.setColor(context.getResources().getColor(colorResId));
			canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, framePaint);

			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
			float inner = Math.max(0, radius - margin);
			canvas.drawRoundRect(new RectF(margin, margin, width - margin, height - margin),
					inner, inner, paint);

			if (source != output)
				source.recycle();
			return output;
		}

		@Override
		public String key() {
			return "rounded(radius=" + radius + ", margin=" + margin + ", color=" + colorResId + ")";
		}
	}

	/* ------------------------------------------------------------------ */
	/* Dates                                                                */
	/* ------------------------------------------------------------------ */

	/**
	 * Rewrites a date from one pattern to another (English names), e.g. "2021-03-05 14:30:00"
	 * from "yyyy-MM-dd HH:mm:ss" to "MMMM dd, yyyy" gives "March 05, 2021". Text that does not
	 * match the first pattern is returned unchanged.
	 */
	public static String changeDateFormat(String date, String fromFormat, String toFormat) {
		try {
			Date parsed = new SimpleDateFormat(fromFormat, Locale.ENGLISH).parse(date);
			return new SimpleDateFormat(toFormat, Locale.ENGLISH).format(parsed);
		} catch (Exception e) {
			Log.d("TEST", "changeDateFormat: \"" + date + "\" does not match " + fromFormat);
			return date;
		}
	}

	/**
	 * The date written in the pattern (English names).
	 */
	public static String changeDateFormat(Date date, String toFormat) {
		return new SimpleDateFormat(toFormat, Locale.ENGLISH).format(date);
	}

	/**
	 * Reads a server time ("yyyy-MM-dd HH:mm:ss", GMT) as a Date. Returns null when the text is
	 * not such a time.
	 */
	public static Date convertToLocalDate(String serverDate) {
		try {
			SimpleDateFormat format = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.ENGLISH);
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
			return format.parse(serverDate);
		} catch (Exception e) {
			Log.d("TEST", "convertToLocalDate: not a server date: " + serverDate);
			return null;
		}
	}

	/**
	 * A server time ("yyyy-MM-dd HH:mm:ss", GMT) written in the same pattern in the device's
	 * time zone.
	 */
	public static String convertToLocalTime(String serverDate) throws ParseException {
		SimpleDateFormat server = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.ENGLISH);
		server.setTimeZone(TimeZone.getTimeZone("GMT"));
		Date date = server.parse(serverDate);
		return new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.ENGLISH).format(date);
	}

	/**
	 * A local time in "yyyy-MM-dd HH:mm:ss" written as a server time (GMT, same pattern).
	 */
	public static String convertToServerTime(String localDate) {
		return toServerTime(localDate, SERVER_DATE_FORMAT);
	}

	/**
	 * A local time from a Test Guru date field ("Fri, March 05, 2021 02:30 PM") written as a
	 * server time ("yyyy-MM-dd HH:mm:ss", GMT).
	 */
	public static String convertDisplayTimeToServerTime(String localDate) {
		return toServerTime(localDate, DISPLAY_DATE_TIME_FORMAT);
	}

	/**
	 * Text that does not match the pattern is returned unchanged.
	 */
	private static String toServerTime(String localDate, String localFormat) {
		try {
			Date date = new SimpleDateFormat(localFormat, Locale.ENGLISH).parse(localDate);
			SimpleDateFormat server = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.ENGLISH);
			server.setTimeZone(TimeZone.getTimeZone("GMT"));
			return server.format(date);
		} catch (Exception e) {
			Log.d("TEST", "convertToServerTime: \"" + localDate + "\" does not match " + localFormat);
			return localDate;
		}
	}

	/**
	 * A Test Guru date field ("Fri, March 05, 2021 02:30 PM") rewritten as "yyyy-MM-dd HH:mm:ss"
	 * with no time zone change. Text that does not match is returned unchanged.
	 */
	public static String convertDateFormat(String date) {
		return changeDateFormat(date, DISPLAY_DATE_TIME_FORMAT, SERVER_DATE_FORMAT);
	}

	/**
	 * Reads "yyyy-MM-dd HH:mm:ss" as a Date in the device's time zone. Returns null when the
	 * text is not such a time.
	 */
	public static Date getDateFromString(String date) {
		try {
			return new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.ENGLISH).parse(date);
		} catch (Exception e) {
			Log.d("TEST", "getDateFromString: not a date: " + date);
			return null;
		}
	}
}
