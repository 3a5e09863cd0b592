package com.norvinex.appbooster.jar;

/**
 * Marks the SDK's classes that share its configuration.
 */
public interface af_Config {
}
