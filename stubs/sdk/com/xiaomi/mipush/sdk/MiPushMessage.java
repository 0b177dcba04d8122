package com.xiaomi.mipush.sdk;

/**
 * Stand-in for the closed Xiaomi push SDK (com.xiaomi.mipush.sdk.MiPushMessage): a pushed message.
 */
public class MiPushMessage {
    private final String topic;
    private final String alias;
    private final String content;

    public MiPushMessage(String topic, String alias, String content) {
        this.topic = topic;
        this.alias = alias;
        this.content = content;
    }

    public String getTopic() {
        return topic;
    }

    public String getAlias() {
        return alias;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "MiPushMessage{topic=" + topic + ", alias=" + alias + ", content=" + content + "}";
    }
}
