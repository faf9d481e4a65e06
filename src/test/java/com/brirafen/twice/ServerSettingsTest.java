/*
 * Tests what the main screen does at start-up against StubServer. Covered are the stadium choice
 * dialogs, the server base address left in Constants.MAIN_SERVER_BASEAPI_URL, when the stick
 * service binds, the settings download into GeneralHelper and the timing of the sync overlay, the
 * main image and skin downloads into the files folder, and the intent of the play button. Tests
 * set values in GeneralHelper before startMain, change stub routes with StubServer.override, where
 * null makes a route fail, and then run or wait on app time. startSaved seeds a saved stadium, so
 * start-up goes straight to that stadium's confirm dialog.
 */
package com.brirafen.twice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brirafen.twice.Base.Constants;
import com.brirafen.twice.Helper.GeneralHelper;
import com.brirafen.twice.Main.MainActivity;
import com.brirafen.twice.Permission.PermissionGuideActivity;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubs.server.StubServer;

/** Stadium choice, settings download, main images and skin meta, YouTube. */
public class ServerSettingsTest extends TestBase {

    /**
     * Stadium name seeded by startSaved; its confirm dialog carries this title.
     */
    private static final String STADIUM = "Sample Arena Tokyo";
    // The same stub server under another spelling ("//" is folded), so a switch to it shows.
    private static final String STADIUM_URL = "http://app.example:8080//";

    private final Context app = RuntimeEnvironment.getApplication();
    private final GeneralHelper helper = GeneralHelper.from(app);

    /** Starts with a saved stadium (STADIUM at url); returns once its confirm dialog shows. */
    private MainActivity startSaved(String url) {
        // Seeds the saved stadium and starts main, then runs 3 s of app time for the confirm
        // dialog to appear.
        helper.setSelectConcertStadiumName(STADIUM);
        helper.setSelectConcertStadiumServerAddr(url);
        MainActivity main = startMain();
        idle(3000);
        assertEquals(STADIUM, shadowOf(latestAlert()).getTitle().toString());
        return main;
    }

    /** Presses OK or No on the dialog, then idles ms of app time. */
    private void answer(AlertDialog dialog, boolean ok, long ms) {
        dialog.getButton(ok ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(ms);
    }

    /**
     * Stub settings JSON read from disk, so tests can build variants of it with replace.
     */
    private static String settings() throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs/server/data/api/v1/version/search/currentVersion.json")));
    }

    private boolean bound(MainActivity main) {
        // True when exactly one service connection is bound.
        return shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size() == 1;
    }

