/*
 * Shows a full-screen, title-less dialog whose only message is the error text passed in the
 * "erronContant" extra. onCreate binds the guard-dialog layout, hides the "my guard" section,
 * blanks the name and second-button label, hides the first button and sets a fixed head image. The
 * shared click listener opens the gift shop from the first button and closes the dialog from
 * either button.
 */
package com.evnelix.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.evnelix.R;
import com.evnelix.chat.activity.GiftShopActivity;
import com.evnelix.common.circle.ImageDisplayer;

public class UserAccountErrorDialog extends Activity {

	
	
	private LinearLayout firstButtonLayout, secondButtonLayout;
	private RelativeLayout myGuardLayout;

	private TextView nameText, contactText, secondButtonText, firstButtonText;

	private ImageView headImage, myHeadImage;
	

	String errorMessage = "";

	/**
	 * Image-loader options: the default header shows while loading and on failure, images are
	 * cached in memory and on disk, and they are scaled exactly to the view.
	 */
	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ms_common_def_header)
			.showImageOnFail(R.drawable.ms_common_def_header).cacheInMemory(true)
			.cacheOnDisc(true).displayer(new ImageDisplayer()).imageScaleType(ImageScaleType.EXACTLY)
			.build();


	private String emptyText = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.guard_dialog_layout);

		// The text is used as given and no default is applied, so whatever the launcher passed
		// becomes the message below.
		errorMessage = getIntent().getStringExtra("erronContant");

	
			nameText = (TextView) findViewById(R.id.txt_gruard_name);
			contactText = (TextView) findViewById(R.id.txt_gurad_contact);
			secondButtonText = (TextView) findViewById(R.id.txt_gurad_btn_two);
			firstButtonText = (TextView) findViewById(R.id.txt_gurad_btn_one);
			headImage = (ImageView) findViewById(R.id.img_guard_head);
			myHeadImage = (ImageView) findViewById(R.id.img_my_guard_head);

			firstButtonLayout = (LinearLayout) findViewById(R.id.layout_btn1);
			secondButtonLayout = (LinearLayout) findViewById(R.id.layout_btn2);
			myGuardLayout = (RelativeLayout) findViewById(R.id.relative_my_guard);
			firstButtonLayout.setOnClickListener(clickListener);
			secondButtonLayout.setOnClickListener(clickListener);
			// Removing the guard section with GONE also frees its space in the layout.
			myGuardLayout.setVisibility(View.GONE);
			nameText.setText("");
			contactText.setText(errorMessage);
				// INVISIBLE rather than GONE keeps the first button's space, so the second button
				// keeps its place in the row.
				firstButtonLayout.setVisibility(View.INVISIBLE);
		
			secondButtonText.setText("");
			// The head image is set as the background, not as the image source, so it fills the
			// view's background area.
			headImage.setBackgroundResource(R.drawable.xiaomo);

		
	}

	
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_btn1:
				// The shop is started from this dialog's own context before the dialog closes.
				Intent intent2 = new Intent(UserAccountErrorDialog.this,  GiftShopActivity.class);
				UserAccountErrorDialog.this.startActivity(intent2);
				// falls through: the dialog also closes
			case R.id.layout_btn2:
					UserAccountErrorDialog.this.finish();
				
				break;
			default:
				break;
			}
		}

		

	};

	
}
