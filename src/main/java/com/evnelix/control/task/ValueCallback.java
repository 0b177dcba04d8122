/*
 * Callback reporting a completion with an int status and an arbitrary data object.
 */
package com.evnelix.control.task;

public  interface ValueCallback {
	
	public void onResult(int status,  Object data );

}
