/*
 * Runs the first-launch intro: a swipeable four-page pager with a row of dot indicators, plus
 * register and login buttons that navigate only after AppTool.verifyStoragePermissions passes.
 * Permission outcomes come back through onRequestPermissionsResult into permissionCallback, and
 * code 100 there calls initTitleBar. Once storage permission is present, initTitleBar starts
 * GetGKIntentService to cache server config in shared preferences. When the isFirst flag is
 * already set, it also starts GetFirstService and routes to the main tab, the profile screen or
 * login. It then initializes the call SDK and starts IICallService.
 */
package com.evnelix.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obdario.pushlib.PushClient;
import com.dorrerel.interfaces.DorrerelInterface;
import com.dorrerel.tools.AppTool;
import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.R;
import com.evnelix.common.link.ApiParser;
import com.evnelix.common.service.BaseTaskIntentService;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.control.init.ActivityLauncher;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.init.AppPermissionHelper;
import com.evnelix.control.init.SharedPrefsHelper;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.model.net.HttpHelper;
import com.evnelix.model.net.ServerApi;
import com.evnelix.model.net.json.JsonHelper;
import com.evnelix.model.service.IICallService;
import com.evnelix.view.BaseActivity;
import com.evnelix.view.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The dots array and the pager's pages share indexes, so both must be built from the same list.
 */
