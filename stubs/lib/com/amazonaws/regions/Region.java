// Stand-in for the AWS SDK for Android (AWS IoT and Cognito sign-in cannot be had here): only the members the app calls.
package com.amazonaws.regions;

public class Region {

    private Region() {
    }

    public static Region getRegion(Regions region) {
        return new Region();
    }
}
