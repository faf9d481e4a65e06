/*
 * Runs the home screen for a Bluetooth LED device. It picks a stadium server, checks the app and
 * firmware versions, binds the BLE service and turns buttons, sliders and broadcasts into command
 * frames sent through that service. Start-up is a chain: three seconds after onCreate a server is
 * chosen, SetServerUrl derives every endpoint, and a store check on its own thread posts to
 * UpdateCheckHandler. Only after that is the service bound and the broadcast receiver registered.
 * Broadcasts set isConnected, the firmware version and interactive-data results that later checks
 * read, while a shared command buffer and download flags tie the steps together.
 */
package com.fenrilor.led.Main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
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

import com.fenrilor.led.Base.BaseActivity;
import com.fenrilor.led.Base.Constants;
import com.fenrilor.led.Common.Animation.ControlView_Animation;
import com.fenrilor.led.Common.Animation.LeftView_Animation;
import com.fenrilor.led.Common.CustomViews.Left_ListView_Adapter;
import com.fenrilor.led.Common.Service.BLEService;
import com.fenrilor.led.Connect.ConnectActivity;
import com.fenrilor.led.Helper.APIClient;
import com.fenrilor.led.Helper.AnimationHelper;
import com.fenrilor.led.Helper.DownloadHelper;
import com.fenrilor.led.Helper.GeneralHelper;
import com.fenrilor.led.Helper.MarketVersionChecker;
import com.fenrilor.led.Place.PlaceActivity;
import com.fenrilor.led.Place.PlaceResultActivity;
import com.fenrilor.led.QnA.QnAActivity;
import com.fenrilor.led.R;
import com.fenrilor.led.Skin.SkinActivity;
import com.fenrilor.led.Splash.SplashActivity;
import com.fenrilor.led.Stadium.StadiumActivity;
import com.fenrilor.led.Update.UpdateActivity;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    /**
     * Delay in milliseconds, used both as the slide duration of the control panel and as the gap
     * before each deferred BLE command: the firmware version request, the C6 frame and the C5
     * default write.
     */
    private static final long WAIT_PERIOD = 300;
    // 메인
    private RelativeLayout baseView;
    // 컨트롤
    private RelativeLayout controlView;
    // 왼쪽메뉴
    private RelativeLayout leftView;
    /**
     * Rebuilt by checkBluetooth whenever the connection changes, because the adapter receives the
     * connection flag only when it is constructed.
     */
    private Left_ListView_Adapter leftListAdapter;
    private ListView leftListView;
    /**
     * Set when the service binds and cleared when the binding is lost. The command methods check
     * isConnected before using it, and only the service's discovery broadcast sets that flag to
     * true.
     */
    private BLEService leService;
    private Handler mHandler;
    Context mContext;
    /**
     * Touch offset inside the control panel at ACTION_DOWN. It is subtracted from the raw screen Y
     * while dragging, so the panel keeps the point where it was grabbed instead of jumping its top
     * edge to the finger.
     */
    float oldYvalue;
    /**
     * Touch offset inside the base view at ACTION_DOWN, used the same way for the horizontal drag
     * that reveals the left menu.
     */
    float oldXvalue;
    /**
     * Width of the left menu, measured once after the first layout. Until then it is 0, so
     * openLeftView has no distance to slide the base view.
     */
    float leftViewWidth;
    /**
     * Shared 20-byte command buffer, allocated in onCreate. Each command overwrites only its first
     * few bytes and passes the whole array. Bytes past its closing 0xFF therefore still hold
     * whatever an earlier, longer command left there.
     */
    byte[] value;
    /**
     * Last slider progress sent. A progress callback carrying the same value sends nothing, which
     * keeps repeated callbacks during a drag from writing duplicate frames.
     */
    int colorValue;
    int brightnessValue;

    /**
     * Device taken from the latest pairing-request broadcast; it is only logged.
     */
    private BluetoothDevice mDevice;

    // 권한관련
    final int REQUEST_SMS_CALL_STATE = 11;


    /**
     * Device firmware version, replaced by the ACTION_FIRMWARE_VERSION broadcast. Until that
     * broadcast arrives, checkVersion and doBackgroundVersionCheck compare the server version
     * against this initial value.
     */
    private String mFirmwareVersion = "1.0.0";
    /**
     * Server firmware version saved by startFirmwareUpdate and passed to UpdateActivity as the new
     * version by showFirmwareUpdateDialog.
     */
    private String mServerVersion = "1.0.0";

    /**
     * True between onResume and onPause. Results of interactive-data writes and reads only show
     * dialogs while it is true.
     */
    private boolean mIsResume = false;
    /**
     * True while the store check runs. onResume skips refreshMainUI during that time, and both
     * branches of UpdateCheckHandler clear it, one directly and one through
     * prcessRegistBLEandRefreshUI.
     */
    private boolean mIsDoingAppVersionCheck = false;
    /**
     * Set once the service is bound and the receiver registered, so onDestroy releases only what
     * registBLEService actually set up.
     */
    private boolean mIsBLERegistered = false;

    /**
     * Kept so that a new seat download can cancel one that is still running before it starts.
     */
    private DownloadConcertSeatsTask mDownloadConcertSeatsTask;

    /**
     * isTwoSecond means the 2-second minimum for the download overlay has passed; isDownloadEnd
     * means the settings request or the seat download has finished. Whichever of the two becomes
     * true last hides the overlay.
     */
    private boolean isTwoSecond = false;
    private boolean isDownloadEnd = false;
    /**
     * Records a failure that happened before the two seconds passed. The timer then shows the
     * alert when it hides the overlay, instead of an alert appearing over a still-visible overlay.
     */
    private boolean isDownloadFail = false;
    /**
     * Seat file version from the latest settings response. It is saved as the current version only
     * after the seat download succeeds, so a failed download is retried on the next check.
     */
    private String mNewSeatFileVersion = "";

    /**
     * Name and address of the stadium last tapped in the schedule list. The confirm dialog acts on
     * these and saves them only when the user confirms.
     */
    private String mConcertStadiumName;
    private String mConcertStadiumServerAddr;

    //스플래쉬
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
        setContentView(R.layout.activity_main);

        // Created here, on the main thread, so messages posted from the store-check thread are
        // handled on the main thread, where dialogs can be shown and the service can be bound.
        mUpdateHandler = new UpdateCheckHandler();
        mHandler = new Handler();

        // The splash screen opens on top of this activity, which goes on building its views
        // underneath it.
        startActivity(new Intent(this, SplashActivity.class));

        mIsResume = false;
        // mContext and value are set before lastAppVersionCheck and the init methods run, because
        // these read them; lastAppVersionCheck passes mContext to DownloadHelper.
        mContext = this;
        value = new byte[20];
        // Starts disconnected. Only the ACTION_GATT_SERVICES_DISCOVERED broadcast sets this flag
        // to true.
        isConnected = false;
        mC5state = C5_STATE_NONE;
        lastAppVersionCheck();
        initBaseView();
        initListView();
        initControlView();
        refreshUI();
        refreshBottomTitle();

        // onCreate already runs on the main thread, so this posts the delayed task at once. The
        // server choice starts three seconds after creation, and the rest of start-up, from the
        // store check to the service binding, waits on that choice.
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

    public void SetServerUrl(String serverUrl) {
        // Every URL below is derived from MAIN_SERVER, so this must run before any request that
        // uses them. The address is joined without a separator check, so it must end in a slash:
        // "X/" gives "X/downloads/".
        Constants.MAIN_SERVER = serverUrl;
        Constants.MAIN_SERVER_BASEAPI_URL = Constants.MAIN_SERVER + Constants.API;
        Constants.DOWNLOAD_SERVER_URL = Constants.MAIN_SERVER + "downloads/";
        Constants.FIRMWARE_SERVER_URL = Constants.DOWNLOAD_SERVER_URL + "firmware/";
        Constants.IMAGE_MAIN_PROFILE_SERVER_URL = Constants.DOWNLOAD_SERVER_URL + "mainskin/profile/";
        Constants.IMAGE_MAIN_BACKGROUND_SERVER_URL = Constants.DOWNLOAD_SERVER_URL + "mainskin/background/";
        Constants.IMAGE_PROFILE_SERVER_URL = Constants.DOWNLOAD_SERVER_URL + "memberskin/profile/";
        Constants.IMAGE_BACKGROUND_SERVER_URL = Constants.DOWNLOAD_SERVER_URL + "memberskin/background/";
        Constants.CONCERT_SEATS_URL = Constants.MAIN_SERVER_BASEAPI_URL + "seats/search/current";
        Constants.FIRMWARE_STATISTICS_URL = Constants.MAIN_SERVER_BASEAPI_URL + "user/update/firmwareStatistics";
        Constants.SEAT_STATISTICS_URL = Constants.MAIN_SERVER_BASEAPI_URL + "user/update/seatStatistics";
    }

    public void StartUpServer() {
        // Both values were saved by a confirmed pick in showConcertScheduleList, or by its
        // empty-schedule case.
        final String selectConcertStadiumServerAddr = GeneralHelper.getInstance(this).getConcertConcertStadiumServerAddr();
        final String selectConcertStadiumName = GeneralHelper.getInstance(this).getSelectConcertStadiumName();
        // Only the saved name decides whether the saved stadium is offered. An empty name, as
        // saved by the empty-schedule case, leads straight to the list.
        if (selectConcertStadiumName != null && selectConcertStadiumName.length() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            // setCancelable(false) keeps the dialog from being dismissed without a choice.
            // Start-up continues only through one of its two buttons: confirm uses the saved
            // address, and No shows the schedule list.
            builder.setMessage(getString(R.string.kSTRING_SELECT_CONCERT_CONFIRM)).setCancelable(false).setPositiveButton(getString(R.string.kSTRING_ALERT_OK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    SetServerUrl(selectConcertStadiumServerAddr);
                    getAppVersionPlayStore();
                }
            }).setNegativeButton(getString(R.string.kSTRING_ALERT_NO), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    showConcertScheduleList();
                }
            });
            AlertDialog alert = builder.create();
            alert.setTitle(selectConcertStadiumName);
            alert.show();
        } else {
            showConcertScheduleList();
        }
    }

    /**
     * Asks the server for the current schedules and shows them as a single-choice list. An empty
     * list selects FRONT_SERVER and saves it with an empty name, so the next start-up skips the
     * saved-stadium prompt and asks the server again. A request failure only shows an alert, and
     * no later start-up step runs from here.
     */
    public void showConcertScheduleList() {
        APIClient.concertSchedules(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    Log.d("test", "ConcertSchedules: " + response.getString("schedules"));

                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    // A missing schedules key throws into the catch at the end, and then no dialog
                    // appears and start-up goes no further.
                    final JSONArray schedules = response.getJSONArray("schedules");

                    if (schedules.length() == 0) {
                        SetServerUrl(Constants.FRONT_SERVER);

                        GeneralHelper.getInstance(MainActivity.this).setSelectConcertStadiumName("");
                        GeneralHelper.getInstance(MainActivity.this).setSelectConcertStadiumServerAddr(Constants.FRONT_SERVER);

                        getAppVersionPlayStore();
                        return;
                    }

                    List<String> list = new ArrayList<String>();
                    for (int nIndex = 0; nIndex < schedules.length(); nIndex++) {
                        list.add(schedules.getJSONObject(nIndex).getString("name"));
                    }
                    builder.setTitle(getString(R.string.kSTRING_STADIUM_SELECT));
                    builder.setCancelable(false)
                            .setPositiveButton(getString(R.string.kSTRING_ALERT_OK), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
                                    // OK before any pick opens the list again from a new request.
                                    if (mConcertStadiumServerAddr == null) {
                                        showConcertScheduleList();
                                        return;
                                    }
                                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                    builder.setMessage(getString(R.string.kSTRING_SELECT_CONCERT_CONFIRM)).setCancelable(false).setPositiveButton(getString(R.string.kSTRING_ALERT_OK), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Only this confirmation saves the pick. Answering No
                                            // reopens the list from a fresh request and keeps
                                            // whatever stadium was saved before.
                                            SetServerUrl(mConcertStadiumServerAddr);
                                            GeneralHelper.getInstance(MainActivity.this).setSelectConcertStadiumName(mConcertStadiumName);
                                            GeneralHelper.getInstance(MainActivity.this).setSelectConcertStadiumServerAddr(mConcertStadiumServerAddr);

                                            getAppVersionPlayStore();
                                        }
                                    }).setNegativeButton(getString(R.string.kSTRING_ALERT_NO), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            showConcertScheduleList();
                                        }
                                    });
                                    AlertDialog alert = builder.create();
                                    alert.setTitle(mConcertStadiumName);
                                    alert.show();
                                }
                            });

                    // -1 means no item is preselected. Tapping an item only records its name and
                    // URL; the OK button acts on them, or reopens the list while none is recorded.
                    builder.setSingleChoiceItems(list.toArray(new CharSequence[list.size()]), -1, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The tapped position indexes the same JSON array that built the list,
                            // so names and URLs stay paired by position.
                            JSONObject item = null;
                            try {
                                item = schedules.getJSONObject(which);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            String name = null;
                            try {
                                name = item.getString("name");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String url = null;
                            try {
                                url = item.getString("url");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // These fields outlive a reopened list. A pick from an earlier list
                            // therefore still counts when OK is pressed on a new list before any
                            // tap.
                            mConcertStadiumName = name;
                            mConcertStadiumServerAddr = url;
                        }
                    });

                    builder.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FAILED_FIRMWARE), MainActivity.this);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Forgets the stored metadata versions of the main image, skin and concert files whenever the
     * installed app version differs from the one recorded last. The next metadata response then
     * finds no local copy and is written again. If the package lookup fails, version stays empty
     * and is compared and recorded as such.
     */
    private void lastAppVersionCheck() {
        GeneralHelper gh = GeneralHelper.from(this);
        String lastCheckVer = gh.getLastAppVersionCheck();

        String version = "";
        // 패키지매니저에서 버전 정보
        PackageManager pm = getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // 설치된 앱 버전과 최종 체크된 앱 버전이 다르면, 리소스 정보를 리셋하자.
        if (!TextUtils.equals(lastCheckVer, version)) {
            DownloadHelper.getInstance(mContext).removeLocalVersion(Constants.MAIN_JSON_NAME);
            DownloadHelper.getInstance(mContext).removeLocalVersion(Constants.SKIN_JSON_NAME);
            DownloadHelper.getInstance(mContext).removeLocalVersion(Constants.CONCERT_JSON_NAME);

            //최종 체크 버전을 기록.
            GeneralHelper.from(this).setLastAppVersionCheck(version);
        }
    }

    /**
     * Shows the light-control strip when the stored setting is 1 and hides it when it is 0; any
     * other value leaves the visibility as it is. The setting comes from the settings responses
     * handled in getServerVersionCheck and doBackgroundVersionCheck.
     */
    private void checkHomeLightModeUI() {
        RelativeLayout controlTopLayout = (RelativeLayout) findViewById(R.id.control_top_layout);
        if (GeneralHelper.getInstance(MainActivity.this).getUseLightControl() == 1) {
            //라이트 모드ON
            controlTopLayout.setVisibility(View.VISIBLE);
        } else if (GeneralHelper.getInstance(MainActivity.this).getUseLightControl() == 0) {
            //라이트 모드OFF
            controlTopLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the skin metadata and, on a background thread, overwrites the local skin JSON when
     * none is saved or its version differs. The skin-download flag is set true only on such a
     * write and false on any exception; an equal version leaves the flag unchanged. refreshSkin
     * reads the images array of this saved JSON.
     */
    private void downloadSkinMeta() {
        Log.d("test", "응응 downloadSkinMeta");
        APIClient.skinVersion(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // AsyncTask.execute runs the file work on AsyncTask's serial executor, off the
                // main thread.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject localObj = DownloadHelper.getInstance(MainActivity.this).loadLocalVersion(Constants.SKIN_JSON_NAME);

                            String version = response.getString("version");
                            long updated = response.getLong("updated");

                            if (localObj == null || !TextUtils.equals(version, localObj.getString("version"))) {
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
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
                Log.d("다운로드 실패", "인터넷연결 오류 또는 서버오류");
            }
        });
    }

    /**
     * Fetches the main image metadata. When the local copy is missing or its version differs, it
     * saves the JSON and downloads the profile and background images into the files dir. It then
     * shows the profile image in either case. setSkinBackground later reads backgroundName from
     * the same saved JSON.
     */
    private void setMainImage() {
        Log.d("test", "setMainImage");
        APIClient.mainImageVersion(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    final JSONObject localObj = DownloadHelper.getInstance(MainActivity.this).loadLocalVersion(Constants.MAIN_JSON_NAME);

                    final String version = response.getString("version");
                    final long updated = response.getLong("updated");
                    final String profilePath = response.getString("profilePath");
                    final String profileName = response.getString("profileName");
                    final String backgroundPath = response.getString("backgroundPath");
                    final String backgroundName = response.getString("backgroundName");

                    // Both names become file names under the files dir, so a name that resolves
                    // anywhere else stops the update before anything is written or downloaded.
                    if (!isInFilesDir(profileName) || !isInFilesDir(backgroundName)) {
                        Log.d("test", "setMainImage invalid file name");
                        return;
                    }

                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The version comparison and the writes run together on the
                                // background thread, which keeps file reads and downloads off the
                                // main thread.
                                if (localObj == null || !TextUtils.equals(version, localObj.getString("version"))) {
                                    DownloadHelper.getInstance(MainActivity.this).writeFile(response.toString().getBytes(), Constants.MAIN_JSON_NAME);
                                    DownloadHelper.getInstance(MainActivity.this).doDownload(Constants.IMAGE_MAIN_PROFILE_SERVER_URL + profilePath, profileName);
                                    DownloadHelper.getInstance(MainActivity.this).doDownload(Constants.IMAGE_MAIN_BACKGROUND_SERVER_URL + backgroundPath, backgroundName);
                                }
                                // Image views may only be changed on the main thread, so
                                // displaying the image is posted back after the background work.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ImageView profileImage = (ImageView) findViewById(R.id.imageView);
                                        mImageLoader.displayImage("file://" + mContext.getFilesDir().getPath() + "/" + profileName, profileImage);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Deleting the saved metadata makes the next response look new,
                                // because localObj is then null. A failed download is therefore
                                // retried on the next refresh.
                                File file = new File(mContext.getFilesDir(), Constants.MAIN_JSON_NAME);
                                file.delete();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
            }
        });
    }

    /**
     * Resolves the name against the canonical files dir and accepts it only if the result lies
     * strictly inside that dir. For example, "a.png" gives base/a.png and passes, while "../a.png"
     * resolves to the parent of base and fails. "." resolves to base itself, which lacks the
     * trailing separator and fails. Empty names and IO errors also give false.
     */
    private boolean isInFilesDir(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        try {
            String basePath = getFilesDir().getCanonicalPath();
            String targetPath = new File(basePath, name).getCanonicalPath();
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Runs the store lookup on a new thread because it does network work, and reports the result
     * through mUpdateHandler. It reads the store URL saved by an earlier settings response,
     * because this runs before getServerVersionCheck in the start-up chain.
     */
    private void getAppVersionPlayStore() {
        // Set before the thread starts, so that an onResume arriving in the meantime does not
        // refresh the main UI.
        mIsDoingAppVersionCheck = true;

        new Thread() {
            @Override
            public void run() {
                String marketVersion = MarketVersionChecker.getMarketVersion(GeneralHelper.getInstance(MainActivity.this).getGoogleStoreUrl());
                String currentVersion = "";
                // 패키지매니저에서 버전 정보
                PackageManager pm = getPackageManager();
                try {
                    PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
                    currentVersion = info.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                Message msg = mUpdateHandler.obtainMessage();

                // Versions are compared as plain strings, character by character. For example,
                // market "1.2.0" against installed "1.1.5" is greater, so an update is offered. A
                // null market version, or one that is not greater, counts as no update needed.
                if (marketVersion == null || marketVersion.compareTo(currentVersion) <= 0)
                    msg.what = RESULT_DO_NOT_NEED_APP_UPDATE;
                else
                    msg.what = RESULT_NEED_APP_UPDATE;

                // obtainMessage reuses a pooled message, and sendMessage moves the result onto the
                // main thread, where UpdateCheckHandler acts on it.
                mUpdateHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Needs an active network; otherwise it alerts and returns. It saves the settings that other
     * methods read: the QR flag for openPlaceActivity, light control for checkHomeLightModeUI,
     * minimum update for updateFirmware, the video URL for doYoutube and the store URL for the
     * next store check. A null firmwareVersion skips saving all of them.
     */
    private void getServerVersionCheck() {
        if (false == getWhatKindOfNetwork(this)) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FAILED_NETWORK), this);
            return;
        }

        APIClient.appSettingVersion(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.isNull("firmwareVersion"))
                        return;

                    Log.d("test", "Server version 2: " + response.getString("firmwareVersion") + " device version: " + mFirmwareVersion);
                    int serverVersion = Integer.parseInt(response.getString("firmwareVersion").replace(".", ""));
                    int deviceVersion = Integer.parseInt(mFirmwareVersion.replace(".", ""));
                    // Kept in the field here, but compared with the saved seat file version only
                    // in doBackgroundVersionCheck.
                    mNewSeatFileVersion = response.getString("seatFileVersion");

                    int appUseQRcode = response.getInt("appUseQRcode");//QR코드 메뉴 보여줄 것인가?
                    int appUseLightControl = response.getInt("appUseLightControl");//홈스위치 공연 제어(라이트) 사용할 것인가?
                    int minimumUpdate = response.getInt("minimumUpdate");

                    String mainSkinVersion = response.getString("mainSkinVersion");//메인 스킨정보 버전
                    String memberSkinVersion = response.getString("memberSkinVersion");//멤버 스킨정보 버전

                    String youtubeUrl = response.getString("youtubeUrl");//유튜브 링크값 넣어줄 것
                    String androidAppStoreUrl = response.getString("androidAppStoreUrl");//플레이마켓 링크값 넣어줄 것

                    // Every value is parsed before any is saved, so a single missing key throws
                    // into the catch and none of the settings are updated.
                    GeneralHelper.getInstance(MainActivity.this).setAppUseQRcode(appUseQRcode);
                    GeneralHelper.getInstance(MainActivity.this).setUseLightControl(appUseLightControl);
                    GeneralHelper.getInstance(MainActivity.this).setMinimumUpdate(minimumUpdate);
                    GeneralHelper.getInstance(MainActivity.this).setMainSkinVersion(mainSkinVersion);
                    GeneralHelper.getInstance(MainActivity.this).setMemberSkinVersion(memberSkinVersion);
                    GeneralHelper.getInstance(MainActivity.this).setYoutubeUrl(youtubeUrl);
                    GeneralHelper.getInstance(MainActivity.this).setGoogleStoreUrl(androidAppStoreUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FAILED_NETWORK), MainActivity.this);
            }
        });
    }

    /**
     * Applies the regular font to the five titles.
     */
    public void refreshUI() {
        Typeface.createFromAsset(getAssets(), "fonts/light_font.otf");
        Typeface regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/regular_font.otf");
        Typeface.createFromAsset(getAssets(), "fonts/bold_font.otf");

        TextView controlTitle = (TextView) findViewById(R.id.main_controltitleview);
        TextView leftTitle = (TextView) findViewById(R.id.main_lefttitleview);
        TextView controlModeTitle = (TextView) findViewById(R.id.main_control_modetitleview);
        TextView controlColorTitle = (TextView) findViewById(R.id.main_control_colortitleview);
        TextView controlBrightnessTitle = (TextView) findViewById(R.id.main_control_brightnesstitleview);

        LinearLayout downloadView = (LinearLayout) findViewById(R.id.downloadView);

        controlTitle.setTypeface(regularTypeface);
        leftTitle.setTypeface(regularTypeface);
        controlModeTitle.setTypeface(regularTypeface);
        controlColorTitle.setTypeface(regularTypeface);
        controlBrightnessTitle.setTypeface(regularTypeface);

        // The download overlay consumes every touch, so nothing beneath it reacts while it is
        // visible.
        downloadView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Releases the service binding and the receiver, then sets the exit transition. onBackPressed
     * does not call this, so leaving with Back keeps the activity and its binding alive.
     */
    @Override
    public void finish() {
        unbindService(serviceConnection);
        unregisterReceiver(gattUpdateReceiver);
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
        super.finish();
    }

    // 연결 여부 갱신
    public void refreshBottomTitle() {
        // Called at the end of most broadcasts, so the bottom title follows isConnected.
        TextView controlTitle = (TextView) findViewById(R.id.main_controltitleview);
        controlTitle.setText(isConnected ? getString(R.string.kSTRING_CONTROL_CONNECTED) : getString(R.string.kSTRING_CONTROL_DISCONNECTED));
    }

    /**
     * Lists every action that gattUpdateReceiver handles. An action not added here never reaches
     * onReceive, even though the receiver has a branch for it.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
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

    //onResume은 화면이 보여질때마다 호출된다, 화면이 최초 생성되었을때 리소스를 할당하는 작업을 진행하지만
    //화면이 다시 돌아가서 onCreate가 호출되지는않기 때문에 여기서 작업을 함.. 꼭 필요한 작업만 할 것
    @Override
    protected void onResume() {
        super.onResume();

        mIsResume = true;
        // While the store check runs, the refresh is skipped; prcessRegistBLEandRefreshUI runs it
        // once the check has ended.
        if (false == mIsDoingAppVersionCheck) {
            refreshMainUI();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {

        super.onPause();

        // Cleared so that interactive-data dialogs are not shown while the activity is paused.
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

    //뒤로가기를 누르면 앱이 종료 되지않고 홈으로 이동하게된다.
    @Override
    public void onBackPressed() {
        Log.d("CDA", "onBackPressed Called");
        // Sends the user to the home screen with a new-task home intent instead of calling super.
        // The activity is therefore not finished, and finish() does not run.
        Intent setIntent = new Intent(Intent.ACTION_MAIN);
        setIntent.addCategory(Intent.CATEGORY_HOME);
        setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(setIntent);
    }

    /**
     * Skin indexes below 100 pick a downloaded skin from the images array of the saved skin JSON,
     * or a bundled drawable when no JSON is saved. Indexes of 100 and above use the main
     * background from setSkinBackground. Each case also sets the matching menu icon, the plain one
     * or the white one.
     */
    public void refreshSkin() {
        int skinIdx = GeneralHelper.from(this).getCurrentSkinIdx();
        ImageView backgroundImageView = (ImageView) findViewById(R.id.main_bg_imageview);
        ImageButton imageButton = (ImageButton) findViewById(R.id.main_navi_left_button);

        Log.d("skinIdx", skinIdx + "");
        if (skinIdx < 100) {
            JSONObject localObj = DownloadHelper.getInstance(mContext).loadLocalVersion(Constants.SKIN_JSON_NAME);
            if (localObj != null) {
                try {
                    // An index beyond the array, or a missing key, throws and leaves the current
                    // background in place.
                    String backgroundName = localObj.getJSONArray("images").getJSONObject(skinIdx).getString("backgroundName");
                    mImageLoader.displayImage("file://" + getFilesDir() + "/" + backgroundName, backgroundImageView);

                    Log.d("MainActivity", "load from local disk");
                } catch (Exception e) {
                    e.printStackTrace();

                }
            } else {
                //로컬에 메타데이터가 없는 경우 리소스에서 불러온다.
                backgroundImageView.setImageResource(R.drawable.skin_img_001 + skinIdx);
                Log.d("MainActivity", "load from resource");
            }

            imageButton.setImageResource(R.drawable.actionbar_menu);
        } else {
            setSkinBackground();
            imageButton.setImageResource(R.drawable.actionbar_menu_white);
        }
    }

    /**
     * Shows the main background named in the saved main JSON. It falls back to the loading image
     * when no JSON is saved, when the JSON file is absent or when reading it throws.
     */
    private void setSkinBackground() {
        ImageView imageView = (ImageView) findViewById(R.id.main_bg_imageview);
        try {
            JSONObject localObj = DownloadHelper.getInstance(MainActivity.this).loadLocalVersion(Constants.MAIN_JSON_NAME);

            if (localObj != null) {
                String backgroundName = localObj.getString("backgroundName");
                File file = new File(getFilesDir(), Constants.MAIN_JSON_NAME);
                if (file.exists()) {
                    mImageLoader.displayImage("file://" + getFilesDir().getPath() + "/" + backgroundName, imageView);
                } else {
                    file.delete();
                    imageView.setImageResource(R.drawable.app_loading_img);
                }
            } else {
                imageView.setImageResource(R.drawable.app_loading_img);
            }
        } catch (Exception e) {
            imageView.setImageResource(R.drawable.app_loading_img);
            e.printStackTrace();

        }
    }

    // 연결 여부에 따라 왼쪽메뉴 리스트뷰 갱신
    public void checkBluetooth() {
        // Recreates the menu adapter with the current isConnected, because the adapter takes the
        // flag only when constructed. The item listener set in initListView belongs to the list
        // view, so it stays in place.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                leftListAdapter = new Left_ListView_Adapter(getApplicationContext(), isConnected);
                leftListView = (ListView) findViewById(R.id.left_listview);
                leftListView.setAdapter(leftListAdapter);
            }
        });
    }

    //화면이 다완성된 상태일 때 호출이 됨.. layout을 가져오려면 여기서
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // isFirstLaunched keeps the measuring and the light-mode check from running again on later
        // focus changes.
        if (isFirstLaunched == false) {
            isFirstLaunched = true;
            getRelativeLayoutInfo();
            checkHomeLightModeUI();
        }
    }

    /**
     * Places the control panel so that only its top strip shows. With a 1000px base and a 100px
     * strip it starts at Y 900, the same target closeControlView slides back to.
     */
    private void getRelativeLayoutInfo() {
        RelativeLayout controlTopLayout = (RelativeLayout) findViewById(R.id.control_top_layout);
        // 메인 크기를 기반으로 컨트롤뷰의 시작지점 계산
        controlView.setY(baseView.getHeight() - controlTopLayout.getHeight());
        // 왼쪽 뷰의 넓이 계산
        RelativeLayout leftLayout = (RelativeLayout) findViewById(R.id.left_layout);
        leftViewWidth = leftLayout.getWidth();
        Log.d("leftviewWidth", leftViewWidth + "");
    }

    // 왼쪽메뉴 리스트 설정
    public void initListView() {
        // Item positions 0 to 5 map to connect or disconnect, skin, battery, place, firmware and
        // Q&A, so this mapping relies on the adapter's item order.
        leftListAdapter = new Left_ListView_Adapter(getApplicationContext(), isConnected);
        leftListView = (ListView) findViewById(R.id.left_listview);
        leftListView.setAdapter(leftListAdapter);
        leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

                if (position == 0) { // 연결
                    if (isConnected) {// 연결끊기
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setMessage(getString(R.string.kSTRING_QUESTION_DISCONNECT)).setCancelable(false)
                                .setPositiveButton(getString(R.string.kSTRING_ALERT_YES), new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, int id) {
                                        // Clearing the last device stops onServiceConnected from
                                        // offering a reconnect to it on the next binding.
                                        leService.disconnect();
                                        GeneralHelper.from(MainActivity.this).setLastDevice(null);
                                    }
                                })
                                .setNegativeButton(getString(R.string.kSTRING_ALERT_NO), new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, int id) {
                                    }
                                });
                        builder.create().show();
                    } else {// 연결하기
                        openConnectActivity();
                    }
                } else if (position == 1) { // 스킨
                    openSkinActivity();
                } else if (position == 2) { // 밧데리
                    // 밧데리 정보
                    doBattery(null);
                } else if (position == 3) { // 장소
                    doPlace();
                } else if (position == 4) { // 펌웨어 업데이트
                    // 펌웨어 업데이트
                    doFirmware(null);
                } else if (position == 5) { // QnA
                    openQnaActivity();
                }
            }
        });
        leftListAdapter.notifyDataSetChanged();
    }


    /**
     * The base view takes the horizontal drag listener. The dim layer starts hidden through a
     * zero-length fade.
     */
    public void initBaseView() {
        baseView = (RelativeLayout) findViewById(R.id.base_layout);
        baseView.setOnTouchListener(touchListener);
        // 베이스 dim's view
        ImageView dimView = (ImageView) findViewById(R.id.main_dim_view);
        AnimationHelper.getInstance().alphaAnimation(dimView, false, 0);
    }

    /**
     * Slider changes send colour and brightness commands at once; doColor and doBrightness return
     * without sending when disconnected. The push switch sets isPush, which gates the SMS and call
     * broadcasts. Turning it on asks for the phone-state and SMS permissions when they are
     * missing.
     */
    public void initControlView() {
        controlView = (RelativeLayout) findViewById(R.id.control_layout);
        controlView.setOnTouchListener(controlTouchListener);

        SeekBar colorSlider = (SeekBar) findViewById(R.id.control_color_slider);
        colorSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // colorValue is updated even while disconnected, because the connection check sits
                // inside doColor. The same value is not sent again after reconnecting until the
                // slider moves.
                if (colorValue != progress) {
                    colorValue = progress;
                    doColor(colorValue);
                    Log.d("colorSlider", "onProgressChanged : " + colorValue);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        SeekBar brightnessSlider = (SeekBar) findViewById(R.id.control_brightness_slider);
        brightnessSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (brightnessValue != progress) {
                    brightnessValue = progress;
                    doBrightness(brightnessValue);
                    Log.d("colorSlider", "onProgressChanged : " + brightnessValue);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        Switch pushSwitch = (Switch) findViewById(R.id.main_push_switch);
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isPush follows the switch whatever the permission result turns out to be.
                isPush = isChecked;
                Log.d("푸시 알림", "" + isChecked);
                if (isPush) {
                    // 권한 체크...
                    int readPhoneStatePermissionCHeck, receivedSmsPermissionCHeck;
                    readPhoneStatePermissionCHeck = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_PHONE_STATE);
                    receivedSmsPermissionCHeck = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.RECEIVE_SMS);

                    // 권한이 이미 있으면 바로 init
                    if (readPhoneStatePermissionCHeck == PackageManager.PERMISSION_GRANTED && receivedSmsPermissionCHeck == PackageManager.PERMISSION_GRANTED) {
                        init();
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.READ_PHONE_STATE)
                            || ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.RECEIVE_SMS)) {
                        // Both branches send the same request, so the rationale check does not
                        // change what is asked.
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS}, REQUEST_SMS_CALL_STATE);
                    } else {
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS}, REQUEST_SMS_CALL_STATE);
                    }
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_SMS_CALL_STATE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 권한 허용
                } else {
                    // 권한 거부
                }
                return;
            }
        }
    }

    public void init() {
    }

    boolean isOpenLeftView = false;
    boolean isOpenControlView = false;
    boolean isConnected = false;
    boolean isFirstLaunched = false;
    boolean isPush = false;


    /**
     * Slides the panel from its current Y until its bottom meets the bottom of the base view; with
     * a 1000px base and a 600px panel, that is Y 400. The flag decides whether the strip, button,
     * title, mask and dim layer animate as well. Callers pass false only when the panel snaps back
     * to the state it already had.
     */
    private void openControlView(boolean isAnimationListener) {
        isOpenControlView = true;
        ControlView_Animation animation = new ControlView_Animation(controlView, controlView.getY(), baseView.getHeight() - controlView.getHeight());
        animation.setDuration(WAIT_PERIOD);
        if (isAnimationListener) {
            animation.setAnimationListener(new openControlViewAnimationListener());
        }
        controlView.startAnimation(animation);

    }

    // 애니메이션 리스너
    private final class openControlViewAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        /**
         * This listener is shared by the open and close slides. At the end of the slide it reads
         * isOpenControlView, which was already set when the slide began, to pick a direction.
         * Opening moves the strip down by the title height, turns the button 180 degrees, fades
         * out the title and mask and fades in the dim layer. Closing reverses each step, and every
         * step takes 250 ms.
         */
        @Override
        public void onAnimationEnd(Animation animation) {
            RelativeLayout controlTopLayout = (RelativeLayout) findViewById(R.id.control_top_layout);
            ImageButton openButton = (ImageButton) findViewById(R.id.control_open_button);
            TextView controlTitle = (TextView) findViewById(R.id.main_controltitleview);
            ImageView dimView = (ImageView) findViewById(R.id.main_dim_view);
            if (isOpenControlView) {
                // 더 열어야 하는 상태
                AnimationHelper.getInstance().moveAnimation(controlTopLayout, 0, 0, 0, controlTitle.getHeight(), 250);
                AnimationHelper.getInstance().rotateAnimation(openButton, 0, 180, 250);
                AnimationHelper.getInstance().alphaAnimation(controlTitle, false, 250);
                AnimationHelper.getInstance().alphaAnimation(findViewById(R.id.control_mask_imageview), false, 250);
                AnimationHelper.getInstance().alphaAnimation(dimView, true, 250);
            } else {
                // 원래 상태로 닫아야 하는 상태
                AnimationHelper.getInstance().moveAnimation(controlTopLayout, 0, 0, controlTitle.getHeight(), 0, 250);
                AnimationHelper.getInstance().rotateAnimation(openButton, 180, 0, 250);
                AnimationHelper.getInstance().alphaAnimation(controlTitle, true, 250);
                AnimationHelper.getInstance().alphaAnimation(findViewById(R.id.control_mask_imageview), true, 250);
                AnimationHelper.getInstance().alphaAnimation(dimView, false, 250);
            }
        }
    }

    /**
     * Slides back to the closed position set by getRelativeLayoutInfo, the base height minus the
     * strip height.
     */
    private void closeControlView(boolean isAnimationListener) {
        isOpenControlView = false;
        RelativeLayout controlTopLayout = (RelativeLayout) findViewById(R.id.control_top_layout);
        ControlView_Animation animation = new ControlView_Animation(controlView, controlView.getY(), baseView.getHeight() - controlTopLayout.getHeight());
        animation.setDuration(WAIT_PERIOD);
        if (isAnimationListener) {
            animation.setAnimationListener(new openControlViewAnimationListener());
        }
        controlView.startAnimation(animation);

    }

    /**
     * Slides the whole base view right by the menu width, which uncovers the left menu beneath it.
     * refreshMainUI calls closeLeftView with 0 to close the menu without a visible slide.
     */
    private void openLeftView(int duration) {
        isOpenLeftView = true;
        LeftView_Animation animation = new LeftView_Animation(baseView, baseView.getX(), leftViewWidth);
        animation.setDuration(duration);
        baseView.startAnimation(animation);
    }

    private void closeLeftView(int duration) {
        isOpenLeftView = false;
        LeftView_Animation animation = new LeftView_Animation(baseView, baseView.getX(), 0);
        animation.setDuration(duration);
        baseView.startAnimation(animation);
    }

    // 터치리스너
    private View.OnTouchListener controlTouchListener = new View.OnTouchListener() {
        // Drags the panel vertically only while the left menu is closed and a device is connected.
        // Otherwise the touch is not consumed, and the panel does not move.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (isOpenLeftView) {
                return false;
            }
            if (isConnected == false) {
                return false;
            }
            RelativeLayout controlTopLayout = (RelativeLayout) findViewById(R.id.control_top_layout);
            // 크기 계산
            int statusBarHeight;
            // The status bar height is looked up by the system resource name and subtracted from
            // the raw screen Y, together with the grab offset, to give the panel's target Y.
            int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
            statusBarHeight = mContext.getResources().getDimensionPixelSize(resourceId);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                oldYvalue = event.getY();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // The target Y is clamped between fully open and closed. For example, a 1000px
                // base, a 600px panel and a 100px strip give a range of 400 to 900, and a drag to
                // 350 stops at 400.
                if (event.getRawY() - oldYvalue - statusBarHeight <= baseView.getHeight() - controlView.getHeight()) {
                    v.setY(baseView.getHeight() - controlView.getHeight());
                } else if ((event.getRawY() - oldYvalue - statusBarHeight) > baseView.getHeight() - controlTopLayout.getHeight()) {
                    v.setY(baseView.getHeight() - controlTopLayout.getHeight());
                } else {
                    v.setY(event.getRawY() - oldYvalue - statusBarHeight);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // On release, an open panel stays open when it is within one strip height of fully
                // open, which is Y 500 or less in that example; otherwise it closes. A closed
                // panel opens once it has been dragged up by at least one strip height, to Y 800
                // or less; otherwise it snaps back.
                if (isOpenControlView) {
                    //열려있는 경우
                    if (v.getY() <= baseView.getHeight() - controlView.getHeight() + controlTopLayout.getHeight()) {
                        // 추가로 열어야 하는 경우,
                        openControlView(false);
                    } else {
                        // 원래 상태로, 닫아야 하는 경우.
                        closeControlView(true);
                    }
                } else {
                    //닫혀있는 경우
                    if (v.getY() <= baseView.getHeight() - controlTopLayout.getHeight() * 2) {
                        // 추가로 열어야 하는 경우.
                        openControlView(true);
                    } else {
                        // 원래 상태로, 닫아야 하는 경우.
                        closeControlView(false);
                    }
                }
            }
            // Returning true keeps the rest of the gesture coming to this listener.
            return true;
        }
    };

    /**
     * Drags the base view horizontally between 0 and the menu width, looking up the menu layout on
     * each event.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            leftView = (RelativeLayout) findViewById(R.id.left_layout);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                oldXvalue = event.getX();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (event.getRawX() - oldXvalue >= leftView.getWidth()) {
                    v.setX(leftView.getWidth());
                } else if (event.getRawX() - oldXvalue <= 0) {
                    v.setX(0);
                } else {
                    v.setX(event.getRawX() - oldXvalue);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // On release the menu opens when the view is at least halfway across. With a 600px
                // menu, a release at X 310 opens it and one at X 290 closes it.
                if (v.getX() >= leftView.getWidth() / 2.0f) {
                    openLeftView(250);
                } else {
                    closeLeftView(250);
                }
            }
            return true;
        }
    };

    /**
     * Runs when ConnectActivity returns. A successful connect with a network present starts the
     * background settings and seat check; a cancelled connect only logs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RESULT_ACTIVITY_CONNECT) {
            //블루투스 스캔 액티비티
            Log.d("test", "[MainActivity]onActivityResult OK");
            if (resultCode == RESULT_OK) {
                Log.d("test", "onActivityResult RESULT_OK");

                if (false == getWhatKindOfNetwork(this)) {
                    showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FAILED_NETWORK), this);
                    return;
                }

                doBackgroundVersionCheck();
            } else {
                Log.d("test", "onActivityResult FAIL");

            }

        }
    }


    // 장치연결
    public void openConnectActivity() {
        Intent intent = new Intent(this, ConnectActivity.class);
        startActivityForResult(intent, RESULT_ACTIVITY_CONNECT);
    }

    /**
     * A null address starts nothing. A non-null one goes to ConnectActivity under
     * REQUEST_DEVICE_ADDRESS, and the result returns to onActivityResult like a manual connect.
     */
    public void openConnectActivity(String lastDevice) {
        if (lastDevice != null) {
            Intent intent = new Intent(this, ConnectActivity.class);
            intent.putExtra(Constants.REQUEST_DEVICE_ADDRESS, lastDevice);
            startActivityForResult(intent, RESULT_ACTIVITY_CONNECT);

        }
    }

    // 스킨변경
    public void openSkinActivity() {
        Intent intent = new Intent(this, SkinActivity.class);
        startActivity(intent);
    }

    public void openQnaActivity() {
        Intent intent = new Intent(this, QnAActivity.class);
        startActivity(intent);
    }

    /**
     * doPlace calls this with the saved concert date. With no date saved, the QR setting chooses
     * between the QR place screen and the stadium list. With a date saved, the result screen opens
     * with hasBarcode set.
     */
    public void openPlaceActivity(String barcodeString) {
        if (TextUtils.isEmpty(barcodeString)) {
            if (GeneralHelper.getInstance(this).getAppUseQRcode() == 1) {
                Intent intent = new Intent(this, PlaceActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, StadiumActivity.class);
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(this, PlaceResultActivity.class);
            intent.putExtra("hasBarcode", true);
            startActivity(intent);
        }
    }

    /**
     * Layout button that acts like Back and moves to the home screen.
     */
    public void doBack(View view) {
        this.onBackPressed();
    }

    /**
     * Toggles the panel from its button. When disconnected it opens the connect screen instead, in
     * line with the touch listener, which ignores drags in that state.
     */
    public void doControlView(View view) {

        if (isConnected == false) {
            openConnectActivity();
            return;
        }

        if (isOpenControlView) {
            //열려있는 경우
            closeControlView(true);
        } else {
            // 닫혀있는 경우
            openControlView(true);
        }
    }

    /**
     * Opening the menu first closes an open control panel, so this button does not leave both open
     * together.
     */
    public void doLeftView(View view) {
        if (isOpenLeftView) {
            closeLeftView(250);
        } else {
            if (isOpenControlView)
                closeControlView(true);
            openLeftView(250);
        }
    }

    /**
     * Tries the YouTube app first. If that app is not installed, the same saved URL opens in any
     * app that can handle it.
     */
    public void doYoutube(View view) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage("com.google.android.youtube");
            intent.setData(Uri.parse(GeneralHelper.getInstance(MainActivity.this).getYoutubeUrl()));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(GeneralHelper.getInstance(MainActivity.this).getYoutubeUrl()));
            startActivity(intent);
        }
    }

    /**
     * When disconnected, the alert's button leads to the connect screen, and nothing is sent.
     */
    public void doBattery(View view) {
        if (isConnected == false) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRST_CONNECT), this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openConnectActivity();
                }
            });
            return;
        }
        // The frame starts and ends with 0xFF, and its third byte, 0, matches the empty space
        // between the command byte and the closing 0xFF.
        value[0] = (byte) 0xFF;
        value[1] = (byte) 0xB2;
        value[2] = 0;
        value[3] = (byte) 0xFF;
        leService.writeRXCharacteristic(value);
    }

    /**
     * Same four-byte frame shape as doBattery, with B3 as the second byte. Without a connection it
     * only alerts, with no link to the connect screen.
     */
    public void doCheerbongReset() {
        if (isConnected == false) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRST_CONNECT), this);
            return;
        }
        value[0] = (byte) 0xFF;
        value[1] = (byte) 0xB3;
        value[2] = 0;
        value[3] = (byte) 0xFF;
        leService.writeRXCharacteristic(value);
    }

    /**
     * Runs getFirmwareVersion WAIT_PERIOD ms later on the main thread. If mHandler is null,
     * nothing is queued.
     */
    private void addGetFirmwareVersion() {
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getFirmwareVersion();
                }
            }, WAIT_PERIOD);
        }
    }

    /**
     * Sends B4 in the same four-byte shape. Because it runs after a delay, the connection may have
     * dropped meanwhile; in that case it alerts instead of sending.
     */
    public void getFirmwareVersion() {
        Log.d("Main Activity", "getFirmwareVersion()");
        if (isConnected == false) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRST_CONNECT), this);
            return;
        }
        value[0] = (byte) 0xFF;
        value[1] = (byte) 0xB4;
        value[2] = 0;
        value[3] = (byte) 0xFF;
        leService.writeRXCharacteristic(value);
    }

    /**
     * Queues sendAddInteractiveData WAIT_PERIOD ms later on the main thread.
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

    /**
     * Sends the C6 frame in the same four-byte shape as the battery command.
     */
    private void sendAddInteractiveData() {
        if (!isConnected) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRST_CONNECT), this);
            return;
        }
        value[0] = (byte) 0xFF;
        value[1] = (byte) 0xC6;
        value[2] = 0;
        value[3] = (byte) 0xFF;
        leService.writeRXCharacteristic(value);
    }

    /**
     * Sets mC5state at once, before the frame goes out, so the ACTION_ADD_INTERACTIVE_DATA branch
     * of the receiver can choose which success alert to show. That branch resets the state to
     * C5_STATE_NONE after a success.
     */
    private void addInteractiveDataDefaultWrite(int state) {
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

    /**
     * Unlike the other commands, this builds its own 16-byte array, so the shared buffer is
     * untouched. The array holds 0xFF and 0xC5, the count 12, twelve zero bytes and the closing
     * 0xFF.
     */
    private void sendAddInteractiveDataDefaultWrite() {
        if (!isConnected) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRST_CONNECT), this);
            return;
        }

        // 12바이트 기본값(모두 0) 쓰기
        byte[] data = {
                (byte) 0xFF, (byte) 0xC5, 12,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                (byte) 0xFF
        };
        leService.writeRXCharacteristic(data);
    }

    public void doPlace() {
        if (isConnected == false) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRST_CONNECT), this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openConnectActivity();
                }
            });
            return;
        }
        // The concert date decides which place screen opens; see openPlaceActivity.
        String concertDate = GeneralHelper.from(MainActivity.this).getConcertDate();
        openPlaceActivity(concertDate);
    }

    public void doFirmware(View view) {
        updateFirmware();
    }

    /**
     * Offers a firmware update only when the server version is the greater integer once the dots
     * are dropped. For example, "1.0.3" against a device "1.0.1" compares 103 with 101 and offers
     * the update. Accepting disconnects the device and opens UpdateActivity with the file name and
     * path.
     */
    public void checkVersion() {
        APIClient.firmwareVersion(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.isNull("version"))
                        return;

                    Log.d("test", "Server version: " + response.getString("version") + " device version: " + mFirmwareVersion);
                    int serverVersion = Integer.parseInt(response.getString("version").replace(".", ""));
                    int deviceVersion = Integer.parseInt(mFirmwareVersion.replace(".", ""));
                    final String fileName = response.getString("name");
                    final String filePath = response.getString("path");

                    if (serverVersion > deviceVersion) {
                        showConfirmView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRMWARE_NEED), MainActivity.this, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                leService.disconnect();
                                Intent intent = new Intent(MainActivity.this, UpdateActivity.class);
                                intent.putExtra("FIRMWARE_FILE_NAME", fileName);
                                intent.putExtra("FIRMWARE_FILE_PATH", filePath);
                                startActivity(intent);
                            }
                        });
                    } else {
                        showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRMWARE_RECENT), MainActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FAILED_FIRMWARE), MainActivity.this);
            }
        });
    }

    //C5 펌웨어 업데이트
    public void startFirmwareUpdate() {
        // Makes no comparison of its own, because doBackgroundVersionCheck has already found the
        // versions unequal. It hands the file details to mUpdateHandler, whose
        // RESULT_NEED_FIRMWARE_UPDATE case shows the dialog.
        APIClient.firmwareVersion(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.isNull("version"))
                        return;

                    final FirmwareInfo info = new FirmwareInfo();
                    info.name = response.getString("name");
                    info.path = response.getString("path");
                    mServerVersion = response.getString("version");

                    Message msg = mUpdateHandler.obtainMessage();
                    msg.what = RESULT_NEED_FIRMWARE_UPDATE;
                    msg.obj = info;
                    mUpdateHandler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FAILED_FIRMWARE), MainActivity.this);
            }
        });
    }

    /**
     * Returns true when any active network is reported, whatever its type. It does not test
     * whether that network reaches the server.
     */
    public static Boolean getWhatKindOfNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Posted two seconds after the overlay appears. It marks the minimum time as passed and hides
     * the overlay if the work has already ended, showing a failure recorded meanwhile. For
     * example, a download ending at 0.5s leaves the hiding to this runnable at 2s, while a
     * download ending at 5s finds isTwoSecond set and hides the overlay itself.
     */
    Runnable mDownloadCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (MainActivity.this == null)
                return;

            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isTwoSecond = true;

                    if (isDownloadEnd) {
                        LinearLayout downloadView = (LinearLayout) findViewById(R.id.downloadView);
                        downloadView.setVisibility(View.GONE);
                        if (isDownloadFail) {
                            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_INFO_DATA_DOWNLOAD_FAILED), MainActivity.this);
                        }
                    }
                }
            });
        }
    };

    /**
     * Shows the blocking overlay and refreshes the server settings. Unless the minimum-update flag
     * is 1, firmware that differs from the device's starts the firmware update. Otherwise a
     * changed seat file version starts the seat download, and an unchanged one sends the C6 frame.
     * Each handled outcome sets isDownloadEnd and hides the overlay once two seconds have passed.
     */
    public void doBackgroundVersionCheck() {
        LinearLayout downloadView = (LinearLayout) findViewById(R.id.downloadView);
        downloadView.setVisibility(View.VISIBLE);

        // The flags are reset before the timer is posted, so a callback from an earlier run can't
        // hide the new overlay early, nor can an earlier failure be reported by the timer.
        isTwoSecond = false;
        isDownloadEnd = false;
        isDownloadFail = false;
        if (mHandler != null)
            mHandler.postDelayed(mDownloadCheckRunnable, 2000);

        APIClient.appSettingVersion(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Without a firmware version nothing is checked, but the download still ends,
                    // so the overlay closes.
                    if (response.isNull("firmwareVersion")) {
                        isDownloadEnd = true;
                        if (isTwoSecond) {
                            LinearLayout downloadView = (LinearLayout) findViewById(R.id.downloadView);
                            downloadView.setVisibility(View.GONE);
                        }
                        return;
                    }

                    Log.d("test", "Server version 2: " + response.getString("firmwareVersion") + " device version: " + mFirmwareVersion);
                    int serverVersion = Integer.parseInt(response.getString("firmwareVersion").replace(".", ""));
                    int deviceVersion = Integer.parseInt(mFirmwareVersion.replace(".", ""));
                    mNewSeatFileVersion = response.getString("seatFileVersion");

                    int appUseQRcode = response.getInt("appUseQRcode");//QR코드 메뉴 보여줄 것인가?
                    int appUseLightControl = response.getInt("appUseLightControl");//홈스위치 공연 제어(라이트) 사용할 것인가?
                    int minimumUpdate = response.getInt("minimumUpdate");

                    String mainSkinVersion = response.getString("mainSkinVersion");//메인 스킨정보 버전
                    String memberSkinVersion = response.getString("memberSkinVersion");//멤버 스킨정보 버전

                    String youtubeUrl = response.getString("youtubeUrl");//유튜브 링크값 넣어줄 것
                    String androidAppStoreUrl = response.getString("androidAppStoreUrl");//플레이마켓 링크값 넣어줄 것

                    GeneralHelper.getInstance(MainActivity.this).setAppUseQRcode(appUseQRcode);
                    GeneralHelper.getInstance(MainActivity.this).setUseLightControl(appUseLightControl);
                    GeneralHelper.getInstance(MainActivity.this).setMinimumUpdate(minimumUpdate);
                    GeneralHelper.getInstance(MainActivity.this).setMainSkinVersion(mainSkinVersion);
                    GeneralHelper.getInstance(MainActivity.this).setMemberSkinVersion(memberSkinVersion);
                    GeneralHelper.getInstance(MainActivity.this).setYoutubeUrl(youtubeUrl);
                    GeneralHelper.getInstance(MainActivity.this).setGoogleStoreUrl(androidAppStoreUrl);
                    // The light-control strip follows the new setting at once, rather than waiting
                    // for the next resume.
                    checkHomeLightModeUI();

                    String SeverFirmWare = response.getString("firmwareVersion");//서버에서 가져온 펌웨어 버전정보
                    String MFirmWare = mFirmwareVersion;// m2펌웨어 버전 정보

                    // The trimmed strings are compared only for equality, so any difference, newer
                    // or older, counts as changed.
                    SeverFirmWare = SeverFirmWare.trim();
                    MFirmWare = MFirmWare.trim();

                    if ((minimumUpdate != 1) && (!SeverFirmWare.equals(MFirmWare))) {//minimumUpdate가 1이 아니면서 버전이 변경된 경우
                        isDownloadEnd = true;
                        if (isTwoSecond) {
                            LinearLayout downloadView = (LinearLayout) findViewById(R.id.downloadView);
                            downloadView.setVisibility(View.GONE);
                        }

                        // The overlay closes before the firmware dialog appears, and no seat or
                        // interactive-data step follows on this path.
                        startFirmwareUpdate();//C5 펌두 업뎃
                    } else {

                        Log.d("test", "old json ver = " + GeneralHelper.getInstance(MainActivity.this).getSeatFileVersion());
                        Log.d("test", "new json ver = " + mNewSeatFileVersion);

                        // TextUtils.equals treats two nulls as equal, while a null saved version
                        // against a version from the server counts as different and starts the
                        // download.
                        if (!TextUtils.equals(GeneralHelper.getInstance(MainActivity.this).getSeatFileVersion(), mNewSeatFileVersion)) {

                            Log.d("test", "mDownloadConcertSeatsTask.execute(); 1");
                            // A task that is still running is cancelled before the new one starts.
                            // Because a cancelled AsyncTask skips onPostExecute, only the latest
                            // download reaches it.
                            if (mDownloadConcertSeatsTask != null) {
                                if (mDownloadConcertSeatsTask.getStatus() == AsyncTask.Status.RUNNING) {
                                    mDownloadConcertSeatsTask.cancel(true);
                                }
                            }
                            mDownloadConcertSeatsTask = new DownloadConcertSeatsTask();
                            mDownloadConcertSeatsTask.execute();
                            Log.d("test", "mDownloadConcertSeatsTask.execute(); 2");
                        } else {
                            isDownloadEnd = true;

                            Log.d("test", "addInteractiveData 22 ");
                            // The seat data is current, so only the C6 frame is sent.
                            addInteractiveData();

                            if (isTwoSecond) {
                                LinearLayout downloadView = (LinearLayout) findViewById(R.id.downloadView);
                                downloadView.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A missing key ends the download too, so the overlay closes.
                    isDownloadEnd = true;
                    if (isTwoSecond) {
                        LinearLayout downloadView = (LinearLayout) findViewById(R.id.downloadView);
                        downloadView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                // A failed settings request still ends the download and sends the C6 frame. The
                // alert shows now if two seconds have passed; otherwise isDownloadFail hands it to
                // the timer.
                isDownloadEnd = true;

                Log.d("test", "addInteractiveData 33 ");
                addInteractiveData();

                if (isTwoSecond) {
                    LinearLayout downloadView = (LinearLayout) findViewById(R.id.downloadView);
                    downloadView.setVisibility(View.GONE);
                    showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FAILED_FIRMWARE), MainActivity.this);
                } else {
                    isDownloadFail = true;
                }
            }
        });
    }

    // 남은 공연장 좌석정보 다운 및 pref에 저장
    @SuppressLint("StaticFieldLeak")
    private class DownloadConcertSeatsTask extends AsyncTask<Object, Integer, Long> {

        /**
         * Downloads the seat file off the main thread and returns 0 or -1, but it is
         * isDownloadFail, not the return value, that onPostExecute checks.
         */
        @Override
        protected Long doInBackground(Object... params) {

            // Reset here as well, because the field is shared with the settings-request path and
            // the timer.
            isDownloadFail = false;

            try {
                Log.d("test", "doDownload");
                DownloadHelper.getInstance(MainActivity.this).doDownload(Constants.CONCERT_SEATS_URL, Constants.CONCERT_JSON_NAME);
                return 0L;
            } catch (Exception e) {
                e.printStackTrace();
                isDownloadFail = true;
                return -1L;
            }
        }

        protected void onProgressUpdate(Integer... progress) {

        }

        /**
         * Runs on the main thread after the download. It ends the download, hides the overlay when
         * the two seconds are up and then follows up on the device.
         */
        protected void onPostExecute(Long result) {
            isDownloadEnd = true;
            if (isTwoSecond) {
                LinearLayout downloadView = (LinearLayout) findViewById(R.id.downloadView);
                downloadView.setVisibility(View.GONE);

                if (isDownloadFail) {
                    showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_INFO_DATA_DOWNLOAD_FAILED), MainActivity.this);
                }
            }

            // Only a successful download saves the new seat version and writes the default
            // interactive data in the NEW_JSON_SEAT state. After a failure only the C6 frame is
            // sent, and the old version stays saved, so the download is tried again on the next
            // check.
            if (!isDownloadFail) {
                GeneralHelper.getInstance(MainActivity.this).setSeatFileVersion(mNewSeatFileVersion);

                Log.d("test", "addInteractiveData C5_STATE_NEW_JSON_SEAT ");
                addInteractiveDataDefaultWrite(C5_STATE_NEW_JSON_SEAT);
            } else {
                Log.d("test", "addInteractiveData 11 ");
                addInteractiveData();
            }
        }

    }


    /**
     * Firmware menu entry; it needs both a connection and a network. A stored minimum-update value
     * of 1 reports the firmware as recent without asking the server; otherwise checkVersion
     * compares the versions.
     */
    public void updateFirmware() {
        if (isConnected == false) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRST_CONNECT), this);
            return;
        }
        if (false == getWhatKindOfNetwork(this)) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FAILED_NETWORK), this);
            return;
        }
        // This value comes from the last saved settings response, so before any response it is
        // whatever GeneralHelper returns by default.
        if (GeneralHelper.getInstance(MainActivity.this).getMinimumUpdate() == 1) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRMWARE_RECENT), this);
        } else {
            checkVersion();
        }
    }


    /**
     * Writes only three bytes. The fourth byte onward keep the values of the previous command.
     */
    public void doLedOff(View view) {
        if (isConnected == false) return;
        value[0] = (byte) 0xFF;
        value[1] = (byte) 0xA2;
        value[2] = (byte) 0xFF;
        leService.writeRXCharacteristic(value);
    }

    /**
     * Sends two frames in a row from the shared buffer. The first is what doColor(0) sends, FF A5
     * 02 00 01 FF, and the second is what doBrightness(10) sends, FF A3 01 0A FF.
     */
    public void doLedOn(View view) {
        if (isConnected == false) return;
        value[0] = (byte) 0xFF;
        value[1] = (byte) 0xA5;
        value[2] = 2;
        value[3] = 0;
        value[4] = 1;
        value[5] = (byte) 0xFF;
        leService.writeRXCharacteristic(value);

        value[0] = (byte) 0xFF;
        value[1] = (byte) 0xA3;
        value[2] = 1;
        value[3] = 10;
        value[4] = (byte) 0xFF;
        leService.writeRXCharacteristic(value);
    }

    /**
     * doParty, doTherapy, doTwice, doCandle and doColory send the same A4 frame and differ only in
     * the fourth byte: 1, 2, 5, 4 and 6.
     */
    public void doParty(View view) {
        if (isConnected == false) return;
        value[0] = (byte) 0xFF;
        value[1] = (byte) 0xA4;
        value[2] = 1;
        value[3] = 1;
        value[4] = (byte) 0xFF;
        leService.writeRXCharacteristic(value);
    }

    public void doTherapy(View view) {
        if (isConnected == false) return;
        value[0] = (byte) 0xFF;
        value[1] = (byte) 0xA4;
        value[2] = 1;
        value[3] = 2;
        value[4] = (byte) 0xFF;
        leService.writeRXCharacteristic(value);
    }

    public void doTwice(View view) {
        if (isConnected == false) return;
        value[0] = (byte) 0xFF;
        value[1] = (byte) 0xA4;
        value[2] = 1;
        value[3] = 5;
        value[4] = (byte) 0xFF;
        leService.writeRXCharacteristic(value);
    }

    public void doCandle(View view) {
        if (isConnected == false) return;
        value[0] = (byte) 0xFF;
        value[1] = (byte) 0xA4;
        value[2] = 1;
        value[3] = 4;
        value[4] = (byte) 0xFF;
        leService.writeRXCharacteristic(value);
    }

    public void doColory(View view) {
        if (isConnected == false) return;
        value[0] = (byte) 0xFF;
        value[1] = (byte) 0xA4;
        value[2] = 1;
        value[3] = 6;
        value[4] = (byte) 0xFF;
        leService.writeRXCharacteristic(value);
    }

    /**
     * The slider progress becomes the fourth byte. (byte) keeps the low 8 bits, so progress 200 is
     * sent as 0xC8, and 300 would arrive as 44. The third byte, 2, matches the two bytes before
     * the closing 0xFF.
     */
    public void doColor(int val) {
        if (isConnected == false) return;
        value[0] = (byte) 0xFF;
        value[1] = (byte) 0xA5;
        value[2] = 2;
        value[3] = (byte) val;
        value[4] = 1;
        value[5] = (byte) 0xFF;
        leService.writeRXCharacteristic(value);
    }

    /**
     * The progress becomes the fourth byte after the (byte) cast; progress 10 gives FF A3 01 0A
     * FF.
     */
    public void doBrightness(int val) {
        if (isConnected == false) return;
        value[0] = (byte) 0xFF;
        value[1] = (byte) 0xA3;
        value[2] = 1;
        value[3] = (byte) val;
        value[4] = (byte) 0xFF;
        leService.writeRXCharacteristic(value);
    }


    /// Code to manage Service lifecycle.
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        // The callback only logs messages from the service.
        private BLEService.ICallback mCallback = new BLEService.ICallback() {
            @Override
            public void sendData(String message) {
                Log.d("Main Activity", "MainActivity, Service Callback : " + message);
            }
        };

        // Bound in registBLEService. On connect it keeps the service, registers the logging
        // callback and, if a device address was saved, asks whether to reconnect. Yes opens
        // ConnectActivity with that address, and No leaves the device disconnected. A failed
        // initialize is only logged, and the steps after it still run.
        public void onServiceConnected(ComponentName className, IBinder service) {
            leService = ((BLEService.LocalBinder) service).getService();
            if (!leService.initialize()) {
                Log.d("Main Activity", "Unable to initialize Bluetooth");
            }
            leService.registerCallback(mCallback);

            // lastDevice 값을 넘김.
            final String lastDevice = GeneralHelper.from(MainActivity.this).getLastDevice();
            Log.d("lastDeviceAddress", lastDevice + "");
            if (lastDevice != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(getString(R.string.kSTRING_ALERT_TITLE));
                builder.setMessage(getString(R.string.kSTRING_ALERT_RECONNECT)).setCancelable(false)
                        .setPositiveButton(getString(R.string.kSTRING_ALERT_YES), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int id) {
                                openConnectActivity(lastDevice);
                            }
                        })
                        .setNegativeButton(getString(R.string.kSTRING_ALERT_NO), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int id) {
                            }
                        });
                builder.create().show();
            }
            Log.d("Main Activity", "Service Connected, MainActivity");
        }

        public void onServiceDisconnected(ComponentName classname) {
            // Cleared when the binding is lost. isConnected is not changed here.
            leService = null;
            Log.d("Main Activity", "Service Disconnected, MainActivity");
        }
    };

    /**
     * Runs on the main thread for each action in makeGattUpdateIntentFilter. It ends by refreshing
     * the bottom title, except in branches that return early.
     */
    private final BroadcastReceiver gattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("com.isung.example.ble.scan0000.ACTION_GATT_CONNECTED".equals(action)) {
                Log.d("Main Activity", "gattUpdateReceiver, GATT_CONNECTED");
            } else if ("com.isung.example.ble.scan0000.ACTION_GATT_DISCONNECTED".equals(action)) {
                Log.d("Main Activity", "gattUpdateReceiver, GATT_DISCONNECTED");
                // On disconnect the menu is rebuilt for the disconnected state, an open panel is
                // closed and the service connection is closed.
                isConnected = false;
                checkBluetooth();
                // 왼쪽메뉴 갱신 필요하지.

                if (isOpenControlView) {
                    closeControlView(true);
                }
                leService.close();
            } else if ("com.isung.example.ble.scan0000.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                Log.d("Main Activity", "gattUpdateReceiver, GATT_SERVICE_DISCOVERED");
                // Only service discovery marks the device connected. The firmware version is
                // requested WAIT_PERIOD ms later.
                isConnected = true;
                checkBluetooth();
                addGetFirmwareVersion();
            } else if ("com.isung.example.ble.scan0000.ACTION_DATA_AVAILABLE".equals(action)) {
                Log.d("Main Activity", "gattUpdateReceiver, DATA_AVAILABLE");
            } else if ("com.isung.example.ble.scan0000.ACTION_BATTERY_RESIDUAL".equals(action)) {
                // The residual arrives as a hexadecimal string, so "5A" is shown as 90 between the
                // prefix and suffix strings.
                showAlertView(getString(R.string.kSTRING_ALERT_BATTERY_PREFIX) + Integer.parseInt(intent.getStringExtra("BLE_BATTERY_RESIDUAL"), 16) + getString(R.string.kSTRING_ALERT_BATTERY_SUFFIX), getString(R.string.kSTRING_ALERT_BATTERY_INFO), MainActivity.this);
            } else if ("com.isung.example.ble.scan0000.ACTION_FIRMWARE_VERSION".equals(action)) {
                // checkVersion and doBackgroundVersionCheck compare against this value.
                mFirmwareVersion = intent.getStringExtra("BLE_FIRMWARE_VERSION");
                Log.d("test", "m2Firmware version: " + intent.getStringExtra("BLE_FIRMWARE_VERSION"));
            } else if ("com.isung.example.ble.scan0000.ACTION_REQUEST_SEAT".equals(action)) {
                Log.d("test", intent.getStringExtra("BLE_REQUEST_SEAT"));
                Log.d("test", intent.getStringExtra("SEAT_SECTOR") + "구역" + intent.getStringExtra("SEAT_ROW") + "열" + intent.getStringExtra("SEAT_SEAT") + "번");
            } else if ("com.isung.example.ble.scan0000.ACTION_ADD_INTERACTIVE_DATA".equals(action)) {
                Log.d("data", "ACTION_ADD_INTERACTIVE_DATA");
                final String mInteractiveData = intent.getStringExtra("BLE_ADD_INTERACTIVE_DATA");
                Log.d("data", "" + mInteractiveData);

                // Only the first space-separated field is read, and 1 means success. Any other
                // number shows the write-failed alert, whatever mC5state holds.
                final String[] fields = mInteractiveData.split(" ");
                final String mInteractiveDataSuccess = fields[0];

                // Results that arrive while paused are dropped without resetting mC5state.
                if (mIsResume) {
                    if (Integer.parseInt(mInteractiveDataSuccess) == 1) {
                        // On success the stored concert data is replaced with a new, empty object.
                        GeneralHelper.getInstance(MainActivity.this).setConcertAllData(new StadiumActivity.ConcertAllData());

                        if (mC5state == C5_STATE_DATE_CHECK) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setTitle(getString(R.string.kSTRING_ALERT_TITLE));
                            builder.setMessage(getString(R.string.kSTRING_ALERT_INTERACTIVIE_DATA_DEFAULT_WRITE_SUCCESS)).setCancelable(false)
                                    .setPositiveButton(getString(R.string.kSTRING_ALERT_OK), new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, int id) {
                                        }
                                    });
                            builder.create().show();
                        }

                        if (mC5state == C5_STATE_NEW_JSON_SEAT) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setTitle(getString(R.string.kSTRING_ALERT_TITLE));
                            builder.setMessage(getString(R.string.kSTRING_ALERT_INTERACTIVIE_DATA_NEW_JSON_SUCCESS)).setCancelable(false)
                                    .setPositiveButton(getString(R.string.kSTRING_ALERT_OK), new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, int id) {
                                        }
                                    });
                            builder.create().show();
                        }

                        // Reset only after a success; a failure keeps the state for the next
                        // result.
                        mC5state = C5_STATE_NONE;
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setTitle(getString(R.string.kSTRING_ALERT_TITLE));
                        builder.setMessage(getString(R.string.kSTRING_ALERT_INTERACTIVIE_DATA_DEFAULT_WRITE_FAIL)).setCancelable(false)
                                .setPositiveButton(getString(R.string.kSTRING_ALERT_OK), new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, int id) {
                                    }
                                });
                        builder.create().show();
                    }
                }
            } else if ("com.isung.example.ble.scan0000.ACTION_REQUEST_INTERACTIVE_DATA".equals(action)) {
                Log.d("data", "ACTION_REQUEST_INTERACTIVE_DATA");
                final String mInteractiveData = intent.getStringExtra("BLE_REQUEST_INTERACTIVE_DATA");
                // Expects at least 13 space-separated fields: the success flag, then twelve values
                // that are compared one by one with the twelve comma-separated values of the
                // stored control data.
                final String[] fields = mInteractiveData.split(" ");

                final String mInteractiveControlSuccess = fields[0];
                final String mFanCommand = fields[1];
                final String mGlowFanCommand = fields[2];
                final String mGlowFanLightFirst = fields[3];
                final String mGlowFanLightSecond = fields[4];
                final String mGlowFanLightThird = fields[5];
                final String mSelectColorOne = fields[6];
                final String mSelectColorTwo = fields[7];
                final String mSelectColorThree = fields[8];

                final String mFanBrightness = fields[9];
                final String mFanEnable = fields[10];
                final String mLedBrightness = fields[11];
                final String mLedEnable = fields[12];

                GeneralHelper generalHelper = GeneralHelper.getInstance(MainActivity.this);
                StadiumActivity.ConcertAllData mConcertAllData = generalHelper.getConcertAllData();

                Log.d("data", "ACTION_REQUEST_INTERACTIVE_DATA mInteractiveData = " + mInteractiveData);
                Log.d("data", "ACTION_REQUEST_INTERACTIVE_DATA mConcertAllData.getControlData() = " + (mConcertAllData != null ? mConcertAllData.getControlData() : null));

                // With no stored control data nothing is compared and no dialog shows, not even
                // for a failed read.
                if (mConcertAllData != null && !TextUtils.isEmpty(mConcertAllData.getControlData())) {
                    String[] controlldata = mConcertAllData.getControlData().split(",");

                    int checkValue = 0;
                    if (Integer.parseInt(mInteractiveControlSuccess) == 1) {

                        Log.e("data", "ACTION_REQUEST_INTERACTIVE_DATA data1 = " + mInteractiveControlSuccess);

                        // All twelve values at zero means the device holds the defaults. Any
                        // non-zero value, while the ticket data is valid and the screen is
                        // resumed, resets the device to defaults in the DATE_CHECK state instead
                        // of comparing.
                        if (Integer.parseInt(mFanCommand) == 0 && Integer.parseInt(mGlowFanCommand) == 0
                                && Integer.parseInt(mGlowFanLightFirst) == 0 && Integer.parseInt(mGlowFanLightSecond) == 0
                                && Integer.parseInt(mGlowFanLightThird) == 0 && Integer.parseInt(mSelectColorOne) == 0
                                && Integer.parseInt(mSelectColorTwo) == 0 && Integer.parseInt(mSelectColorThree) == 0
                                && Integer.parseInt(mFanBrightness) == 0 && Integer.parseInt(mFanEnable) == 0
                                && Integer.parseInt(mLedBrightness) == 0 && Integer.parseInt(mLedEnable) == 0) {
                            checkValue = 0;
                        } else {
                            checkValue = 1;
                        }

                        if (checkValue == 1 && generalHelper.ticketValidData() == true && mIsResume == true) {
                            //모든 값이 기본값이 아니면서 기간도 남았을 때;
                            Log.d("test", "addInteractiveData C5_STATE_DATE_CHECK ");
                            addInteractiveDataDefaultWrite(C5_STATE_DATE_CHECK);
                        } else {
                            // Inside this branch the flag parsed as 1, so checkValue normally
                            // starts at 1. Each mismatching value sets it to 0 and logs both
                            // sides.
                            if (TextUtils.equals("1", mInteractiveControlSuccess)) {
                                checkValue = 1;
                            } else {
                                checkValue = 0;
                                Log.e("data", " data1 = " + mInteractiveControlSuccess);
                            }

                            // The device's values are strings, so "05" and "5" count as different
                            // here.
                            if (!TextUtils.equals(controlldata[0], mFanCommand)) {
                                checkValue = 0;
                                Log.e("data", "controlldata[0] = " + controlldata[0] + " data2 = " + mFanCommand);
                            }
                            if (!TextUtils.equals(controlldata[1], mGlowFanCommand)) {
                                checkValue = 0;
                                Log.e("data", "controlldata[1] = " + controlldata[1] + " data3 = " + mGlowFanCommand);
                            }
                            if (!TextUtils.equals(controlldata[2], mGlowFanLightFirst)) {
                                checkValue = 0;
                                Log.e("data", "controlldata[2] = " + controlldata[2] + " data4 = " + mGlowFanLightFirst);
                            }
                            if (!TextUtils.equals(controlldata[3], mGlowFanLightSecond)) {
                                checkValue = 0;
                                Log.e("data", "controlldata[3] = " + controlldata[3] + " data5 = " + mGlowFanLightSecond);
                            }
                            if (!TextUtils.equals(controlldata[4], mGlowFanLightThird)) {
                                checkValue = 0;
                                Log.e("data", "controlldata[4] = " + controlldata[4] + " data6 = " + mGlowFanLightThird);
                            }
                            if (!TextUtils.equals(controlldata[5], mSelectColorOne)) {
                                checkValue = 0;
                                Log.e("data", "controlldata[5] = " + controlldata[5] + " data7 = " + mSelectColorOne);
                            }
                            if (!TextUtils.equals(controlldata[6], mSelectColorTwo)) {
                                checkValue = 0;
                                Log.e("data", "controlldata[6] = " + controlldata[6] + " data8 = " + mSelectColorTwo);
                            }
                            if (!TextUtils.equals(controlldata[7], mSelectColorThree)) {
                                checkValue = 0;
                                Log.e("data", "controlldata[7] = " + controlldata[7] + " data9 = " + mSelectColorThree);
                            }
                            if (!TextUtils.equals(controlldata[8], mFanBrightness)) {
                                checkValue = 0;
                                Log.e("data", "controlldata[8] = " + controlldata[8] + " data10 = " + mFanBrightness);
                            }
                            if (!TextUtils.equals(controlldata[9], mFanEnable)) {
                                checkValue = 0;
                                Log.e("data", "controlldata[9] = " + controlldata[9] + " data11 = " + mFanEnable);
                            }
                            if (!TextUtils.equals(controlldata[10], mLedBrightness)) {
                                checkValue = 0;
                                Log.e("data", "controlldata[10] = " + controlldata[10] + " data12 = " + mLedBrightness);
                            }
                            if (!TextUtils.equals(controlldata[11], mLedEnable)) {
                                checkValue = 0;
                                Log.e("data", "controlldata[11] = " + controlldata[11] + " data13 = " + mLedEnable);
                            }

                            // Any mismatch, however many there are, gives one alert, and only
                            // while resumed.
                            if (checkValue == 0 && mIsResume == true) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                builder.setTitle(getString(R.string.kSTRING_ALERT_TITLE));
                                builder.setMessage(getString(R.string.kSTRING_ALERT_DIFFERENT_INTERACTIVIE_DATA)).setCancelable(false)
                                        .setPositiveButton(getString(R.string.kSTRING_ALERT_OK), new DialogInterface.OnClickListener() {
                                            public void onClick(final DialogInterface dialog, int id) {
                                            }
                                        });
                                builder.create().show();
                            }
                        }
                    } else {
                        //요청 받기 실패했을 때의 처리
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setTitle(getString(R.string.kSTRING_ALERT_TITLE));
                        builder.setMessage(getString(R.string.kSTRING_ALERT_INTERACTIVIE_DATA_READ_FAIL)).setCancelable(false)
                                .setPositiveButton(getString(R.string.kSTRING_ALERT_OK), new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, int id) {
                                    }
                                });
                        builder.create().show();
                    }
                }
            } else if (intent.getAction().equals(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
                Log.d("Main Activity", "** pairing request**");
                try {
                    // The device and PIN are only read and logged; nothing here answers the
                    // pairing request.
                    mDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                    int pin = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_KEY, 0);
                    Log.d("mymy", "PIN :  " + pin);

                    Log.d("mymy", "BONDED : " + mDevice.getName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (intent.getAction().equals("com.isung.example.ble.scan0000.ACTION_SMS_RECEIVED")) {
                // SMS 받으면..
                if (isPush == false)
                    return;

                // SMS alerts reach the device only while the push switch is on; the frame uses the
                // four-byte shape with A7.
                value[0] = (byte) 0xFF;
                value[1] = (byte) 0xA7;
                value[2] = 0;
                value[3] = (byte) 0xFF;
                leService.writeRXCharacteristic(value);
                Log.d("test", "received sms");
            } else if (intent.getAction().equals("com.isung.example.ble.scan0000.ACTION_CALL_STATE_RINGING")) {
                // 전화가 울리면..
                if (isPush == false)
                    return;

                // A ringing call sends A6 with the value 1. Off-hook and idle send A6 with 0.
                value[0] = (byte) 0xFF;
                value[1] = (byte) 0xA6;
                value[2] = 1;
                value[3] = 1;
                value[4] = (byte) 0xFF;
                leService.writeRXCharacteristic(value);
                Log.d("test", "received call");
            } else if (intent.getAction().equals("com.isung.example.ble.scan0000.ACTION_CALL_STATE_OFFHOOK") || intent.getAction().equals("com.isung.example.ble.scan0000.ACTION_CALL_STATE_IDLE")) {
                // 전화를 받거나 거부하면..
                if (isPush == false)
                    return;

                value[0] = (byte) 0xFF;
                value[1] = (byte) 0xA6;
                value[2] = 1;
                value[3] = 0;
                value[4] = (byte) 0xFF;
                leService.writeRXCharacteristic(value);
                Log.d("test", "offhook call");
            } else if (intent.getAction().equals("com.isung.example.ble.scan0000.ACTION_ADD_SEAT")) {
                if (isConnected == false) {
                    showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRST_CONNECT), MainActivity.this);
                    return;
                }
                // Missing extras default to 0. The seat number is split into hundreds and
                // remainder, so seat 1234 sends 12 and 34. Each value is cast to a byte, which
                // keeps its low 8 bits, so a sector of 300 arrives as 44.
                int sector = intent.getIntExtra("sector", 0);
                int row = intent.getIntExtra("row", 0);
                int seat = intent.getIntExtra("seat", 0);
                int seatHundreds = seat / 100;
                int seatRemainder = seat % 100;

                value[0] = (byte) 0xFF;
                value[1] = (byte) 0xC1;
                value[2] = 4;
                value[3] = (byte) sector;
                value[4] = (byte) row;
                value[5] = (byte) seatHundreds;
                value[6] = (byte) seatRemainder;
                value[7] = (byte) 0xFF;
                leService.writeRXCharacteristic(value);

                Log.d("test", "add a seat" + sector + "-" + row + "-" + seatHundreds + "-" + seatRemainder);
            }

            refreshBottomTitle();
        }
    };

    /**
     * Carries the firmware file name and path from the server response to showFirmwareUpdateDialog
     * through Message.obj.
     */
    private class FirmwareInfo {
        private String name;
        private String path;
    }

    /**
     * Message codes for mUpdateHandler. RESULT_ACTIVITY_CONNECT is the request code for
     * ConnectActivity that onActivityResult checks.
     */
    final int RESULT_DO_NOT_NEED_APP_UPDATE = 0;
    final int RESULT_NEED_APP_UPDATE = 1;
    final int RESULT_NEED_FIRMWARE_UPDATE = 2;
    final int RESULT_ACTIVITY_CONNECT = 10;
    private UpdateCheckHandler mUpdateHandler;

    /**
     * Values of mC5state, which decide the success alert for a default write. DATE_CHECK comes
     * from the interactive-data comparison, and NEW_JSON_SEAT comes from a finished seat download.
     */
    final int C5_STATE_NONE = 0;
    final int C5_STATE_DATE_CHECK = 1;
    final int C5_STATE_NEW_JSON_SEAT = 2;

    private int mC5state = C5_STATE_NONE;

    /**
     * Created on the main thread in onCreate, so each case runs there. When no app update is
     * needed, it starts the BLE registration and UI refresh. When an update is needed, it shows
     * the store dialog, and either button of that dialog goes on to bind the service.
     */
    public class UpdateCheckHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RESULT_DO_NOT_NEED_APP_UPDATE:
                    prcessRegistBLEandRefreshUI();
                    break;

                case RESULT_NEED_APP_UPDATE:
                    mIsDoingAppVersionCheck = false;
                    showAppUpdateDialog();
                    break;

                case RESULT_NEED_FIRMWARE_UPDATE:
                    Log.d("test", "11111RESULT_NEED_FIRMWARE_UPDATE1111");
                    showFirmwareUpdateDialog(msg.obj);
                    break;
            }
        }
    }

    /**
     * Last step of start-up: bind the service, load the server settings and refresh the main
     * screen. It is called from the handler or when the user declines the app update.
     */
    private void prcessRegistBLEandRefreshUI() {
        mIsDoingAppVersionCheck = false;
        registBLEService();
        getServerVersionCheck();
        refreshMainUI();
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed. onServiceConnected runs later, so leService
     * stays null until then.
     */
    private void registBLEService() {
        // Binding blueService
        Intent gattServiceIntent = new Intent(this, BLEService.class);
        // The binding and the receiver set up here are released in finish() or onDestroy().
        bindService(gattServiceIntent, serviceConnection, BIND_AUTO_CREATE);
        registerReceiver(gattUpdateReceiver, makeGattUpdateIntentFilter());
        mIsBLERegistered = true;
    }

    /**
     * Refreshes the menu, skin and main image, and closes the menu at once. The skin metadata that
     * downloadSkinMeta saves is read by refreshSkin only on a later refresh.
     */
    private void refreshMainUI() {
        // 연결체크
        checkBluetooth();

        // 스킨 설정
        refreshSkin();

        // 왼쪽메뉴를 닫는다
        closeLeftView(0);

        // 메인이미지뷰 이미지 셋
        setMainImage();

        // 스킨 메타데이터 다운로드
        downloadSkinMeta();
    }

    /**
     * Opens the store listing for this package and still binds the service. It skips the settings
     * request and the main UI refresh that the decline path runs.
     */
    private void goMarket() {
        Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
        marketLaunch.setData(Uri.parse("market://details?id=" + getPackageName()));
        startActivity(marketLaunch);

        registBLEService();
    }

    /**
     * The dialog cannot be cancelled, so start-up continues through one of its two buttons.
     */
    private void showAppUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setMessage(getString(R.string.kSTRING_ALERT_APP_UPDATE)).setCancelable(false).setPositiveButton(getString(R.string.kSTRING_ALERT_APP_UPDATE_CONFIRM), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                goMarket();
            }
        }).setNegativeButton(getString(R.string.kSTRING_ALERT_NO), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                prcessRegistBLEandRefreshUI();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Accepting disconnects the device before UpdateActivity opens. The file name and path, the
     * device's current version and the server version are passed along.
     */
    private void showFirmwareUpdateDialog(Object obj) {
        final FirmwareInfo info = (FirmwareInfo) obj;
        final String fileName = info.name;
        final String filePath = info.path;
        Log.d("test", "call showFirmwareUpdateDialog1");

        showConfirmView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRMWARE_NEED), MainActivity.this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                leService.disconnect();

                Log.d("test", "call showFirmwareUpdateDialog2");
                Intent intent = new Intent(MainActivity.this, UpdateActivity.class);
                intent.putExtra("FIRMWARE_FILE_NAME", fileName);
                intent.putExtra("FIRMWARE_FILE_PATH", filePath);
                intent.putExtra("FIRMWARE_OLD_VER", mFirmwareVersion);
                intent.putExtra("FIRMWARE_NEW_VER", mServerVersion);
                startActivity(intent);
            }
        });
    }

}