public class AppStartViewPager extends BaseActivity implements ViewPager.OnPageChangeListener {
	private Button registerButton,loginButton;
	/**
	 * One dot per page, filled in onCreate from viewList.size(); onPageSelected indexes it by
	 * pager position.
	 */
	private ImageView[] indicatorDots;
	/**
	 * Last position reported by onPageSelected; it starts at 0 to match the pager's first page.
	 */
	private int currentPage = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpager_start);
		setContentFitsSystemWindows(false);
		getTitleBar().setStatusBarTintEnabled(false);
		PushClient.getInstance();
		PushClient.register(this);


		ViewPager viewPager = (ViewPager) findViewById(R.id.vp);
		// Page order here is both the swipe order and the order the dots appear in.
		List<View> viewList = new ArrayList<View>();
		
		LayoutInflater mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view1 = mInflater.inflate(R.layout.app_startview_one, null);
		View view2 = mInflater.inflate(R.layout.app_startview_two, null);
		View view3 = mInflater.inflate(R.layout.app_startview_three, null);
		View view4 = mInflater.inflate(R.layout.app_startview_four, null);
		
		viewList.add(view1);
		viewList.add(view2);
		viewList.add(view3);
		viewList.add(view4);
		
		ViewPagerAdapter adapter = new ViewPagerAdapter(viewList,this);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);

		LinearLayout ll = (LinearLayout) findViewById(R.id.viewpager_ll);
		// Sized from viewList, so a page added above gets its own dot without changing this loop.
		indicatorDots = new ImageView[viewList.size()];
		LinearLayout.LayoutParams params;
		for (int i = 0; i < viewList.size(); i++) {
			indicatorDots[i] = new ImageView(this);
			params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// setMargins takes pixels, so the 6-pixel gap on each side is not scaled by screen
			// density.
			params.setMargins(6, 0, 6, 0);
			indicatorDots[i].setLayoutParams(params);
			indicatorDots[i].setImageResource(R.drawable.point_normal);

			ll.addView(indicatorDots[i]);
		}
		// The pager opens on page 0 without calling onPageSelected, so the first dot is
		// highlighted by hand here.
		indicatorDots[0].setImageResource(R.drawable.point_focus);

		registerButton = (Button)findViewById(R.id.btn_register);
		loginButton = (Button)findViewById(R.id.btn_login);

		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(AppTool.verifyStoragePermissions(AppStartViewPager.this)){
					// initTitleBar reads isFirst before the next line writes it, so its routing
					// branch only runs when true was already stored.
					initTitleBar();
					// commit() writes synchronously, so the flag is stored before finish() below
					// tears this activity down.
					ApplicationBase.defaultPrefs.edit().putBoolean("isFirst", true).commit();
					Intent intent = new Intent(AppStartViewPager.this, RegisterActivity.class);
					// The registration screen receives isFrom = 0.
					intent.putExtra("isFrom", 0);
					startActivityWithAnim(intent);
					finish();
				}else{
					// Without the permission nothing navigates; the request is repeated and its
					// outcome arrives in permissionCallback.
					AppPermissionHelper.requestPermissions(AppStartViewPager.this, permissionCallback);
				}
			}
		});
		
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(AppTool.verifyStoragePermissions(AppStartViewPager.this)){
					initTitleBar();
					ApplicationBase.defaultPrefs.edit().putBoolean("isFirst", true).commit();
					startActivityWithAnim(new Intent(AppStartViewPager.this, LoginActivity.class));
					finish();
				}else{
					AppPermissionHelper.requestPermissions(AppStartViewPager.this, permissionCallback);
				}
			}
		});



		// Asks for permissions as soon as the intro shows; the outcome reaches permissionCallback
		// through onRequestPermissionsResult.
		AppPermissionHelper.requestPermissions(this, permissionCallback);
	}


	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		// Repaints every dot: for position 2 of 4, dot 2 gets point_focus and dots 0, 1 and 3 get
		// point_normal.
		for (int i = 0; i < indicatorDots.length; i++) {
			indicatorDots[i]
					.setImageResource(currentPage == i ? R.drawable.point_focus
							: R.drawable.point_normal);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The helper receives the raw arrays and reports back through permissionCallback with a
		// request code.
		AppPermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults, permissionCallback);
	}

	private AppPermissionHelper.PermissionCallback permissionCallback = new AppPermissionHelper.PermissionCallback() {
		@Override
		public void onPermissionResult(int requestCode) {
			// Codes 0 to 8 only show a toast naming the permission; 100 runs initTitleBar; any
			// other code is ignored.
			switch (requestCode) {
				case 0:
					Toast.makeText(AppStartViewPager.this, "Result Permission Grant CODE_RECORD_AUDIO", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					Toast.makeText(AppStartViewPager.this, "Result Permission Grant CODE_GET_ACCOUNTS", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(AppStartViewPager.this, "Result Permission Grant CODE_READ_PHONE_STATE", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(AppStartViewPager.this, "Result Permission Grant CODE_CALL_PHONE", Toast.LENGTH_SHORT).show();
					break;
				case 4:
					Toast.makeText(AppStartViewPager.this, "Result Permission Grant CODE_CAMERA", Toast.LENGTH_SHORT).show();
					break;
				case 5:
					Toast.makeText(AppStartViewPager.this, "Result Permission Grant CODE_ACCESS_FINE_LOCATION", Toast.LENGTH_SHORT).show();
					break;
				case 6:
					Toast.makeText(AppStartViewPager.this, "Result Permission Grant CODE_ACCESS_COARSE_LOCATION", Toast.LENGTH_SHORT).show();
					break;
				case 7:
					Toast.makeText(AppStartViewPager.this, "Result Permission Grant CODE_READ_EXTERNAL_STORAGE", Toast.LENGTH_SHORT).show();
					break;
				case 8:
					Toast.makeText(AppStartViewPager.this, "Result Permission Grant CODE_WRITE_EXTERNAL_STORAGE", Toast.LENGTH_SHORT).show();
					break;
				case 100:
					// initTitleBar checks storage permission itself, so this does nothing if it is
					// still missing.
					initTitleBar();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Called on code 100 and from each button; each call that passes the storage check starts its
	 * services again, and the isFirst branch also finishes this activity.
	 */
	public final void initTitleBar(){
		if (AppTool.verifyStoragePermissions(AppStartViewPager.this)) {
			// Config is fetched on every pass, whether or not isFirst is set.
			Intent ginService = new Intent(AppStartViewPager.this, GetGKIntentService.class);
			startService(ginService);
			if (ApplicationBase.defaultPrefs.getBoolean("isFirst", false)) {
				Intent gService = new Intent(AppStartViewPager.this, GetFirstService.class);
				startService(gService);

				// A non-blank saved token counts as logged in; a blank one sends the user to
				// LoginActivity.
				if (!ConstellationUtils.isBlank(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("token"))) {
					// isblank 0, which is also the default when unset, opens the main tab; any
					// other value opens UserDetailActivity with a toast asking to complete the
					// profile.
					if (ApplicationBase.defaultPrefs.getInt("isblank", 0) == 0) {
						ActivityLauncher.openMainTab(AppStartViewPager.this, true);
					}else{
						startActivityWithAnim(new Intent(AppStartViewPager.this, UserDetailActivity.class));
						showToastResId(R.string.need_complete_info);
					}
				} else {
					startActivityWithAnim(new Intent(AppStartViewPager.this, LoginActivity.class));
				}
				// finish() does not return early, so the SDK init and IICallService start below
				// still run after routing.
				finish();
			}

			ApplicationBase application = (ApplicationBase) getApplication();
			AppLogs.logWarn("application初始化SIP");
			// Passes the app id and signing key from HttpHelper to the call SDK before
			// IICallService is started.
			DorrerelInterface.init(application, HttpHelper.getAppId(), HttpHelper.getSignKey());
			((ApplicationBase) getApplication()).copyPlugApk();
			Intent intent = new Intent(AppStartViewPager.this, IICallService.class);
			startService(intent);
		}
	}

	/**
	 * Fetches distributor config from the server and caches each field through SharedPrefsHelper
	 * for other screens to read.
	 */
	public static class GetGKIntentService extends BaseTaskIntentService{
		public GetGKIntentService() {
			super("GetGKIntentService");
		}

		@Override
		protected void onHandleIntent(Intent intent) {
			HttpHelper.HttpResult hr = ServerApi.checkDistributer();
			// Responses that failed or returned a status other than 200 are dropped without saving
			// anything.
			if(hr.success&&hr.statusCode==200){
				String res = hr.content;
				if (!ConstellationUtils.isBlank(res)) {
					try {
						AppLogs.logWarnWithTag("devtag","GK:"+res);
						JSONObject jsonObj = JsonHelper.parseObject(res);
						JSONObject jsonObject = null;
						JSONArray topic=null;
						// Config fields are saved only when errno is 0; parseUpgrade below runs
						// for any errno.
						if (jsonObj.getInt("errno") == 0) {
							// getInt and getString throw JSONException on a missing key, and
							// because one catch wraps everything, that skips every later save and
							// parseUpgrade.
							jsonObject = jsonObj.getJSONObject("config");
							SharedPrefsHelper.saveInt("showme", jsonObject.getInt("showme"));
							SharedPrefsHelper.saveInt("ischinaip", jsonObject.getInt("ischinaip"));
							SharedPrefsHelper.saveInt("smscounts", jsonObject.getInt("smscounts"));
							SharedPrefsHelper.saveString("qqgroup", jsonObject.getString("qqgroup"));
							SharedPrefsHelper.saveString("user_tips", jsonObject.getString("user_tips"));
							// Keys checked with has() are optional, and absent ones are not
							// written.
							if (jsonObject.has("private_words"))
								SharedPrefsHelper.saveString("private_words", jsonObject.getString("private_words"));

							if (jsonObject.has("share_tips_interval"))
								SharedPrefsHelper.saveString("share_tips_interval", jsonObject.getString("share_tips_interval"));
							if (jsonObject.has("sendmsg_tips"))
								SharedPrefsHelper.saveString("sendmsg_tips", jsonObject.getString("sendmsg_tips"));
							if (jsonObject.has("sendmsg_tips_female"))
								SharedPrefsHelper.saveString("sendmsg_tips_female", jsonObject.getString("sendmsg_tips_female"));
							SharedPrefsHelper.saveString("is_show_find",jsonObject.getString("is_show_find"));
							SharedPrefsHelper.saveString("switch_enable",jsonObject.getString("switch_enable"));
							SharedPrefsHelper.saveString("watchme_enable",jsonObject.getString("watchme_enable"));
							SharedPrefsHelper.saveString("competition_max_time",jsonObject.getString("competition_max_time"));
							//媒体真人认证
							SharedPrefsHelper.saveString("media_verify_enable",jsonObject.getString("media_verify_enable"));
							//头像真人认证
							SharedPrefsHelper.saveString("avatar_verify_enable",jsonObject.getString("avatar_verify_enable"));
							SharedPrefsHelper.saveString("boy_desc", jsonObject.getString("boy_desc"));
							SharedPrefsHelper.saveString("girl_desc",jsonObject.getString("girl_desc"));
							SharedPrefsHelper.saveString("voice_desc",jsonObject.getString("voice_desc"));
							SharedPrefsHelper.saveString("video_desc",jsonObject.getString("video_desc"));
							SharedPrefsHelper.saveString("isguard",jsonObject.getString("isguard"));

							// jsonObject is reused for each nested section in turn.
							jsonObject = jsonObj.getJSONObject("msg_unlock");
							SharedPrefsHelper.saveString("msg_desc", jsonObject.getString("desc"));
							SharedPrefsHelper.saveString("msg_m",jsonObject.getString("m"));
							SharedPrefsHelper.saveString("msg_n",jsonObject.getString("n"));
							jsonObject = jsonObj.getJSONObject("vip_img");
							// Nested objects and arrays are stored as JSON text, so readers must
							// parse them again.
							SharedPrefsHelper.saveString("vip_img",jsonObject.toString());
							jsonObject = jsonObj.getJSONObject("gift_tag_img");
							SharedPrefsHelper.saveString("gift_tag_img",jsonObject.toString());
							jsonObject = jsonObj.getJSONObject("share_conf");
							SharedPrefsHelper.saveString("share_conf",jsonObject.toString());

							JSONArray jsonArray = jsonObj.getJSONArray("medal_img");
							SharedPrefsHelper.saveString("medal_img", jsonArray.toString());
							// The top-level ranklist value is saved under the key ranklist_type.
							SharedPrefsHelper.saveString("ranklist_type", jsonObj.getString("ranklist"));

							if (jsonObj.has("topic")) {
								topic = jsonObj.getJSONArray("topic");
								SharedPrefsHelper.saveString("topic",topic.toString());
								AppLogs.logWarnWithTag("devtag","GK 服务器话题:"+topic.toString());
							}
							if (jsonObj.has("nearlist")) {
								// topic is reused to hold the nearlist array.
								topic = jsonObj.getJSONArray("nearlist");
								SharedPrefsHelper.saveString("nearlist",topic.toString());
								AppLogs.logWarnWithTag("devtag","GK 首页TAB信息:"+topic.toString());
							}
						}

						new ApiParser();
						// Receives the whole response object, not only the config section.
						ApiParser.parseUpgrade(jsonObj);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public static class GetFirstService extends BaseTaskIntentService{

		public GetFirstService() {
			super("GetGKIntentService");
		}

		@Override
		protected void onHandleIntent(Intent intent) {
			// Started from initTitleBar only when isFirst is set, and makes the single deviceInit
			// call.
			ServerApi.deviceInit();
		}
	}
}
