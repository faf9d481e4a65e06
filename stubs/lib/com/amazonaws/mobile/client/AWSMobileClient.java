// Stand-in for the AWS SDK for Android (AWS IoT and Cognito sign-in cannot be had here): only the members the app calls.
// initialize answers onResult at once: there is no sign-in to wait for.
package com.amazonaws.mobile.client;

import android.content.Context;

public class AWSMobileClient {

    private static final AWSMobileClient instance = new AWSMobileClient();

    public static AWSMobileClient getInstance() {
        return instance;
    }

    public void initialize(Context context, Callback<UserStateDetails> callback) {
        callback.onResult(new UserStateDetails());
    }
}
