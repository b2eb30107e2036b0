/*
 * Contract for showing a notification built from type, title and content.
 */
package com.lantevex.www.rnmqtt;

public interface RCTNotificationHandler {
    void showNotification(String type, String title, String content);
}
