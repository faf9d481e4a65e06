package com.brirafen.twice.Common.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Re-broadcasts an incoming SMS as an app-specific action, like PhoneStateReceiver does for calls.
 */
public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())) {
            Intent sms = new Intent("com.isung.example.ble.scan0000.ACTION_SMS_RECEIVED");
            sms.setPackage(context.getPackageName());
            context.sendBroadcast(sms);
        }
    }
}
