/*
 * Extends ResultCallback with a callback receiving an ImageRequest and an immediacy flag.
 */
package com.evnotor.ubk.sdk.base.net;

import com.evnotor.ubk.sdk.base.net.ubk.ResultCallback;

public interface ImageListener extends ResultCallback{

    void onResponse(ImageRequest response, boolean isImmediate);


}
