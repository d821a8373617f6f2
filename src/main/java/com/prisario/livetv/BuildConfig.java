package com.prisario.livetv;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.prisario.livetv";
  public static final String BUILD_TYPE = "release";

  public static final boolean IS_ADMIN = false;
  public static final String FLAVOR = "mobile";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "4.0-mobile";
}
