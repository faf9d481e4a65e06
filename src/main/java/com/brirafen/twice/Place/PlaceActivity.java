/*
 * Scans a ticket barcode with the camera and turns it into seat directions. The code is checked
 * against a concert JSON file stored on the device, then handed to a confirm screen. onCreate asks
 * for the camera permission, styles the views and places a ZXingScannerView in the layout.
 * onResume and onPause start and stop its camera, and each decoded code arrives in handleResult.
 * There the date field is checked before doBarcode resolves date, zone, row and seat in a fixed
 * order. Each lookup depends on the one before, and any failure shows a dialog that closes the
 * screen.
 */
package com.brirafen.twice.Place;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.brirafen.twice.Base.BaseActivity;
import com.brirafen.twice.Base.Constants;
import com.brirafen.twice.Common.CustomViews.DoneButton;
import com.brirafen.twice.Helper.DownloadHelper;
import com.brirafen.twice.Helper.GeneralHelper;
import com.brirafen.twice.R;
import com.brirafen.twice.Stadium.StadiumActivity;
import com.google.zxing.Result;

import java.util.ArrayList;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.zxing.ZXingScannerView;
import me.grantland.widget.AutofitTextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen registers itself as the scanner's ResultHandler, so decoded barcodes are delivered to
 * handleResult.
 */
public class PlaceActivity extends BaseActivity implements ZXingScannerView.ResultHandler {

    private static final String TAG = "PlaceActivity";

    /**
     * Request code used both for the StadiumActivity launch and for the PlaceConfirmActivity
     * launch. onActivityResult closes this screen when either returns RESULT_OK.
     */
    private final int RESULT_PLACE = 1;

    private ArrayList<String> mStadiumArray = new ArrayList<String>();
    private ArrayList<Integer> mStadiumResIdArray = new ArrayList<Integer>();
    private ArrayList<String> mDateList = new ArrayList<String>();
    private ArrayList<String> mSectorList = new ArrayList<String>();
    private ArrayList<String> mRowList = new ArrayList<String>();
    private ArrayList<String> mSeatList = new ArrayList<String>();
    private String mDateString;
    /**
     * These fields are filled one after another by doBarcode. Each parser's output supplies the
     * key map or JSON array that the next lookup reads.
     */
    JSONObject mDownloadJson = null;
    ConcertJsonParser mConcertJsonParser = new ConcertJsonParser();
    ConcertJsonParser.ConcertDateData mConcertDateData = null;
    ConcertJsonParser.SectionZoneData mSectionZoneData = null;
    ConcertJsonParser.ZoneData mZoneData;
    ConcertJsonParser.SectionRowData mSectionRowData = null;
    ConcertJsonParser.RowData mRowData;
    ConcertJsonParser.SectionSeatData mSectionSeatData = null;
    ConcertJsonParser.SeatData mSeatData;
    StadiumActivity.ConcertAllData mConcertAllData = null;

    private ZXingScannerView mScannerView;

    /**
     * Read from the launching intent's "isRetry" extra; it is false when the extra is absent.
     */
    boolean isRetry;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        actList.add(this);
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
        setContentView(R.layout.activity_place);

