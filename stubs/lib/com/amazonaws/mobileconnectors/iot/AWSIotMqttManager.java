// Stand-in for the AWS SDK for Android (AWS IoT and Cognito sign-in cannot be had here): only the members the app calls.
// The broker is one in-process table, topic -> subscriptions of every manager in this process. connect reports
// Connected at once; publishString hands the UTF-8 bytes to each subscriber of the topic on the caller's thread
// (AWSIOTHandler moves each message to the UI thread itself); disconnect drops this manager's subscriptions.
package com.amazonaws.mobileconnectors.iot;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AWSIotMqttManager {

    private static final Map<String, List<Subscription>> subscriptions = new HashMap<String, List<Subscription>>();

    private static class Subscription {
        final AWSIotMqttManager owner;
        final AWSIotMqttNewMessageCallback callback;

        Subscription(AWSIotMqttManager owner, AWSIotMqttNewMessageCallback callback) {
            this.owner = owner;
            this.callback = callback;
        }
    }

    public AWSIotMqttManager(String clientId, String endpoint) {
    }

    public void setKeepAlive(int seconds) {
    }

    public void setMqttLastWillAndTestament(AWSIotMqttLastWillAndTestament lastWill) {
    }

    public void connect(CognitoCachingCredentialsProvider credentialsProvider, AWSIotMqttClientStatusCallback statusCallback) {
        statusCallback.onStatusChanged(AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connected, null);
    }

    public void connect(KeyStore keyStore, AWSIotMqttClientStatusCallback statusCallback) {
        statusCallback.onStatusChanged(AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connected, null);
    }

    public void subscribeToTopic(String topic, AWSIotMqttQos qos, AWSIotMqttNewMessageCallback callback) {
        synchronized (subscriptions) {
            List<Subscription> list = subscriptions.get(topic);
            if (list == null) {
                list = new ArrayList<Subscription>();
                subscriptions.put(topic, list);
            }
            list.add(new Subscription(this, callback));
        }
    }

    public void publishString(String message, String topic, AWSIotMqttQos qos) {
        List<Subscription> receivers;
        synchronized (subscriptions) {
            List<Subscription> list = subscriptions.get(topic);
            receivers = list == null ? new ArrayList<Subscription>() : new ArrayList<Subscription>(list);
        }
        for (Subscription s : receivers) {
            s.callback.onMessageArrived(topic, message.getBytes(StandardCharsets.UTF_8));
        }
    }

    public void disconnect() {
        synchronized (subscriptions) {
            for (List<Subscription> list : subscriptions.values()) {
                list.removeIf(s -> s.owner == this);
            }
        }
    }
}
