package com.obrotix.android.android_aio_lite;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.obrotix.android.android_aio_lite";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "zhihui";
  public static final int VERSION_CODE = 6;
  public static final String VERSION_NAME = "1.7.0";
}
