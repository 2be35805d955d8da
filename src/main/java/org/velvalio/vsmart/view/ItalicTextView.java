/*
 * A TextView whose layout-inflation constructor sets the Roboto Light Italic typeface from
 * VibeFont.
 */
package org.velvalio.vsmart.view;

import android.content.Context;
import android.util.AttributeSet;

import org.velvalio.vibereader.model.VibeFont;

public class ItalicTextView  extends android.widget.TextView {

	public ItalicTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setTypeface(VibeFont.getRobotoLightItalicTypeFace(context));
	}
	
}
