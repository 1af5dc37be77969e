package com.ralrivia.jiletao;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.ralrivia.jiletao";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 125;
  public static final String VERSION_NAME = "1.2.2";
  public static final String OAK = "050ab3729409715d7a2c6cc382278c265";
}
