package com.evnotor.ubk.sdk.base.net.ubk;

/**
 * Wraps the underlying cause of a network failure.
 */
public class NetworkException extends Exception {
    public NetworkException(Throwable throwable) {
        super(throwable);
    }
}
