/*
 * Receives the text of each MQTT message that AWSIOTHandler decodes as UTF-8.
 */
package com.brirafen.twice.AWS;

public interface AWSIOTEventCallback {
    void onEvent(String message);
}
