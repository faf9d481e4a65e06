// Stand-in for the AWS SDK for Android (AWS IoT and Cognito sign-in cannot be had here): only the members the app calls.
package com.amazonaws.mobileconnectors.iot;

public interface AWSIotMqttNewMessageCallback {

    void onMessageArrived(String topic, byte[] data);
}
