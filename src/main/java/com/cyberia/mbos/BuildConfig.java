package com.cyberia.mbos;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.cyberia.mbos";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "stable";
  public static final int VERSION_CODE = 53;
  public static final String VERSION_NAME = "4.2.7";
  public static final boolean IS_DEVTEST = false;
  public static final String DEFAULT_CHANNEL = "stable";
}
