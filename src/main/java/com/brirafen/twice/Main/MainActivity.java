/*
 * Runs the app's main screen, which controls a Bluetooth LE light device through a bound
 * BLEService, shows a WebView page with a JavaScript bridge, and keeps server settings, skins and
 * seat data in step with a chosen server. onCreate builds the views; three seconds later
 * StartUpServer picks a server, sets the URL constants, downloads settings and then binds the
 * service and registers gattUpdateReceiver. The receiver sets isConnected and queues firmware
 * reads, and a successful ConnectActivity result starts doBackgroundVersionCheck. Commands go out
 * as 0xFF-framed bytes, mostly through the shared value buffer, and IoT and web-page messages map
 * onto the same command methods.
 */
package com.brirafen.twice.Main;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brirafen.twice.AWS.AWSIOTEventCallback;
import com.brirafen.twice.AWS.AWSIOTHandler;
import com.brirafen.twice.Base.BaseActivity;
import com.brirafen.twice.Base.Constants;
import com.brirafen.twice.Common.Animation.ControlView_Animation;
import com.brirafen.twice.Common.Animation.LeftView_Animation;
import com.brirafen.twice.Common.CustomViews.Left_ListView_Adapter;
import com.brirafen.twice.Common.Service.BLEService;
import com.brirafen.twice.Connect.ConnectActivity;
import com.brirafen.twice.FAQ.FAQActivity;
import com.brirafen.twice.Helper.APIClient;
import com.brirafen.twice.Helper.AndroidBridge;
import com.brirafen.twice.Helper.AnimationHelper;
import com.brirafen.twice.Helper.BlueToothHelper;
import com.brirafen.twice.Helper.CustomJavaScriptListener;
import com.brirafen.twice.Helper.DownloadHelper;
import com.brirafen.twice.Helper.GeneralHelper;
import com.brirafen.twice.Helper.WebViewClientImpl;
import com.brirafen.twice.Permission.PermissionGuideActivity;
import com.brirafen.twice.Place.PlaceActivity;
import com.brirafen.twice.Place.PlaceResultActivity;
import com.brirafen.twice.R;
import com.brirafen.twice.Settings.SettingsActivity;
import com.brirafen.twice.Skin.SkinActivity;
import com.brirafen.twice.Splash.SplashActivity;
import com.brirafen.twice.Stadium.StadiumActivity;
import com.brirafen.twice.Update.UpdateActivity;
import com.google.android.material.snackbar.Snackbar;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.utils.L;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements CustomJavaScriptListener {

    /**
     * Delay in milliseconds that addGetFirmwareVersion, addInteractiveData and
     * addInteractiveDataDefaultWrite wait on mHandler before writing to the device, so these
     * writes never go out in the same call that queued them.
     */
    private static final long WAIT_PERIOD = 300;

    /**
     * Runs on the main looper because onCreate creates it on the UI thread, so its dialogs can be
     * shown directly. Within this class only startFirmwareUpdate sends to it, always with
     * RESULT_NEED_FIRMWARE_UPDATE and a FirmwareInfo in obj; the other two cases take whatever
     * other senders post.
     */
    public class UpdateCheckHandler extends Handler
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case RESULT_DO_NOT_NEED_APP_UPDATE:
                    // No app update needed, so the flow goes straight on to binding the BLE
                    // service and reloading the main UI.
                    prcessRegistBLEandRefreshUI();
                    break;
                case RESULT_NEED_APP_UPDATE:
                    // Clearing the flag here lets the next onResume run refreshMainUI again while
                    // the update dialog is up.
                    mIsDoingAppVersionCheck = false;
                    showAppUpdateDialog();
                    break;
                case RESULT_NEED_FIRMWARE_UPDATE:

                    Log.d("test", "11111RESULT_NEED_FIRMWARE_UPDATE1111");
                    // obj must be a FirmwareInfo, because showFirmwareUpdateDialog casts it
                    // without checking.
                    showFirmwareUpdateDialog(msg.obj);
                    break;
            }
        }
    }

    /**
     * The first three are compared with Message.what in UpdateCheckHandler;
     * RESULT_ACTIVITY_CONNECT is the request code for ConnectActivity and REQUEST_SMS_CALL_STATE
     * the code for the push-permission request.
     */
    final int RESULT_DO_NOT_NEED_APP_UPDATE = 0;
    final int RESULT_NEED_APP_UPDATE = 1;
    final int RESULT_NEED_FIRMWARE_UPDATE = 2;
    final int RESULT_ACTIVITY_CONNECT = 10;
    final int REQUEST_SMS_CALL_STATE = 11;

    /**
     * States for the last default write of interactive data: addInteractiveDataDefaultWrite
     * records one, the ACTION_ADD_INTERACTIVE_DATA branch of gattUpdateReceiver reads it to pick
     * the success dialog, and then resets it to C5_STATE_NONE.
     */
    final int C5_STATE_NONE = 0;
    final int C5_STATE_DATE_CHECK = 1;
    final int C5_STATE_NEW_JSON_SEAT = 2;

    /**
     * Filled only by canUseBluetooth, each time it is called.
     */
    private BluetoothAdapter mBtAdapter;

    private ListView leftListView;
    private Left_ListView_Adapter leftListAdapter;
    private RelativeLayout baseView;
    private RelativeLayout controlView;
    private RelativeLayout leftView;

    private WebView mWebView;

    private UpdateCheckHandler mUpdateHandler;

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected. The command methods check
     * isConnected rather than this field before calling writeRXCharacteristic on it.
     */
    private BLEService leService;

    Context mContext;
    /**
     * Holds the device from the last pairing-request broadcast; it is only logged.
     */
    private BluetoothDevice mDevice;

    /**
     * Main-thread handler that runs the delayed device writes and the two-second download-overlay
     * timer.
     */
    private Handler mHandler;

    /**
     * Kept so that doBackgroundVersionCheck and downloadServerSetting1 can cancel a seat download
     * that is still running before they start a new one.
     */
    private DownloadConcertSeatsTask mDownloadConcertSeatsTask;

    /**
     * Name and address of the schedule entry last tapped in showConcertScheduleList; both stay
     * null until the first tap and keep their values across later list openings.
     */
    private String mConcertStadiumName;
    private String mConcertStadiumServerAddr;

    /**
     * The live IoT session, or null when there is none; startAwsIot and both disconnect methods
     * replace or clear it.
     */
    private AWSIOTHandler iot_handler;
    /**
     * Kept so that each new "disconnected" toast from an IoT message cancels the one before it
     * instead of queuing behind it.
     */
    Toast mToast;

    /**
     * oldXvalue and oldYvalue hold the touch-down position for the two drag listeners.
     * leftViewWidth is measured once in getRelativeLayoutInfo and is the X that openLeftView
     * animates the base view to.
     */
    float oldXvalue;
    float oldYvalue;
    float leftViewWidth;

    /**
     * Both flags change when an open or close animation starts, not when it ends, so
     * openControlViewAnimationListener already sees the new value.
     */
    boolean isOpenLeftView = false;
    boolean isOpenControlView = false;

    /**
     * isConnected turns true when GATT services are discovered and false on disconnect.
     * isConnectedFully also needs ConnectActivity to return OK while a network is present, and IoT
     * messages are acted on only while it is true.
     */
    boolean isConnected 		= false;
    boolean isConnectedFully    = false;
    /**
     * isFirstLaunched limits the layout measurement in onWindowFocusChanged to the first focus
     * gain. isPush mirrors the push switch and gates the SMS and call branches of
     * gattUpdateReceiver.
     */
    boolean isFirstLaunched 	= false;
    boolean isPush 				= false;

    /**
     * Shared frame buffer for most commands. Each command overwrites only its leading bytes up to
     * its closing 0xFF, so bytes after that keep what an earlier command left. For example, after
     * doRGB fills bytes 0 to 6, doLedOff rewrites only bytes 0 to 2.
     */
    byte[] value;

    /**
     * Last values sent from the two sliders; a progress event with the same value sends nothing.
     */
    int brightnessValue;
    int colorValue;

    /**
     * The device firmware version stays "1.0.0" until an ACTION_FIRMWARE_VERSION broadcast
     * replaces it. mServerVersion is set by startFirmwareUpdate and passed on to UpdateActivity.
     */
    private String mFirmwareVersion	= "1.0.0";
    private String mServerVersion	= "1.0.0";
    /**
     * True only between onResume and onPause. While it is false, the interactive-data broadcasts
     * refresh the title and skip their dialogs and writes.
     */
    private boolean mIsResume 		= false;

    /**
     * While true, onResume skips refreshMainUI; prcessRegistBLEandRefreshUI and the app-update
     * branch of UpdateCheckHandler clear it.
     */
    private boolean mIsDoingAppVersionCheck = false;

    /**
     * Set by registBLEService, and checked by onDestroy before it unbinds the service and
     * unregisters the receiver.
     */
    private boolean mIsBLERegistered = false;

    private int mC5state = C5_STATE_NONE;

    /**
     * Shared by mDownloadCheckRunnable and every download callback. isTwoSecond means the
     * two-second timer has fired, isDownloadEnd that the download finished, and isDownloadFail
     * that it failed. The overlay is hidden by whichever of the timer and the download finishes
     * second.
     */
    private boolean isTwoSecond = false;
    private boolean isDownloadEnd = false;
    private boolean isDownloadFail = false;

    /**
     * Seat-file version from the latest settings response. It is compared with the stored version,
     * and DownloadConcertSeatsTask stores it only after a successful download.
     */
    private String mNewSeatFileVersion = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the entry animation pair for this activity before its layout is inflated.
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
        setContentView(R.layout.activity_main);

        // Both handlers are created here on the UI thread, so everything they post runs on the
        // main looper.
        mUpdateHandler = new UpdateCheckHandler();
        mHandler = new Handler();

        // The splash screen opens on top at once while this activity keeps building its views
        // underneath.
        startActivity(new Intent(this, SplashActivity.class));

        mIsResume = false;

        mContext = this;

        // Twenty bytes is the size of the shared buffer, and every fixed frame in this class fits
        // in it.
        value = new byte[20];
        isConnected 		= false;
        isConnectedFully    = false;
        mC5state = C5_STATE_NONE;

        // Registers the three device names with the BlueToothHelper singleton.
        BlueToothHelper.getInstance().addSearchName(Constants.DEVICE_NAME_1);
        BlueToothHelper.getInstance().addSearchName(Constants.DEVICE_NAME_2);
        BlueToothHelper.getInstance().addSearchName(Constants.DEVICE_NAME_3);

        // Runs before any metadata download, so version records left by an older app version are
        // removed before setMainImage and downloadSkinMeta compare against them.
        lastAppVersionCheck();

        // The views must exist before initWebView, because its touch listener forwards events to
        // controlView, and before refreshUI and refreshBottomTitle, which look views up by id.
        initBaseView();
        initListView();
        initControlView();
        initWebView();
        initHtmlPage();
        refreshUI();
        refreshBottomTitle();

        // onCreate is already on the UI thread, so runOnUiThread runs the block immediately.
        // StartUpServer then runs three seconds later on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        StartUpServer();
                    }
                }, 3000);
            }
        });
    }

    /**
     * The Constants fields are static, so later reads of them go to the new server while earlier
     * reads keep the old base. For a server S, the seat list comes from S + Constants.API +
     * "seats/search/current".
     */
    public void SetServerUrl(String SERVER_URL){

        // MAIN_SERVER must be set before the derived URLs, and DOWNLOAD_SERVER_URL before the URLs
        // built on it. For a server S (ending in "/"), downloads go to S + "downloads/" and firmware
        // to S + "downloads/firmware/".
        Constants.MAIN_SERVER = SERVER_URL;

        Constants.MAIN_SERVER_BASEAPI_URL   = Constants.MAIN_SERVER + Constants.API;
        Constants.DOWNLOAD_SERVER_URL       = Constants.MAIN_SERVER + "downloads/";
        Constants.FIRMWARE_SERVER_URL       = Constants.DOWNLOAD_SERVER_URL + "firmware/";

        Constants.IMAGE_MAIN_PROFILE_SERVER_URL        = Constants.DOWNLOAD_SERVER_URL + "mainskin/profile/";
        Constants.IMAGE_MAIN_BACKGROUND_SERVER_URL 	  = Constants.DOWNLOAD_SERVER_URL + "mainskin/background/";

        Constants.IMAGE_PROFILE_SERVER_URL      = Constants.DOWNLOAD_SERVER_URL + "memberskin/profile/";
        Constants.IMAGE_BACKGROUND_SERVER_URL 	= Constants.DOWNLOAD_SERVER_URL + "memberskin/background/";

        Constants.CONCERT_SEATS_URL = Constants.MAIN_SERVER_BASEAPI_URL + "seats/search/current";

        Constants.FIRMWARE_STATISTICS_URL = Constants.MAIN_SERVER_BASEAPI_URL + "user/update/firmwareStatistics";
        Constants.SEAT_STATISTICS_URL = Constants.MAIN_SERVER_BASEAPI_URL + "user/update/seatStatistics";

        return;
    }

    /**
     * When a stadium name was saved earlier, asks whether to keep it. Yes switches to the saved
     * address, downloads its settings and binds BLE; No, or a null or empty saved name, opens the
     * schedule list instead.
     */
    public void StartUpServer(){

        final String concertStadiumServerAddr = GeneralHelper.getInstance(MainActivity.this).getConcertConcertStadiumServerAddr();
        final String concertStadiumName = GeneralHelper.getInstance(MainActivity.this).getSelectConcertStadiumName();

        if(concertStadiumName!=null && concertStadiumName.length() > 0) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.kSTRING_SELECT_CONCERT_CONFIRM)).setCancelable(false).setPositiveButton(getString(R.string.kSTRING_ALERT_OK),
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.dismiss();

                            // The URL constants must point at the chosen server before
                            // downloadServerSetting asks for its settings.
                            SetServerUrl(concertStadiumServerAddr);
                            downloadServerSetting();
                            prcessRegistBLEandRefreshUI();
                        }
                    }).setNegativeButton(getString(R.string.kSTRING_ALERT_NO), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.dismiss();
                    showConcertScheduleList();
                }
            });
            AlertDialog alert = builder.create();
            alert.setTitle(concertStadiumName );
            alert.show();
        }
        else{
            showConcertScheduleList();
        }
    }

    /**
     * Fetches the concert schedules. An empty list falls back to Constants.FRONT_SERVER and saves
     * that choice without asking. Otherwise the user picks an entry and confirms it. A failed
     * request shows the network alert and still binds BLE, leaving the URL constants as they were.
     */
    public void showConcertScheduleList(){
        APIClient.concertSchedules(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    Log.d("test", "ConcertSchedules: " + response.getString("schedules"));

                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

                    // A response without a "schedules" array throws here, and the catch below only
                    // logs it, so no dialog is shown and BLE is not bound on that path.
                    final JSONArray schedules = response.getJSONArray("schedules");

                    if(schedules.length() == 0){
                        // The front server is applied and saved with an empty stadium name, so the
                        // next StartUpServer skips the reuse prompt and fetches the list again.
                        SetServerUrl(Constants.FRONT_SERVER);
                        GeneralHelper.getInstance(MainActivity.this).setSelectConcertStadiumName("");
                        GeneralHelper.getInstance(MainActivity.this).setSelectConcertStadiumServerAddr(Constants.FRONT_SERVER);

                        downloadServerSetting();
                        prcessRegistBLEandRefreshUI();
                    }
                    else{
                        ArrayList<String> items = new ArrayList<String>();

                        // Items are added in array order, so the index 'which' passed to the
                        // choice listener points at the matching schedules entry.
                        for (int i = 0; i < schedules.length(); i++) {
                            items.add(schedules.getJSONObject(i).getString("name"));
                        }

                        builder.setTitle(getString(R.string.kSTRING_STADIUM_SELECT));

                        builder.setCancelable(false).setPositiveButton(getString(R.string.kSTRING_ALERT_OK),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id)
                                    {
                                        // OK before any pick opens the list again from a new request.
                                        if (mConcertStadiumServerAddr == null) {
                                            showConcertScheduleList();
                                            return;
                                        }
                                        // A second dialog, titled with the picked name, confirms
                                        // the choice before anything is switched or saved.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                        builder.setMessage(getString(R.string.kSTRING_SELECT_CONCERT_CONFIRM)).setCancelable(false).setPositiveButton(getString(R.string.kSTRING_ALERT_OK),
                                                new DialogInterface.OnClickListener()
                                                {
                                                    public void onClick(DialogInterface dialog, int id)
                                                    {
                                                        // This path saves the choice, downloads its settings and
                                                        // starts BLE, like the reuse path in StartUpServer.
                                                        SetServerUrl(mConcertStadiumServerAddr);
                                                        downloadServerSetting();
                                                        // The choice is saved only on this path, which is
                                                        // what lets StartUpServer offer it on the next
                                                        // launch.
                                                        GeneralHelper.getInstance(MainActivity.this).setSelectConcertStadiumName(mConcertStadiumName);
                                                        GeneralHelper.getInstance(MainActivity.this).setSelectConcertStadiumServerAddr(mConcertStadiumServerAddr);
                                                        prcessRegistBLEandRefreshUI();
                                                    }
                                                }).setNegativeButton(getString(R.string.kSTRING_ALERT_NO), new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int id)
                                            {
                                                // No fetches the schedules again and shows a fresh
                                                // list rather than reopening the old one.
                                                showConcertScheduleList();
                                            }
                                        });
                                        AlertDialog alert = builder.create();
                                        alert.setTitle(mConcertStadiumName );
                                        alert.show();

                                    }
                                });

                        // The list starts with nothing selected (-1). The fields below are set
                        // only when an item is tapped, so pressing OK without a tap confirms
                        // whatever they held before; while that is null, the list opens again.
                        builder.setSingleChoiceItems(items.toArray(new String[items.size()]), -1, new DialogInterface.OnClickListener() {
                            @Override

                            public void onClick(DialogInterface dialog, int which) {
                                JSONObject dataObj = null;
                                try {
                                    // Each lookup fails on its own and leaves its value null. For
                                    // example, an entry without "url" stores a null address, so OK
                                    // then opens the list again.
                                    dataObj = schedules.getJSONObject(which);
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }

                                String name = null;
                                try {
                                    name = dataObj.getString("name");
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }

                                String url = null;
                                try {
                                    url = dataObj.getString("url");
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }

                                mConcertStadiumName = name;
                                mConcertStadiumServerAddr = url;
                            }
                        });

                        builder.show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // After the failure alert the flow still binds the BLE service, so the device can
                // be used without server settings.
                showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FAILED_NETWORK), MainActivity.this);

                prcessRegistBLEandRefreshUI();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * When the stored last-checked version differs from the installed versionName, which happens
     * on first run and after an app update, deletes the local version records for the main, skin
     * and concert JSON files and then stores the current version name. The next metadata fetch
     * then treats each file as a first download.
     */
    private void lastAppVersionCheck(){
        GeneralHelper gHelper = GeneralHelper.from(this);
        String curVersion = "";

        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            curVersion 		= pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if(TextUtils.equals(gHelper.getLastAppVersionCheck(), curVersion) == false){
            DownloadHelper.getInstance(mContext).removeLocalVersion(Constants.MAIN_JSON_NAME);
            DownloadHelper.getInstance(mContext).removeLocalVersion(Constants.SKIN_JSON_NAME);
            DownloadHelper.getInstance(mContext).removeLocalVersion(Constants.CONCERT_JSON_NAME);

            gHelper.setLastAppVersionCheck(curVersion);
        }
    }

    /**
     * Shows an indefinite snackbar with a RESTART action, then calls
     * unregisterInstallStateUpdListener.
     */
    private void popupSnackbarForCompleteUpdateAndUnregister() {
        Snackbar snackbar =
                Snackbar.make(
                        getWindow().getDecorView().findViewById(android.R.id.content),
                        "An update has just been downloaded.",
                        Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("RESTART", view -> {
        });

        snackbar.show();

        unregisterInstallStateUpdListener();
    }

    private void unregisterInstallStateUpdListener() {
    }


    /**
     * Applies the appUseLightControl flag that downloadServerSetting stores. 1 shows the control
     * panel's top bar and 0 hides it; any other value leaves the visibility as it was.
     */
    private void checkHomeLightModeUI(){
        RelativeLayout topLayout = (RelativeLayout)findViewById(R.id.control_top_layout);

        if (GeneralHelper.getInstance(MainActivity.this).getUseLightControl() == 1){
            topLayout.setVisibility(View.VISIBLE);
        }
        else if (GeneralHelper.getInstance(MainActivity.this).getUseLightControl() == 0){
            topLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the skin version and compares it on a background thread with the local SKIN_JSON
     * record. The response is written and the skin-download flag set to true when there is no
     * local record or the versions differ. Matching versions leave the flag unchanged, and any
     * exception, such as a missing key or a failed write, sets it to false.
     */
    private void downloadSkinMeta(){

        Log.d("test", "응응 downloadSkinMeta");

        APIClient.skinVersion(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject localObj = DownloadHelper.getInstance(MainActivity.this).loadLocalVersion(Constants.SKIN_JSON_NAME);

                            String serverVersion = response.getString("version");

                            // "updated" is read only so that a response without it throws and
                            // clears the skin-download flag.
                            long updated = response.getLong("updated");

                            //첫 다운이라면 다운로드
                            if (localObj == null) {
                                DownloadHelper.getInstance(MainActivity.this).writeFile(response.toString().getBytes(), Constants.SKIN_JSON_NAME);
                                GeneralHelper.getInstance(mContext).setSkinDownload(true);
                                Log.d("test", "downloadSkinMeta setSkinDownload(true);");
                            }
                            //버전이 다르다면 다운로드
                            else if (TextUtils.equals(serverVersion, localObj.getString("version")) == false) {
                                DownloadHelper.getInstance(MainActivity.this).writeFile(response.toString().getBytes(), Constants.SKIN_JSON_NAME);
                                GeneralHelper.getInstance(mContext).setSkinDownload(true);
                                Log.d("test", "downloadSkinMeta setSkinDownload(true);");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            GeneralHelper.getInstance(mContext).setSkinDownload(false);
                            Log.d("test", "downloadSkinMeta setSkinDownload(false);");
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                Log.d("다운로드 실패", "인터넷연결 오류 또는 서버오류");
            }
        });
    }

    //버전이 다르면 다운로드
    private void setMainImage() {

        Log.d("test", "setMainImage");

        APIClient.mainImageVersion(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                try {
                    final JSONObject localObj = DownloadHelper.getInstance(MainActivity.this).loadLocalVersion(Constants.MAIN_JSON_NAME);

                    final String serverId = response.getString("version");

                    final long updated = response.getLong("updated");

                    // All four image keys must be present; a missing one throws, the outer catch
                    // logs it, and nothing is written or downloaded.
                    String profilePath = response.getString("profilePath");
                    final String profileName = response.getString("profileName");
                    String backgroundPath = response.getString("backgroundPath");
                    final String backgroundName = response.getString("backgroundName");

                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (localObj != null) {
                                    if (TextUtils.equals(serverId, localObj.getString("version")) == false) {
                                        DownloadHelper.getInstance(MainActivity.this).writeFile(response.toString().getBytes(), Constants.MAIN_JSON_NAME);
                                        DownloadHelper.getInstance(MainActivity.this).doDownload(Constants.IMAGE_MAIN_PROFILE_SERVER_URL + profilePath, profileName);
                                        DownloadHelper.getInstance(MainActivity.this).doDownload(Constants.IMAGE_MAIN_BACKGROUND_SERVER_URL + backgroundPath, backgroundName);
                                    }
                                } else {
                                    DownloadHelper.getInstance(MainActivity.this).writeFile(response.toString().getBytes(), Constants.MAIN_JSON_NAME);
                                    DownloadHelper.getInstance(MainActivity.this).doDownload(Constants.IMAGE_MAIN_PROFILE_SERVER_URL + profilePath, profileName);
                                    DownloadHelper.getInstance(MainActivity.this).doDownload(Constants.IMAGE_MAIN_BACKGROUND_SERVER_URL + backgroundPath, backgroundName);
                                }

                                // Runs even when the versions match, so the image downloaded
                                // earlier is shown again on every refresh.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ImageView imageView = (ImageView) findViewById(R.id.imageView);
                                        String url = "file://" + mContext.getFilesDir().getPath() + "/" + profileName;
                                        mImageLoader.displayImage(url, imageView);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Deleting the version record makes localObj null on the next
                                // call, so everything is downloaded again.
                                File mainVersionFile = new File(mContext.getFilesDir(), Constants.MAIN_JSON_NAME);
                                mainVersionFile.delete();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
            }
        });
    }

    public void refreshUI()
    {
        //The font of Main.
        Typeface typeface_light 	= Typeface.createFromAsset(getAssets(), "fonts/light_font.otf");
        // Loads all three faces from assets on every call; the title views below use the regular
        // one.
        Typeface typeface_regular 	= Typeface.createFromAsset(getAssets(), "fonts/regular_font.otf");
        Typeface typeface_bold 		= Typeface.createFromAsset(getAssets(), "fonts/bold_font.otf");

        TextView main_controltitleV = (TextView) findViewById(R.id.main_controltitleview);
        TextView main_lefttitleV		= (TextView) findViewById(R.id.main_lefttitleview);
        TextView main_control_modetitleV	= (TextView) findViewById(R.id.main_control_modetitleview);
        TextView main_control_colortitleV = (TextView) findViewById(R.id.main_control_colortitleview);
        TextView main_control_brightnesstitle = (TextView) findViewById(R.id.main_control_brightnesstitleview);

        LinearLayout syncView = (LinearLayout)findViewById(R.id.downloadView);

        main_controltitleV.setTypeface(typeface_regular);
        main_lefttitleV.setTypeface(typeface_regular);
        main_control_modetitleV.setTypeface(typeface_regular);
        main_control_colortitleV.setTypeface(typeface_regular);
        main_control_brightnesstitle.setTypeface(typeface_regular);

        // Returning true consumes every touch on the download overlay, so taps do not reach the
        // views beneath while it is visible.
        syncView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

    }

    @Override
    public void finish() {
        // Releases the binding and receiver from registBLEService. onDestroy skips both while
        // isFinishing is true, so they are not released twice.
        unbindService(serviceConnection);
        unregisterReceiver(gattUpdateReceiver);

        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);

        super.finish();
    }

    public void refreshBottomTitle()
    {
        TextView main_controltitleV = (TextView) findViewById(R.id.main_controltitleview);
        // Reads only isConnected. gattUpdateReceiver calls this at the end of each broadcast it
        // does not return from early.
        main_controltitleV.setText(isConnected ?  getString(R.string.kSTRING_CONTROL_CONNECTED) : getString(R.string.kSTRING_CONTROL_DISCONNECTED));
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Set before anything else, so that interactive-data broadcasts arriving from now on show
        // their dialogs.
        mIsResume = true;

        if(mIsDoingAppVersionCheck == false)
        {
            // Runs on every resume, so a skin chosen in SkinActivity is shown on return. It is
            // skipped while mIsDoingAppVersionCheck is true.
            refreshMainUI();
        }

        checkInAppUpdateOnResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // From here until the next onResume, interactive-data broadcasts only refresh the title.
        mIsResume = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // finish() releases these when the activity finishes; a destroy without finish (e.g. a
        // configuration change) releases them here.
        if (mIsBLERegistered && !isFinishing()) {
            unbindService(serviceConnection);
            unregisterReceiver(gattUpdateReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed(){
        Log.d("CDA", "onBackPressed Called");

        // Sends the user to the home screen instead of finishing, so the activity, the BLE binding
        // and any IoT session stay alive.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void refreshSkin()
    {
        // Indexes below 100 choose a background from the downloaded skin list or the bundled
        // drawables; 100 and above use the main-skin background with the white menu icon.
        int skinIdx = GeneralHelper.from(this).getCurrentSkinIdx();

        ImageView bgImage = (ImageView)findViewById(R.id.main_bg_imageview);
        ImageButton navi_left_button = (ImageButton)findViewById(R.id.main_navi_left_button);

        Log.d("skinIdx", skinIdx+"");

        if(skinIdx < 100)
        {
            JSONObject skinData = DownloadHelper.getInstance(mContext).loadLocalVersion(Constants.SKIN_JSON_NAME);
            if (skinData != null) {
                try {
                    JSONArray skinDatas = skinData.getJSONArray("images");
                    // skinIdx indexes the "images" array; an index past its end throws, and the
                    // catch leaves the current background in place.
                    String bg_image_main = skinDatas.getJSONObject(skinIdx).getString("backgroundName");

                    String url = "file://" + getFilesDir() + "/" + bg_image_main;
                    mImageLoader.displayImage(url ,bgImage);

                    Log.d("MainActivity", "load from local disk");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Resource ids are computed by offset. Index 2 gives the id two past bg_image01,
                // so the bundled backgrounds must have consecutive ids.
                bgImage.setImageResource(R.drawable.bg_image01 + skinIdx);
                Log.d("MainActivity", "load from resource");
            }
            navi_left_button.setImageResource(R.drawable.actionbar_menu);
        }
        else {
            setSkinBackground();
            navi_left_button.setImageResource(R.drawable.actionbar_menu_white);
        }

    }

    /**
     * Shows the background named in the MAIN_JSON record from the files directory. When there is
     * no record, the record file is missing, or any step throws, it shows the app_loading_img
     * drawable.
     */
    private void setSkinBackground()
    {
        try {
            JSONObject mainBackLocalVersion = DownloadHelper.getInstance(MainActivity.this).loadLocalVersion(Constants.MAIN_JSON_NAME);

            String backgroundName = "";

            ImageView bgImage = (ImageView)findViewById(R.id.main_bg_imageview);
            if (mainBackLocalVersion != null) {
                backgroundName = mainBackLocalVersion.getString("backgroundName");
                // The record file's existence is checked separately before its image is shown.
                File file = new File(getFilesDir(),Constants.MAIN_JSON_NAME);

                if (file.exists() == true) {
                    String url = "file://" + getFilesDir().getPath() + "/" + backgroundName;
                    mImageLoader.displayImage(url ,bgImage);
                } else {
                    file.delete();
                    bgImage.setImageResource(R.drawable.app_loading_img);
                }
            } else {
                bgImage.setImageResource(R.drawable.app_loading_img);
            }
        }
        catch(Exception e)
        {
            ImageView bgImage = (ImageView)findViewById(R.id.main_bg_imageview);
            bgImage.setImageResource(R.drawable.app_loading_img);

            e.printStackTrace();
        }
    }


    public void checkBluetooth() {
        // The adapter is rebuilt with the current isConnected value so the first menu row matches
        // the connection state. runOnUiThread lets any thread call this method.
        runOnUiThread(new Runnable() {
            public void run() {
                leftListAdapter = new Left_ListView_Adapter(getApplicationContext(), isConnected);
                leftListView = (ListView) findViewById(R.id.left_listview);
                leftListView.setAdapter(leftListAdapter);
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Runs once, on the first focus gain, because views have their measured sizes by then and
        // the heights and widths read below are no longer zero.
        if(isFirstLaunched == false)
        {
            isFirstLaunched = true;
            getRelativeLayoutInfo();
            checkHomeLightModeUI();
        }
    }

    private void getRelativeLayoutInfo()
    {
        RelativeLayout controlTopLayout = (RelativeLayout)findViewById(R.id.control_top_layout);
        // Places the control panel so that only its top bar shows. With a base height of 1800 and
        // a top bar of 150, Y becomes 1650, the same target that closeControlView animates to.
        controlView.setY(baseView.getHeight() - controlTopLayout.getHeight());

        RelativeLayout leftLayout = (RelativeLayout)findViewById(R.id.left_layout);
        // Stays 0 until this runs, and openLeftView uses it as its target X.
        leftViewWidth = leftLayout.getWidth();

        Log.d("leftviewWidth", "" + leftViewWidth);
    }

    public void initListView() {
        leftListAdapter = new Left_ListView_Adapter(getApplicationContext(), isConnected);
        leftListView = (ListView) findViewById(R.id.left_listview);

        leftListView.setAdapter(leftListAdapter);

        leftListView.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                // Positions 0 to 6 match the rows of Left_ListView_Adapter. Row 0 offers to
                // disconnect when connected and opens ConnectActivity otherwise.
                if(pos == 0) {
                    if(isConnected)
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setMessage(getString(R.string.kSTRING_QUESTION_DISCONNECT)).setCancelable(false).setPositiveButton(getString(R.string.kSTRING_ALERT_YES),
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int id)
                                    {
                                        leService.disconnect();
                                        // Clearing the saved device stops onServiceConnected and
                                        // the enter-concert path from offering a reconnect to it.
                                        GeneralHelper.from(MainActivity.this).setLastDevice(null);
                                    }
                                }).setNegativeButton(getString(R.string.kSTRING_ALERT_NO), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {

                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                    else
                        openConnectActivity();
                }
                else if(pos == 1)
                    openSkinActivity();
                else if(pos == 2)
                    doBattery(null);
                else if(pos == 3)
                    doPlace();
                else if(pos == 4)
                    doFirmware(null);
                else if(pos == 5)
                    openQnaActivity();
                else if(pos == 6)
                    openSettingsActivity();
            }
        });
        leftListAdapter.notifyDataSetChanged();
    }

    public void initWebView()
    {
        mWebView = (WebView)findViewById(R.id.webview);
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // The touch is forwarded to the control panel, and returning false lets the
                // WebView handle it as well, so the page still scrolls.
                controlView.onTouchEvent(motionEvent);
                return false;
            }
        });
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // The bridge object is exposed to the page as "Android" and reports page calls to
        // onCallFromJavaScript through this listener.
        AndroidBridge jsInterface = new AndroidBridge(mWebView, this);
        jsInterface.setCustomJavascriptListener(this);

        // A scale of 1, together with overview mode and a wide viewport, makes the page zoom out
        // to fit the view's width.
        mWebView.setInitialScale(1);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setScrollbarFadingEnabled(false);

        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        mWebView.addJavascriptInterface(jsInterface, "Android");

        WebViewClientImpl webViewClient = new WebViewClientImpl(this);
        mWebView.setWebViewClient(webViewClient);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Page alerts are replaced with a dialog that cannot be cancelled. confirm() is
                // called only from OK, which is what releases the page's alert call.
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle(getString(R.string.kSTRING_ALERT_TITLE))
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new AlertDialog.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setCancelable(false)
                        .create()
                        .show();
                // Returning true tells the WebView that this code handles the alert, so the
                // default dialog is not shown.
                return true;
            }
        });
    }

    public void initHtmlPage()
    {
        // Both URLs point into bundled assets and are read from GeneralHelper by the screens that
        // show them.
        GeneralHelper.getInstance(MainActivity.this).setOpenSourceListUrl("file:///android_asset/html/aos_open_source.html");

        String selectedLanguage = GeneralHelper.getInstance(mContext).getLanguage();

        String permissionHtmlFile = "";
        // Only "ko", "ja" and "zh" (any case) have their own permission pages. Any other
        // language gets the English page.
        if(selectedLanguage.equalsIgnoreCase("ko")) {
            permissionHtmlFile = "file:///android_asset/html/aos_access_right_kor.html";
        }
        else if(selectedLanguage.equalsIgnoreCase("ja")) {
            permissionHtmlFile = "file:///android_asset/html/aos_access_right_jpn.html";
        }
        else if(selectedLanguage.equalsIgnoreCase("zh")) {
            permissionHtmlFile = "file:///android_asset/html/aos_access_right_chn.html";
        }
        else{
            permissionHtmlFile = "file:///android_asset/html/aos_access_right_eng.html";
        }
        GeneralHelper.getInstance(MainActivity.this).setPermissionGuideUrl(permissionHtmlFile);
    }

    public void initBaseView()
    {
        baseView = (RelativeLayout)findViewById(R.id.base_layout);
        // The sideways drag that reveals the left menu is attached to the base view.
        baseView.setOnTouchListener(touchListener);

        ImageView dimImage = (ImageView)findViewById(R.id.main_dim_view);
        // Fading the dim overlay out with a duration of 0 hides it from the start;
        // openControlViewAnimationListener fades it in later.
        AnimationHelper.getInstance().alphaAnimation(dimImage, false, 0);
    }

    public void initControlView()
    {
        controlView = (RelativeLayout)findViewById(R.id.control_layout);
        controlView.setOnTouchListener(controlTouchListener);

        SeekBar slider = (SeekBar)findViewById(R.id.control_color_slider);

        // onProgressChanged ignores fromUser, so programmatic progress changes are sent to the
        // device too; only a value equal to the last one is skipped.
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                if(colorValue != progress)
                {
                    colorValue = progress;
                    doColor(colorValue);
                    Log.d("colorSlider", "onProgressChanged : " + progress);
                }
            }
        });

        SeekBar seekBar = (SeekBar)findViewById(R.id.control_brightness_slider);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                // The brightness slider keeps its own last value, separate from the color slider.
                if(brightnessValue != progress)
                {
                    brightnessValue = progress;
                    doBrightness(brightnessValue);
                    Log.d("colorSlider", "onProgressChanged : " + progress);
                }
            }
        });

        Switch confirmSwitch = (Switch)findViewById(R.id.main_push_switch);
        confirmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isPush changes before the permission check, and gattUpdateReceiver reads it for
                // its SMS and call branches.
                isPush = isChecked;
                Log.d("푸시 알림", isPush + "");

                if(isPush)
                {
                    int permissionCheck1 = ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.READ_PHONE_STATE);
                    int permissionCheck2 = ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.RECEIVE_SMS);

                    // Both READ_PHONE_STATE and RECEIVE_SMS must be granted before init is called;
                    // otherwise both are requested together with REQUEST_SMS_CALL_STATE.
                    if (permissionCheck1 != PackageManager.PERMISSION_GRANTED || permissionCheck2 != PackageManager.PERMISSION_GRANTED)
                    {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, android.Manifest.permission.READ_PHONE_STATE) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, android.Manifest.permission.RECEIVE_SMS))
                        {
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS},
                                    REQUEST_SMS_CALL_STATE);
                        }
                        else
                        {
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS},
                                    REQUEST_SMS_CALL_STATE);
                        }
                    }
                    else
                        init();
                }
            }
        });
    }

    private void openControlView(boolean flag)
    {
        // The flag is set before the animation starts, so openControlViewAnimationListener sees
        // the open state when it ends.
        isOpenControlView = true;
        // Animates from the current Y to baseHeight minus panelHeight, where the whole panel
        // shows. With a base height of 1800 and a panel of 900, that is Y 900. A true flag adds
        // the listener that animates the header at the end.
        ControlView_Animation animation = new ControlView_Animation(controlView, controlView.getY(), baseView.getHeight() - controlView.getHeight());
        animation.setDuration(300);
        if(flag)
            animation.setAnimationListener(new openControlViewAnimationListener());
        controlView.startAnimation(animation);
    }

    private void closeControlView(boolean flag)
    {
        isOpenControlView = false;
        RelativeLayout controlTopLayout = (RelativeLayout)findViewById(R.id.control_top_layout);
        // The closed target leaves only the top bar visible. With a base height of 1800 and a top
        // bar of 150, that is Y 1650.
        ControlView_Animation animation = new ControlView_Animation(controlView, controlView.getY(), baseView.getHeight() - controlTopLayout.getHeight());
        animation.setDuration(300);
        if(flag)
            animation.setAnimationListener(new openControlViewAnimationListener());
        controlView.startAnimation(animation);
    }

    @Override
    public void callToJavaScript(String data) {
        // The data is placed inside single quotes in the script. Within this class the callers
        // pass only "turn on" or "turn off".
        mWebView.loadUrl("javascript:changeState('" + data + "')");//전구를 켜고 끄는....
    }

    @Override
    public void onCallFromJavaScript(String data) {
        Log.d("kang", data);

        // Commands from the page are matched ignoring case. Starting a concert needs a connection
        // and otherwise offers to reconnect; exit-concert, exit-test-concert and goto-firstpage
        // all end the IoT session and load the poster page.
        if(data.equalsIgnoreCase("enter-concert"))
        {
            if(isConnected == false)
            {
                final String addr = GeneralHelper.from(MainActivity.this).getLastDevice();
                if(addr != null)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle(getString( R.string.kSTRING_ALERT_TITLE));
                    builder.setMessage(getString(R.string.kSTRING_ALERT_RECONNECT)).setCancelable(false).setPositiveButton(getString(R.string.kSTRING_ALERT_YES),
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    openConnectActivity(addr);
                                }
                            }).setNegativeButton(getString(R.string.kSTRING_ALERT_NO), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            openConnectActivity();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                else
                    openConnectActivity();
            }
            else
            {
                // Starts the IoT session before loading the playing page, so device messages can
                // arrive while it is shown.
                startAwsIot();
                mWebView.loadUrl("file:///android_asset/playing.html");
            }
        }
        else if(data.equalsIgnoreCase("exit-concert"))
        {
            disconnectAwsIotAndGoFirstPage();
        }
        else if(data.equalsIgnoreCase("enter-test-concert"))
        {
            // The test mode comes from the poster-version response. Every field below must be
            // present, or the catch logs the error and nothing else happens. Only testMode chooses
            // the branch.
            APIClient.posterVersion(new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                    try {

                        final JSONObject localVersion = DownloadHelper.getInstance(MainActivity.this).loadLocalVersion(Constants.MAIN_JSON_NAME);

                        String id           = response.getString("id");
                        String updated      = response.getString("updated");
                        String imagePath    = response.getString("imagePath");
                        String name         = response.getString("name");
                        String html         = response.getString("html");
                        String url          = response.getString("url");
                        boolean showType    = response.getBoolean("showType");
                        String version      = response.getString("version");
                        String title        = response.getString("title");
                        String subtitle     = response.getString("subtitle");
                        String startdate    = response.getString("startdate");
                        String enddate      = response.getString("enddate");
                        boolean testMode         = response.getBoolean("testMode");
                        String testStartDate   = response.getString("testStartDate");
                        String testEndDate     = response.getString("testEndDate");

                        try {

                            // When testMode is false, the confirm dialog loads the poster page in
                            // the saved language.
                            if(testMode == false) //테스트 연동의 종료
                            {
                                showConfirmView(getString(R.string.kSTRING_ALERT_TITLE), "\uD14C\uC2A4\uD2B8 \uC5F0\uB3D9\uC774 \uC885\uB8CC\uB418\uC5C8\uC2B5\uB2C8\uB2E4.",
                                        MainActivity.this,
                                        new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Log.d("test", "confirm  test mode ended");

                                                        String cc = GeneralHelper.getInstance(mContext).getLanguage();
                                                        mWebView.loadUrl(Constants.POSTER_CURRENT_URL + "?lang=" + cc);
                                                    }
                                        });
                            }
                            else //테스트 연동 시작
                            {
                                // With testMode true, the connection handling matches the
                                // enter-concert branch.
                                if(isConnected == false)
                                {
                                    final String addr = GeneralHelper.from(MainActivity.this).getLastDevice();
                                    if(addr != null)
                                    {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                        builder.setTitle(getString( R.string.kSTRING_ALERT_TITLE));
                                        builder.setMessage(getString(R.string.kSTRING_ALERT_RECONNECT)).setCancelable(false).setPositiveButton(getString(R.string.kSTRING_ALERT_YES),
                                                new DialogInterface.OnClickListener()
                                                {
                                                    public void onClick(DialogInterface dialog, int id)
                                                    {
                                                        openConnectActivity(addr);
                                                    }
                                                }).setNegativeButton(getString(R.string.kSTRING_ALERT_NO), new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int id)
                                            {
                                                openConnectActivity();
                                            }
                                        });
                                        AlertDialog alert = builder.create();
                                        alert.show();
                                    }
                                    else
                                        openConnectActivity();
                                }
                                else
                                {
                                    startAwsIot();
                                    mWebView.loadUrl("file:///android_asset/playing.html");
                                }
                            }

                        }catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {

                }
            });
        }
        else if(data.equalsIgnoreCase("exit-test-concert"))
        {
            disconnectAwsIotAndGoFirstPage();
        }
        else if(data.equalsIgnoreCase("goto-firstpage"))
        {
            disconnectAwsIotAndGoFirstPage();
        }
    }

    private String getHtmlFromAsset()
    {
        AssetManager assetManager = getAssets();

        StringBuilder buf=new StringBuilder();
        InputStream input = null;
        String str;
        BufferedReader reader = null;
        try {
            input = assetManager.open("index.html");

            if (input != null) {
                reader = new BufferedReader(new InputStreamReader(input));

                while ((str=reader.readLine()) != null) {
                    buf.append(str);
                }
                return buf.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    private void loadHtmlPage()
    {
        String html = getHtmlFromAsset();

        if( html != null ) {
            // The asset-folder base URL lets the page's relative references resolve to bundled
            // files.
            mWebView.loadDataWithBaseURL("file:///android_asset/", html, "text/html",	"UTF-8", null);
        }
        else {
            Toast.makeText(this, "html이 없습니다", Toast.LENGTH_LONG).show();
        }
    }

    // Drags the bottom control panel up and down
    private View.OnTouchListener controlTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            // The panel does not drag while the left menu is open or no device is connected, and
            // returning false lets the touch go elsewhere.
            if(isOpenLeftView)
                return false;

            if(isConnected == false)
                return false;

            if(motionEvent.getAction() == MotionEvent.ACTION_DOWN)
            {
                oldYvalue = motionEvent.getY();
            }
            else if(motionEvent.getAction() == MotionEvent.ACTION_MOVE)
            {
                RelativeLayout control_top_layout = (RelativeLayout)findViewById(R.id.control_top_layout);

                // getRawY is measured from the screen, while setY positions inside baseView, so
                // the status bar height is subtracted.
                int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
                float height = mContext.getResources().getDimensionPixelSize(resourceId);

                // The Y is clamped between the open and closed positions. With a base height of
                // 1800, a panel of 900, a top bar of 150, a status bar of 60 and a touch offset of
                // 40, rawY 1000 gives 900 (open) and rawY 1200 gives 1100.
                if(motionEvent.getRawY() - oldYvalue - height <= baseView.getHeight() - controlView.getHeight())
                    view.setY(baseView.getHeight() - controlView.getHeight());
                else if(motionEvent.getRawY() - oldYvalue - height >  baseView.getHeight() - control_top_layout.getHeight())
                    view.setY(baseView.getHeight() - control_top_layout.getHeight());
                else
                    view.setY(motionEvent.getRawY() - oldYvalue - height);
            }
            else if(motionEvent.getAction() == MotionEvent.ACTION_UP)
            {
                if(isOpenControlView)
                {
                    RelativeLayout control_top_layout = (RelativeLayout)findViewById(R.id.control_top_layout);

                    // An open panel released at or above open Y plus the top bar height (900 + 150
                    // = 1050 in that example) snaps open again without the header animation;
                    // anywhere lower closes it with the animation.
                    if(view.getY() <= baseView.getHeight() - controlView.getHeight() + control_top_layout.getHeight())
                        openControlView(false);
                    else
                        closeControlView(true);
                }
                else
                {
                    RelativeLayout control_top_layout = (RelativeLayout)findViewById(R.id.control_top_layout);
                    // A closed panel opens only when it is dragged up past twice the top bar
                    // height. In that example it opens at Y 1500 or less and otherwise stays
                    // closed without the header animation.
                    if(view.getY() <= baseView.getHeight() - control_top_layout.getHeight() * 2)
                        openControlView(true);
                    else
                        closeControlView(false);
                }
            }
            return true;
        }
    };

    // Drags the base view sideways to reveal the left menu
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            // The menu layout is looked up again on every touch because the drag limits come from
            // its current width.
            leftView = (RelativeLayout)findViewById(R.id.left_layout);

            if(motionEvent.getAction() == MotionEvent.ACTION_DOWN)
            {
                oldXvalue = motionEvent.getX();
            }
            else if(motionEvent.getAction() == MotionEvent.ACTION_MOVE)
            {
                // The X is clamped between 0 and the menu width; in between, the view follows the
                // finger minus the touch-down offset.
                if(motionEvent.getRawX() - oldXvalue >= leftView.getWidth() )
                    view.setX(leftView.getWidth());
                else if(motionEvent.getRawX() - oldXvalue <= 0){
                    view.setX(0);
                }
                else
                    view.setX(motionEvent.getRawX() - oldXvalue);
            }
            else if(motionEvent.getAction() == MotionEvent.ACTION_UP)
            {
                // Release snaps to whichever side is nearer. With a menu width of 600, X 320 opens
                // the menu over 250 ms and X 250 closes it.
                if(view.getX() >= leftView.getWidth()/2.0f)
                    openLeftView(250);
                else
                    closeLeftView(250);
            }

            return true;
        }
    };

    private void startAwsIot()
    {
        // Without an active network this shows the alert and keeps any existing session.
        if(getWhatKindOfNetwork(this) == false) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FAILED_NETWORK), MainActivity.this);
            return;
        }

        // Any earlier session is closed first, so only one handler receives messages. This also
        // loads the poster page, which the caller replaces with the playing page.
        disconnectAwsIot();

        iot_handler = new AWSIOTHandler(new AWSIOTEventCallback() {
            @Override
            public void onEvent(String message) {

                Log.d("aws", message);

                // Messages are applied only after a full connection; otherwise each one replaces
                // the "disconnected" toast.
                if(isConnectedFully)
                {
                    // String.split drops trailing empty parts, so "color:" becomes the single part
                    // "color", which matches no command. ":5" and "a::b" keep an empty part and
                    // are dropped by the loop below.
                    String messageParts[] = message.split(":");

                    for(int i=0; messageParts.length>i; i++)
                    {
                        if(messageParts[i].length() == 0)
                        {
                            Log.d("aws", "잘못된 메시지가 수신되었습니다.");
                            return;
                        }
                    }

                    if(messageParts.length == 1)
                    {
                        // Single words choose a mode, and every mode except "turn off" sets the
                        // page to "turn on" first.
                        if(message.equalsIgnoreCase("turn on")) {
                            callToJavaScript("turn on");
                            doLedOn(null);
                        }
                        else if(message.equalsIgnoreCase("turn off")) {
                            callToJavaScript("turn off");
                            doLedOff(null);
                        }
                        else if(message.equalsIgnoreCase("party")){
                            callToJavaScript("turn on");
                            doParty(null);
                        }
                        else if(message.equalsIgnoreCase("twocolor")){
                            callToJavaScript("turn on");
                            doTwoColor(null);
                        }
                        else if(message.equalsIgnoreCase("candle")){
                            callToJavaScript("turn on");
                            doCandle(null);
                        }
                        else if(message.equalsIgnoreCase("colory")){
                            callToJavaScript("turn on");
                            doTherapy(null);
                        }
                        else if(message.equalsIgnoreCase("rainbow")){
                            callToJavaScript("turn on");
                            doRainbow(null);
                        }
                    }
                    else if(messageParts.length == 2)
                    {
                        // The page turns on before the key is checked, so an unknown two-part key
                        // still switches the page state. A non-numeric value throws from parseInt.
                        callToJavaScript("turn on");

                        if(messageParts[0].equalsIgnoreCase("color")) {
                            int color = Integer.parseInt(messageParts[1]);
                            doColor(color);
                        }
                        else if(messageParts[0].equalsIgnoreCase("bright")) {
                            int brightness = Integer.parseInt(messageParts[1]);
                            doBrightness(brightness);
                        }
                    }
                    else if(messageParts.length == 4)
                    {
                        callToJavaScript("turn on");

                        // Four parts must start with "rgb"; the three numbers go to doRGB in red,
                        // green, blue order.
                        if(messageParts[0].equalsIgnoreCase("rgb")) {
                            int red = Integer.parseInt(messageParts[1]);
                            int green = Integer.parseInt(messageParts[2]);
                            int blue = Integer.parseInt(messageParts[3]);
                            doRGB(red, green, blue);
                        }
                    }
                }
                else
                {
                    if(mToast != null)
                        mToast.cancel();
                    mToast = Toast.makeText(MainActivity.this, getString(R.string.kSTRING_CONTROL_DISCONNECTED), Toast.LENGTH_SHORT);
                    mToast.show();
                }
            }
        });

        iot_handler.startIoT(this);
    }

    public void disconnectAwsIot()
    {
        if(iot_handler != null)
        {
            iot_handler.disconnectMqtt();
            iot_handler = null;
        }

        if(mWebView != null) {
            String cc = GeneralHelper.getInstance(mContext).getLanguage();
            mWebView.loadUrl(Constants.POSTER_CURRENT_URL + "?lang=" + cc);
        }
    }

    public void disconnectAwsIotAndGoFirstPage()
    {
        if(iot_handler != null)
        {
            iot_handler.disconnectMqtt();
            iot_handler = null;
        }

        if(mWebView != null) {
            String cc = GeneralHelper.getInstance(mContext).getLanguage();
            mWebView.loadUrl(Constants.POSTER_CURRENT_URL + "?lang=" + cc);
        }
    }

    public void doControlView(View view)
    {
        // Tapping the panel button while disconnected opens ConnectActivity instead of the panel.
        if(isConnected == false) {
            openConnectActivity();
            return;
        }

        if(isOpenControlView)
            closeControlView(true);
        else
            openControlView(true);
    }

    public void doLeftView(View view)
    {
        if(isOpenLeftView)
            closeLeftView(250);
        else
        {
            // The control panel is closed first, so it and the left menu are never both open.
            if(isOpenControlView)
                closeControlView(true);
            openLeftView(250);
        }
    }

    private void openLeftView(int milliSecond)
    {
        isOpenLeftView = true;
        // Animates the base view's X to leftViewWidth. Before the first focus gain that width is
        // 0, so the view does not move.
        LeftView_Animation animation = new LeftView_Animation(baseView, baseView.getX(), leftViewWidth);
        animation.setDuration(milliSecond);
        baseView.startAnimation(animation);
    }

    private void closeLeftView(int milliSecond)
    {
        isOpenLeftView = false;
        // Closing always targets X 0. refreshMainUI calls this with 0 ms to snap the menu shut.
        LeftView_Animation animation = new LeftView_Animation(baseView, baseView.getX(), 0);
        animation.setDuration(milliSecond);
        baseView.startAnimation(animation);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // For the update request code, any result other than OK starts the update check again.
        if (requestCode == Constants.REQ_CODE_VERSION_UPDATE) {
            if (resultCode != RESULT_OK) {
                L.d("Update flow failed! Result code: " + resultCode);
                // If the update is cancelled or fails,
                // you can request to start the update again.
                unregisterInstallStateUpdListener();
                checkInAppUpdate();
            }
        } else if(requestCode == RESULT_ACTIVITY_CONNECT)
        {
            Log.d("test", "[MainActivity]onActivityResult OK");

            if(resultCode == RESULT_OK)
            {
                Log.d("test", "onActivityResult RESULT_OK");

                // Without a network, a successful connection leaves isConnectedFully false, so IoT
                // messages keep showing the "disconnected" toast.
                if(getWhatKindOfNetwork(MainActivity.this) == false) {
                    showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FAILED_NETWORK), MainActivity.this);
                    return;
                }

                isConnectedFully = true;
                // Only a connect result that returns OK while a network is present runs the
                // firmware and seat-data check.
                doBackgroundVersionCheck();
            }
            else
            {
                Log.d("test", "onActivityResult FAIL");
            }
        }
    }

    public void openConnectActivity()
    {
        Intent intent = new Intent(this, ConnectActivity.class);
        // RESULT_ACTIVITY_CONNECT routes the result back to onActivityResult, which starts the
        // version check on success.
        startActivityForResult(intent, RESULT_ACTIVITY_CONNECT);
    }

    public void openConnectActivity(String addr)
    {
        // A null address does nothing, so callers check the saved device before choosing this
        // overload.
        if(addr != null)
        {
            Intent intent = new Intent(this, ConnectActivity.class);
            intent.putExtra(Constants.REQUEST_DEVICE_ADDRESS, addr);

            startActivityForResult(intent, RESULT_ACTIVITY_CONNECT);
        }
    }

    public void openSkinActivity()
    {
        Intent intent = new Intent(this, SkinActivity.class);
        startActivity(intent);
    }

    public void openQnaActivity()
    {
        Intent intent = new Intent(this, FAQActivity.class);
        startActivity(intent);
    }

    public void openSettingsActivity()
    {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivityForResult(intent, Constants.RESULT_ACTIVITY_SETTINGS);
    }

    public void openPlaceActivity(String date)
    {
        // With no concert date, the appUseQRcode flag from the server chooses between
        // PlaceActivity (1) and StadiumActivity (anything else). A date opens the result screen
        // with hasBarcode set.
        if(TextUtils.isEmpty(date)) {
            if(GeneralHelper.getInstance(MainActivity.this).getAppUseQRcode() == 1){
                Intent intent = new Intent(this, PlaceActivity.class);
                startActivity(intent);
            }
            else{
                Intent intent = new Intent(this, StadiumActivity.class);
                startActivity(intent);
            }
        }
        else
        {
            Intent intent = new Intent(this, PlaceResultActivity.class);
            intent.putExtra("hasBarcode", true);
            startActivity(intent);
        }
    }

    public void doBack(View view)
    {
        onBackPressed();
    }

    public void doYoutube(View view) {
        try {
            // Tries the app whose package is set on the intent first. If no activity handles it,
            // the same URL is opened by any viewer.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage("com.google.android.youtube");
            intent.setData(Uri.parse(GeneralHelper.getInstance(this).getYoutubeUrl()));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(GeneralHelper.getInstance(this).getYoutubeUrl()));
            startActivity(intent);
        }
    }

    public void doBattery(View view)
    {
        // Unlike most commands, the disconnected alert here opens ConnectActivity when dismissed.
        if(isConnected == false)
        {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRST_CONNECT), MainActivity.this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openConnectActivity();
                }
            });
            return;
        }

        // A four-byte frame is written into the shared buffer; bytes from index 4 on keep earlier
        // contents.
        value[0] = (byte) 0xFF;
        value[1] = (byte) 0xB2;
        value[2] = (byte) 0x00;
        value[3] = (byte) 0xFF;

        leService.writeRXCharacteristic(value);
    }

    /**
     * Uses the same four-byte frame shape as doBattery with a different second byte, and its
     * disconnected alert has no follow-up action.
     */
    public void doCheerbongReset()
    {
        if(isConnected == false)
        {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRST_CONNECT), MainActivity.this);
            return;
        }

        value[0] = (byte) 0xFF;
        value[1] = (byte) 0xB3;
        value[2] = (byte) 0x00;
        value[3] = (byte) 0xFF;

        leService.writeRXCharacteristic(value);
    }

    /**
     * Called when GATT services are discovered; the read is posted WAIT_PERIOD milliseconds later
     * on mHandler rather than written at once.
     */
    private void addGetFirmwareVersion()
    {
        if(mHandler != null)
        {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getFirmwareVersion();
                }
            }, WAIT_PERIOD);
        }
    }

    public void getFirmwareVersion()
    {
        Log.d("Main Activity", "getFirmwareVersion()");
        // mFirmwareVersion changes only when gattUpdateReceiver gets ACTION_FIRMWARE_VERSION; this
        // method only sends the frame.
        if(isConnected == false)
        {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRST_CONNECT), MainActivity.this);
            return;
        }

        value[0] = (byte) 0xFF;
        value[1] = (byte) 0xB4;
        value[2] = (byte) 0x00;
        value[3] = (byte) 0xFF;

        leService.writeRXCharacteristic(value);
    }

    /**
     * Queues the same frame that sendAddInteractiveData writes, WAIT_PERIOD milliseconds later.
     */
    private void addInteractiveData() {
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendAddInteractiveData();
                }
            }, WAIT_PERIOD);
        }
    }

    private void sendAddInteractiveData()
    {
        // The device's answer is handled in the ACTION_REQUEST_INTERACTIVE_DATA branch of
        // gattUpdateReceiver.
        if(isConnected == false) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRST_CONNECT), MainActivity.this);
            return;
        }

        value[0] = (byte) 0xFF;
        value[1] = (byte) 0xC6;
        value[2] = (byte) 0x00;
        value[3] = (byte) 0xFF;

        leService.writeRXCharacteristic(value);
    }

    private void addInteractiveDataDefaultWrite(int state) {

        // The state is stored before the delay, so the answer broadcast can choose its success
        // dialog.
        mC5state = state;
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendAddInteractiveDataDefaultWrite();
                }
            }, WAIT_PERIOD);
        }
    }

    private void sendAddInteractiveDataDefaultWrite()
    {
        if(isConnected == false) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRST_CONNECT), MainActivity.this);
            return;
        }

        // A local 16-byte array is used instead of the shared buffer, so the twelve bytes between
        // the size byte and the closing 0xFF are always zero.
        byte value[] = new byte[16];
        value[0] = (byte) 0xFF;
        value[1] = (byte) 0xC5;
        value[2] = (byte) 0x0C;                // 전송 데이터 크기
        value[3] = (byte) 0x00;
        value[4] = (byte) 0x00;                // 기본값 0
        value[5] = (byte) 0x00;
        value[6] = (byte) 0x00;                // 기본값 0
        value[7] = (byte) 0x00;
        value[8] = (byte) 0x00;                // 기본값 0
        value[9] = (byte) 0x00;
        value[10] = (byte) 0x00;
        value[11] = (byte) 0x00;
        value[12] = (byte) 0x00;
        value[13] = (byte) 0x00;
        value[14] = (byte) 0x00;
        value[15] = (byte) 0xFF;

        leService.writeRXCharacteristic(value);
    }

    public void doPlace()
    {
        if(isConnected == false)
        {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRST_CONNECT), MainActivity.this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openConnectActivity();
                }
            });
            return;
        }
        else
        {
            // A connected device leads to openPlaceActivity with the saved concert date; while
            // disconnected, the alert's OK opens ConnectActivity.
            String date = GeneralHelper.from(this).getConcertDate();
            openPlaceActivity(date);
        }
    }

    public void doFirmware(View view)
    {
        // Delegates to updateFirmware, which checks the connection and network before asking the
        // server for its version.
        updateFirmware();
    }

    public void checkVersion()
    {
        APIClient.firmwareVersion(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                try {
                    if(!response.isNull("version")) {

                        Log.d("test", "Server version: " + response.getString("version") + " device version: " + mFirmwareVersion);

                        // Versions are compared as integers with the dots removed. "1.0.0" vs
                        // "1.0.1" gives 100 < 101, so an update starts; "1.2.10" vs "1.3.0" gives
                        // 1210 > 130.
                        int serverNumber = Integer.parseInt(response.getString("version").replace(".", ""));
                        int deviceNumber = Integer.parseInt(mFirmwareVersion.replace(".", ""));

                        if (serverNumber > deviceNumber) {
                            // The device is disconnected before UpdateActivity starts, which takes
                            // the firmware name and path as extras.
                            leService.disconnect();

                            Intent intent = new Intent(MainActivity.this, UpdateActivity.class);
                            intent.putExtra("FIRMWARE_FILE_NAME", response.getString("name"));
                            intent.putExtra("FIRMWARE_FILE_PATH", response.getString("path"));

                            startActivity(intent);
                        } else {
                            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRMWARE_RECENT), MainActivity.this);
                        }
                    }
                }catch(JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FAILED_NETWORK), MainActivity.this);
            }
        });
    }

    /**
     * Carries the firmware name and path from startFirmwareUpdate to showFirmwareUpdateDialog
     * through Message.obj.
     */
    private class FirmwareInfo{
        private String name;
        private String path;
    }

    public void startFirmwareUpdate()
    {
        // Does not compare versions; any response with a non-null version posts the update dialog
        // through mUpdateHandler and records the server version.
        APIClient.firmwareVersion(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                try {
                    if(!response.isNull("version")) {

                        FirmwareInfo obj = new FirmwareInfo();
                        obj.name = response.getString("name");
                        obj.path = response.getString("path");
                        mServerVersion = response.getString("version");

                        Message msg = mUpdateHandler.obtainMessage();
                        msg.what = RESULT_NEED_FIRMWARE_UPDATE;
                        msg.obj = obj;
                        mUpdateHandler.sendMessage(msg);
                    }
                }catch(JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FAILED_NETWORK), MainActivity.this);
            }
        });
    }

    public static Boolean getWhatKindOfNetwork(Context context) {
        // Returns true whenever any active network info exists, whatever its type; null means no
        // active network.
        ConnectivityManager cManager = (ConnectivityManager) context .getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mobileNetWork = cManager.getActiveNetworkInfo();
        if (mobileNetWork != null) {
            return true;
        } else {
            return false;
        }
    }

    public void doBackgroundVersionCheck()
    {
        // Shows the overlay and starts the two-second timer. When the stored server firmware
        // version differs from the device's, the firmware-update flow starts. Otherwise the seat
        // file is downloaded when its version changed, or interactive data is read at once.
        LinearLayout syncView = (LinearLayout)findViewById(R.id.downloadView);
        syncView.setVisibility(View.VISIBLE);

        // The flags are reset before the timer is posted, so an earlier run's values cannot hide
        // the overlay at once or report an earlier failure.
        isTwoSecond = false;

        isDownloadEnd = false;
        isDownloadFail = false;
        if(mHandler != null) {
            mHandler.postDelayed(mDownloadCheckRunnable, 2000);
        }

        checkHomeLightModeUI();

        String newfirmware_ver = GeneralHelper.getInstance(this).getFirmwareServerVersion();

        newfirmware_ver.trim();
        mFirmwareVersion.trim();

        // The strings are compared exactly, so "1.0.0" and "1.0.1" differ, and so would "1.0.0"
        // and "1.0.0 ".
        if(newfirmware_ver.equals(mFirmwareVersion) != true)
        {
            isDownloadEnd = true;
            if(isTwoSecond)
                syncView.setVisibility(View.GONE);

            startFirmwareUpdate();

        }
        else
        {
            Log.d("test", "old json ver = " + GeneralHelper.getInstance(this).getSeatFileVersion());
            Log.d("test", "new json ver = " + mNewSeatFileVersion);

            if(TextUtils.equals(GeneralHelper.getInstance(this).getSeatFileVersion(), mNewSeatFileVersion) != true){
                Log.d("test", "mDownloadConcertSeatsTask.execute(); 1");
                if(mDownloadConcertSeatsTask != null) {
                    // cancel(true) interrupts the old task, and the old task's onPostExecute is
                    // not called, so only the new task updates the flags and version.
                    if (mDownloadConcertSeatsTask.getStatus() == AsyncTask.Status.RUNNING) {
                        mDownloadConcertSeatsTask.cancel(true);
                    }
                }

                mDownloadConcertSeatsTask = new DownloadConcertSeatsTask();
                mDownloadConcertSeatsTask.execute();
                Log.d("test", "mDownloadConcertSeatsTask.execute(); 2");
            }
            else{

                isDownloadEnd = true;
                Log.d("test", "getControlData 22 ");
                // This path writes the read request at once rather than after WAIT_PERIOD.
                sendAddInteractiveData();
                if(isTwoSecond)
                    syncView.setVisibility(View.GONE);
            }
        }
    }

    public void downloadServerSetting() {
        // Fetches the app settings from the current server, stores them, updates the poster and
        // light-control UI, and then starts either the in-app update check or the permission flow.
        // The overlay uses the same two-second timer handshake as the other downloads.
        LinearLayout syncView = (LinearLayout)findViewById(R.id.downloadView);
        syncView.setVisibility(View.VISIBLE);

        isTwoSecond = false;

        isDownloadEnd = false;
        if(mHandler != null) {
            mHandler.postDelayed(mDownloadCheckRunnable, 2000);
        }
        APIClient.appSettingVersion(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // A response without firmwareVersion skips all settings; it still ends the
                    // download, so the overlay closes.
                    if (!response.isNull("firmwareVersion")) {

                        Log.d("test", "Server version 2: " + response.getString("firmwareVersion") + " device version: " + mFirmwareVersion);

                        int serverNumber = Integer.parseInt(response.getString("firmwareVersion").replace(".", ""));
                        int deviceNumber = Integer.parseInt(mFirmwareVersion.replace(".", ""));

                        // Kept only in memory; doBackgroundVersionCheck compares it with the
                        // stored seat-file version after a device connects.
                        mNewSeatFileVersion = response.getString("seatFileVersion");
                        int mToHomeUseQRcode = response.getInt("appUseQRcode");
                        int mToHomeUseLightControl = response.getInt("appUseLightControl");
                        int mToHomeUsePoster = response.getInt("appUsePoster");
                        String mainSkinVersion		= response.getString("mainSkinVersion");
                        String memberSkinVersion	= response.getString("memberSkinVersion");
                        String firmwareVersion		= response.getString("firmwareVersion");
                        final	String youtubeUrl		= response.getString("youtubeUrl");
                        final	String googleStoreUrl	= response.getString("androidAppStoreUrl");
                        int minimumUpdate			= response.getInt("minimumUpdate");

                        GeneralHelper.getInstance(MainActivity.this).setAppUseQRcode(mToHomeUseQRcode);
                        GeneralHelper.getInstance(MainActivity.this).setUseLightControl(mToHomeUseLightControl);
                        GeneralHelper.getInstance(MainActivity.this).setMainSkinVersion(mainSkinVersion);
                        GeneralHelper.getInstance(MainActivity.this).setMemberSkinVersion(memberSkinVersion);
                        // The stored server firmware version is what doBackgroundVersionCheck
                        // later compares with the device.
                        GeneralHelper.getInstance(MainActivity.this).setFirmwareServerVersion(firmwareVersion);
                        GeneralHelper.getInstance(MainActivity.this).setYoutubeUrl(youtubeUrl);
                        GeneralHelper.getInstance(MainActivity.this).setGoogleStoreUrl(googleStoreUrl);
                        GeneralHelper.getInstance(MainActivity.this).setUseLightControl(mToHomeUseLightControl);

                        GeneralHelper.getInstance(MainActivity.this).setAppUseInAppUpdate(minimumUpdate);
                        GeneralHelper.getInstance(MainActivity.this).setAppUsePoster(mToHomeUsePoster);

                        // The poster setting comes from this response. When it is off,
                        // the poster area is emptied.
                        if(GeneralHelper.getInstance(MainActivity.this).getAppUsePoster() == 1){
                            String cc = GeneralHelper.getInstance(mContext).getLanguage();
                            mWebView.loadUrl(Constants.POSTER_CURRENT_URL + "?lang=" + cc);
                        }
                        else{
                            RelativeLayout poster_layout = (RelativeLayout)findViewById(R.id.poster_layout);
                            poster_layout.removeAllViews();
                        }

                        checkHomeLightModeUI();

                        mFirmwareVersion.trim();
                        isDownloadEnd = true;
                        if (isTwoSecond)
                            syncView.setVisibility(View.GONE);

                        // minimumUpdate 1 starts the in-app update check; any other value goes on
                        // to the permission guide.
                        if (minimumUpdate == 1){
                            checkInAppUpdate();
                        }
                        else {
                            int Permission_guide_checkbox_check = GeneralHelper.getInstance(MainActivity.this).getAgreeLocalPermissionGuide();
                            String str_server_pg_date = GeneralHelper.getInstance(MainActivity.this).getServerPermissionGuideVersion();
                            String str_local_pg_date = GeneralHelper.getInstance(MainActivity.this).getLocalPermissionGuideVersion();

                            // The guide is skipped only when the user agreed (non-zero) and the
                            // stored guide version equals the server's ignoring case, such as "v2"
                            // and "V2". Otherwise the guide opens.
                            if ((Permission_guide_checkbox_check != 0) &&
                                    str_server_pg_date.equalsIgnoreCase(str_local_pg_date)) {
                                checkPermission();
                            }
                            else{
                                Intent intent = new Intent(MainActivity.this, PermissionGuideActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("data", "Test Popup");
                                startActivityForResult(intent, Constants.RESULT_ACTIVITY_PERMISSION_GUIDE);
                            }
                        }
                    }
                    else {
                        isDownloadEnd = true;
                        if (isTwoSecond)
                            syncView.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse error hides the overlay at once without waiting for the timer.
                    syncView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                isDownloadEnd = true;
                // If the timer has already fired, the network alert shows now; otherwise
                // isDownloadFail makes the timer show the data-download failure alert instead.
                if(isTwoSecond) {
                    LinearLayout syncView = (LinearLayout)findViewById(R.id.downloadView);
                    syncView.setVisibility(View.GONE);
                    showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FAILED_NETWORK), MainActivity.this);
                }
                else
                    isDownloadFail = true;
            }
        });
    }

    public void downloadServerSetting1() {
        // Fetches the same settings as downloadServerSetting, stores a smaller set of them, and
        // then decides on firmware and seat data directly from the response, comparing its
        // firmwareVersion with the device version. Interactive data is queued after WAIT_PERIOD,
        // and it is also queued when the request fails.
        LinearLayout syncView = (LinearLayout)findViewById(R.id.downloadView);
        syncView.setVisibility(View.VISIBLE);

        isTwoSecond = false;

        isDownloadEnd = false;
        if(mHandler != null) {
            mHandler.postDelayed(mDownloadCheckRunnable, 2000);
        }

        APIClient.appSettingVersion(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (!response.isNull("firmwareVersion")) {

                        Log.d("test", "Server version 2: " + response.getString("firmwareVersion") + " device version: " + mFirmwareVersion);

                        int serverNumber = Integer.parseInt(response.getString("firmwareVersion").replace(".", ""));
                        int deviceNumber = Integer.parseInt(mFirmwareVersion.replace(".", ""));

                        mNewSeatFileVersion = response.getString("seatFileVersion");
                        int mToHomeUseQRcode = response.getInt("appUseQRcode");
                        int mToHomeUseLightControl = response.getInt("appUseLightControl");
                        final String mainSkinVersion		= response.getString("mainSkinVersion");
                        String memberSkinVersion	= response.getString("memberSkinVersion");
                        final	String youtubeUrl		= response.getString("youtubeUrl");
                        final	String googleStoreUrl	= response.getString("androidAppStoreUrl");

                        GeneralHelper.getInstance(MainActivity.this).setAppUseQRcode(mToHomeUseQRcode);
                        GeneralHelper.getInstance(MainActivity.this).setUseLightControl(mToHomeUseLightControl);
                        GeneralHelper.getInstance(MainActivity.this).setMainSkinVersion(mainSkinVersion);
                        GeneralHelper.getInstance(MainActivity.this).setMemberSkinVersion(memberSkinVersion);
                        GeneralHelper.getInstance(MainActivity.this).setYoutubeUrl(youtubeUrl);
                        GeneralHelper.getInstance(MainActivity.this).setGoogleStoreUrl(googleStoreUrl);

                        checkHomeLightModeUI();

                        String firmwareVersion = response.getString("firmwareVersion");

                        firmwareVersion.trim();
                        mFirmwareVersion.trim();

                        // Compared exactly as strings, like doBackgroundVersionCheck, but against
                        // the response rather than the stored server version.
                        if(firmwareVersion.equals(mFirmwareVersion) != true)
                        {
                            isDownloadEnd = true;
                            if (isTwoSecond)
                                syncView.setVisibility(View.GONE);

                            startFirmwareUpdate();
                        }
                        else
                        {
                            Log.d("test", "old json ver = " + GeneralHelper.getInstance(MainActivity.this).getSeatFileVersion());
                            Log.d("test", "new json ver = " + mNewSeatFileVersion);

                            if(TextUtils.equals(GeneralHelper.getInstance(MainActivity.this).getSeatFileVersion(), mNewSeatFileVersion) != true){
                                Log.d("test", "mDownloadConcertSeatsTask.execute(); 1");
                                if(mDownloadConcertSeatsTask != null){
                                    if(mDownloadConcertSeatsTask.getStatus() == AsyncTask.Status.RUNNING){
                                        mDownloadConcertSeatsTask.cancel(true);
                                    }
                                }

                                mDownloadConcertSeatsTask = new DownloadConcertSeatsTask();
                                mDownloadConcertSeatsTask.execute();
                                Log.d("test", "mDownloadConcertSeatsTask.execute(); 2");
                            }
                            else{

                                isDownloadEnd = true;
                                Log.d("test", "addInteractiveData 22 ");
                                addInteractiveData();
                                if(isTwoSecond)
                                    syncView.setVisibility(View.GONE);
                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                isDownloadEnd = true;
                Log.d("test", "addInteractiveData 33 ");
                // The read request is queued even when the settings request fails.
                addInteractiveData();
                if(isTwoSecond) {
                    LinearLayout syncView = (LinearLayout)findViewById(R.id.downloadView);
                    syncView.setVisibility(View.GONE);
                    showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FAILED_NETWORK), MainActivity.this);
                }
                else
                    isDownloadFail = true;
            }
        });
    }

    Runnable mDownloadCheckRunnable = new Runnable() {
        @Override
        public void run() {

            MainActivity activity = MainActivity.this;

            if(activity != null){

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Runs two seconds after the overlay was shown. If the download has
                        // already ended, the overlay closes here. For example, a download done at
                        // 0.5 s waits until 2 s, while one done at 3 s closes the overlay itself
                        // because isTwoSecond is already set.
                        isTwoSecond = true;

                        if(isDownloadEnd) {
                            LinearLayout syncView = (LinearLayout)findViewById(R.id.downloadView);
                            syncView.setVisibility(View.GONE);

                            // Only a failure recorded before the timer fired shows this alert;
                            // later failures show their own alert in their callbacks.
                            if(isDownloadFail)
                                showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_INFO_DATA_DOWNLOAD_FAILED), MainActivity.this);
                        }
                    }
                });
            }
        }
    };

    public boolean canUseBluetooth()
    {
        // Returns false when the device has no adapter. When Bluetooth is off, it asks to enable
        // it with request code 1 and returns false without waiting for the answer.
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();

        if(mBtAdapter == null)
        {
            return false;
        }
        else
        {
            if(mBtAdapter.isEnabled())
                return true;

            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1);

            return false;
        }
    }

    private void checkPermission()
    {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // If the network location provider is off, this only offers the location settings screen
        // and returns.
        if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.kSTRING_LOCATION_SOURCE_SETTINGS_INFO)).setCancelable(false).setPositiveButton(getString(R.string.kSTRING_ALERT_SETTING),
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            Intent locationIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);

                            startActivityForResult(locationIntent, Constants.PERMISSION_REQUEST_LOCATION_SOURCE_SETTINGS);
                        }
                    }).setNegativeButton(getString(R.string.kSTRING_ALERT_CANCEL), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                }
            });
            AlertDialog alert = builder.create();
            alert.setTitle(getString(R.string.kSTRING_ALERT_TITLE));
            alert.show();
            return ;
        }
        else
        {
            // A result of -1 from hasLocationPermissions leads to an explanation dialog whose OK
            // requests the permissions.
            if (GeneralHelper.getInstance(this).hasLocationPermissions(this) == -1){

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.kSTRING_ALERT_TITLE));
                builder.setMessage(getString(R.string.kSTRING_LOCATIONALLOW_GUIDE)).setCancelable(false).setPositiveButton(getString(R.string.kSTRING_ALERT_OK),
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                // On API 31 and later, background location and the two Bluetooth
                                // runtime permissions are requested together with fine and coarse
                                // location.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

                                    List<String> permissions = new ArrayList<String>();
                                    permissions.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
                                    permissions.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
                                    permissions.add(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                                    permissions.add(Manifest.permission.BLUETOOTH_SCAN);
                                    permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
                                    ActivityCompat.requestPermissions(MainActivity.this, permissions.toArray(new String[permissions.size()]), Constants.REQUEST_ID_MULTIPLE_PERMISSIONS);
                                }
                                else{
                                    List<String> permissions = new ArrayList<String>();
                                    permissions.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
                                    permissions.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
                                    ActivityCompat.requestPermissions(MainActivity.this, permissions.toArray(new String[permissions.size()]), Constants.REQUEST_ID_MULTIPLE_PERMISSIONS);
                                }
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    public void updateFirmware()
    {
        // Checks the connection first and then the network, and shows one alert for whichever is
        // missing.
        if(isConnected == false)
        {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRST_CONNECT), MainActivity.this);
            return;
        }
        else if(getWhatKindOfNetwork(MainActivity.this) == false) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FAILED_NETWORK), MainActivity.this);
            return;
        }

        checkVersion();
    }

    public void doLedOff(View view)
    {
        if(!isConnected)
            return;

        // A three-byte frame; bytes from index 3 on keep whatever the last command left.
        value[0] = (byte) 0xFF;
        value[1] = (byte) 0xA2;
        value[2] = (byte) 0xFF;

        leService.writeRXCharacteristic(value);
    }

    public void doLedOn(View view)
    {
        if(!isConnected)
            return;

        // Two writes: first the frame doColor uses with color 0, then the frame doBrightness uses
        // with brightness 0x0A (10). Both reuse the shared buffer.
        value[0] = (byte) 0xFF;
        value[1] = (byte) 0xA5;
        value[2] = (byte) 0x02;
        value[3] = (byte) 0x00;
        value[4] = (byte) 0x01;
        value[5] = (byte) 0xFF;

        leService.writeRXCharacteristic(value);

        value[0] = (byte) 0xFF;
        value[1] = (byte) 0xA3;
        value[2] = (byte) 0x01;
        value[3] = (byte) 0x0A;
        value[4] = (byte) 0xFF;

        leService.writeRXCharacteristic(value);
    }

    public void doParty(View view)
    {
        if(!isConnected)
            return;

        // The mode frames share bytes 0 to 2 and differ only in the fourth byte: party 1, therapy
        // 2, candle 4, two colors 5, rainbow 6.
        value[0] = (byte) 0xFF;
        value[1] = (byte) 0xA4;
        value[2] = (byte) 0x01;
        value[3] = (byte) 0x01;
        value[4] = (byte) 0xFF;

        leService.writeRXCharacteristic(value);
    }

    public void doTherapy(View view)
    {
        if(!isConnected)
            return;

        value[0] = (byte) 0xFF;
        value[1] = (byte) 0xA4;
        value[2] = (byte) 0x01;
        value[3] = (byte) 0x02;
        value[4] = (byte) 0xFF;

        leService.writeRXCharacteristic(value);
    }

    public void doTwoColor(View view)
    {
        if(!isConnected)
            return;

        value[0] = (byte) 0xFF;
        value[1] = (byte) 0xA4;
        value[2] = (byte) 0x01;
        value[3] = (byte) 0x05;
        value[4] = (byte) 0xFF;

        leService.writeRXCharacteristic(value);
    }

    public void doCandle(View view)
    {
        if(!isConnected)
            return;

        value[0] = (byte) 0xFF;
        value[1] = (byte) 0xA4;
        value[2] = (byte) 0x01;
        value[3] = (byte) 0x04;
        value[4] = (byte) 0xFF;

        leService.writeRXCharacteristic(value);
    }

    public void doRainbow(View view)
    {
        if(!isConnected)
            return;

        value[0] = (byte) 0xFF;
        value[1] = (byte) 0xA4;
        value[2] = (byte) 0x01;
        value[3] = (byte) 0x06;
        value[4] = (byte) 0xFF;

        leService.writeRXCharacteristic(value);
    }

    public void doColor(int color)
    {
        if(!isConnected)
            return;

        value[0] = (byte) 0xFF;
        value[1] = (byte) 0xA5;
        value[2] = (byte) 0x02;
        // The int is cast to a byte, keeping its low 8 bits, so 300 is sent as 44 and 200 as 0xC8.
        value[3] = (byte) color;
        value[4] = (byte) 0x01;
        value[5] = (byte) 0xFF;

        leService.writeRXCharacteristic(value);
    }

    public void doBrightness(int brightness)
    {
        if(!isConnected)
            return;

        value[0] = (byte) 0xFF;
        value[1] = (byte) 0xA3;
        value[2] = (byte) 0x01;
        // Cast to a byte like doColor, so values above 255 wrap; 256 is sent as 0.
        value[3] = (byte) brightness;
        value[4] = (byte) 0xFF;

        leService.writeRXCharacteristic(value);
    }

    public void doRGB(int red, int green, int blue) {
        if (!isConnected)
            return;

        value[0] = (byte) 0xFF;
        value[1] = (byte) 0xA9;
        value[2] = (byte) 0x03;
        // Each channel is cast to a byte, so 255 is sent as 0xFF and 256 as 0.
        value[3] = (byte) red;
        value[4] = (byte) green;
        value[5] = (byte) blue;
        value[6] = (byte) 0xFF;

        leService.writeRXCharacteristic(value);
    }

    private void prcessRegistBLEandRefreshUI()
    {
        mIsDoingAppVersionCheck = false;
        registBLEService();
        refreshMainUI();
    }

    private void registBLEService()
    {
        Intent gattServiceIntent = new Intent(this, BLEService.class);
        // BIND_AUTO_CREATE starts the service if needed; serviceConnection then receives it in
        // onServiceConnected.
        bindService(gattServiceIntent, serviceConnection, BIND_AUTO_CREATE);

        // RECEIVER_NOT_EXPORTED keeps other apps from sending the app-defined actions to this
        // receiver.
        registerReceiver(gattUpdateReceiver, makeGattUpdateIntentFilter(),Context.RECEIVER_NOT_EXPORTED);
        mIsBLERegistered = true;
    }

    private void refreshMainUI()
    {
        // Rebuilds the menu, reapplies the skin, snaps the left menu shut, and refetches
        // main-image and skin metadata.
        checkBluetooth();
        refreshSkin();
        closeLeftView(0);

        setMainImage();
        downloadSkinMeta();
    }

    public void init(){return;}

    private void goMarket()
    {
        Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
        // Opens the store listing for this package, then binds BLE so the app works if the user
        // returns without updating.
        marketLaunch.setData(Uri.parse("market://details?id="+getPackageName()));
        startActivity(marketLaunch);
        registBLEService();
    }

    private void showAppUpdateDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled. Update opens the store, and No goes on to bind BLE and
        // refresh the UI.
        builder.setMessage(getString(R.string.kSTRING_ALERT_APP_UPDATE)).setCancelable(false).setPositiveButton(getString(R.string.kSTRING_ALERT_APP_UPDATE_CONFIRM),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        goMarket();
                    }
                }).setNegativeButton(getString(R.string.kSTRING_ALERT_NO), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                prcessRegistBLEandRefreshUI();
            }
        });
        AlertDialog alert = builder.create();

        alert.show();
    }

    private void showFirmwareUpdateDialog(Object obj)
    {
        // The cast depends on UpdateCheckHandler passing the FirmwareInfo from
        // startFirmwareUpdate.
        FirmwareInfo info = (FirmwareInfo)obj;
        final String name = info.name;
        final String path = info.path;

        Log.d("test", "call showFirmwareUpdateDialog1");

        showConfirmView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRMWARE_NEED), MainActivity.this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming disconnects the device before UpdateActivity starts, with both
                // version strings passed for display.
                leService.disconnect();

                Log.d("test", "call showFirmwareUpdateDialog2");

                Intent intent = new Intent(MainActivity.this, UpdateActivity.class);
                intent.putExtra("FIRMWARE_FILE_NAME", name);
                intent.putExtra("FIRMWARE_FILE_PATH", path);
                intent.putExtra("FIRMWARE_OLD_VER", mFirmwareVersion);
                intent.putExtra("FIRMWARE_NEW_VER", mServerVersion);
                startActivity(intent);
            }
        });
    }

    /**
     * Downloads the seat JSON on a background thread, with isDownloadFail reset at the start and
     * set when the download throws. onPostExecute, on the UI thread, ends the overlay handshake.
     * On success it stores the new seat-file version and queues a default write; on failure it
     * queues a plain read.
     */
    private class DownloadConcertSeatsTask extends AsyncTask<Object, Integer, Long> {

        @Override
        protected Long doInBackground(Object... param) {

            long result = 0;
            isDownloadFail = false;

            try {
                Log.d("test", "doDownload");
                DownloadHelper.getInstance(MainActivity.this).doDownload(Constants.CONCERT_SEATS_URL, Constants.CONCERT_JSON_NAME);
            } catch (Exception e) {
                e.printStackTrace();
                result = -1;
                isDownloadFail = true;
            } finally {

                if (result != 0) {
                    isDownloadFail = true;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Long result) {

            // The end flag is set before the timer check, so a timer that has not yet fired hides
            // the overlay when it does.
            isDownloadEnd = true;
            if(isTwoSecond) {
                LinearLayout syncView = (LinearLayout)findViewById(R.id.downloadView);
                syncView.setVisibility(View.GONE);

                if(isDownloadFail)
                    showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_INFO_DATA_DOWNLOAD_FAILED), MainActivity.this);
            }

            if(isDownloadFail == false){
                GeneralHelper.getInstance(MainActivity.this).setSeatFileVersion(mNewSeatFileVersion); //시트 json 파일 다운 성공시에만 버젼정보 갱신
                Log.d("test", "addInteractiveData C5_STATE_NEW_JSON_SEAT ");
                // C5_STATE_NEW_JSON_SEAT makes a success answer from the device show the
                // new-seat-data dialog.
                addInteractiveDataDefaultWrite(C5_STATE_NEW_JSON_SEAT);
            }
            else{
                /**
                 * 3. 인터넷상태 불안정할때, setting버전이 바껴도, new json file download는 실패한상태
                 */
                Log.d("test", "addInteractiveData 11 ");
                addInteractiveData();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case REQUEST_SMS_CALL_STATE: {
                // The result is read but not acted on. Other request codes, including
                // REQUEST_ID_MULTIPLE_PERMISSIONS from checkPermission, are ignored.
                if (grantResults.length > 0){
                    int grantResult = grantResults[0];
                }
                return;
            }
        }
    }

    private final class openControlViewAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
            // nothing to do
        }

        @Override
        public void onAnimationEnd(Animation animation) {

            RelativeLayout control_top_layout = (RelativeLayout)findViewById(R.id.control_top_layout);
            ImageButton control_open_button = (ImageButton)findViewById(R.id.control_open_button);
            TextView main_controltitleV = (TextView) findViewById(R.id.main_controltitleview);
            ImageView main_dim_view = (ImageView)findViewById(R.id.main_dim_view);

            if(isOpenControlView)
            {
                AnimationHelper.getInstance().moveAnimation(control_top_layout, 0, 0, 0, main_controltitleV.getHeight(), 250);
                AnimationHelper.getInstance().rotateAnimation(control_open_button, 0, 180, 250);
                AnimationHelper.getInstance().alphaAnimation(main_controltitleV, false, 250);
                AnimationHelper.getInstance().alphaAnimation(findViewById(R.id.control_mask_imageview), false, 250);
                AnimationHelper.getInstance().alphaAnimation(main_dim_view, true, 250);
            }
            else
            {
                AnimationHelper.getInstance().moveAnimation(control_top_layout, 0, 0, main_controltitleV.getHeight(), 0, 250);
                AnimationHelper.getInstance().rotateAnimation(control_open_button, 180, 0, 250);
                AnimationHelper.getInstance().alphaAnimation(main_controltitleV, true, 250);
                AnimationHelper.getInstance().alphaAnimation(findViewById(R.id.control_mask_imageview), true, 250);
                AnimationHelper.getInstance().alphaAnimation(main_dim_view, false, 250);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // nothing to do
        }
    }

    private void checkInAppUpdate() {}

    private void checkInAppUpdateOnResume() {}

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        // The callback only logs what the service reports.
        private BLEService.ICallback mCallback = new BLEService.ICallback() {
            @Override
            public void sendData(String msg) {
                Log.d("Main Activity", "MainActivity, Service Callback : " + msg);
            }
        };
        public void onServiceConnected(ComponentName componentName, IBinder service)
        {
            // A failed initialize is only logged; the callback is still registered and the
            // reconnect prompt can still show.
            leService = ((BLEService.LocalBinder) service).getService();
            if (!leService.initialize())
            {
                Log.d("Main Activity", "Unable to initialize Bluetooth");
            }

            leService.registerCallback(mCallback);

            // A saved device address produces a reconnect prompt each time the service connects;
            // disconnecting from the menu clears it, which stops the prompt.
            final String addr = GeneralHelper.from(MainActivity.this).getLastDevice();
            Log.d("lastDeviceAddress", addr + "");
            if(addr != null)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(getString( R.string.kSTRING_ALERT_TITLE));
                builder.setMessage(getString(R.string.kSTRING_ALERT_RECONNECT)).setCancelable(false).setPositiveButton(getString(R.string.kSTRING_ALERT_YES),
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                openConnectActivity(addr);
                            }
                        }).setNegativeButton(getString(R.string.kSTRING_ALERT_NO), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {

                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }

            Log.d("Main Activity", "Service Connected, MainActivity");
        }

        public void onServiceDisconnected(ComponentName componentName)
        {
            leService = null;
            Log.d("Main Activity", "Service Disconnected, MainActivity");
        }
    };

    private final BroadcastReceiver gattUpdateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Dispatches on the action string; every branch that does not return early ends by
            // refreshing the bottom title.
            String action = intent.getAction();

            if ("com.isung.example.ble.scan0000.ACTION_GATT_CONNECTED".equals(action))
            {
                Log.d("Main Activity", "gattUpdateReceiver, GATT_CONNECTED");
            }
            else if ("com.isung.example.ble.scan0000.ACTION_GATT_DISCONNECTED".equals(action))
            {
                Log.d("Main Activity", "gattUpdateReceiver, GATT_DISCONNECTED");
                // Clears both connection flags, rebuilds the menu, closes an open control panel,
                // and then closes the service's connection.
                isConnected = false;
                isConnectedFully = false;
                checkBluetooth();
                if(isOpenControlView)
                    closeControlView(true);

                leService.close();
            }
            else if ("com.isung.example.ble.scan0000.ACTION_GATT_SERVICES_DISCOVERED".equals(action))
            {
                Log.d("Main Activity", "gattUpdateReceiver, GATT_SERVICE_DISCOVERED");
                isConnected = true;
                checkBluetooth();
                // The firmware version is queued WAIT_PERIOD milliseconds after the services are
                // discovered.
                addGetFirmwareVersion();
            }
            else if ("com.isung.example.ble.scan0000.ACTION_DATA_AVAILABLE".equals(action))
            {
                Log.d("Main Activity", "gattUpdateReceiver, DATA_AVAILABLE");
            }
            else if ("com.isung.example.ble.scan0000.ACTION_BATTERY_RESIDUAL".equals(action))
            {
                // The residual extra is parsed as hexadecimal, so "5A" is shown as 90 between the
                // prefix and suffix strings.
                showAlertView(getString(R.string.kSTRING_ALERT_BATTERY_PREFIX) + Integer.parseInt(intent.getStringExtra("BLE_BATTERY_RESIDUAL"), 16) + getString(R.string.kSTRING_ALERT_BATTERY_SUFFIX), getString(R.string.kSTRING_ALERT_BATTERY_INFO), MainActivity.this);
            }
            else if ("com.isung.example.ble.scan0000.ACTION_FIRMWARE_VERSION".equals(action))
            {
                mFirmwareVersion = intent.getStringExtra("BLE_FIRMWARE_VERSION");
                Log.d("test", "m2Firmware version: "+intent.getStringExtra("BLE_FIRMWARE_VERSION"));
            }
            else if ("com.isung.example.ble.scan0000.ACTION_REQUEST_SEAT".equals(action))
            {
                Log.d("test", intent.getStringExtra("BLE_REQUEST_SEAT"));

                Log.d("test", intent.getStringExtra("SEAT_SECTOR") + "구역" + intent.getStringExtra("SEAT_ROW") + "열" + intent.getStringExtra("SEAT_SEAT") +"번");
            }
            else if ("com.isung.example.ble.scan0000.ACTION_ADD_INTERACTIVE_DATA".equals(action))
            {
                Log.d("data", "ACTION_ADD_INTERACTIVE_DATA");
                String mInteractiveData = intent.getStringExtra("BLE_ADD_INTERACTIVE_DATA");
                Log.d("data", ""+mInteractiveData);
                // Only the first space-separated token is used. A token of 1 means success, and
                // any other number shows the failure dialog.
                String[] mInteractiveDataArray = mInteractiveData.split(" ");
                String data1  = mInteractiveDataArray[0];

                // While paused this only refreshes the title, so no dialog or state change happens
                // in the background.
                if(mIsResume == false) {
                    refreshBottomTitle();
                    return;
                }

                if(Integer.parseInt(data1) == 1){

                    GeneralHelper gh = GeneralHelper.getInstance(MainActivity.this);
                    // On success the stored concert data is replaced with an empty ConcertAllData,
                    // and the dialog is chosen by the state recorded before the write.
                    gh.setConcertAllData(new StadiumActivity.ConcertAllData());

                    if(mC5state == C5_STATE_DATE_CHECK){
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setTitle(getString( R.string.kSTRING_ALERT_TITLE));
                        builder.setMessage(getString(R.string.kSTRING_ALERT_INTERACTIVIE_DATA_DEFAULT_WRITE_SUCCESS)).setCancelable(false).setPositiveButton(getString(R.string.kSTRING_ALERT_OK),
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int id)
                                    {

                                    }
                                });

                        AlertDialog alert = builder.create();
                        alert.show();
                    }

                    if(mC5state == C5_STATE_NEW_JSON_SEAT){
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setTitle(getString( R.string.kSTRING_ALERT_TITLE));
                        builder.setMessage(getString(R.string.kSTRING_ALERT_INTERACTIVIE_DATA_NEW_JSON_SUCCESS)).setCancelable(false).setPositiveButton(getString(R.string.kSTRING_ALERT_OK),
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int id)
                                    {

                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }

                    mC5state = C5_STATE_NONE;

                }else{

                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle(getString( R.string.kSTRING_ALERT_TITLE));
                    builder.setMessage(getString(R.string.kSTRING_ALERT_INTERACTIVIE_DATA_DEFAULT_WRITE_FAIL)).setCancelable(false).setPositiveButton(getString(R.string.kSTRING_ALERT_OK),
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {

                                }
                            });

                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
            else if ("com.isung.example.ble.scan0000.ACTION_REQUEST_INTERACTIVE_DATA".equals(action)){

                Log.d("data", "ACTION_REQUEST_INTERACTIVE_DATA");
                String mInteractiveData = intent.getStringExtra("BLE_REQUEST_INTERACTIVE_DATA");
                // The extra must hold at least 13 space-separated tokens; fewer throws when
                // indexing. Token 1 is a flag, and tokens 2 to 13 are compared with the stored
                // control data.
                String[] mInteractiveDataArray = mInteractiveData.split(" ");
                String data1  = mInteractiveDataArray[0];
                String data2  = mInteractiveDataArray[1];
                String data3  = mInteractiveDataArray[2];
                String data4  = mInteractiveDataArray[3];
                String data5  = mInteractiveDataArray[4];
                String data6  = mInteractiveDataArray[5];
                String data7  = mInteractiveDataArray[6];
                String data8  = mInteractiveDataArray[7];
                String data9  = mInteractiveDataArray[8];
                String data10 = mInteractiveDataArray[9];
                String data11 = mInteractiveDataArray[10];
                String data12 = mInteractiveDataArray[11];
                String data13 = mInteractiveDataArray[12];

                GeneralHelper mHelper = GeneralHelper.getInstance(MainActivity.this);
                StadiumActivity.ConcertAllData mSelectedConcert = mHelper.getConcertAllData();

                Log.d("data", "ACTION_REQUEST_INTERACTIVE_DATA mInteractiveData = " + mInteractiveData);
                Log.d("data", "ACTION_REQUEST_INTERACTIVE_DATA mConcertAllData.getControlData() = " + mSelectedConcert.getControlData());

                // No stored concert or empty control data means there is nothing to compare, so
                // only the title is refreshed.
                if(mSelectedConcert == null || TextUtils.isEmpty(mSelectedConcert.getControlData())==true)
                {
                    refreshBottomTitle();
                    return;
                }

                // The stored control data must split on commas into at least 12 entries, one for
                // each token from 2 to 13.
                String mControllData[] = mSelectedConcert.getControlData().split(",");

                if(Integer.parseInt(data1) ==1 ){//데이터가 있다고 하면

                    Log.e("data", "ACTION_REQUEST_INTERACTIVE_DATA data1 = " + data1);

                    boolean existData = false;
                    // Each token is parsed as a number, so "00" counts as zero; existData is true
                    // when any of the twelve tokens is non-zero.
                    if(!(Integer.parseInt(data2) == 0 && Integer.parseInt(data3) == 0 && Integer.parseInt(data4) == 0 && Integer.parseInt(data5) == 0 && Integer.parseInt(data6) == 0
                    && Integer.parseInt(data7) == 0 && Integer.parseInt(data8) == 0 && Integer.parseInt(data9) == 0 && Integer.parseInt(data10) == 0 && Integer.parseInt(data11) == 0
                    && Integer.parseInt(data12) == 0 && Integer.parseInt(data13) == 0)){
                        existData = true;
                    }

                    // Non-zero data on the device, a valid ticket and a visible activity lead to a
                    // default write in the date-check state instead of a comparison.
                    if(existData == true && mHelper.ticketValidData()==true && mIsResume==true){
                        Log.d("test", "addInteractiveData C5_STATE_DATE_CHECK ");
                        addInteractiveDataDefaultWrite(C5_STATE_DATE_CHECK);
                    }
                    else{

                        boolean isMatched = true;
                        // Compared as text even though the token was already parsed as 1, so "01"
                        // passes the parse above but fails this check.
                        if(TextUtils.equals("1", data1) == false){
                            isMatched = false;
                            Log.e("data", " data1 = " + data1);
                        }
                        // Each device token must equal the control-data entry at the same
                        // position. For example, control data "3,1,..." matches tokens "1 3 1
                        // ...".
                        if(TextUtils.equals(mControllData[0], data2) == false){
                            isMatched = false;
                            Log.e("data", "controlldata[0] = " + mControllData[0] + " data2 = " + data2);
                        }
                        if(TextUtils.equals(mControllData[1], data3) == false){
                            isMatched = false;
                            Log.e("data", "controlldata[1] = " + mControllData[1] + " data3 = " + data3);
                        }
                        if(TextUtils.equals(mControllData[2], data4) == false){
                            isMatched = false;
                            Log.e("data", "controlldata[2] = " + mControllData[2] + " data4 = " + data4);
                        }
                        if(TextUtils.equals(mControllData[3], data5) == false){
                            isMatched = false;
                            Log.e("data", "controlldata[3] = " + mControllData[3] + " data5 = " + data5);
                        }
                        if(TextUtils.equals(mControllData[4], data6) == false){
                            isMatched = false;
                            Log.e("data", "controlldata[4] = " + mControllData[4] + " data6 = " + data6);
                        }
                        if(TextUtils.equals(mControllData[5], data7) == false){
                            isMatched = false;
                            Log.e("data", "controlldata[5] = " + mControllData[5] + " data7 = " + data7);
                        }
                        if(TextUtils.equals(mControllData[6], data8) == false){
                            isMatched = false;
                            Log.e("data", "controlldata[6] = " + mControllData[6] + " data8 = " + data8);
                        }
                        if(TextUtils.equals(mControllData[7], data9) == false){
                            isMatched = false;
                            Log.e("data", "controlldata[7] = " + mControllData[7] + " data9 = " + data9);
                        }
                        if(TextUtils.equals(mControllData[8], data10) == false){
                            isMatched = false;
                            Log.e("data", "controlldata[8] = " + mControllData[8] + " data10 = " + data10);
                        }
                        if(TextUtils.equals(mControllData[9], data11) == false){
                            isMatched = false;
                            Log.e("data", "controlldata[9] = " + mControllData[9] + " data11 = " + data11);
                        }
                        if(TextUtils.equals(mControllData[10], data12) == false){
                            isMatched = false;
                            Log.e("data", "controlldata[10] = " + mControllData[10] + " data12 = " + data12);
                        }
                        if(TextUtils.equals(mControllData[11], data13) == false){
                            isMatched = false;
                            Log.e("data", "controlldata[11] = " + mControllData[11] + " data13 = " + data13);
                        }

                        // The mismatch dialog shows only while resumed; otherwise the result is
                        // only logged.
                        if(isMatched == false && mIsResume==true)
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setTitle(getString(R.string.kSTRING_ALERT_TITLE));
                            builder.setMessage(getString(R.string.kSTRING_ALERT_DIFFERENT_INTERACTIVIE_DATA)).setCancelable(false).setPositiveButton(getString(R.string.kSTRING_ALERT_OK),
                                    new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int id)
                                        {

                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }

                }else{

                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle(getString( R.string.kSTRING_ALERT_TITLE));
                    builder.setMessage(getString(R.string.kSTRING_ALERT_INTERACTIVIE_DATA_READ_FAIL)).setCancelable(false).setPositiveButton(getString(R.string.kSTRING_ALERT_OK),
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {

                                }
                            });

                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
            else if(intent.getAction().equals(BluetoothDevice.ACTION_PAIRING_REQUEST))
            {
                Log.d("Main Activity", "** pairing request**");
                int pin;
                try {
                    // The device and PIN from the pairing request are only logged.
                    mDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    pin = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_KEY, 0);
                    Log.d("mymy","PIN :  "+ pin);
                    Log.d("mymy","BONDED : "+ mDevice.getName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (intent.getAction().equals("com.isung.example.ble.scan0000.ACTION_SMS_RECEIVED"))
            {
                // SMS and call broadcasts reach the device only while the push switch is on.
                if(isPush == false)
                    return;

                value[0] = (byte) 0xFF;
                value[1] = (byte) 0xA7;
                value[2] = (byte) 0x00;
                value[3] = (byte) 0xFF;
                leService.writeRXCharacteristic(value);

                Log.d("test", "received sms");
            }
            else if (intent.getAction().equals("com.isung.example.ble.scan0000.ACTION_CALL_STATE_RINGING"))
            {
                if(isPush == false)
                    return;

                value[0] = (byte) 0xFF;
                value[1] = (byte) 0xA6;
                value[2] = (byte) 0x01;
                // Ringing sends 1 in the fourth byte; off-hook and idle send 0 in the same frame
                // shape.
                value[3] = (byte) 0x01;
                value[4] = (byte) 0xFF;
                leService.writeRXCharacteristic(value);

                Log.d("test", "received call");
            }
            else if (intent.getAction().equals("com.isung.example.ble.scan0000.ACTION_CALL_STATE_OFFHOOK") || intent.getAction().equals("com.isung.example.ble.scan0000.ACTION_CALL_STATE_IDLE"))
            {
                if(isPush == false)
                    return;

                value[0] = (byte) 0xFF;
                value[1] = (byte) 0xA6;
                value[2] = (byte) 0x01;
                value[3] = (byte) 0x00;
                value[4] = (byte) 0xFF;
                leService.writeRXCharacteristic(value);
                Log.d("test", "offhook call");
            }
            else if ("com.isung.example.ble.scan0000.ACTION_ADD_SEAT".equals(action))
            {
                if(isConnected == false)
                {
                    showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRST_CONNECT), MainActivity.this);
                    return;
                }

                // A missing extra defaults to 0. The seat number is split into two base-100 bytes,
                // so seat 1234 is sent as 12 and 34, while sector and row are cast to single
                // bytes.
                int sector = intent.getIntExtra("sector",0);
                int row  = intent.getIntExtra("row", 0);
                int seat  = intent.getIntExtra("seat", 0);
                value[0] = (byte) 0xFF;
                value[1] = (byte) 0xC1;
                value[2] = (byte) 0x04;
                value[3] = (byte) sector;
                value[4] = (byte) row;
                value[5] = (byte) (seat / 100);
                value[6] = (byte) (seat % 100);
                value[7] = (byte) 0xFF;

                leService.writeRXCharacteristic(value);
                Log.d("test", "add a seat" + sector + "-" + row + "-" + (seat / 100) + "-" + (seat % 100));
            }

            refreshBottomTitle();
        }
    };

    private static IntentFilter makeGattUpdateIntentFilter()
    {
        // The receiver's branches compare against these same action strings, so an action handled
        // there must also be added here.
        final IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("com.isung.example.ble.scan0000.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.isung.example.ble.scan0000.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.isung.example.ble.scan0000.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.isung.example.ble.scan0000.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.isung.example.ble.scan0000.ACTION_BATTERY_RESIDUAL");
        intentFilter.addAction("com.isung.example.ble.scan0000.ACTION_FIRMWARE_VERSION");

        intentFilter.addAction("com.isung.example.ble.scan0000.ACTION_SMS_RECEIVED");
        intentFilter.addAction("com.isung.example.ble.scan0000.ACTION_CALL_STATE_IDLE");
        intentFilter.addAction("com.isung.example.ble.scan0000.ACTION_CALL_STATE_RINGING");
        intentFilter.addAction("com.isung.example.ble.scan0000.ACTION_CALL_STATE_OFFHOOK");

        intentFilter.addAction("com.isung.example.ble.scan0000.ACTION_ADD_SEAT");

        intentFilter.addAction("com.isung.example.ble.scan0000.ACTION_REQUEST_SEAT");

        intentFilter.addAction("com.isung.example.ble.scan0000.ACTION_ADD_INTERACTIVE_DATA");

        intentFilter.addAction("com.isung.example.ble.scan0000.ACTION_REQUEST_INTERACTIVE_DATA");

        intentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);

        return intentFilter;
    }
}
