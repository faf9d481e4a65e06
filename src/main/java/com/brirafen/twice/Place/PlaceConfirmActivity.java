/*
 * Shows the confirmation screen for a chosen concert seat and sends that seat to a bound
 * BLEService. onCreate loads the ConcertAllData extra, fills the date and place views from it and
 * binds the service, which then reconnects to the last saved device. Pressing done broadcasts the
 * seat indices and, after a short delay, writes a request frame; an ACTION_REQUEST_SEAT broadcast
 * stores the device's seat reply and triggers a second delayed write of the control data. The
 * ACTION_ADD_INTERACTIVE_DATA broadcast that follows compares the echoed values, posts statistics
 * and shows a summary dialog whose button finishes with RESULT_OK.
 */
package com.brirafen.twice.Place;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;

import com.brirafen.twice.Base.BaseActivity;
import com.brirafen.twice.Common.CustomViews.DoneButton;
import com.brirafen.twice.Common.Service.BLEService;
import com.brirafen.twice.Helper.APIClient;
import com.brirafen.twice.Helper.GeneralHelper;
import com.brirafen.twice.R;
import com.brirafen.twice.Stadium.StadiumActivity.ConcertAllData;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.StringTokenizer;

import me.grantland.widget.AutofitTextView;

import org.json.JSONObject;

public class PlaceConfirmActivity extends BaseActivity  {

    private static final String TAG = "PlaceConfirmActivity";

    /**
     * Delay in milliseconds before each queued BLE write runs, so done and the request-seat
     * broadcast each wait 300 ms before writing.
     */
    private final static long WAIT_PERIOD = 300;

    /**
     * Sector, row and seat indices kept as decimal strings; setTicketDate builds them from ints,
     * so doDone can parse them back to the same numbers.
     */
    private String mSector = null;
    private String mRow = null;
    private String mSeat = null;
    /**
     * Last space-separated seat reply from an ACTION_REQUEST_SEAT broadcast, read later when
     * ACTION_ADD_INTERACTIVE_DATA builds the dialog text.
     */
    private String mRequestSeatExtraData = "";
    /**
     * Created in onCreate on the main thread, so the delayed writes run on the UI thread.
     */
    private Handler mHandler;

    /**
     * Set only while the service is connected; onServiceDisconnected clears it again.
     */
    private BLEService mBleService;
    /**
     * Selected concert, zone, row, seat, date and control data that feed the views, the BLE frames
     * and the statistics call.
     */
    private ConcertAllData mConcertAllData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
        setContentView(R.layout.activity_place_confirm);

        mHandler = new Handler();

        mConcertAllData = GeneralHelper.getInstance(this).getConcertAllDataExtra();
        calculateBarcode(mConcertAllData);

