/*
 * Builds a ticket step by step: onCreate reads the stored seat file, saves the concert id and
 * fills the date and zone lists, and each later pick narrows the next list, from zone to rows and
 * from row to seats. Every choice is written into one ConcertAllData. The picks must follow that
 * order, because the row picker needs mZoneData and the seat picker needs mSectionSeatData.
 * Picking a zone or a row again clears what lay below it. doDone checks the date, hands the ticket
 * over through GeneralHelper and opens PlaceConfirmActivity, whose OK result closes this screen
 * too.
 */
package com.brirafen.twice.Stadium;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.brirafen.twice.Base.BaseActivity;
import com.brirafen.twice.Base.Constants;
import com.brirafen.twice.Common.CustomViews.DoneButton;
import com.brirafen.twice.Common.CustomViews.Stadium_Picker_Dialog;
import com.brirafen.twice.Helper.DownloadHelper;
import com.brirafen.twice.Helper.GeneralHelper;
import com.brirafen.twice.Place.ConcertJsonParser;
import com.brirafen.twice.Place.PlaceConfirmActivity;
import com.brirafen.twice.R;

import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manual ticket entry: date, zone, row and seat are each picked from the seat file (current.json)
 * in a Stadium_Picker_Dialog. The ticket is built by the same rules as PlaceActivity.doBarcode.
 */
public class StadiumActivity extends BaseActivity {

    private static final String TAG = "StadiumActivity";

    /**
     * Request code for PlaceConfirmActivity, checked in onActivityResult.
     */
    private final int RESULT_PLACE = 1;

    /**
     * Labels shown in the pickers; a picker's which is an index into the same list, and the label
     * it gives is the key into the parser's map.
     */
    private ArrayList<String> mDateList = new ArrayList<String>();
    private ArrayList<String> mZoneList = new ArrayList<String>();
    private ArrayList<String> mRowList = new ArrayList<String>();
    private ArrayList<String> mSeatList = new ArrayList<String>();
    /**
     * The parsed seat file and the current step of each choice; mZoneData and mSeatData start null
     * like the others, and mConcertAllData stays null until the concert info is parsed, which
     * keeps the date and zone pickers shut.
     */
    JSONObject mDownloadJson = null;
    ConcertJsonParser mConcertJsonParser = new ConcertJsonParser();
    ConcertJsonParser.ConcertDateData mConcertDateData = null;
    ConcertJsonParser.SectionZoneData mSectionZoneData = null;
    ConcertJsonParser.ZoneData mZoneData;
    ConcertJsonParser.SectionRowData mSectionRowData = null;
    ConcertJsonParser.SectionSeatData mSectionSeatData = null;
    ConcertJsonParser.SeatData mSeatData;
    ConcertAllData mConcertAllData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
        setContentView(R.layout.activity_stadium);

        // Fonts are applied first, so the screen is styled even when the load below fails.
        refreshUI();

