package org.velvalio.vibereader.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import org.velvalio.vibereader.data.VibeGlobalData;
import org.velvalio.vibereader.model.VibeBook;
import org.velvalio.vsmart.R;

/**
 * The custom SeekBar class
 */
public class VibePageSlider extends SeekBar implements OnSeekBarChangeListener {

    /**
     * True from showAnimPageSlider until the hide timer fires. While it is true, further show
     * calls do nothing and a released touch does not start another timer.
     */
    private boolean isInFront = false;
    private VibeBook mVibeBook;

    /**
     * Creates a new custom seekbar with the given context
     * @param context
     * 				the reference to the given context
     */
    public VibePageSlider(Context context) {
        super(context);
        setOnSeekBarChangeListener(this);
    }

    /**
     * Creates a new custom seekbar with the given context and given attribute set
     * @param context
     * 				the reference to the given context
     * @param attrs
     * 				the given set of attributes
     */
    public VibePageSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnSeekBarChangeListener(this);
    }

    /**
     * Creates a new custom seekbar with the given context and given attribute set
     * with an optional default style definition
     * @param context
     * 				the reference to the given context
     * @param attrs
     * 				the given set of attributes
     * @param defStyle
     * 				the default style to use
     */
    public VibePageSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnSeekBarChangeListener(this);
    }

    /* (non-Javadoc)
     * @see android.widget.SeekBar.OnSeekBarChangeListener#onProgressChanged(android.widget.SeekBar, int, boolean)
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Called for user drags and programmatic progress changes alike, so setVibeBook must be
        // called before the progress can change. The label updates on every step.
        String curVal = mVibeBook.getFormattedChapterName(seekBar.getProgress());
        VibeGlobalData.mVibeReaderActivity.setTxtPageText(curVal);
    }

    /* (non-Javadoc)
     * @see android.widget.SeekBar.OnSeekBarChangeListener#onStartTrackingTouch(android.widget.SeekBar)
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /* (non-Javadoc)
     * @see android.widget.SeekBar.OnSeekBarChangeListener#onStopTrackingTouch(android.widget.SeekBar)
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The page is loaded only when the finger lifts, not on each progress step.
        mVibeBook.onLoadPageByPageSlider(seekBar.getProgress());
        // If the timer fired while the slider was held, it stayed visible. This restarts the timer
        // so the slider hides 3 s after release.
        if (!isInFront)
            startTimer();
    }

    /**
     * Sets the VibeBook to link this page slider to
     * @param vibeBook
     * 				the reference to the given VibeBook
     */
    public void setVibeBook(VibeBook vibeBook) {
        mVibeBook = vibeBook;
    }

    /**
     * Each call posts another 3 s runnable and none is cancelled, so several may be pending. new
     * Handler() binds to the calling thread's looper, so this must run on a looper thread.
     */
    private void startTimer() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isInFront = false;
                // A held slider is not hidden here. The release path in onStopTrackingTouch starts
                // a new timer.
                if(!VibePageSlider.this.isPressed()) {
                    hideAnimPageSlider();
                }
            }
        }, 3000);
    }

    /**
     * Shows the VibePageSlider with animation
     */
    public void showAnimPageSlider() {
        // Showing again while already shown does not extend the 3 s timer.
        if (!isInFront) {
            this.setVisibility(View.VISIBLE);
            // Without the activity the slider becomes visible but isInFront stays false and no
            // timer starts.
            if (VibeGlobalData.mVibeReaderActivity != null) {
                Animation animShow = AnimationUtils.loadAnimation(VibeGlobalData.mVibeReaderActivity, R.anim.fadein);
                startAnimation(animShow);
                isInFront = true;
                startTimer();
            }
        }
    }

    private void hideAnimPageSlider() {
        this.setVisibility(View.INVISIBLE);
        if (VibeGlobalData.mVibeReaderActivity != null) {
            Animation animHide = AnimationUtils.loadAnimation(VibeGlobalData.mVibeReaderActivity, R.anim.fadeout);
            startAnimation(animHide);
        }
    }
}