    @Test
    public void okBeforePickShowsListAgainAndPickedStadiumIsSavedSwitchesServerAndBindsBle() {
        // A schedule list with a single stadium.
        StubServer.override("api/v1/schedules/search/getConcertSchedules",
                "{\"schedules\":[{\"name\":\"Dome\",\"url\":\"http://app.example:8080/dome/\"}]}");
        MainActivity main = startMain();
        idle(3000);
        assertTrue(waitFor(() -> latestAlert() != null, WAIT));
        AlertDialog first = latestAlert();
        // OK before anything is picked must bring up a new dialog: the stadium list, titled with
        // the select text.
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> latestAlert() != first, WAIT));
        AlertDialog list = latestAlert();
        assertEquals(main.getString(R.string.kSTRING_STADIUM_SELECT), String.valueOf(shadowOf(list).getTitle()));
        // Picking item 0 and pressing OK shows a confirm dialog titled with its name; nothing is
        // bound until that confirm is accepted.
        shadowOf(list).clickOnItem(0);
        list.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        AlertDialog confirm = latestAlert();
        assertEquals("Dome", shadowOf(confirm).getTitle().toString());
        assertFalse(bound(main));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);

        // Accepting saves the name and address, points the base API at the address plus "api/v1/",
        // and binds.
        assertEquals("Dome", helper.getSelectConcertStadiumName());
        assertEquals("http://app.example:8080/dome/", helper.getConcertConcertStadiumServerAddr());
        assertEquals("http://app.example:8080/dome/api/v1/", Constants.MAIN_SERVER_BASEAPI_URL);
        assertTrue(bound(main));
    }

    @Test
    public void declinedStadiumAndEmptyListFallBackToFrontServer() {
        // An empty list plus No on the saved stadium: the name is cleared, address and base fall
        // back to FRONT_SERVER, and binding still happens.
        StubServer.override("api/v1/schedules/search/getConcertSchedules", "{\"schedules\":[]}");
        MainActivity main = startSaved(STADIUM_URL);
        answer(latestAlert(), false, 0);
        assertTrue(waitFor(() -> helper.getSelectConcertStadiumName().isEmpty(), WAIT));
        assertEquals(Constants.FRONT_SERVER, helper.getConcertConcertStadiumServerAddr());
        assertEquals(Constants.FRONT_SERVER + "api/v1/", Constants.MAIN_SERVER_BASEAPI_URL);
        assertTrue(bound(main));
    }

    @Test
    public void unreachableScheduleServerShowsNetworkAlertAndStillBinds() {
        // With the schedule route failing, a network alert is shown and the stick service is still
        // bound.
        StubServer.override("api/v1/schedules/search/getConcertSchedules", null);
        MainActivity main = startMain();
        idle(3000);
        assertTrue(waitFor(() -> latestAlert() != null, WAIT));
        assertEquals(main.getString(R.string.kSTRING_ALERT_FAILED_NETWORK), shadowOf(latestAlert()).getMessage().toString());
        assertTrue(bound(main));
    }

    @Test
    public void savedStadiumOkStoresSettingsHidesOverlayAfterTwoSecondsThenOpensGuide() {
        // Set to 1 here so that the 0 read later can only come from the downloaded settings.
        helper.setAppUseInAppUpdate(1);
        MainActivity main = startSaved(STADIUM_URL);
        View sync = main.findViewById(R.id.downloadView);
        View strip = main.findViewById(R.id.control_top_layout);
        // The strip is hidden first, so that VISIBLE afterwards shows that the settings turned it
        // on.
        strip.setVisibility(View.GONE);
        answer(latestAlert(), true, 0);
        assertEquals(STADIUM_URL + "api/v1/", Constants.MAIN_SERVER_BASEAPI_URL);

        // The firmware version arriving marks the settings as stored; the other values are checked
        // after it.
        assertTrue(waitFor(() -> "1.0.0".equals(helper.getFirmwareServerVersion()), WAIT));
        assertEquals(1, helper.getAppUseQRcode());
        assertEquals(1, helper.getUseLightControl());
        assertEquals("1", helper.getMainSkinVersion());
        assertEquals("1", helper.getMemberSkinVersion());
        assertEquals("https://www.youtube.com/watch?v=sample00000", helper.getYoutubeUrl());
        assertEquals("https://play.google.com/store/apps/details?id=com.brirafen.twice", helper.getGoogleStoreUrl());
        assertEquals(0, helper.getAppUseInAppUpdateUpdate());
        assertEquals(View.VISIBLE, strip.getVisibility());

        // The overlay stays until two seconds of app time have passed, even though the download
        // has already finished; then the guide starts with request code 112.
        assertEquals(View.VISIBLE, sync.getVisibility());
        idle(2000);
        assertEquals(View.GONE, sync.getVisibility());
        ShadowActivity.IntentForResult guide = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PermissionGuideActivity.class.getName(), guide.intent.getComponent().getClassName());
        assertEquals(112, guide.requestCode);
    }

    @Test
    public void lightControlAndPosterOffHideStripAndPosterAndAgreedGuideGoesToPermissionCheck() throws Exception {
        // Light control and poster are switched off in the settings; each replace only matches the
        // exact spacing used in the stub file.
        StubServer.override("api/v1/version/search/currentVersion", settings()
                .replace("\"appUseLightControl\": 1", "\"appUseLightControl\": 0").replace("\"appUsePoster\": 1", "\"appUsePoster\": 0"));
        // With the guide already agreed, start-up goes on to the location alerts instead of the
        // guide.
        helper.setAgreeLocalPermissionGuide(1);
        helper.setAppUsePoster(1);
        MainActivity main = startSaved(STADIUM_URL);
        // The strip is forced visible, so that GONE shows the settings hid it.
        main.findViewById(R.id.control_top_layout).setVisibility(View.VISIBLE);
        AlertDialog confirm = latestAlert();
        answer(confirm, true, 0);
        assertTrue(waitFor(() -> latestAlert() != confirm, WAIT));

        assertEquals(View.GONE, main.findViewById(R.id.control_top_layout).getVisibility());
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.poster_layout)).getChildCount());
        String message = shadowOf(latestAlert()).getMessage().toString();
        // Either of the two location messages counts as correct.
        assertTrue(message, message.equals(main.getString(R.string.kSTRING_LOCATION_SOURCE_SETTINGS_INFO))
                || message.equals(main.getString(R.string.kSTRING_LOCATIONALLOW_GUIDE)));
        assertNotEquals(PermissionGuideActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void settingsFailureBeforeTwoSecondsShowsDownloadFailedAlert() throws Exception {
        // The settings route fails before the two-second timer fires: the overlay waits for the
        // timer and then the download-failed alert shows.
        StubServer.override("api/v1/version/search/currentVersion", null);
        MainActivity main = startSaved(STADIUM_URL);
        answer(latestAlert(), true, 0);
        settle(); // the 404 is handled, app time still short of 2 s
        View sync = main.findViewById(R.id.downloadView);
        assertEquals(View.VISIBLE, sync.getVisibility());
        idle(2000);
        assertEquals(View.GONE, sync.getVisibility());
        assertEquals(main.getString(R.string.kSTRING_INFO_DATA_DOWNLOAD_FAILED), shadowOf(latestAlert()).getMessage().toString());
    }

    @Test
    public void settingsWithoutFirmwareVersionStillCloseOverlay() throws Exception {
        // Settings with a null firmware version still have to let the overlay close.
        StubServer.override("api/v1/version/search/currentVersion", settings().replace("\"1.0.0\"", "null"));
        MainActivity main = startSaved(STADIUM_URL);
        answer(latestAlert(), true, 0);
        settle();
        idle(2000);
        assertEquals(View.GONE, main.findViewById(R.id.downloadView).getVisibility());
    }

    @Test
    public void settingsFailureAfterTwoSecondsShowsNetworkAlert() throws Exception {
        MainActivity main;
        AlertDialog confirm;
        // A server that never answers: the 2 s timer fires first, the failure comes when it closes.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            main = startSaved("http://app.example:" + silent.getLocalPort() + "/");
            confirm = latestAlert();
            answer(confirm, true, 2000);
            assertEquals(View.VISIBLE, main.findViewById(R.id.downloadView).getVisibility());
        }
        assertTrue(waitFor(() -> latestAlert() != confirm, WAIT));
        assertEquals(View.GONE, main.findViewById(R.id.downloadView).getVisibility());
        assertEquals(main.getString(R.string.kSTRING_ALERT_FAILED_NETWORK), shadowOf(latestAlert()).getMessage().toString());
    }

    @Test
    public void resumeDownloadsMainImagesAndSkinMeta() {
        // Start-up downloads both main images and the skin metadata; the profile image shows the
        // downloaded colour.
        MainActivity main = startMain();
        File files = main.getFilesDir();
        assertTrue(waitFor(() -> new File(files, "main_background.png").exists() && helper.getSkinDownload(), WAIT));
        assertTrue(new File(files, "main_profile.png").exists());
        assertTrue(new File(files, "skin_version.json").exists());
        ImageView profile = main.findViewById(R.id.imageView);
        assertTrue(waitFor(() -> SkinTest.colour(profile) == 0xfff0f0f0, WAIT));
    }

    @Test
    public void changedMainImageVersionDownloadsAndUnchangedSkinVersionDoesNot() throws Exception {
        helper.setLastAppVersionCheck(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName);
        File files = app.getFilesDir();
        String skinMeta = "{\"version\":\"1\",\"images\":[]}";
        // A saved main version of "0" makes the main images download again, while skin metadata at
        // version "1" must leave the skin flag off and the file unchanged.
        Files.write(new File(files, "main_version.json").toPath(), "{\"version\":\"0\"}".getBytes());
        Files.write(new File(files, "skin_version.json").toPath(), skinMeta.getBytes());

        startMain();
        assertTrue(waitFor(() -> new File(files, "main_background.png").exists(), WAIT));
        settle(); // the skin answer is handled too
        assertFalse(helper.getSkinDownload());
        assertEquals(skinMeta, new String(Files.readAllBytes(new File(files, "skin_version.json").toPath())));
    }

    @Test
    public void mainBackgroundFollowsSavedSkinIndex() throws Exception {
        MainActivity main = startMain();
        File files = main.getFilesDir();
        assertTrue(waitFor(() -> new File(files, "main_background.png").exists() && helper.getSkinDownload(), WAIT));
        settle(); // the main image and skin answers are handled too
        ImageView background = main.findViewById(R.id.main_bg_imageview);

        mainController.pause().resume(); // 100: the downloaded main background
        assertTrue(waitFor(() -> SkinTest.colour(background) == 0xff1e1e3c, WAIT));

        // Index 4 with the skin metadata deleted has to fall back to the bundled background.
        helper.setCurrentSkinIdx(4); // a member; without skin meta the bundled background
        new File(files, "skin_version.json").delete();
        mainController.pause().resume();
        assertEquals(R.drawable.bg_image05, shadowOf(background.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void playButtonOpensStoredYoutubeUrl() {
        MainActivity main = startSaved(STADIUM_URL);
        answer(latestAlert(), true, 0);
        assertTrue(waitFor(() -> helper.getYoutubeUrl().endsWith("sample00000"), WAIT));
        // The intent views the stored URL and is aimed at the YouTube app package.
        main.findViewById(R.id.left_topview_play_imageview).performClick();
        Intent intent = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(helper.getYoutubeUrl()), intent.getData());
        assertEquals("com.google.android.youtube", intent.getPackage());
    }
}