        mDownloadJson = DownloadHelper.getInstance(this).loadLocalVersion(Constants.CONCERT_JSON_NAME);
        // No stored seat file: the alert closes the screen, and until then the date and zone
        // pickers do nothing while the row and seat pickers show the order alert.
        if (mDownloadJson == null) {
            httpFailAlert();
            return;
        }
        try {
            ConcertJsonParser.ConcertInfoData concertInfoData = mConcertJsonParser.concertInfoParser(mDownloadJson);
            // The concert id is saved before the dates are parsed, so it is kept even if a later
            // step throws.
            GeneralHelper.getInstance(this).setConcertID(concertInfoData.id);
            // The ticket object exists from here on, which opens the date and zone pickers.
            mConcertAllData = new ConcertAllData();
            mConcertAllData.setName(concertInfoData.name);
            ((AutofitTextView) findViewById(R.id.stadium_nameview)).setText(concertInfoData.name);

            mConcertDateData = mConcertJsonParser.concertDateParser(mDownloadJson);
            // The date map's keys become the date labels, and its values are the date indexes read
            // back in doDate.
            mDateList.addAll(mConcertDateData.date.keySet());
            mSectionZoneData = mConcertJsonParser.concertSectionZoneParser(mDownloadJson);
            mZoneList.addAll(mSectionZoneData.zoneIndex.keySet());
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed seat file ends in the same alert that closes the screen.
            httpFailAlert();
        }
    }

    /**
     * Sets the bold font on the title and the done button and the light one on the concert name;
     * both font files are loaded from assets on each call.
     */
    public void refreshUI() {
        Typeface lightFont = Typeface.createFromAsset(getAssets(), "fonts/light_font.otf");
        Typeface boldFont = Typeface.createFromAsset(getAssets(), "fonts/bold_font.otf");

        AutofitTextView titleViewNavi = (AutofitTextView) findViewById(R.id.stadium_navititleview);
        AutofitTextView nameView = (AutofitTextView) findViewById(R.id.stadium_nameview);
        DoneButton doneButton = (DoneButton) findViewById(R.id.place_direct_donebutton);

        titleViewNavi.setTypeface(boldFont);
        nameView.setTypeface(lightFont);
        doneButton.setTypeface(boldFont);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }

    public void doBack(View view) {
        finish();
    }

    public void doDate(View view) {
        if (mConcertAllData == null) {
            return;
        }
        showPicker(R.string.kSTRING_STADIUM_SELECT_DATE, mDateList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String date = mDateList.get(which);
                // The picked label looks up its index in the date map; the date and its index are
                // set together here.
                mConcertAllData.setDateIndex(mConcertDateData.date.get(date));
                mConcertAllData.setDate(date);
                ((Button) findViewById(R.id.stadium_dateinputview)).setText(date);
            }
        });
    }

    public void doZone(View view) {
        if (mConcertAllData == null) {
            return;
        }
        showPicker(R.string.kSTRING_STADIUM_SELECT_ZONE, mZoneList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String zone = mZoneList.get(which);
                // The zone's data carries its index, the default control data used in doSeat, and
                // the JSON array its rows are parsed from.
                mZoneData = mSectionZoneData.zoneIndex.get(zone);
                mConcertAllData.setZoneIndex(mZoneData.index);
                mConcertAllData.setZone(zone);
                ((Button) findViewById(R.id.stadium_zonebtnview)).setText(zone);
                // A new zone has other rows: the row and seat are picked again.
                mSectionSeatData = null;
                mSeatData = null;
                ((Button) findViewById(R.id.stadium_rowbtnview)).setText("");
                ((Button) findViewById(R.id.stadium_seatbtnview)).setText("");
                try {
                    mSectionRowData = mConcertJsonParser.concertSectionRowParser(mZoneData.jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                    httpFailAlert();
                    return;
                }
                mRowList.clear();
                // Rebuilt from the new zone's rows; the seat list is only rebuilt on the next row
                // pick.
                mRowList.addAll(mSectionRowData.rowIndex.keySet());
            }
        });
    }

    public void doRow(View view) {
        // Rows exist only after a zone is picked; until then the user is told to keep the order.
        if (mZoneData == null) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_SELECT_ORDER_FAILED), this);
            return;
        }
        showPicker(R.string.kSTRING_STADIUM_SELECT_ROW, mRowList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String row = mRowList.get(which);
                ConcertJsonParser.RowData rowData = mSectionRowData.rowIndex.get(row);
                mConcertAllData.setRowIndex(rowData.index);
                // As in PlaceActivity.doBarcode: row index 0 keeps an empty row label.
                mConcertAllData.setRow(rowData.index == 0 ? "" : row);
                ((Button) findViewById(R.id.stadium_rowbtnview)).setText(row);
                // A new row has other seats, so a seat must be picked again before doDone passes.
                mSeatData = null;
                ((Button) findViewById(R.id.stadium_seatbtnview)).setText("");
                try {
                    mSectionSeatData = mConcertJsonParser.concertSectionSeatParser(rowData.jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                    httpFailAlert();
                    return;
                }
                mSeatList.clear();
                mSeatList.addAll(mSectionSeatData.seatData.keySet());
            }
        });
    }

    public void doSeat(View view) {
        // mSectionSeatData is set only by a row pick and cleared by a new zone pick.
        if (mSectionSeatData == null) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_SELECT_ORDER_FAILED), this);
            return;
        }
        showPicker(R.string.kSTRING_STADIUM_SELECT_SEAT, mSeatList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String seat = mSeatList.get(which);
                mSeatData = mSectionSeatData.seatData.get(seat);
                // The seat's index is stored even when its label is left empty.
                mConcertAllData.setSeatIndex(mSeatData.index);
                // As in PlaceActivity.doBarcode: seat index 0 keeps an empty seat label, and seat
                // data "0" takes the zone's default data.
                mConcertAllData.setSeat(mSeatData.index == 0 ? "" : seat);
                if (TextUtils.equals(mSeatData.data, "0")) {
                    mConcertAllData.setControlData(mZoneData.defaultData);
                } else {
                    mConcertAllData.setControlData(mSeatData.data);
                }
                ((Button) findViewById(R.id.stadium_seatbtnview)).setText(seat);
            }
        });
    }

    public void doDone(View view) {
        // mSeatData is set only by a seat pick and cleared by every zone or row pick, so a
        // non-null value means the latest zone, row and seat were picked in order; the date is
        // checked apart because it is picked on its own.
        if (mConcertAllData == null || TextUtils.isEmpty(mConcertAllData.getDate()) || mSeatData == null) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_SELECT_ORDER_FAILED), this);
            return;
        }
        // The same date rule as PlaceActivity.handleResult: a past day is no ticket.
        if (!GeneralHelper.from(this).checkPlaceInfoDate(mConcertAllData.getDate())) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_TICKET_DATE_FAILED), this);
            return;
        }
        // Logs the whole ticket, control data included, in toString's form.
        Log.d(TAG, "mConcertAllData.tostring" + mConcertAllData.toString());
        // The ticket goes to PlaceConfirmActivity through GeneralHelper, not as an intent extra.
        GeneralHelper.getInstance(this).putExtraConcertAllData(mConcertAllData);
        Intent intent = new Intent(this, PlaceConfirmActivity.class);
        startActivityForResult(intent, RESULT_PLACE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A stored ticket closes this screen and tells PlaceActivity (doDirect) to close too.
        if (requestCode == RESULT_PLACE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void showPicker(int titleResId, ArrayList<String> items, DialogInterface.OnClickListener listener) {
        // The listener gets the index of the tapped item in items, so callers read the label back
        // with items.get(which).
        new Stadium_Picker_Dialog(this, getString(titleResId), items, listener).show();
    }

    /**
     * Used for a missing or unreadable seat file; tapping OK finishes the screen.
     */
    private void httpFailAlert() {
        showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_DOWN_CONCERT_SEATS_FAIL), this,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
    }

    /**
     * One ticket: the concert, the date, zone, row and seat with their indexes in the seat file,
     * and the seat's 12 control values (comma-separated).
     */
    public static class ConcertAllData {
        /**
         * The String fields hold the labels the user saw; the int fields hold the indexes the
         * parser gave and stay 0 until set.
         */
        private String name;
        private String date;
        private int dateIndex;
        private String zone;
        private int zoneIndex;
        private String row;
        private int rowIndex;
        private String seat;
        private int seatIndex;
        /**
         * Chosen in doSeat: the seat's own data or the zone's default.
         */
        private String controlData;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public int getDateIndex() {
            return dateIndex;
        }

        public void setDateIndex(int dateIndex) {
            this.dateIndex = dateIndex;
        }

        public String getZone() {
            return zone;
        }

        public void setZone(String zone) {
            this.zone = zone;
        }

        public int getZoneIndex() {
            return zoneIndex;
        }

        public void setZoneIndex(int zoneIndex) {
            this.zoneIndex = zoneIndex;
        }

        public String getRow() {
            return row;
        }

        public void setRow(String row) {
            this.row = row;
        }

        public int getRowIndex() {
            return rowIndex;
        }

        public void setRowIndex(int rowIndex) {
            this.rowIndex = rowIndex;
        }

        public String getSeat() {
            return seat;
        }

        public void setSeat(String seat) {
            this.seat = seat;
        }

        public int getSeatIndex() {
            return seatIndex;
        }

        public void setSeatIndex(int seatIndex) {
            this.seatIndex = seatIndex;
        }

        /**
         * The control data as the stick takes it (12 comma-separated values).
         */
        public String getControlData() {
            return controlData;
        }

        /**
         * The control data as it was set; GeneralHelper stores this one.
         */
        public String getControlDataOrignal() {
            // Returns the same field as getControlData; neither method changes it.
            return controlData;
        }

        public void setControlData(String controlData) {
            this.controlData = controlData;
        }

        @Override
        public String toString() {
            // Example: a date index of 2 prints as date=<label>(2); unset labels print as null.
            return "ConcertAllData{name=" + name + ", date=" + date + "(" + dateIndex + "), zone=" + zone + "(" + zoneIndex
                    + "), row=" + row + "(" + rowIndex + "), seat=" + seat + "(" + seatIndex + "), controlData=" + controlData + "}";
        }
    }
}
