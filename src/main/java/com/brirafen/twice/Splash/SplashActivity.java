/*
 * Shows the installed version name as the subtitle, then a Handler on the main thread finishes the
 * activity after SPLASH_PERIOD, so the screen beneath it shows again.
 */
package com.brirafen.twice.Splash;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.brirafen.twice.Base.BaseActivity;
import com.brirafen.twice.R;

/**
 * Covers the main screen while it starts: the app name and version, then it finishes itself.
 */
public class SplashActivity extends BaseActivity {

    /**
     * Milliseconds the splash stays up: 1500 ms is one and a half seconds.
     */
    private static final long SPLASH_PERIOD = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        TextView subtitleView = (TextView) findViewById(R.id.splash_subtitleview);
        try {
            subtitleView.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the version lookup fails, the subtitle keeps its layout text and the timer still
            // runs.
            e.printStackTrace();
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, SPLASH_PERIOD);
    }
}
