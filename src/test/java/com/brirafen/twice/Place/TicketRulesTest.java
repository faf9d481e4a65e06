/*
 * Checks the ticket-entry rules of the place and stadium screens under Robolectric. Each test
 * either writes a seat file through seatFile or leaves it out, then starts a screen with start and
 * feeds it a QR result or picker choices. The outcome is read from the newest alert's message, the
 * next started intent, or the ConcertAllData extra held by GeneralHelper. readSample reloads the
 * stub seat file and grants the camera permission before every test. The qr, pick, text, message
 * and extra helpers are shared with TicketTest.
 */
package com.brirafen.twice.Place;

import static com.brirafen.twice.Place.TicketTest.extra;
import static com.brirafen.twice.Place.TicketTest.message;
import static com.brirafen.twice.Place.TicketTest.pick;
import static com.brirafen.twice.Place.TicketTest.qr;
import static com.brirafen.twice.Place.TicketTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;

import com.brirafen.twice.Common.Service.BLEService;
import com.brirafen.twice.Helper.GeneralHelper;
import com.brirafen.twice.R;
import com.brirafen.twice.Stadium.StadiumActivity;
import com.brirafen.twice.TestBase;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The rules the ticket screens rest on (seat file lookups, default data, dates, order). */
public class TicketRulesTest extends TestBase {

    /**
     * Text of the stub seat file, read again for each test; tests write it as it is, or an edited
     * copy of it, through seatFile.
     */
    private String sample;

