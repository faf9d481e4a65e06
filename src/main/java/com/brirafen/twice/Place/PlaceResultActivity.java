/*
 * Shows the saved seat and concert date for a ticket and, on request, reads seat and control data
 * back from the last connected Bluetooth LE device and compares it with the saved data. onCreate
 * fills the screen from the concert data held by GeneralHelper and binds BLEService, whose
 * connection handler connects to the last saved device address. A tap on doTicketInfo starts a
 * chain of three writes, each next write sent after the previous reply arrives as a broadcast. The
 * final reply opens a dialog built by makeDeviceMessage. Replies are only received between
 * onResume and onPause.
 */
package com.brirafen.twice.Place;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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
import com.brirafen.twice.Helper.GeneralHelper;
import com.brirafen.twice.R;
import com.brirafen.twice.Stadium.StadiumActivity;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.StringTokenizer;

import me.grantland.widget.AutofitTextView;

public class PlaceResultActivity extends BaseActivity {

    /**
     * Concert, date and seat indices the device reply is checked against; set in refreshUI and
     * again in calculateBarcode.
     */
    private StadiumActivity.ConcertAllData mConcertAllData;
    /**
     * Decimal strings of the zone, row and seat indices, filled by setTicketDate.
     */
    public String mSector = null;
    public String mRow = null;
    public String mSeat = null;

    boolean isConnected = false;

    private BLEService mLeService;

    boolean mIsBound = false;
    /**
     * Raw seat reply from the device: four space-separated decimal numbers (zone, row, high seat
     * part, low seat part), read by showDeviceMessage and makeDeviceMessage.
     */
    private String mTicketInfo;
    private String mFirmwareVersion;
    private String mRequestSeatExtraData = "";
    /**
     * Interactive-data reply; starts empty so makeDeviceMessage can print it even if that reply
     * never came.
     */
    private String mInteractiveData = "";
    /**
     * One 20-byte command buffer shared by every send method; only the first four bytes are ever
     * written, so the other sixteen stay zero.
     */
    byte[] value;

