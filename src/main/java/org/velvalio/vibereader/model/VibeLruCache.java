/*
 * Loads book-cover bitmaps into ImageViews through an in-memory LRU cache capped at one eighth of
 * the heap limit, and decodes misses on an AsyncTask. Each load call first drops any task recorded
 * for the view. It then either shows the cached bitmap at once, or shows the default image,
 * records a new BitmapWorkerTask for the view in mPendingTasks and starts it. The task decodes,
 * caches, and in onPostExecute sets its bitmap only if it is still the view's recorded task, so a
 * reused view shows only its latest request.
 */
package org.velvalio.vibereader.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.util.LruCache;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import org.velvalio.vibereader.logic.VibeFileManager;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;

public class VibeLruCache {

	private LruCache<String, Bitmap> mMemoryCache;
	private Context mContext;
	private int mWidth, mHeight;
	private int mDefaultImageID;
	/**
	 * Maps each view to its most recent task; weak keys let a discarded view be collected. Written
	 * by the load methods and read and cleared by onPostExecute.
	 */
	private final Map<ImageView, BitmapWorkerTask> mPendingTasks = new WeakHashMap<ImageView, BitmapWorkerTask>();

	public VibeLruCache(Context context, int defaultImageID) {

		mContext = context;
		mWidth = mContext.getResources().getDimensionPixelSize(
				R.dimen.book_cover_width);
		mHeight = mContext.getResources().getDimensionPixelSize(
				R.dimen.book_cover_height);
		mDefaultImageID = defaultImageID;

		// The cache counts kilobytes: a 64 MB heap limit gives 65536 KB, so the cap is 8192 KB,
		// and sizeOf must report in the same unit.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		final int cacheSize = maxMemory / 8;

		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Integer division; for example, a 300 by 400 ARGB_8888 bitmap has 480000 bytes
				// and weighs 468 here.
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	/**
	 * Removing the old entry first means an earlier task for this view fails the identity check in
	 * onPostExecute if it finishes later. execute runs tasks one at a time from API 11 on, unlike
	 * the thread pool used by the five-argument loadBitmap.
	 */
	public void loadBitmap(String key, ImageView imageView, String imagePath) {
		mPendingTasks.remove(imageView);

		final Bitmap bitmap = getBitmapFromMemCache(key);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(mDefaultImageID);
			BitmapWorkerTask task = new BitmapWorkerTask(imageView, imagePath);
			mPendingTasks.put(imageView, task);
			task.execute(imagePath, key);
		}

	}

	/**
	 * Same flow, but a cached bitmap is made circular with the given color resource each time it
	 * is shown, and decoding runs on the shared thread pool from Honeycomb on, so several covers
	 * can decode at once.
	 */
	public void loadBitmap(String key, ImageView imageView, String imagePath,
			boolean isCircular, int colorId) {
		mPendingTasks.remove(imageView);

		final Bitmap bitmap = getBitmapFromMemCache(key);
		if (bitmap != null) {

			if (isCircular)
				imageView.setImageBitmap(VibeGUIUtility.getCircularBitmap(
						bitmap,
						mContext.getResources().getColor(colorId)));
			else
				imageView.setImageBitmap(bitmap);

		} else {
			imageView.setImageResource(mDefaultImageID);
			BitmapWorkerTask task = new BitmapWorkerTask(imageView, imagePath,
					isCircular, colorId);
			
			mPendingTasks.put(imageView, task);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						imagePath, key);
			else
				task.execute(imagePath, key);
		}

	}

	/**
	 * Same as the five-argument loadBitmap but always starts with execute; whether the path is
	 * read as a URL or a file is decided in doInBackground by its prefix, not by which method was
	 * called.
	 */
	public void loadURLBitmap(String key, ImageView imageView, String imagePath,
			boolean isCircular, int colorId) {
		mPendingTasks.remove(imageView);

		final Bitmap bitmap = getBitmapFromMemCache(key);
		if (bitmap != null) {

			if (isCircular)
				imageView.setImageBitmap(VibeGUIUtility.getCircularBitmap(
						bitmap,
						mContext.getResources().getColor(colorId)));
			else
				imageView.setImageBitmap(bitmap);

		} else {
			imageView.setImageResource(mDefaultImageID);
			BitmapWorkerTask task = new BitmapWorkerTask(imageView, imagePath,
					isCircular, colorId);
			mPendingTasks.put(imageView, task);
			task.execute(imagePath, key);
		}
	}

	/**
	 * Keeps the first bitmap stored under a key; a null decode result is not cached, so the next
	 * load for that key decodes again.
	 */
	private void addBitmapToMemoryCache(String key, String imagePath,
			Bitmap bitmap) {
		if (getBitmapFromMemCache(key) == null && bitmap != null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	private Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	private class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
		private final WeakReference<ImageView> imageViewReference;
		private boolean isCircular = false;
		private int colorId = R.color.color_off_white;

		public BitmapWorkerTask(ImageView imageView, String imagePath) {
			// Use a WeakReference to ensure the ImageView can be garbage
			// collected
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		public BitmapWorkerTask(ImageView imageView, String imagePath,
				boolean isCircular, int colorId) {
			// Use a WeakReference to ensure the ImageView can be garbage
			// collected
			imageViewReference = new WeakReference<ImageView>(imageView);
			this.isCircular = isCircular;
			this.colorId = colorId;
		}

		/**
		 * params[0] is the path or URL and params[1] the cache key, in the order the load methods
		 * pass them. A value starting with "http" is decoded as a stream, any other as a file,
		 * both aimed at the cover size.
		 */
		@Override
		protected Bitmap doInBackground(String... params) {

			Bitmap bitmap = null;
			try {

				// get bitmap cover
				if(params[0].startsWith("http"))
					bitmap = VibeGUIUtility.decodeStream(params[0], mWidth, mHeight);
				else
					bitmap = VibeGUIUtility.decodeFile(params[0], mWidth, mHeight);

				// Non-circular covers are scaled to exactly mWidth by mHeight without keeping the
				// aspect ratio, then given a shadow; circular ones stay as decoded and are cropped
				// when set on the view.
				if (!isCircular) {
					if (null != bitmap) // loaded image
						bitmap = VibeFileManager.getCoverWithShadow(Bitmap
								.createScaledBitmap(bitmap, mWidth, mHeight,
										false));
				}

				// The cached bitmap depends on the mode of the first load under this key: a
				// shadowed cover or a raw decode. A later load in the other mode gets that same
				// bitmap from the cache.
				addBitmapToMemoryCache(params[1], params[0], bitmap);

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return bitmap;
		}

		// Once complete, see if ImageView is still around and set bitmap.
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A null result leaves the default image showing, and the view's entry stays in
			// mPendingTasks until its next load replaces it.
			if (imageViewReference != null && bitmap != null) {
				final ImageView imageView = imageViewReference.get();
				if (imageView != null && mPendingTasks.get(imageView) == this) {
					mPendingTasks.remove(imageView);
					if (isCircular) {
						imageView
								.setImageBitmap(VibeGUIUtility
										.getCircularBitmap(
												bitmap,
												mContext.getResources()
														.getColor(colorId)));
					} else {
						imageView.setImageBitmap(bitmap);
					}
				}
			}
		}
	}

	public int getmWidth() {
		return mWidth;
	}

	public int getmHeight() {
		return mHeight;
	}

	/**
	 * New sizes affect only decodes that start after the call; bitmaps already cached keep their
	 * size.
	 */
	public void setmWidth(int mWidth) {
		this.mWidth = mWidth;
	}

	public void setmHeight(int mHeight) {
		this.mHeight = mHeight;
	}

}
