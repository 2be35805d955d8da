package org.velvalio.vibereader.model;

import org.velvalio.vibereader.data.VibeConstants;

public class VibeNewsItem {
	
	private String mImageUrl, mTitle, mDescription, mPublishedDate, mLink, mDescriptionHTML;
	private long mNewsUrlId;
	
	public VibeNewsItem(String title, String link, String pubdate, String descr, long newsUrlId) {
		mTitle = title;
		mLink = link;
		mPublishedDate = pubdate;
		mDescriptionHTML = descr;
		mNewsUrlId = newsUrlId;
		// modifyImageUrl must run after mNewsUrlId is set, because the local file name is built
		// from it; descr must be non-null or contains throws.
		modifyImageUrl();
		replaceTitleHTMLTags();
	}
	
	/**
	 * Only these eight exact substrings are replaced; other entities such as &amp; stay in the
	 * title.
	 */
	private void replaceTitleHTMLTags() {
		mTitle = mTitle.replace("&ldquo;", "\"");
		mTitle = mTitle.replace("&rdquo;", "\"");
		mTitle = mTitle.replace("<strong>", "");
		mTitle = mTitle.replace("</strong>", "");
		mTitle = mTitle.replace("<em>", "");
		mTitle = mTitle.replace("</em>", "");
		mTitle = mTitle.replace("&rsquo;", "'");
		mTitle = mTitle.replace("&lsquo;", "'");
		
	}

	private void modifyImageUrl() {
		// Takes the first "img", then the first "src" after it, then the text between the next two
		// double quotes. Without two double quotes after the "src" the description stays as it is.
		if (mDescriptionHTML.contains("img")) {
			int isrcIndex = mDescriptionHTML.indexOf("img");
			String imgTag = mDescriptionHTML.substring(isrcIndex);
			if (imgTag.contains("src")) {
				String srcSubstr = imgTag.substring(imgTag.indexOf("src"));
				srcSubstr = srcSubstr.substring(srcSubstr.indexOf("\"") + 1);
				if (srcSubstr.contains("\"")) {
					String imageURL = srcSubstr.substring(0,
							srcSubstr.indexOf("\""));
					String newImageUrl = changeImageUrl(imageURL);
					// String.replace changes every occurrence of the URL in the description, not
					// only the one inside the tag.
					mDescriptionHTML = mDescriptionHTML.replace(imageURL, newImageUrl);
					this.mImageUrl = imageURL;
				}
			}
		}
	}

	private String changeImageUrl(String imageUrl) {
		String newImageUrl = null;
		if (null != imageUrl) {
			// The file name is the text after the last slash, query string included. Because split
			// drops trailing empty strings, "x/y/" gives "y".
			String[] token = imageUrl.split("/");
			String imgFileName = token[token.length - 1];
			newImageUrl = VibeConstants.VIBE_READER_NEWS_CACHE_IMAGE_DIRECTORY;
			newImageUrl = "file://" + newImageUrl + "/" + mNewsUrlId + "_" + imgFileName;
		}
		return newImageUrl;
	}
	
	
	public String getImageUrl() {
		return mImageUrl;
	}

	public String getDescription() {
		return mDescription;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDescriptionHTML() {
		return mDescriptionHTML;
	}

	public String getLink() {
		return mLink;
	}

	public String getPublishedDate() {
		return mPublishedDate;
	}
	
	public void setImageUrl(String imageUrl) {
		mImageUrl = imageUrl;
	}

	@Override
	public String toString() {
		String newsitem = "";

		newsitem += "TITLE = " + mTitle + "\n";
		newsitem += "LINK = " + mLink + "\n";
		newsitem += "PUBLISHED DATE " + mPublishedDate + "\n";
		newsitem += "IMAGE URL " + mImageUrl + "\n";
		newsitem += "DESCRIPTIONHTML = " + mDescriptionHTML + "\n";
		newsitem += "DESCRIPTION = " + mDescription;

		return newsitem;
	}
   
}
