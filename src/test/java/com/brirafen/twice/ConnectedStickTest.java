/*
 * Exercises what happens once a stick is linked: the seat file and interactive data synced to the
 * stick, the firmware menu's version check, and UpdateActivity writing a firmware file to the
 * stick and reporting the outcome to a statistics endpoint. startConnected builds the shared
 * starting state: a saved and confirmed stadium so settings download, a scan that links the stick,
 * and the connect result passed back to main. Each test then waits on alerts, stick frames or
 * server posts, with StubServer answering HTTP and overrides replacing one route's body, or with
 * null making it fail. The link-loss test serves the download from its own socket, so the writes
 * can be stepped task by task.
 */
package com.brirafen.twice;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brirafen.twice.Base.Constants;
import com.brirafen.twice.Connect.ConnectActivity;
import com.brirafen.twice.Helper.GeneralHelper;
import com.brirafen.twice.Main.MainActivity;
import com.brirafen.twice.Update.UpdateActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/**
 * With the stick connected: the seat file and interactive data after a connection, and the firmware
 * (firmware menu, update offered after connecting, the update itself).
 */
public class ConnectedStickTest extends StickTestBase {

    /**
     * The file the stub server serves for downloads; the bytes the stick received and the stored
     * copy are both compared with it.
     */
    private static final String FIRMWARE = "stubs/server/data/downloads/firmware/stick_fw_100.bin";
    /**
     * The trailing space is part of what is searched for in StubServer.posts(), so a match needs
     * the path followed by a space.
     */
    private static final String STATISTICS = "/api/v1/user/update/firmwareStatistics ";

    private final Context app = RuntimeEnvironment.getApplication();
    private final GeneralHelper helper = GeneralHelper.from(app);

    /** The sample stadium saved and confirmed (so the settings are downloaded), then the stick connected. */
    private MainActivity startConnected() {
        // Stadium name and server address are stored before main starts, so the dialog shown after
        // idle(3000) is the confirmation whose positive button starts the settings download.
        helper.setSelectConcertStadiumName("Sample Dome Seoul");
        helper.setSelectConcertStadiumServerAddr(Constants.MAIN_SERVER);
        MainActivity main = startMain();
        idle(3000);
        clickPositive(latestAlert());
        // The stored server firmware version becoming 1.0.0 marks the downloaded settings as in
        // place; connecting only starts after that.
        assertTrue(waitFor(() -> "1.0.0".equals(helper.getFirmwareServerVersion()), WAIT));
        menuClick(main, 0);
        stick.advertise(-60);
        ConnectActivity connect = connectScreen(main);
        connect.findViewById(R.id.connect_start_button).performClick();
        idle(Constants.SCAN_PERIOD + 500); // connected, and the stick's firmware version read
        connect.findViewById(R.id.connect_done_button).performClick();
        // The connect screen's own result code is forwarded, so a failed connect reaches main as
        // it is rather than as RESULT_OK.
        shadowOf(main).receiveResult(connect.getIntent(), shadowOf(connect).getResultCode(), null);
        idle(500);
        assertTrue(stick.isConnected());
        return main;
    }

    /** Runs main-looper tasks one at a time until cond holds (threads and HTTP may answer meanwhile). */
    private void stepUntil(BooleanSupplier cond) throws InterruptedException {
        // The deadline uses wall-clock time because the awaited answers come from other threads
        // and HTTP, not from the looper's clock.
        long deadline = System.currentTimeMillis() + WAIT;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // An empty looper means background work has not posted yet, so the loop sleeps 10 ms;
            // otherwise it runs exactly one task, so the condition is checked between tasks and
            // the caller sees the first state that meets it.
            if (shadowOf(getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(getMainLooper()).runOneTask();
            }
        }
        // Checked again after the loop so that a timeout fails here rather than returning quietly.
        assertTrue(cond.getAsBoolean());
    }

    // Seat file and interactive data.

    @Test
    public void newSeatFileIsDownloadedStoredAndStickDataReset() {
        // The stick starts with non-zero interactive values so that the reset to twelve zeros can
        // be seen.
        Arrays.fill(stick.interactive, 7);
        MainActivity main = startConnected();
        assertTrue(waitRunning(() -> alerted(main, R.string.kSTRING_ALERT_INTERACTIVIE_DATA_NEW_JSON_SUCCESS)));
        assertTrue(new File(main.getFilesDir(), Constants.CONCERT_JSON_NAME).exists());
        assertEquals("1", helper.getSeatFileVersion());
        // The reset frame: 0C gives the payload length, twelve, followed by twelve zero bytes, one
        // per interactive value.
        assertEquals("FF C5 0C 00 00 00 00 00 00 00 00 00 00 00 00 FF", stick.lastFrame());
        assertArrayEquals(new int[12], stick.interactive);
    }

