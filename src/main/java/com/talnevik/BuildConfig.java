package com.talnevik;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.talnevik";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.0.396";
  public static final int VERSION_CODE = 396;
  public static final boolean IS_HERMES_ENABLED = true;
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = true;
}
