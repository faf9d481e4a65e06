/*
 * onCreate registers the GATT receiver and binds BLEService; Start or Retry runs doStart, which
 * checks permissions, the adapter and the binding, then either connects the requested address or
 * scans. After Constants.SCAN_PERIOD, stopScanRunnable picks the stick with the best average RSSI
 * from DeviceManager and hands it to connectDevice, which arms connectTimeoutRunnable.
 * mConnectAddress marks the attempt in progress: the receiver ends it on discovery or disconnect,
 * and the timeout ends it when neither arrives. showState keeps only one of the start, retry and
 * done buttons or the scan animation visible, and finish undoes the registration, binding, scan
 * and timeout.
 */
package com.brirafen.twice.Connect;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.brirafen.twice.Base.BaseActivity;
import com.brirafen.twice.Base.Constants;
import com.brirafen.twice.Common.Service.BLEService;
import com.brirafen.twice.Device.Device;
import com.brirafen.twice.Device.DeviceManager;
import com.brirafen.twice.Helper.BlueToothHelper;
import com.brirafen.twice.Helper.GeneralHelper;
import com.brirafen.twice.R;

/**
 * Finds and connects the light stick. Start scans for Constants.SCAN_PERIOD, keeps the names
 * BlueToothHelper holds and connects to the stick with the best average RSSI; with the extra
 * REQUEST_DEVICE_ADDRESS it connects to that address without a scan. Done returns RESULT_OK.
 */
public class ConnectActivity extends BaseActivity {

