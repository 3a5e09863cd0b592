package com.drabeto.incredigame.library;

import android.app.Activity;

/**
 * Receives a reference to the current activity
 */
public interface ActivityAttacher {
    /**
     * Attaches the current activity
     * @param activity The current activity
     */
    void attach(Activity activity);
}
