package com.drabeto.incredigame.library;

/**
 * Something whose text can be set and read back as a string.
 */
public interface TextSource {
    void setText(String text);
    String getText();
}
