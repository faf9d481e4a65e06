/*
 * Screens bind through LocalBinder, call initialize, then connect; the GATT callback starts
 * service discovery once connected, and after a successful discovery it enables TX notifications
 * and broadcasts that the stick is ready. Each TX notification goes as raw hex to the registered
 * ICallback and is parsed by parseReply into an intent with string extras, which broadcastUpdate
 * sends. mBluetoothGatt, mBluetoothDeviceAddress and mConnected are the shared state: connect
 * decides from them whether to reuse the GATT, and close clears the GATT and the flag. Writes
 * through writeRXCharacteristic only work after discovery has found the service.
 */
package com.brirafen.twice.Common.Service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.List;
import java.util.UUID;

/**
 * Bound service that keeps the one GATT connection to the light stick. Frames go to the RX
 * characteristic of the UART service; replies arrive as TX notifications and are sent on as
 * broadcasts (action prefix com.isung.example.ble.scan0000.) to the screens' receivers.
 */
public class BLEService extends Service {
    private final static String TAG = "BLEService";

    /**
     * Every action this service broadcasts starts with this prefix; a receiver must register the
     * full string.
     */
    private static final String PREFIX = "com.isung.example.ble.scan0000.";
    private final static String ACTION_GATT_CONNECTED = PREFIX + "ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = PREFIX + "ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = PREFIX + "ACTION_GATT_SERVICES_DISCOVERED";
    private final static String ACTION_DATA_AVAILABLE = PREFIX + "ACTION_DATA_AVAILABLE";

    /**
     * The TX characteristic also sits in the RX_SERVICE_UUID service: writes go to RX_CHAR_UUID
     * and replies come from TX_CHAR_UUID.
     */
    private static final UUID RX_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID RX_CHAR_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID TX_CHAR_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * The standard Client Characteristic Configuration descriptor; writing
     * ENABLE_NOTIFICATION_VALUE to it asks the stick to send TX notifications.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Gets every notification as an uppercase hex string before it is parsed, including malformed
     * ones.
     */
    public interface ICallback {
        void sendData(String data);
    }

    /**
     * Hands the service object straight to a client, which only works for clients in the same
     * process.
     */
    public class LocalBinder extends Binder {
        public BLEService getService() {
            return BLEService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private String mBluetoothDeviceAddress;
    private boolean mConnected = false;
    private ICallback mCallback;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Only one callback is held: a new call replaces the previous one, and null stops the hex
     * copies.
     */
    public void registerCallback(ICallback callback) {
        mCallback = callback;
    }

    /**
     * False when the phone has no Bluetooth adapter.
     */
    public boolean initialize() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // With no manager or no adapter, connect returns false until initialize succeeds.
        mBluetoothAdapter = manager == null ? null : manager.getAdapter();
        return mBluetoothAdapter != null;
    }

    /**
     * Connects to the stick at the address. The result comes as ACTION_GATT_CONNECTED, then
     * ACTION_GATT_SERVICES_DISCOVERED, or ACTION_GATT_DISCONNECTED. A GATT already open for the same
     * address is reused; one for another address is closed first.
     */
    public boolean connect(String address) {
        // Also fails when initialize was never called, because the adapter is still null.
        if (mBluetoothAdapter == null || address == null) {
            return false;
        }

        if (mBluetoothGatt != null && address.equals(mBluetoothDeviceAddress)) {
            // Already connected returns true with no new work; otherwise the existing GATT is
            // asked to reconnect.
            return mConnected || mBluetoothGatt.connect();
        }
        // Drops a GATT for another address and clears mConnected before the new attempt.
        close();

        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        // Stored before connecting, so a later connect with the same address takes the reuse path.
        mBluetoothDeviceAddress = address;
        // autoConnect false makes a direct attempt; the outcome arrives later through
        // mGattCallback, not in the return value.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        return mBluetoothGatt != null;
    }

    /**
     * Keeps the GATT object so connect can reuse it; the state change arrives later as
     * ACTION_GATT_DISCONNECTED.
     */
    public void disconnect() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
    }

