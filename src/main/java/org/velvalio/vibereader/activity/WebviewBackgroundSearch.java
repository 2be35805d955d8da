/*
 * Drives a hidden WebView that loads a book's chapters one at a time so that a query can be
 * searched across the table of contents. The constructor takes its collaborators from the reader
 * activity and captures a base length from the screen. setUpVirtualWebview must run before any
 * loading: it attaches the view invisibly to the reader layout and installs the JavaScript bridge
 * named "vRESULT". loadSearch runs a background task that, for each TOC entry, updates the
 * progress dialog and posts the entry index to the reader activity's handler, and onLoadPageByTOC
 * loads the file for one entry index. Page scripts call back through JSINTERFACE to report
 * results, load completion and layout values.
 */
package org.velvalio.vibereader.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;

import org.velvalio.vibereader.data.VibeGlobalData;
import org.velvalio.vibereader.model.VibeBook;
import org.velvalio.vibereader.model.VibePBSNavPoint;
import org.velvalio.vibereader.model.VibePageSettings;
import org.velvalio.vibereader.model.VibePageStyle;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vibereader.view.VibeWebView;
import org.velvalio.vibereader.view.VibeWebViewClient;
import org.velvalio.vsmart.R;

public class WebviewBackgroundSearch {
	
	// Set up the Virtual Webview
	VibeWebView mWebviewVirtual;
	/**
	 * Static, so it is shared by every instance and overwritten by each constructor; it holds the
	 * screen width in portrait and the height otherwise, and the page margins are derived from it.
	 */
	private static int base;
	public VibePageSettings mPageSettings;
	/**
	 * Static like base, and refreshed whenever setupBaseMeasurementRef runs.
	 */
	private static int orientation;
	private VibePageStyle mPageStyle;
	Context mContext;
	Activity mActivity;
	VibeBook mVibeBook;
	VibeReaderActivity mVibeActivity;
		
	/**
	 * The context is cast to both Activity and VibeReaderActivity, so it must be a
	 * VibeReaderActivity or the constructor throws ClassCastException.
	 */
	public WebviewBackgroundSearch(Context context, VibeWebView cleanHtmlWebview, VibeBook vibeBook, VibePageSettings vibePageSettings, VibePageStyle vibePageStyle){
		mContext = context;
		mActivity = (Activity) mContext;
		mWebviewVirtual = cleanHtmlWebview;
		mVibeActivity = (VibeReaderActivity) mContext;
		mVibeBook = vibeBook;
		mPageSettings = vibePageSettings;
		mPageStyle = vibePageStyle;
		setupBaseMeasurementRef();
	}
	
	/**
	 *	Calculate the base measurements 
	 */  
	private void setupBaseMeasurementRef() {
		// Use the screen width in portrait and the screen height otherwise
		base = 0;
		// Only ORIENTATION_PORTRAIT picks the width; landscape or an undefined orientation picks
		// mScreenHeight.
		orientation = mContext.getResources().getConfiguration().orientation;
		if(orientation ==  Configuration.ORIENTATION_PORTRAIT) {
		    base = VibeGlobalData.mScreenWidth;
		} else {
		    base =  VibeGlobalData.mScreenHeight;
		}
		Log.d("TEST", "setupBaseMeasurement() :" + ((orientation==Configuration.ORIENTATION_PORTRAIT)?"Portrait":"Landscape"));
	}
	
	//--------------------------------------------------------------------
	// Prepare the Virtual Webview
	//--------------------------------------------------------------------			
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	public void setUpVirtualWebview() {
		RelativeLayout webviewContainer = (RelativeLayout) mActivity.findViewById(R.id.reader_web_page_parent);
		
		// remove previous WebView
		webviewContainer.removeView(mWebviewVirtual);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( 
		        RelativeLayout.LayoutParams.FILL_PARENT, 
		        RelativeLayout.LayoutParams.FILL_PARENT); 
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		mWebviewVirtual.setLayoutParams(params);		
		webviewContainer.addView(mWebviewVirtual,params);	
		// INVISIBLE rather than GONE, so the view is still laid out and has the real width and
		// height that getWidth and getHeight report to the page scripts.
		mWebviewVirtual.setVisibility(View.INVISIBLE);
				
		WebSettings webSettings = mWebviewVirtual.getSettings(); 
		
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setDefaultTextEncodingName("utf-8");		
		mWebviewVirtual.getSettings().setJavaScriptEnabled(true);
		
		mWebviewVirtual.clearCache(true); 
		mWebviewVirtual.setInitialScale(100);

		// Page scripts reach the JSINTERFACE methods through the global name "vRESULT".
		mWebviewVirtual.addJavascriptInterface(new JSINTERFACE(mVibeBook), "vRESULT");	
		mWebviewVirtual.setWebViewClient(new VibeWebViewClient(mVibeBook, mContext));
		mWebviewVirtual.setWebChromeClient(new WebChromeClient() {			
			public boolean onConsoleMessage(ConsoleMessage cm) {
				Log.d("TEST", "[JSCONSOLE -- WEBVIEWSEARCH BACKGROUND]\n\t --- on line "+ cm.lineNumber() +"\t----------> "+ cm.message());
				return super.onConsoleMessage(cm);
			}
		});

		// Set the layout and margins of the VibeWebView
		int pointFourPercent = (int) (base * .045);
		// These params replace the FILL_PARENT ones set above. The margin is 4.5% of base on each
		// side: for example, base 800 gives (int) 36.0 = 36 px. Magazines get no margin.
		RelativeLayout.LayoutParams webContentParam = new RelativeLayout.LayoutParams(
														  RelativeLayout.LayoutParams.WRAP_CONTENT,
														  RelativeLayout.LayoutParams.MATCH_PARENT);
		if (!mVibeBook.isMagazine()) {
			webContentParam.setMargins(pointFourPercent, pointFourPercent, pointFourPercent, pointFourPercent);
		}
		mWebviewVirtual.setLayoutParams(webContentParam);
		// If applying the style fails, the error is logged and swallowed, so the setup still
		// completes.
		try {
			mVibeBook.setPageStyle(mPageStyle);
		} catch (Exception e) {
			Log.d("TEST", e.toString());
			e.printStackTrace();
		}
	}
	
