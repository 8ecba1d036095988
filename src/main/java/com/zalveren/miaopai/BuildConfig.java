package com.zalveren.miaopai;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.zalveren.miaopai";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "P0001";
  public static final int VERSION_CODE = 101;
  public static final String VERSION_NAME = "1.0.1";
}
