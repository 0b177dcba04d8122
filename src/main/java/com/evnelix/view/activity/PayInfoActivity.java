/*
 * Static payment information screen whose only behavior is to close itself when its return button
 * is pressed.
 */
package com.evnelix.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evnelix.R;
import com.evnelix.view.BaseActivity;

public class PayInfoActivity extends BaseActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.pay_info_layout);
		// The field is declared at the end of the class but assigned here, before its listener is
		// attached.
		returnButton = (Button) findViewById(R.id.view_pay_liaodou_button_return_info);
		
		returnButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private Button returnButton;
}
