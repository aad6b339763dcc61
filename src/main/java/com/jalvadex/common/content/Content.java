/*
 * Central constants for the app: preference keys, file and table names, permission request codes,
 * storage paths and web addresses, plus values that depend on the selected server stage. The stage
 * fields (ApiType, BaseUrl, BaseUrlType, VisionType, isChinaServer, isChinaAreCode) are computed
 * once, when the class loads, from integers read out of ADSharedPreferences through
 * PTCApplication.instance. That instance must therefore exist before Content is first used, and a
 * changed stage shows in these fields only after the process restarts. The getter methods reread
 * the preference on each call. The class also gives each device serial its own local RTSP port,
 * kept in a static map.
 */
package com.jalvadex.common.content;

import android.os.Environment;

import com.jalvadex.common.PTCApplication;
import com.jalvadex.common.utils.ADSharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class Content {


    public final static long KEY_CONNT_TIME = 300000;
    /**
     * Fixed at class load through getVisionTypeName; for example a stored stage of 3 gives
     * "onlypat", and an unknown stage gives an empty string.
     */
    public static final String ApiType = getVisionTypeName();

    /**
     * Compares two string literals, so the value is always false.
     */
    public static final boolean BUILD_TYPE = "release".equals("debug");



    /**
     * getDebugLog reads no preference and returns false, so this is always false.
     */
    public static final boolean isDebugLog = getDebugLog();
    /**
     * Each is true only when its preference (AREA_CODE, STAGE_SEVER) held 1 at class load; later
     * writes do not change them.
     */
    public static final boolean isChinaAreCode = getAreaCode();
    public static final boolean isChinaServer = getSever();
    /**
     * BaseUrl, BaseUrlType and VisionType are all derived from the Back_stage value read at load,
     * so together they describe one stage.
     */
    public static final String BaseUrl = getBasesURL();
    public static final String BaseUrlType = getBasesURLType();
    public static final String VisionType = getVisionType();


    public static final boolean isPortableCam = true;
    public static final boolean isLookCam = true;
    public static final boolean isPlant = false;
    public static final boolean isChinaLanguage = false;
    public static final boolean isChina = false;

    /**
     * BACK_STAGE_MANAGEMENT holds the stage number 0 to 4 used by the four switch methods below
     * and defaults to 0 when unset; STAGE_SEVER and AREA_CODE hold numeric switches.
     */
    public static final String BACK_STAGE_MANAGEMENT = "Back_stage";
    public static final String STAGE_SEVER = "jupsh";
    public static final String AREA_CODE = "isChinaAreCode";


    /**
     * Rereads the stage on each call and maps it to an https base address. Stages 0 and 2 give the
     * same host, and a value outside 0 to 4 matches no case and returns an empty string.
     */
    public static String getBasesURL() {
        String URL = "";
        int Back_stage = (int) ADSharedPreferences.get(PTCApplication.instance, Content.BACK_STAGE_MANAGEMENT, 0x00);
        switch (Back_stage) {
            case 0:
                URL = "https://app.camhub.example";
                break;
            case 1:
                URL = "https://app-dev.camhub.example";
                break;
            case 2:
                URL = "https://app.camhub.example";
                break;
            case 3:
                URL = "https://app-pat.camhub.example";
                break;
            case 4:
                URL = "https://app-sit.camhub.example";
                break;
        }
        return URL;
    }

    /**
     * Uses the same stage mapping as getBasesURL but returns a bare device host name with no
     * scheme.
     */
    public static String getBasesURLType() {
        String URL = "";
        int Back_stage = (int) ADSharedPreferences.get(PTCApplication.instance, Content.BACK_STAGE_MANAGEMENT, 0x00);
        switch (Back_stage) {
            case 0:
                URL = "device.camhub.example";
                break;
            case 1:
                URL = "device-dev.camhub.example";
                break;
            case 2:
                URL = "device.camhub.example";
                break;
            case 3:
                URL = "device-pat.camhub.example";
                break;
            case 4:
                URL = "device-sit.camhub.example";
                break;
        }
        return URL;
    }

    /**
     * Returns "dev", "pat" or "sit" for stages 1, 3 and 4, and an empty string for 0, 2 or any
     * other value.
     */
    public static String getVisionType() {
        int Back_stage = (int) ADSharedPreferences.get(PTCApplication.instance, Content.BACK_STAGE_MANAGEMENT, 0x00);
        String URL = "";
        switch (Back_stage) {
            case 0:
                URL = "";
                break;
            case 1:
                URL = "dev";
                break;
            case 2:
                URL = "";
                break;
            case 3:
                URL = "pat";
                break;
            case 4:
                URL = "sit";
                break;
        }
        return URL;
    }

    /**
     * Stages 0 and 2 share one name; values outside 0 to 4 give an empty string.
     */
    public static String getVisionTypeName() {
        int Back_stage = (int) ADSharedPreferences.get(PTCApplication.instance, Content.BACK_STAGE_MANAGEMENT, 0x00);
        String URL = "";
        switch (Back_stage) {
            case 0:
                URL = "ontechline";
                break;
            case 1:
                URL = "onlydev";
                break;
            case 2:
                URL = "ontechline";
                break;
            case 3:
                URL = "onlypat";
                break;
            case 4:
                URL = "onlysit";
                break;
        }
        return URL;
    }


    /**
     * Only a stored 1 gives true. A stored 0 or 2, an unset key (default 0) and any other number
     * give false; getAreaCode applies the same rule to AREA_CODE.
     */
    public static boolean getSever() {

        boolean type = false;
        int type1 = (int) ADSharedPreferences.get(PTCApplication.instance, Content.STAGE_SEVER, 0x00);
        switch (type1) {
            case 0:
                type = false;
                break;
            case 1:
                type = true;
                break;
            case 2:
                type = false;
                break;
        }

        return type;
    }

    public static boolean getAreaCode() {

        boolean type = false;
        int type1 = (int) ADSharedPreferences.get(PTCApplication.instance, Content.AREA_CODE, 0x00);
        switch (type1) {
            case 0:
                type = false;
                break;
            case 1:
                type = true;
                break;
            case 2:
                type = false;
                break;
        }

        return type;
    }

    public static boolean getDebugLog() {

        boolean type = false;


        return type;
    }


    /**
     * LANGUAGE_TYPE stores a locale string such as "en_US", and LANGUAGE_TYPE_T stores the
     * matching number 1, 2 or 3; RunningContext.setLanguesType writes both.
     */
    public static String LANGUAGE_TYPE = "Language_switching";
    public static String LANGUAGE_TYPE_T = "Language_swit";

    public static final String KEY_USER_INFO = "user_info";
    public static final String KEY_USER_HOUR_TIME = "zoneinfo";
    public static final int titleTextMinSize = 22;
    public static final int titleTextMaxSize = 30;

    public static final String KEY_USE_HOME = "home";
    public static final String KEY_USE_PIC = "home_pic";
    public static final String KEY_USE_VIDEO = "home_video";

    public static String DataBase_Table_Image = "image";
    public static String DataBase_Table_Videos = "video";


    /**
     * RunningContext also opens userName + "_" + this name, so each user gets a separate file; for
     * example user "abc" uses "abc_config".
     */
    public static final String SP_FILE_CONFIG = "config";
    public static final String SP_FILE_USER = "user";
    /**
     * RunningContext's getters read these keys and turn a missing string into an empty string.
     */
    public static final String SP_ACCOUNT = "account";
    public static final String SP_UUID = "aws_uuid_username";
    public static final String SP_TOKEN = "token";
    /**
     * Key for the stored password, which RunningContext.getPassword reads and doLogOut overwrites
     * with an empty string.
     */
    public static final String SP_FILE_PAAAWORK = "passworkrelease1.0onatechportableline";
    public static final String SP_VERSION = "version";
    public static final String SP_lONGIN_TYPE = "awstype";
    public static final String SP_TIME_DIFFER = "now_time";


    public static String APP_LOG_WRITER = "app_log";
    public static String APP_ALERTS_LIST = "alerts_list";

    public static String APP_ALERTS_DATA_LIST = "alerts_data_list";
    public static String APP_ALERTS_VIBRATE = "alerts_vibrate";
    public static String APP_ALERTS_NOTIFY = "alerts_notify";
    public static String APP_ALERTS_BOXES = "alerts_boxes";
    public static String APP_ALERTS_ICU = "alerts_icu";


    /**
     * Built from the external storage root at class load; CACHE_PATH resolves to the same
     * directory.
     */
    public static final String SAVE_IMAGE_PATH = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.jalvadex.portablecam/cache";

    public static String APP_AP_ERRE_LOG = "app_ap_code";

    public static final String KEY_PUSH_NOTIFICATION_LAST_FILE = "last_push_file";

    public static final String APP_LAST_NOTIFICATION = "last_notification";
    public static final String APP_DEVICE_INFO = "last_device_info";

    public static final String CACHE_PATH = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.jalvadex.portablecam/cache";


    public static final String h5_url = "https://www.camportal.example/static/";


    public static final String KEY_USER_LOGIN_INFO = "userLogininfo";


    public final static String KEY_REDISTER_COUNTRY = "custom:country";

    public final static String KEY_REDISTER_USERNAME = "username";
    public final static String KEY_REDISTER_EMAIL = "email";
    public final static String KEY_REDISTER_PHONE = "phone_number";


    /**
     * KEY_ALERTS_IS_PIN and KEY_DEVICES_IS_PIN hold the same string, so they address one
     * preference.
     */
    public final static String KEY_ALERTS_IS_PIN = "devices_pin";
    public static final String KEY_BRAINFRAME_LAST_COUNT = "brainframe_last_count";
    public static final String KEY_BRAINFRAME_FEATURES = "brainframe_features";
    public static final String KEY_LAST_BF_RESPONSE = "last_bf_response";


    public final static String KEY_ACCOUNT_TYPE = "custom:accountType";

    public final static String KEY_PARTER_ID = "custom:partnerId";
    public final static String KEY_PARTER_VAl = "1";

    public final static String KEY_ADVANCED_FILTER = "advanced_filter";
    public final static String KEY_DETECTION_PERSON = "detection_person";
    public final static String KEY_DETECTION_VEHICLE = "detection_vehicle";
    public final static String KEY_DETECTION_BIKE = "detection_bike";
    public final static String KEY_DETECTION_PET = "detection_pet";
    public final static String KEY_DETECTION_MASK = "detection_mask";


    public final static String KEY_DEVICES_IS_PIN = "devices_pin";
    public final static String KEY_DEVICES_IS_GRID = "devices_grid";
    public final static String KEY_DEVICES_IS_BIG = "devices_big";
    public final static String KEY_DEVICES_SELECTED_DEVICE = "devices_selected_device";


    public final static String KEY_VIDEOS_IS_GRID = "videos_grid";
    public final static String KEY_VIDEOS_IS_BIG = "videos_big";

    public final static String KEY_VIDEOS_SELECTED_DEVICE = "videos_selected_device";


    public final static String KEY_WEBVIEW_SHOP = "http://www.amazon.com/portablecamera";

    /**
     * Permission request codes; each value is distinct, so a result callback can tell which
     * request it answers.
     */
    public final static int PERMISSIONS_CAMERA_CODE = 112;
    public final static int PERMISSIONS_RECORD_CODE = 113;

    public final static int PERMISSIONS_READ_CODE = 115;

    public final static int PERMISSIONS_POSITION = 116;


    public final static int PERMISSIONS_READ_CAMERA_CODE = 117;


    public final static String KEY_USE_LEGACY_WIFI = "use_legacy_wifi";


    public final static String KEY_PLAY_LAST_TIME = "last_play_time";
    public final static String KEY_DEBUG_LOG = "debuglog";

    public final static String KEY_LAST_URL = "last_URL";
    public final static String KEY_LAST_URL_TIME = "last_URL_time";

    public final static String KEY_LOCALE = "locale";

    public static String MESSAGE_RECEIVED_ACTION = "com.jalvadex.portablecam.myYouMen.refresh";

    public static boolean isPlay=false;

    public static String getPlayHost(String deviceSn) {
        return playHost + Content.getLocalPort(deviceSn) + "/";
    }

    /**
     * Drops every assignment, so numbering restarts at fLocalPort and a device may receive a
     * different port than before.
     */
    public static void clearLocalPorts(){
        localPorts.clear();
    }

    // Each device gets its own local port, handed out in order starting at fLocalPort.
    public static int getLocalPort(String deviceSn) {
        // The port depends on the order of first requests. A known serial keeps its port; a new
        // serial gets fLocalPort plus the number of ports already assigned, so the third distinct
        // serial gets 10554 + 2 = 10556.
        int localPort;
        if(localPorts.containsKey(deviceSn)) {
            localPort = localPorts.get(deviceSn);
        } else {
            localPort = fLocalPort + localPorts.size();
            localPorts.put(deviceSn, localPort);
        }
        return localPort;
    }

    /**
     * Ignores the serial; every device uses remote port 554.
     */
    public static int getRemotePort(String deviceSn) {
        return  554;
    }

    private static int fLocalPort = 10554;
    // The tunnels' local end is on this phone; the setting tunnel.host names the address it listens on.
    private static String playHost = "rtsp://" + System.getProperty("tunnel.host", "127.0.0.1") + ":";
    /**
     * Maps each serial to its local port for the life of the process, until clearLocalPorts runs;
     * only getLocalPort adds entries.
     */
    private static Map<String, Integer> localPorts = new HashMap<>();




}
