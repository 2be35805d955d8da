/*
 * Sizes and wires the reader's sliding search drawer, fills its expandable chapter list from the
 * book's table of contents, and runs a word search in whichever chapter the user taps. A tapped
 * group collapses every group and expands only itself. It then clears the results held on the
 * previously tapped chapter and either loads the chapter by link (PBS books) or calls LoadSearch.
 * LoadSearch loads that chapter into the web view and, 1.5 s later, calls page scripts that clear
 * old highlights and find the word. A tapped result scrolls the page to the result's left offset
 * and closes the drawer. The context must be the Activity whose layout holds the drawer views;
 * LoadSearch also casts it to VibeReaderActivity.
 */
package org.velvalio.vsmart.module.textbook;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.Toast;

import java.util.ArrayList;

import org.velvalio.vibereader.activity.VibeReaderActivity;
import org.velvalio.vibereader.data.VibeGlobalData;
import org.velvalio.vibereader.model.VibeBook;
import org.velvalio.vibereader.model.VibeSearchResult;
import org.velvalio.vibereader.view.VibeWebView;
import org.velvalio.vibereader.view.adapter.VibeSearchBookAdapter;
import org.velvalio.vsmart.R;

public class SearchDrawerHandler implements View.OnClickListener, SlidingDrawer.OnDrawerScrollListener {

	private Context mContext;
	private SlidingDrawer mSearchDrawer;
	private ExpandableListView mSearchChapterList;
	private EditText mEditTxtSearch;
	private Button mBtnSearch;
	private VibeWebView mWebView;
	private VibeBook mVibeBook;
	/**
	 * Replaced with a new adapter each time the drawer starts scrolling, so it always reflects the
	 * book's current table of contents.
	 */
	public VibeSearchBookAdapter searchAdapter;
	/**
	 * Static, so the result list and both indexes are shared by every handler instance and outlive
	 * any one drawer.
	 */
	public static ArrayList<VibeSearchResult> mVibeSearchResult;
    /**
     * last_selected is the group whose results are cleared on the next group tap; selected_toc is
     * the group that is loaded and later re-expanded by LoadSearch.
     */
    public static int last_selected = 0, selected_toc = 0;

	public SearchDrawerHandler(Context context, VibeWebView webView, VibeBook vibeBook) {
		mContext = context;
		mWebView = webView;
		mVibeBook = vibeBook;
		setupSearchDrawer();
	}
	
	private void setupSearchDrawer() {
		double size = 0;
		// Uses the width in portrait and the height in landscape, so the drawer is sized from the
		// same screen edge in both orientations.
		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			size = VibeGlobalData.mScreenWidth;
		} else {
			size = VibeGlobalData.mScreenHeight;
		}
		RelativeLayout.LayoutParams params;
		// The drawer takes 70% of that size and sits 10% down from the top, e.g. a size of 800
		// gives a 560 px wide drawer with an 80 px top margin; the int cast truncates.
		params = new RelativeLayout.LayoutParams((int) (size * 0.70), RelativeLayout.LayoutParams.FILL_PARENT);
		params.setMargins(0, (int)(size * 0.10), 0, 0);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mSearchDrawer = (SlidingDrawer)((Activity)mContext).findViewById(R.id.reader_search_result_drawer);
		mSearchDrawer.setLayoutParams(params);
		mSearchDrawer.setOnDrawerScrollListener(this);
		mSearchChapterList = (ExpandableListView)((Activity)mContext).findViewById(R.id.reader_search_result_expandableList);
		mEditTxtSearch = (EditText) ((Activity)mContext).findViewById(R.id.reader_search_editText);
		mBtnSearch = (Button) ((Activity)mContext).findViewById(R.id.reader_search_btn);
		// The search button is hidden because a search starts by tapping a chapter group instead.
		mBtnSearch.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onScrollStarted() {
		Log.d("TEST", "---On Drawer Search Start ----");
		// Runs whenever the drawer begins to move, open or closed, rebuilding the list and
		// re-expanding every chapter.
		setupChapterList();
	}

	@Override
	public void onScrollEnded() {
		Log.d("TEST", "---On Drawer Search End ----");
	}
	
