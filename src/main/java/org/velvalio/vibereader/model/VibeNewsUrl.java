package org.velvalio.vibereader.model;

/**
 * A news feed URL stored in the FeedUrl table, with its row id.
 */
public class VibeNewsUrl {
	
	private long mId;
	private String mUrl;
	
	public VibeNewsUrl(long id, String url) {
		mId = id;
		mUrl = url;
	}
	
	public long getId() {
		return mId;
	}
	
	public String getUrl() {
		return mUrl;
	}
	
	@Override
	public String toString() {
		return mId + ": " + mUrl;
	}
}
