package com.meizu.cloud.pushsdk.platform.message;

/**
 * Stand-in for the closed Meizu push SDK (com.meizu.cloud.pushsdk.platform.message.RegisterStatus): the
 * result of a registration, with the push id.
 */
public class RegisterStatus {
    private final String pushId;

    public RegisterStatus(String pushId) {
        this.pushId = pushId;
    }

    public String getPushId() {
        return pushId;
    }

    @Override
    public String toString() {
        return "RegisterStatus{pushId=" + pushId + "}";
    }
}
