/*
 * A book whose pages are found through a spine list, in which each VibeSpine gives a chapter href
 * and an element id such as "vibePage12" that marks a page inside it. Page jumps and slider moves
 * look up a spine entry. They then either scroll the chapter already loaded with JavaScript, or
 * switch chapter and load it with the id to scroll to. setSpine must be called before any method
 * that reads the spines, which are null until then.
 */
package org.velvalio.vibereader.model;

import android.content.Context;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

import org.velvalio.vibereader.activity.VibeReaderActivity;
import org.velvalio.vibereader.data.VibeGlobalData;

public class VibePaginatedBook extends VibeBook
{
	/** Spine of this book. */
	private ArrayList<VibeSpine> mSpines;
	
	public VibePaginatedBook(Context context)
	{
		super(context);
	}

	@Override
	public void onStartBook()
	{
		super.onStartBook();
	}
	
	@Override
	public void goToPage(int pageNumber)
	{
		VibeReaderActivity mVibeReaderActivity = VibeGlobalData.mVibeReaderActivity;
		String idTaker; // temp variable to take out the actual id taken in the spines
		
		// Walks the spines in order and acts on the first whose id, with "vibePage" or "VibePage"
		// removed, parses to pageNumber: "vibePage12" gives 12. Null ids are skipped, and so are
		// ids that fail to parse, since any exception in the loop body is caught.
		for(VibeSpine mSpine : mSpines)
		{
			String mIDToScroll = mSpine.getIdToScroll();
			
			if(mIDToScroll != null)
			{
				idTaker = mIDToScroll.replace("vibePage", "").replace("VibePage",  "");
				
				try
				{
					if(Integer.parseInt(idTaker) == pageNumber)
					{
						// For the same chapter (href compared ignoring case) it scrolls in place
						// and refreshes page info; otherwise it switches mCurrentChapterNo and
						// lets loadPage scroll once the chapter loads.
						if(getChapterHref(mCurrentChapterNo).equalsIgnoreCase(mSpine.getHref()))
						{
							mVibeReaderActivity.getWebView().loadUrl("javascript:scrollToElement('" + mIDToScroll + "')");
							
							onChangedPage();
						}
						else
						{
							// load the chapter
							mCurrentChapterNo = getChapterNoByHref(mSpine.getHref());
							
							// load the chapter and then scroll to the sharp id
							loadPage(mVibeReaderActivity.getWebView() , mSpine.getHref() , mIDToScroll , null);
						}
						
						mVibeReaderActivity.setETxtGoToPageText("" + pageNumber);
						
						return;
					}
				}
				catch(Exception e)
				{}
			}
		}
		
		// Reached only when no spine matched, so the activity's refreshETxtGoToPageText runs
		// instead of showing the requested number.
		mVibeReaderActivity.refreshETxtGoToPageText();
	}
	
	@Override
	public void onLoadPageStarted()
	{
		super.onLoadPageStarted();
	}
	
	@Override
	public void onLoadPageFinished()
	{
		super.onLoadPageFinished();
	}
	
	@Override
	public int getMaxSliderValue()
	{
		// Slider positions are spine indexes from 0 to size-1; an empty spine list gives -1.
		return mSpines.size() - 1;
	}
	
	@Override
	public void onLoadPageByPageSlider(int sliderValue)
	{
		VibeReaderActivity mVibeReaderActivity = VibeGlobalData.mVibeReaderActivity;
		// sliderValue indexes mSpines directly, so it must lie within 0..getMaxSliderValue().
		VibeSpine mSpine = mSpines.get(sliderValue);
		
		mCurrentChapterNo = getChapterNoByHref(mSpine.getHref());
		loadPage(mVibeReaderActivity.getWebView() , mSpine.getHref() , mSpine.getIdToScroll() , null);
	}
	
	@Override
	public String getFormattedChapterName(int sliderValue)
	{
		String formattedChapterName = mSpines.get(sliderValue).getChapterName();
		
		// Names over 25 characters are cut to their first 25 plus "...", so a 30-character name
		// becomes 28 characters.
		return (formattedChapterName.length() > 25) ? formattedChapterName.substring(0, 25) + "..." : formattedChapterName;
	}
	
	public VibePaginatedBook setSpine(ArrayList<VibeSpine> sSpine)
	{
		// Keeps the given list itself and returns this, so the call can be chained after
		// construction.
		mSpines = sSpine;
		
		return this;
	}
	
	@SuppressWarnings("unused")
	private void updateInitialGoToPageText(int pageNumber)
	{
		VibeReaderActivity mVibeReaderActivity = VibeGlobalData.mVibeReaderActivity;
		
		int pageIndex = 0;
		int oldPageNumber = 0;
		String idTaker; // temp variable to take out the actual id taken in the spines
		
		for(VibeSpine mSpine : mSpines)
		{
			String mIDToScroll = mSpine.getIdToScroll();
			
			if(mIDToScroll != null)
			{
				idTaker = mIDToScroll.replace("vibePage", "").replace("VibePage",  "");
				
				try
				{
					if(Integer.parseInt(idTaker) == pageNumber)
					{
						--pageIndex;
						
						if(pageIndex >= 0)
						{
							oldPageNumber = Integer.parseInt(mSpines.get(pageIndex).getIdToScroll().replace("vibePage", "").replace("VibePage",  ""));
							
							mVibeReaderActivity.setETxtGoToPageText("" + oldPageNumber);
							
							break;
						}
					}
				}
				catch(Exception e)
				{}
			}
			pageIndex++;
		}
	}
	
	@Override
	public void onOffsetChanged()
	{
		// No implementation
	}
	
	@Override
	public void onChangedPage()
	{
		updatePageGUI();
		onCompare();
	}
	
	private void updatePageGUI()
	{
		VibeReaderActivity mVibeReaderActivity = VibeGlobalData.mVibeReaderActivity;
		
		// The cover page hides the go-to-page box; any other page shows it and calls the page's
		// getPageNumber script with mCurrentPageNo.
		if(isCoverPage())
		{
			mVibeReaderActivity.setETxtGoToPageVisibility(View.INVISIBLE);
		}
		else
		{
			Log.d("ROMMER" , "current Page No: " + mCurrentPageNo);
			
			Log.d("ROMMER" , "call getPage Number " + mCurrentPageNo);
			
			mVibeReaderActivity.setETxtGoToPageVisibility(View.VISIBLE);
			mVibeReaderActivity.getWebView().loadUrl("javascript:getPageNumber(\"" + mCurrentPageNo + "\")");
		}
	}
	
	@Override
	public int getChapterNoByHref(String chapterHref)
	{
		int chapter = 0;
		
		// Returns the index of the first chapter whose href equals chapterHref exactly; with no
		// match it returns mCurrentChapterNo, so callers stay on the current chapter.
		for (VibeChapter mChapter : mChapters)
		{
			if (mChapter.getHref().equals(chapterHref))
				return chapter;
			
			chapter++;
		}
		
		return mCurrentChapterNo;
	}
}
