package com.drabeto.incredigame.library;

/**
 * Marker interface
 */
public interface Tagged {
}
