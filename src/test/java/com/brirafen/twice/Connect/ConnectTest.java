/*
 * Drives ConnectActivity against simulated light sticks that advertise with given signal
 * strengths, and checks which stick gets linked, what the screen shows and which result goes back
 * to MainActivity. The start button runs a scan lasting Constants.SCAN_PERIOD, and the boundary
 * tests idle one millisecond either side of it. The connect result is handed to main by hand
 * through receiveResult, so main's follow-up work only runs after that call and the idle after it.
 * The two static helpers read a view's text or visibility by id for every test.
 */
package com.brirafen.twice.Connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brirafen.twice.Base.Constants;
import com.brirafen.twice.Helper.BlueToothHelper;
import com.brirafen.twice.Helper.GeneralHelper;
import com.brirafen.twice.Main.MainActivity;
import com.brirafen.twice.R;
import com.brirafen.twice.StickTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.stick.LightStick;

/** Connecting the light stick through ConnectActivity. */
public class ConnectTest extends StickTestBase {

    /**
     * Casts to TextView, so the id must name a TextView; an id absent from the layout fails with a
     * NullPointerException instead of yielding empty text.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both read as false.
     */
    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void connectPicksStrongestStickAndMainReadsFirmware() {
        MainActivity main = startMainBound();
        // Among sticks with an accepted name, near reads strongest (-50 and -54 against the
        // default stick's -70 and -72); the -30 "Speaker" is stronger still but is never chosen,
        // so the name is filtered before signal is compared.
        LightStick near = new LightStick("00:11:22:33:44:02", Constants.DEVICE_NAME_3).advertise(-50, -54);
        // The firmware string set here is what the version broadcast at the end must carry.
        near.firmware = "1.2.3";
        stick.advertise(-70, -72);
        new LightStick("00:11:22:33:44:03", "Speaker").advertise(-30);

        menuClick(main, 0);
        ConnectActivity connect = connectScreen(main);
        assertEquals(main.getString(R.string.kSTRING_CONNECT_MODE_READY_TITLE), text(connect, R.id.connect_infotitleview));
        connect.findViewById(R.id.connect_start_button).performClick();
        // One millisecond short of the period the scan animation still shows and nothing is
        // linked, so the choice waits for the whole scan rather than taking the first match.
        idle(Constants.SCAN_PERIOD - 1);
        assertTrue(shown(connect, R.id.scan_animation_imageview));
        assertFalse(near.isConnected());

        // The final millisecond ends the scan; only then is the strongest stick linked and its
        // address saved as the last device.
        idle(1);
        assertTrue(near.isConnected());
        assertFalse(stick.isConnected());
        assertEquals(near.address, GeneralHelper.from(main).getLastDevice());
        assertEquals(main.getString(R.string.kSTRING_CONNECT_MODE_CONNECTED_TITLE), text(connect, R.id.connect_infotitleview));
        connect.findViewById(R.id.connect_done_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(connect).getResultCode());
        assertTrue(connect.isFinishing());

        shadowOf(main).receiveResult(connect.getIntent(), Activity.RESULT_OK, null);
        // After the result reaches main, the menu offers disconnect, the title says connected, and
        // the stick has received the frame FF B4 00 FF.
        idle(500);
        assertEquals(main.getString(R.string.kSTRING_LEFT_DISCONNECT), menuTitle(main, 0));
        assertEquals(main.getString(R.string.kSTRING_CONTROL_CONNECTED), text(main, R.id.main_controltitleview));
        assertTrue(near.frames.contains("FF B4 00 FF"));
        // Keeps the last broadcast whose action ends in ACTION_FIRMWARE_VERSION; if none was sent,
        // version stays null and the final line throws a NullPointerException.
        Intent version = null;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (i.getAction().endsWith("ACTION_FIRMWARE_VERSION")) {
                version = i;
            }
        }
        assertEquals("1.2.3", version.getStringExtra("BLE_FIRMWARE_VERSION"));
    }

    @Test
    public void savedStickReconnectsWithoutScan() {
        // The address is saved before main starts, so main asks to reconnect at launch.
        GeneralHelper.from(RuntimeEnvironment.getApplication()).setLastDevice(STICK_ADDRESS);
        MainActivity main = startMainBound();
        assertEquals(main.getString(R.string.kSTRING_ALERT_RECONNECT), shadowOf(latestAlert()).getMessage().toString());
        clickPositive(latestAlert());

        // Accepting opens ConnectActivity with the saved address as an extra; the stick is linked
        // with no BLE scan active and the done button already visible.
        ConnectActivity connect = connectScreen(main);
        assertEquals(STICK_ADDRESS, connect.getIntent().getStringExtra(Constants.REQUEST_DEVICE_ADDRESS));
        assertTrue(stick.isConnected());
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().isEmpty());
        assertTrue(shown(connect, R.id.connect_done_button));
    }

    @Test
    public void noStickFailsAndBackLeavesMainDisconnected() {
        MainActivity main = startMainBound();
        new LightStick("00:11:22:33:44:03", "Speaker").advertise(-30);
        menuClick(main, 0);
        ConnectActivity connect = connectScreen(main);
        connect.findViewById(R.id.connect_start_button).performClick();
        // Exactly SCAN_PERIOD ends the scan; only the non-matching speaker advertised, so it
        // fails.
        idle(Constants.SCAN_PERIOD);

        assertEquals(main.getString(R.string.kSTRING_CONNECT_MODE_FAILED_TITLE), text(connect, R.id.connect_infotitleview));
        assertTrue(shown(connect, R.id.connect_retry_button));
        assertFalse(shown(connect, R.id.connect_permission_fail));
        // Back yields RESULT_CANCELED; main stays disconnected and stores no last device.
        connect.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(connect).getResultCode());
        shadowOf(main).receiveResult(connect.getIntent(), Activity.RESULT_CANCELED, null);
        idle(0);
        assertEquals(main.getString(R.string.kSTRING_LEFT_CONNECT), menuTitle(main, 0));
        assertEquals(main.getString(R.string.kSTRING_CONTROL_DISCONNECTED), text(main, R.id.main_controltitleview));
        assertNull(GeneralHelper.from(main).getLastDevice());
    }

    @Test
    public void bluetoothOffAndMissingPermissionFailUntilRetryWorks() {
        // ConnectActivity is built directly here, so the name to search for is added to the shared
        // BlueToothHelper instance by the test.
        BlueToothHelper.getInstance().addSearchName(Constants.DEVICE_NAME_1);
        ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        idle(0);
        // With the adapter off the start click fails at once, with no idle, showing retry but not
        // the permission message.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        connect.findViewById(R.id.connect_start_button).performClick();
        assertTrue(shown(connect, R.id.connect_retry_button));
        assertFalse(shown(connect, R.id.connect_permission_fail));

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Denying BLUETOOTH_SCAN turns the next retry into the permission failure with its own
        // text.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_SCAN);
        connect.findViewById(R.id.connect_retry_button).performClick();
        assertTrue(shown(connect, R.id.connect_permission_fail));
        assertEquals(connect.getString(R.string.kSTRING_BLUETOOTH_PERMISSION_FAIL), text(connect, R.id.connect_permission_fail));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN);
        stick.advertise(-60);
        connect.findViewById(R.id.connect_retry_button).performClick();
        idle(Constants.SCAN_PERIOD);
        assertTrue(stick.isConnected());
        assertTrue(shown(connect, R.id.connect_done_button));
    }

    @Test
    public void silentSavedStickTimesOut() {
        // No stick answers this address; the direct connect gives up after SCAN_PERIOD, like a
        // scan, and saves no last device.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConnectActivity.class)
                .putExtra(Constants.REQUEST_DEVICE_ADDRESS, "00:11:22:33:44:09");
        ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class, intent).setup().get();
        idle(Constants.SCAN_PERIOD - 1);
        assertFalse(shown(connect, R.id.connect_retry_button));
        idle(1);
        assertTrue(shown(connect, R.id.connect_retry_button));
        assertNull(GeneralHelper.from(connect).getLastDevice());
    }
}
