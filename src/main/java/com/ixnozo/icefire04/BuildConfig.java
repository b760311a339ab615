package com.ixnozo.icefire04;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.tiho.icefire04";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "zhDb";
    public static final int VERSION_CODE = 119;
    public static final String VERSION_NAME = "1.1.9";
    public static final String CHANNEL_TYPE = "dangbei";
    public static final String FLAVOR_channel = "db";
    public static final String FLAVOR_version = "zh";
    public static final String AD_ADWORD_ID = "ca-app-pub-3940256099942544/5224354917";
}