    /**
     * Null until the binding completes; doStart treats null as a failure.
     */
    private BLEService mBleService;
    /**
     * Result of bindService; unbindService is only called when the bind succeeded.
     */
    private boolean mIsBound = false;
    private Handler mHandler;
    private BluetoothLeScanner mScanner;
    /**
     * When the extra is present, the scan is skipped and this address is connected directly.
     */
    private String mRequestAddress;
    /**
     * Null means no attempt is running, so the receiver ignores GATT events.
     */
    private String mConnectAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect);

        // Runs on the main thread and carries the scan stop and the connect timeout.
        mHandler = new Handler();
        mRequestAddress = getIntent().getStringExtra(Constants.REQUEST_DEVICE_ADDRESS);
        // Must come before the scan callback uses DeviceManager.getInstance().
        DeviceManager.initialize(this);

        showState(R.string.kSTRING_CONNECT_MODE_READY_TITLE, R.string.kSTRING_CONNECT_MODE_READY_SUBTITLE, R.id.connect_start_button);

        // Registered before the bind, so events from a connect started in onServiceConnected are
        // not missed; NOT_EXPORTED still receives the service's package-targeted broadcasts.
        registerReceiver(gattUpdateReceiver, makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        mIsBound = bindService(new Intent(this, BLEService.class), serviceConnection, BIND_AUTO_CREATE);
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBleService = ((BLEService.LocalBinder) service).getService();
            // The result is ignored; a missing adapter is caught by doStart's own adapter check.
            mBleService.initialize();
            // A saved stick is connected at once: the user already chose to reconnect.
            if (mRequestAddress != null) {
                // doStart never reads its view, so null is enough here.
                doStart(null);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBleService = null;
        }
    };

    public void doStart(View view) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Permission is checked first so only that case shows the permission message; Bluetooth
        // off or the service not yet bound shows the plain failure.
        if (!hasPermission()) {
            showFailed(true);
        } else if (adapter == null || !adapter.isEnabled() || mBleService == null) {
            showFailed(false);
        } else if (mRequestAddress != null) {
            connectDevice(mRequestAddress);
        } else {
            showState(R.string.kSTRING_CONNECT_MODE_CONNECTING_TITLE, R.string.kSTRING_CONNECT_MODE_CONNECTING_SUBTITLE, R.id.scan_animation_imageview);
            // Clears the previous scan's devices so the best one comes only from this scan.
            DeviceManager.getInstance().deleteAll();
            mScanner = adapter.getBluetoothLeScanner();
            mScanner.startScan(scanCallback);
            // Results keep coming into scanCallback until stopScanRunnable runs.
            mHandler.postDelayed(stopScanRunnable, Constants.SCAN_PERIOD);
        }
    }

    public void doRetry(View view) {
        // Retry goes through the same checks as Start.
        doStart(view);
    }

    public void doDone(View view) {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void finish() {
        // isFinishing is false only on the first call, so a second finish skips the cleanup
        // instead of unregistering the receiver twice, which would throw IllegalArgumentException.
        if (!isFinishing()) {
            stopScan();
            mHandler.removeCallbacks(connectTimeoutRunnable);
            unregisterReceiver(gattUpdateReceiver);
            if (mIsBound) {
                unbindService(serviceConnection);
            }
        }
        super.finish();
    }

    private boolean hasPermission() {
        // Android 12 and later need the Bluetooth scan and connect permissions; older versions
        // need fine location to scan.
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
                : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            // Devices without a name or with another name are ignored; every result of a matching
            // stick is inserted, repeats included.
            if (BlueToothHelper.getInstance().isSearchName(device.getName())) {
                DeviceManager.getInstance().insertDevice(device.getAddress(), result.getRssi());
            }
        }
    };

    private void stopScan() {
        // Removing the pending stop lets finish end the scan early without the runnable firing
        // afterwards.
        mHandler.removeCallbacks(stopScanRunnable);
        if (mScanner != null) {
            mScanner.stopScan(scanCallback);
            // Null makes a second stopScan do nothing.
            mScanner = null;
        }
    }

    private final Runnable stopScanRunnable = new Runnable() {
        @Override
        public void run() {
            stopScan();
            Device best = DeviceManager.getInstance().getBestDevice();
            // No matching stick was seen during the scan.
            if (best == null) {
                showFailed(false);
            } else {
                connectDevice(best.getDeviceId());
            }
        }
    };

    private void connectDevice(String address) {
        mConnectAddress = address;
        showState(R.string.kSTRING_CONNECT_MODE_CONNECTING_TITLE, R.string.kSTRING_CONNECT_MODE_CONNECTING_SUBTITLE, R.id.scan_animation_imageview);
        // A stick that never answers ends in the failed state after one scan period.
        mHandler.postDelayed(connectTimeoutRunnable, Constants.SCAN_PERIOD);
        // When connect returns false, the timeout runs at once, cancelling the posted copy and
        // showing the failure.
        if (!mBleService.connect(address)) {
            connectTimeoutRunnable.run();
        }
    }

    private final Runnable connectTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Also needed when the runnable is called directly, so the posted copy does not fire
            // later.
            mHandler.removeCallbacks(connectTimeoutRunnable);
            mConnectAddress = null;
            // Drops the GATT, so the next attempt opens a fresh one.
            mBleService.close();
            showFailed(false);
        }
    };

    private void showFailed(boolean permission) {
        // The failed state offers the retry button.
        showState(R.string.kSTRING_CONNECT_MODE_FAILED_TITLE, R.string.kSTRING_CONNECT_MODE_FAILED_SUBTITLE, R.id.connect_retry_button);
        // The extra line appears only for missing permissions.
        findViewById(R.id.connect_permission_fail).setVisibility(permission ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the state's title and subtitle and, of the start, retry and done buttons and the scan
     * animation, only the given view.
     */
    private void showState(int title, int subtitle, int visibleId) {
        ((TextView) findViewById(R.id.connect_infotitleview)).setText(title);
        ((TextView) findViewById(R.id.connect_subtitleview)).setText(subtitle);
        // Hidden in every state; only showFailed turns it back on, after this call.
        findViewById(R.id.connect_permission_fail).setVisibility(View.GONE);
        int[] ids = {R.id.connect_start_button, R.id.connect_retry_button, R.id.connect_done_button, R.id.scan_animation_imageview};
        for (int id : ids) {
            findViewById(id).setVisibility(id == visibleId ? View.VISIBLE : View.GONE);
        }
    }

    private final BroadcastReceiver gattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the connection this screen started counts.
            if (mConnectAddress == null) {
                return;
            }
            // Any event for the attempt ends the timeout.
            mHandler.removeCallbacks(connectTimeoutRunnable);
            if (BLEService.ACTION_GATT_SERVICES_DISCOVERED.equals(intent.getAction())) {
                // Saved as the last stick for later reconnects.
                GeneralHelper.from(ConnectActivity.this).setLastDevice(mConnectAddress);
                showState(R.string.kSTRING_CONNECT_MODE_CONNECTED_TITLE, R.string.kSTRING_CONNECT_MODE_CONNECTED_SUBTITLE, R.id.connect_done_button);
            } else {
                // A disconnect ends the attempt; later events are ignored until the next
                // connectDevice.
                mConnectAddress = null;
                showFailed(false);
            }
        }
    };

    /**
     * ACTION_GATT_CONNECTED is not listened for: success waits for discovery.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BLEService.ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(BLEService.ACTION_GATT_DISCONNECTED);
        return intentFilter;
    }
}
