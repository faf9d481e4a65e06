/*
 * Application class whose onCreate only calls super; holds one static flag.
 */
package com.brirafen.twice.Helper;

import android.app.Application;

public class StartApplication extends Application {

    public static boolean mIsCheckFirmwareVersionOnce;

    @Override
    public void onCreate() {
        super.onCreate();

    }


}
