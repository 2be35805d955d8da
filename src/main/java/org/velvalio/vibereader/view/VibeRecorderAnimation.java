/*
 * Starts and stops a frame animation on a toggle button's background, keeping the most recently
 * started drawable in a static field so stopAnimation can reach it.
 */
package org.velvalio.vibereader.view;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ToggleButton;

/**
 * Creates the animation for voice recorder
 */

public class VibeRecorderAnimation {
		
		static AnimationDrawable mailAnimation;
		
		
    	public static void animateRecorder(ToggleButton btn){
    		final AnimationDrawable anim = (AnimationDrawable)btn.getBackground();
    		mailAnimation = anim;
    		// Starting is posted to the button's queue, so it runs after the current call returns.
    		// A background that is not an AnimationDrawable makes the cast above throw.
    		btn.post(new Runnable() { public void run() {
                if(anim !=null){  
                anim.start();
                }
    		}});
                                
    	}
    	
    	public static void animateNow(ToggleButton btn, int res){
    		btn.setBackgroundResource(res);
    		VibeRecorderAnimation.animateRecorder(btn);
    	} 
    	
    	/**
    	 * Must follow an animateRecorder call, since the field starts out null.
    	 */
    	public static void stopAnimation(){
    		mailAnimation.stop();
    	}

}
