/*
 * Covers the main screen's controls around a stick: disconnecting from the menu, the mode buttons
 * and the colour and brightness sliders, the battery menu item, and forwarding calls and SMS while
 * the push switch is on. Each test checks the frames the stick received in order, along with the
 * main screen's control title and menu text. clickButton walks the layout tree by button text,
 * because the mode buttons carry no ids.
 */
package com.brirafen.twice.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.brirafen.twice.Connect.ConnectActivity;
import com.brirafen.twice.Helper.GeneralHelper;
import com.brirafen.twice.R;
import com.brirafen.twice.StickTestBase;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Disconnect, light control, battery and push forwarding with the stick connected. */
public class LightControlTest extends StickTestBase {

    private String controlTitle(MainActivity main) {
        return ((TextView) main.findViewById(R.id.main_controltitleview)).getText().toString();
    }

    @Test
    public void disconnectFromMenu() {
        MainActivity main = startMainConnected();
        menuClick(main, 0);
        AlertDialog question = latestAlert();
        assertEquals(main.getString(R.string.kSTRING_QUESTION_DISCONNECT), shadowOf(question).getMessage().toString());
        // Confirming unlinks the stick, sets the title and menu back to connect, and clears the
        // saved address.
        clickPositive(question);

        assertFalse(stick.isConnected());
        assertEquals(main.getString(R.string.kSTRING_CONTROL_DISCONNECTED), controlTitle(main));
        assertEquals(main.getString(R.string.kSTRING_LEFT_CONNECT), menuTitle(main, 0));
        assertNull(GeneralHelper.from(main).getLastDevice());
    }

    /** Clicks the Button of main's layout whose text is exactly text (the mode buttons have no ids). */
    private static void clickButton(View view, String text) {
        // The label is compared as a CharSequence; the walk visits every sibling, so each button
        // with that text is clicked, and none is clicked if nothing matches.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickButton(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    @Test
    public void modesAndSlidersWriteTheirFrames() {
        MainActivity main = startMainConnected();
        View root = main.findViewById(R.id.activity_main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.control_top_layout).getVisibility());
        // While connected, the open button animates the control layout and starts no activity.
        main.findViewById(R.id.control_open_button).performClick();
        assertNull(nextStarted(main));
        assertNotNull(main.findViewById(R.id.control_layout).getAnimation());

        stick.frames.clear();
        // On writes colour 0 and brightness 10 (0A), the same two frames as the concert turn on;
        // the modes then write party 01, therapy 02, two colours 05, candle 04 and rainbow 06.
        clickButton(root, "On");
        assertTrue(stick.on);
        assertEquals(10, stick.brightness);
        for (String mode : new String[] {"Party", "Therapy", "Two colours", "Candle", "Rainbow"}) {
            clickButton(root, mode);
        }
        assertEquals(6, stick.mode);
        ((SeekBar) main.findViewById(R.id.control_color_slider)).setProgress(90);
        ((SeekBar) main.findViewById(R.id.control_brightness_slider)).setProgress(5);
        assertEquals(90, stick.color);
        assertEquals(5, stick.brightness);
        clickButton(root, "Off");
        assertFalse(stick.on);
        assertEquals(Arrays.asList("FF A5 02 00 01 FF", "FF A3 01 0A FF", "FF A4 01 01 FF", "FF A4 01 02 FF",
                "FF A4 01 05 FF", "FF A4 01 04 FF", "FF A4 01 06 FF", "FF A5 02 5A 01 FF", "FF A3 01 05 FF", "FF A2 FF"),
                stick.frames);

        // Once the link drops, the same open button starts ConnectActivity.
        stick.dropLink();
        idle(0);
        assertEquals(main.getString(R.string.kSTRING_CONTROL_DISCONNECTED), controlTitle(main));
        main.findViewById(R.id.control_open_button).performClick();
        assertEquals(ConnectActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void batteryAsksFirstConnectThenShowsHexValue() {
        MainActivity main = startMainBound();
        // Menu item 2 is the battery; unlinked, it asks to connect first, and the two positive
        // clicks lead through connecting.
        menuClick(main, 2);
        assertEquals(main.getString(R.string.kSTRING_ALERT_FIRST_CONNECT), shadowOf(latestAlert()).getMessage().toString());
        clickPositive(latestAlert());
        clickPositive(connectVia(main));
        idle(2000);

        stick.frames.clear();
        menuClick(main, 2);
        // One FF B2 00 FF frame is written and the dialog title reads "Battery: 90%".
        assertEquals(Arrays.asList("FF B2 00 FF"), stick.frames);
        String title = shadowOf(latestAlert()).getTitle().toString();
        assertEquals("Battery: 90%", title);
        assertEquals(main.getString(R.string.kSTRING_ALERT_BATTERY_INFO), shadowOf(latestAlert()).getMessage().toString());
    }

    @Test
    public void callsAndSmsReachTheStickOnlyWithPushOn() {
        MainActivity main = startMainConnected();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        Switch push = main.findViewById(R.id.main_push_switch);

        // Both permissions are granted before push is switched on.
        push.setChecked(true);
        // The phone sends one per change; each change must still reach the stick once.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        // The frames are cleared after these broadcasts, so only the call-state changes below
        // count.
        idle(0);
        stick.frames.clear();
        // RINGING writes A6 01 01, OFFHOOK and IDLE each write A6 01 00, and the SMS writes A7 00
        // and is counted once on the stick.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle(0);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        idle(0);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle(0);
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        idle(0);
        List<String> expected = Arrays.asList("FF A6 01 01 FF", "FF A6 01 00 FF", "FF A6 01 00 FF", "FF A7 00 FF");
        assertEquals(expected, stick.frames);
        assertEquals(1, stick.sms);

        // With push off, neither a ringing call nor an SMS writes a frame.
        push.setChecked(false);
        stick.frames.clear();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        idle(0);
        assertTrue(stick.frames.isEmpty());
    }
}
