package com.zenbetra.taste;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean LOG_DEBUG = false;
  public static final String APPLICATION_ID = "com.zenbetra.taste";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "c91";
  public static final int VERSION_CODE = 32;
  public static final String VERSION_NAME = "1.7.1";
}