    /**
     * Posts the delayed follow-up requests; created in onCreate before any request can be sent.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enter animation here pairs with the exit animation set in finish().
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
        setContentView(R.layout.activity_place_result);
        mHandler = new Handler();

        refreshUI();
        value = new byte[20];

        Intent bindIntent = new Intent(this, BLEService.class);
        // Binding creates the service if needed. The stored connection is later released in
        // finish() or onDestroy().
        mIsBound = bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Reads the launch intent and the stored concert data, so it needs to run after
     * setContentView.
     */
    public void refreshUI() {
        Intent data = getIntent();

        Typeface lightFont = Typeface.createFromAsset(getAssets(), "fonts/light_font.otf");
        Typeface.createFromAsset(getAssets(), "fonts/regular_font.otf");
        Typeface boldFont = Typeface.createFromAsset(getAssets(), "fonts/bold_font.otf");

        AutofitTextView barcode_navititleview = (AutofitTextView) findViewById(R.id.place_result_navititleview);
        AutofitTextView titleView = (AutofitTextView) findViewById(R.id.place_titleview);
        AutofitTextView dateView = (AutofitTextView) findViewById(R.id.place_result_dateview);
        AutofitTextView ticketView = (AutofitTextView) findViewById(R.id.place_result_ticketview);
        DoneButton doneButton = (DoneButton) findViewById(R.id.place_result_donebutton);
        DoneButton retryButton = (DoneButton) findViewById(R.id.place_result_retrybutton);

        barcode_navititleview.setTypeface(boldFont);
        titleView.setTypeface(lightFont);
        dateView.setTypeface(lightFont);
        ticketView.setTypeface(lightFont);
        doneButton.setTypeface(boldFont);
        retryButton.setTypeface(boldFont);

        // With the extra missing, the success text is shown.
        boolean hasBarcode = data.getBooleanExtra("hasBarcode", false);
        if (hasBarcode) {
            //이미 입장되었다는 내용의 확인전 화면
            titleView.setText(getString(R.string.kSTRING_TICKET_ALREADY));
            doneButton.setText(R.string.kSTRING_STADIUM_CHECK);
        } else {
            //입장확인 성공
            titleView.setText(getString(R.string.kSTRING_TICKET_SUCCESS));
            doneButton.setText(R.string.kSTRING_BARCODE_DONE);
        }
        mConcertAllData = GeneralHelper.getInstance(this).getConcertAllData();
        // Fills the date and seat views from the same data; mConcertAllData is assigned again
        // inside.
        calculateBarcode(mConcertAllData);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears a tap guard that may still be set if the result dialog was never dismissed before
        // the activity left the foreground.
        mIsOneClickCheck = false;
        // Registered in onResume and unregistered in onPause so each register has exactly one
        // unregister.
        registerReceiver(gattUpdateReceiver, makeGattUpdateIntentFilter(), RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(gattUpdateReceiver);
    }

    @Override
    public void finish() {
        // The flag keeps finish() and onDestroy() from unbinding twice, which would throw
        // IllegalArgumentException.
        if (mIsBound) {
            unbindService(serviceConnection);
            mIsBound = false;
        }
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

    /**
     * Does nothing if no seat reply has been stored.
     */
    private void showDeviceMessage() {
        if (!TextUtils.isEmpty(mTicketInfo)) {
            String zoneIndex = null;
            String rowIndex = null;
            String seatIndex = null;
            String seatLowIndex = null;
            // Tokens are read in groups of four; with eight tokens the second group overwrites the
            // first, so only the last group reaches the message.
            StringTokenizer st = new StringTokenizer(mTicketInfo, " ");
            while (st.hasMoreTokens()) {
                zoneIndex = st.nextToken();
                rowIndex = st.nextToken();
                seatIndex = st.nextToken();
                seatLowIndex = st.nextToken();
            }
            showAlertViewNoTitleOneClickCheck(makeDeviceMessage(zoneIndex, rowIndex, seatIndex, seatLowIndex), this, null);
        }
    }

    /**
     * True while a request chain or its result dialog is open; blocks further taps in
     * doTicketInfo.
     */
    private boolean mIsOneClickCheck = false;

    public void showAlertViewNoTitleOneClickCheck(String message, Activity activity, DialogInterface.OnClickListener onOk){
        android.app.AlertDialog.Builder alert_confirm = new android.app.AlertDialog.Builder(activity);
        // Non-cancelable, so only OK can close the dialog, and OK is what re-enables the ticket
        // button; the onOk argument is not used.
        alert_confirm.setMessage(message).setCancelable(false).setPositiveButton(getString(R.string.kSTRING_ALERT_OK),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mIsOneClickCheck = false;
                    }
                });
        android.app.AlertDialog alert = alert_confirm.create();
        alert.show();
    }

    /**
     * Guarded by mIsOneClickCheck so repeated taps start only one request chain. The flag is
     * cleared when the result dialog's OK is pressed, in onResume and when no chain starts.
     */
    public void doTicketInfo(View view) {
        if (!mIsOneClickCheck) {
            mIsOneClickCheck = true;
            // Without a bound service that has discovered GATT services there is nothing to write
            // to, so the guard is released right away.
            if (mLeService == null || mLeService.getSupportedGattServices() == null) {
                showAlertView(getString(R.string.kSTRING_ALERT_TITLE),
                        getString(R.string.kSTRING_ALERT_FIRST_CONNECT), this);
                mIsOneClickCheck = false;
                return;
            }
            // Clears the previous replies so the next dialog cannot show stale seat or firmware
            // data.
            mTicketInfo = null;
            mFirmwareVersion = null;
            requestTicketInfo();
        }
    }

