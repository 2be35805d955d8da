/*
 * A custom dialog built from the dialog_flat layout that shows an HTML title and message and up to
 * two labeled buttons. Button clicks go to a FlatDialogListener. Both constructors set the window
 * features and fields, then call setupViews, which fills or hides each section once; the labels
 * are not read again. showDialog sizes the window to the screen before showing it, and
 * setupDialogIconBody adds a body image, optionally animated.
 */
package org.velvalio.vsmart.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.velvalio.vibereader.view.VibeMedalAnimation;
import org.velvalio.vsmart.R;

public class FlatDialog extends Dialog {
    
    private String mMessage = "";
    private String mTitle = "";
    private String mIcon = "";
    private String mPositive = "";
    private String mNegative = "";
    /**
     * Default kept by the six-argument constructor, which does not set a color.
     */
    private int mPositiveButtonColor = R.color.red_dark;
    private Context mContext;
    /**
     * The inflated root is kept so the icon setters can find child views after construction.
     */
    private View view;
    
    private FlatDialogListener mListener;
    
    public FlatDialog(Context context,String title, String message,String positive,String negative, int positiveButtonColor, FlatDialogListener listener) {
        super(context);
        // Must run before setupViews calls setContentView, because Android rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the layout's own drawing visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        this.mContext = context;
        this.mTitle = title;
        this.mMessage = message;
        this.mPositive = positive;
        this.mNegative = negative;
        this.mPositiveButtonColor = positiveButtonColor;
        this.mListener = listener;
        setupViews();
    }
    
    public FlatDialog(Context context,String title, String message,String positive,String negative, FlatDialogListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        this.mContext = context;
        this.mTitle = title;
        this.mMessage = message;
        this.mPositive = positive;
        this.mNegative = negative;
        this.mListener = listener;
        setupViews();
    }
    
    /**
     * Title, message and both labels must be non-null, since isEmpty is called on each; an empty
     * string hides the matching part.
     */
    private void setupViews() {
        view = getLayoutInflater().inflate(R.layout.dialog_flat, null);
        if (!mIcon.isEmpty()) {
        }

        if (mTitle.isEmpty()) {
            // hide topContainer if no need to use it such as title
            ((LinearLayout) view.findViewById(R.id.topContainer)).setVisibility(View.GONE);
            view.findViewById(R.id.prev_dialog_line).setVisibility(View.GONE);
        } else
        {
            ((android.widget.TextView) view.findViewById(R.id.dialog_title)).setText(Html.fromHtml(mTitle));
            ((LinearLayout) view.findViewById(R.id.topContainer)).setVisibility(View.VISIBLE);
            view.findViewById(R.id.prev_dialog_line).setVisibility(View.VISIBLE);
        }
        ((android.widget.TextView) view.findViewById(R.id.dialog_message)).setText(Html.fromHtml(mMessage));

        // The footer stays only when at least one label is non-empty; for example, positive "OK"
        // with negative "" shows only the positive button.
        if (!mPositive.isEmpty() || !mNegative.isEmpty()) {

            if (!mPositive.isEmpty()) {
                android.widget.Button btn = (android.widget.Button) view.findViewById(R.id.btnPositive);
                // The color field holds a resource id, which is resolved to a color here.
                btn.setBackgroundColor(mContext.getResources().getColor(mPositiveButtonColor));
                btn.setText(mPositive);
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The handler only calls the listener and does not dismiss the dialog, so
                        // the listener must do that; a null listener throws on click.
                        mListener.onPositiveOnClick();
                    }
                });
            }

            if (!mNegative.isEmpty()) {
                android.widget.Button btn = (android.widget.Button) view.findViewById(R.id.btnNegative);
                btn.setText(mNegative);
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mListener.onNegativeOnClick();
                    }
                });

            }
        }
        else
        {
            ((LinearLayout) view.findViewById(R.id.dialog_footer)).setVisibility(View.GONE);
        }

        setContentView(view);

    }

    /**
     * Sets the window to 70% of the default display's width and 20% of its height, truncated to
     * int; a 1080 x 1920 display gives 756 x 384 pixels.
     */
    public void adjustDialogSize() {
        Window window = this.getWindow();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        double width = d.getWidth() * .70;
        double height = d.getHeight() * .20;
        window.setLayout((int)width, (int)height);
    }

    /**
     * The size is applied again on each call, but show runs only when the dialog is not already
     * visible.
     */
    public void showDialog() {
        adjustDialogSize();
        if (!(isShowing())) {
            show();
        }
    }

    /**
     * Works before or after showing, because view is already the dialog's content.
     */
    public void setupDialogIconBody(int resource) {
        
        ImageView imgDlgBody = (ImageView) view.findViewById(R.id.dialog_body_icon);
        imgDlgBody.setVisibility(View.VISIBLE);
        imgDlgBody.setImageResource(resource);
    }
    
    public void setupDialogIconBody(int resource,int anim) {
        
        ImageView imgFlatDlgBody = (ImageView) view.findViewById(R.id.dialog_body_icon);
        imgFlatDlgBody.setVisibility(View.VISIBLE);
        imgFlatDlgBody.setImageResource(resource);
        // anim is passed unchanged to VibeMedalAnimation.
        VibeMedalAnimation.animateNow(imgFlatDlgBody, anim);
    }
    
    /**
     * Receives clicks from the positive and negative buttons respectively.
     */
    public interface FlatDialogListener {
		public void onPositiveOnClick();
		public void onNegativeOnClick();
	}
}
