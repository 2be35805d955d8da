/*
 * Runs VibeParser.loadBufferedData on a background thread, feeding it the book, a reader for its
 * content, the reader activity's web view and the profile's user name. Calling interrupt also
 * closes that reader, so a parse in progress stops on its next read.
 */
package org.velvalio.vibereader.logic;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;

import org.velvalio.vibereader.activity.VibeReaderActivity;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.model.VibeBook;
import org.xmlpull.v1.XmlPullParserException;

public class VibeBufferedPageLoader extends Thread implements Runnable {

	private Context mContext;
	private BufferedReader mBufferedReader;
	private VibeBook mVibeBook;
	
	public VibeBufferedPageLoader(Context context, VibeBook vibeBook, BufferedReader reader) {
		mContext = context;
		mBufferedReader = reader;
		mVibeBook = vibeBook;
	}
	
	@Override
	public void interrupt() {
		super.interrupt();
		try {
			mBufferedReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void run() {
		try {
			VibeReaderActivity activity = (VibeReaderActivity) mContext;
			VibeVSmartProfile profile = new VibeVSmartProfile(mContext);

			VibeParser.loadBufferedData(mVibeBook, mBufferedReader, activity.getWebView(), profile.getUName());
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
