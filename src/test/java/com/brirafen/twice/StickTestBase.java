package com.brirafen.twice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.brirafen.twice.Base.Constants;
import com.brirafen.twice.Common.CustomViews.Left_ListView_Item;
import com.brirafen.twice.Connect.ConnectActivity;
import com.brirafen.twice.Main.MainActivity;
import com.brirafen.twice.Permission.PermissionGuideActivity;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.stick.LightStick;

/**
 * Base of tests that need the light stick. Before each test: Bluetooth is on, the Bluetooth
 * permissions (scan, connect, location) are granted and `stick` (LightStick "TWICE LIGHT STICK" at
 * STICK_ADDRESS) is in range (not yet advertising: call stick.advertise(rssi) before a scan).
 *
 *  - startMainBound(): starts MainActivity (its splash start is taken), picks the first stadium of the
 *    schedule list and confirms it, so MainActivity downloads that concert's settings (which open the
 *    permission guide; its start is taken), binds BLEService and registers its receiver.
 *  - startMainConnected(): startMainBound(), menu row 0, connectVia(main), that alert's OK.
 *    Returns the MainActivity connected to `stick`, settled (no dialog or request pending).
 *  - connectVia(main): the user's part in the ConnectActivity main has just started: start, the scan
 *    (stick advertising at -60), done; the RESULT_OK is handed back to main, which then checks the
 *    firmware: the stick has the server's version, so no update is offered and the new seat file is
 *    fetched and the stick's data reset. Returns that alert (kSTRING_ALERT_INTERACTIVIE_DATA_NEW_JSON_SUCCESS), still showing.
 *  - connectScreen(main): builds the ConnectActivity that main started last (with its intent).
 *  - menuClick(main, row): clicks a row of the left menu (0 connect, 2 battery, ...); menuTitle(main, row)
 *    its text (row 0 reads connect or disconnect).
 *  - waitRunning(cond): waits for cond while app time runs on; alerted(context, message): the latest alert
 *    shows that message.
 *  - clickPositive(dialog): presses an AlertDialog's positive button and runs the looper.
 */
public abstract class StickTestBase extends TestBase {

    protected static final String STICK_ADDRESS = "00:11:22:33:44:01";

    protected LightStick stick;

    @Before
    public void setUpStick() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        stick = new LightStick(STICK_ADDRESS, Constants.DEVICE_NAME_1);
    }

    protected MainActivity startMainBound() {
        MainActivity main = startMain();
        nextStarted(main);
        idle(3000);
        assertTrue(waitFor(() -> latestAlert() != null, WAIT));
        AlertDialog list = latestAlert();
        shadowOf(list).clickOnItem(0);
        list.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(latestAlert() != list);
        clickPositive(latestAlert());
        assertTrue(waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, WAIT));
        assertEquals(PermissionGuideActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        return main;
    }

    protected MainActivity startMainConnected() {
        MainActivity main = startMainBound();
        menuClick(main, 0);
        clickPositive(connectVia(main));
        idle(2000);
        return main;
    }

    protected AlertDialog connectVia(MainActivity main) {
        stick.advertise(-60);
        ConnectActivity connect = connectScreen(main);
        connect.findViewById(R.id.connect_start_button).performClick();
        idle(Constants.SCAN_PERIOD);
        connect.findViewById(R.id.connect_done_button).performClick();
        shadowOf(main).receiveResult(connect.getIntent(), shadowOf(connect).getResultCode(), null);
        assertTrue(waitRunning(() -> alerted(main, R.string.kSTRING_ALERT_INTERACTIVIE_DATA_NEW_JSON_SUCCESS)));
        assertTrue(stick.isConnected());
        return latestAlert();
    }

    protected ConnectActivity connectScreen(Activity main) {
        Intent intent = nextStarted(main);
        assertEquals(ConnectActivity.class.getName(), intent.getComponent().getClassName());
        ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class, intent).setup().get();
        idle(0);
        return connect;
    }

    protected void menuClick(MainActivity main, int row) {
        ((ListView) main.findViewById(R.id.left_listview)).performItemClick(null, row, row);
        idle(0);
    }

    protected String menuTitle(MainActivity main, int row) {
        return ((Left_ListView_Item) ((ListView) main.findViewById(R.id.left_listview)).getAdapter().getItem(row)).getTitle();
    }

    /** Waits for cond while app time runs on (the app delays its stick writes by 300 ms). */
    protected boolean waitRunning(BooleanSupplier cond) {
        return waitFor(() -> {
            idle(100);
            return cond.getAsBoolean();
        }, WAIT);
    }

    /** Whether the latest alert is showing with the given message. */
    protected boolean alerted(Context context, int message) {
        AlertDialog alert = latestAlert();
        return alert != null && alert.isShowing() && context.getString(message).equals(shadowOf(alert).getMessage().toString());
    }

    protected void clickPositive(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }
}
