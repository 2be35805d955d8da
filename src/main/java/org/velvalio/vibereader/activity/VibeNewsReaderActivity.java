/*
 * Lists news channels parsed from the stored feed URLs and shows single articles in a WebView,
 * switching between the two with a ViewFlipper. onCreate reads the URL list from the database and
 * starts parseChannel, which parses one URL at a time; each onParseFinished starts the next parse
 * and adds its result to the list shared with the adapter. openWebView sets mCurrentNewsChannel
 * and mNewsItemIndex, so it must run before loadNextPage or loadPrevPage, which read both.
 * Horizontal swipes on the WebView step through the channel's items and wrap at either end.
 */
package org.velvalio.vibereader.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;

import org.velvalio.vibereader.db.VibeNewsUrlDB;
import org.velvalio.vibereader.logic.VibeNewsChannelParser;
import org.velvalio.vibereader.logic.VibeNewsJSInterface;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.model.VibeNewsChannel;
import org.velvalio.vibereader.model.VibeNewsItem;
import org.velvalio.vibereader.model.VibeNewsUrl;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vibereader.view.adapter.VibeNewsChannelAdapter;
import org.velvalio.vsmart.R;

public class VibeNewsReaderActivity extends Activity implements VibeNewsChannelParser.OnParseFinishedListener {

	/**
	 * Filled from the database in onCreate; parseChannel walks it in order using mUrlIndex.
	 */
	ArrayList<VibeNewsUrl> mVibeNewsUrls;
	/**
	 * Shared with the adapter, so every add must be followed by notifyDataSetChanged for the list
	 * to show it.
	 */
	ArrayList<VibeNewsChannel> mVibeNewsChannels;
	VibeNewsChannelAdapter mVibeNewsChannelAdapter;
	ViewFlipper mFlipper;
	/**
	 * True while the flipper shows the article page; onBackPressed uses it to flip back instead of
	 * finishing.
	 */
	boolean mIsWebView;
	WebView mWebView;
	TextView mTitleTxtView;
	TextView mDateTxtView;
	
	/**
	 * Position of the shown article within mCurrentNewsChannel's items; kept in range by the
	 * wraparound in loadNextPage and loadPrevPage.
	 */
	int mNewsItemIndex;
	/**
	 * Index of the next URL to parse, not the one being parsed, because parseChannel advances it
	 * right after starting a parse.
	 */
	int mUrlIndex;
	
	/**
	 * Raw screen coordinates saved on ACTION_DOWN and compared with the ACTION_UP position to
	 * detect a swipe.
	 */
	float mTouchPosX;
	float mTouchPosY;
	
