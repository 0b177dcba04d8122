/*
 * Reports a request outcome as either a response string or an integer error code.
 */
package com.evnotor.ubk.sdk.base.net;

public interface ResponseCallback {

    public void onSuccess(String response);

    public void onError(int errorCode);
}
