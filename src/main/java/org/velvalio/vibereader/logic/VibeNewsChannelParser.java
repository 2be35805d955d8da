/*
 * Loads one RSS feed in the background, choosing between the network and an on-disk cache, and
 * builds a VibeNewsChannel whose items carry local image paths. onPreExecute shows a progress
 * dialog, doInBackground gets the XML and parses it, and onPostExecute hands the channel to the
 * listener and hides the dialog. Only a Wi-Fi connection counts as online. Fetching from the
 * network also rewrites the cache file, and the channel and its items share the mVibeNewsItems
 * list, so items parsed after the channel is created still appear in it.
 */
package org.velvalio.vibereader.logic;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.model.VibeNewsChannel;
import org.velvalio.vibereader.model.VibeNewsItem;
import org.velvalio.vibereader.model.VibeNewsUrl;
import org.velvalio.vibereader.util.VibeFileUtility;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Processes given RSS feed URLs of news items
 */
public class VibeNewsChannelParser extends AsyncTask<String, Void, VibeNewsChannel> {

	/**
	 * Stays null when no XML was parsed or it had no channel element, and it is then passed as
	 * null to the listener.
	 */
	private VibeNewsChannel mVibeNewsChannel;
	/**
	 * Passed by reference to the channel, so every item appended while parsing ends up inside the
	 * returned channel.
	 */
	private ArrayList<VibeNewsItem> mVibeNewsItems;
	private OnParseFinishedListener mOnParseFinishedListener;
	private Context mContext;
	private VibeNewsUrl mVibeNewsUrl = null;

	public interface OnParseFinishedListener{
		public void onParseFinished(VibeNewsChannel vibeNewsChannel);
	}

	public VibeNewsChannelParser (Context context, OnParseFinishedListener onParseFinishedListener,VibeNewsUrl vibeNewsUrl){
		mContext = context;
		mOnParseFinishedListener = onParseFinishedListener;
		mVibeNewsUrl = vibeNewsUrl;

		mVibeNewsItems = new ArrayList<VibeNewsItem>();
	}

	@Override
	protected void onPreExecute() {
		VibeGUIUtility.showProgressDialog(mContext, "Loading data..."); 
		super.onPreExecute();
	}

	/**
	 * With Wi-Fi and a cache, the cached feed is used (images rewritten to local paths) when it
	 * matches the fresh fetch or the fetch returned "". Otherwise the fresh feed replaces old
	 * images. With Wi-Fi and no cache, the feed is fetched and its images are downloaded. Offline,
	 * only the cache is used, and if there is none the result is null.
	 */
	@Override
	protected VibeNewsChannel doInBackground(String... params) {
		if(isConnected()){
			if(isCachedFileExists()){
				// The cache must be read before queryRSSFeed, because the fetch overwrites the
				// same file; read afterwards, the two strings would always compare equal.
				String cachedData = queryCache();
				String currentData = queryRSSFeed();

				if(cachedData.equals(currentData) || currentData.isEmpty()) {
					parseRSSFeed(cachedData);
					changeImageUrl();
				}else{
					parseRSSFeed(currentData);
					// Old images are deleted before the new ones are saved, so files reused under
					// the same name are written fresh.
					removeOldImages();
					cacheImage();
				}
			}else{
				parseRSSFeed(queryRSSFeed());
				cacheImage();
			}
		}else{
			if(isCachedFileExists()){
				parseRSSFeed(queryCache());
				changeImageUrl();
			}
		}	    
		return mVibeNewsChannel;
	}
	
	private void removeOldImages(){
		// delete old files
		File newsImageDir = new File(VibeConstants.VIBE_READER_NEWS_CACHE_IMAGE_DIRECTORY);
	    File[] cachedImages = newsImageDir.listFiles(new CacheImageFilter());
	    for(File imgFile : cachedImages) VibeFileUtility.deleteFile(imgFile);
	}

	private void changeImageUrl(){
		for(VibeNewsItem vibeNewsItem : mVibeNewsItems){
			String imageUrl = vibeNewsItem.getImageUrl();
			if(imageUrl != null){
				String[] imageTokens = imageUrl.split("/");
				String imageName = imageTokens[imageTokens.length-1];
				String localImageLocation = VibeConstants.VIBE_READER_NEWS_CACHE_IMAGE_DIRECTORY+"/"+mVibeNewsUrl.getId() + "_" + imageName;
				vibeNewsItem.setImageUrl(localImageLocation);
			}
		}
	}

	/**
	 * The cache path "<cache dir>/<id>.txt" is also built in queryRSSFeed and queryCache, and all
	 * three must agree.
	 */
	private boolean isCachedFileExists(){
		String cacheLocation = VibeConstants.VIBE_READER_NEWS_CACHE_DIRECTORY+"/"+mVibeNewsUrl.getId()+".txt";
		File cacheFile = new File(cacheLocation);
		return cacheFile.exists();
	}

	/**
	 * Mobile data is treated as offline, because only the Wi-Fi network's state is read.
	 */
	private boolean isConnected(){
		ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = null;

		if (connManager != null) {
			mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		}

		if (mWifi == null) {
			return false;
		}
		return mWifi.isConnected();
	}

	@Override
	protected void onPostExecute(VibeNewsChannel result) {
		mOnParseFinishedListener.onParseFinished(result);
		VibeGUIUtility.hideProgressDialog(mContext); 
	}

