package com.vallanix.bpresenter.picture;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.vallanix.bpresenter.picture";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "platform6wV2";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "01.02.220322";
}
