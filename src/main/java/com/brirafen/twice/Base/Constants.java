/*
 * Holds the app-wide settings. These cover the server base URLs and the download and API URLs
 * built from them, the BLE device names and scan period, and the activity and permission request
 * codes. They also cover the AWS IoT endpoint, topic, Cognito pool and region, and the names of
 * the local JSON version files.
 */
package com.brirafen.twice.Base;

import com.amazonaws.regions.Regions;

public class Constants {

    /**
     * These URL fields are not final. The derived URLs below are computed once, during class
     * initialization and in declaration order, so reassigning MAIN_SERVER later leaves the URLs
     * already built from it unchanged.
     */
    public static String FRONT_SERVER = "http://app.example:8080/";
    public static String MAIN_SERVER = "http://app.example:8080/";
    public static String API = "api/v1/";

    /**
     * Each server value ends in a slash and API has no leading one, so the join has single
     * slashes; for example CONCERT_SEATS_URL becomes MAIN_SERVER followed by
     * "api/v1/seats/search/current".
     */
    public static String FRONT_SERVER_BASEAPI_URL = Constants.FRONT_SERVER + Constants.API;
    public static String MAIN_SERVER_BASEAPI_URL = Constants.MAIN_SERVER + Constants.API;

    /**
     * The path builds up step by step: FIRMWARE_SERVER_URL becomes MAIN_SERVER followed by
     * "downloads/firmware/".
     */
    public static String DOWNLOAD_SERVER_URL = Constants.MAIN_SERVER + "downloads/";
    public static String FIRMWARE_SERVER_URL = Constants.DOWNLOAD_SERVER_URL + "firmware/";
    public static String IMAGE_MAIN_PROFILE_SERVER_URL = Constants.DOWNLOAD_SERVER_URL + "mainskin/profile/";
    public static String IMAGE_MAIN_BACKGROUND_SERVER_URL = Constants.DOWNLOAD_SERVER_URL + "mainskin/background/";
    public static String IMAGE_PROFILE_SERVER_URL = Constants.DOWNLOAD_SERVER_URL + "memberskin/profile/";
    public static String IMAGE_BACKGROUND_SERVER_URL = Constants.DOWNLOAD_SERVER_URL + "memberskin/background/";
    public static String CONCERT_SEATS_URL = Constants.MAIN_SERVER_BASEAPI_URL + "seats/search/current";
    public static String FIRMWARE_STATISTICS_URL = Constants.MAIN_SERVER_BASEAPI_URL + "user/update/firmwareStatistics";
    public static String SEAT_STATISTICS_URL = Constants.MAIN_SERVER_BASEAPI_URL + "user/update/seatStatistics";
    /**
     * Unlike the statistics URLs, this one leaves out the API segment and appends "poster/current"
     * straight to MAIN_SERVER.
     */
    public static String POSTER_CURRENT_URL = Constants.MAIN_SERVER + "poster/current";

    public static final String DEVICE_NAME_1 = "TWICE LIGHT STICK";
    public static final String DEVICE_NAME_2 = "TWICE OTA Update";
    public static final String DEVICE_NAME_3 = "ISCheerBong";
    public static final long SCAN_PERIOD = 10000;
    public static final String REQUEST_DEVICE_ADDRESS = "REQUEST_DEVICE_ADDRESS";

    public static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;
    public static final int PERMISSION_REQUEST_LOCATION_SOURCE_SETTINGS = 2;

    public static final int RESULT_ACTIVITY_CONNECT = 10;
    public static final int RESULT_ACTIVITY_QNA = 11;
    public static final int RESULT_ACTIVITY_SETTINGS = 12;
    public static final int RESULT_BLE_CONNECTION_TIMEOVER = 5;

    public static final int RESULT_NEED_FIRMWARE_INITIALIZE_UPDATE = 3;
    public static final String FACTORY_FIRMWARE_INITIALIZING = "";

    public static final int REQ_CODE_VERSION_UPDATE = 530;

    public static final int RESULT_ACTIVITY_PERMISSION_GUIDE = 112;
    public static final int RESULT_ACTIVITY_PERMISSION_BLUETOOTH = 113;
    public static final int RESULT_ACTIVITY_PERMISSION_LOCATION = 114;
    public static final int RESULT_ACTIVITY_PERMISSION_CAMERA = 115;

    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 10;

    public static final int REQUEST_PERMISSION_REQ_CODE = 34;

    // 연결할 엔드포인트
    public static final String MY_ENDPOINT = "iot-endpoint.example";

    // 수신할 토픽
    public static final String TWICE_TOPIC = "lightstick/twice/online";

    /**
     * Read by both Cognito credential providers in AWSIOTHandler, together with MY_REGION.
     */
    public static final String COGNITO_POOL_ID = "YOUR_COGNITO_IDENTITY_POOL_ID";

    // 예를 들어, Regions.US_EAST_1
    public static final Regions MY_REGION = Regions.AP_NORTHEAST_2;

    public static final String MAIN_JSON_NAME = "main_version.json";
    public static final String CONCERT_JSON_NAME = "current.json";
    /**
     * Skin_ViewPager_Adapter loads SKIN_JSON_NAME through DownloadHelper.loadLocalVersion; a null
     * result there makes it fall back to bundled drawables.
     */
    public static final String SKIN_JSON_NAME = "skin_version.json";
}
