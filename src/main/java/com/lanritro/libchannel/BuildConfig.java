package com.lanritro.libchannel;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lanritro.libchannel";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 110;
  public static final String VERSION_NAME = "1.0";
  public static final String BASE_URL = "https://banner.example";
  public static final String BASE_POINT_URL = "https://log.example/";
  public static final String GAME_ID = "iceFireDefense";
}