	private void setupChapterList() {
		
		Log.d("TEST", "Array TOC Count: "+mVibeBook.getTOCList().size());
		searchAdapter = new VibeSearchBookAdapter(mContext, mVibeBook.getTOCList());
		mSearchChapterList.setAdapter(searchAdapter);

		int group_count = searchAdapter.getGroupCount();
	    for (int i = 0; i < group_count; i++) {
	    	mSearchChapterList.expandGroup(i);
	    }//END expand all chapters.
	    mSearchChapterList.setOnGroupClickListener( new ExpandableListView.OnGroupClickListener(){

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
                Log.d("TEST1", "LAST SELECTED: "+last_selected);
                int group_count = searchAdapter.getGroupCount();
                for (int i = 0; i < group_count; i++)
                {
                    mSearchChapterList.collapseGroup(i);
                }//END collapse all chapters.
                mSearchChapterList.expandGroup(groupPosition);
                selected_toc = groupPosition;
                parent.smoothScrollToPosition(groupPosition);
				mVibeSearchResult = new ArrayList<VibeSearchResult>();
				try{
					Log.d("TEST", "VibeBook TOCLIST IS NULL");
					// Clears the results stored on the previously selected chapter; any exception,
					// such as an index out of range, is printed and the click carries on.
					mVibeBook.getTOCList().get(last_selected).getSearchresult().clear();
				}catch(Exception e){
					e.printStackTrace();
				}
				
				// With an empty search box only a toast is shown, but last_selected is still
				// updated below.
				if(mEditTxtSearch.getText().toString().equalsIgnoreCase("")){
					Toast.makeText(mContext, "Please add search value!", Toast.LENGTH_SHORT).show();
				} else {
					if(mVibeBook.isPBS()){//PBS
                        Log.d("TEST", "VibeBook isPBS");
                        mVibeBook.onLoadPageByLink(mVibeBook.getTOCList().get(selected_toc).getHref());
					} else { //NON-PBS
						LoadSearch(mEditTxtSearch.getText().toString(), selected_toc);
					}
				}
				last_selected = groupPosition;
				// Returning true stops the list's own expand and collapse on group click, which
				// would use positions taken before the groups were folded above.
				return true;
			}
	    	
	    });
		
		mSearchChapterList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The result's left offset is handed to the page's scrollToPage script; returning
				// false leaves normal child-click handling in place.
				int key = mVibeBook.getTOCList().get(groupPosition).getSearchresult().get(childPosition).getLeftOffset();
				mWebView.loadUrl("javascript:scrollToPage(" + key + ")");
				getSearchDrawer().animateClose();
				return false;
			}
		});
	}
	
	public void LoadSearch(final String word, final int position) {
		// The worker thread does nothing but post back to the UI thread, so the loading below runs
		// on the UI thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				((VibeReaderActivity)mContext).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(mEditTxtSearch.getWindowToken(), 0);
						Log.d("TEST", "VibeBook is loaded by TOC");
						// Splits the TOC href at '#', e.g. "ch1.html#part 2" gives path "ch1.html"
						// and anchor "part2" once whitespace is removed; the chapter number is set
						// from the path before loading.
						String[] parts = mVibeBook.getTOCHref(position).split("#");
						String path = parts[0];
						mVibeBook.setCurrentChapterNo(mVibeBook.getChapterNoByHref(path));
						String anchor = null;
						if (parts.length > 1) {
							anchor = parts[1].replaceAll("\\s", "");
						}
						// The search is scheduled only if loadPage reports success.
						if (mVibeBook.loadPage(((VibeReaderActivity)mContext).getWebView(), path, anchor, null)) {
							Log.d("TEST", "Chapter loaded successfuFlly");
							// Created on the UI thread, so the delayed runnable also runs there,
							// 1500 ms later, after the page has had time to load.
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									// Escape the search term so it stays inside the JavaScript string literal
									String escapedWord = word == null ? null : word.replace("\\", "\\\\").replace("'", "\\'");
									// Old highlights are removed before findWord runs; with the
									// escaping above, O'Neil is sent as findWord('O\'Neil').
									mWebView.loadUrl("javascript:removeHighlight()");
									mWebView.loadUrl("javascript:findWord('"+escapedWord+"')");			
								}
							}, 1500);
							// Re-expands the searched chapter so its results are visible.
							mSearchChapterList.expandGroup(selected_toc);
						}
						
					}
				});
				
			}
			
		}).start();
	}
	
	public SlidingDrawer getSearchDrawer() {
		return mSearchDrawer;
	}

	public void setSearchDrawer(SlidingDrawer mSearchDrawer) {
		this.mSearchDrawer = mSearchDrawer;
	}

	public void toggleSearchDrawer() {
		if (mSearchDrawer.isOpened()) {
			mSearchDrawer.animateClose();
		}
		mSearchDrawer.animateToggle();
	}

	public boolean isDrawerOpened() {
		return mSearchDrawer.isOpened();
	}

}
