/*
 * Wraps a File with a mutable selected flag; both fields are package-visible, so same-package code
 * can change them without the setters.
 */
package org.velvalio.vibereader.model;

import java.io.File;

public class VibeAvatarFile {
	File mFile;
	boolean isSelected;

	public VibeAvatarFile(File file, boolean isSelected) {
		mFile = file;
		this.isSelected = isSelected;
	}

	public void setFile(File file) {
		mFile = file;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public File getFile() {
		return mFile;
	}

	public boolean isSelected() {
		return isSelected;
	}
}
