/*
 * Lets the user pick an occupation in a two-level ViewMiddle selector and returns the choice to
 * the caller with result code 4. The incoming job is preselected: a value of the form A-B is split
 * on the dash and selects A then B, the single values 学生 and 无 select themselves at both levels,
 * and anything else selects 0 and 0.
 */
package com.evnelix.more.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.evnelix.R;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.more.view.layout.ViewMiddle;
import com.evnelix.more.view.layout.ViewMiddle.AreaSelectListener;
import com.evnelix.view.BaseActivity;
import com.evnelix.view.activity.UserBaseInfoActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择职业
 */
public class SetJobActivity extends BaseActivity implements OnClickListener{
	
	String job;
	
	private ViewMiddle middleView;	
	private List<Object> objectItems = new ArrayList<Object>();
	private ArrayList<String> stringItems = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_job_layout1);
		
		job = getIntent().getStringExtra("job");
		
		middleView = (ViewMiddle)findViewById(R.id.view_middle);
		if (!ConstellationUtils.isBlank(job)) {
			if (job.contains("-")) {
				String[] str = job.split("-");
				AppLogs.logWarnWithTag("appdebug", "选择项为"+str[0]+","+str[1]);
				if (str.length > 0) {
					middleView.selectArea(str[0], str[1]);
				} else {
					middleView.selectArea("0", "0");
				}
			} else {
				if (job.equals("学生")) {
					middleView.selectArea("学生","学生");
				} else if (job.equals("无")) {
					middleView.selectArea("无","无");
				} else {
					middleView.selectArea("0","0");
				}
			}
		} else {
			middleView.selectArea("0","0");
		}
		middleView.setSelectListener(new AreaSelectListener() {

			@Override
			public void onSelect(String showText) {
				if (!ConstellationUtils.isBlank(showText)) {
					// Picking the incoming job again closes without a result; a blank selection is
					// ignored and the screen stays open.
					if (showText.equals(job)) {
						finish();
					} else {
						Intent intent = new Intent(SetJobActivity.this,UserBaseInfoActivity.class);
						intent.putExtra("job", showText);
						setResult(4, intent);
						finish();
					}
				}
			}
		});
		
	}
	
	/**
	 * Only the left button is handled, and it closes the screen without a result.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.leftButton:
			this.finish();
			break;
		}
	}
}
