/*
 * A Button whose layout-inflation constructor sets the Roboto Medium typeface from VibeFont.
 */
package org.velvalio.vsmart.view;

import android.content.Context;
import android.util.AttributeSet;

import org.velvalio.vibereader.model.VibeFont;

public class BoldButton extends android.widget.Button {

	public BoldButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setTypeface(VibeFont.getRobotoMediumTypeFace(context));
	}
	
}
