/*
 * Dialog-style screen that shows one medal taken from the launching intent: its name, description,
 * lit icon and the extra reward it grants. The reward line names the medal's charm value with a
 * unit chosen from the stored and logged-in gender, then colours the charm digits.
 */
package com.evnelix.more.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.evnelix.R;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.init.SharedPrefsHelper;
import com.evnelix.more.entity.MedalEntity;

public class MedalDialogActivity extends Activity {
	private TextView nameView,descView,charmView;
	private ImageView closeView,iconView;
	private MedalEntity medal;
	
	/**
	 * Shows the square default header while loading and on failure, and caches decoded images in
	 * memory.
	 */
	DisplayImageOptions imageOptions =new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.ms_common_def_header_square)
	.showImageOnFail(R.drawable.ms_common_def_header_square)
	.cacheInMemory(true)
	.imageScaleType(ImageScaleType.EXACTLY)
	.build();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medal_item_dialog);
		
		nameView=(TextView) findViewById(R.id.medal_name);
		descView=(TextView) findViewById(R.id.medal_desc);
		charmView=(TextView) findViewById(R.id.tv_add_charm);
		closeView=(ImageView) findViewById(R.id.img_close_dialog);
		iconView=(ImageView) findViewById(R.id.img_medal_icon);
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The intent must carry a "medal" extra; a missing one leaves medal null and the next line
		// fails.
		medal=(MedalEntity) getIntent().getSerializableExtra("medal");
		nameView.setText(medal.getName());
		descView.setText(medal.getDesc());
		// The unit is 积分 when the stored gender is "2"; otherwise 金币 when there is no login info
		// or its gender is not "2", else 积分.
		charmView.setText("点亮后额外"+medal.getCharm()+((SharedPrefsHelper.getString("mygender", "1").equals("2"))? "积分" : (ApplicationBase.loginInfo == null  ||  !ApplicationBase.loginInfo.getGender().equals("2") ?"金币":"积分")) +"奖励");
		SpannableStringBuilder builder= new SpannableStringBuilder(charmView.getText().toString());
		ForegroundColorSpan foreColor=
			    new ForegroundColorSpan(getResources().getColor(R.color.medal_name_color));
		// The span starts at 5 because the fixed prefix 点亮后额外 is five characters long, so a charm
		// of "20" colours characters 5 to 7, exactly the number.
		builder.setSpan(foreColor, 5, 5+medal.getCharm().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		charmView.setText(builder);
		ImageLoader.getInstance().displayImage(medal.getImage_lighten(), iconView, imageOptions);
	}
}
