package com.brirafen.twice.Permission;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.brirafen.twice.Base.BaseActivity;
import com.brirafen.twice.Helper.GeneralHelper;
import com.brirafen.twice.Helper.WebViewClientImpl;
import com.brirafen.twice.R;

/**
 * Shows the permission guide page MainActivity chose for the phone's language. Done records the
 * agreement for the server's guide version, so the guide is not shown again until that changes.
 */
public class PermissionGuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_guide);

        WebView webView = (WebView) findViewById(R.id.guide_webview);
        webView.setWebViewClient(new WebViewClientImpl(this));
        webView.loadUrl(GeneralHelper.getInstance(this).getPermissionGuideUrl());
    }

    public void doDone(View view) {
        GeneralHelper helper = GeneralHelper.getInstance(this);
        helper.setAgreeLocalPermissionGuide(1);
        helper.setLocalPermissionGuideVersion(helper.getServerPermissionGuideVersion());

        setResult(RESULT_OK);
        finish();
    }
}
