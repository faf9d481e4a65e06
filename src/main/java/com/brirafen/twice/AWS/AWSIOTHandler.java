/*
 * Connects to AWS IoT over MQTT and passes the text messages on one topic to an
 * AWSIOTEventCallback. The flow is asynchronous: startIoT picks a random client id and initializes
 * AWSMobileClient, and on success initIoTClient builds the MQTT manager and an IoT client. It then
 * calls connectAwsIotByUnAuth, which connects with Cognito credentials. Every connection status
 * change runs subscribe on the UI thread, and subscribe's handler decodes each payload and calls
 * the callback. The context, clientId and mqttManager fields are filled in along this path, so
 * publish, subscribe and disconnectMqtt rely on startIoT having finished first.
 */
package com.brirafen.twice.AWS;

import android.content.Context;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.Callback;
import com.amazonaws.mobile.client.UserStateDetails;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttLastWillAndTestament;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttNewMessageCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;
import com.amazonaws.regions.Region;
import com.amazonaws.services.iot.AWSIotClient;
import com.brirafen.twice.Base.BaseActivity;
import com.brirafen.twice.Base.Constants;

import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.util.UUID;

public class AWSIOTHandler extends BaseActivity {
    static final String LOG_TAG = "com.brirafen.twice.AWS.AWSIOTHandler";
    /**
     * Set by startIoT. initIoTClient and connectAwsIotByUnAuth read it to get the application
     * context for the credential providers.
     */
    private Context context = null;
    KeyStore clientKeyStore = null;
    String keystorePath;
    /**
     * Called on the UI thread once for each message that arrives on the subscribed topic.
     */
    AWSIOTEventCallback mIOTCallBack;
    /**
     * Stays null until initIoTClient runs. A call to publish, subscribe, connect or disconnectMqtt
     * before then throws a NullPointerException inside its try block, which is caught and only
     * logged.
     */
    AWSIotMqttManager mqttManager;
    /**
     * A fresh random UUID on every startIoT call, so each start connects under a new MQTT client
     * identity.
     */
    String clientId;
    AWSIotClient mIotAndroidClient;

    /**
     * Only stores the callback; nothing is initialized or connected until startIoT is called.
     */
    public AWSIOTHandler(AWSIOTEventCallback callback) {
        this.mIOTCallBack = callback;
    }

    /**
     * Returns at once; the client build and the connection happen later, in the initialize
     * callback.
     */
    public void startIoT(Context context) {
        // MQTT Client
        clientId = UUID.randomUUID().toString();

        this.context = context;

        // If initialization fails, the error is only logged and no MQTT manager is created, so
        // later calls hit the null case described on mqttManager.
        AWSMobileClient.getInstance().initialize(context, new Callback<UserStateDetails>() {
            @Override
            public void onResult(UserStateDetails userStateDetails) {
                initIoTClient();
            }

            @Override
            public void onError(Exception e) {
                Log.e(LOG_TAG, "onError: ", e);
            }
        });
    }

    /**
     * Runs from the AWSMobileClient success callback. The keep-alive and last will are set before
     * any connect call, because both are sent as part of the MQTT connection handshake.
     */
    void initIoTClient() {
        Region region = Region.getRegion(Constants.MY_REGION);

        // MQTT Client
        mqttManager = new AWSIotMqttManager(clientId, Constants.MY_ENDPOINT);
        // Set keepalive to 10 seconds.  Will recognize disconnects more quickly but will also send
        // MQTT pings every 10 seconds.
        mqttManager.setKeepAlive(10);

        // Set Last Will and Testament for MQTT.  On an unclean disconnect (loss of connection)
        // AWS IoT will publish this message to alert other clients.
        AWSIotMqttLastWillAndTestament lwt = new AWSIotMqttLastWillAndTestament(Constants.TWICE_TOPIC,
                "Android client lost connection", AWSIotMqttQos.QOS0);
        mqttManager.setMqttLastWillAndTestament(lwt);

        // This provider only feeds mIotAndroidClient; the MQTT connection uses a separate provider
        // built in connectAwsIotByUnAuth.
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                context.getApplicationContext(), // get the context for the application
                Constants.COGNITO_POOL_ID, // Identity Pool ID
                Constants.MY_REGION // 리전을 지정하시면 됩니다.
        );

