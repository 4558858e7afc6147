/*
 * Text watcher that writes a debug log line at each of the three edit phases and ignores the text,
 * positions and counts it receives.
 */
package com.melbetra.forest.listener;

import android.text.Editable;
import android.text.TextWatcher;

import com.symetia.rmmapdemo.utils.LogManager;

public class TextWatcherImpl implements TextWatcher {

    private static final String TAG = TextWatcherImpl.class.getSimpleName();

    /**
     * Public no-argument constructor, so the watcher can be created directly or subclassed to
     * override a single phase.
     */
    public TextWatcherImpl() {

    }

    @Override
    public void beforeTextChanged( CharSequence s, int start, int count, int after ) {
 
        LogManager.d( TAG,  "beforeTextChanged" );
    }
 
    @Override
    public void onTextChanged( CharSequence s, int start, int before, int count ) {
 
        LogManager.d( TAG,  "onTextChanged" );
    }
 
    @Override
    public void afterTextChanged( Editable s ) {
       
        LogManager.d( TAG,  "afterTextChanged" );
    }

}
