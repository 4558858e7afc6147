/*
 * Animation listener whose start, end and repeat callbacks each only write a debug log line.
 * Because the class is not final, a subclass can override just the callback it needs.
 */
package com.melbetra.forest.listener;

import android.view.animation.Animation;

import com.symetia.rmmapdemo.utils.LogManager;

public class AnimationListenerImpl implements Animation.AnimationListener {

    private static final String TAG = AnimationListenerImpl.class.getSimpleName();

    @Override
    public void onAnimationStart( Animation animation ) {
      
        LogManager.d( TAG, "onAnimationStart" );
    }
 
    @Override
    public void onAnimationEnd( Animation animation ) {
       
        LogManager.d( TAG,  "onAnimationEnd" );
    }
 
    @Override
    public void onAnimationRepeat( Animation animation ) {
       
        LogManager.d( TAG,  "onAnimationRepeat" );
    }

}
