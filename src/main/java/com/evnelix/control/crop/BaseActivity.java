/*
 * Activity base class that keeps its own list of LifecycleListener objects and forwards onStart,
 * onPause and onDestroy to each of them in registration order, after the superclass call has run.
 */
package com.evnelix.control.crop;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

public class BaseActivity extends Activity {
  private final ArrayList<LifecycleListener> listeners = new ArrayList<LifecycleListener>();

  /**
   * contains compares with equals, so adding the same listener twice keeps one entry and gives one
   * callback per event.
   */
  public final void addListener(LifecycleListener listener) {
    if (!listeners.contains(listener))
      listeners.add(listener);
  }

  public final void removeListener(LifecycleListener listener) {
    listeners.remove(listener);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    for(LifecycleListener listener: listeners) {

    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Listeners must not add or remove listeners from inside a callback, because the for-each
    // iterator over the ArrayList would throw ConcurrentModificationException.
    for(LifecycleListener listener: listeners) {
      listener.onDestroy2();
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    for(LifecycleListener listener: listeners) {
      listener.onStart2();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    for(LifecycleListener listener: listeners) {
      listener.onPause2();
    }
  }

  public interface LifecycleListener {
    void onDestroy2();
    void onStart2();
    void onPause2();
  }

  public static class LifecycleAdapter implements LifecycleListener {
    public void onDestroy2() { }
    public void onStart2() { }
    public void onPause2() { }
  }
}
