/*
 * Receives split reply parts, either alone or with an integer callback id.
 */
package com.drabeto.incredigame.library;

public interface ResultCallback {
    public void onResult(String[] parts);

    public void onResult(String[] parts, final int callbackId);
}
