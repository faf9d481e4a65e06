package com.brirafen.twice.Helper;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * Exposed to page scripts (MainActivity adds it as "Android"): a page calls
 * window.Android.callAndroid(command) and the command reaches the listener on the UI thread.
 */
public class AndroidBridge {
    private Activity mActivity;
    private CustomJavaScriptListener mListener;

    public AndroidBridge(WebView webView, Activity activity) {
        mActivity = activity;
    }

    public void setCustomJavascriptListener(CustomJavaScriptListener listener) {
        mListener = listener;
    }

    /**
     * Runs on the web view's JavaScript thread, so the command is handed over to the UI thread.
     */
    @JavascriptInterface
    public void callAndroid(final String command) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onCallFromJavaScript(command);
                }
            }
        });
    }
}
