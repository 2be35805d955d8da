/*
 * Shows one image at a time in a titleless dialog with a transparent window background, plus back
 * and next arrows and a close icon. The index and count describe the caller's image list. An arrow
 * click only moves mImageIndex, records the direction in next and notifies the listener. The
 * caller then reads getIndex and supplies the matching path through setImageUrl or
 * showImage(index, count, url), which reloads the picture and recomputes which arrows are shown. A
 * path that exists as a local file is loaded directly; any other path is fetched relative to the
 * domain base URL, both through Picasso.
 */
package org.velvalio.vsmart.module.testguru_v2_1.testbank;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.LayoutInflater;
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

public class ImagePreviewDialog extends Dialog {
	private Context mContext;
	private int mImageIndex = 0;
	private TouchImageView mImagePreviewItem;
	private FrameLayout mImagePreviewLayout;
	private int mCount = 0;
	private String mImageUrl;
	private ImagePreviewListener mListener;
	/**
	 * Direction of the last arrow click (true for next), read by disableNavButton to decide which
	 * arrow to hide.
	 */
	private boolean next = false;

	public ImagePreviewDialog(Context context, int index, int count, String imageUrl) {
		super(context);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// A ColorDrawable of 0 is fully transparent, so only the inflated layout is visible.
		ColorDrawable color = new ColorDrawable(0);
		this.getWindow().setBackgroundDrawable(color);

		this.mImageIndex = index;
		this.mCount = count;
		this.mContext = context;
		mImageUrl = imageUrl;

		// Must run after the fields are assigned, because setupViews ends in showImage, which
		// reads mImageUrl, mImageIndex and mCount.
		setupViews();
	}
	
	public ImagePreviewDialog(Context context, ImagePreviewListener listener, int index, int count, String imageUrl) {
		super(context);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		ColorDrawable color = new ColorDrawable(0);
		this.getWindow().setBackgroundDrawable(color);

		this.mListener = listener;
		this.mImageIndex = index;
		this.mCount = count;
		this.mContext = context;
		mImageUrl = imageUrl;

		setupViews();
	}

	private void setupViews() {
		LayoutInflater inflater = this.getLayoutInflater();
		View view = inflater.inflate(R.layout.test_guruv2_image_dialog, null);
		
		mImagePreviewLayout = (FrameLayout) view.findViewById(R.id.frame_image_preview_container);
		mImagePreviewItem = (TouchImageView) view.findViewById(R.id.img_choice_image);

		Button btnBack = (Button) view.findViewById(R.id.btn_preview_back);
		Button btnNext = (Button) view.findViewById(R.id.btn_preview_next);

		btnBack.setOnClickListener(imageNavigationOnClick);
		btnNext.setOnClickListener(imageNavigationOnClick);

		// Setup listener on close button.
		ImageView btnExit = (ImageView) view.findViewById(R.id.image_preview_close);
		btnExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImagePreviewDialog.this.dismiss();
			}
		});

		this.setContentView(view);
		showImage();
	}
	
	public void showImage(int index, int count, String imageUrl) {
		mImageIndex = index;
		mCount = count;
		mImageUrl = imageUrl;
		showImage();
	}

	private void showImage() {
		TextView txtImageTitle = (TextView) mImagePreviewLayout.findViewById(R.id.txt_title_choice_image);

		// mImageUrl must be non-null here, since the File constructor rejects a null path.
		File image = new File(mImageUrl);

		// resize(0, 200) scales to a height of 200 px and lets Picasso derive the width from the
		// aspect ratio; a failed load shows ic_no_image.
		if (image.exists())
			Picasso.with(mContext).load(image).resize(0, 200).error(R.drawable.ic_no_image)
					.into(mImagePreviewItem);
		else {
			// For example, "uploads/a.png" becomes the base URL followed by "/uploads/a.png".
			String url = VibeConstants.getDomainBaseURL(mContext) + "/" + mImageUrl;
			Picasso.with(mContext).load(url).resize(0, 200).error(R.drawable.ic_no_image)
					.into(mImagePreviewItem);
		}
		txtImageTitle.setVisibility(View.GONE);

		checkImageNavigationButtons();
	}

	private void checkImageNavigationButtons() {
		Button btnPrev = (Button) mImagePreviewLayout.findViewById(R.id.btn_preview_back);
		Button btnNext = (Button) mImagePreviewLayout.findViewById(R.id.btn_preview_next);

		btnPrev.setVisibility(View.VISIBLE);
		btnNext.setVisibility(View.VISIBLE);

		// Both arrows are reset to visible first, because a reused dialog keeps whatever
		// visibility the previous image left.
		btnPrev.setBackground(mContext.getResources().getDrawable(R.drawable.test_guruv2_prev_arrow));
		btnNext.setBackground(mContext.getResources().getDrawable(R.drawable.test_guruv2_next_arrow));

		// With count 3: index 0 hides back only, index 1 shows both, and index 2 hides next. With
		// count 1 at index 0, both arrows are hidden.
		if (mImageIndex > 0) {
			if (mImageIndex >= mCount - 1) {
				btnNext.setVisibility(View.INVISIBLE);
			}
		} else {
			btnPrev.setVisibility(View.INVISIBLE);

			if (mCount <= 1) {
				btnNext.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Hides the arrow in the direction of the last click, for example the next arrow right after
	 * next was pressed.
	 */
	public void disableNavButton() {
		if (next) {
			Button btnNext = (Button) mImagePreviewLayout.findViewById(R.id.btn_preview_next);
			btnNext.setVisibility(View.INVISIBLE);
		}
		else {
			Button btnPrevious = (Button) mImagePreviewLayout.findViewById(R.id.btn_preview_back);
			btnPrevious.setVisibility(View.INVISIBLE);
		}
	}

	public void showDialog() {
		adjustDialogSize();
		if (!isShowing()) {
			show();
		}
	}

	public void adjustDialogSize() {
		Window window = this.getWindow();

		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();
		// Sizes the window to 90% of the display width and 80% of its height.
		window.setLayout((int) (display.getWidth() * 0.9), (int) (display.getHeight() * 0.8));
	}

	private View.OnClickListener imageNavigationOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btn_preview_back:
				// The index never drops below 0, yet a click at either end still sets the
				// direction and notifies the listener.
				if (mImageIndex > 0)
					mImageIndex--;
				
				next = false;
				break;

			case R.id.btn_preview_next:
				if (mCount - 1 > mImageIndex)
					mImageIndex++;
				
				next = true;
				break;

			default:
				break;
			}
			
			// The listener gets no arguments, and the dialog does not reload by itself; the
			// callback has to read getIndex and push the new image.
			if (mListener != null)
				mListener.onImageChanged();
		}
	};

	public int getIndex() {
		return mImageIndex;
	}

	public int getCount() {
		return mCount;
	}

	public void setImageUrl(String imageUrl) {
		mImageUrl = imageUrl;
		showImage();
	}

	public interface ImagePreviewListener {
		public void onImageChanged();
	}
}
