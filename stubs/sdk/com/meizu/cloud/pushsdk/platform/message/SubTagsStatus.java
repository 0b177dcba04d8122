package com.meizu.cloud.pushsdk.platform.message;

/**
 * Stand-in for the closed Meizu push SDK (com.meizu.cloud.pushsdk.platform.message.SubTagsStatus): a status the
 * app only posts to EventBus and logs.
 */
public class SubTagsStatus {
}
