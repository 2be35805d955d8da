package org.velvalio.vibereader.model;

import android.graphics.Typeface;

/**
 * A font the notes can be written in, with the name shown in the font list.
 */
public class VSmartNoteFontStyle {

	private Typeface type;
	private String name;

	public VSmartNoteFontStyle(Typeface type, String name) {
		this.type = type;
		this.name = name;
	}

	public Typeface getType() {
		return type;
	}

	public String getName() {
		return name;
	}
}
