/*
 * Handles a server reply already split into string parts, given a context.
 */
package com.drabeto.incredigame.library;

import android.content.Context;

public interface ResponseDispatcher {
    public void dispatch(String[] parts, Context activity);
}
