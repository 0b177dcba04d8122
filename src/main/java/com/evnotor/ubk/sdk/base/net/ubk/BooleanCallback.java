package com.evnotor.ubk.sdk.base.net.ubk;

/**
 * Callback for requests that end in a success flag. Failures arrive through onError.
 */
public interface BooleanCallback extends ResultCallback {
    public abstract void onResult(Boolean result);
}
