/*
 * Lists the guards of the user passed in the "UserInfo" extra, read from local storage for the
 * logged-in account. Tapping a guard opens that person's profile screen, and onClick handles the
 * back and help buttons.
 */
package com.evnelix.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrerel.http.NetState;
import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.R;
import com.evnelix.common.util.DisplayUtils;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.toast.DialogUtil;
import com.evnelix.more.adapter.UserGuardAdapter;
import com.evnelix.nearby.entity.UserBaseInfo;
import com.evnelix.nearby.view.UserInfoDetailActivity;
import com.evnelix.user.dao.UserGuardDao;
import com.evnelix.user.model.UserGuardInfo;
import com.evnelix.user.model.UserInfo;
import com.evnelix.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class GuardListActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout titleLayout;
	private ListView guardList;
	private Button backButton;
	private TextView titleView;
	private Button rightButton = null;

	private UserGuardAdapter adapter;
	List<UserGuardInfo> guards = new ArrayList<UserGuardInfo>();
	UserInfo userInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_guard_list);

		userInfo = (UserInfo) getIntent().getSerializableExtra("UserInfo");
		if (userInfo != null) {
			// The store is opened for the logged-in account, taken from the saved "userid"
			// preference, and queried for the viewed user's guards; with no extra, guards stays an
			// empty list.
			guards = UserGuardDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid")).getGuards(userInfo.getUserid());
		}

		backButton = (Button) findViewById(R.id.button_left);
		rightButton = (Button) findViewById(R.id.btn_right);
		titleView = (TextView) findViewById(R.id.tv_title_center);
		// With no user passed in, the title falls back to the "unknown" placeholder text.
		titleView.setText(userInfo != null ? userInfo.getNickname() : "未知");
		titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		// Gives the title bar 5 dp of padding on the left and 12 dp on the right, converted to
		// pixels.
		titleLayout.setPadding(DisplayUtils.dpToPx(ApplicationBase.instance, 5.0F), 0, DisplayUtils.dpToPx(ApplicationBase.instance, 12.0F), 0);
		guardList = (ListView) findViewById(R.id.plv_guard_user_list);
		adapter = new UserGuardAdapter(this, guards);
		guardList.setAdapter(adapter);

		guardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Builds a minimal profile from the guard's id, avatar and nickname; the distance
				// extra is whatever a new UserBaseInfo holds by default.
				UserGuardInfo gudUserInfo = (UserGuardInfo) arg0.getItemAtPosition(arg2);

				UserBaseInfo userBaseInfo = new UserBaseInfo();
				userBaseInfo.setUserid(gudUserInfo.getUserid());
				userBaseInfo.setAvatar(gudUserInfo.getAvatar());
				userBaseInfo.setNickname(gudUserInfo.getNickname());
				Intent intent = new Intent(GuardListActivity.this, UserInfoDetailActivity.class);
				intent.putExtra("distance", userBaseInfo.getDistance());
				intent.putExtra("userid", userBaseInfo.getUserid());
				intent.putExtra("userInfo", userBaseInfo);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_left:
			finish();
			break;
		case R.id.btn_right:
		{
			// With no network connection, a toast is shown and the help page is not opened.
			if(!NetState.checkNetConnection()){
				DialogUtil.showToast(this, null, "网络异常，请检查网络",1);
				return;
			}
			
			Intent i = new Intent(this, SetHelpActivity.class);
			i.putExtra("helpName","watch");
			startActivityWithAnim(i);
			break;
		}
		default:
			break;
		}
	}
}
