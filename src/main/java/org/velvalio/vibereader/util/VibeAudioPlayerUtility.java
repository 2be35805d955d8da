package org.velvalio.vibereader.util;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

import org.velvalio.vibereader.model.VibeBook;

/**
 * Plays a recorded page audio file of the reader. Only one file plays at a time.
 */
public class VibeAudioPlayerUtility {

	private static MediaPlayer mPlayer;

	public static boolean isPlaying() {
		return mPlayer != null;
	}

	/**
	 * Plays the file at filePath from the start, stopping any audio already playing. When the file
	 * ends, the player is released and the book is marked as not playing.
	 */
	public static void playAudio(String filePath, final VibeBook vibeBook) {
		stopAudio();

		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(filePath);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopAudio();
					vibeBook.setIsNowPlaying(false);
				}
			});
			player.prepare();
			player.start();
			mPlayer = player;
		} catch (IOException e) {
			Log.d("TEST", "VibeAudioPlayerUtility: cannot play " + filePath + ": " + e.getMessage());
			player.release();
		}
	}

	public static void stopAudio() {
		if (mPlayer == null) {
			return;
		}

		MediaPlayer player = mPlayer;
		mPlayer = null;
		if (player.isPlaying()) {
			player.stop();
		}
		player.release();
	}
}
