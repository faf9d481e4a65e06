/*
 * Wraps one shared asynchronous HTTP client for the app's server calls. Version lookups and
 * concert schedules are GET requests to paths under one of two base URLs, while firmware and seat
 * statistics are POSTed as form parameters to fixed URLs. Every call returns at once and reports
 * through the supplied handler.
 */
package com.brirafen.twice.Helper;

import com.brirafen.twice.Base.Constants;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class APIClient {

    /**
     * Shared by every method, so settings applied by one call stay in effect for the next.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Plain concatenation with no separator added, so any slash between base and path must come
     * from the base constant.
     */
    private static String getAbsoluteFrontServerUrl(String relativeUrl) {
        return Constants.FRONT_SERVER_BASEAPI_URL + relativeUrl;
    }

    private static String getAbsoluteMainServerUrl(String relativeUrl) {
        return Constants.MAIN_SERVER_BASEAPI_URL + relativeUrl;
    }

    // 固件升级
    public static void firmwareVersion(AsyncHttpResponseHandler responseHandler){
        // Each call resets retries to 1 and the timeout value to 5 before issuing its request,
        // since the client is shared.
        client.setMaxRetriesAndTimeout(1, 5);
        client.get(getAbsoluteMainServerUrl("firmwares/search/currentVersion"), null, responseHandler);
    }

    // 配置升级
    public static void appSettingVersion(AsyncHttpResponseHandler responseHandler){
        client.setMaxRetriesAndTimeout(1, 5);
        client.get(getAbsoluteMainServerUrl("version/search/currentVersion"), null, responseHandler);
    }

    // 皮肤升级
    public static void skinVersion(AsyncHttpResponseHandler responseHandler){
        client.setMaxRetriesAndTimeout(1, 5);
        client.get(getAbsoluteMainServerUrl("skins/search/currentVersion"), null, responseHandler);
    }

    // 获取main images version的最终版本
    public static void mainImageVersion(AsyncHttpResponseHandler responseHandler){
        client.setMaxRetriesAndTimeout(1, 5);
        client.get(getAbsoluteMainServerUrl("mainImages/search/currentVersion"), null, responseHandler);
    }

    // Current poster version (the test concert's poster)
    public static void posterVersion(AsyncHttpResponseHandler responseHandler){
        client.setMaxRetriesAndTimeout(1, 5);
        client.get(getAbsoluteMainServerUrl("posters/search/currentVersion"), null, responseHandler);
    }

    // 获取演唱会信息
    public static void concertSchedules(AsyncHttpResponseHandler responseHandler){
        client.setMaxRetriesAndTimeout(1, 5);
        // Unlike the version lookups, schedules come from the front server base URL.
        client.get(getAbsoluteFrontServerUrl("schedules/search/getConcertSchedules"), null, responseHandler);
    }

    // -----------------固件统计数据---------------------------------
    public static void firmwareStatistics(AsyncHttpResponseHandler responseHandler,
                                          String firmware_old_version,
                                          String firmware_new_version,
                                          boolean update_result){
        client.setMaxRetriesAndTimeout(1, 5);
        RequestParams params = new RequestParams();
        // User and device IDs are sent as empty strings, and device_type is fixed to "AOS" in both
        // statistics calls.
        params.put("user_id", "");
        params.put("device_id", "");
        params.put("device_type", "AOS");
        params.put("firmware_oldversion", firmware_old_version);
        params.put("firmware_newversion", firmware_new_version);

        // The outcome is sent twice: as a numeric flag, "1" or "0", and as a matching text label.
        if (update_result) {
            params.put("result", "1");
            params.put("result_string", "Sucess");
        } else {
            params.put("result", "0");
            params.put("result_string", "Fail");
        }

        // Posts to a complete URL from Constants rather than one built from a base path.
        client.post(Constants.FIRMWARE_STATISTICS_URL, params, responseHandler);
    }

    // -----------------Seat升级统计数据---------------------------------
    public static void seatStatistics(AsyncHttpResponseHandler responseHandler,
                                      String seat_data,
                                      String seat_string,
                                      String control_data,
                                      String concert_date){
        client.setMaxRetriesAndTimeout(1, 5);
        RequestParams params = new RequestParams();
        params.put("user_id", "");
        params.put("device_id", "");
        params.put("device_type", "AOS");
        // The four seat values are passed through as given, with no checks or formatting.
        params.put("seat_data", seat_data);
        params.put("seat_string", seat_string);
        params.put("control_data", control_data);
        params.put("concert_date", concert_date);
        client.post(Constants.SEAT_STATISTICS_URL, params, responseHandler);
    }
}
