/*
 * Plain holder of a label, icon and launch Intent, set through public fields.
 */
package org.velvalio.vibereader.model;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class VibeCropOption {
	public CharSequence 			title;
	public Drawable 				icon;
	public Intent 					appIntent;
}