    @Test
    public void unchangedSeatFileAndOtherDataOnStickShowsDifferentDataAlert() {
        // Seat version already 1, a concert date ahead and control data 1..12 that differ from the
        // stick's nines: no new seat file, the different-data alert, and the frame FF C6 00 FF
        // instead of a reset.
        helper.setSeatFileVersion("1");
        helper.setConcertDate("2099-12-31");
        helper.setConcertControlData("1,2,3,4,5,6,7,8,9,10,11,12");
        Arrays.fill(stick.interactive, 9);
        MainActivity main = startConnected();
        assertTrue(waitRunning(() -> alerted(main, R.string.kSTRING_ALERT_DIFFERENT_INTERACTIVIE_DATA)));
        assertEquals("FF C6 00 FF", stick.lastFrame());
    }

    @Test
    public void expiredTicketWithDataOnStickIsResetWithMessage() {
        helper.setSeatFileVersion("1");
        // Same setup with a concert date already past: the stick is reset to zeros and the stored
        // control data becomes the empty string.
        helper.setConcertDate("2020-01-01");
        helper.setConcertControlData("1,2,3,4,5,6,7,8,9,10,11,12");
        Arrays.fill(stick.interactive, 9);
        MainActivity main = startConnected();
        assertTrue(waitRunning(() -> alerted(main, R.string.kSTRING_ALERT_INTERACTIVIE_DATA_DEFAULT_WRITE_SUCCESS)));
        assertArrayEquals(new int[12], stick.interactive);
        assertEquals("", helper.getConcertControlData());
    }

    // Firmware.

