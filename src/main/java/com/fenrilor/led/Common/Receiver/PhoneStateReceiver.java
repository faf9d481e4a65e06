/*
 * Turns system phone-state broadcasts into a single call-state listener that rebroadcasts each
 * idle, ringing or off-hook change under the app's own action strings. The first broadcast
 * received registers the listener in a static field, so later broadcasts skip registration and
 * only the outgoing-call check below runs.
 */
package com.fenrilor.led.Common.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class PhoneStateReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "PhoneStateReceiver";
    // The one listener, registered by the first broadcast, relays every later change.
    private static PhoneStateListener sListener;

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The listener keeps the context from the broadcast that created it, and sends every later
        // relayed broadcast through that same context.
        TelephonyManager telephony = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        // Relay each call state change as an app broadcast
        if (sListener == null) telephony.listen(sListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // A new intent is built for each change, carrying only an action and no extras; a
                // state outside the three checked sends nothing.
                Intent bc_intent = new Intent();
                if (state == TelephonyManager.CALL_STATE_IDLE) {
                    Log.i(LOG_TAG, "IDLE");
                    bc_intent.setAction("com.isung.example.ble.scan0000.ACTION_CALL_STATE_IDLE");
                    context.sendBroadcast(bc_intent);
                } else if (state == TelephonyManager.CALL_STATE_RINGING) {
                    Log.i(LOG_TAG, "RINGING");
                    bc_intent.setAction("com.isung.example.ble.scan0000.ACTION_CALL_STATE_RINGING");
                    context.sendBroadcast(bc_intent);
                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    Log.i(LOG_TAG, "OFFHOOK");
                    bc_intent.setAction("com.isung.example.ble.scan0000.ACTION_CALL_STATE_OFFHOOK");
                    context.sendBroadcast(bc_intent);
                }
            }
        }, PhoneStateListener.LISTEN_CALL_STATE);


        // Outgoing calls are only logged; nothing is broadcast for them from this branch.
        if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {

            Log.i(LOG_TAG, "out");
        }


    }
}