        refreshUI();
        Intent gattServiceIntent = new Intent(this, BLEService.class);
        // Holds bindService's result so that finish and onDestroy unbind only when a binding
        // exists, and only once between them.
        mIsBound = bindService(gattServiceIntent, serviceConnection, BIND_AUTO_CREATE);
    }


    /**
     * Both actions are handled by gattUpdateReceiver; any other action never reaches it.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.isung.example.ble.scan0000.ACTION_REQUEST_SEAT");
        intentFilter.addAction("com.isung.example.ble.scan0000.ACTION_ADD_INTERACTIVE_DATA");

        return intentFilter;
    }


    /**
     * Cleared by whichever of finish or onDestroy unbinds first, so the other one skips
     * unbindService.
     */
    boolean mIsBound = false;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder is cast to the service's LocalBinder, which works only when the service
            // runs in this process.
            mBleService = ((BLEService.LocalBinder) iBinder).getService();
            // A failed initialize is only logged; the callback is still registered and a connect
            // is still tried.
            if (!mBleService.initialize()) {
                Log.d("Main Activity", "Unable to initialize Bluetooth");
            }

            mBleService.registerCallback(mCallback);
            // The saved device address is read and the connect issued on the UI thread.
            PlaceConfirmActivity.this.runOnUiThread(() -> {
                // Automatically connects to the device upon successful start-up initialization.
                String lastDeviceAddress = GeneralHelper.getInstance(PlaceConfirmActivity.this).getLastDevice();
                Log.d("lastDeviceAddress", "" + lastDeviceAddress);
                // With no saved device, no connect is tried and writes will show the first-connect
                // alert until another screen connects.
                if (lastDeviceAddress != null) {
                    mBleService.connect(lastDeviceAddress);
                }
                Log.d("Main Activity", "Service Connected, MainActivity");
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBleService = null;
        }

        // Receives strings from the service and only logs them; seat replies arrive as broadcasts
        // instead.
        private BLEService.ICallback mCallback = new BLEService.ICallback() {
            @Override
            public void sendData(String data) {
                Log.d("Main Activity", "MainActivity, Service Callback : " + data);
            }
        };
    };

    @Override
    public void finish() {
        // Unbinding here, before super.finish, releases the service when the user leaves through
        // doBack, doChange or the dialog button.
        if (mIsBound) {
            unbindService(serviceConnection);
            mIsBound = false;
        }
        // Plays the exit animation, matching the enter animation set in onCreate.
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // A destroy without finish (e.g. a configuration change) still releases the binding.
        if (mIsBound) {
            unbindService(serviceConnection);
            mIsBound = false;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume and removed in onPause, so seat broadcasts are handled only while
        // this screen is in the foreground; RECEIVER_NOT_EXPORTED limits it to broadcasts from
        // this app.
        registerReceiver(gattUpdateReceiver, makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(gattUpdateReceiver);
    }

    /**
     * Loads three font files from assets and applies them by role: bold for the title and both
     * buttons, regular for date and place, light for the info text.
     */
    public void refreshUI() {
        Typeface lightTfData  = Typeface.createFromAsset(getAssets(), "fonts/light_font.otf");
        Typeface regularTfData  = Typeface.createFromAsset(getAssets(), "fonts/regular_font.otf");
        Typeface boldTfData = Typeface.createFromAsset(getAssets(), "fonts/bold_font.otf");

        AutofitTextView navititleview = (AutofitTextView) findViewById(R.id.place_result_navititleview);
        AutofitTextView ticketDateView = (AutofitTextView) findViewById(R.id.place_ticket_date_view);
        AutofitTextView ticketinfoview = (AutofitTextView) findViewById(R.id.place_ticket_info_view);

        AutofitTextView infoview = (AutofitTextView) findViewById(R.id.place_info_text_auto_remove);

        DoneButton donebutton = (DoneButton) findViewById(R.id.place_result_donebutton);
        DoneButton changebutton = (DoneButton) findViewById(R.id.place_info_changebutton);

        navititleview.setTypeface(boldTfData);
        ticketDateView.setTypeface(regularTfData);
        ticketinfoview.setTypeface(regularTfData);

        infoview.setTypeface(lightTfData);

        donebutton.setTypeface(boldTfData);
        changebutton.setTypeface(boldTfData);
    }

    /**
     * Button handler that first broadcasts the seat, then queues the request-seat write 300 ms
     * later.
     */
    public void doDone(View view) {
        Intent intent = new Intent();
        intent.setAction("com.isung.example.ble.scan0000.ACTION_ADD_SEAT");

        // The strings come from int indices, so these parses do not fail once setTicketDate has
        // run.
        int sector = Integer.valueOf(mSector);
        int row = Integer.valueOf(mRow);
        int seat = Integer.valueOf(mSeat);

        // Both branches put the same three ints, so an all-zero seat sends sector, row and seat as
        // 0.
        if(sector == 0 && row == 0 && seat == 0){
            intent.putExtra("sector", 0);
            intent.putExtra("row", 0);
            intent.putExtra("seat", 0);
        }
        else {
            intent.putExtra("sector", sector);
            intent.putExtra("row", row);
            intent.putExtra("seat", seat);
        }

        Log.d("test", intent.getIntExtra("sector", 0) + ", " + intent.getIntExtra("row", 0) + ", " + intent.getIntExtra("seat", 0) );

        // Other components listening for ACTION_ADD_SEAT receive the indices as int extras named
        // sector, row and seat.
        sendBroadcast(intent);

        // Queued rather than sent at once, so the write happens WAIT_PERIOD after the broadcast.
        requestTicketSeatInfo();
    }

    /**
     * Runs from requestTicketSeatInfo's delayed Runnable; the device's reply arrives later as an
     * ACTION_REQUEST_SEAT broadcast.
     */
    private void sendRequestTicketSeatInfo() {

        // Writes need the bound service (set in onServiceConnected) with discovered GATT services.
        // Without either, the user gets an alert and nothing is written.
        if (mBleService == null || mBleService.getSupportedGattServices() == null) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRST_CONNECT), PlaceConfirmActivity.this);
            return;
        }

        // A fixed 4-byte frame, the same on every call, written to the RX characteristic.
        byte[] b = new byte[4];
        b[0] = (byte) 0xFF;
        b[1] = (byte) 0xC3;
        b[2] = (byte) 0x00;
        b[3] = (byte) 0xFF;
        mBleService.writeRXCharacteristic(b);
    }

    /**
     * Runs 300 ms after an ACTION_REQUEST_SEAT broadcast and writes the selected concert's control
     * data as one 16-byte frame.
     */
    private void sendAddInteractiveData() {
        if (mBleService.getSupportedGattServices() == null) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE),
                          getString(R.string.kSTRING_ALERT_FIRST_CONNECT),
                          PlaceConfirmActivity.this);
            return;
        }

        // With no control data there is nothing to send, so the method returns without writing or
        // alerting.
        if(mConcertAllData == null || TextUtils.isEmpty(mConcertAllData.getControlData())) {
            return;
        }

        // The control data must hold at least twelve comma-separated integers, one for each
        // payload byte at positions 3 to 14.
        String[] controldata = mConcertAllData.getControlData().split(",");
        byte[] b = new byte[16];
        b[0] = (byte) 0xFF;
        b[1] = (byte) 0xC5;
        b[2] = (byte) 0x0C;
        // Each value is cast to a byte keeping only its low 8 bits, so 200 is sent as 0xC8, which
        // Java holds as -56.
        b[3] = (byte) Integer.parseInt(controldata[0]);
        b[4] = (byte) Integer.parseInt(controldata[1]);
        b[5] = (byte) Integer.parseInt(controldata[2]);
        b[6] = (byte) Integer.parseInt(controldata[3]);
        b[7] = (byte) Integer.parseInt(controldata[4]);
        b[8] = (byte) Integer.parseInt(controldata[5]);
        b[9] = (byte) Integer.parseInt(controldata[6]);
        b[10] = (byte) Integer.parseInt(controldata[7]);
        b[11] = (byte) Integer.parseInt(controldata[8]);
        b[12] = (byte) Integer.parseInt(controldata[9]);
        b[13] = (byte) Integer.parseInt(controldata[10]);
        b[14] = (byte) Integer.parseInt(controldata[11]);
        b[15] = (byte) 0xFF;
        mBleService.writeRXCharacteristic(b);
        Log.d("data", "data send!");
    }

    /**
     * Both delayed senders do nothing when mHandler is null, which happens only before onCreate
     * sets it.
     */
    private void requestTicketSeatInfo() {
        if( mHandler != null ) {
            mHandler.postDelayed( new Runnable() {
                @Override
                public void run() {
                    sendRequestTicketSeatInfo();
                }
            }, WAIT_PERIOD);
        }
    }

    private void addInteractiveData() {
        if( mHandler != null ) {
            mHandler.postDelayed( new Runnable() {
                @Override
                public void run() {
                    sendAddInteractiveData();
                }
            }, WAIT_PERIOD);
        }
    }

    /**
     * Change and back both just finish, returning to the previous screen without setting a result.
     */
    public void doChange(View view) {
        back();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("뒤로갈때", "" + resultCode);
    }

    public void doBack(View view) {
        back();
    }

    public void back() {
        finish();
    }

    /**
     * Formats the ticket date in the device's long date style. Calendar months start at zero, so a
     * month string of "3" becomes index 2, March.
     */
    private String getTicketDateString(String year, String month, String day) {

        Calendar calendar = Calendar.getInstance();
        // Calendar.set leaves the current time of day in place; only the date parts matter because
        // the format is date only.
        calendar.set(Integer.valueOf(year), Integer.valueOf(month) - 1, Integer.valueOf(day));
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
        dateFormat.setTimeZone(calendar.getTimeZone());
        dateFormat.setCalendar(calendar);

        return dateFormat.format(calendar.getTime());
    }

    /**
     * Besides drawing the date, this is where mSector, mRow and mSeat are set, so it must run
     * before doDone parses them.
     */
    private void setTicketDate(ConcertAllData concertAllData) {
        mSector = "" + concertAllData.getZoneIndex();
        mRow = "" + concertAllData.getRowIndex();
        mSeat = "" + concertAllData.getSeatIndex();

        // Expects the date as year-month-day separated by hyphens, with numeric parts.
        String[] dateArray = concertAllData.getDate().split("-");
        String year = dateArray[0];
        String month = dateArray[1];
        String day = dateArray[2];

        AutofitTextView ticketDateView = (AutofitTextView) findViewById(R.id.place_ticket_date_view);
        SpannableString sContent = new SpannableString(getTicketDateString(year, month, day));
        // Underlines the whole text; the same span is used on the place view.
        sContent.setSpan(new UnderlineSpan(), 0, sContent.length(), 0);
        ticketDateView.setText(sContent);
    }

    /**
     * Maps a sector number to a capital letter by adding 64 to its character code: "1" gives 65,
     * 'A', and "3" gives 'C'.
     */
    private String getChangedSectorString(String sector) {
        return Character.toString((char) (Integer.valueOf(sector) + 64));
    }

    /**
     * Builds the place line from the zone, row and seat labels, skipping any part whose index is
     * 0.
     */
    private void setPlace(ConcertAllData concertAllData) {

        StringBuffer stringBuffer = new StringBuffer();
        // Zone index 2, row 0 and seat 5 give the zone label, a space and the seat label, with no
        // row in between.
        if(concertAllData.getZoneIndex() != 0) {
            stringBuffer.append(concertAllData.getZone());
        }
        if(concertAllData.getRowIndex() != 0) {
            stringBuffer.append(" ");
            stringBuffer.append(concertAllData.getRow());

        }
        if(concertAllData.getSeatIndex() != 0) {
            stringBuffer.append(" ");
            stringBuffer.append(concertAllData.getSeat());
        }

        String ticketInfoString = stringBuffer.toString();

        AutofitTextView ticketInfoView = (AutofitTextView) findViewById(R.id.place_ticket_info_view);
        SpannableString sContent = new SpannableString(ticketInfoString);
        sContent.setSpan(new UnderlineSpan(), 0, sContent.length(), 0);
        ticketInfoView.setText(sContent);
    }

    /**
     * Stores the concert and fills the date and place views from it; mConcertAllData is assigned
     * again here even when onCreate passed the same object.
     */
    public void calculateBarcode(ConcertAllData concertAllData) {
        mConcertAllData = concertAllData;

        setTicketDate(concertAllData);
        setPlace(concertAllData);
    }

    /**
     * Handles the two steps of the seat exchange in order: the seat reply, then the echo of the
     * control data.
     */
    private BroadcastReceiver gattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();
            if ("com.isung.example.ble.scan0000.ACTION_REQUEST_SEAT".equals(action)) {
                // The reply is kept for the later dialog text, and the control-data write is
                // queued.
                mRequestSeatExtraData = intent.getStringExtra("BLE_REQUEST_SEAT");
                Log.d("data", "" + mRequestSeatExtraData);
                Log.d("data", "addInteractiveData");
                addInteractiveData();
            }
            else if ("com.isung.example.ble.scan0000.ACTION_ADD_INTERACTIVE_DATA".equals(action)) {
                Log.d("data", "ACTION_ADD_INTERACTIVE_DATA");

                String data = intent.getStringExtra("BLE_ADD_INTERACTIVE_DATA");
                Log.d("data", "" + data);
                // Saves the current concert through GeneralHelper before any token is read from
                // the reply.
                GeneralHelper.getInstance(PlaceConfirmActivity.this).setConcertAllData(mConcertAllData);
                // The reply is split on single spaces into at least thirteen tokens: the first is
                // compared with "1", the next twelve with the control data values.
                String[] array = data.split(" ");
                String address = array[0];
                String controllData1 = array[1];
                String controllData2 = array[2];
                String controllData3 = array[3];
                String controllData4 = array[4];
                String controllData5 = array[5];
                String controllData6 = array[6];
                String controllData7 = array[7];
                String controllData8 = array[8];
                String controllData9 = array[9];
                String controllData10 = array[10];
                String controllData11 = array[11];
                String controllData12 = array[12];
                // Each mismatch is only logged as an error; the exchange goes on to statistics and
                // the dialog either way.
                if(mConcertAllData != null && !TextUtils.isEmpty(mConcertAllData.getControlData())) {
                    String[] controlldata = mConcertAllData.getControlData().split(",");

                    // Token comparisons are text comparisons, so "07" and "7" count as different.
                    if(!TextUtils.equals("1", address)) {
                        Log.e(TAG, " data1 = " + address);
                    }
                    if(!TextUtils.equals(controlldata[0], controllData1)) {
                        Log.e(TAG, "controlldata[0] = " + controlldata[0] + " data2 = " + controllData1);
                    }
                    if(!TextUtils.equals(controlldata[1], controllData2)) {
                        Log.e(TAG, "controlldata[1] = " + controlldata[1] + " data3 = " + controllData2);
                    }
                    if(!TextUtils.equals(controlldata[2], controllData3)) {
                        Log.e(TAG, "controlldata[2] = " + controlldata[2] + " data4 = " + controllData3);
                    }
                    if(!TextUtils.equals(controlldata[3], controllData4)) {
                        Log.e(TAG, "controlldata[3] = " + controlldata[3] + " data5 = " + controllData4);
                    }
                    if(!TextUtils.equals(controlldata[4], controllData5)) {
                        Log.e(TAG, "controlldata[4] = " + controlldata[4] + " data6 = " + controllData5);
                    }
                    if(!TextUtils.equals(controlldata[5], controllData6)) {
                        Log.e(TAG, "controlldata[5] = " + controlldata[5] + " data7 = " + controllData6);
                    }
                    if(!TextUtils.equals(controlldata[6], controllData7)) {
                        Log.e(TAG, "controlldata[6] = " + controlldata[6] + " data8 = " + controllData7);
                    }
                    if(!TextUtils.equals(controlldata[7], controllData8)) {
                        Log.e(TAG, "controlldata[7] = " + controlldata[7] + " data9 = " + controllData8);
                    }
                    if(!TextUtils.equals(controlldata[8], controllData9)) {
                        Log.e(TAG, "controlldata[8] = " + controlldata[8] + " data10 = " + controllData9);
                    }
                    if(!TextUtils.equals(controlldata[9], controllData10)) {
                        Log.e(TAG, "controlldata[9] = " + controlldata[9] + " data11 = " + controllData10);
                    }
                    if(!TextUtils.equals(controlldata[10], controllData11)) {
                        Log.e(TAG, "controlldata[10] = " + controlldata[10] + " data12 = " + controllData11);
                    }
                    if(!TextUtils.equals(controlldata[11], controllData12)) {
                        Log.e(TAG, "controlldata[11] = " + controlldata[11] + " data13 = " + controllData12);
                    }
                }
                // ticketSeatInfo is the indices joined by commas, such as "2,5,17", while
                // appSeatInfo joins the zone, row and seat labels with no separator.
                seatStatistics(mConcertAllData.getZoneIndex() + "," + mConcertAllData.getRowIndex() + "," + mConcertAllData.getSeatIndex(),
                               mConcertAllData.getZone() + mConcertAllData.getRow() + mConcertAllData.getSeat(),
                               mConcertAllData.getControlData(), mConcertAllData.getDate());



                // The stored seat reply is read in groups of four tokens: sector, row, high seat
                // part and low seat part.
                StringTokenizer st = new StringTokenizer(mRequestSeatExtraData, " ");

                String sector = null;
                String row = null;
                String seat1 = null;
                String seat2 = null;
                // Every group overwrites the previous one, so with eight tokens only the second
                // group is used.
                while (st.hasMoreTokens()) {
                    sector = st.nextToken();
                    row = st.nextToken();
                    seat1 = st.nextToken();
                    seat2 = st.nextToken();

                }
                String deviceSeatInfo = makeDeviceMessage(sector, row, seat1, seat2);
                // The dialog has no title, and its button sets RESULT_OK and finishes, which also
                // unbinds the service.
                showAlertViewNoTitle(deviceSeatInfo, PlaceConfirmActivity.this,  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        PlaceConfirmActivity.this.setResult(RESULT_OK);
                        finish();
                    }
                });
            }
        }
    };

    /**
     * Builds the dialog text: a completion line, a blank line, the ticket date, then each app
     * label that matches the device's reply.
     */
    private String makeDeviceMessage(String sector, String row, String seat1, String seat2) {
        Log.d("PlaceConfirmActivity","tostring : sector = "  + sector);
        Log.d("PlaceConfirmActivity","tostring : row = "  + row);
        Log.d("PlaceConfirmActivity","tostring : seat1 = "  + seat1);
        Log.d("PlaceConfirmActivity","tostring : seat2 = "  + seat2);

        StringBuilder feedbackInfo = new StringBuilder();
        // Line breaks use the system line separator.
        feedbackInfo.append(getString(R.string.kSTRING_ALERT_COMPLETE)).append(System.getProperty("line.separator")).append(System.getProperty("line.separator"));
        String[] dateArray = mConcertAllData.getDate().split("-");

        feedbackInfo.append(getTicketDateString(dateArray[0], dateArray[1], dateArray[2])).append(System.getProperty("line.separator"));
        // The zone label is added only when the device's sector equals the stored zone index.
        if(mConcertAllData.getZoneIndex() == Integer.parseInt(sector))
            feedbackInfo.append(mConcertAllData.getZone());  // zone
        // A row of 0 from the device never adds a row; the Java literal "\\" adds a single
        // backslash, so parts are joined by " \ ".
        if(Integer.parseInt(row) != 0 && mConcertAllData.getRowIndex() == Integer.parseInt(row)) {
            String rowStr = mConcertAllData.getRow();
            feedbackInfo.append(" \\ ").append(rowStr);
        }
        // A high part of 0 means the seat is the low part alone: "0" and "45" are compared with
        // seat index 45.
        if (Integer.parseInt(seat1) == 0) {
            if (Integer.parseInt(seat2) != 0 && mConcertAllData.getSeatIndex() == Integer.parseInt(seat2)) {
                String seat = mConcertAllData.getSeat();
                feedbackInfo.append(" \\ ").append(seat);
            }
        }
        else {
            // Seat index is split across two bytes: high part * 100 + low part
            int seat = Integer.parseInt(seat1) * 100 + Integer.parseInt(seat2);
            // High part "1" and low part "23" give 1 * 100 + 23 = 123, which must equal the stored
            // seat index.
            if(mConcertAllData.getSeatIndex() == seat)
                feedbackInfo.append(" \\ ").append(mConcertAllData.getSeat());
        }

        return feedbackInfo.toString();
    }

    /**
     * Posts the printed and in-app seat descriptions, the control data and the date through
     * APIClient.
     */
    private void seatStatistics(String ticketSeatInfo, String appSeatInfo, String controlDataIndex, String date) {
        APIClient.seatStatistics(new JsonHttpResponseHandler() {
            // A successful response is ignored.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("jslee", "onFailure");
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        }, ticketSeatInfo, appSeatInfo, controlDataIndex, date);
    }
}
