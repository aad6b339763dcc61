package com.jalvadex.portablecamera;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.jalvadex.portablecamera";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "onatechportableline";
  public static final int VERSION_CODE = 187;
  public static final String VERSION_NAME = "3.4.5.187";
  public static final String API_TYPE = "device.vendor-cloud.example";
  public static final String API_SELECT_TYPE = "ontechline";
  public static final String API_HOST = "https://app.vendor-cloud.example";
  public static final String API_WEB = "https://www.vendor-site.example/static/";
  public static final String VERSION_TYPE = "";
  public static final boolean IS_CHINA_PUSH = false;
  public static final boolean IS_CHINA_SERVER = false;
  public static final boolean IS_CHINA_LANGUAGE = false;
  public static final boolean IS_CHINA_AREACODE = false;
  public static final boolean IS_DEBUG = false;
  public static final boolean LOOK_TYPE = true;
  public static final boolean RPCLOG_TYPE = false;
  public static final boolean IS_PLANT = false;
  public static final boolean IS_PORTABLE_CAM = true;
}