        // IoT Client (for creation of certificate if needed)
        mIotAndroidClient = new AWSIotClient(credentialsProvider);
        mIotAndroidClient.setRegion(region);

        // The connection starts as soon as the clients are built, so a successful startIoT ends in
        // a subscription without any further call.
        connectAwsIotByUnAuth();
    }

    /**
     * Connects with unauthenticated Cognito identity credentials from the same pool and region
     * used in initIoTClient.
     */
    public void connectAwsIotByUnAuth() {
        Log.d(LOG_TAG, "clientId = " + clientId);

        try {
            CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                    context.getApplicationContext(),
                    Constants.COGNITO_POOL_ID, // 인증되지 않은 ID 풀 ID
                    Constants.MY_REGION                                      // 리전을 지정하시면 됩니다.
            );

            // The status callback fires on every transition (for example connecting, connected,
            // reconnecting, connection lost) and runs off the main thread.
            mqttManager.connect(credentialsProvider, new AWSIotMqttClientStatusCallback() {
                @Override
                public void onStatusChanged(final AWSIotMqttClientStatus status,
                                            final Throwable throwable) {
                    Log.d(LOG_TAG, "Status = " + String.valueOf(status));

                    // Moves the handling to the UI thread. subscribe runs on every status change,
                    // including ones that come with a throwable.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (throwable != null) {
                                Log.e(LOG_TAG, "Connection error.", throwable);
                            }

                            subscribe();
                        }
                    });
                }
            });
        } catch (Exception e) {
            Log.e(LOG_TAG, "Connection error.", e);
        }
    }


    /**
     * Works like connectAwsIotByUnAuth but authenticates with the certificate key store in
     * clientKeyStore instead of Cognito.
     */
    public void connect() {
        Log.d(LOG_TAG, "clientId = " + clientId);

        try {
            mqttManager.connect(clientKeyStore, new AWSIotMqttClientStatusCallback() {
                @Override
                public void onStatusChanged(final AWSIotMqttClientStatus status,
                                            final Throwable throwable) {
                    Log.d(LOG_TAG, "Status = " + String.valueOf(status));

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (throwable != null) {
                                Log.e(LOG_TAG, "Connection error.", throwable);
                            }

                            subscribe();
                        }
                    });
                }
            });
        } catch (final Exception e) {
            Log.e(LOG_TAG, "Connection error.", e);
        }
    }


    /**
     * Subscribes to the single shared topic at QoS 0, so each message is delivered at most once,
     * with no retry.
     */
    public void subscribe() {
        AWSIotMqttQos mqttQos = AWSIotMqttQos.QOS0;
        final String topic = Constants.TWICE_TOPIC;

        Log.d(LOG_TAG, "topic = " + topic);

        try {
            mqttManager.subscribeToTopic(topic, mqttQos,
                    new AWSIotMqttNewMessageCallback() {
                        @Override
                        public void onMessageArrived(final String topic, final byte[] data) {
                            // The message callback arrives on an MQTT thread; posting here means
                            // mIOTCallBack always runs on the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // UTF-8 is a charset that every Java platform must
                                        // support, so in practice the catch below does not trigger
                                        // for this name.
                                        String message = new String(data, "UTF-8");
                                        Log.d(LOG_TAG, "Message arrived:");
                                        Log.d(LOG_TAG, "   Topic: " + topic);
                                        Log.d(LOG_TAG, " Message: " + message);

                                        mIOTCallBack.onEvent(message);

                                    } catch (UnsupportedEncodingException e) {
                                        Log.e(LOG_TAG, "Message encoding error.", e);
                                    }
                                }
                            });
                        }
                    });
        } catch (Exception e) {
            Log.e(LOG_TAG, "Subscription error.", e);
        }
    }

    /**
     * Publishes a fixed payload at QoS 0 to the same topic this client subscribes to. Under MQTT
     * 3.1.1 the broker can deliver the message back to this client through subscribe's handler.
     */
    public void publish() {
        AWSIotMqttQos qos = AWSIotMqttQos.QOS0;
        try {
            mqttManager.publishString("", Constants.TWICE_TOPIC, qos);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Publish error.", e);
        }
    }

    /**
     * Errors, including an uninitialized mqttManager, are logged and not rethrown.
     */
    public void disconnectMqtt() {
        try {
            mqttManager.disconnect();
        } catch (Exception e) {
            Log.e(LOG_TAG, "Disconnect error.", e);
        }

    }
}
