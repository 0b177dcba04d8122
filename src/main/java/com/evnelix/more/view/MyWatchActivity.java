/*
 * Guard screen that splits the user's watch entries into three lists by their is_angel code. The
 * first "of my" entry is shown as the current angel, with its avatar, honor and experience
 * progress. A cached JSON list in preferences is parsed and rendered in onCreate; each onResume
 * then starts WatchListTask, whose result replaces watchList and renders again through
 * initTitleBar. The three list views sit inside a ScrollView, so fitListHeight sizes each to its
 * full content height. Taps open the current angel's profile or the gift shop for that user.
 */
package com.evnelix.more.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.R;
import com.evnelix.chat.activity.GiftShopActivity;
import com.evnelix.common.circle.ImageDisplayer;
import com.evnelix.common.constants.UserConstants;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.common.view.SpringProgressView;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.more.adapter.WatchAdapter;
import com.evnelix.more.entity.WatchEntity;
import com.evnelix.more.task.WatchListTask;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.entity.GsonObject;
import com.evnelix.nearby.view.UserInfoDetailActivity;
import com.evnelix.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyWatchActivity extends BaseActivity implements View.OnClickListener, TaskCallback {
	ScrollView scrollView;
	RelativeLayout titleLayout;
	RelativeLayout angelBgLayout;
	FrameLayout angelFrame;
	ImageView angelHeadImage;
	ImageView sendGiftButton;
	TextView descText;
	TextView honorText;
	TextView experienceText;
	TextView neverWatchText;
	TextView soonTitleText;
	TextView everTitleText;
	TextView ofMyTitleText;
	SpringProgressView experienceProgress;
	RelativeLayout soonLayout;
	RelativeLayout everLayout;
	RelativeLayout ofMyLayout;
	ListView soonList;
	ListView everList;
	ListView ofMyList;

	/**
	 * Set from the first "of my" entry during rendering. It stays null until such an entry exists,
	 * which the click handlers check.
	 */
	WatchEntity currentAngel;

	/**
	 * Obtained as the activity object is built. It holds the cached list keyed by user id and the
	 * cached watch title map.
	 */
	SharePreferenceHelp prefs = SharePreferenceHelp.getInstance(this);

	 /**
	  * Replaced by each cached parse or task result. The three lists below are handed to the
	  * adapters in onCreate and are only cleared and refilled in place, never reassigned.
	  */
	 List<WatchEntity> watchList = new ArrayList<WatchEntity>();
	 List<WatchEntity> soonEntries = new ArrayList<WatchEntity>();
	 List<WatchEntity> everEntries = new ArrayList<WatchEntity>();
	 List<WatchEntity> ofMyEntries = new ArrayList<WatchEntity>();

	private WatchAdapter soonAdapter;
	private WatchAdapter everAdapter;
	private WatchAdapter ofMyAdapter;
	private DisplayImageOptions avatarDisplayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ms_details_angel_bj) // 设置图片在下载期间显示的图片
			.showImageOnFail(R.drawable.ms_details_angel_bj)// 设置图片加载/解码过程中错误时候显示的图片
			.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
			.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
			.displayer(new ImageDisplayer())// 添加一个图片显示类
			.imageScaleType(ImageScaleType.EXACTLY).build();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mywatch_list);

		scrollView = (ScrollView) findViewById(R.id.sl_content);
		titleLayout = (RelativeLayout) findViewById(R.id.watch_title);
		angelBgLayout = (RelativeLayout) findViewById(R.id.layout_Angel_BG);
		angelFrame = (FrameLayout) findViewById(R.id.layout_watch_angel);
		angelHeadImage = (ImageView) findViewById(R.id.watch_angel_head_img);
		sendGiftButton = (ImageView) findViewById(R.id.img_send_gift);
		descText = (TextView) findViewById(R.id.tv_watch_desc);
		honorText = (TextView) findViewById(R.id.tv_watch_leve);
		experienceText = (TextView) findViewById(R.id.experience_num);
		neverWatchText = (TextView) findViewById(R.id.tv_never_watch);
		soonTitleText = (TextView) findViewById(R.id.tv_watch_soon_title);
		everTitleText = (TextView) findViewById(R.id.tv_watch_ever_title);
		ofMyTitleText = (TextView) findViewById(R.id.tv_of_my_title);
		experienceProgress = (SpringProgressView) findViewById(R.id.experience_progressBar);
		soonLayout = (RelativeLayout) findViewById(R.id.layout_watch_soon);
		everLayout = (RelativeLayout) findViewById(R.id.layout_watch_ever);
		ofMyLayout = (RelativeLayout) findViewById(R.id.layout_watch_of_my);
		soonList = (ListView) findViewById(R.id.lv_watch_soon);
		everList = (ListView) findViewById(R.id.lv_watch_ever);
		ofMyList = (ListView) findViewById(R.id.lv_watch_of_my);

		soonAdapter = new WatchAdapter(this, soonEntries, true);
		soonList.setAdapter(soonAdapter);
		everAdapter = new WatchAdapter(this, everEntries, true);
		everList.setAdapter(everAdapter);
		ofMyAdapter = new WatchAdapter(this, ofMyEntries, true);
		ofMyList.setAdapter(ofMyAdapter);

		String catchWatchInfo = prefs.getStringValue("MyWatchList" + ApplicationBase.loginInfo.getUserid());
		String catchWatchInfoName = prefs.getStringValue("watchTitle");
		Gson gson = new Gson();
		if (!ConstellationUtils.isBlank(catchWatchInfoName)) {
			// The title map goes into UserConstants.userWatchName, and initTitleBar looks titles
			// up there by is_angel code. Without a cached value, the map already held there is
			// used.
			GsonObject<Map<String, String>> obj = gson.fromJson(catchWatchInfoName, GsonObject.class);
			Map<String, String> obj1 = obj.getObject();
			UserConstants.userWatchName = obj1;
		}

		if (!ConstellationUtils.isBlank(catchWatchInfo)) {

			// The TypeToken makes Gson build WatchEntity elements rather than raw maps.
			watchList = gson.fromJson(catchWatchInfo, new TypeToken<ArrayList<WatchEntity>>() {}.getType());
			initTitleBar();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		WatchListTask task = new WatchListTask(this);
		task.executeTask(1);
	}

	/**
	 * The three lists are rebuilt only when watchList has entries. The section visibility checks
	 * at the end run either way, so an empty watchList keeps the previous sections.
	 */
	private void initTitleBar() {
		if (watchList != null && watchList.size() > 0) {
			everEntries.clear();
	    	soonEntries.clear();
	    	ofMyEntries.clear();
			for (int i = 0 ;i < watchList.size(); i++) {
				// Codes map as "0" to soon, "1" to of-my and "2" to ever; any other code is
				// dropped. Each matching entry sets its section title from the same map key.
				if ("0".equals(watchList.get(i).getIs_angel())) {
					soonTitleText.setText(UserConstants.userWatchName.get(watchList.get(i).getIs_angel()));
					soonEntries.add(watchList.get(i));
				} else if ("1".equals(watchList.get(i).getIs_angel())) {
					ofMyTitleText.setText(UserConstants.userWatchName.get(watchList.get(i).getIs_angel()));
					ofMyEntries.add(watchList.get(i));
				} else if ("2".equals(watchList.get(i).getIs_angel())) {
					everTitleText.setText(UserConstants.userWatchName.get(watchList.get(i).getIs_angel()));
					everEntries.add(watchList.get(i));
				}
			}

			if (ofMyEntries != null) {
				// The stored count is taken before the current angel is removed below, so it
				// includes that entry: three of-my entries store 3.
				prefs.setIntValue("MywatchNum" + ApplicationBase.loginInfo.getUserid(), ofMyEntries.size());
			} else {
				prefs.setIntValue("MywatchNum" + ApplicationBase.loginInfo.getUserid(), 0);
			}

	    	if (ofMyEntries != null && ofMyEntries.size() > 0) {
				// Only the first of-my entry becomes current. With watch_type "1" it gets the
				// guarded header, avatar and progress, and is removed from the of-my list so the
				// list shows only the rest. Any other watch type shows the never-watched text and
				// keeps the entry in the list.
				currentAngel = ofMyEntries.get(0);
				descText.setText(currentAngel.getDescription());
				honorText.setText(currentAngel.getWatch_honor());
				experienceText.setText(currentAngel.getFriendly());

				if (currentAngel.getWatch_type().equals("1")) {
					neverWatchText.setVisibility(View.GONE);
					titleLayout.setVisibility(View.VISIBLE);
					angelBgLayout.setBackgroundResource(R.drawable.ms_myguard_02);
					ImageLoader.getInstance().displayImage(currentAngel.getAvatar(), angelHeadImage, avatarDisplayOptions);
					ofMyEntries.remove(0);
					
					int mArcColor[] = {Color.parseColor("#ff6e3b"),Color.parseColor("#ff3b63"),Color.parseColor("#ff3b63")};
					
					experienceProgress.setColors(mArcColor,Color.parseColor("#cccbcb"));
					experienceProgress.setProgress(ConstellationUtils.safeParseInt(currentAngel.getPercent()));
				} else {
					neverWatchText.setVisibility(View.VISIBLE);
					titleLayout.setVisibility(View.GONE);
					angelBgLayout.setBackgroundResource(R.drawable.ms_myguard_01);
				}
			}

	    	ofMyAdapter.notifyDataSetChanged();
	    	soonAdapter.notifyDataSetChanged();
	    	everAdapter.notifyDataSetChanged();

	    	// Heights are fitted after the adapters are notified, so each measurement covers the
	    	// new rows.
	    	fitListHeight(soonList);
			fitListHeight(everList);
			fitListHeight(ofMyList);

	    	scrollView.smoothScrollTo(0, 20);
		}

    	if (ofMyEntries != null && ofMyEntries.size() > 0) {
			ofMyLayout.setVisibility(View.VISIBLE);
		} else {
			ofMyLayout.setVisibility(View.GONE);
		}

		if (soonEntries != null && soonEntries.size() > 0) {
			soonLayout.setVisibility(View.VISIBLE);
		} else {
			soonLayout.setVisibility(View.GONE);
		}

		if (everEntries != null && everEntries.size() > 0) {
			everLayout.setVisibility(View.VISIBLE);
		} else {
			everLayout.setVisibility(View.GONE);
		}


	}

	@Override
	public void onResult(int taskID, Map<String, Object> map) {
		// Only task 1 with a non-empty map and list re-renders; any other reply leaves the cached
		// view in place.
		if (taskID == 1 && map != null && map.size() > 0) {
			watchList = (ArrayList<WatchEntity>) map.get("list");
			if (watchList != null && watchList.size() > 0) {
				initTitleBar();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.navbar_leftButton:
				finish();
				break;
			case R.id.watch_angel_head_layout:
				if (currentAngel != null) {

					Intent intent = new Intent(this, UserInfoDetailActivity.class);
					intent.putExtra("userid", currentAngel.getUserid());
					startActivity(intent);

				}
				break;
			case R.id.img_send_gift:
				if (currentAngel != null) {
					Intent intent = new Intent(this, GiftShopActivity.class);
					intent.putExtra("userId", currentAngel.getUserid());
					startActivity(intent);
				}
				break;
		}
	}
	
	/**
	 * Measures each row with unspecified size and sums the heights plus dividers. For example,
	 * three 50-pixel rows with a 2-pixel divider give 150 + 2*2 = 154, so all rows show inside the
	 * ScrollView. A list with no adapter is left unchanged.
	 */
	private static void fitListHeight(ListView lv) {
		ListAdapter lAdapter = lv.getAdapter();
		if (lAdapter != null) {
			int totalHeight = 0;
			int len = lAdapter.getCount();
			for (int i = 0; i < len; i++) {
				View listItem = lAdapter.getView(i, null, lv);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = lv.getLayoutParams();
			params.height = totalHeight + (lv.getDividerHeight() * (lAdapter.getCount()-1));
			lv.setLayoutParams(params);
		}
	}
}
