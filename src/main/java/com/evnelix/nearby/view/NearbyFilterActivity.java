/*
 * Lets the user pick list filters (sex, same city or all areas, with or without an avatar) or look
 * up a user by number. Each filter tap saves the choice to preferences or to the static
 * AnchorsAcivity.sexFilter, sets result -1 (Activity.RESULT_OK) and closes at once, so one visit
 * changes one filter. A search starts UserIdLookupTask with the typed text, and its reply comes
 * back through onResult, which opens the user's detail page or shows a message dialog. nearFlag
 * decides which preference key holds the avatar choice, for both reading it in onCreate and
 * writing it in the click handler.
 */
package com.evnelix.nearby.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.R;
import com.evnelix.anchors.view.activity.AnchorsAcivity;
import com.evnelix.common.dialog.CustomizeDialog2;
import com.evnelix.common.dialog.CustomzieHelp.DialogType;
import com.evnelix.common.dialog.WaitDialog;
import com.evnelix.control.init.SharedPrefsHelper;
import com.evnelix.control.tools.EventTracker;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.model.net.NetworkUtils;
import com.evnelix.nearby.task.UserIdLookupTask;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.entity.NearTitleEntity;
import com.evnelix.view.BaseActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

/**
 * 全部筛选界面/查找好友
 */
