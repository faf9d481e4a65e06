/*
 * Stand-in for the light stick, a device. It plays the stick through Robolectric's Bluetooth
 * shadows: it advertises a name, accepts a GATT connection, exposes the UART service, keeps the
 * state the app's frames set and answers B2, B4, C3, C5 and C6 from that state by TX notification.
 *
 * Frames are FF cmd len payload... FF (the LED-off frame is FF A2 FF). The stick sees every write to
 * RX: frames go to `frames` (hex, trimmed to the frame, e.g. "FF A4 01 01 FF") and change the state;
 * a write that is no frame (e.g. a firmware chunk) is appended to `received`.
 *
 * Use: new LightStick(address, name) before the app connects; advertise(rssi...) (Bluetooth on)
 * makes it seen by the app's next scan. Replies and the connection come through the main looper.
 */
package stubs.stick;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

public class LightStick {
    static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID RX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID TX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String address;

    // Settings: what B2 and B4 answer, and the status / flag bytes of the C5 and C6 replies.
    public int battery = 0x5A;
    public String firmware = "1.0.0";
    public int storeStatus = 1;
    public int readFlag = 1;

    // State set by frames.
    public boolean on;
    public int mode;                            // A4: 1 party, 2 therapy, 4 candle, 5 two colour, 6 rainbow
    public int color;                           // A5
    public int brightness;                      // A3
    public final int[] rgb = new int[3];        // A9
    public int sector, row, seatHigh, seatLow;  // C1
    public final int[] interactive = new int[12]; // C5
    public int call = -1;                       // A6: 1 ringing, 0 idle or off-hook
    public int sms;                             // A7 count
    public int resets;                          // B3 count

    public final List<String> frames = new ArrayList<>();
    public final ByteArrayOutputStream received = new ByteArrayOutputStream();

    private final BluetoothDevice device;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic tx;
    private boolean notifying;
    private long seen;

    public LightStick(String address, String name) {
        this.address = address;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /** One scan result per RSSI, seen by the app's next startScan (Bluetooth must be on). */
    public LightStick advertise(int... rssis) {
        for (int rssi : rssis) {
            shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner())
                    .addScanResult(new ScanResult(device, null, rssi, ++seen));
        }
        return this;
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    /** The link drops (out of range, switched off): the app gets STATE_DISCONNECTED. */
    public void dropLink() {
        shadowOf(gatt).notifyDisconnection(address);
    }

    public String lastFrame() {
        return frames.isEmpty() ? null : frames.get(frames.size() - 1);
    }

    /** Sends any bytes to the app as a TX notification (once it enabled notifications). */
    public void notify(byte[] value) {
        if (!notifying) {
            return;
        }
        tx.setValue(value);
        app.onCharacteristicChanged(gatt, tx, value);
    }

    private void accept(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        gatt = newGatt;
        app = shadow.getGattCallback();
        notifying = false;

        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(RX,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        tx = new BluetoothGattCharacteristic(TX, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        tx.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(rx);
        service.addCharacteristic(tx);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(tx);
        shadow.setGattCallback(new Tap(app));
        handler.post(() -> shadow.notifyConnection(address));
    }

    /** Passes every GATT event on to the app's callback, reading each write on the way. */
    private class Tap extends BluetoothGattCallback {
        private final BluetoothGattCallback to;

        Tap(BluetoothGattCallback to) {
            this.to = to;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            to.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            to.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (CCCD.equals(d.getUuid()) && d.getCharacteristic() == tx) {
                notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            to.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (RX.equals(c.getUuid())) {
                written(c.getValue().clone());
            }
            to.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            to.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            to.onMtuChanged(g, mtu, status);
        }
    }

    private static final String KNOWN = " A2 A3 A4 A5 A6 A7 A9 B2 B3 B4 C1 C3 C5 C6 ";

    private void written(byte[] v) {
        int n = -1;
        if (v.length >= 3 && (v[0] & 0xFF) == 0xFF && KNOWN.contains(String.format(" %02X ", v[1] & 0xFF))) {
            int len = v[2] & 0xFF;
            if ((v[1] & 0xFF) == 0xA2 && len == 0xFF) {
                n = 3;
            } else if (v.length >= len + 4 && (v[len + 3] & 0xFF) == 0xFF) {
                n = len + 4;
            }
        }
        if (n < 0) {
            received.write(v, 0, v.length);
            return;
        }
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < n; i++) {
            hex.append(i == 0 ? "" : " ").append(String.format("%02X", v[i] & 0xFF));
        }
        frames.add(hex.toString());
        apply(v[1] & 0xFF, v);
    }

    private void apply(int cmd, byte[] v) {
        int[] p = new int[Math.max(0, v.length - 3)];
        for (int i = 0; i < p.length; i++) {
            p[i] = v[3 + i] & 0xFF;
        }
        switch (cmd) {
            case 0xA2: on = false; break;
            case 0xA3: on = true; brightness = p[0]; break;
            case 0xA4: on = true; mode = p[0]; break;
            case 0xA5: on = true; color = p[0]; break;
            case 0xA9: on = true; System.arraycopy(p, 0, rgb, 0, 3); break;
            case 0xA6: call = p[0]; break;
            case 0xA7: sms++; break;
            case 0xB3: resets++; break;
            case 0xC1: sector = p[0]; row = p[1]; seatHigh = p[2]; seatLow = p[3]; break;
            case 0xB2: reply(cmd, battery); break;
            case 0xB4: reply(cmd, Arrays.stream(firmware.split("\\.")).mapToInt(Integer::parseInt).toArray()); break;
            case 0xC3: reply(cmd, sector, row, seatHigh, seatLow); break;
            case 0xC5:
                System.arraycopy(p, 0, interactive, 0, 12);
                reply(cmd, status(storeStatus));
                break;
            case 0xC6: reply(cmd, status(readFlag)); break;
            default: break;
        }
    }

    private int[] status(int first) {
        int[] out = new int[13];
        out[0] = first;
        System.arraycopy(interactive, 0, out, 1, 12);
        return out;
    }

    private void reply(int cmd, int... payload) {
        byte[] f = new byte[payload.length + 4];
        f[0] = (byte) 0xFF;
        f[1] = (byte) cmd;
        f[2] = (byte) payload.length;
        for (int i = 0; i < payload.length; i++) {
            f[3 + i] = (byte) payload[i];
        }
        f[f.length - 1] = (byte) 0xFF;
        handler.post(() -> notify(f));
    }
}
