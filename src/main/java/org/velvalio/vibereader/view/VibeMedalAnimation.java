/*
 * Plays a frame animation on an image view: animateNow clears its bitmap and sets the animation
 * resource as its background, then animateMedal starts that AnimationDrawable from a posted
 * Runnable.
 */
package org.velvalio.vibereader.view;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

public class VibeMedalAnimation {

	public static void animateMedal(final ImageView imageView) {

		// Start the animation from the view's message queue rather than directly
		final AnimationDrawable mailAnimation = (AnimationDrawable) imageView.getBackground();
		imageView.post(new Runnable() {
			public void run() {
				if (mailAnimation != null) {
					mailAnimation.start();
				}
			}
		});
	}

	public static void animateNow(final ImageView imageView, final int mImageResourceId) {

		imageView.setImageBitmap(null);
		imageView.setBackgroundResource(mImageResourceId);
		animateMedal(imageView);

	}

}