public class NearbyFilterActivity extends BaseActivity implements TaskCallback {
	private TextView noLimitSexButton;
	private TextView boySexButton;
	private TextView girlSexButton;
	private Button backButton;
	private TextView searchButton;
	private EditText searchEdit;
	private TextView cityButton;
	private TextView cityNoLimitButton;
	/**
	 * A new dialog is made on every search tap and dismissed in onResult, whatever the reply.
	 */
	private WaitDialog loadingDialog6;
	/**
	 * The sex filter the screen opened with (AnchorsAcivity.sexFilter), compared in the city
	 * handlers.
	 */
	private int sexFilter=0;
	private TextView photoAllButton;
	private TextView photoButton;
	/**
	 * 0 means all users, 1 means only users with an avatar; it only drives the initial highlight.
	 */
	private int avatarStatus=0;
	private LinearLayout cityTitleLayout;
	private RelativeLayout cityButtonBox;
	private TextView cityTitleLine;
	/**
	 * "0" selects the "avatarstatus" preference key, and any other value selects
	 * "avatarstatus_near".
	 */
	String nearFlag = "0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby_filter);
		// RankingActivity starts this screen without "isNear"; the default "0" then stays.
		if (getIntent().getStringExtra("isNear") != null) nearFlag = getIntent().getStringExtra("isNear");
		sexFilter = AnchorsAcivity.sexFilter;
		cityTitleLayout = (LinearLayout) findViewById(R.id.city_title);
		cityButtonBox = (RelativeLayout) findViewById(R.id.city_button_box);
		cityTitleLine = (TextView) findViewById(R.id.city_title_below_line);
		// 头像
		photoButton = (TextView) findViewById(R.id.photo_button);
		photoAllButton = (TextView) findViewById(R.id.photo_button_all);
		photoButton.setOnClickListener(filterClickListener);
		photoAllButton.setOnClickListener(filterClickListener);
		// 女
		girlSexButton = (TextView) findViewById(R.id.sex_button_girl);
		girlSexButton.setOnClickListener(filterClickListener);
		// 男
		boySexButton = (TextView) findViewById(R.id.sex_button_boy);
		boySexButton.setOnClickListener(filterClickListener);
		// 性别不限
		noLimitSexButton = (TextView) findViewById(R.id.sex_button_nolimit);
		noLimitSexButton.setOnClickListener(filterClickListener);
		// 返回
		backButton = (Button) findViewById(R.id.leftButton);
		backButton.setOnClickListener(filterClickListener);
		// 查找好友按钮
		searchButton = (TextView) findViewById(R.id.search_button);
		searchButton.setOnClickListener(filterClickListener);
		// 同城按钮
		cityButton = (TextView) findViewById(R.id.city_button);
		cityButton.setOnClickListener(filterClickListener);
		// 全区域按钮
		cityNoLimitButton = (TextView) findViewById(R.id.city_button_nolimit);
		cityNoLimitButton.setOnClickListener(filterClickListener);
		searchEdit = (EditText) findViewById(R.id.search_edit);
		// The search button is enabled only for 1 to 9 characters; an empty field or a
		// 10-character entry disables it and switches to the grey background.
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if ((searchEdit.getText().toString().length() > 0)&&(searchEdit.getText().toString().length() <= 9)) {
					searchButton.setBackgroundResource(R.drawable.nearby_button_bg2);
					searchButton.setEnabled(true);
				} else {
					searchButton.setBackgroundResource(R.drawable.nearby_button_bg4);
					searchButton.setEnabled(false);
				}

			}
		});
		//设置选中状态
		if(AnchorsAcivity.sexFilter==1){
			highlight(boySexButton);
		}else if(AnchorsAcivity.sexFilter==2){
			highlight(girlSexButton);
		}else if(AnchorsAcivity.sexFilter==0){
			highlight(noLimitSexButton);
		}
		// The city row highlights "same city" only when the saved flag is exactly 1; any other
		// stored value shows "all areas".
		if (SharePreferenceHelp.getInstance(this).getIntValue("onecity")==1) {
			highlight(cityButton);
		}else{
			highlight(cityNoLimitButton);
		}
		if (nearFlag.equals("0")) {
			avatarStatus = SharePreferenceHelp.getInstance(this).getIntValue("avatarstatus", 0);
		} else {
			avatarStatus = SharePreferenceHelp.getInstance(this).getIntValue("avatarstatus_near", 0);
		}
		if (avatarStatus==0) {
			highlight(photoAllButton);
		} else {
			highlight(photoButton);
		}
		// When the stored "nearlist" JSON holds more than one entry, the city title, line and
		// buttons are hidden; a blank string, null parse result or a list of one keeps them.
		String data = SharedPrefsHelper.getString("nearlist", "");
		if (!ConstellationUtils.isBlank(data)) {
			Gson gson = new Gson();
			Type type = new TypeToken<ArrayList<NearTitleEntity>>() {}.getType();
			ArrayList<NearTitleEntity> data_arr = gson.fromJson(data, type);
			if (data_arr !=null && data_arr.size() > 1) {
				cityTitleLayout.setVisibility(View.GONE);
				cityTitleLine.setVisibility(View.GONE);
				cityButtonBox.setVisibility(View.GONE);
			}
		}

	}
	/**
	 * Marks a button as chosen with white text and the selected state; the click handler undoes
	 * this for the others with #343434 text and setSelected(false).
	 */
	private static void highlight(TextView tv){
		tv.setTextColor(Color.parseColor("#ffffff"));
		tv.setSelected(true);
	}
	private OnClickListener filterClickListener=new OnClickListener(){
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.sex_button_girl){//女（sexfilter:2） 
				highlight(girlSexButton);
				boySexButton.setTextColor(Color.parseColor("#343434"));
				boySexButton.setSelected(false);
				noLimitSexButton.setTextColor(Color.parseColor("#343434"));
				noLimitSexButton.setSelected(false);
				Intent intent = new Intent();
				// The choice lives in the static field read the next time this screen opens, and
				// in "selectSex_near"; the returned intent carries no extras.
				AnchorsAcivity.sexFilter=2;
				SharedPrefsHelper.saveInt("selectSex_near", 2);
				setResult(-1, intent);
				finish();
			}else if(v.getId()==R.id.sex_button_boy){//男（sexfilter:1） 
				highlight(boySexButton);
				girlSexButton.setTextColor(Color.parseColor("#343434"));
				girlSexButton.setSelected(false);
				noLimitSexButton.setTextColor(Color.parseColor("#343434"));
				noLimitSexButton.setSelected(false);
				Intent intent = new Intent();
				AnchorsAcivity.sexFilter=1;
				SharedPrefsHelper.saveInt("selectSex_near", 1);
				setResult(-1, intent);
				finish();
			}else if(v.getId()==R.id.sex_button_nolimit){		//不限
				highlight(noLimitSexButton);
				boySexButton.setTextColor(Color.parseColor("#343434"));
				boySexButton.setSelected(false);
				girlSexButton.setTextColor(Color.parseColor("#343434"));
				girlSexButton.setSelected(false);
				Intent intent = new Intent();
				AnchorsAcivity.sexFilter=0;
				SharedPrefsHelper.saveInt("selectSex_near", 0);
				setResult(-1, intent);
				finish();
			}else if(v.getId()==R.id.leftButton){		//返回
				// Finishing without setResult returns the default canceled result, so the caller
				// sees no filter change.
				NearbyFilterActivity.this.finish();
			}
			else if(v.getId()==R.id.search_button){		//点击搜索
				// Without a network, no task starts and only an info dialog appears.
				if (NetworkUtils.isNetworkAvailable()) {	
					loadingDialog6 = new WaitDialog(NearbyFilterActivity.this);
					loadingDialog6.shrinkToSquare();
					loadingDialog6.show();
					// The task reports back to this activity through TaskCallback.onResult.
					new UserIdLookupTask(NearbyFilterActivity.this).execute(new String[]{searchEdit.getText().toString()});
				} else {
					CustomizeDialog2 customizeDialogs = new CustomizeDialog2(
							NearbyFilterActivity.this);
					customizeDialogs.setTitle("温馨提示");
					customizeDialogs.setMessageCenter("网络异常，请检查网络");
					customizeDialogs.setButtons(DialogType.ok);
					customizeDialogs.setButtonTexts("知道了", "", "");
					customizeDialogs.show();
				}
			}
			else if(v.getId()==R.id.city_button){//同城
				// The city choice is stored as "onecity" 1 here and 0 in the all-areas branch, the
				// same key onCreate reads for its highlight.
				EventTracker.trackEvent(73);
				SharePreferenceHelp
				.getInstance(NearbyFilterActivity.this)
				.setIntValue(
						"onecity", 1);
				highlight(cityButton);
				cityNoLimitButton.setTextColor(Color.parseColor("#343434"));
				cityNoLimitButton.setSelected(false);
				Intent intent = new Intent();
				// The sex filter this screen opened with is sent back in a different code: filter
				// 1 becomes extra 2, filter 2 becomes extra 1, and anything else, including 0,
				// becomes 3.
				if(sexFilter==1){
					intent.putExtra("sex", 2);
				}else if(sexFilter==2){
					intent.putExtra("sex", 1);
				}else{
					intent.putExtra("sex", 3);
				}
				setResult(-1, intent);
				finish();
			}else if(v.getId()==R.id.city_button_nolimit){//全区域
				SharePreferenceHelp
				.getInstance(NearbyFilterActivity.this)
				.setIntValue(
						"onecity", 0);
				highlight(cityNoLimitButton);
				cityButton.setTextColor(Color.parseColor("#343434"));
				cityButton.setSelected(false);
				Intent intent = new Intent();
				// Same sex-to-extra mapping as the same-city branch, so either city choice returns
				// the current sex filter.
				if(sexFilter==1){
					intent.putExtra("sex", 2);
				}else if(sexFilter==2){
					intent.putExtra("sex", 1);
				}else{
					intent.putExtra("sex", 3);
				}
				setResult(-1, intent);
				finish();
			} else if(v.getId()==R.id.photo_button_all){//全部
				highlight(photoAllButton);
				photoButton.setTextColor(Color.parseColor("#343434"));
				photoButton.setSelected(false);
				Intent intent = new Intent();
				// The avatar choice is saved to the preference that onCreate reads, and returned
				// as an extra.
				SharePreferenceHelp.getInstance(NearbyFilterActivity.this).setIntValue(nearFlag.equals("0") ? "avatarstatus" : "avatarstatus_near", 0);
				intent.putExtra("avatarstatus", 0);
				setResult(-1, intent);
				finish();
			}else if(v.getId()==R.id.photo_button){//有头像
				highlight(photoButton);
				photoAllButton.setTextColor(Color.parseColor("#343434"));
				photoAllButton.setSelected(false);
				Intent intent = new Intent();
				SharePreferenceHelp.getInstance(NearbyFilterActivity.this).setIntValue(nearFlag.equals("0") ? "avatarstatus" : "avatarstatus_near", 1);
				// The extra is 1 for "with avatar" and 0 for "all", the same values saved in the
				// preference.
				intent.putExtra("avatarstatus", 1);
				setResult(-1, intent);
				finish();
			}    
		}
		
	};
	/**
	 * Handles only task id 1; other ids are ignored. Each branch dismisses the wait dialog if it
	 * is still showing before acting.
	 */
	@Override
	public void onResult(int taskID, Map<String, Object> result) {
		if(taskID==1){
			String[] results=(String[]) result.get("result");
			
			// results[0] holds the found user id; null or "0" means no match, and the status code
			// in results[1] is checked next.
			if (results[0] != null && !results[0].equals("0")) {
				if (loadingDialog6!=null&& loadingDialog6.isShowing()) {
					loadingDialog6.dismiss();
				}
				Intent intent=new Intent(NearbyFilterActivity.this,UserInfoDetailActivity.class);
					intent.putExtra("userid", results[0]);
				startActivity(intent);
			} else if (results[1] != null && results[1].equals("404")) {
				if (loadingDialog6!=null&& loadingDialog6.isShowing()) {
					loadingDialog6.dismiss();
				}
				CustomizeDialog2 customizeDialogs = new CustomizeDialog2(
						this);
				customizeDialogs.setTitle("温馨提示");
				customizeDialogs.setMessageCenter(results[2]);
				customizeDialogs.setButtons(DialogType.ok);
				customizeDialogs.setButtonTexts("知道了", "", "");
				customizeDialogs.show();
			} else if (results[1] != null && (results[1].equals("500") || results[1].equals("502"))) {
				if (loadingDialog6 !=null&&loadingDialog6.isShowing()) {
					loadingDialog6.dismiss();
				}
				CustomizeDialog2 customizeDialogs = new CustomizeDialog2(
						this);
				customizeDialogs.setTitle("温馨提示");
				customizeDialogs.setMessageCenter(results[2]);
				customizeDialogs.setButtons(DialogType.ok);
				customizeDialogs.setButtonTexts("知道了", "", "");
				customizeDialogs.show();
			} else {
				if (loadingDialog6!=null&& loadingDialog6.isShowing()) {
					loadingDialog6.dismiss();
				}
				CustomizeDialog2 customizeDialogs = new CustomizeDialog2(
						this);
				customizeDialogs.setTitle("温馨提示");
				customizeDialogs.setMessageCenter("聊吧号不存在");
				customizeDialogs.setButtons(DialogType.ok);
				customizeDialogs.setButtonTexts("知道了", "", "");
				customizeDialogs.show();
			}
		}
	}
}
