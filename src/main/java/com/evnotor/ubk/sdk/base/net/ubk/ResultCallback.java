package com.evnotor.ubk.sdk.base.net.ubk;

/**
 * Base callback type that reports only failures.
 */
public interface ResultCallback {
    public abstract void onError(NetworkException e);
}
