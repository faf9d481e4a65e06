/*
 * Checks two paths into MainActivity's concert handling: commands a page script sends through the
 * JavaScript interface registered as "Android", and messages published on the concert topic, which
 * become frames written to the stick plus a changeState call loaded into the web view. Topic
 * messages only produce frames after enter-concert (or enter-test-concert) and before a leave
 * command. Without a network or a completed connection they produce none. publish clears
 * stick.frames before sending, so each call returns only that message's frames.
 */
package com.brirafen.twice.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;
import com.brirafen.twice.Base.Constants;
import com.brirafen.twice.Connect.ConnectActivity;
import com.brirafen.twice.Helper.AndroidBridge;
import com.brirafen.twice.Helper.GeneralHelper;
import com.brirafen.twice.R;
import com.brirafen.twice.StickTestBase;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/**
 * Commands from the web page (through the bridge, as a page script calls it) and light
 * commands from the concert server (a publishString on the topic through the IoT stand-in).
 */
public class ConcertTest extends StickTestBase {

    /**
     * The local page loaded on entering a concert; loaded URLs are compared with it.
     */
    private static final String PLAYING = "file:///android_asset/playing.html";

    /** The main screen's web view, as it stands in poster_layout. */
    private WebView webView(MainActivity main) {
        // Found by id across the whole activity; the first test checks that its parent is
        // poster_layout.
        return main.findViewById(R.id.webview);
    }

    /** What a page script does: window.Android.callAndroid(command). */
    private void page(MainActivity main, String command) {
        ((AndroidBridge) shadowOf(webView(main)).getJavascriptInterface("Android")).callAndroid(command);
        // The bridge call may post work to the main looper, so idle(0) runs it before the URL or
        // frames are read.
        idle(0);
    }

    private String url(MainActivity main) {
        return shadowOf(webView(main)).getLastLoadedUrl();
    }

    private String poster(MainActivity main) {
        // The poster URL carries the current language as a query parameter, so the expected value
        // follows the helper's language.
        return Constants.POSTER_CURRENT_URL + "?lang=" + GeneralHelper.from(main).getLanguage();
    }

    /** The concert server's part: one message on the topic; returns the frames the stick got for it. */
    private List<String> publish(String message) {
        stick.frames.clear();
        // Publishes from its own manager and client id, as the concert server would, at QOS0.
        new AWSIotMqttManager("concert-server", Constants.MY_ENDPOINT).publishString(message, Constants.TWICE_TOPIC, AWSIotMqttQos.QOS0);
        idle(0);
        // Returns the stick's own list, which the next publish clears, so callers compare it at
        // once.
        return stick.frames;
    }

    @Test
    public void enterConcertStartsIotAndLoadsPlayingPage() {
        MainActivity main = startMainConnected();
        WebView view = webView(main);
        assertEquals(main.findViewById(R.id.poster_layout), view.getParent());
        assertEquals(poster(main), url(main));
        // Before enter-concert a party message writes no frames.
        assertEquals(Collections.emptyList(), publish("party"));

        page(main, "enter-concert");
        assertEquals(PLAYING, shadowOf(view).getLastLoadedUrl());
        // After entering, party writes the mode frame FF A4 01 01 FF.
        assertEquals(Arrays.asList("FF A4 01 01 FF"), publish("party"));
    }