	/** 
	* Request a search of every TOC entry through the reader activity's handler
	* @param query	The search string
	*/ 
	public void loadSearch(final String query) {
		Log.d("TEST", "VIRTUAL WEBVIEW WIDTH: " + mWebviewVirtual.getWidth());
		Log.d("TEST", "VIRTUAL WEBVIEW HEIGHT: " + mWebviewVirtual.getHeight());
		Log.d("TEST", "TOC SIZE: " + mVibeBook.getTOCList().size());
		Log.d("TEST", "Search String: " + query);
		// onPreExecute and onPostExecute run on the UI thread, and doInBackground runs on a worker
		// thread between them.
		new AsyncTask<Void, Void, Void>(){

			@Override
			protected Void doInBackground(Void... arg0) {
				Log.d("TEST", "TOC COUNT: "+mVibeBook.getTOCList().size());			
				for (int i = 0; i < mVibeBook.getTOCList().size(); i++){	
					// The flag is checked for every entry. Once it turns false, the remaining
					// entries are skipped, but the loop still counts through to the end.
					if(VibeGlobalData.isSearchInterrupted){
						try{
						    VibeGUIUtility.setProgressDialogMsg(mContext, mContext.getString(R.string.status_searching)+" "+mVibeBook.getTOCList().get(i).getName());
						    // Ask the reader activity to search this chapter
						    VibeGlobalData.mVibeReaderActivity.sendHandlerMsg(VibeReaderActivity.GUIHandler.MSG_LOAD_URL_TOC, String.valueOf(i));
						}catch(Exception e){
							// A failure on one entry is logged, and the loop moves on to the next
							// entry.
							Log.e("TEST", "ERROR IN SEARCH");
							e.printStackTrace();
						}

					}
				}
				return null;
			}
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The flag is set before the worker starts, so the first entry passes the check.
				VibeGlobalData.isSearchInterrupted = true;
				// Prepare the search layout
				mVibeActivity.clearindex();
				mVibeActivity.disableSearchButton();
				VibeGUIUtility.showProgressDialog(mContext, mContext.getString(R.string.status_searching));						
				
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// The search button comes back only after the loop has gone through every entry.
				mVibeActivity.enableSearchButton();
				VibeGUIUtility.hideProgressDialog(mContext);
			}		
			
		}.execute();				
	}
	
    /**
     * Load the html file of a TOC entry onto the virtual webview
     *
     * @param tocHref the index of the TOC entry whose file is loaded onto the virtual webview
     */
    public void onLoadPageByTOC(int tocHref) {
    	Log.d("TEST", "-----------onLoadPageByTOC-----------------");
    	
    	// The href is split at '#'. For example, "ch01.xhtml#sec 2" gives destination "ch01.xhtml"
    	// and anchor "sec2" with the whitespace removed. Without a '#', the anchor is null, and
    	// any text after a second '#' is dropped.
    	String splitTocList = mVibeBook.getTOCHref(tocHref);
    	String [] IdArr = splitTocList.split("#");
    	String destination = IdArr[0];
    	String anchor = IdArr.length > 1 ? IdArr[1].replaceAll("\\s", "") : null;
    	
    	mVibeBook.loadPageVirtual(mWebviewVirtual, destination, anchor, null);
    }
	
    //JAVASCRIPT INTERFACE 
	public class JSINTERFACE{
		private VibeBook mVibeBook;
		public JSINTERFACE(VibeBook vibeBook) {
			mVibeBook = vibeBook;
		}
		/**
		 * Load completion is posted as a handler message, and only when a reader activity is
		 * registered.
		 */
		public void loadFinished(){
			if (VibeGlobalData.mVibeReaderActivity != null)
				VibeGlobalData.mVibeReaderActivity.sendHandlerMsg(VibeReaderActivity.GUIHandler.MSG_LOAD_FINISHED, null);			
		} 
		
    	public int getHeight(){
   			return mWebviewVirtual.getHeight();
   		}	
		public int getWidth(){
			return mWebviewVirtual.getWidth();
		}
		public int getBaseMeasurementRef(){
			return VibeGlobalData.mVibeReaderActivity.getBaseMeasurementRef();
		}
		public boolean isMagazine(){
			return mVibeBook.isMagazine();
		}
		public boolean isCJK(){
		    return  mVibeBook.isCJK();
		}
		public boolean isSpread(){
			return  mVibeBook.isSpread();
		}
		public boolean isChildBook(){
			return  mVibeBook.isChildBook();
		}
		public boolean isCoverPage(){
			return  mVibeBook.isCoverPage();
		}
		public double getImageScale(){
			DisplayMetrics metrics = new DisplayMetrics();
			VibeGlobalData.mVibeReaderActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Converts the density to a scale over 160 dpi: 320 dpi gives 2.0.
			double dpi = metrics.densityDpi / 160.0;
			// The mask keeps only the size bits of screenLayout. For example, a NORMAL screen at
			// 2.0 returns 0.6 * 2.0 = 1.2, and an undefined size keeps the multiplier at 1.
			int screenSize = VibeGlobalData.mVibeReaderActivity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
			double multiplier = 1;
	        switch(screenSize) {
	            case Configuration.SCREENLAYOUT_SIZE_SMALL:
	                multiplier = .4 * dpi;
	                break;
	            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
	                multiplier = .6 * dpi;
	                break;
	            case Configuration.SCREENLAYOUT_SIZE_LARGE:
	                multiplier = .8 * dpi;
	                break;
	            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
	                multiplier = 1 * dpi;
	                break;
	            default:
	                break;
	        }
	        return multiplier;
		}
		public void startVideoViewDialog(String videoLink){
			VibeGlobalData.mVibeReaderActivity.startVideoViewDialog(videoLink);
		}
		public void displayText(String msg){
			Log.i("TEST", msg);
		}
		/**
		 * The text is passed through the handler rather than set here, because this call arrives
		 * off the UI thread.
		 */
		public void setGoToPageText(String textToBeSet){
			VibeGlobalData.mVibeReaderActivity.sendHandlerMsg(VibeReaderActivity.GUIHandler.MSG_UPDATE_GO_TO_PAGE_TEXT, textToBeSet);		
		}	
		public void setClipboardText(String textToBeCopied){
			VibeGlobalData.mVibeReaderActivity.copyTextToClipboard(textToBeCopied);
		}
		public void setVibeWordId(String word){
			VibeGlobalData.mVibeReaderActivity.sendHandlerMsg(VibeReaderActivity.GUIHandler.MSG_SAVE_NOTE, word);	
		}
		public void openNote(String noteIndex){
			// The current note is updated before the open message is posted, so the handler sees
			// the chosen note. A noteIndex that is not an integer throws NumberFormatException
			// from parseInt back to the caller.
			updateCurrentNote(noteIndex);
			VibeGlobalData.mVibeReaderActivity.sendHandlerMsg(VibeReaderActivity.GUIHandler.MSG_OPEN_NOTE, null);			
		}	
		public void updateCurrentNote(String noteId){
			int noteIdInt = Integer.parseInt(noteId);
			mVibeBook.updateCurrentNote(noteIdInt);
		}
		public void showPopUpQuickAction() {
			VibeGlobalData.mVibeReaderActivity.sendHandlerMsg(VibeReaderActivity.GUIHandler.MSG_OPEN_POP_UP, null);
		}
		public int getPaginationLayoutHeight() {
			return VibeGlobalData.mVibeReaderActivity.getPaginationLayoutHeight();
		}
		public void addPbsNavPoints(String playOrder, String text, String contentSrc, String userDataId) {
			VibePBSNavPoint pbs = new VibePBSNavPoint(playOrder, text, contentSrc, userDataId);
			// The entry is appended to the activity's list with no duplicate check, so repeated
			// calls add repeated entries.
			VibeGlobalData.mVibeReaderActivity.getPBSNavPointList().add(pbs);
		}
		//loading result/s
		  public void LoadResult(final String resultHtml, final String resultText,final int offset,final int leftoffset,final int topoffset, final int index)
		{
			// The result is handed to the activity on a new thread, so the JavaScript call returns
			// without waiting for LoadResult.
			new Thread(
				new Runnable() {
		            public void run() {
		            	mVibeActivity.LoadResult(resultHtml, resultText, offset, leftoffset, topoffset, index);
		            }
		        }
		    ).start();

		 }
		
	}
}
