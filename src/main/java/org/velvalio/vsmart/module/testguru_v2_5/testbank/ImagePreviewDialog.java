/*
 * Shows one image in a dialog with back and next buttons and a close icon, loading it through
 * Picasso either from a local file or from a path under the app's domain base URL. The dialog
 * tracks only an index and a count. A back or next click moves the index within 0..count-1,
 * records the direction and notifies the listener, but loads nothing. A new image appears only
 * when showImage(int,int,String) or setImageUrl is called, which reloads the view and resets which
 * arrows are visible.
 */
package org.velvalio.vsmart.module.testguru_v2_5.testbank;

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

/**
 * A dialog box for displaying image previews from URL
 * The dialog window occupies 90% of the screen width and 80% of its height
 * user can navigate the images using the back and next buttons
 */

@SuppressWarnings("FieldCanBeLocal")
public class ImagePreviewDialog extends Dialog {
    private Context mContext;
    private String mImageUrl;
    private FrameLayout mImagePreviewLayout;
    private TouchImageView mImagePreviewItem;

    /**
     * index of the image currently shown
     */
    private int mImageIndex = 0;
    private int mCount = 0;

    private ImagePreviewListener mListener;
    /**
     * Direction of the last arrow click, true for next, read by disableNavButton; this is separate
     * from the local Button of the same name in setupViews.
     */
    private boolean next = false;

    public interface ImagePreviewListener {
        /**
         * Called after every back or next click, even when the index was already at an end and did
         * not change.
         */
        void onImageChanged();
    }

    /**
     * used for displaying image preview.
     */
    public ImagePreviewDialog(Context context, int index, int count, String imageUrl) {
        super(context);
        // The title feature has to be requested before setupViews calls setContentView, because
        // Android rejects feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mImageIndex = index;
        mCount = count;
        mContext = context;
        mImageUrl = imageUrl;
        setupViews();
    }

    /**
     * used for image navigation
     */
    public ImagePreviewDialog(Context context, ImagePreviewListener listener, int index, int count, String imageUrl) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mListener = listener;
        mImageIndex = index;
        mCount = count;
        mContext = context;
        mImageUrl = imageUrl;
        setupViews();
    }

    private void setupViews() {
        View view = getLayoutInflater().inflate(R.layout.test_guruv2_image_dialog, null);
        mImagePreviewLayout = (FrameLayout) view.findViewById(R.id.frame_image_preview_container);
        mImagePreviewItem = (TouchImageView) view.findViewById(R.id.img_choice_image);
        Button back = (Button) view.findViewById(R.id.btn_preview_back);
        Button next = (Button) view.findViewById(R.id.btn_preview_next);
        back.setOnClickListener(imageNavigationOnClick);
        next.setOnClickListener(imageNavigationOnClick);
        ImageView close = (ImageView) view.findViewById(R.id.image_preview_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        setContentView(view);
        // Loads the first image and sets arrow visibility here, so the content is ready before the
        // dialog is shown.
        showImage();
    }

    public void showImage(int index, int count, String url) {
        mImageIndex = index;
        mCount = count;
        mImageUrl = url;
        showImage();

    }

    private View.OnClickListener imageNavigationOnClick = new View.OnClickListener() {


        @Override
        public void onClick(View v) {
            // Back stops at index 0 and next stops at count-1, so with count 3 repeated next
            // clicks go 0, 1, 2 and then stay at 2; neither branch redraws the image.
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
            }
            if (mListener != null) {
                mListener.onImageChanged();
            }
        }
    };

    private void showImage() {
        TextView imageTitle = (TextView) mImagePreviewLayout.findViewById(R.id.txt_title_choice_image);

        // A path naming an existing file is read from disk; anything else is taken as relative to
        // the domain base URL, so "img/a.png" becomes that base URL, a slash, then "img/a.png".
        // Both loads target a height of 200 pixels, with width 0 keeping the aspect ratio, and
        // show ic_no_image on failure.
        File file = new File(mImageUrl);
        if (file.exists()) {
            Picasso.with(mContext)
                    .load(file)
                    .resize(0, 200)
                    .error(R.drawable.ic_no_image)
                    .into(mImagePreviewItem);
        } else {
            String imageUrl = VibeConstants.getDomainBaseURL(mContext) + "/" + mImageUrl;
            Picasso.with(mContext)
                    .load(imageUrl)
                    .resize(0, 200)
                    .error(R.drawable.ic_no_image)
                    .into(mImagePreviewItem);
        }
        imageTitle.setVisibility(View.GONE);
        checkImageNavigationButtons();
    }


    private void checkImageNavigationButtons() {
        Button previousImageButton = (Button) mImagePreviewLayout.findViewById(R.id.btn_preview_back);
        Button nextImageButton = (Button) mImagePreviewLayout.findViewById(R.id.btn_preview_next);
        // Both arrows are made visible first, so each call starts from a known state before
        // hiding: index 0 of 3 hides back only, index 2 of 3 hides next only, and index 0 of 1
        // hides both.
        previousImageButton.setVisibility(View.VISIBLE);
        nextImageButton.setVisibility(View.VISIBLE);

        previousImageButton.setBackground(mContext.getResources().getDrawable(R.drawable.test_guruv2_prev_arrow));
        nextImageButton.setBackground(mContext.getResources().getDrawable(R.drawable.test_guruv2_next_arrow));

        if (mImageIndex > 0) {
            if (mImageIndex >= (mCount - 1)) {
                nextImageButton.setVisibility(View.INVISIBLE);
            }
        } else {
            previousImageButton.setVisibility(View.INVISIBLE);
            if (mCount <= 1) {
                nextImageButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void disableNavButton() {
        // Hides only the arrow for the direction last clicked; before any click next is false, so
        // the back arrow is the one hidden.
        if (next) {
            ((Button) mImagePreviewLayout.findViewById(R.id.btn_preview_next)).setVisibility(View.INVISIBLE);
        } else {
            ((Button) mImagePreviewLayout.findViewById(R.id.btn_preview_back)).setVisibility(View.INVISIBLE);
        }
    }

    public void showDialog() {
        // The size is set before show so the window opens at its final size; calling this on a
        // visible dialog only resizes it.
        adjustDialogSize();
        if (!isShowing()) {
            show();
        }
    }


    public void adjustDialogSize() {
        Window window = getWindow();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // A 1080 by 1920 display gives 972 by 1536; the int casts drop any fraction.
        double width = display.getWidth() * .9;
        double height = display.getHeight() * .8;
        window.setLayout((int) width, (int) height);
    }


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
}
