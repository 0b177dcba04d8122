/*
 * Contract for SDK modules that are initialized, fed dispatched messages, and released.
 */
package com.evnotor.ubk.sdk.core;

import android.os.Message;

public interface SdkModule {

    boolean initialize();

    boolean onMessage(Message message);

    void release();
}