    /**
     * Setting the GATT to null makes the next connect open a fresh one, even for the same address.
     */
    public void close() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        mConnected = false;
    }

    /**
     * Null until a GATT exists.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        if (mBluetoothGatt == null) {
            return null;
        }
        return mBluetoothGatt.getServices();
    }

    public void writeRXCharacteristic(byte[] value) {
        // With no GATT, or before discovery has found the service, the frame is logged and
        // dropped; callers should wait for ACTION_GATT_SERVICES_DISCOVERED.
        BluetoothGattService service = mBluetoothGatt == null ? null : mBluetoothGatt.getService(RX_SERVICE_UUID);
        if (service == null) {
            Log.d(TAG, "Rx service not found");
            return;
        }
        BluetoothGattCharacteristic rx = service.getCharacteristic(RX_CHAR_UUID);
        rx.setValue(value);
        mBluetoothGatt.writeCharacteristic(rx);
    }

    /**
     * Both steps are needed: setCharacteristicNotification makes Android deliver notifications for
     * TX, and the descriptor write tells the stick to send them.
     */
    private void enableTXNotification(BluetoothGatt gatt) {
        BluetoothGattService service = gatt.getService(RX_SERVICE_UUID);
        if (service == null || service.getCharacteristic(TX_CHAR_UUID) == null) {
            Log.d(TAG, "Tx characteristic not found");
            return;
        }
        BluetoothGattCharacteristic tx = service.getCharacteristic(TX_CHAR_UUID);
        gatt.setCharacteristicNotification(tx, true);
        BluetoothGattDescriptor descriptor = tx.getDescriptor(CCCD);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mConnected = true;
                broadcastUpdate(new Intent(ACTION_GATT_CONNECTED));
                // Discovery starts only after the link is up, and its result comes back in
                // onServicesDiscovered.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mConnected = false;
                broadcastUpdate(new Intent(ACTION_GATT_DISCONNECTED));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery broadcasts nothing, so a screen waiting for the services event
            // gets no answer.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                enableTXNotification(gatt);
                broadcastUpdate(new Intent(ACTION_GATT_SERVICES_DISCOVERED));
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (TX_CHAR_UUID.equals(characteristic.getUuid())) {
                broadcastUpdate(parseReply(characteristic.getValue()));
            }
        }
    };

    /**
     * A reply is FF cmd len payload FF with the request's cmd. Known replies of the right length
     * become their own broadcast; anything else is ACTION_DATA_AVAILABLE. Bytes are unsigned.
     */
    private Intent parseReply(byte[] data) {
        // The hex copy goes out before any checks, so the callback sees every notification.
        if (mCallback != null) {
            mCallback.sendData(toHex(data));
        }

        // The length checks come before data[len + 3] is read, so short frames cannot index past
        // the end; e.g. FF B2 01 5A FF has len 1, 5 bytes >= 1 + 4, and a closing FF at index 4,
        // so it is accepted.
        int len = data.length >= 4 ? data[2] & 0xFF : -1;
        if (len < 0 || (data[0] & 0xFF) != 0xFF || data.length < len + 4 || (data[len + 3] & 0xFF) != 0xFF) {
            return new Intent(ACTION_DATA_AVAILABLE);
        }

        int cmd = data[1] & 0xFF;
        Intent intent;
        // The frame above is cmd B2 with len 1, so BLE_BATTERY_RESIDUAL is "5A".
        if (cmd == 0xB2 && len == 1) {
            intent = new Intent(PREFIX + "ACTION_BATTERY_RESIDUAL");
            intent.putExtra("BLE_BATTERY_RESIDUAL", String.format("%02X", data[3] & 0xFF));
        } else if (cmd == 0xB4 && len == 3) {
            intent = new Intent(PREFIX + "ACTION_FIRMWARE_VERSION");
            // Payload 01 02 03 gives "1.2.3".
            intent.putExtra("BLE_FIRMWARE_VERSION", (data[3] & 0xFF) + "." + (data[4] & 0xFF) + "." + (data[5] & 0xFF));
        } else if (cmd == 0xC3 && len == 4) {
            intent = new Intent(PREFIX + "ACTION_REQUEST_SEAT");
            // Payload 05 0A 01 2C gives "5 10 1 44", sector "5", row "10" and seat 1 * 100 + 44 =
            // "144".
            intent.putExtra("BLE_REQUEST_SEAT", toDecimals(data, 4));
            intent.putExtra("SEAT_SECTOR", String.valueOf(data[3] & 0xFF));
            intent.putExtra("SEAT_ROW", String.valueOf(data[4] & 0xFF));
            intent.putExtra("SEAT_SEAT", String.valueOf((data[5] & 0xFF) * 100 + (data[6] & 0xFF)));
        } else if (cmd == 0xC5 && len == 13) {
            intent = new Intent(PREFIX + "ACTION_ADD_INTERACTIVE_DATA");
            intent.putExtra("BLE_ADD_INTERACTIVE_DATA", toDecimals(data, 13));
        } else if (cmd == 0xC6 && len == 13) {
            intent = new Intent(PREFIX + "ACTION_REQUEST_INTERACTIVE_DATA");
            intent.putExtra("BLE_REQUEST_INTERACTIVE_DATA", toDecimals(data, 13));
        } else {
            intent = new Intent(ACTION_DATA_AVAILABLE);
        }
        return intent;
    }

    /**
     * Reads count payload bytes from index 3 as unsigned decimals separated by spaces; callers
     * have already checked that the frame holds them.
     */
    private static String toDecimals(byte[] data, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "" : " ").append(data[3 + i] & 0xFF);
        }
        return sb.toString();
    }

    /**
     * Two uppercase digits per byte with no separator; {0xFF, 0x0A} gives "FF0A".
     */
    private static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    private void broadcastUpdate(Intent intent) {
        // Only this app's receivers (registered RECEIVER_NOT_EXPORTED) get the stick's events.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}
