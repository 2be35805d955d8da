/*
 * Resizes a bitmap in the background and sets it on an ImageView, holding the view only through a
 * weak reference. An already-decoded bitmap is just resized; otherwise the image is fetched by URL
 * through ImageConverter, cut to a circle with a gray color when isAvatar is set, and then
 * resized. Execution parameters must be width, then height. Any failure prints its trace and
 * returns null, which leaves the view unchanged.
 */
package symevia.helper.imageconverter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class ImageBitmapLoader extends AsyncTask<Integer, Bitmap, Bitmap> {
	private WeakReference<ImageView> weakImageView;
	private String img_url;
	private Boolean isAvatar;
	private Bitmap bitmapImage;

	public ImageBitmapLoader(ImageView imgView, String img_url,
			boolean isAvatar) {
		weakImageView = new WeakReference<ImageView>(imgView);
		this.img_url = img_url;
		this.isAvatar = isAvatar;
	}

	public ImageBitmapLoader(ImageView imgView, Bitmap bitmapImage) {
		weakImageView = new WeakReference<ImageView>(imgView);
		this.bitmapImage = bitmapImage;
	}

	@Override
	protected Bitmap doInBackground(Integer... params) {
		Bitmap rslt = null;
		int w, h;
		// These reads sit outside the try, so calling execute with fewer than two integers throws
		// instead of returning null.
		w = params[0];
		h = params[1];
		try {
			// A supplied bitmap takes precedence over the URL path.
			if (bitmapImage != null) {
				rslt = ImageConverter.resizeImageBitmap(bitmapImage, w, h);
			} else {
				Bitmap img_bitmap = ImageConverter.getImageBitmap(img_url);
				img_bitmap = (isAvatar.booleanValue()) ? ImageConverter
						.getCircularBitmap(img_bitmap, Color.GRAY) : img_bitmap;
				rslt = ImageConverter.resizeImageBitmap(img_bitmap, w, h);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rslt;
	}

	@Override
	protected void onPostExecute(Bitmap img_bitmap) {
		super.onPostExecute(img_bitmap);
		if (weakImageView != null && img_bitmap != null) {
			// The view may have been garbage-collected while the task ran; in that case the result
			// is dropped.
			final ImageView img_view = weakImageView.get();
			if (img_view != null) {
				img_view.setImageBitmap(img_bitmap);
			}
		}
	}
}
