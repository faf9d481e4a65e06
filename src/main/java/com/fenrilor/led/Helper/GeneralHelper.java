/*
 * Keeps the app's settings and the chosen concert seat in the default SharedPreferences, one key
 * per value, and adds date and firmware-version checks plus a simple alert dialog. Callers get one
 * shared object from getInstance, or a fresh one from from(). Both read and write the same
 * preference file, so stored values agree between them. The in-memory extra held by
 * putExtraConcertAllData, however, lives only in the object it was given to. Concert data is saved
 * by setConcertAllData and read back by getConcertAllData, and its stored date drives
 * ticketValidData through checkPlaceInfoDate.
 */
package com.fenrilor.led.Helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.brirafen.twice.R;
import com.brirafen.twice.Stadium.StadiumActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class GeneralHelper extends Application {

    /**
     * Set only by the Context constructor; the no-argument constructor leaves it null, so every
     * getter and setter needs an object built with a Context.
     */
    private SharedPreferences sharedPref;

    // 基本public 的 getInstance() 都會造成同步鎖, 這裡採取 double-checked locking
    private static GeneralHelper instance;

    /**
     * Only the first call's context is used to build the object; later calls return that object
     * and ignore their argument. The second null check inside the lock stops two threads that both
     * saw null from each building one.
     */
    public static GeneralHelper getInstance(Context context) {
        // 第一次判斷
        if (instance == null) {
            //當 instance 為 null 時, 同步化 class

            synchronized (GeneralHelper.class) {

                // 再次判斷, 確保 instance 沒被搶走
                if (instance == null) {
                    // 沒有實體則 new
                    instance = new GeneralHelper(context);
                }
            }
        }
        // 有實體, return 實體
        return instance;
    }


    private GeneralHelper() {
    }

    private GeneralHelper(Context context) {
        // Opens the app's default preference file, so every instance built here shares the same
        // stored values.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

    }


    // 驗證演唱會交易訊息是否過期
    public boolean ticketValidData() {
        // Returns true, meaning expired, only when a concert date is stored and checkPlaceInfoDate
        // rejects it. A date that has passed counts as expired, and so does one that cannot be
        // parsed, while an empty date does not. Logging is the only other effect.
        boolean isOverDate = false;
        if (!checkPlaceInfoDate(getConcertDate()) && !TextUtils.isEmpty(getConcertDate())) {
            isOverDate = true;
            Log.d("GeneralHelper", "clear setConcertAllData");
        }
        return isOverDate;
    }

    // 驗證演唱會交易訊息是否過期
    public boolean ticketValidData(String date) {
        // Runs the same test on a date the caller supplies instead of the stored one; a null or
        // empty date gives false.
        boolean isOverDate = false;
        if (!checkPlaceInfoDate(date) && !TextUtils.isEmpty(date)) {
            isOverDate = true;
            Log.d("GeneralHelper", "clear setConcertAllData");
        }
        return isOverDate;
    }

    // ture 系統時間小於 MI
    // false 系統時間大於 MI
    public boolean checkPlaceInfoDate(String inputDateString) {
        boolean isPass = false;
        // Null or empty input counts as not valid and returns false before any parsing.
        if (TextUtils.isEmpty(inputDateString)) {
            return isPass;
        }

        // Drops the dashes and appends 23:59, so a yyyy-MM-dd string becomes yyyyMMdd2359 and the
        // day stays valid until its last minute.
        String dateString = inputDateString.replaceAll("-", "") + "2359";
        Log.d("GeneralHelper", "" + dateString);

        // The format uses the device's default time zone, so the cutoff is 23:59 local time.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
        Date placeInfoDate = null;
        Date currentDate = null;

        long longTime = System.currentTimeMillis();
        currentDate = new Date(longTime);
        Log.d("GeneralHelper", "currentDate = " + currentDate);
        try {
            placeInfoDate = format.parse(dateString);
        } catch (ParseException e) {
            // Text that is no date is no valid day.
            return isPass;
        }

        // A stored time later than or equal to now gives true, and an earlier one gives false. For
        // example, at 23:59:30 on the stored day the parsed 23:59:00 is already earlier, so the
        // check fails.
        int value = placeInfoDate.compareTo(currentDate);
        if (value > 0) {
            //placeDate > currentDate
            isPass = true;
            Log.d("GeneralHelper", "placeDate > currentDate");
        } else if (value < 0) {
            //placeDate < currentDate
            isPass = false;
            Log.d("GeneralHelper", "placeDate < currentDate");
        } else {
            //placeDate = currentDate
            isPass = true;
            Log.d("GeneralHelper", "placeDate = currentDate");
        }
        return isPass;
    }

    public static GeneralHelper from(Context context) {
        // Builds a new object on each call rather than returning the shared one; preference values
        // are shared, but mConcertAllDataTemp is not.
        return new GeneralHelper(context);
    }

    public void setLastAppVersionCheck(String version) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following get already sees the new value; every setter here works the same way.
        sharedPref.edit().putString("LAST_APP_VERSION_CHECK", version).apply();
    }

    public String getLastAppVersionCheck() {
        return sharedPref.getString("LAST_APP_VERSION_CHECK", "");
    }

    public void setSkinDownload(boolean isStatus) {
        sharedPref.edit().putBoolean("SKIN_DOWNLOAD", isStatus).apply();
    }

    public boolean getSkinDownload() {
        return sharedPref.getBoolean("SKIN_DOWNLOAD", false);
    }

    //Skin
    public void setCurrentSkinIdx(int idx) {
        sharedPref.edit().putInt("CURRENT_SKIN_IDX", idx).apply();
    }

    public int getCurrentSkinIdx() {
        // 100 is returned until a skin index has been stored.
        return sharedPref.getInt("CURRENT_SKIN_IDX", 100);
    }

    //LED Info
    public void setLastDevice(String lasted_uuid) {
        sharedPref.edit().putString("LAST_DEVICE_UUID", lasted_uuid).apply();
    }

    public String getLastDevice() {
        // Returns null, not an empty string, until a device has been saved.
        return sharedPref.getString("LAST_DEVICE_UUID", null);
    }

    //Place Info
    public void setPlaceInfo(String placeinfo) {
        sharedPref.edit().putString("PLACE_INFO", placeinfo).apply();
    }

    public String getPlaceInfo() {
        Log.d("공연장 정보", "" + sharedPref.getString("PLACE_INFO", null));

        return sharedPref.getString("PLACE_INFO", null);
    }

    //PlaceInfoResId
    public void setPlaceResId(int idx) {
        sharedPref.edit().putInt("PLACE_NAME", idx).apply();
    }

    public int getPlaceResId() {
        // Logs the stored place text, but returns the int kept under the PLACE_NAME key by
        // setPlaceResId, or 0 if none was saved.
        Log.d("공연장 정보", "" + sharedPref.getString("PLACE_INFO", null));

        return sharedPref.getInt("PLACE_NAME", 0);
    }

    //Seat Json File Version
    public void setSeatFileVersion(String version) {
        sharedPref.edit().putString("INFO_JSON_VER", version).apply();
    }

    public String getSeatFileVersion() {
        return sharedPref.getString("INFO_JSON_VER", "");
    }

    //검표 모드
    public void setAppUseQRcode(int mode) {
        sharedPref.edit().putInt("INFO_TICKET_INPUT_MODE", mode).apply();
    }

    public int getAppUseQRcode() {
        return sharedPref.getInt("INFO_TICKET_INPUT_MODE", 0);
    }

    //Light Control mode
    public void setUseLightControl(int mode) {
        sharedPref.edit().putInt("INFO_HOME_LIGHT_MODE", mode).apply();
    }

    public int getUseLightControl() {
        return sharedPref.getInt("INFO_HOME_LIGHT_MODE", 0);
    }

    //Minimum update mode
    public void setMinimumUpdate(int mode) {
        sharedPref.edit().putInt("INFO_MINIMUM_UPDATE_MODE", mode).apply();
    }

    public int getMinimumUpdate() {
        return sharedPref.getInt("INFO_MINIMUM_UPDATE_MODE", 0);
    }

    //Is device Version 1
    public Boolean isDeviceVersion1(String vertion) {
        // The version needs at least one dot and numeric first two parts: "1" throws on parts[1],
        // and a non-number throws NumberFormatException. A third part, as in "1.9.3", is ignored.
        // Pattern.quote makes the dot literal instead of the regex wildcard.
        String parts[] = vertion.split(Pattern.quote("."));
        String major = parts[0];
        String minor = parts[1];
        return isDeviceVersion1(Integer.parseInt(major), Integer.parseInt(minor));
    }

    public Boolean isDeviceVersion1(int major, int minor) {
        Boolean isModuleVer1 = false;
        // Taken together the branches return true for major 1 with any non-negative minor and for
        // any major of 2 or more. For example, 1.0 and 3.1 give true, while 0.9 gives false.
        if (major == 1 && minor >= 7) {
            isModuleVer1 = true;
        }
        else if (major == 1 && minor >= 0) {
            isModuleVer1 = true;
        }
        else if (major == 1 && minor >= 2) {
            isModuleVer1 = true;
        }
        else if (major >= 2) {
            isModuleVer1 = true;
        }
        return isModuleVer1;
    }

    public Boolean isB7SupportDevice(String vertion) {
        // Uses the same splitting rules and exceptions as the string form of isDeviceVersion1.
        String parts[] = vertion.split(Pattern.quote("."));
        String major = parts[0];
        String minor = parts[1];
        return isB7SupportDevice(Integer.parseInt(major), Integer.parseInt(minor));
    }

    public Boolean isB7SupportDevice(int major, int minor) {
        //true: B7 support device
        Boolean isB7 = false;
        // Only majors 1 and 10 qualify, each with a minor above 8: 1.9 and 10.12 give true, while
        // 1.8 and 2.9 give false.
        if ((major == 1) && (minor > 8)) {
            isB7 = true;
        }
        else if ((major == 10) && (minor > 8)) {
            isB7 = true;
        }
        return isB7;
    }

    //Main Skin Version
    public void setMainSkinVersion(String version) {
        sharedPref.edit().putString("INFO_MAIN_SKIN_VER", version).apply();
    }

    public String getMainSkinVersion() {
        return sharedPref.getString("INFO_MAIN_SKIN_VER", "");
    }

    //Member Skin Version
    public void setMemberSkinVersion(String version) {
        sharedPref.edit().putString("INFO_MEMBER_SKIN_VER", version).apply();
    }

    public String getMemberSkinVersion() {
        return sharedPref.getString("INFO_MEMBER_SKIN_VER", "");
    }

    //YouTube Url
    public void setYoutubeUrl(String url) {
        sharedPref.edit().putString("INFO_YOUTUBE_URL", url).apply();
    }

    public String getYoutubeUrl() {
        return sharedPref.getString("INFO_YOUTUBE_URL", "https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID");
    }

    //Google Store Url
    public void setGoogleStoreUrl(String url) {
        sharedPref.edit().putString("INFO_GOOGLE_STORE_URL", url).apply();
    }

    public String getGoogleStoreUrl() {
        return sharedPref.getString("INFO_GOOGLE_STORE_URL", "https://play.google.com/store/apps/details?id=com.fenrilor.led");
    }

    //PIN
    public void setPin1(int pin) {
        sharedPref.edit().putInt("INFO_PIN1", pin).apply();
    }

    public int getPin1() {
        return sharedPref.getInt("INFO_PIN1", 0);
    }

    public void setPin2(int pin) {
        sharedPref.edit().putInt("INFO_PIN2", pin).apply();
    }

    public int getPin2() {
        return sharedPref.getInt("INFO_PIN2", 0);
    }

    //演唱会表演场地 Json File Version
    public void setConcertID(String concertId) {
        // The concert id is kept under the CONCERT_JSON_VER key, which getConcertID reads back.
        sharedPref.edit().putString("CONCERT_JSON_VER", concertId).apply();
    }

    public String getConcertID() {
        return sharedPref.getString("CONCERT_JSON_VER", "");
    }

    public void setConcertSectionLevel(String level) {
        sharedPref.edit().putString("CONCERT_SECTION_LEVEL", level).apply();
    }

    public String getConcertSectionLevel() {
        return sharedPref.getString("CONCERT_SECTION_LEVEL", "");
    }

    public void setConcertName(String name) {
        sharedPref.edit().putString("CONCERT_NAME", name).apply();
    }

    public String getConcertName() {
        return sharedPref.getString("CONCERT_NAME", "");
    }

    public void setConcertDate(String date) {
        sharedPref.edit().putString("CONCERT_DATE", date).apply();
    }

    public String getConcertDate() {
        return sharedPref.getString("CONCERT_DATE", "");
    }

    public void setConcertDateIndex(int index) {
        sharedPref.edit().putInt("CONCERT_DATE_INDEX", index).apply();
    }

    public int getConcertDateIndex() {
        return sharedPref.getInt("CONCERT_DATE_INDEX", 0);
    }

    public void setConcertType(String type) {
        sharedPref.edit().putString("CONCERT_TYPE", type).apply();
    }

    public String getConcertType() {
        return sharedPref.getString("CONCERT_TYPE", "");
    }

    public void setConcertSectionType(String type) {
        sharedPref.edit().putString("CONCERT_SECTION_TYPE", type).apply();
    }

    public String getConcertSectionType() {
        return sharedPref.getString("CONCERT_SECTION_TYPE", "");
    }

    public void setConcertZone(String zone) {
        sharedPref.edit().putString("CONCERT_ZONE", zone).apply();
    }

    public String getConcertZone() {
        return sharedPref.getString("CONCERT_ZONE", "");
    }

    public void setConcertZoneIndex(int index) {
        sharedPref.edit().putInt("CONCERT_ZONE_INDEX", index).apply();
    }

    public int getConcertZoneIndex() {
        return sharedPref.getInt("CONCERT_ZONE_INDEX", 0);
    }

    public void setConcertRow(String row) {
        sharedPref.edit().putString("CONCERT_ROW", row).apply();
    }

    public String getConcertRow() {
        return sharedPref.getString("CONCERT_ROW", "");
    }

    public void setConcertRowIndex(int index) {
        sharedPref.edit().putInt("CONCERT_ROW_INDEX", index).apply();
    }

    public int getConcertRowIndex() {
        return sharedPref.getInt("CONCERT_ROW_INDEX", 0);
    }

    public void setConcertSeat(String seat) {
        sharedPref.edit().putString("CONCERT_SEAT", seat).apply();
    }

    public String getConcertSeat() {
        return sharedPref.getString("CONCERT_SEAT", "");
    }

    public void setConcertSeatIndex(int index) {
        sharedPref.edit().putInt("CONCERT_SEAT_INDEX", index).apply();
    }

    public int getConcertSeatIndex() {
        return sharedPref.getInt("CONCERT_SEAT_INDEX", 0);
    }

    public void setConcertControlData(String controlData) {
        sharedPref.edit().putString("CONCERT_CONTROLDATA", controlData).apply();
    }

    public String getConcertControlData() {
        return sharedPref.getString("CONCERT_CONTROLDATA", "");
    }

    // 選取的演唱會場地名稱
    public void setSelectConcertStadiumName(String name) {
        sharedPref.edit().putString("CONCERT_STADIUM_NAME", name).apply();
    }

    public String getSelectConcertStadiumName() {
        return sharedPref.getString("CONCERT_STADIUM_NAME", "");
    }

    // 選取的演唱會場地伺服器網址
    public void setSelectConcertStadiumServerAddr(String serverAddr) {
        sharedPref.edit().putString("CONCERT_STADIUM_SERVERADDR", serverAddr).apply();
    }

    public String getConcertConcertStadiumServerAddr() {
        // Reads the key written by setSelectConcertStadiumServerAddr; it is empty until that is
        // called.
        return sharedPref.getString("CONCERT_STADIUM_SERVERADDR", "");
    }

    public void setConcertAllData(StadiumActivity.ConcertAllData concertAllData) {
        // A null argument leaves every stored field as it was. Each setter applies its own edit,
        // so the ten fields are written one by one. Type, section type and section level are not
        // part of this group.
        if (concertAllData != null) {
            setConcertName(concertAllData.getName());
            setConcertDate(concertAllData.getDate());
            setConcertDateIndex(concertAllData.getDateIndex());
            setConcertZone(concertAllData.getZone());
            setConcertZoneIndex(concertAllData.getZoneIndex());
            setConcertRow(concertAllData.getRow());
            setConcertRowIndex(concertAllData.getRowIndex());
            setConcertSeat(concertAllData.getSeat());
            setConcertSeatIndex(concertAllData.getSeatIndex());
            // Stores the original form of the control data, which getConcertAllData later hands
            // back through setControlData.
            setConcertControlData(concertAllData.getControlDataOrignal());
        }
    }

    public StadiumActivity.ConcertAllData getConcertAllData() {
        // Builds a new object on each call from the stored values; fields never saved come back as
        // empty strings or 0.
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
     * Held only in memory on this object, so it is lost with the process and not seen by instances
     * made through from().
     */
    private StadiumActivity.ConcertAllData mConcertAllDataTemp;

    /**
     * putExtra 相關資料
     */
    public void putExtraConcertAllData(StadiumActivity.ConcertAllData concertAllData) {
        mConcertAllDataTemp = concertAllData;
    }

    public StadiumActivity.ConcertAllData getConcertAllDataExtra() {
        return mConcertAllDataTemp;
    }

    // Alert Message
    public void showAlertView(String title, String msg, final Activity context) {
        // The activity must still be running for show() to attach the dialog to its window.
        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
        builder1.setTitle(title);
        // The dialog is not cancelable, so back presses and outside taps do nothing. The empty OK
        // handler still closes it, since a positive button dismisses its dialog by default.
        builder1.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.kSTRING_ALERT_OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder1.create();
        alert.show();
    }

}
