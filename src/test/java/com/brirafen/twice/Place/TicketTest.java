/*
 * Runs the ticket flows end to end against the stub stick and stub server. startReady connects the
 * main screen through StickTestBase and grants the camera. openFromMenu taps menu row 3 and opens
 * whatever screen that started, and each test then drives the QR, manual picker, confirm or result
 * screen. Results are read from the ConcertAllData extra, screen texts, alerts, the frames and
 * interactive values the stub stick recorded, and the posts StubServer received. The static
 * helpers qr, message, text, extra and pick are also imported by TicketRulesTest.
 */
package com.brirafen.twice.Place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.brirafen.twice.Helper.GeneralHelper;
import com.brirafen.twice.Main.MainActivity;
import com.brirafen.twice.R;
import com.brirafen.twice.Stadium.StadiumActivity;
import com.brirafen.twice.StickTestBase;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;

/** Tickets by QR code and by hand, the seat written to the stick, the ticket check, barcode info. */
public class TicketTest extends StickTestBase {

    /**
     * Tour name in the stub seat file, expected on the stadium screen and in every ticket string.
     */
    static final String NAME = "Sample World Tour 2099";
    /**
     * Zone A's default control data: twelve values, 1 and then 10 to 110 in steps of ten.
     */
    static final String A_DEFAULT = "1,10,20,30,40,50,60,70,80,90,100,110";
    /**
     * Twelve values, each second-on one greater than in A_DEFAULT, so a check that matches them
     * cannot have been served the zone default.
     */
    static final String A12_DATA = "1,11,21,31,41,51,61,71,81,91,101,111";

    /**
     * Connected, with what the server sync leaves (the QR flag of the sample settings, the seat file
     * fetched from seats/search/current into the files folder), and the camera allowed.
     */
    private MainActivity startReady() throws Exception {
        MainActivity main = startMainConnected();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return main;
    }

