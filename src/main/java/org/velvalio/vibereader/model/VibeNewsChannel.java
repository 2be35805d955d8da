/*
 * Groups a news feed's title, link and description with its items, its VibeNewsUrl record, and a
 * VibeNewsItemAdapter built once from the item list in the constructor. The getters hand out the
 * stored references, so callers see the list and adapter this object holds.
 */
package org.velvalio.vibereader.model;

import android.content.Context;

import java.util.ArrayList;

import org.velvalio.vibereader.view.adapter.VibeNewsItemAdapter;

public class VibeNewsChannel {

	private String mTitle, mDescription, mLink;
	private ArrayList<VibeNewsItem> mVibeNewsItems;
	private VibeNewsItemAdapter mVibeNewsItemAdapter;
	private VibeNewsUrl mVibeNewsUrl;

	/**
	 * The context is used only to build the adapter and is not kept.
	 */
	public VibeNewsChannel(Context context, String title, String link,
			String description, ArrayList<VibeNewsItem> newsitems, VibeNewsUrl vibeNewsUrl) {
		mTitle = title;
		mLink = link;
		mDescription = description;
		mVibeNewsItems = newsitems;
		mVibeNewsItemAdapter = new VibeNewsItemAdapter(context, newsitems);
		mVibeNewsUrl = vibeNewsUrl;
	}

	public String getTitle() {
		return mTitle;
	}

	public ArrayList<VibeNewsItem> getNewsItem() {
		return mVibeNewsItems;
	}

	public VibeNewsItemAdapter getAdapter() {
		return mVibeNewsItemAdapter;
	}

	public VibeNewsUrl getVibeNewsUrl() {
		return mVibeNewsUrl;
	}
}
