package com.talderex.push;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.talderex.push";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 210;
  public static final String VERSION_NAME = "2.0.10";
  // Fields from build type: release
  public static final String BUILD_TIME = "2016-02-02 17:23:26";
  public static final String GIT_SHA = "9158981";
}
