/*
 * Shows one image of an indexed set in a full-screen dialog with no title, plus back and next
 * buttons whose visibility depends on the current index and count. An image path that exists as a
 * local file loads from disk, and any other path is fetched relative to the domain base URL.
 * Pressing back or next only moves mImageIndex and notifies the listener; it does not load a
 * picture. The caller reads getIndex and pushes the new image through showImage(index, count, url)
 * or setImageUrl. disableNavButton hides the button for the last direction pressed, and showDialog
 * sizes the window to the display before showing it.
 */
package org.velvalio.vsmart.module.course_v2_1;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;

import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.view.TouchImageView;

public class CourseImagePreviewDialog extends Dialog {
	private TouchImageView mImagePreviewItem;
	private ImagePreviewListener mListener;

	private int mImageIndex = 0;
	private int mCount = 0;
	private boolean next = false;
	private Context mContext;
	private FrameLayout mImagePreviewLayout;
	private String mImageUrl;

	/**
	 * listener may be null. The other constructor never sets one, so there navigation clicks
	 * change the index but nothing is told about it.
	 */
	public CourseImagePreviewDialog(Context context, ImagePreviewListener listener, int index, int count, String imageUrl) {
		super(context);
		// Must run before setupViews calls setContentView, because Android rejects window features
		// requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ColorDrawable dialogColor = new ColorDrawable(Color.TRANSPARENT);
		// The transparent background leaves only the inflated layout visible.
		this.getWindow().setBackgroundDrawable(dialogColor);
		mListener = listener;
		mImageIndex = index;
		mCount = count;
		mContext = context;
		mImageUrl = imageUrl;
		setupViews();
	}

	public CourseImagePreviewDialog(Context context, int index, int count, String imageUrl) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ColorDrawable dialogColor = new ColorDrawable(Color.TRANSPARENT);
		this.getWindow().setBackgroundDrawable(dialogColor);
		mImageIndex = index;
		mCount = count;
		mContext = context;
		mImageUrl = imageUrl;
		setupViews();
	}

	/**
	 * Ends by calling showImage, so mImageUrl must already be set. Both constructors assign it
	 * before calling here, and a null URL would make new File throw.
	 */
	private void setupViews() {
		View rootView = getLayoutInflater().inflate(R.layout.coursev2_image_dialog, null);
		mImagePreviewLayout = (FrameLayout) rootView.findViewById(R.id.frame_image_preview_container);
		mImagePreviewItem = (TouchImageView) rootView.findViewById(R.id.img_choice_image);
		Button btnPreviewBack = (Button) rootView.findViewById(R.id.btn_preview_back);
		Button btnPreviewNext = (Button) rootView.findViewById(R.id.btn_preview_next);
		btnPreviewBack.setOnClickListener(imageNavigationOnClick);
		btnPreviewNext.setOnClickListener(imageNavigationOnClick);
		ImageView btnClose = (ImageView) rootView.findViewById(R.id.image_preview_close);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(rootView);
		showImage();
	}

	public void showImage(int index, int count, String imageUrl) {
		mImageIndex = index;
		mCount = count;
		mImageUrl = imageUrl;
		showImage();
	}

	private void showImage() {
		TextView txtTitle = (TextView)mImagePreviewLayout.findViewById(R.id.txt_title_choice_image);
		// For example, "img/a.png" that is not a file on the device becomes the domain base URL +
		// "/img/a.png".
		File f = new File(mImageUrl);

		if (f.exists()) {
			// If loading fails, Picasso shows ic_no_image in place of the image.
			Picasso.with(mContext).load(f).error(R.drawable.ic_no_image).into(mImagePreviewItem);
		} else {
			String URL = VibeConstants.getDomainBaseURL(mContext)+"/"+mImageUrl;
			Picasso.with(mContext).load(URL).error(R.drawable.ic_no_image).into(mImagePreviewItem);
		}
		txtTitle.setVisibility(View.GONE);
		checkImageNavigationButtons();
	}

	/**
	 * Both buttons are first reset to enabled and visible, so each call starts clean, and then
	 * hidden where needed. With count 3: index 0 hides back, index 1 shows both, and index 2 hides
	 * next. With index 0 and count 1, both are hidden.
	 */
	private void checkImageNavigationButtons() {
		Button btnBack = (Button)mImagePreviewLayout.findViewById(R.id.btn_preview_back);
		Button btnNext = (Button)mImagePreviewLayout.findViewById(R.id.btn_preview_next);
		btnBack.setEnabled(true);
		btnNext.setEnabled(true);
		btnBack.setVisibility(View.VISIBLE);
		btnNext.setVisibility(View.VISIBLE);
		btnBack.setBackground(mContext.getResources().getDrawable(R.drawable.test_guruv2_prev_btn));
		btnNext.setBackground(mContext.getResources().getDrawable(R.drawable.test_guruv2_next_btn));
		// Disable back or next
		if (mImageIndex > 0) {
			if (mImageIndex >= (mCount - 1)) {
				btnNext.setEnabled(false);
				btnNext.setVisibility(View.INVISIBLE);
			}
		} else {
			btnBack.setEnabled(false);
			btnBack.setVisibility(View.INVISIBLE);
			if (mCount <= 1) {
				btnNext.setEnabled(false);
				btnNext.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Keeps the index within 0..mCount-1. The listener is still called when the index did not
	 * move, for example when back is pressed at 0. next records the last direction for
	 * disableNavButton.
	 */
	private View.OnClickListener imageNavigationOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_preview_back:
					if (mImageIndex > 0) {
						mImageIndex--;
					}
					next = false;
					break;

				case R.id.btn_preview_next:
					if ((mCount - 1) > mImageIndex) {
						mImageIndex++;
					}
					next = true;
					break;

				default:
					break;
			}
			if (mListener != null) {
				mListener.onImageChanged();
			}
		}
	};

	public interface ImagePreviewListener {
		void onImageChanged();
	}

	/**
	 * Hides the button for the last direction pressed. Before any click, next is false, so this
	 * hides back.
	 */
	public void disableNavButton() {
		if(next) {
			Button btnNext = (Button) mImagePreviewLayout.findViewById(R.id.btn_preview_next);
			btnNext.setEnabled(false);
			btnNext.setVisibility(View.INVISIBLE);
		} else {
			Button btnBack = (Button) mImagePreviewLayout.findViewById(R.id.btn_preview_back);
			btnBack.setEnabled(false);
			btnBack.setVisibility(View.INVISIBLE);
		}
	}

	public void showDialog() {
		adjustDialogSize();
		if (!isShowing()) {
			this.show();
		}
	}

	/**
	 * Both factors are 1, so the window takes the full display width and height.
	 */
	public void adjustDialogSize() {
		Window window = this.getWindow();
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();

		double modWidth = width * 1;
		double modHeight = height * 1;
		window.setLayout((int) modWidth, (int) modHeight);
	}

	public int getIndex() {
		return mImageIndex;
	}

	public int getCount() {
		return mCount;
	}

	/**
	 * Keeps the current index and count and only swaps the picture, which re-runs the button
	 * check.
	 */
	public void setImageUrl(String url) {
		this.mImageUrl = url;
		showImage();
	}
}
