/*
 * Imports an epub opened from outside the app. The incoming URI's path and file name go into
 * static fields, which stay readable through the getters after this screen closes. The file is
 * copied into the reader directory unless its path holds a ".." segment, and then the splash
 * screen is started.
 */
package org.velvalio.vibereader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;

import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeGlobalData;
import org.velvalio.vibereader.util.VibeFileUtility;
import org.velvalio.vsmart.R;

public class VibeFromFileEpubActivity extends Activity {
	
		// state, name and path of an epub opened from the file directory
		public static boolean mIsEpubFromFileDir = false;
		public static String mName = null;
		public static String mPath = null;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.splashscreen);
			
			VibeGlobalData.mVibeFromFileEpubActivity = this;
			// Static, so it stays true after this activity finishes until setIsEpubFromFileDir
			// resets it.
			mIsEpubFromFileDir = true;
			
			Intent intent = getIntent();
	        String lastSegment = intent.getData().getLastPathSegment();
	        // Keeps only the final name, e.g. "x.epub" from "/sdcard/books/x.epub".
	        mName = lastSegment != null ? new File(lastSegment).getName() : null;
		    mPath = intent.getData().getPath();
		    
		    // A path such as "/sdcard/../x.epub" fails this check, so nothing is copied but the
		    // splash screen still starts.
		    if (!hasParentSegment(mPath) && !"..".equals(mName)) {
			    // The file is read at the path the URI names, e.g. "/sdcard/x.epub".
			    File source = new File(mPath);
			    File destination = new File(VibeConstants.VIBE_READER_DIRECTORY + "/" + mName);
			    VibeFileUtility.copyFile(source, destination);
		    }
		    
		    startActivity(new Intent(this, VibeSplashActivity.class));
		    // Finishing removes this screen, so back does not return to it.
		    finish();
		}
		
		private static boolean hasParentSegment(String path) {
			if (path == null)
				return false;
			// Checks each "/"-separated segment, so a name like "a..b" is not matched.
			for (String segment : path.split("/")) {
				if ("..".equals(segment))
					return true;
			}
			return false;
		}
		
		public String getNameEpubFromFile(){
			return mName;
		}
		
		public void setIsEpubFromFileDir(boolean mIsEpubFromFileDir_) {
			mIsEpubFromFileDir = mIsEpubFromFileDir_;
		}
		
		public boolean isEpubFromFileDir() {
			return mIsEpubFromFileDir;
		}

}
