package com.accenture.main;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String APPLICATION_ID = "com.accenture.auditorex";
  public static final int VERSION_CODE = 19;
  public static final String VERSION_NAME = "uat-1.5.75";
}
