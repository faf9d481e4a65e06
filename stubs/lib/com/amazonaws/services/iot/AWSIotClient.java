// Stand-in for the AWS SDK for Android (AWS IoT and Cognito sign-in cannot be had here): only the members the app calls.
package com.amazonaws.services.iot;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;

public class AWSIotClient {

    public AWSIotClient(CognitoCachingCredentialsProvider credentialsProvider) {
    }

    public void setRegion(Region region) {
    }
}
