/*
 * Keeps the app's settings and the current concert ticket in the default SharedPreferences, with
 * one typed getter and setter pair per key. Objects come from getInstance, which builds one shared
 * object on its first call, or from from(), which builds a fresh one each time. Both kinds read
 * and write the same default preferences, but the ticket held by putExtraConcertAllData lives only
 * in the one object's memory. setConcertAllData and getConcertAllData move a whole ticket between
 * a StadiumActivity.ConcertAllData and the separate concert keys, and ticketValidData judges the
 * saved date through checkPlaceInfoDate. The class also checks the location and Bluetooth
 * permissions the running platform version needs, and shows a one-button alert.
 */
package com.brirafen.twice.Helper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.brirafen.twice.R;
import com.brirafen.twice.Stadium.StadiumActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GeneralHelper extends Application {
    private static final String LogTag = "GeneralHelper";

    /**
     * Preference key names: the string, not the constant's name, is what gets saved, so changing a
     * string leaves values written under the old one unread.
     */
    private static final String KEY_LAST_APP_VERSION_CHECK = "LAST_APP_VERSION_CHECK";
    private static final String KEY_SKIN_DOWNLOAD = "SKIN_DOWNLOAD";
    private static final String KEY_CURRENT_SKIN_IDX = "CURRENT_SKIN_IDX";
    private static final int DEF_CURRENT_SKIN_IDX = 100;
    /**
     * Device values are saved under the "LAST_DEVICE_UUID" string, so setLastDevice and
     * getLastDevice must keep using this same constant to meet.
     */
    private static final String KEY_LAST_DEVICE_ADDR = "LAST_DEVICE_UUID";
    private static final String KEY_PLACE_INFO = "PLACE_INFO";
    private static final String KEY_PLACE_NAME = "PLACE_NAME";
    private static final String KEY_INFO_JSON_VER = "INFO_JSON_VER";
    private static final String KEY_INFO_TICKET_INPUT_MODE = "INFO_TICKET_INPUT_MODE";
    private static final int DEF_INFO_TICKET_INPUT_MODE = 0;
    private static final String KEY_INFO_HOME_LIGHT_MODE = "INFO_HOME_LIGHT_MODE";
    private static final int DEF_INFO_HOME_LIGHT_MODE = 0;
    private static final String KEY_INFO_MAIN_SKIN_VER = "INFO_MAIN_SKIN_VER";
    private static final String KEY_INFO_MEMBER_SKIN_VER = "INFO_MEMBER_SKIN_VER";
    private static final String KEY_INFO_YOUTUBE_URL = "INFO_YOUTUBE_URL";
    /**
     * Default that getYoutubeUrl returns until a URL is saved; INFO_GOOGLE_STORE_URL plays the
     * same part for getGoogleStoreUrl.
     */
    private static final String INFO_YOUTUBE_URL = "https://www.youtube.com/channel/YOUTUBE_CHANNEL_ID";
    private static final String KEY_INFO_GOOGLE_STORE_URL = "INFO_GOOGLE_STORE_URL";
    private static final String INFO_GOOGLE_STORE_URL = "https://play.google.com/store/apps/details?id=com.example.led";
    private static final String KEY_INFO_PIN1 = "INFO_PIN1";
    private static final String KEY_INFO_PIN2 = "INFO_PIN2";
    /**
     * setConcertID and getConcertID use this key, so the concert ID is saved under the
     * "CONCERT_JSON_VER" string.
     */
    private static final String KEY_CONCERT_JSON_VER = "CONCERT_JSON_VER";
    private static final String KEY_CONCERT_SECTION_LEVEL = "CONCERT_SECTION_LEVEL";
    private static final String KEY_CONCERT_NAME = "CONCERT_NAME";
    private static final String KEY_CONCERT_DATE = "CONCERT_DATE";
    private static final String KEY_CONCERT_DATE_INDEX = "CONCERT_DATE_INDEX";
    private static final String KEY_CONCERT_TYPE = "CONCERT_TYPE";
    private static final String KEY_CONCERT_SECTION_TYPE = "CONCERT_SECTION_TYPE";
    private static final String KEY_CONCERT_ZONE = "CONCERT_ZONE";
    private static final String KEY_CONCERT_ZONE_INDEX = "CONCERT_ZONE_INDEX";
    private static final String KEY_CONCERT_ROW = "CONCERT_ROW";
    private static final String KEY_CONCERT_ROW_INDEX = "CONCERT_ROW_INDEX";
    private static final String KEY_CONCERT_SEAT = "CONCERT_SEAT";
    private static final String KEY_CONCERT_SEAT_INDEX = "CONCERT_SEAT_INDEX";
    private static final String KEY_CONCERT_CONTROLDATA = "CONCERT_CONTROLDATA";
    private static final String KEY_CONCERT_STADIUM_NAME = "CONCERT_STADIUM_NAME";
    private static final String KEY_CONCERT_STADIUM_SERVERADDR = "CONCERT_STADIUM_SERVERADDR";
    private static final String KEY_SERVER_PRIVACY_URL = "SERVER_PRIVACY_URL";
    private static final String KEY_AGREE_LOCAL_PERMISSION_GUIDE = "AGREE_LOCAL_PERMISSION_GUIDE";
    /**
     * The int flags default to 0 when nothing is saved, while the version defaults below are the
     * string "1.0".
     */
    private static final int DEF_AGREE_LOCAL_PERMISSION_GUID = 0;
    private static final String KEY_SERVER_PERMISSION_GUIDE_VERSION = "SERVER_PERMISSION_GUIDE_VERSION";
    private static final String DEF_SERVER_PERMISSION_GUIDE_VERSION = "1.0";
    private static final String KEY_SERVER_PERMISSION_GUIDE_URL = "SERVER_PERMISSION_GUIDE_URL";
    private static final String KEY_SERVER_OPEN_SOURCE_LIST_URL = "SERVER_OPEN_SOURCE_LIST_URL";
    private static final String KEY_LOCAL_PERMISSION_GUIDE_VERSION = "LOCAL_PERMISSION_GUIDE_VERSION";
    private static final String DEF_LOCAL_PERMISSION_GUIDE_VERSION = "1.0";
    private static final String KEY_APP_USE_INAPP_UPDATE = "APP_USE_INAPP_UPDATE";
    private static final int DEF_APP_USE_INAPP_UPDATE = 0;
    private static final String KEY_FIRMWARE_SERVER_VER = "FIRMWARE_SERVER_VER";
    private static final String DEF_FIRMWARE_SERVER_VER = "1.0";
    private static final String KEY_APP_POSTER_VER = "APP_POSTER_VER";
    private static final String KEY_APP_USE_POSTER = "APP_USE_POSTER";
    private static final int DEF_APP_USE_POSTER = 0;
    private static final String KEY_APP_USE_FIRMWAREINIT = "APP_USE_FIRMWAREINIT";
    private static final int DEF_APP_USE_FIRMWAREINIT = 0;

    /**
     * Shared object built by getInstance; null until its first call and never reset in this class.
     */
    private static GeneralHelper instance = null;
    /**
     * Default preferences of the context given at construction; every getter and setter goes
     * through it.
     */
    private SharedPreferences sharedPref;

    /**
     * In-memory ticket only: it is never written to preferences, so it is gone when the process
     * ends and is not seen by other GeneralHelper objects.
     */
    private StadiumActivity.ConcertAllData mConcertAllDataTemp;

    /**
     * Double-checked creation: the outer test skips the lock once the object exists, and the inner
     * test stops two threads that both passed the outer test from each building one. Only the
     * first caller's context is used; contexts passed later are ignored.
     */
    public static GeneralHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (GeneralHelper.class) {
                if (instance == null) {
                    instance = new GeneralHelper(context);
                }
            }
        }
        return instance;
    }

    private GeneralHelper() {}

    /**
     * Only fetches the default preferences from the context; the context itself is not kept in a
     * field.
     */
    private GeneralHelper(Context context) {
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Returns true only when the saved concert date is non-empty and checkPlaceInfoDate returns
     * false for it, that is, the day is already past or the text does not parse as a date. An
     * empty date or a day still to come gives false.
     */
    public boolean ticketValidData() {
        if (checkPlaceInfoDate(getConcertDate()) || TextUtils.isEmpty(getConcertDate())) {
            return false;
        }

        Log.d(LogTag, "clear setConcertAllData");
        return true;
    }

    /**
     * Same test as ticketValidData() applied to a caller-supplied date instead of the saved one;
     * null gives false, since checkPlaceInfoDate returns false for it and TextUtils.isEmpty counts
     * null as empty.
     */
    public boolean ticketValidData(String date) {
        if (checkPlaceInfoDate(date) || TextUtils.isEmpty(date)) {
            return false;
        }

        Log.d(LogTag, "clear setConcertAllData");
        return true;
    }

    /**
     * True when the given day, taken up to 23:59, is now or later; false for null or empty input,
     * for text that is no date and for days already past.
     */
    public boolean checkPlaceInfoDate(String placeInfoDate) {
        if (TextUtils.isEmpty(placeInfoDate)) {
            return false;
        }

        // Dashes are dropped and 2359 appended so the text fits the twelve-digit yyyyMMddHHmm
        // pattern: a year-month-day date with dashes becomes eight digits plus 2359, which keeps
        // the whole day valid until its last minute.
        placeInfoDate = placeInfoDate.replaceAll("-", "") + "2359";
        Log.d(LogTag, "" + placeInfoDate);

        // Parses in the default time zone and is lenient by default, so out-of-range fields roll
        // over into the next month or year instead of failing; parse also needs only a leading
        // part of the text to match.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
        // Current moment to the millisecond, while the parsed day sits at 23:59:00.000, so the two
        // are equal only at that exact millisecond.
        long now = System.currentTimeMillis();
        Date currentDate = new Date(now);
        Log.d(LogTag, "currentDate = " + currentDate);

        Date placeDate = null;
        try {
            placeDate = formatter.parse(placeInfoDate);
        } catch (ParseException e) {
            // Text that is no date (e.g. a QR code that is no ticket) is no valid day.
            return false;
        }

        // Positive or zero means the day's 23:59 has not passed yet, and both give true below;
        // only a negative result gives false.
        int compare = placeDate.compareTo(currentDate);

        if (compare > 0) {
            Log.d(LogTag, "placeDate > currentDate");
            return true;
        } else if (compare < 0) {
            Log.d(LogTag, "placeDate < currentDate");
            return false;
        } else {
            Log.d(LogTag, "placeDate = currentDate");
            return true;
        }
    }


    /**
     * Builds a new object on every call, apart from the getInstance one: it shares the saved
     * preferences but not the in-memory ticket set by putExtraConcertAllData.
     */
    public static GeneralHelper from(Context context) {
        return new GeneralHelper(context);
    }

    public void setLastAppVersionCheck(String sLastAppVersionCheck) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read right after sees the new value; every setter here works this way.
        sharedPref.edit().putString(KEY_LAST_APP_VERSION_CHECK, sLastAppVersionCheck).apply();
    }

    public String getLastAppVersionCheck() {
        // Empty string when no check has been saved.
        return sharedPref.getString(KEY_LAST_APP_VERSION_CHECK, "");

    }

    public void setSkinDownload(boolean isSkinDownload) {
        sharedPref.edit().putBoolean(KEY_SKIN_DOWNLOAD, isSkinDownload).apply();
    }

    public boolean getSkinDownload() {
        return sharedPref.getBoolean(KEY_SKIN_DOWNLOAD, false);
    }

    public void setCurrentSkinIdx(int currentSkinIdx) {
        sharedPref.edit().putInt(KEY_CURRENT_SKIN_IDX, currentSkinIdx).apply();
    }

    public int getCurrentSkinIdx() {
        // Returns 100 when no skin index has been saved.
        return sharedPref.getInt(KEY_CURRENT_SKIN_IDX, DEF_CURRENT_SKIN_IDX);
    }

    public void setLastDevice(String sDevice) {
        sharedPref.edit().putString(KEY_LAST_DEVICE_ADDR, sDevice).apply();
    }

    public String getLastDevice() {
        // Null, not empty, when no device has been saved, unlike most string getters here.
        return sharedPref.getString(KEY_LAST_DEVICE_ADDR, null);
    }


    public void setPlaceInfo(String sPlaceInfo) {
        sharedPref.edit().putString(KEY_PLACE_INFO, sPlaceInfo).apply();
    }

    public String getPlaceInfo() {
        // Reads the same key twice, once for the log and once for the result; null when nothing is
        // saved.
        Log.d("공연장 정보", "" + sharedPref.getString(KEY_PLACE_INFO, null));
        return sharedPref.getString(KEY_PLACE_INFO, null);
    }


    public void setPlaceResId(int placeResId) {
        // The resource ID is saved under the "PLACE_NAME" key; getPlaceResId reads it from there
        // and returns 0 when absent.
        sharedPref.edit().putInt(KEY_PLACE_NAME, placeResId).apply();
    }

    public int getPlaceResId() {
        // The log shows the saved place info text, not the resource ID that is returned.
        Log.d("공연장 정보", "" + sharedPref.getString(KEY_PLACE_INFO, null));
        return sharedPref.getInt(KEY_PLACE_NAME, 0);
    }

    public void setSeatFileVersion(String version) {
        sharedPref.edit().putString(KEY_INFO_JSON_VER, version).apply();
    }

    public String getSeatFileVersion() {
        return sharedPref.getString(KEY_INFO_JSON_VER, "");
    }

    public void setAppUseQRcode(int useQRcode) {
        // Saved as an int under the ticket input mode key; 0 when never set.
        sharedPref.edit().putInt(KEY_INFO_TICKET_INPUT_MODE, useQRcode).apply();
    }

    public int getAppUseQRcode() {
        return sharedPref.getInt(KEY_INFO_TICKET_INPUT_MODE, DEF_INFO_TICKET_INPUT_MODE);
    }

    public void setUseLightControl(int useLightControl) {
        sharedPref.edit().putInt(KEY_INFO_HOME_LIGHT_MODE, useLightControl).apply();
    }

    public int getUseLightControl() {
        return sharedPref.getInt(KEY_INFO_HOME_LIGHT_MODE, DEF_INFO_HOME_LIGHT_MODE);
    }

    public void setMainSkinVersion(String skinVersion) {
        sharedPref.edit().putString(KEY_INFO_MAIN_SKIN_VER, skinVersion).apply();
    }

    public String getMainSkinVersion() {
        return sharedPref.getString(KEY_INFO_MAIN_SKIN_VER, "");
    }

    public void setMemberSkinVersion(String skinVersion) {
        sharedPref.edit().putString(KEY_INFO_MEMBER_SKIN_VER, skinVersion).apply();
    }

    public String getMemberSkinVersion() {
        return sharedPref.getString(KEY_INFO_MEMBER_SKIN_VER, "");
    }

    public void setYoutubeUrl(String youtubeUrl) {
        sharedPref.edit().putString(KEY_INFO_YOUTUBE_URL, youtubeUrl).apply();
    }

    public String getYoutubeUrl() {
        // Falls back to the built-in channel URL until one is saved; getGoogleStoreUrl works the
        // same way with its own default.
        return sharedPref.getString(KEY_INFO_YOUTUBE_URL, INFO_YOUTUBE_URL);
    }

    public void setGoogleStoreUrl(String googleStoreUrl) {
        sharedPref.edit().putString(KEY_INFO_GOOGLE_STORE_URL, googleStoreUrl).apply();
    }

    public String getGoogleStoreUrl() {
        return sharedPref.getString(KEY_INFO_GOOGLE_STORE_URL, INFO_GOOGLE_STORE_URL);
    }

    public void setPin1(int pin) {
        sharedPref.edit().putInt(KEY_INFO_PIN1, pin).apply();
    }

    public int getPin1() {
        // 0 when no value has been saved; getPin2 behaves the same for its own key.
        return sharedPref.getInt(KEY_INFO_PIN1, 0);
    }

    public void setPin2(int pin) {
        sharedPref.edit().putInt(KEY_INFO_PIN2, pin).apply();
    }

    public int getPin2() {
        return sharedPref.getInt(KEY_INFO_PIN2, 0);
    }

    /* 티켓 */

    public void setConcertID(String concertId) {
        sharedPref.edit().putString(KEY_CONCERT_JSON_VER, concertId).apply();
    }

    public String getConcertID() {
        return sharedPref.getString(KEY_CONCERT_JSON_VER, "");
    }

    public void setConcertSectionLevel(String ConcertSectionLevel) {
        sharedPref.edit().putString(KEY_CONCERT_SECTION_LEVEL, ConcertSectionLevel).apply();
    }

    public String getConcertSectionLevel() {
        return sharedPref.getString(KEY_CONCERT_SECTION_LEVEL, "");
    }

    public void setConcertName(String concertName) {
        sharedPref.edit().putString(KEY_CONCERT_NAME, concertName).apply();
    }

    public String getConcertName() {
        return sharedPref.getString(KEY_CONCERT_NAME, "");
    }

    public void setConcertDate(String concertDate) {
        sharedPref.edit().putString(KEY_CONCERT_DATE, concertDate).apply();
    }

    /**
     * Empty when no ticket has been saved, in which case ticketValidData() returns false.
     */
    public String getConcertDate() {
        return sharedPref.getString(KEY_CONCERT_DATE, "");
    }


    public void setConcertDateIndex(int concertDateIndex) {
        sharedPref.edit().putInt(KEY_CONCERT_DATE_INDEX, concertDateIndex).apply();
    }

    public int getConcertDateIndex() {
        // Index getters default to 0 when unsaved, which cannot be told apart from a saved index
        // of 0.
        return sharedPref.getInt(KEY_CONCERT_DATE_INDEX, 0);
    }


    public void setConcertType(String concertType) {
        sharedPref.edit().putString(KEY_CONCERT_TYPE, concertType).apply();
    }

    public String getConcertType() {
        return sharedPref.getString(KEY_CONCERT_TYPE, "");
    }

    public void setConcertSectionType(String ConcertSectionType) {
        sharedPref.edit().putString(KEY_CONCERT_SECTION_TYPE, ConcertSectionType).apply();
    }

    public String getConcertSectionType() {
        return sharedPref.getString(KEY_CONCERT_SECTION_TYPE, "");
    }

    public void setConcertZone(String ConcertZone) {
        sharedPref.edit().putString(KEY_CONCERT_ZONE, ConcertZone).apply();
    }

    public String getConcertZone() {
        return sharedPref.getString(KEY_CONCERT_ZONE, "");
    }


    public void setConcertZoneIndex(int ConcertZoneIndex) {
        sharedPref.edit().putInt(KEY_CONCERT_ZONE_INDEX, ConcertZoneIndex).apply();
    }

    public int getConcertZoneIndex() {
        return sharedPref.getInt(KEY_CONCERT_ZONE_INDEX, 0);
    }


    public void setConcertRow(String ConcertRow) {
        sharedPref.edit().putString(KEY_CONCERT_ROW, ConcertRow).apply();
    }

    public String getConcertRow() {
        return sharedPref.getString(KEY_CONCERT_ROW, "");
    }


    public void setConcertRowIndex(int ConcertRowIndex) {
        sharedPref.edit().putInt(KEY_CONCERT_ROW_INDEX, ConcertRowIndex).apply();
    }

    public int getConcertRowIndex() {
        return sharedPref.getInt(KEY_CONCERT_ROW_INDEX, 0);
    }


    public void setConcertSeat(String ConcertSeat) {
        sharedPref.edit().putString(KEY_CONCERT_SEAT, ConcertSeat).apply();
    }

    public String getConcertSeat() {
        return sharedPref.getString(KEY_CONCERT_SEAT, "");
    }

    public void setConcertSeatIndex(int ConcertSeatIndex) {
        sharedPref.edit().putInt(KEY_CONCERT_SEAT_INDEX, ConcertSeatIndex).apply();
    }

    public int getConcertSeatIndex() {
        return sharedPref.getInt(KEY_CONCERT_SEAT_INDEX, 0);
    }


    public void setConcertControlData(String ConcertControlData) {
        sharedPref.edit().putString(KEY_CONCERT_CONTROLDATA, ConcertControlData).apply();
    }

    public String getConcertControlData() {
        // Empty when no control data has been saved; getConcertAllData passes this value on as is.
        return sharedPref.getString(KEY_CONCERT_CONTROLDATA, "");
    }

    public void setSelectConcertStadiumName(String stadiumName) {
        sharedPref.edit().putString(KEY_CONCERT_STADIUM_NAME, stadiumName).apply();
    }

    public String getSelectConcertStadiumName() {
        return sharedPref.getString(KEY_CONCERT_STADIUM_NAME, "");
    }

    public void setSelectConcertStadiumServerAddr(String serverAddr) {
        sharedPref.edit().putString(KEY_CONCERT_STADIUM_SERVERADDR, serverAddr).apply();
    }

    public String getConcertConcertStadiumServerAddr() {
        // Reads the key written by setSelectConcertStadiumServerAddr despite the different method
        // name.
        return sharedPref.getString(KEY_CONCERT_STADIUM_SERVERADDR, "");

    }

    //개인 정보 보호 URL 받아오기
    public void setPrivacyUrl(String url) {
        sharedPref.edit().putString(KEY_SERVER_PRIVACY_URL, url).apply();
    }

    public String getPrivacyUrl() {
        return sharedPref.getString(KEY_SERVER_PRIVACY_URL, "");

    }

    /* 권한 설명 페이지 */
    public void setAgreeLocalPermissionGuide(int agreePermission) {
        sharedPref.edit().putInt(KEY_AGREE_LOCAL_PERMISSION_GUIDE, agreePermission).apply();

    }

    public int getAgreeLocalPermissionGuide() {
        // 0 until setAgreeLocalPermissionGuide saves another value.
        return sharedPref.getInt(KEY_AGREE_LOCAL_PERMISSION_GUIDE, DEF_AGREE_LOCAL_PERMISSION_GUID);

    }

    public void setServerPermissionGuideVersion(String version) {
        sharedPref.edit().putString(KEY_SERVER_PERMISSION_GUIDE_VERSION, version).apply();

    }

    public String getServerPermissionGuideVersion() {
        // The server and local guide versions both default to "1.0", so before either is saved
        // they hold the same text.
        return sharedPref.getString(KEY_SERVER_PERMISSION_GUIDE_VERSION, DEF_SERVER_PERMISSION_GUIDE_VERSION);

    }

    public void setPermissionGuideUrl(String url) {
        sharedPref.edit().putString(KEY_SERVER_PERMISSION_GUIDE_URL, url).apply();

    }

    public String getPermissionGuideUrl() {
        return sharedPref.getString(KEY_SERVER_PERMISSION_GUIDE_URL, "");

    }

    /* 오픈소스 페이지 */
    public void setOpenSourceListUrl(String url) {
        sharedPref.edit().putString(KEY_SERVER_OPEN_SOURCE_LIST_URL, url).apply();

    }

    public String getOpenSourceListUrl() {
        return sharedPref.getString(KEY_SERVER_OPEN_SOURCE_LIST_URL, "");

    }


    public void setLocalPermissionGuideVersion(String version) {
        sharedPref.edit().putString(KEY_LOCAL_PERMISSION_GUIDE_VERSION, version).apply();

    }

    public String getLocalPermissionGuideVersion() {
        return sharedPref.getString(KEY_LOCAL_PERMISSION_GUIDE_VERSION, DEF_LOCAL_PERMISSION_GUIDE_VERSION);

    }

    public void setAppUseInAppUpdate(int useInAppUpdate) {
        sharedPref.edit().putInt(KEY_APP_USE_INAPP_UPDATE, useInAppUpdate).apply();

    }

    public int getAppUseInAppUpdateUpdate() {
        // Reads the key written by setAppUseInAppUpdate; 0 when unsaved.
        return sharedPref.getInt(KEY_APP_USE_INAPP_UPDATE, DEF_APP_USE_INAPP_UPDATE);

    }

    public void setFirmwareServerVersion(String version) {
        sharedPref.edit().putString(KEY_FIRMWARE_SERVER_VER, version).apply();

    }

    public String getFirmwareServerVersion() {
        return sharedPref.getString(KEY_FIRMWARE_SERVER_VER, DEF_FIRMWARE_SERVER_VER);

    }

    public void setPosterVersion(String version) {
        sharedPref.edit().putString(KEY_APP_POSTER_VER, version).apply();
    }

    public String getPosterVersion() {
        // Defaults to the firmware version default, the string "1.0", when no poster version is
        // saved.
        return sharedPref.getString(KEY_APP_POSTER_VER, DEF_FIRMWARE_SERVER_VER);

    }

    public void setAppUsePoster(int usePoster) {
        sharedPref.edit().putInt(KEY_APP_USE_POSTER, usePoster).apply();

    }

    public int getAppUsePoster() {
        return sharedPref.getInt(KEY_APP_USE_POSTER, DEF_APP_USE_POSTER);

    }

    public void setAppUseFirmwareInit(int firmwareInit) {
        sharedPref.edit().putInt(KEY_APP_USE_FIRMWAREINIT, firmwareInit).apply();

    }

    public int getAppUseFirmwareInit() {
        return sharedPref.getInt(KEY_APP_USE_FIRMWAREINIT, DEF_APP_USE_FIRMWAREINIT);

    }

    /**
     * Returns the PackageManager constant PERMISSION_DENIED as soon as one needed permission is
     * missing, otherwise PERMISSION_GRANTED; callers compare the int with those constants.
     */
    public int hasLocationPermissions(Context context) {
        // On Android 10 (Q) and later both coarse and fine location are needed; below it coarse
        // location alone is checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                return PackageManager.PERMISSION_DENIED;
            }
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                return PackageManager.PERMISSION_DENIED;
            }

            // From Android 12 (S) the runtime Bluetooth scan and connect permissions are needed as
            // well, checked after the two location ones.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_DENIED) {
                    return PackageManager.PERMISSION_DENIED;
                }

                if (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_DENIED) {
                    return PackageManager.PERMISSION_DENIED;
                }
            }
        } else {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                return PackageManager.PERMISSION_DENIED;
            }
        }

        return PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Lowercase language code of the default locale, for example "en".
     */
    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Null input does nothing. Otherwise ten fields are saved, each through its own setter and
     * apply(); the concert type, section and stadium keys keep whatever they held.
     */
    public void setConcertAllData(StadiumActivity.ConcertAllData mConcertAllData) {
        if (mConcertAllData != null) {
            setConcertName(mConcertAllData.getName());
            setConcertDate(mConcertAllData.getDate());

            setConcertDateIndex(mConcertAllData.getDateIndex());

            setConcertZone(mConcertAllData.getZone());
            setConcertZoneIndex(mConcertAllData.getZoneIndex());

            setConcertRow(mConcertAllData.getRow());
            setConcertRowIndex(mConcertAllData.getRowIndex());

            setConcertSeat(mConcertAllData.getSeat());
            setConcertSeatIndex(mConcertAllData.getSeatIndex());

            // The original control data text is what gets saved; getConcertAllData hands it back
            // through setControlData.
            setConcertControlData(mConcertAllData.getControlDataOrignal());
        }
    }

    /**
     * Always returns a new object filled from preferences, never null; with nothing saved its
     * strings are empty and its indexes 0.
     */
    public StadiumActivity.ConcertAllData getConcertAllData() {
        StadiumActivity.ConcertAllData concertAllData = new StadiumActivity.ConcertAllData();
        concertAllData.setName(getConcertName());
        concertAllData.setDate(getConcertDate());

        concertAllData.setDateIndex(getConcertDateIndex());

        concertAllData.setZone(getConcertZone());
        concertAllData.setZoneIndex(getConcertZoneIndex());

        concertAllData.setRow(getConcertRow());
        concertAllData.setRowIndex(getConcertRowIndex());

        concertAllData.setSeat(getConcertSeat());
        concertAllData.setSeatIndex(getConcertSeatIndex());

        concertAllData.setControlData(getConcertControlData());
        return concertAllData;
    }

    /**
     * Keeps the reference only in this object's memory; nothing is saved, and
     * getConcertAllDataExtra returns it as given, or null if never set.
     */
    public void putExtraConcertAllData(StadiumActivity.ConcertAllData concertAllData) {
        mConcertAllDataTemp = concertAllData;
    }

    public StadiumActivity.ConcertAllData getConcertAllDataExtra() {
        return mConcertAllDataTemp;
    }

    /**
     * Shows a dialog that the back key and outside touches cannot close; only the OK button closes
     * it, and nothing else runs when it does.
     */
    public void showAlertView(String Title, String message, Activity c) {


        // The dialog is tied to this activity, so the activity must still be able to show a window
        // when this is called.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(c);


        // set title
        alertDialogBuilder.setTitle(Title);

        // set dialog message
        alertDialogBuilder
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(c.getString(R.string.kSTRING_ALERT_OK), new DialogInterface.OnClickListener() {
                    // Empty handler: pressing the positive button closes the dialog without it, so
                    // no action is needed here.
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });


        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }
}
