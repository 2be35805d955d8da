/*
 * Shows one image in a full-screen dialog with close, previous and next controls. Glide loads the
 * image from a local file when the path exists on disk and otherwise from the server's base URL.
 * The dialog tracks the current index and the total count only to decide which arrow buttons
 * appear. Pressing an arrow moves mImageIndex, records the direction in next and notifies the
 * ImagePreviewListener. The picture itself changes only when a new path arrives through
 * showImage(int, int, String) or setImageUrl; after onImageChanged, getIndex gives the new
 * position.
 */
package org.velvalio.vsmart.module.course_v2_5;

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

import com.bumptech.glide.Glide;

import java.io.File;

import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.view.TouchImageView;

public class CourseImagePreviewDialog extends Dialog {

    /**
     * Zero-based position of the shown image. The arrow handler keeps it within 0..mCount-1, but
     * showImage stores whatever value it is given.
     */
    private int mImageIndex = 0;
    private int mCount = 0;
    private String mImageUrl;
    /**
     * Direction of the last arrow press, true for next and false for back; disableNavButton reads
     * it.
     */
    private boolean next = false;

    private Context mContext;
    private FrameLayout mImagePreviewLayout;
    private TouchImageView mImagePreviewItem;
    private ImagePreviewListener mListener;
    /**
     * The window feature is requested before setupViews calls setContentView, because Android
     * rejects requestWindowFeature once content has been added. The transparent drawable removes
     * the default dialog background.
     */
    public CourseImagePreviewDialog(Context context, int imageIndex, int imageCount, String imageUrl) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        mImageIndex = imageIndex;
        mCount = imageCount;
        mContext = context;
        mImageUrl = imageUrl;

