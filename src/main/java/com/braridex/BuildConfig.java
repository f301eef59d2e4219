package com.braridex;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.braridex";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "hrt";
  public static final int VERSION_CODE = 32;
  public static final String VERSION_NAME = "6.06";
}
