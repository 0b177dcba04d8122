/*
 * Shows a full-screen image, then on a background thread sends a broadcast with event_tag 2, waits
 * two seconds, starts AppStartViewPager and finishes itself.
 */
package com.evnelix.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.ImageView;

import com.evnelix.R;
import com.evnelix.control.init.ActivityLauncher;
import com.evnelix.view.BaseActivity;

public class LoadindActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ImageView mImageView = new ImageView(this);
		mImageView.setImageResource(R.drawable.ms_users);
		mImageView.setAdjustViewBounds(true);
		mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		setContentView(mImageView);
		// Sleeping on a separate thread keeps the UI thread free to draw the image during the
		// wait.
		new Thread(new Runnable(){

			@Override
			public void run() {
				Intent intent = new Intent("com.evnelix.IICallService.nofince");
				intent.putExtra("event_tag", 2);
				sendBroadcast(intent);
				SystemClock.sleep(2000); 
				// AppStartViewPager routes on: guide, login, or the main tab for a stored login.
				startActivity(new Intent(LoadindActivity.this, AppStartViewPager.class));
				// Finishing removes this screen from the back stack, so Back from the next screen
				// does not return to it.
				LoadindActivity.this.finish();
			}}).start();
	}

}