    /**
     * The cast needs an AlertDialog; String.valueOf turns a missing message into "null" instead of
     * throwing.
     */
    static String message(Dialog d) {
        return String.valueOf(shadowOf((android.app.AlertDialog) d).getMessage());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * A ZXing result that carries only the text, with no raw bytes and no result points, in QR
     * format.
     */
    static Result qr(String code) {
        return new Result(code, null, null, BarcodeFormat.QR_CODE);
    }

    /**
     * The ticket the place or stadium screen stored last; tests compare it through toString.
     */
    static StadiumActivity.ConcertAllData extra() {
        return GeneralHelper.getInstance(RuntimeEnvironment.getApplication()).getConcertAllDataExtra();
    }

    <T extends Activity> T open(Activity from, Class<T> type) {
        // Takes the intent that from started, checks its target class, then builds that screen
        // with the same intent, so the extras travel with it.
        Intent intent = nextStarted(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        // Runs 500 ms of app time so the new screen's delayed start-up work is done.
        idle(500);
        return screen;
    }

    /** Menu row 3 while main goes to the background. */
    <T extends Activity> T openFromMenu(MainActivity main, Class<T> type) {
        menuClick(main, 3);
        mainController.pause();
        return open(main, type);
    }

    /** Opens a picker by its button, turns the wheel to pos, confirms; returns the wheel's items. */
    static String pick(Activity a, int buttonId, int pos) {
        a.findViewById(buttonId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The wheel's value is set directly to pos before confirming, so pos must be one of the
        // values the wheel accepts.
        NumberPicker wheel = dialog.findViewById(R.id.stadium_select_wheel);
        wheel.setValue(pos);
        dialog.findViewById(R.id.btn_confirm).performClick();
        // Confirm has to close the picker.
        assertFalse(dialog.isShowing());
        // All the items the wheel offered, joined by commas, so tests can check what choices were
        // given.
        return String.join(",", wheel.getDisplayedValues());
    }

    @Test
    public void placeMenuOpensTicketScreenByState() {
        // Bound but not yet connected, so the first menu tap only asks to connect.
        MainActivity main = startMainBound();
        menuClick(main, 3);
        assertEquals(main.getString(R.string.kSTRING_ALERT_FIRST_CONNECT), message(latestAlert()));
        clickPositive(latestAlert());
        clickPositive(connectVia(main));
        GeneralHelper helper = GeneralHelper.from(main);

        // Once connected, the screen follows the saved state: the QR flag of the sample settings
        // opens PlaceActivity, flag 0 opens StadiumActivity, and a saved concert date opens
        // PlaceResultActivity with hasBarcode set.
        menuClick(main, 3);
        assertEquals(PlaceActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        helper.setAppUseQRcode(0);
        menuClick(main, 3);
        assertEquals(StadiumActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        helper.setConcertDate("2099-12-24");
        menuClick(main, 3);
        Intent result = nextStarted(main);
        assertEquals(PlaceResultActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(result.getBooleanExtra("hasBarcode", false));
    }

    @Test
    public void qrTicketOpensConfirmWithTheTicket() throws Exception {
        PlaceActivity place = openFromMenu(startReady(), PlaceActivity.class);
        // Fields three to five become the zone, row and seat of the extra, and the first is the
        // date; the 7 leaves no trace in the expected string.
        place.handleResult(qr("2099-12-24,7,A,1,1"));
        assertEquals(PlaceConfirmActivity.class.getName(), nextStarted(place).getComponent().getClassName());
        // Seat A 1 1 has data "0": the zone's default data.
        assertEquals("ConcertAllData{name=" + NAME + ", date=2099-12-24(1), zone=A(1), row=1(1), seat=1(1), controlData="
                + A_DEFAULT + "}", extra().toString());
    }

    @Test
    public void manualTicketEqualsQrTicketAndClosesOnOk() throws Exception {
        PlaceActivity place = openFromMenu(startReady(), PlaceActivity.class);
        place.findViewById(R.id.place_directbutton).performClick();
        StadiumActivity stadium = open(place, StadiumActivity.class);
        assertEquals(NAME, text(stadium, R.id.stadium_nameview));

        // Each pick returns the wheel's items: two dates, then three zones, then one row and two
        // seats, with index 1 or 0 chosen.
        assertEquals("2099-12-24,2099-12-25", pick(stadium, R.id.stadium_dateinputview, 1));
        assertEquals("A,B,FLOOR", pick(stadium, R.id.stadium_zonebtnview, 1));
        assertEquals("1", pick(stadium, R.id.stadium_rowbtnview, 0));
        assertEquals("1,2", pick(stadium, R.id.stadium_seatbtnview, 1));
        assertEquals("2099-12-25 B 1 2", text(stadium, R.id.stadium_dateinputview) + " " + text(stadium, R.id.stadium_zonebtnview)
                + " " + text(stadium, R.id.stadium_rowbtnview) + " " + text(stadium, R.id.stadium_seatbtnview));
        stadium.findViewById(R.id.place_direct_donebutton).performClick();
        Intent confirm = nextStarted(stadium);
        assertEquals(PlaceConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        String manual = extra().toString();

        // The same seat entered by QR must give exactly the same ticket, B 1 2 with its own
        // control data.
        place.handleResult(qr("2099-12-25,0,B,1,2"));
        assertEquals(extra().toString(), manual);
        assertTrue(manual, manual.endsWith("controlData=2,15,25,35,45,55,65,75,85,95,105,115}"));

        // When the confirm screen returns OK, the stadium screen finishes and passes RESULT_OK on.
        shadowOf(stadium).receiveResult(confirm, Activity.RESULT_OK, null);
        assertTrue(stadium.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(stadium).getResultCode());
    }

    @Test
    public void confirmWritesSeatAndDataThenSavesTicket() throws Exception {
        MainActivity main = startReady();
        PlaceActivity place = openFromMenu(main, PlaceActivity.class);
        // Seat 105 is over 99, so the seat has to be split in two for the stick.
        place.handleResult(qr("2099-12-24,7,A,2,105"));
        String ticket = extra().toString();
        PlaceConfirmActivity confirm = open(place, PlaceConfirmActivity.class);
        assertEquals("A 2 105", text(confirm, R.id.place_ticket_info_view));
        String date = text(confirm, R.id.place_ticket_date_view);
        assertTrue(date, date.contains("2099"));

        // Earlier frames are dropped so that only the ones sent by done are compared.
        stick.frames.clear();
        confirm.findViewById(R.id.place_result_donebutton).performClick();
        String complete = main.getString(R.string.kSTRING_ALERT_COMPLETE);
        // The completion alert only starts with the complete text; the date and seat follow it.
        assertTrue(waitRunning(() -> latestAlert() != null && message(latestAlert()).startsWith(complete)));
        // Seat 105 goes out as 105 / 100 and 105 % 100; seat A 2 105 has data "0": the zone's default data.
        assertEquals(Arrays.asList("FF C1 04 01 02 01 05 FF", "FF C3 00 FF", "FF C5 0C 01 0A 14 1E 28 32 3C 46 50 5A 64 6E FF"),
                stick.frames);
        // The stub stick keeps the twelve values it received, the same as the zone default.
        assertEquals(A_DEFAULT, Arrays.toString(stick.interactive).replaceAll("[\\[\\] ]", ""));
        String msg = message(latestAlert());
        // The message separates zone, row and seat with " \ ".
        assertTrue(msg, msg.contains(date) && msg.contains("A \\ 2 \\ 105"));
        // The saved ticket is the very one the QR scan put in the extra.
        assertEquals(ticket, GeneralHelper.getInstance(main).getConcertAllData().toString());
        // Waits for the seatStatistics post, then checks that it carries the seat, the joined seat
        // string, the control data and the date.
        assertTrue(waitRunning(() -> StubServer.posts().contains("seatStatistics")));
        for (String field : new String[] {"seat_data=1,2,105", "seat_string=A2105", "control_data=" + A_DEFAULT, "concert_date=2099-12-24"}) {
            assertTrue(StubServer.posts(), StubServer.posts().contains(field));
        }

        // OK on the completion alert finishes the confirm screen with RESULT_OK.
        clickPositive(latestAlert());
        assertTrue(confirm.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
    }

    @Test
    public void ticketCheckShowsStickDataAndRetryClearsTicket() throws Exception {
        MainActivity main = startReady();
        // The stored ticket is built by hand, A 2 105 with A12_DATA, so the check has a known app
        // side to compare with.
        StadiumActivity.ConcertAllData ticket = new StadiumActivity.ConcertAllData();
        ticket.setName(NAME);
        ticket.setDate("2099-12-24");
        ticket.setDateIndex(1);
        ticket.setZone("A");
        ticket.setZoneIndex(1);
        ticket.setRow("2");
        ticket.setRowIndex(2);
        ticket.setSeat("105");
        ticket.setSeatIndex(105);
        ticket.setControlData(A12_DATA);
        GeneralHelper.getInstance(main).setConcertAllData(ticket);
        // The stick's seat matches the ticket: sector 1, row 2, and seat 105 as 1 and 5.
        stick.sector = 1;
        stick.row = 2;
        stick.seatHigh = 1;
        stick.seatLow = 5;
        // The stick's twelve interactive values are set to A12_DATA, matching the ticket.
        String[] values = A12_DATA.split(",");
        for (int i = 0; i < 12; i++) {
            stick.interactive[i] = Integer.parseInt(values[i]);
        }

        PlaceResultActivity result = openFromMenu(main, PlaceResultActivity.class);
        assertEquals("A 2 105", text(result, R.id.place_result_ticketview));
        stick.frames.clear();
        String check = check(result);
        // One check sends three query frames, and the dialog lists the app-side and stick-side
        // values next to each other.
        assertEquals(Arrays.asList("FF C3 00 FF", "FF B4 00 FF", "FF C6 00 FF"), stick.frames);
        for (String part : new String[] {NAME, "A \\ 2 \\ 105", ": 1.0.0",
                main.getString(R.string.kSTRING_APP_SEAT_ROW_DATA) + ": 1,2,1,5",
                main.getString(R.string.kSTRING_CHEERBONG_SEAT_ROW_DATA) + ": 1,2,1,5",
                main.getString(R.string.kSTRING_APP_INTERACTIVIE_DATA) + ": " + A12_DATA,
                main.getString(R.string.kSTRING_CHEERBONG_INTERACTIVIE_DATA) + ": " + A12_DATA}) {
            assertTrue(check, check.contains(part));
        }
        // With both sides equal, the dialog has no check-fail text.
        assertFalse(check.contains(main.getString(R.string.kSTRING_DATA_CHECK_FAIL)));

        // The stick now reports seat 1,2,1,1 against the app's 1,2,1,5, so the next check must
        // report a mismatch.
        stick.seatLow = 1;
        assertTrue(check(result).contains(main.getString(R.string.kSTRING_DATA_CHECK_FAIL)));

        // Retry asks first; OK clears the saved concert date to "", starts PlaceActivity again and
        // finishes the result screen.
        result.findViewById(R.id.place_result_retrybutton).performClick();
        assertEquals(main.getString(R.string.kSTRING_PLACE_CHANGE_INFO_ALERT), message(latestAlert()));
        clickPositive(latestAlert());
        assertEquals("", GeneralHelper.from(main).getConcertDate());
        assertEquals(PlaceActivity.class.getName(), nextStarted(result).getComponent().getClassName());
        assertTrue(result.isFinishing());
    }

    /** The check button; returns the dialog's text and closes it. */
    private String check(PlaceResultActivity result) {
        // The previous dialog is kept so that the wait only succeeds on a new result dialog, not
        // on one left over from an earlier check.
        Dialog before = latestAlert();
        result.findViewById(R.id.infoButton).performClick();
        String head = result.getString(R.string.kSTRING_STADIUM_RESULT);
        assertTrue(waitRunning(() -> latestAlert() != before && message(latestAlert()).startsWith(head)));
        String text = message(latestAlert());
        clickPositive(latestAlert());
        return text;
    }

    @Test
    public void barcodeInfoOpensAndBackCloses() throws Exception {
        PlaceActivity place = openFromMenu(startReady(), PlaceActivity.class);
        place.findViewById(R.id.infoButton).performClick();
        BarcodeInfoActivity info = open(place, BarcodeInfoActivity.class);
        // The popup image must have a drawable set.
        assertNotNull(((ImageView) info.findViewById(R.id.barcode_info_popup_imageview)).getDrawable());
        info.findViewById(R.id.back_button).performClick();
        assertTrue(info.isFinishing());
    }
}
