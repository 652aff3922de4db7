package com.vallanix.bpresenter.bluetooth;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.vallanix.bpresenter.bluetooth";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "platform6wV2";
}
