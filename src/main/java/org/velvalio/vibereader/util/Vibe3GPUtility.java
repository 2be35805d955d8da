package org.velvalio.vibereader.util;

import java.io.File;
import java.io.FilenameFilter;

import org.velvalio.vibereader.model.VibeBook;

/**
 * File filter for the reader's audio folder: accepts the 3GP recordings of one book. The recorder
 * names each recording after the book's UUID (see VibeRecorderUtility).
 */
public class Vibe3GPUtility implements FilenameFilter {

	private VibeBook mVibeBook;

	public Vibe3GPUtility(VibeBook vibeBook) {
		mVibeBook = vibeBook;
	}

	@Override
	public boolean accept(File dir, String name) {
		return name.toLowerCase().endsWith(VibeRecorderUtility.FILE_EXTENSION)
				&& name.startsWith(mVibeBook.getBookUUID());
	}
}