        setupViews();
    }

    /**
     * Same setup as the first constructor, plus a listener. Without a listener, arrow presses
     * still move the index but nothing is notified.
     */
    public CourseImagePreviewDialog(Context context, ImagePreviewListener mListener, int imageIndex, int imageCount, String imageUrl) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        this.mListener = mListener;
        mImageIndex = imageIndex;
        mCount = imageCount;
        mContext = context;
        mImageUrl = imageUrl;

        setupViews();
    }

    /**
     * Inflates the layout, wires the arrows and the close button, sets the view as content and
     * shows the first image. Later lookups go through mImagePreviewLayout, so that container must
     * hold the title and both arrow buttons.
     */
    private void setupViews() {


        View view = getLayoutInflater().inflate(R.layout.coursev2_image_dialog, null);
        mImagePreviewLayout = view.findViewById(R.id.frame_image_preview_container);
        mImagePreviewItem = view.findViewById(R.id.img_choice_image);

        Button btnPreviewPreviousImage = view.findViewById(R.id.btn_preview_back);
        Button btnPreviewNextImage = view.findViewById(R.id.btn_preview_next);
        btnPreviewPreviousImage.setOnClickListener(imageNavigationOnClick);
        btnPreviewNextImage.setOnClickListener(imageNavigationOnClick);

        ImageView btnPreviewClose = view.findViewById(R.id.image_preview_close);
        btnPreviewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        this.setContentView(view);

        showImage();
    }

    /**
     * Replaces index, count and path together and reloads, so the arrows are re-evaluated against
     * the new count.
     */
    public void showImage(int imageIndex, int imageCount, String imageUrl) {

        mImageIndex = imageIndex;
        mCount = imageCount;
        mImageUrl = imageUrl;

        showImage();
    }

    private void showImage() {
        String imageSource;
        TextView txtImageChoiceTitle = mImagePreviewLayout.findViewById(R.id.txt_title_choice_image);
        // Local file first, otherwise load relative to the server's base URL
        File file = new File(mImageUrl);
        if(file.exists()) {
            // override(700, 700) asks Glide to decode at 700x700 pixels. ic_no_image replaces any
            // failed load, including a path that is neither a file on disk nor reachable on the
            // server.
            Glide.with(mContext)
                    .load(file)
                    .error(R.drawable.ic_no_image)
                    .override(700, 700)
                    .into(mImagePreviewItem);
        } else {
            // For example, a relative path images/a.png becomes the base URL followed by
            // "/images/a.png".
            imageSource = VibeConstants.getDomainBaseURL(mContext) + "/" + mImageUrl;
            Glide.with(mContext)
                    .load(imageSource)
                    .error(R.drawable.ic_no_image)
                    .override(700, 700)
                    .into(mImagePreviewItem);
        }

        // The choice title is hidden every time an image is shown.
        txtImageChoiceTitle.setVisibility(View.GONE);

        checkImageNavigationButtons();
    }

    /**
     * Starts with both arrows enabled and visible, then hides only those with nothing beyond them.
     * The reset matters because the same dialog is reused for many images. Examples: index 0 of 1
     * hides both arrows, 0 of 3 hides back, 2 of 3 hides next, and 1 of 3 keeps both.
     */
    private void checkImageNavigationButtons() {

        Button btnPreviewPreviousImage = mImagePreviewLayout.findViewById(R.id.btn_preview_back);
        Button btnPreviewNextImage = mImagePreviewLayout.findViewById(R.id.btn_preview_next);

        btnPreviewPreviousImage.setEnabled(true);
        btnPreviewNextImage.setEnabled(true);

        btnPreviewPreviousImage.setVisibility(View.VISIBLE);
        btnPreviewNextImage.setVisibility(View.VISIBLE);

        btnPreviewPreviousImage.setBackground(mContext.getResources().getDrawable(R.drawable.test_guruv2_prev_btn));
        btnPreviewNextImage.setBackground(mContext.getResources().getDrawable(R.drawable.test_guruv2_next_btn));

        if(mImageIndex > 0) {
            if(mImageIndex >= mCount - 1) {
                btnPreviewNextImage.setEnabled(false);
                btnPreviewNextImage.setVisibility(View.INVISIBLE);
            }
        } else {
            btnPreviewPreviousImage.setEnabled(false);
            btnPreviewPreviousImage.setVisibility(View.INVISIBLE);
            if(mCount <= 1) {
                btnPreviewNextImage.setEnabled(false);
                btnPreviewNextImage.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Hides the arrow for the direction last pressed, as recorded in next. Before any press, next
     * is false, so the back arrow is the one hidden.
     */
    public void disableNavButton(){
        if (next){
            Button btnPreviewNextImage = mImagePreviewLayout.findViewById(R.id.btn_preview_next);
            btnPreviewNextImage.setEnabled(false);
            btnPreviewNextImage.setVisibility(View.INVISIBLE);
        }else {
            Button btnPreviewPreviousImage = mImagePreviewLayout.findViewById(R.id.btn_preview_back);
            btnPreviewPreviousImage.setEnabled(false);
            btnPreviewPreviousImage.setVisibility(View.INVISIBLE);
        }
    }
    private View.OnClickListener imageNavigationOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Bounds checks stop the index at 0 and at mCount-1. Pressing next at index 2 of 3
            // leaves the index at 2, but it still sets next and fires the listener.
            switch(view.getId()) {
                case R.id.btn_preview_back:

                    if(mImageIndex > 0) {
                        mImageIndex--;
                    }
                    next = false;
                    break;
                case R.id.btn_preview_next:

                    if((mCount-1) > mImageIndex) {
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


    /**
     * Sizes the window before showing it, and skips show() if the dialog is already visible, so
     * repeated calls only resize.
     */
    public void showDialog() {
        adjustDialogSize();
        if(!isShowing()) {
            show();
        }
    }

    /**
     * Sets the window to the default display's full width and height in pixels; the 1.0 factors
     * leave those sizes unchanged.
     */
    public void adjustDialogSize() {

        Window window = getWindow();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        Display size = wm.getDefaultDisplay();
        window.setLayout((int) (size.getWidth() * 1.0), (int) (size.getHeight() * 1.0));
    }

    public int getIndex() {
        return mImageIndex;
    }

    public int getCount() {
        return mCount;
    }

    /**
     * Changes only the path; index and count stay the same, so the arrows are re-evaluated against
     * the current position.
     */
    public void setImageUrl(String imageUrl){
        mImageUrl = imageUrl;
        showImage();
    }

    public interface ImagePreviewListener{
        void onImageChanged();
    }
}
