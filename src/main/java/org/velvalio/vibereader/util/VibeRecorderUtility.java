package org.velvalio.vibereader.util;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.model.VibeBook;
import org.velvalio.vibereader.model.VibeShelfBook;

/**
 * Records the voice for the page open in the reader into a 3GP file in the audio folder, and on
 * stop saves it as the page's audio in the book. Only one recording runs at a time.
 */
public class VibeRecorderUtility {

	public static final String FILE_EXTENSION = ".3gp";

	private static MediaRecorder mRecorder;
	private static String mFileName;

	public static boolean isRecording() {
		return mRecorder != null;
	}

	/**
	 * Starts recording into VIBE_READER_AUDIO_DIRECTORY, in a file named after the book UUID, the
	 * shelf entry and the start time.
	 */
	public static void startRecording(VibeShelfBook vibeShelfBook, VibeBook vibeBook) throws IOException {
		if (mRecorder != null) {
			return;
		}

		String fileName = vibeBook.getBookUUID() + "_" + vibeShelfBook.getColId() + "_"
				+ System.currentTimeMillis() + FILE_EXTENSION;

		MediaRecorder recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		recorder.setOutputFile(VibeConstants.VIBE_READER_AUDIO_DIRECTORY + fileName);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		try {
			recorder.prepare();
			recorder.start();
		} catch (IOException | RuntimeException e) {
			recorder.release();
			throw e;
		}

		mRecorder = recorder;
		mFileName = fileName;
		Log.d("TEST", "VibeRecorderUtility: recording " + fileName);
	}

	/**
	 * Stops the running recording, if any, and saves it as the audio of the book's current page.
	 * A recording too short to hold any data is deleted instead.
	 */
	public static void stopRecording(VibeBook vibeBook) {
		if (mRecorder == null) {
			return;
		}

		boolean isSaved = true;
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// stop() throws when nothing was recorded; the file is then unusable
			isSaved = false;
			new File(VibeConstants.VIBE_READER_AUDIO_DIRECTORY + mFileName).delete();
		}
		mRecorder.release();
		mRecorder = null;

		if (isSaved) {
			vibeBook.saveAudio(null, mFileName);
			// marks the page as having a recording again
			vibeBook.onCompare();
		}
		mFileName = null;
	}
}
