package com.meizu.cloud.pushsdk.platform.message;

/**
 * Stand-in for the closed Meizu push SDK (com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus):
 * the result of an unregistration.
 */
public class UnRegisterStatus {
    private final boolean unRegisterSuccess;

    public UnRegisterStatus(boolean unRegisterSuccess) {
        this.unRegisterSuccess = unRegisterSuccess;
    }

    @Override
    public String toString() {
        return "UnRegisterStatus{unRegisterSuccess=" + unRegisterSuccess + "}";
    }
}