    @Before
    public void readSample() throws Exception {
        // The path is relative to the directory the tests run from, so the stub data folder must
        // be reachable from there.
        sample = new String(Files.readAllBytes(new File("stubs/server/data/api/v1/seats/search/current.json").toPath()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    private void seatFile(String json) throws Exception {
        // Overwrites current.json in the app's files folder. Tests that never call this start with
        // no seat file at all, which noOrMalformedSeatFile relies on.
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "current.json").toPath(), json.getBytes());
    }

    /**
     * message casts to AlertDialog, so this needs the newest dialog to be an alert.
     */
    private String alert() {
        return message(latestAlert());
    }

    private String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Creates and fully sets up the activity, then runs 500 ms of app time so that work posted
     * during start-up has run before anything is asserted.
     */
    private <T extends Activity> T start(Class<T> type) {
        T screen = Robolectric.buildActivity(type).setup().get();
        idle(500);
        return screen;
    }

    @Test
    public void qrRejectsPastDateNonTicketShortCodeAndUnknownField() throws Exception {
        seatFile(sample);
        PlaceActivity place = start(PlaceActivity.class);
        // A past date and a code that is not a ticket both end in the date-failed alert; the code
        // is the assertion message, so a failure names the case.
        for (String code : new String[] {"2000-01-01,0,A,1,1", "https://example.org/"}) {
            place.handleResult(qr(code));
            assertEquals(code, string(R.string.kSTRING_TICKET_DATE_FAILED), alert());
        }
        // A code with only four fields, and one with 9 in the row field that the sample file does
        // not match, both get the seat-file alert rather than the date alert.
        for (String code : new String[] {"2099-12-24,0,A,1", "2099-12-24,0,A,9,1"}) {
            place.handleResult(qr(code));
            assertEquals(code, string(R.string.kSTRING_DOWN_CONCERT_SEATS_FAIL), alert());
        }
        // None of the four rejected codes started another screen.
        assertNull(nextStarted(place));
        // OK on the last alert closes the place screen itself.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(place.isFinishing());
    }

    @Test
    public void standingTicketKeepsEmptyRowAndSeatWithZoneData() throws Exception {
        seatFile(sample);
        PlaceActivity place = start(PlaceActivity.class);
        // "-" in the row and seat fields gives a standing ticket: row and seat stay empty with
        // index 0, while the controlData comes from the FLOOR zone and the date is the file's
        // second one, index 2.
        place.handleResult(qr("2099-12-25,0,FLOOR,-,-"));
        assertEquals(PlaceConfirmActivity.class.getName(), nextStarted(place).getComponent().getClassName());
        assertEquals("ConcertAllData{name=Sample World Tour 2099, date=2099-12-25(2), zone=FLOOR(3), row=(0), seat=(0), "
                + "controlData=3,200,201,202,203,204,205,206,207,208,209,210}", extra().toString());
    }

    @Test
    public void noOrMalformedSeatFileShowsSeatFileAlertOnBothTicketScreens() throws Exception {
        // No seat file has been written yet, so the lookup fails at once.
        PlaceActivity place = start(PlaceActivity.class);
        place.handleResult(qr("2099-12-24,0,A,1,1"));
        assertEquals(string(R.string.kSTRING_DOWN_CONCERT_SEATS_FAIL), alert());
        assertNull(nextStarted(place));
        // A file with id, name and deployed but no zones is treated like a missing file: same
        // alert, and no screen started.
        seatFile("{\"id\":\"1\",\"name\":\"Tour\",\"deployed\":\"1\"}");
        place.handleResult(qr("2099-12-24,0,A,1,1"));
        assertEquals(string(R.string.kSTRING_DOWN_CONCERT_SEATS_FAIL), alert());
        assertNull(nextStarted(place));

        // The stadium screen shows the same alert as soon as it opens, and closes on OK.
        StadiumActivity stadium = start(StadiumActivity.class);
        assertEquals(string(R.string.kSTRING_DOWN_CONCERT_SEATS_FAIL), alert());
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(stadium.isFinishing());
    }

    @Test
    public void stadiumAsksForOrderAndRejectsPastDate() throws Exception {
        // Every date in the file is moved into the past, so that once the order is complete, only
        // the date check can fail.
        seatFile(sample.replace("2099-12-24", "2000-01-01"));
        StadiumActivity stadium = start(StadiumActivity.class);
        String order = string(R.string.kSTRING_SELECT_ORDER_FAILED);
        // Tapping row before any date or zone has been picked gives the order alert.
        stadium.findViewById(R.id.stadium_rowbtnview).performClick();
        assertEquals(order, alert());

        pick(stadium, R.id.stadium_dateinputview, 0);
        pick(stadium, R.id.stadium_zonebtnview, 0);
        pick(stadium, R.id.stadium_rowbtnview, 1);
        pick(stadium, R.id.stadium_seatbtnview, 1);
        // Choosing another zone after row and seat clears the seat text, so done asks for the
        // order again.
        pick(stadium, R.id.stadium_zonebtnview, 1);
        assertEquals("", text(stadium, R.id.stadium_seatbtnview));
        stadium.findViewById(R.id.place_direct_donebutton).performClick();
        assertEquals(order, alert());

        // With row and seat picked again the order is complete, and done now fails on the past
        // date instead.
        pick(stadium, R.id.stadium_rowbtnview, 0);
        pick(stadium, R.id.stadium_seatbtnview, 0);
        stadium.findViewById(R.id.place_direct_donebutton).performClick();
        assertEquals(string(R.string.kSTRING_TICKET_DATE_FAILED), alert());
        assertNull(nextStarted(stadium));
    }

    @Test
    public void ticketScreensWithoutStickAskToConnectOnEveryTapAndUnbindOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A saved concert date lets the result screen open; no stick is connected in this test, so
        // every info tap must ask to connect.
        GeneralHelper.from(app).setConcertDate("2099-12-24");
        PlaceResultActivity result = start(PlaceResultActivity.class);
        for (int tap = 0; tap < 2; tap++) {
            // The previous dialog is kept so that each tap has to produce a new alert rather than
            // leave the old one showing.
            Dialog before = latestAlert();
            result.findViewById(R.id.infoButton).performClick();
            assertTrue(latestAlert() != before);
            assertEquals(string(R.string.kSTRING_ALERT_FIRST_CONNECT), alert());
            latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Done is pressed twice, yet exactly one service connection is unbound.
        result.findViewById(R.id.place_result_donebutton).performClick();
        result.findViewById(R.id.place_result_donebutton).performClick();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());

        // Done on the confirm screen before the stick service has connected.
        seatFile(sample);
        PlaceActivity place = start(PlaceActivity.class);
        place.handleResult(qr("2099-12-24,7,A,1,1"));
        // BLEService is made unbindable before the confirm screen starts, so the stick service
        // never connects and done has to ask to connect.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, BLEService.class));
        PlaceConfirmActivity confirm = Robolectric.buildActivity(PlaceConfirmActivity.class, nextStarted(place)).setup().get();
        confirm.findViewById(R.id.place_result_donebutton).performClick();
        idle(500);
        assertEquals(string(R.string.kSTRING_ALERT_FIRST_CONNECT), alert());
    }

    @Test
    public void parserKeepsFileOrder() throws Exception {
        // Zone Z, index 9, comes before zone A, index 1; the parsed zoneIndex keys stay in file
        // order, not sorted by index.
        JSONObject json = new JSONObject("{\"zones\":[{\"name\":\"Z\",\"index\":9,\"defaultData\":\"9\",\"rows\":[]},"
                + "{\"name\":\"A\",\"index\":1,\"defaultData\":\"1\",\"rows\":[]}]}");
        assertEquals("[Z, A]", new ArrayList<>(new ConcertJsonParser().concertSectionZoneParser(json).zoneIndex.keySet()).toString());
    }
}
