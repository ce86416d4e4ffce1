package com.tallerel.packhub;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.tallerel.packhub";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 260401;
  public static final String VERSION_NAME = "2026.4";
}
