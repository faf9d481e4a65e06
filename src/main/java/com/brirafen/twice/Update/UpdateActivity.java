/*
 * Runs one firmware update from start to end: the file is downloaded and read into memory on a
 * worker thread, then BLEService is bound on the UI thread and asked to connect to the last
 * device. The service-discovered broadcast starts mWriteRunnable, which sends the data in order
 * from mOffset and reschedules itself on mHandler until the end. finishUpdate ends every path,
 * successful or not; it sets mIsFinished, which stops both the write loop and the receiver, and
 * its alert closes the screen.
 */
package com.brirafen.twice.Update;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brirafen.twice.Base.BaseActivity;
import com.brirafen.twice.Base.Constants;
import com.brirafen.twice.Common.Service.BLEService;
import com.brirafen.twice.Helper.APIClient;
import com.brirafen.twice.Helper.DownloadHelper;
import com.brirafen.twice.Helper.GeneralHelper;
import com.brirafen.twice.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

/**
 * Downloads the firmware file named by MainActivity, connects to the last light stick and writes
 * the file to it in 20-byte writes. The result is reported to the server either way.
 */
public class UpdateActivity extends BaseActivity {

    /**
     * At most 20 bytes per write; a 45-byte file goes out as 20, 20 and 5.
     */
    private static final int PACKET_SIZE = 20;

    private String mFileName;
    private String mFilePath;
    private String mOldVersion;
    private String mNewVersion;

    private byte[] mFirmwareData;
    /**
     * Index of the next byte to send; while it is still 0, no write has started.
     */
    private int mOffset = 0;
    private boolean mIsFinished = false;
    /**
     * Result of bindService, so onDestroy unbinds only when binding happened; a failed download
     * never binds.
     */
    private boolean mIsBound = false;

    private BLEService mBleService;
    private Handler mHandler;

    private ProgressBar mProgressView;
    private TextView mProgressTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
        setContentView(R.layout.activity_update);

        mHandler = new Handler();

        mFileName = getIntent().getStringExtra("FIRMWARE_FILE_NAME");
        mFilePath = getIntent().getStringExtra("FIRMWARE_FILE_PATH");
        // Only the update offered after a connection carries the versions; the menu's does not.
        mOldVersion = getIntent().getStringExtra("FIRMWARE_OLD_VER");
        mNewVersion = getIntent().getStringExtra("FIRMWARE_NEW_VER");

        mProgressView = (ProgressBar) findViewById(R.id.update_progressview);
        mProgressTitleView = (TextView) findViewById(R.id.update_progress_titleview);

        // Registered here because onDestroy unregisters it unconditionally.
        registerReceiver(gattUpdateReceiver, makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);

        downloadFirmware();
    }

    private void downloadFirmware() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocks this worker thread; the file is then read back from the app's files
                    // directory under the same name.
                    DownloadHelper.getInstance(UpdateActivity.this).doDownload(Constants.FIRMWARE_SERVER_URL + mFilePath, mFileName);
                    File file = new File(getFilesDir(), mFileName);
                    // The whole file is held in memory, sized by the file's length cast to int.
                    mFirmwareData = new byte[(int) file.length()];
                    DataInputStream in = new DataInputStream(new FileInputStream(file));
                    in.readFully(mFirmwareData);
                    in.close();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent gattServiceIntent = new Intent(UpdateActivity.this, BLEService.class);
                            // Binding happens only after the data is read, so the write loop
                            // cannot start before mFirmwareData is filled.
                            mIsBound = bindService(gattServiceIntent, serviceConnection, BIND_AUTO_CREATE);
                        }
                    });
                } catch (Exception e) {
                    // Any failure in the download or the read ends the update as failed.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finishUpdate(false);
                        }
                    });
                }
            }
        }).start();
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mBleService = ((BLEService.LocalBinder) iBinder).getService();

            // The writes start once the stick's services are discovered (gattUpdateReceiver).
            if (!mBleService.initialize() || !mBleService.connect(GeneralHelper.from(UpdateActivity.this).getLastDevice())) {
                finishUpdate(false);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBleService = null;
        }
    };

    /**
     * Writes the next 20 bytes and posts itself again, so the progress is drawn between writes.
     */
    private final Runnable mWriteRunnable = new Runnable() {
        @Override
        public void run() {
            if (mIsFinished || mBleService == null)
                return;

            // The last write is clamped to the end: with 45 bytes and mOffset 40, end is 45 and 5
            // bytes go out.
            int end = Math.min(mOffset + PACKET_SIZE, mFirmwareData.length);
            mBleService.writeRXCharacteristic(Arrays.copyOfRange(mFirmwareData, mOffset, end));
            mOffset = end;

            // The product is taken as a long so it cannot overflow; 40 of 45 bytes gives 4000 / 45
            // = 88. An empty file reads as 100 after one empty write.
            int percent = (mFirmwareData.length == 0) ? 100 : (int) (mOffset * 100L / mFirmwareData.length);
            mProgressView.setProgress(percent);
            mProgressTitleView.setText(percent + "%");

            if (mOffset < mFirmwareData.length)
                mHandler.post(mWriteRunnable);
            else
                finishUpdate(true);
        }
    };

    private void finishUpdate(boolean result) {
        // Set first, so a write already posted or a later broadcast does nothing once the result
        // is known.
        mIsFinished = true;

        APIClient.firmwareStatistics(new JsonHttpResponseHandler(), mOldVersion, mNewVersion, result);

        showAlertView(getString(R.string.kSTRING_ALERT_TITLE),
                getString(result ? R.string.kSTRING_ALERT_FIRMWARE_COMPLETE : R.string.kSTRING_ALERT_FIRMWARE_FAILED),
                UpdateActivity.this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
    }

    private final BroadcastReceiver gattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Only events after this screen asked for the connection count.
            if (mBleService == null || mIsFinished)
                return;

            if ("com.isung.example.ble.scan0000.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                // Starts the loop only once; a second discovery after writes began does not start
                // a second chain of posts.
                if (mOffset == 0)
                    mHandler.post(mWriteRunnable);
            }
            else if ("com.isung.example.ble.scan0000.ACTION_GATT_DISCONNECTED".equals(action)) {
                // A disconnect before the last write fails the update.
                finishUpdate(false);
            }
        }
    };

    /**
     * The receiver hears only these two actions.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.isung.example.ble.scan0000.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.isung.example.ble.scan0000.ACTION_GATT_DISCONNECTED");

        return intentFilter;
    }

    @Override
    public void finish() {
        // The exit animation is set before the activity finishes, paired with the entry one set in
        // onCreate.
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // The stick stays connected: MainActivity's receiver saw the same connection.
        if (mIsBound)
            unbindService(serviceConnection);
        // Always unregistered, since onCreate always registers it.
        unregisterReceiver(gattUpdateReceiver);
        super.onDestroy();
    }
}
