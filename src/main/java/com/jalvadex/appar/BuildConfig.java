package com.jalvadex.appar;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.jalvadex.appar";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "onatechportableline";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "4.0";
  public static final String API_HOST = "https://app.camvendor.example";
  
  public static final String APPLICATION_ICON = "@mipmap/ic_yanyun_icon_app";
  public static final boolean IS_CHINA_AREACODE = Boolean.parseBoolean("false");
  public static final boolean IS_CHINA_LANGUAGE = Boolean.parseBoolean("false");
  public static final boolean IS_CHINA_PUSH = Boolean.parseBoolean("false");
  public static final boolean IS_CHINA_SERVER = Boolean.parseBoolean("false");
  public static final boolean IS_DEBUG = Boolean.parseBoolean("false");
  public static final String VERSION_TYPE = "";
  public static final boolean LOOK_TYPE = Boolean.parseBoolean("true");
  public static final boolean RPCLOG_TYPE = Boolean.parseBoolean("false");
  public static final String API_TYPE = "device.camvendor.example";
  public static final String API_SELECT_TYPE = "ontechline";
  public static final String API_WEB = "https://www.camvendor-web.example/static/";
  public static final boolean IS_PLANT = Boolean.parseBoolean("false");
  public static final boolean IS_PORTABLE_CAM = Boolean.parseBoolean("true");
}
