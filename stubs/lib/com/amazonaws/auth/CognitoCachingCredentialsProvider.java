// Stand-in for the AWS SDK for Android (AWS IoT and Cognito sign-in cannot be had here): only the members the app calls.
package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.regions.Regions;

public class CognitoCachingCredentialsProvider {

    public CognitoCachingCredentialsProvider(Context context, String identityPoolId, Regions region) {
    }
}
