/*
 * Starts an activity that only calls the base onCreate and sets no layout.
 */
package com.evnelix.common.activity;

import android.app.Activity;
import android.os.Bundle;

public class LiaobaBrowseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
