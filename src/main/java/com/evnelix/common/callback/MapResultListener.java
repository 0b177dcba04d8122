/*
 * Callback contract that hands a caller a raw map result tagged with an integer id.
 */
package com.evnelix.common.callback;

import java.util.Map;

public interface MapResultListener {
    void onMapResult(int id, @SuppressWarnings("rawtypes") Map result);
}
