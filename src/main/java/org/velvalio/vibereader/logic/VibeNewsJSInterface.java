package org.velvalio.vibereader.logic;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import org.velvalio.vibereader.activity.VibeNewsReaderActivity;

/**
 * This class handles the communication from the Javascript to Java, more specifically 
 * from WebView that displays the RSS Feed as HTML value in WebView.
 */
public class VibeNewsJSInterface {
	
	Context mContext;
	int mNewsItemCounter;
	
	public VibeNewsJSInterface(Context context) {
		mContext = context;
		mNewsItemCounter = 0;
	}
	
	@SuppressWarnings("unused")
	@JavascriptInterface
	public int getDrawerHeight(){
		return ((VibeNewsReaderActivity) mContext).getWebView().getHeight();
	}
	
	@SuppressWarnings("unused")
	@JavascriptInterface
	public int getDrawerWidth(){
		return ((VibeNewsReaderActivity) mContext).getWebView().getWidth();
	}
	
	@SuppressWarnings("unused")
	@JavascriptInterface
	public void displayText(String text){
		Log.i("TEST",text);
	}
	
	@SuppressWarnings("unused")
	@JavascriptInterface
	public void onLoadFinished(){
		((VibeNewsReaderActivity) mContext).onWebViewLoadPageFinished();
	}

}