    /**
     * Builds the dialog text: concert name, date, matched zone/row/seat labels, a failure line if
     * any index differs, then app and firmware versions and both raw data sets in hex.
     */
    private String makeDeviceMessage(String zoneIndex, String rowIndex, String seatIndex, String seatLowIndex) {
        boolean isCheck = true;
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.kSTRING_STADIUM_RESULT));
        sb.append(System.getProperty("line.separator"));
        sb.append(System.getProperty("line.separator"));

        sb.append(GeneralHelper.getInstance(PlaceResultActivity.this).getConcertName());
        sb.append(System.getProperty("line.separator"));
        sb.append(System.getProperty("line.separator"));
        // Expects the stored date as year-month-day separated by dashes.
        String[] ticketDate = mConcertAllData.getDate().split("-");
        sb.append(getTicketDateString(ticketDate[0], ticketDate[1], ticketDate[2]));
        sb.append(System.getProperty("line.separator"));
        //zoneIndex
        if (mConcertAllData.getZoneIndex() == Integer.parseInt(zoneIndex)) {
            sb.append(mConcertAllData.getZone());
        } else {
            isCheck = false;
        }
        //rowIndex
        if (Integer.parseInt(rowIndex) != 0) {
            if (mConcertAllData.getRowIndex() == Integer.parseInt(rowIndex)) {
                String row = mConcertAllData.getRow();
                sb.append(" \\ ");
                sb.append(row);
            } else {
                isCheck = false;
            }
        }
        // The device splits the seat into a high and low part. With a high part of 0 the low part
        // alone is compared, e.g. tokens 0 and 12 compare 12; both 0 skips the seat check.
        if (Integer.parseInt(seatIndex) == 0) {
            if (Integer.parseInt(seatLowIndex) != 0) {
                if (mConcertAllData.getSeatIndex() == Integer.parseInt(seatLowIndex)) {
                    String seat = mConcertAllData.getSeat();
                    sb.append(" \\ ");
                    sb.append(seat);
                } else {
                    isCheck = false;
                }
            }
        } else {
            // Otherwise the parts are combined in base 100, e.g. 1 and 5 give 105, compared with
            // the saved seat index.
            int seatNumber = Integer.parseInt(seatIndex) * 100 + Integer.parseInt(seatLowIndex);
            if (mConcertAllData.getSeatIndex() == seatNumber) {
                sb.append(" \\ ");
                sb.append(mConcertAllData.getSeat());
            } else {
                isCheck = false;
            }
        }

        if (!isCheck) {
            sb.append(System.getProperty("line.separator"));
            sb.append(getString(R.string.kSTRING_DATA_CHECK_FAIL));
        }

        sb.append(System.getProperty("line.separator"));
        sb.append(System.getProperty("line.separator"));
        sb.append(System.getProperty("line.separator"));

        PackageInfo packageInfo = null;
        String versionName = "";
        try {
            // If the package lookup fails, the version prints as an empty string.
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        sb.append(getString(R.string.kSTRING_APPLICATION_VERSION) + ": " + versionName);
        sb.append(System.getProperty("line.separator"));
        sb.append(getString(R.string.kSTRING_FIRMWARE_VERSION) + ": " + mFirmwareVersion);

        sb.append(System.getProperty("line.separator"));
        sb.append(System.getProperty("line.separator"));
        // The saved seat index is split the same way the device sends it, e.g. zone 12 and seat
        // 105 print as c,...,1,5.
        sb.append(getString(R.string.kSTRING_APP_SEAT_ROW_DATA) + ": " +
                Integer.toHexString(mConcertAllData.getZoneIndex()) + "," +
                Integer.toHexString(mConcertAllData.getRowIndex()) + "," +
                Integer.toHexString(mConcertAllData.getSeatIndex() / 100) + "," +
                Integer.toHexString(mConcertAllData.getSeatIndex() % 100));
        if (mTicketInfo != null) {
            // Each of the four decimal tokens is printed in hex, so "3 0 1 5" becomes 3,0,1,5.
            String[] split = mTicketInfo.split(" ");
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(Integer.toHexString(Integer.parseInt(split[0])) + ",");
            stringBuffer.append(Integer.toHexString(Integer.parseInt(split[1])) + ",");
            stringBuffer.append(Integer.toHexString(Integer.parseInt(split[2])) + ",");
            stringBuffer.append(Integer.toHexString(Integer.parseInt(split[3])));
            sb.append(System.getProperty("line.separator"));
            sb.append(getString(R.string.kSTRING_CHEERBONG_SEAT_ROW_DATA) + ": " + stringBuffer.toString());
            sb.append(System.getProperty("line.separator"));
        }
        sb.append(System.getProperty("line.separator"));
        sb.append(getString(R.string.kSTRING_APP_INTERACTIVIE_DATA) + ": " + mConcertAllData.getControlData());
        sb.append(System.getProperty("line.separator"));
        // Drops the first two characters, the leading address token and its space, e.g. "1 a b"
        // becomes "a b", printed as "a,b". This rewrites the field, so building the message twice
        // would drop more.
        if (mInteractiveData != null && mInteractiveData.length() > 4) {
            mInteractiveData = mInteractiveData.substring(2);
        }
        sb.append(getString(R.string.kSTRING_CHEERBONG_INTERACTIVIE_DATA) + ": " + mInteractiveData.replaceAll(" ", ","));
        return sb.toString();
    }

    public void doDone(View view) {
        finish();
    }


    /**
     * Asks for confirmation before discarding the saved seat; cancel has no listener and just
     * closes the dialog.
     */
    public void doRetry(View view) {
        showAlertViewNoTitle(getString(R.string.kSTRING_PLACE_CHANGE_INFO_ALERT), this, getString(R.string.kSTRING_ALERT_CHANGE),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stores an empty concert record so the next screen starts with no saved
                        // seat.
                        GeneralHelper.from(PlaceResultActivity.this).setConcertAllData(new StadiumActivity.ConcertAllData());
                        // A setting of 1 goes to PlaceActivity; any other value goes to
                        // StadiumActivity.
                        if (GeneralHelper.getInstance(PlaceResultActivity.this).getAppUseQRcode() == 1) {
                            startActivity(new Intent(PlaceResultActivity.this, PlaceActivity.class));
                        } else {
                            startActivity(new Intent(PlaceResultActivity.this, StadiumActivity.class));
                        }
                        finish();
                    }
                }, getString(R.string.kSTRING_ALERT_CANCEL), null);
    }

    /**
     * First step of the chain; its reply arrives as ACTION_REQUEST_SEAT in gattUpdateReceiver.
     */
    private void requestTicketInfo() {
        // Only the first four bytes are set; the whole 20-byte buffer is written each time.
        value[0] = (byte) 0xFF;
        value[1] = (byte) 0xC3;
        value[2] = (byte) 0x00;
        value[3] = (byte) 0xFF;
        mLeService.writeRXCharacteristic(value);
    }

    /**
     * Second step; its reply arrives as ACTION_FIRMWARE_VERSION.
     */
    private void sendRequestFirmwareVersion() {
        value[0] = (byte) 0xFF;
        value[1] = (byte) 0xB4;
        value[2] = (byte) 0x00;
        value[3] = (byte) 0xFF;
        mLeService.writeRXCharacteristic(value);
    }

    /**
     * Third step; its reply arrives as ACTION_REQUEST_INTERACTIVE_DATA and ends the chain with the
     * dialog.
     */
    private void sendAddInteractiveData() {
        value[0] = (byte) 0xFF;
        value[1] = (byte) 0xC6;
        value[2] = (byte) 0x00;
        value[3] = (byte) 0xFF;
        mLeService.writeRXCharacteristic(value);
    }

    /**
     * Sends after WAIT_PERIOD rather than inside the broadcast that triggers it, putting 300 ms
     * between consecutive writes.
     */
    private void requestFirmwareVersion() {
        if (mHandler != null)
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendRequestFirmwareVersion();
                }
            }, WAIT_PERIOD);
    }

    /**
     * Same 300 ms delay before the last request of the chain.
     */
    private void addInteractiveData() {
        if (mHandler != null)
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendAddInteractiveData();
                }
            }, WAIT_PERIOD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        Log.d("뒤로갈때", resultCode + "");

    }

    /**
     * Back, like done, only calls finish(), which also unbinds the service.
     */
    public void doBack(View view) {
        back();
    }

    public void back() {
        finish();
    }

    /**
     * Stores the record, then fills the date view and the seat view from it.
     */
    public void calculateBarcode(StadiumActivity.ConcertAllData concertAllData) {
        mConcertAllData = concertAllData;
        setTicketDate(concertAllData);
        setPlace(concertAllData);
    }

    /**
     * Calendar months are zero-based, so month "03" becomes 2 (March) before calling set; the date
     * is formatted in the long style of the default locale.
     */
    private String getTicketDateString(String year, String month, String day) {
        int year_int = Integer.valueOf(year);
        int month_int = Integer.valueOf(month);
        month_int -= 1;
        int day_int = Integer.valueOf(day);

        Calendar calendar = Calendar.getInstance();
        // set keeps the current time of day; only the date part is shown.
        calendar.set(year_int, month_int, day_int);

        DateFormat df = DateFormat.getDateInstance(DateFormat.LONG);
        df.setTimeZone(calendar.getTimeZone());

        df.setCalendar(calendar);

        String stringFromDate = df.format(calendar.getTime());
        return stringFromDate;
    }
    /**
     * Besides the date view, also fills mSector, mRow and mSeat from the indices.
     */
    private void setTicketDate(StadiumActivity.ConcertAllData concertAllData) {
        mSector = concertAllData.getZoneIndex() + "";
        mRow = concertAllData.getRowIndex() + "";
        mSeat = concertAllData.getSeatIndex() + "";
        String[] date = concertAllData.getDate().split("-");
        String year = date[0];
        String month = date[1];
        String day = date[2];

        AutofitTextView dateView = (AutofitTextView) findViewById(R.id.place_result_dateview);

        String stringFromDate = getTicketDateString(year, month, day);

        SpannableString spanStr = new SpannableString(stringFromDate);
        spanStr.setSpan(new UnderlineSpan(), 0, spanStr.length(), 0);
        dateView.setText(spanStr);
    }

    /**
     * Maps an index to a letter by offset from 0x40, the code point just before 'A': 1 gives "A",
     * 2 gives "B".
     */
    private String getChangedSectorString(String sector_str) {
        int i = Integer.valueOf(sector_str);
        sector_str = Character.toString((char) (0x40 + i));
        return sector_str;
    }

    /**
     * Parts whose index is 0 are left out, e.g. zone "A", row index 0, seat "12" gives "A 12".
     */
    private void setPlace(StadiumActivity.ConcertAllData concertAllData) {
        StringBuffer stringBuffer = new StringBuffer();
        if (concertAllData.getZoneIndex() != 0) {
            stringBuffer.append(concertAllData.getZone());
        }
        if (concertAllData.getRowIndex() != 0) {
            stringBuffer.append(" ");
            stringBuffer.append(concertAllData.getRow());
        }
        if (concertAllData.getSeatIndex() != 0) {
            stringBuffer.append(" ");
            stringBuffer.append(concertAllData.getSeat());
        }
        String ticket = stringBuffer.toString();
        AutofitTextView ticketView = (AutofitTextView) findViewById(R.id.place_result_ticketview);
        SpannableString spanStr = new SpannableString(ticket);
        spanStr.setSpan(new UnderlineSpan(), 0, spanStr.length(), 0);
        ticketView.setText(spanStr);
    }

    /**
     * Delay in milliseconds between one reply and the next request.
     */
    private static final long WAIT_PERIOD = 300L;
    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {

            // The binder is cast to BLEService's local binder, so this works only for an
            // in-process service.
            mLeService = ((BLEService.LocalBinder) service).getService();
            // A failed initialize is only logged; the callback is still registered and a connect
            // is still tried.
            if (!mLeService.initialize()) {
                Log.d("Main Activity", "Unable to initialize Bluetooth");

            }
            mLeService.registerCallback(mCallback);
            // Connects on the main thread, using the address saved by GeneralHelper; with none
            // saved, no connection is made and doTicketInfo will show the connect-first alert.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String lastDeviceMacAddress = GeneralHelper.getInstance(PlaceResultActivity.this).getLastDevice();
                    Log.d("lastDeviceAddress", "" + lastDeviceMacAddress);
                    if (lastDeviceMacAddress != null) {
                        mLeService.connect(lastDeviceMacAddress);
                    }

                }
            });
            Log.d("Main Activity", "Service Connected, MainActivity");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Cleared so doTicketInfo sees the service as unavailable until it is bound again.
            mLeService = null;
            Log.d("Main Activity", "Service Disconnected, MainActivity");
        }

        // Service callback that only logs the data it is given.
        private BLEService.ICallback mCallback = new BLEService.ICallback() {
            @Override
            public void sendData(String data) {
                Log.d("Main Activity", "MainActivity, Service Callback : " + data);
            }
        };
    };

    /**
     * The three actions match the three replies of the request chain handled in
     * gattUpdateReceiver.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.isung.example.ble.scan0000.ACTION_REQUEST_SEAT");
        intentFilter.addAction("com.isung.example.ble.scan0000.ACTION_FIRMWARE_VERSION");
        intentFilter.addAction("com.isung.example.ble.scan0000.ACTION_REQUEST_INTERACTIVE_DATA");
        return intentFilter;
    }

    private final BroadcastReceiver gattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.isung.example.ble.scan0000.ACTION_REQUEST_SEAT".equals(action)) {
                // Stores the seat reply, then asks for the firmware version.
                mTicketInfo = intent.getStringExtra("BLE_REQUEST_SEAT");
                mRequestSeatExtraData = intent.getStringExtra("BLE_REQUEST_SEAT");
                Log.d("data", "" + mRequestSeatExtraData);
                requestFirmwareVersion();
            } else if ("com.isung.example.ble.scan0000.ACTION_REQUEST_INTERACTIVE_DATA".equals(action)) {
                Log.d("data", "ACTION_REQUEST_INTERACTIVE_DATA");
                mInteractiveData = intent.getStringExtra("BLE_REQUEST_INTERACTIVE_DATA");
                Log.d("data", "" + mInteractiveData);
                // The reply is split on spaces into thirteen tokens: an address token followed by
                // twelve control values.
                String[] splitHexData = mInteractiveData.split(" ");
                String address = splitHexData[0];
                String controllData1 = splitHexData[1];
                String controllData2 = splitHexData[2];
                String controllData3 = splitHexData[3];
                String controllData4 = splitHexData[4];
                String controllData5 = splitHexData[5];
                String controllData6 = splitHexData[6];
                String controllData7 = splitHexData[7];
                String controllData8 = splitHexData[8];
                String controllData9 = splitHexData[9];
                String controllData10 = splitHexData[10];
                String controllData11 = splitHexData[11];
                String controllData12 = splitHexData[12];
                // Mismatches are only logged; the dialog below is shown either way, and the check
                // is skipped when no control data is saved.
                if(mConcertAllData != null && !TextUtils.isEmpty(mConcertAllData.getControlData())){
                    // The saved control data is comma-separated and compared position by position
                    // with tokens 1 to 12.
                    String[] controlldata = mConcertAllData.getControlData().split(",");
                    if(!"1".equals(address)){
                        Log.e("PlaceConfirmActivity", " data1 = " + address);
                    }
                    if(!controlldata[0].equals(controllData1)) {
                        Log.e("PlaceConfirmActivity", "controlldata[0] = " + controlldata[0] + " data2 = " + controllData1);
                    }
                    if(!controlldata[1].equals(controllData2)) {
                        Log.e("PlaceConfirmActivity", "controlldata[1] = " + controlldata[1] + " data3 = " + controllData2);
                    }
                    if(!controlldata[2].equals(controllData3)) {
                        Log.e("PlaceConfirmActivity", "controlldata[2] = " + controlldata[2] + " data4 = " + controllData3);
                    }
                    if(!controlldata[3].equals(controllData4)) {
                        Log.e("PlaceConfirmActivity", "controlldata[3] = " + controlldata[3] + " data5 = " + controllData4);
                    }
                    if(!controlldata[4].equals(controllData5)) {
                        Log.e("PlaceConfirmActivity", "controlldata[4] = " + controlldata[4] + " data6 = " + controllData5);
                    }
                    if(!controlldata[5].equals(controllData6)) {
                        Log.e("PlaceConfirmActivity", "controlldata[5] = " + controlldata[5] + " data7 = " + controllData6);
                    }
                    if(!controlldata[6].equals(controllData7)) {
                        Log.e("PlaceConfirmActivity", "controlldata[6] = " + controlldata[6] + " data8 = " + controllData7);
                    }
                    if(!controlldata[7].equals(controllData8)) {
                        Log.e("PlaceConfirmActivity", "controlldata[7] = " + controlldata[7] + " data9 = " + controllData8);
                    }
                    if(!controlldata[8].equals(controllData9)) {
                        Log.e("PlaceConfirmActivity", "controlldata[8] = " + controlldata[8] + " data10 = " + controllData9);
                    }
                    if(!controlldata[9].equals(controllData10)) {
                        Log.e("PlaceConfirmActivity", "controlldata[9] = " + controlldata[9] + " data11 = " + controllData10);
                    }
                    if(!controlldata[10].equals(controllData11)) {
                        Log.e("PlaceConfirmActivity", "controlldata[10] = " + controlldata[10] + " data12 = " + controllData11);
                    }
                    if(!controlldata[11].equals(controllData12)) {
                        Log.e("PlaceConfirmActivity", "controlldata[11] = " + controlldata[11] + " data13 = " + controllData12);
                    }
                }
                // The last reply of the chain, so the result dialog is built and shown here.
                showDeviceMessage();
            } else if ("com.isung.example.ble.scan0000.ACTION_FIRMWARE_VERSION".equals(action)) {
                // Stores the firmware version for the dialog, then asks for the interactive data.
                mFirmwareVersion = intent.getStringExtra("BLE_FIRMWARE_VERSION");
                addInteractiveData();
            }
        }
    };
}
