/*
 * Single-method listener that EventDispatcher calls with each dispatched EventArgs.
 */
package com.evnelix.control.task;

import java.util.EventListener;

public interface EventCallback   extends  EventListener{
	public void onEvent(EventArgs pe);
}