        // Check permission to use camera
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        // Without the camera permission, request code 2 is used to ask for it. Both branches of
        // the rationale check send the same request.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                        2);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                        2);
            }
        }

        // findViewById only finds these views after setContentView, so refreshUI must follow it.
        refreshUI();

        //QRCode
        ViewGroup contentFrame = (ViewGroup) findViewById(R.id.barcode_camera_base_layout);
        // An anonymous subclass overrides createViewFinderView so that the scanner draws a
        // CustomScannerView overlay instead of its default viewfinder.
        mScannerView = new ZXingScannerView(this) {
            @Override
            protected IViewFinder createViewFinderView(Context context) {
                return new CustomScannerView(context);
            }
        };

        // Adding the view does not start the camera; that happens in onResume.
        contentFrame.addView(mScannerView);

        isRetry = getIntent().getBooleanExtra("isRetry", false);

    }

    /**
     * Loads the three font assets on every call and applies them to the titles and buttons. The
     * title and subtitle are limited to two lines each.
     */
    public void refreshUI() {
        Typeface lightFont = Typeface.createFromAsset(getAssets(),
                "fonts/light_font.otf");
        Typeface regularFont = Typeface.createFromAsset(getAssets(),
                "fonts/regular_font.otf");
        Typeface boldFont = Typeface.createFromAsset(getAssets(),
                "fonts/bold_font.otf");

        AutofitTextView titleViewNavi = (AutofitTextView) findViewById(R.id.place_navititleview);
        AutofitTextView titleView = (AutofitTextView) findViewById(R.id.place_titleview);
        AutofitTextView subTitleView = (AutofitTextView) findViewById(R.id.place_subtitleview);
        AutofitTextView infoTitleView = (AutofitTextView) findViewById(R.id.place_infotitleview);
        DoneButton barcodeButton = (DoneButton) findViewById(R.id.place_barcodebutton);
        DoneButton directButton = (DoneButton) findViewById(R.id.place_directbutton);


        titleViewNavi.setTypeface(boldFont);
        titleView.setTypeface(lightFont);
        titleView.setMaxLines(2);
        subTitleView.setTypeface(regularFont);
        subTitleView.setMaxLines(2);
        infoTitleView.setTypeface(regularFont);
        barcodeButton.setTypeface(boldFont);
        directButton.setTypeface(boldFont);
    }

    @Override
    public void finish() {
        super.finish();
        // The transition is set after super.finish so that the end animation plays, mirroring the
        // start animation chosen in onCreate.
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is registered before startCamera so that the first decoded frame reaches
        // handleResult.
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera();          // Start camera on resume
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is stopped while the screen is not in the foreground, and the next onResume
        // starts it again.
        mScannerView.stopCamera();           // Stop camera on pause
    }

    @Override
    public void handleResult(Result rawResult) {
        Log.v("handleResult", rawResult.getText()); // Prints scan results
        Log.v("handleResult", rawResult.getBarcodeFormat().toString()); // Prints the scan format (qrcode, pdf417 etc.)

        String code = rawResult.getText();

        // The code is comma separated and its first field is the date. If GeneralHelper rejects
        // that date, a date alert is shown and doBarcode is never called.
        String[] data = code.split(",");
        if (!GeneralHelper.from(this).checkPlaceInfoDate(data[0])) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_TICKET_DATE_FAILED), this);
            return;
        }
        // The whole unsplit string is passed on, and doBarcode splits it again.
        doBarcode(code);

    }

    /**
     * For back button action
     *
     * @param view : Back button item
     */
    public void doBack(View view) {
        back();
    }

    /**
     * finish is overridden above, so going back also plays the end animation.
     */
    public void back() {
        finish();
    }

    /**
     * 좌석위치 확인하기 버튼 클릭  -> 좌석위치 안내 화면으로 이동한다.
     *
     * @param view
     */
    public void doDirect(View view) {
        // A RESULT_OK from StadiumActivity closes this screen through onActivityResult.
        Intent intent = new Intent(this, StadiumActivity.class);
        startActivityForResult(intent, RESULT_PLACE);
    }

    /**
     * 바코드 정보 클릭 -> 바코드 정보 화면으로 이동한다.
     *
     * @param view
     */
    public void doInfo(View view) {
        Intent i = new Intent(this, BarcodeInfoActivity.class);
        startActivity(i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, or a cancelled child, leaves this screen open so the user can
        // scan again.
        if (requestCode == RESULT_PLACE) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    public void doBarcode(String data) {
        Log.d("PlaceActivity", "doBarcode barcode = " + data);

        // date : index 0
        String[] items = data.split(",");

        // A null result means no local concert file could be loaded, and the flow then ends in
        // httpFailAlert.
        mDownloadJson = DownloadHelper.getInstance(this).loadLocalVersion(Constants.CONCERT_JSON_NAME);
        boolean failed;
        if (mDownloadJson != null) {
            try {
                ConcertJsonParser.ConcertInfoData mConcertInfoData = mConcertJsonParser.concertInfoParser(mDownloadJson);
                Log.d("MainActivity", "id = " + mConcertInfoData.id);
                Log.d("MainActivity", "name = " + mConcertInfoData.name);
                Log.d("MainActivity", "deployed = " + mConcertInfoData.deployed);
                // The concert id is stored before any barcode field is validated, so it stays
                // stored even if a later check fails.
                GeneralHelper.getInstance(this).setConcertID(
                        mConcertInfoData.id);
                mConcertAllData = new StadiumActivity.ConcertAllData();
                mConcertAllData.setName(mConcertInfoData.name);
                mConcertDateData = mConcertJsonParser
                        .concertDateParser(mDownloadJson);

                // Exactly five fields are required. Java's split drops trailing empty strings, so
                // "a,b,c,d," gives four items and triggers the alert. Field 1 is only logged,
                // never looked up.
                if (items.length != 5) {
                    this.httpFailAlert();
                    return;
                }
                Log.d("MainActivity",
                        "mConcertDateData.date.get(data[0] = "
                                + String.valueOf(mConcertDateData.date
                                .get(items[0])));
                Log.d("MainActivity", "data[0] = " + items[0]);
                Log.d("MainActivity", "data[1] = " + items[1]);
                Log.d("MainActivity", "data[2] = " + items[2]);
                Log.d("MainActivity", "data[3] = " + items[3]);
                Log.d("MainActivity", "data[4] = " + items[4]);
                // The date must be non-empty and a key in the parsed date map. The mapped value
                // becomes the date index.
                if (TextUtils.isEmpty(items[0])
                        || mConcertDateData.date.get(items[0]) == null) {
                    Log.e("PlaceActivity", "data parser error = "
                            + items[0]);
                    this.httpFailAlert();
                    return;
                }
                mConcertAllData.setDateIndex(mConcertDateData.date
                        .get(items[0]));
                mConcertAllData.setDate(items[0]);
                mSectionZoneData = mConcertJsonParser
                        .concertSectionZoneParser(mDownloadJson);

                // The zone text at index 2 must be a key in zoneIndex. Its ZoneData supplies the
                // zone index, the row array and the defaultData used later.
                if (TextUtils.isEmpty(items[2])
                        || mSectionZoneData.zoneIndex.get(items[2]) == null) {// zone [2]
                    Log.e("PlaceActivity", "zone parser error = "
                            + items[2]);
                    this.httpFailAlert();
                    return;
                }
                mConcertAllData.setZoneIndex(mSectionZoneData.zoneIndex.get(
                        items[2]).index);
                mConcertAllData.setZone(items[2]);
                mZoneData = mSectionZoneData.zoneIndex.get(items[2]);
                // Rows are parsed from the chosen zone's own array, so a row key only matches
                // within that zone.
                mSectionRowData = mConcertJsonParser
                        .concertSectionRowParser(mZoneData.jsonArray);

                if (TextUtils.isEmpty(items[3])
                        || mSectionRowData.rowIndex.get(items[3]) == null) {//row[3]
                    Log.e("PlaceActivity", "row parser error = "
                            + items[3]);
                    this.httpFailAlert();
                    return;
                }

                mConcertAllData.setRowIndex(mSectionRowData.rowIndex.get(
                        items[3]).index);
                // A row whose index is 0 is stored with empty row text, while the index 0 itself
                // is still kept.
                if (mSectionRowData.rowIndex.get(items[3]).index == 0) {
                    mConcertAllData.setRow("");
                } else {
                    mConcertAllData.setRow(items[3]);
                }
                mRowData = mSectionRowData.rowIndex.get(items[3]);
                // Seats are parsed from the chosen row's array, so seat keys are scoped to that
                // row.
                mSectionSeatData = mConcertJsonParser
                        .concertSectionSeatParser(mRowData.jsonArray);

                if (TextUtils.isEmpty(items[4])
                        || mSectionSeatData.seatData.get(items[4]) == null) {//seat[4]
                    Log.e("PlaceActivity", "seat parser error = "
                            + items[4]);
                    this.httpFailAlert();
                    return;
                }
                mConcertAllData.setSeatIndex(mSectionSeatData.seatData.get(
                        items[4]).index);
                // As with rows, a seat index of 0 stores an empty seat text.
                if (mSectionSeatData.seatData.get(items[4]).index == 0) {
                    mConcertAllData.setSeat("");
                } else {
                    mConcertAllData.setSeat(items[4]);
                }
                mSeatData = mSectionSeatData.seatData.get(items[4]);

                // A seat whose data is "0" uses its zone's defaultData instead of its own. Any
                // other value, such as "12", is stored as is.
                if (TextUtils.equals(mSeatData.data, "0")) {
                    mConcertAllData.setControlData(mZoneData.defaultData);
                } else {
                    mConcertAllData.setControlData(mSeatData.data);
                }
                Log.d("PlaceActivity", "mConcertAllData.tostring" + mConcertAllData.toString());

            } catch (JSONException e) {
                // A seat file without the expected keys is as unusable as a missing one.
                e.printStackTrace();
                this.httpFailAlert();
                return;
            }
            // This point is only reached when every lookup succeeded without an early return.
            failed = false;
        } else {
            failed = true;
        }
        if (failed) {
            httpFailAlert();
        } else {
            // The resolved data is kept in GeneralHelper rather than put into the intent's extras.
            GeneralHelper.getInstance(this).putExtraConcertAllData(
                    mConcertAllData);
            Intent intent = new Intent(this, PlaceConfirmActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // A RESULT_OK coming back from the confirm screen also closes this screen in
            // onActivityResult.
            startActivityForResult(intent, RESULT_PLACE);
        }
    }

    /**
     * Shows a dialog that cannot be cancelled and whose only button finishes the activity. It
     * covers a missing file, a wrong field count, unknown keys and a JSONException, and uses the
     * same seats download message for each.
     */
    private void httpFailAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Set the Alert Dialog Message
        builder.setTitle(getString(R.string.kSTRING_ALERT_TITLE));
        builder.setMessage(getString(R.string.kSTRING_DOWN_CONCERT_SEATS_FAIL))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.kSTRING_ALERT_OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

}
