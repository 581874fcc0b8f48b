package com.videogo.constant;

/**
 * Build-wide switches of the SDK.
 */
public class Config {

    /** Debug output and test paths (such as the GCM test messages); off in this build. */
    public static final boolean DEBUG = false;
}
