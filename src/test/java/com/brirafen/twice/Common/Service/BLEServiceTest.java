/*
 * Drives BLEService against a simulated stick: it connects twice to check that only one GATT
 * connection is made, then feeds raw replies through reply and checks the action and extras of the
 * broadcast each one produces.
 */
package com.brirafen.twice.Common.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.brirafen.twice.StickTestBase;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** BLEService: stick replies (FF cmd len payload FF, unsigned bytes) become the broadcasts the screens read. */
public class BLEServiceTest extends StickTestBase {

    private static final String PREFIX = "com.isung.example.ble.scan0000.";

    /**
     * Parses space-separated hex into bytes, notifies them from the stick and returns the latest
     * broadcast sent; bytes above 7F become negative Java bytes, so the service must read them
     * unsigned.
     */
    private Intent reply(String hex) {
        String[] parts = hex.split(" ");
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            bytes[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        stick.notify(bytes);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void repliesBecomeTheirBroadcasts() {
        BLEService service = Robolectric.setupService(BLEService.class);
        assertTrue(service.initialize());
        assertTrue(service.connect(STICK_ADDRESS));
        idle(0);
        assertTrue(stick.isConnected());
        // A second connect to the same address succeeds without a new BluetoothGatt, as the count
        // of 1 shows.
        assertTrue(service.connect(STICK_ADDRESS));
        idle(0);
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(STICK_ADDRESS)).getBluetoothGatts().size());

        Intent battery = reply("FF B2 01 05 FF");
        assertEquals(PREFIX + "ACTION_BATTERY_RESIDUAL", battery.getAction());
        assertEquals("05", battery.getStringExtra("BLE_BATTERY_RESIDUAL"));
        // Each version byte is printed in decimal: 01 0A C8 becomes 1.10.200.
        assertEquals("1.10.200", reply("FF B4 03 01 0A C8 FF").getStringExtra("BLE_FIRMWARE_VERSION"));

        Intent seat = reply("FF C3 04 03 D2 01 2D FF");
        assertEquals(PREFIX + "ACTION_REQUEST_SEAT", seat.getAction());
        assertEquals("3 210 1 45", seat.getStringExtra("BLE_REQUEST_SEAT"));
        // The seat extras split the payload differently: the row is 210, while the last two bytes
        // 01 2D are joined as 145.
        assertEquals("3 210 145", seat.getStringExtra("SEAT_SECTOR") + " " + seat.getStringExtra("SEAT_ROW") + " " + seat.getStringExtra("SEAT_SEAT"));

        Intent added = reply("FF C5 0D 01 FA 02 03 04 05 06 07 08 09 0A 0B 0C FF");
        assertEquals(PREFIX + "ACTION_ADD_INTERACTIVE_DATA", added.getAction());
        assertEquals("1 250 2 3 4 5 6 7 8 9 10 11 12", added.getStringExtra("BLE_ADD_INTERACTIVE_DATA"));
        // The length byte, not the FF marker, bounds the payload: the 13th byte FF is read as 255
        // before the closing FF.
        Intent read = reply("FF C6 0D 00 00 00 00 00 00 00 00 00 00 00 00 FF FF");
        assertEquals(PREFIX + "ACTION_REQUEST_INTERACTIVE_DATA", read.getAction());
        assertEquals("0 0 0 0 0 0 0 0 0 0 0 0 255", read.getStringExtra("BLE_REQUEST_INTERACTIVE_DATA"));

        // A wrong length, a missing closing FF, an unknown command or a too-short payload all fall
        // back to ACTION_DATA_AVAILABLE.
        for (String other : new String[] {"FF B2 02 05 06 FF", "FF B2 01 05 00", "FF A1 00 FF", "FF C6 0C 01 02 FF"}) {
            assertEquals(other, PREFIX + "ACTION_DATA_AVAILABLE", reply(other).getAction());
        }
    }
}
