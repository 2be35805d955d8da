/*
 * A WebView that shows book content as horizontal pages, each one view width wide, and turns pages
 * from touch gestures. onTouchEvent records where a finger goes down and compares that with where
 * it lifts. A drag longer than a quarter of the width moves one page, in the reverse direction for
 * CJK books; at either end of the chapter it asks the book to load the next or previous chapter
 * instead. Two releases within MAX_DURATION over an image open a preview. Page moves go through
 * scrollToRightWebView or scrollToLeftWebView into scrollToPage, which stores the page number in
 * the shared VibeBook and scrolls either through page JavaScript or with scrollTo. setVibeBook
 * must be called before any touch arrives, and setWebViewBg before setColor.
 */
package org.velvalio.vibereader.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SlidingDrawer;

import org.velvalio.vibereader.activity.VibeReaderActivity;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeGlobalData;
import org.velvalio.vibereader.model.VibeBook;
import org.velvalio.vibereader.util.VibeGUIUtility;

public class VibeWebView extends WebView{
	/**
	 * Longest gap in milliseconds between the first and second release for the pair to count as a
	 * double tap.
	 */
	private final static long MAX_DURATION = 500L;
	private ImageView mWebViewBg;
    private VibeBook mVibeBook;
    /**
     * Scroll position at or past which a forward swipe loads the next chapter instead of
     * scrolling.
     */
    private int mOffsetWidth;
    private int mDefaultFontSize = VibeConstants.NOTE_FONT[2];
    private int mFontSize;
	/**
	 * Set when a swipe starts a page scroll, and cleared by every touch that does not only close
	 * the drawer; other code reads it through isScrolled.
	 */
	private boolean mScrolled = false;
	/**
	 * Counts releases toward a double tap; it goes back to zero after the second release, whether
	 * or not that release was fast enough.
	 */
	private int clickCount = 0;
	private long startTime;
	private long duration;
	/**
	 * Raw screen coordinates of the last ACTION_DOWN, or -1 before the first touch; they drive
	 * swipe distance, tap detection and where a long press starts selection.
	 */
	private float mTouchPosX = -1.0f;
	private float mTouchPosY = -1.0f;

	public VibeWebView(Context context, AttributeSet attrs){
		super(context, attrs);

		mFontSize = mDefaultFontSize;
		setScaleX(1f);
		setScaleY(1f);

		// A long press starts text selection at the last down position; returning true consumes
		// the event.
		setOnLongClickListener(new OnLongClickListener(){
			@Override
			public boolean onLongClick(View arg0){
				VibeGlobalData.mVibeReaderActivity.selectModeOn(mTouchPosX, mTouchPosY);
				return true;
			}
		});

	}

