/*
 * Builds the settings screen: a version label read from the package info, an open-source list that
 * loads into a web view inside an overlay layout, and a link to the permission guide. The overlay
 * is only hidden, not removed, so onBackPressed and the close button both use doCloseOpenSource to
 * take it away before the screen itself finishes.
 */
package com.brirafen.twice.Settings;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirafen.twice.Base.BaseActivity;
import com.brirafen.twice.Base.Constants;
import com.brirafen.twice.Helper.GeneralHelper;
import com.brirafen.twice.Helper.WebViewClientImpl;
import com.brirafen.twice.Permission.PermissionGuideActivity;
import com.brirafen.twice.R;

/**
 * The settings screen (menu row 6): the app version, the open-source list shown in a web view
 * over the screen, and the permission guide.
 */
public class SettingsActivity extends BaseActivity {

    private RelativeLayout mOpenSourceLayout;
    private WebView mOpenSourceWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        TextView versionView = (TextView) findViewById(R.id.app_version);
        try {
            // The label is the localized version caption, one space, then the installed package's
            // versionName.
            versionView.setText(getString(R.string.kSTRING_VERSION_OPTION) + " "
                    + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, the label keeps the text from the layout.
            e.printStackTrace();
        }

        mOpenSourceLayout = (RelativeLayout) findViewById(R.id.opensource_webview_layout);
        mOpenSourceWebView = (WebView) findViewById(R.id.opensource_webview);
        // The client is set before any load, so every page the overlay shows goes through
        // WebViewClientImpl.
        mOpenSourceWebView.setWebViewClient(new WebViewClientImpl(this));
    }

    public void doOpenSource(View view) {
        // The list is loaded again on every tap, then the overlay is shown over the settings.
        mOpenSourceWebView.loadUrl(GeneralHelper.getInstance(this).getOpenSourceListUrl());
        mOpenSourceLayout.setVisibility(View.VISIBLE);
    }

    public void doCloseOpenSource(View view) {
        mOpenSourceLayout.setVisibility(View.GONE);
    }

    public void doPermissionGuide(View view) {
        Intent intent = new Intent(this, PermissionGuideActivity.class);
        startActivityForResult(intent, Constants.RESULT_ACTIVITY_PERMISSION_GUIDE);
    }

    public void doBack(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the open-source page when it is shown over the screen.
        if (mOpenSourceLayout.getVisibility() == View.VISIBLE) {
            doCloseOpenSource(null);
        } else {
            super.onBackPressed();
        }
    }
}
