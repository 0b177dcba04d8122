/*
 * Callback contract that reports a result tagged with an integer id, alone or together with two
 * extra argument values.
 */
package com.evnelix.common.callback;

public interface ResultListener {
    void onResult(int id, Object result);
    void onResultWithArgs(int id, Object argu1, Object argu2, Object result);
}