	@Override
	public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl){
		loadUrl("about:blank");
		super.loadDataWithBaseURL(baseUrl, data , mimeType, encoding, historyUrl);
	}

	/*
	 * setters & getters
	 */
	public void setVibeBook(VibeBook vibeBook){
		this.mVibeBook = vibeBook;
	}
	public void setOffsetWidth(int offsetWidth){
		this.mOffsetWidth = offsetWidth;
	}
	public int getOffsetWidth(){
		return mOffsetWidth;
	}
	public void setWebViewBg(ImageView iv){
		this.mWebViewBg= iv;
	}
	/**
	 * Paints both this view and the background ImageView, so setWebViewBg must have been called
	 * first.
	 */
	public void setColor(int color){
		Log.d("TEST","COLOR BACKGROUND: " + color);
		setBackgroundColor(color);
		mWebViewBg.setBackgroundColor(color);
	}


	/**
	 * Callable from page JavaScript. Text zoom is fontSize plus FONT_OFFSET percent, and
	 * calculateOffset() is run again in the page because the paged layout changes with the zoom.
	 * mFontSize is not updated here.
	 */
	@JavascriptInterface
	@SuppressLint("NewApi")
	public void setFontSize(int fontSize){
		Log.d("TEST", "setFontSize : "+fontSize);
		getSettings().setTextZoom(fontSize + VibeConstants.FONT_OFFSET);
		loadUrl("javascript:calculateOffset()");

	}
	/**
	 * Only resets when the size differs, so a call at the default size causes no zoom change or
	 * relayout.
	 */
	public void defaultFontSize(){
		if(mFontSize != mDefaultFontSize){
			mFontSize = mDefaultFontSize;
			setFontSize(mFontSize);
		}
	}
	public boolean isDefaultFontSize(){
		return (mFontSize == mDefaultFontSize);
	}

	/**
	 * While the book is loading, every event goes straight to the WebView. With the drawer open, a
	 * touch left of its edge only closes it: screen 1080 and drawer 400 give a bound of 680, so a
	 * touch at x=500 closes the drawer and is consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event){
		if(!mVibeBook.isLoading()){
			int action = event.getActionMasked();
			int pointCount = event.getPointerCount();
			float touchPosX = event.getRawX();
			float touchPosY = event.getRawY();

			VibeReaderActivity activity = VibeGlobalData.mVibeReaderActivity;

			SlidingDrawer drawer = activity.getDrawer();
			int mDrawerOutBound = VibeGlobalData.mScreenWidth - drawer.getWidth();

			if(drawer.isOpened() && touchPosX < mDrawerOutBound){
				drawer.animateClose();
				return true;
			}else{
				mScrolled  = false;
			}

			// Only one-finger gestures are interpreted; events with more pointers, such as pinch
			// zoom, pass through.
			if(pointCount == 1){
				switch(action){
					case MotionEvent.ACTION_MOVE:
						// At scale 1, moves are consumed so the WebView never scrolls by itself
						// and paging happens only on release; when zoomed in, moves pass through
						// for panning.
						if(VibeGUIUtility.round(getScale(),2) == 1){
							return true;
						}
						break;
					case MotionEvent.ACTION_UP:
					{
						clickCount = clickCount+1;
						if(clickCount == 1)
						{
							startTime = System.currentTimeMillis() - startTime;
						}
						// On the second release, a preview opens only if the releases were within
						// MAX_DURATION and the hit test reports an image whose URL contains .jpg
						// or .png but not "cover".
						if(clickCount == 2)
						{
							duration = System.currentTimeMillis() - startTime;
							if(duration <= MAX_DURATION)
							{
								Log.d("TEST", ">>>>> NOW ZOOMING IMAGE <<<<<");
								int type = -1;
								String element = null;
								if(getHitTestResult() != null){
									type = getHitTestResult().getType();
									element = getHitTestResult().getExtra();	
								}
								
								Log.d("TEST", "--- type: " + type);
								Log.d("TEST", "--- element: " + element);
								Log.d("TEST", "--- action: " + action);
								boolean condition1 = type == HitTestResult.IMAGE_TYPE;
								boolean condition2 = action == MotionEvent.ACTION_UP;
								boolean condition3 = element != null;
								if(condition1 & condition2 & condition3 ){
									
									if(element.contains(".jpg") || element.contains(".png")){ 
										if(!element.contains("cover")){ 
											VibeGlobalData.mVibeReaderActivity.showWebViewImagePreview(element);
										}
									}
								}
							}

							clickCount = 0;
							duration = 0;
							startTime = 0;
						}
						// A release at exactly the down x counts as a tap and shows the page
						// slider.
						if(mTouchPosX == touchPosX)
						{
							activity.showPageSlider();
						}
						// The current position comes from the stored page number rather than the
						// real scroll. With a width of 1080, the threshold xAbsolute is 270, so a
						// 300 px drag turns the page and a 200 px drag does not.
						if(VibeGUIUtility.round(getScale(),2) == 1){
							int webViewWidth = getWidth();
							int currentWebViewScrollX =  mVibeBook.getCurrentPageNo() * (webViewWidth);
							int currentWebViewScrollY = getScrollX();
							int xAbsolute = webViewWidth / 4;
							int scrollXDelta = (int)Math.abs(mTouchPosX - touchPosX);

							// In CJK books, dragging right goes forward; in all others, dragging
							// left (down x greater than up x) goes forward.
							if(mVibeBook.isCJK()){
								if(mTouchPosX < touchPosX){
									if(scrollXDelta > xAbsolute){
										// From the last page (scroll at or past mOffsetWidth),
										// going forward loads the next chapter instead.
										if(currentWebViewScrollX >= mOffsetWidth){
											mVibeBook.onLoadNextChapter();
										}else{
											int target = currentWebViewScrollX + webViewWidth;
											Log.d("ROMMER", "scrollRight: " + target);
											scrollRight(webViewWidth, target);
											mScrolled = true;
										}
									}
								}else if(mTouchPosX > touchPosX){
									if(scrollXDelta > xAbsolute){
										// From page 0, going back loads the previous chapter
										// instead.
										if(currentWebViewScrollX <= 0){
											mVibeBook.onLoadPrevChapter();
										}else{
											int target = currentWebViewScrollX - webViewWidth;
											Log.d("ROMMER", "scrollLeft: " + target);
											scrollLeft(webViewWidth, target);
											mScrolled = true;
										}
									}
								}
							}else{
								if(mTouchPosX > touchPosX){
									if(scrollXDelta > xAbsolute){
										if(currentWebViewScrollX >= mOffsetWidth){
											mVibeBook.onLoadNextChapter();
										}else{
											int target = currentWebViewScrollX + webViewWidth;
											Log.d("ROMMER", "scrollRight: " + target);
											scrollRight(webViewWidth, target);
											mScrolled = true;
										}
									}
								}else if(mTouchPosX < touchPosX){
									if(scrollXDelta > xAbsolute){
										if(currentWebViewScrollX <= 0){
											mVibeBook.onLoadPrevChapter();
										}else{
											int target = currentWebViewScrollX - webViewWidth;
											Log.d("ROMMER", "scrollLeft: " + target);
											scrollLeft(webViewWidth, target);
											mScrolled = true;
										}
									}
								}
							}
						}
						break;
					}
					case MotionEvent.ACTION_DOWN:
						mTouchPosX = touchPosX;
						mTouchPosY = touchPosY;
						break;
				}
			}
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Jumps straight to the stored page with scrollTo, with no page JavaScript or delay.
	 */
	public void snapBack(){
		scrollTo(mVibeBook.getCurrentPageNo() * getWidth(), 0);
	}
	
	/**
	 * The target is captured before the delay. On API 21 and 23+, the view is hidden, the page
	 * script scroll is reset to 0, and 200 ms later scrollToPage returns to the same page and
	 * shows the view again.
	 */
	public void snapBackToLast(){
		final int targetScroll =  mVibeBook.getCurrentPageNo() * getWidth();
		if((Build.VERSION.SDK_INT > 22) || (Build.VERSION.SDK_INT == 21) ){
			setVisibility(View.INVISIBLE);
		}
		loadUrl("javascript:scrollToRight(" + 0 + ")");
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				scrollToPage(targetScroll, getWidth());
			}
		},200);
		
		
	}

	public void scrollRight(int webViewWidth, int target){
		if(mVibeBook.isCJK()){
			// Moves the target up to the next multiple of webViewWidth: with width 1080, target
			// 2000 becomes 2160 and target 2160 stays 2160.
			int cjkPageAdj = (webViewWidth - (target % webViewWidth)) % webViewWidth;
			scrollToRightWebView(target + cjkPageAdj, webViewWidth);
		}else{
			scrollToRightWebView(target, webViewWidth);
		}
	}
	public void scrollLeft(int webViewWidth, int target){
		if(mVibeBook.isCJK()){
			scrollToLeftWebView(target, webViewWidth);
		}else{
			scrollToLeftWebView(target, webViewWidth);
		}
	}
	/**
	 * Integer division gives the page: with width 1080, scrollTo 2160 gives page 2 and 2000 gives
	 * page 1. A width of 0 is treated as 1, so the division cannot fail.
	 */
	public void updatePageNo(int scrollTo, int pageWidth)
	{
		int width;
		if(pageWidth == 0)
			width = 1;
		else
			width = pageWidth;
		int pageNo = scrollTo / width;
		
		Log.d("ROMMER", "Page No is " + pageNo);
		mVibeBook.setCurrentPageNo(pageNo);
	}
	/**
	 * On API 21 and 23+, the view is shown again, and a page strictly between 0 and the page size
	 * is reached through the page's scrollToRight(scrollTo). Page 0, pages at or past the size,
	 * and other API levels use snapBack instead. Audio stops and the book is told that the page
	 * changed.
	 */
	private void scrollToPage(int scrollTo, int pageWidth){
		Log.d("ROMMER","Scroll To Page scrollTo: " + scrollTo);
		Log.d("ROMMER","Scroll To Page pagewidth: " + pageWidth);
		updatePageNo(scrollTo, pageWidth);
		Log.d("ROMMER", "SDK INT: "+ Build.VERSION.SDK_INT);
		if((Build.VERSION.SDK_INT > 22) || (Build.VERSION.SDK_INT == 21) ){
				setVisibility(View.VISIBLE);
		}
		if((mVibeBook.getCurrentPageNo()<mVibeBook.getCurrentPageSize()) && (mVibeBook.getCurrentPageNo() > 0)
				&& ((Build.VERSION.SDK_INT > 22) || (Build.VERSION.SDK_INT == 21))) {
			Log.d("ROMMER", "ScrollToRight");
			loadUrl("javascript:scrollToRight(" + scrollTo + ")");
		}else{
			Log.d("ROMMER", "Snapback");
			snapBack();
		}	
		mVibeBook.stopAudio();
		mVibeBook.onChangedPage();
		
		
	}

	/**
	 * On API 21 and 23+, the view is hidden and moved to 0, and after 500 ms scrollToPage, showing
	 * the view and slideViewLeft run; otherwise all of that runs at once. stopAudio and
	 * onChangedPage run here immediately and again inside scrollToPage.
	 */
	private void scrollToLeftWebView(final int scrollTo, final int pageWidth ){
		updatePageNo(scrollTo, pageWidth);

		if((Build.VERSION.SDK_INT > 22) || (Build.VERSION.SDK_INT == 21) ){
			Log.d("ROMMER", "Scroll to first");
			setVisibility(View.INVISIBLE);
			scrollTo(0, 0);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					scrollToPage(scrollTo, getWidth());
					VibeGlobalData.mVibeReaderActivity.runOnUiThread(new Runnable(){
						@Override
						public void run(){
							setVisibility(View.VISIBLE);
							VibeGlobalData.mVibeReaderActivity.slideViewLeft();
						}
					});
				}
			},500);
		}else{
			scrollToPage(scrollTo, getWidth());
			setVisibility(View.VISIBLE);
			VibeGlobalData.mVibeReaderActivity.slideViewLeft();
		}
		mVibeBook.stopAudio();
		mVibeBook.onChangedPage();
	}

	/**
	 * Same flow as scrollToLeftWebView but slides right; API 28 also takes the immediate path.
	 */
	private void scrollToRightWebView(final int scrollTo, int pageWidth){
		updatePageNo(scrollTo, pageWidth);
		int SDKversion = Build.VERSION.SDK_INT;
		if(((SDKversion != 28) && (Build.VERSION.SDK_INT > 22)) || (Build.VERSION.SDK_INT == 21) ){
			setVisibility(View.INVISIBLE);
			scrollTo(0,0);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					scrollToPage(scrollTo, getWidth());
					VibeGlobalData.mVibeReaderActivity.runOnUiThread(new Runnable(){
						@Override
						public void run(){
							setVisibility(View.VISIBLE);
							VibeGlobalData.mVibeReaderActivity.slideViewRight();
						}

					});
				}
			},500);
		}else{
			scrollToPage(scrollTo, getWidth());
			setVisibility(View.VISIBLE);
			VibeGlobalData.mVibeReaderActivity.slideViewRight();
		}	  
		mVibeBook.stopAudio();
		mVibeBook.onChangedPage();
	}

	private void scrollByToPage(int scrollByX){
		scrollBy(scrollByX, 0);
		updatePageNo(getScrollX(), scrollByX);
		mVibeBook.stopAudio();
		mVibeBook.onChangedPage();
	}

	public void setIsScrolled(boolean isScrolled){
		this.mScrolled = isScrolled;
	}
	public boolean isScrolled(){
		return mScrolled;
	}
	public ImageView getWebViewBg(){
		return mWebViewBg;
	}
	public int getFontSize(){
		return mFontSize;
	}
}
