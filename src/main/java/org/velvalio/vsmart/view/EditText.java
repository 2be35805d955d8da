/*
 * An EditText that uses the Roboto Medium typeface from VibeFont. Both constructors set it, so the
 * face applies when inflated from XML and when created in code.
 */
package org.velvalio.vsmart.view;

import android.content.Context;
import android.util.AttributeSet;

import org.velvalio.vibereader.model.VibeFont;

public class EditText extends android.widget.EditText {

	public EditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setTypeface(VibeFont.getRobotoMediumTypeFace(context));
	}
	
	public EditText(Context context) {
		super(context);
		this.setTypeface(VibeFont.getRobotoMediumTypeFace(context));
	}
	
}
