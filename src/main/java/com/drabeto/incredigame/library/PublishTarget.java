/*
 * Implemented by an activity that can publish; FacebookManager casts to it.
 */
package com.drabeto.incredigame.library;

import android.app.Activity;

public interface PublishTarget<X extends Activity> {
    public void publish();
}
