package com.brirafen.twice.Helper;

/**
 * The two directions between the web page and the app: callToJavaScript sends a state to the page,
 * onCallFromJavaScript receives a command a page script sent through AndroidBridge.
 */
public interface CustomJavaScriptListener {
    void callToJavaScript(String data);

    void onCallFromJavaScript(String data);
}
