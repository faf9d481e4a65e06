/*
 * Registers a single static call-state listener with the telephony service on the first broadcast
 * received, whatever its action. From then on, the listener turns each idle, ringing or off-hook
 * change into a broadcast with its own action string, sent through the first broadcast's context.
 * Outgoing-call broadcasts are only logged.
 */
package com.brirafen.twice.Common.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Re-broadcasts phone call state changes as app-specific actions.
 */
public class PhoneStateReceiver extends BroadcastReceiver {
    //HandlerLogTAG
    private static final String LOG_TAG = "PhoneStateReceiver";
    // The one listener, registered by the first broadcast, relays every later change.
    private static PhoneStateListener sListener;

    @Override
    public void onReceive(final Context context, Intent intent) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The static field outlives receiver instances while the process lives, so later
        // broadcasts skip registration and the listener keeps the first captured context.
        if (sListener == null) telephonyManager.listen(sListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // A fresh Intent is built per change; any other state sends nothing.
                Intent intent = new Intent();//新建intent对象
                if (state == TelephonyManager.CALL_STATE_IDLE) {
                    Log.i(LOG_TAG, "IDLE");
                    intent.setAction("com.isung.example.ble.scan0000.ACTION_CALL_STATE_IDLE");
                    context.sendBroadcast(intent);//发送CALL_STATE_IDLE广播，空闲状态
                } else if (state == TelephonyManager.CALL_STATE_RINGING) {
                    Log.i(LOG_TAG, "RINGING");
                    intent.setAction("com.isung.example.ble.scan0000.ACTION_CALL_STATE_RINGING");
                    context.sendBroadcast(intent);//发送CALL_STATE_RINGING广播，响铃状态
                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    Log.i(LOG_TAG, "OFFHOOK");
                    intent.setAction("com.isung.example.ble.scan0000.ACTION_CALL_STATE_OFFHOOK");
                    context.sendBroadcast(intent);//发送CALL_STATE_OFFHOOK，接听状态
                }
            }
        }, PhoneStateListener.LISTEN_CALL_STATE);
        // This check runs after registration, so an outgoing-call broadcast also sets up the
        // listener.
        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
            Log.i(LOG_TAG, "out");
        }
    }
}