    @Test
    public void enterConcertWhileDisconnectedOffersSavedStickOrConnectScreen() {
        MainActivity main = startMainBound();
        // With a saved address, enter-concert while unlinked asks to reconnect: yes opens
        // ConnectActivity with the address, no opens it without one, and with nothing saved it
        // still opens; the playing page never loads.
        GeneralHelper.from(main).setLastDevice(STICK_ADDRESS);
        page(main, "enter-concert");
        assertEquals(main.getString(R.string.kSTRING_ALERT_RECONNECT), shadowOf(latestAlert()).getMessage().toString());
        clickPositive(latestAlert());
        Intent intent = nextStarted(main);
        assertEquals(ConnectActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(STICK_ADDRESS, intent.getStringExtra("REQUEST_DEVICE_ADDRESS"));

        page(main, "enter-concert");
        latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        intent = nextStarted(main);
        assertEquals(ConnectActivity.class.getName(), intent.getComponent().getClassName());
        assertNull(intent.getStringExtra("REQUEST_DEVICE_ADDRESS"));

        GeneralHelper.from(main).setLastDevice(null);
        page(main, "enter-concert");
        assertEquals(ConnectActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(!PLAYING.equals(url(main)));
    }

    @Test
    public void enterConcertWithoutNetworkShowsNetworkAlertAndStartsNoIot() {
        MainActivity main = startMainConnected();
        // Without a network, enter-concert shows the network alert and later publishes write
        // nothing.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        page(main, "enter-concert");
        assertEquals(main.getString(R.string.kSTRING_ALERT_FAILED_NETWORK), shadowOf(latestAlert()).getMessage().toString());
        assertEquals(Collections.emptyList(), publish("party"));
    }

    @Test
    public void concertCommandsWriteFramesAndTellThePage() {
        MainActivity main = startMainConnected();
        page(main, "enter-concert");

        // Each row gives the message, the state passed to changeState, and the frames in order.
        // Values appear as hex bytes: color:120 gives 78, bright:200 gives C8, rgb:255:0:10 gives
        // FF 00 0A, and the byte after the command counts them (02, 01, 03). Modes: party 01,
        // colory 02, candle 04, twocolor 05, rainbow 06.
        String[][] cases = {
                {"turn on", "turn on", "FF A5 02 00 01 FF", "FF A3 01 0A FF"},
                {"turn off", "turn off", "FF A2 FF"},
                {"party", "turn on", "FF A4 01 01 FF"},
                {"twocolor", "turn on", "FF A4 01 05 FF"},
                {"candle", "turn on", "FF A4 01 04 FF"},
                {"colory", "turn on", "FF A4 01 02 FF"},
                {"rainbow", "turn on", "FF A4 01 06 FF"},
                {"color:120", "turn on", "FF A5 02 78 01 FF"},
                {"bright:200", "turn on", "FF A3 01 C8 FF"},
                {"rgb:255:0:10", "turn on", "FF A9 03 FF 00 0A FF"},
                {"turn off", "turn off", "FF A2 FF"},
        };
        for (String[] c : cases) {
            // The message labels each assertion, so a failing row names itself.
            assertEquals(c[0], Arrays.asList(c).subList(2, c.length), publish(c[0]));
            assertEquals(c[0], "javascript:changeState('" + c[1] + "')", url(main));
        }
        // The final stick state holds the last value of each kind (rainbow 6, colour 120,
        // brightness 200, RGB 255/0/10) even though turn off came last.
        assertEquals(6, stick.mode);
        assertEquals(120, stick.color);
        assertEquals(200, stick.brightness);
        assertEquals(Arrays.asList(255, 0, 10), Arrays.asList(stick.rgb[0], stick.rgb[1], stick.rgb[2]));

        // Malformed: an empty part drops the whole message, before the page is told anything;
        // "color:" and "turn on:" split to one part but the whole message is compared, and "rgb:1:2" has three parts.
        for (String bad : new String[] {":120", "rgb::0:0", "color:", "rgb:1:2", "turn on:"}) {
            assertEquals(bad, Collections.emptyList(), publish(bad));
            // The page still shows turn off, the state from the last valid row.
            assertEquals(bad, "javascript:changeState('turn off')", url(main));
        }

        // Not fully connected: the stick is linked again (GATT connected) but ConnectActivity hands
        // back RESULT_CANCELED; every message only shows the disconnected toast.
        stick.dropLink();
        idle(0);
        menuClick(main, 0);
        stick.advertise(-60);
        ConnectActivity connect = connectScreen(main);
        connect.findViewById(R.id.connect_start_button).performClick();
        idle(Constants.SCAN_PERIOD);
        connect.onBackPressed();
        shadowOf(main).receiveResult(connect.getIntent(), Activity.RESULT_CANCELED, null);
        // Two seconds after the cancelled result the stick still reports linked.
        idle(2000);
        assertTrue(stick.isConnected());
        page(main, "enter-concert");
        // enter-concert still loads the playing page, but publish writes nothing, shows the
        // disconnected toast and sends no changeState.
        assertEquals(PLAYING, url(main));
        ShadowToast.reset();
        assertEquals(Collections.emptyList(), publish("turn on"));
        assertEquals(main.getString(R.string.kSTRING_CONTROL_DISCONNECTED), ShadowToast.getTextOfLatestToast());
        assertEquals(PLAYING, url(main));
    }

    @Test
    public void leaveCommandsDisconnectIotAndLoadPoster() {
        MainActivity main = startMainConnected();
        // Each pass enters again first, so a fresh enter must work after every leave command;
        // afterwards the poster loads and messages neither write frames nor change the URL.
        for (String leave : new String[] {"exit-concert", "exit-test-concert", "goto-firstpage"}) {
            page(main, "enter-concert");
            assertEquals(PLAYING, url(main));

            page(main, leave);
            assertEquals(leave, poster(main), url(main));
            assertEquals(leave, Collections.emptyList(), publish("party"));
            assertEquals(leave, poster(main), url(main));
        }
    }

    @Test
    public void testConcertFollowsPosterTestMode() {
        MainActivity main = startMainConnected();
        page(main, "enter-test-concert");
        // enter-test-concert only reaches the playing page asynchronously, so the URL is polled.
        assertTrue(waitFor(() -> PLAYING.equals(url(main)), WAIT));
        assertEquals(Arrays.asList("FF A4 01 01 FF"), publish("party"));

        // With testMode false in the poster record, the second enter-test-concert shows a fixed
        // alert while the page keeps turn on from the earlier party message; its positive button
        // returns to the poster.
        StubServer.override("api/v1/posters/search/currentVersion", posterRecord(false));
        AlertDialog before = latestAlert();
        page(main, "enter-test-concert");
        // The earlier dialog is kept so that the wait ends only when a new one appears.
        assertTrue(waitFor(() -> latestAlert() != before, WAIT));
        assertEquals("\uD14C\uC2A4\uD2B8 \uC5F0\uB3D9\uC774 \uC885\uB8CC\uB418\uC5C8\uC2B5\uB2C8\uB2E4.",
                shadowOf(latestAlert()).getMessage().toString());
        assertEquals("javascript:changeState('turn on')", url(main));
        clickPositive(latestAlert());
        assertEquals(poster(main), url(main));
    }

    /**
     * Only testMode varies; the other fields are fixed, and the start and end fields span a wide
     * window.
     */
    private static String posterRecord(boolean testMode) {
        return "{\"id\":\"1\",\"updated\":\"1\",\"imagePath\":\"p.png\",\"name\":\"n\",\"html\":\"poster/current\","
                + "\"url\":\"http://app.example:8080/poster/current\",\"showType\":true,\"version\":\"1\",\"title\":\"t\","
                + "\"subtitle\":\"s\",\"startdate\":\"2025-01-01\",\"enddate\":\"2035-12-31\",\"testMode\":" + testMode + ","
                + "\"testStartDate\":\"2025-01-01\",\"testEndDate\":\"2035-12-31\"}";
    }
}