	/** for web view **/
	VibeNewsChannel mCurrentNewsChannel;
	/**
	 * handleMessage only defers to the base class, so the message from onWebViewLoadPageFinished
	 * changes no state here.
	 */
	Handler handler = new Handler(){
	public void handleMessage(android.os.Message msg) {
		super.handleMessage(msg);
	};
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		
		// The screen is built in code: the header goes on top and the inflated content below, in
		// the order they are added before setContentView.
		LinearLayout wholeScreen = new LinearLayout(this);
		wholeScreen.setOrientation(LinearLayout.VERTICAL);
		
		LayoutInflater inflater = getLayoutInflater();
		View contentVibeNews = inflater.inflate(R.layout.vibe_news, null);
		View headerVibeNews =  inflater.inflate(R.layout.vibe_header, null);
		setupHeaderLayout(headerVibeNews);
		
		ListView lvNews = (ListView)contentVibeNews.findViewById(R.id.listView1);
		
		mVibeNewsChannels = new ArrayList<VibeNewsChannel>();
		mVibeNewsChannelAdapter = new VibeNewsChannelAdapter(VibeNewsReaderActivity.this, mVibeNewsChannels);
		lvNews.setAdapter(mVibeNewsChannelAdapter);
		
		/** for web view **/
		mTitleTxtView = (TextView)contentVibeNews.findViewById(R.id.newsTitle);
		mDateTxtView = (TextView)contentVibeNews.findViewById(R.id.newsDate);
		
		mIsWebView = false;
		mUrlIndex = 0;
		
		mWebView = (WebView)contentVibeNews.findViewById(R.id.newsWebView);
		mWebView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					mTouchPosX = event.getRawX();
					mTouchPosY = event.getRawY();
					break;
					
				case MotionEvent.ACTION_UP:
					// A swipe counts only if it is longer than a quarter of the view width, e.g.
					// on a 1080 px wide view it must exceed 270 px.
					int oneFourth = mWebView.getWidth()/4;
					int swipeDistance = (int) Math.abs(mTouchPosX - event.getRawX());
					
					if(mTouchPosX < event.getRawX()) 	// swipe right
					{
						if(swipeDistance > oneFourth) loadPrevPage();
					} 				
					else if(mTouchPosX > event.getRawX()) // swipe left
					{
						if(swipeDistance > oneFourth) loadNextPage();
					}
					break;
				default:
					break;
				}
				// Returning false leaves the event to the WebView, so scrolling inside the article
				// still works.
				return false;
			}
		});
		
		WebSettings settings = mWebView.getSettings();
		// rss.js needs script; the page's policy lets only the app's asset scripts run, not the feed's.
		settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        // Page scripts reach this activity through the object named MyAndroid.
        mWebView.addJavascriptInterface(new VibeNewsJSInterface(this), "MyAndroid");
		
		mFlipper = (ViewFlipper) contentVibeNews.findViewById(R.id.newsFlipper);
		mFlipper.setInAnimation(AnimationUtils.loadAnimation(this,R.anim.go_next_in));
		mFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,R.anim.go_prev_out));

		wholeScreen.addView(headerVibeNews);
		wholeScreen.addView(contentVibeNews);
		setContentView(wholeScreen);
		
		// The URLs must be loaded before parseChannel, which reads mVibeNewsUrls.
		VibeNewsUrlDB.openDatabase();
		mVibeNewsUrls = VibeNewsUrlDB.getAllNewsUrl();
		VibeNewsUrlDB.closeDatabase();
		
		parseChannel();
		
		super.onCreate(savedInstanceState);
	}
	
	public void onWebViewLoadPageFinished() {
		handler.sendEmptyMessage(0);
	}
	
	public void setupHeaderLayout(View headerPay) {
		/* sizes are relative to the shorter side of the screen */
		int densityDpi = getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT?
				VibeGUIUtility.getScreenWidth(getApplicationContext()):VibeGUIUtility.getScreenHeight(getApplicationContext());

		// E.g. with 720 px: icon 57 px, margin 7 px (top margin 3 px), header 72 px and title text
		// 25 px.
		int size = (int) (densityDpi * (0.08));
		int margin = (int) (densityDpi * (0.01));
		int headerHeight = (int) (densityDpi * (0.1));
		
		RelativeLayout headerParent = (RelativeLayout) headerPay
				.findViewById(R.id.header_parent);
		headerParent.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, headerHeight));
		ImageButton img = (ImageButton) headerPay.findViewById(R.id.imageIcon);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
		lp.setMargins(margin, margin / 2, 0, 0);
		img.setLayoutParams(lp);

		TextView txtTitle = (TextView) headerPay.findViewById(R.id.txtTitle);
		txtTitle.setText(R.string.title_vibe_news_reader);
		txtTitle.setTypeface(VibeFont.getBoldTypeFace(this));
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (densityDpi * (0.035)));
	}

	public WebView getWebView(){
		return mWebView;
	}
	
	/**
	 * Starts at most one parse per call and does nothing once every URL is used, which ends the
	 * chain begun in onCreate.
	 */
	public void parseChannel(){
		if(mUrlIndex < mVibeNewsUrls.size()){
			VibeNewsChannelParser parser = new VibeNewsChannelParser(VibeNewsReaderActivity.this, VibeNewsReaderActivity.this, mVibeNewsUrls.get(mUrlIndex));
			parser.execute("");
			++mUrlIndex;
		}
	}
	
	@Override
	public synchronized void onParseFinished(VibeNewsChannel parseResult) {
		
		parseChannel();
		
		if(parseResult != null){
			mVibeNewsChannels.add(parseResult);
			mVibeNewsChannelAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onBackPressed() {
		if (mIsWebView) {
			mFlipper.showNext();
			mIsWebView = false;
			mVibeNewsChannelAdapter.notifyDataSetChanged();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Records the channel and item before flipping, because loadPage reads both.
	 */
	public void openWebView(VibeNewsChannel channel, int position) {
	
		mIsWebView = true;
		
		mCurrentNewsChannel = channel;
		mNewsItemIndex = position;

		mFlipper.showNext();
		
		loadPage();
	}
	
	public void loadNextPage(){
		
		++mNewsItemIndex;
		// E.g. with 5 items, index 4 becomes 5 and wraps to 0.
		if(mNewsItemIndex >= mCurrentNewsChannel.getNewsItem().size()) mNewsItemIndex = 0;
		
		loadPage();
		
	}
	
	public void loadPrevPage(){
		
		--mNewsItemIndex;
		// E.g. with 5 items, index 0 becomes -1 and wraps to 4.
		if(mNewsItemIndex < 0) mNewsItemIndex = mCurrentNewsChannel.getNewsItem().size()-1;
		
		loadPage();
	}

	private void loadPage(){
		VibeNewsItem news = mCurrentNewsChannel.getNewsItem().get(mNewsItemIndex);
		
		mTitleTxtView.setText(news.getTitle());
		mDateTxtView.setText(news.getPublishedDate());
		String html = news.getDescriptionHTML();
		mWebView.clearView();
		// Each &nbsp; entity becomes two line breaks, so those spaces read as paragraph gaps.
		html = html.replace("&nbsp;", "<br/><br/>");
		// The item's HTML is wrapped in a page whose head loads jquery.js and rss.js from the
		// app's assets.
		mWebView.loadDataWithBaseURL(
				"",
				"<html><head>"
						+ "<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\" /> "
						+ "<meta http-equiv=\"Content-Security-Policy\" content=\"script-src file:\" /> "
						+ "<title>Vibe Feeder</title>"
						+ "<script type=\"text/javascript\" language=\"javascript\" src=\"file:///android_asset/jquery.js\"></script>"
						+ "<script type=\"text/javascript\" language=\"javascript\" src=\"file:///android_asset/rss.js\"></script>"
						+ "</head><body>" + html + "</body></html>",
				"text/html", "UTF-8", "");
	}

}
