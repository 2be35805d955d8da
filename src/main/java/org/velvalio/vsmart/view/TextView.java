/*
 * A TextView whose layout-inflation constructor replaces the typeface with the Roboto Light face
 * from VibeFont.
 */
package org.velvalio.vsmart.view;

import android.content.Context;
import android.util.AttributeSet;

import org.velvalio.vibereader.model.VibeFont;

public class TextView  extends android.widget.TextView {

	public TextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setTypeface(VibeFont.getRobotoLightTypeFace(context));
	}
	
}