    @Test
    public void firmwareMenuSaysRecentThenOpensUpdateForNewerServerVersion() {
        helper.setSeatFileVersion("1");
        MainActivity main = startConnected();
        // Menu item 4 is the firmware check; with the server still at 1.0.0 it reports recent
        // firmware and leaves the stick linked.
        menuClick(main, 4);
        assertTrue(waitFor(() -> alerted(main, R.string.kSTRING_ALERT_FIRMWARE_RECENT), WAIT));
        assertTrue(stick.isConnected());
        clickPositive(latestAlert());

        // Raising the server version to 1.0.1 makes the same menu item unlink the stick and start
        // UpdateActivity with the record's name and path as extras.
        StubServer.override("api/v1/firmwares/search/currentVersion",
                "{\"version\":\"1.0.1\",\"name\":\"stick_fw_101.bin\",\"path\":\"v101/stick_fw.bin\"}");
        menuClick(main, 4);
        assertTrue(waitFor(() -> !stick.isConnected(), WAIT));
        Intent intent = nextStarted(main);
        assertEquals(UpdateActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("stick_fw_101.bin", intent.getStringExtra("FIRMWARE_FILE_NAME"));
        assertEquals("v101/stick_fw.bin", intent.getStringExtra("FIRMWARE_FILE_PATH"));
    }

    @Test
    public void firmwareMenuWithoutStickAsksToConnect() {
        MainActivity main = startMainBound();
        menuClick(main, 4);
        assertTrue(alerted(main, R.string.kSTRING_ALERT_FIRST_CONNECT));
    }

    @Test
    public void firmwareMenuWithoutNetworkShowsNetworkAlert() {
        helper.setSeatFileVersion("1");
        MainActivity main = startConnected();
        // With no active network the firmware menu stops at the network alert.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        menuClick(main, 4);
        assertTrue(alerted(main, R.string.kSTRING_ALERT_FAILED_NETWORK));
    }

    @Test
    public void updateWritesWholeFileInPacketsAndReportsSuccess() throws Exception {
        // Stick at 0.9.0 and server record edited to 1.1.0, so main offers the update right after
        // connecting, without the menu; name and path stay as in the unedited record.
        stick.firmware = "0.9.0";
        String record = new String(Files.readAllBytes(Paths.get("stubs/server/data/api/v1/firmwares/search/currentVersion.json")));
        StubServer.override("api/v1/firmwares/search/currentVersion", record.replace("1.0.0", "1.1.0"));
        MainActivity main = startConnected();
        assertTrue(waitFor(() -> alerted(main, R.string.kSTRING_ALERT_FIRMWARE_NEED), WAIT));
        clickPositive(latestAlert());
        assertFalse(stick.isConnected());
        Intent intent = nextStarted(main);
        assertEquals(UpdateActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("stick_fw_100.bin", intent.getStringExtra("FIRMWARE_FILE_NAME"));
        assertEquals("stick_fw_100.bin", intent.getStringExtra("FIRMWARE_FILE_PATH"));
        assertEquals("0.9.0", intent.getStringExtra("FIRMWARE_OLD_VER"));
        assertEquals("1.1.0", intent.getStringExtra("FIRMWARE_NEW_VER"));
        // Built from the very intent main started, so its extras drive the download and the
        // statistics post.
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
        assertTrue(waitFor(() -> alerted(update, R.string.kSTRING_ALERT_FIRMWARE_COMPLETE), WAIT));
        byte[] file = Files.readAllBytes(Paths.get(FIRMWARE));
        // The stick must receive the whole file byte for byte, and the download is kept in the
        // files directory under its file name.
        assertArrayEquals(file, stick.received.toByteArray());
        assertArrayEquals(file, Files.readAllBytes(new File(update.getFilesDir(), "stick_fw_100.bin").toPath()));
        assertEquals(100, ((ProgressBar) update.findViewById(R.id.update_progressview)).getProgress());
        assertEquals("100%", ((TextView) update.findViewById(R.id.update_progress_titleview)).getText().toString());
        // The statistics post is awaited separately from the alert; result=1 marks success and
        // both versions come from the intent extras.
        assertTrue(waitFor(() -> StubServer.posts().contains(STATISTICS), WAIT));
        String post = StubServer.posts();
        assertTrue(post, post.contains("firmware_oldversion=0.9.0") && post.contains("firmware_newversion=1.1.0") && post.contains("&result=1&"));

        clickPositive(latestAlert());
        assertTrue(update.isFinishing());
    }

    private UpdateActivity buildUpdate() {
        // The saved address names the stick UpdateActivity writes to; the extras are the ones main
        // would pass.
        helper.setLastDevice(STICK_ADDRESS);
        Intent intent = new Intent(app, UpdateActivity.class)
                .putExtra("FIRMWARE_FILE_NAME", "stick_fw_100.bin").putExtra("FIRMWARE_FILE_PATH", "stick_fw_100.bin")
                .putExtra("FIRMWARE_OLD_VER", "0.9.0").putExtra("FIRMWARE_NEW_VER", "1.0.0");
        return Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
    }

    @Test
    public void failedDownloadShowsFailedAndReportsResultZero() {
        // A null override makes the download fail: the failed alert, a post with result=0, and the
        // stick left unlinked.
        StubServer.override("downloads/firmware/stick_fw_100.bin", null);
        UpdateActivity update = buildUpdate();
        assertTrue(waitFor(() -> alerted(update, R.string.kSTRING_ALERT_FIRMWARE_FAILED), WAIT));
        assertTrue(waitFor(() -> StubServer.posts().contains(STATISTICS), WAIT));
        assertTrue(StubServer.posts().contains("&result=0&"));
        assertFalse(stick.isConnected());
    }

    @Test
    public void linkLostDuringWritesShowsFailedAndReportsResultZero() throws Exception {
        byte[] file = Files.readAllBytes(Paths.get(FIRMWARE));
        UpdateActivity update;
        // The test answers the download by hand, after setup, so the writes can be followed one by one.
        try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // Port 0 picks a free loopback port; the 10 s timeouts stop the test from hanging if
            // no request comes or the client stalls.
            server.setSoTimeout(10000);
            // FIRMWARE_SERVER_URL is a mutable static; pointing it at this port sends the download
            // here.
            Constants.FIRMWARE_SERVER_URL = "http://app.example:" + server.getLocalPort() + "/";
            update = buildUpdate();
            try (Socket socket = server.accept()) {
                socket.setSoTimeout(10000);
                BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                // Reads request lines up to the blank line that ends the headers; a stream closed
                // early returns null and throws here.
                while (!request.readLine().isEmpty()) {
                    // the request's lines
                }
                // An HTTP/1.0 reply with Content-Length; closing the socket at the end of the try
                // ends the body.
                socket.getOutputStream().write(("HTTP/1.0 200 OK\r\nContent-Length: " + file.length + "\r\n\r\n").getBytes());
                socket.getOutputStream().write(file);
            }
        }
        // Stepping one task at a time stops right after the first write, which is 20 bytes and
        // shows 8%.
        stepUntil(() -> stick.received.size() > 0);
        assertEquals(20, stick.received.size());
        assertEquals("8%", ((TextView) update.findViewById(R.id.update_progress_titleview)).getText().toString());

        // Dropping the link mid-transfer must end in the failed alert and result=0 with only part
        // of the file received.
        stick.dropLink();
        assertTrue(waitFor(() -> alerted(update, R.string.kSTRING_ALERT_FIRMWARE_FAILED), WAIT));
        assertTrue(stick.received.size() < file.length);
        assertTrue(waitFor(() -> StubServer.posts().contains(STATISTICS), WAIT));
        assertTrue(StubServer.posts().contains("&result=0&"));
    }
}