	/**
	 * Null or unparseable input leaves the channel unset and adds no items.
	 */
	private void parseRSSFeed(String xmlString){
		if(xmlString != null){
			Document doc = null;
			doc = VibeFileUtility.convertStringToDocument(xmlString);

			if(doc != null){
				Element root = doc.getDocumentElement();

				parseChannelTag(root);
				parseItemTag(root);
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void cacheImage(){
		for(VibeNewsItem vibeNewsItem : mVibeNewsItems){
			String imageUrl = vibeNewsItem.getImageUrl();
			if(imageUrl != null){
				String[] imageTokens = imageUrl.split("/");
				String imageName = imageTokens[imageTokens.length-1];
				String localImageLocation = VibeConstants.VIBE_READER_NEWS_CACHE_IMAGE_DIRECTORY+"/"+mVibeNewsUrl.getId() + "_" + imageName;

				try {
					VibeFileUtility.saveImage(imageUrl, localImageLocation);
				} catch (IOException e) {
					e.printStackTrace();
				}
				vibeNewsItem.setImageUrl(localImageLocation);
			}
		}
	}

	/**
	 * getElementsByTagName searches all descendants, and only the first channel element is used.
	 */
	private void parseChannelTag(Element docEle){
		NodeList channelTagNodes = docEle.getElementsByTagName("channel");
		if (channelTagNodes != null && channelTagNodes.getLength() > 0) {
			Element channelElement = (Element) channelTagNodes.item(0);
			createNewsChannel(channelElement);
		}
	}

	private void parseItemTag(Element docEle){
		NodeList itemTagNodes = docEle.getElementsByTagName("item");
		if (itemTagNodes != null && itemTagNodes.getLength() > 0){
			for (int i = 0; i < itemTagNodes.getLength(); i++) {
				Element itemElement = (Element) itemTagNodes.item(i);
				createNewsItem(itemElement);
			}
		}
	}

	private void createNewsChannel(Element element) {
		String title = getTextValue(element, "title");
		String link = getTextValue(element, "link");
		String description = getTextValue(element, "description");

		mVibeNewsChannel = new VibeNewsChannel(mContext,title, link, description, mVibeNewsItems,mVibeNewsUrl);
	}

	/**
	 * A null title becomes "" and is trimmed. content:encoded is preferred over description, which
	 * falls back to "". Link and pubDate may stay null.
	 */
	private void createNewsItem(Element element) {
		String title = getTextValue(element, "title");
		title = title == null ? "" : title.trim();
		String link = getTextValue(element, "link");
		String publishedDate = getTextValue(element, "pubDate");
		String description = getTextValue(element, "content:encoded");

		if(description == null){
			description = getTextValue(element, "description");
		}
		if(description == null) description = "";

		VibeNewsItem vibeNewsItem = new VibeNewsItem(title, link, publishedDate, description,mVibeNewsUrl.getId());
		mVibeNewsItems.add(vibeNewsItem);
	}

	/**
	 * Returns null if the tag is absent, "" if the first matching element has no children, and
	 * otherwise only the first child's node value, such as a single text or CDATA node.
	 */
	private String getTextValue(Element item, String tag) {
		String value = null;
		NodeList titleNodes = item.getElementsByTagName(tag);
		if (titleNodes != null && titleNodes.getLength() > 0) {
			value = titleNodes.item(0).hasChildNodes() ? titleNodes.item(0).getFirstChild().getNodeValue() : "";
		}
		return value;
	}

	/**
	 * Each line is appended with "\n" and written to the cache file as it streams in. Returns ""
	 * if there is no entity or on a protocol or I/O error.
	 */
	private String queryRSSFeed(){
		String result = "";

		HttpClient httpclient = new DefaultHttpClient();
		HttpGet feedUrl = new HttpGet(mVibeNewsUrl.getUrl());

		HttpResponse response;
		try {
			response = httpclient.execute(feedUrl);

			HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream instream = entity.getContent();

				InputStreamReader inputStreamReader = new InputStreamReader(instream);
				BufferedReader myBufferedReader = new BufferedReader(inputStreamReader);

				StringBuilder streamBuilder = new StringBuilder();

				String oneLine = null;

				FileWriter fstream = new FileWriter(VibeConstants.VIBE_READER_NEWS_CACHE_DIRECTORY+"/"+mVibeNewsUrl.getId()+".txt");
				BufferedWriter out = new BufferedWriter(fstream);

				while ((oneLine = myBufferedReader.readLine()) != null) {
					streamBuilder.append(oneLine + "\n");
					out.write(oneLine + "\n");
				}

				out.close();

				result = streamBuilder.toString();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Lines are rebuilt with "\n" endings, as in queryRSSFeed, so equals() can compare a cached
	 * feed with a fresh one. Any exception yields "".
	 */
	private String queryCache(){
		String result="";	

		try
		{
			FileInputStream fstream = new FileInputStream(VibeConstants.VIBE_READER_NEWS_CACHE_DIRECTORY+"/"+mVibeNewsUrl.getId()+".txt");
			// Get the object of DataInputStream
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String strLine;

			StringBuilder streamBuilder = new StringBuilder();

			strLine = null;
			while ((strLine = br.readLine()) != null)   {
				streamBuilder.append(strLine + "\n");
			}

			result = streamBuilder.toString();
			in.close();
		}catch (Exception e){//Catch exception if any
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * Matches only this feed's images by the "<id>_" prefix. For id 1, "1_a.jpg" matches and
	 * "12_a.jpg" does not.
	 */
	private class CacheImageFilter implements FileFilter {

		@Override
		public boolean accept(File file) {
			return file.isFile() && file.getName().startsWith(mVibeNewsUrl.getId() + "_");
		}
	}
}
