/*
 * Gives an ImageView a pressed-state image swap and a click listener, using drawable resource ids
 * resolved through the stored context.
 */
package symevia.helper.utilities;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.view.View;
import android.widget.ImageView;

public class ButtonImageToggler {
	Context mContext;

	public ButtonImageToggler(Context context) {
		this.mContext = context;
	}

	public void setImageResource(
			ImageView imgVI,
			int UNCLICKEDDrawable,
			int CLICKEDDRawable,
			View.OnClickListener onClickListener) {
		StateListDrawable imgSD = new StateListDrawable();
		// StateListDrawable uses the first state that matches, so not-pressed must come first; the
		// wildcard then catches the pressed case.
		imgSD.addState(new int[] { -android.R.attr.state_pressed },
				mContext.getResources().getDrawable(
						UNCLICKEDDrawable));
		imgSD.addState(
				StateSet.WILD_CARD,
				mContext.getResources().getDrawable(
						CLICKEDDRawable));
		imgVI.setImageDrawable(imgSD);
		imgVI.setOnClickListener(onClickListener);
	}
}
