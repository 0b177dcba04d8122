/*
 * Callback contract with a single no-argument completion notice.
 */
package com.evnelix.common.callback;

public interface SimpleCallback {

    void onComplete();

}
