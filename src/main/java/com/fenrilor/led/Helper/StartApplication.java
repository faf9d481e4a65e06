/*
 * Application subclass holding a process-wide static flag; onCreate only calls the platform's own.
 */
package com.fenrilor.led.Helper;

import android.app.Application;

public class StartApplication extends Application{
    public static boolean mIsCheckFirmwareVersionOnce = false;
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
