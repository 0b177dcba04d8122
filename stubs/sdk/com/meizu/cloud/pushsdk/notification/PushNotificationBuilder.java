package com.meizu.cloud.pushsdk.notification;

/**
 * Stand-in for the closed Meizu push SDK (com.meizu.cloud.pushsdk.notification.PushNotificationBuilder):
 * the notification settings handed to onUpdateNotificationBuilder; the app only logs it.
 */
public class PushNotificationBuilder {
}
