/*
 * Shows the user's watch relationships: an angel header with avatar, description, level,
 * friendliness and a progress bar, plus two lists of other watchers. onCreate restores a
 * Gson-cached list and a map of group titles from SharePreferenceHelp and shows them at once. Each
 * resume starts WatchListTask, and a non-empty list in its result replaces watchMeList.
 * initTitleBar then splits the list by is_angel: "0" goes into soonWatchList, "1" becomes
 * angelEntity and "2" goes into everWatchList. The adapters hold those same list objects, so
 * refilling the lists and calling notify updates both ListViews, which fitListViewHeight then
 * sizes inside the ScrollView.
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
import com.evnelix.common.circle.ImageDisplayer;
import com.evnelix.common.constants.UserConstants;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.common.view.SpringProgressView;
import com.evnelix.common.view.StrokeTextView;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.more.adapter.WatchAdapter;
import com.evnelix.more.entity.WatchEntity;
import com.evnelix.more.task.WatchListTask;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.entity.GsonObject;
import com.evnelix.nearby.view.UserInfoDetailActivity;
import com.evnelix.view.BaseActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WatchActivity extends BaseActivity implements View.OnClickListener,TaskCallback{
	ScrollView contentScroll;
	RelativeLayout titleLayout;
	RelativeLayout angelBgLayout;
	FrameLayout angelLayout;
	/**
	 * 天使头像
	 */
	ImageView angelHeadImg;
	/**
	 * 描述
	 */
	TextView descText;
	/**
	 * 等级
	 */
	StrokeTextView levelText;
	TextView experienceText;
	TextView neverWatchText;
	TextView watchNameText;
	TextView watchSoonTitle;
	TextView watchEverTitle;
	SpringProgressView experienceProgress;
	
	RelativeLayout soonLayout;
	RelativeLayout everLayout;
	
	ListView soonList;
	ListView everList;
	
	WatchEntity angelEntity;
	
	private WatchAdapter soonAdapter;
	private WatchAdapter everAdapter;
	/**
	 * Preference keys for the cached list and the angel flag end in the login user id, so each
	 * account has its own values.
	 */
	SharePreferenceHelp prefHelper=SharePreferenceHelp.getInstance(this);
	
	/*得到的watchlist*/
	List<WatchEntity> watchMeList=new ArrayList<WatchEntity>();
	/**
	 * These exact list objects are given to the adapters in onCreate, so they are cleared and
	 * refilled, never reassigned.
	 */
	List<WatchEntity> soonWatchList=new ArrayList<WatchEntity>();
	List<WatchEntity> everWatchList=new ArrayList<WatchEntity>();
	
	/**
	 * The angel background drawable is shown while the avatar loads and if it fails.
	 */
	private DisplayImageOptions imageOptions = new 
			DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ms_details_angel_bj).
			showImageOnFail(R.drawable.ms_details_angel_bj).
			cacheInMemory(true).cacheOnDisc(true).displayer(new ImageDisplayer()).
			imageScaleType(ImageScaleType.EXACTLY).build();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_watch_list);
		contentScroll=(ScrollView)findViewById(R.id.sl_content);
		titleLayout=(RelativeLayout)findViewById(R.id.watch_title);
		angelBgLayout=(RelativeLayout)findViewById(R.id.layout_watch_angle_bg);
		angelLayout=(FrameLayout)findViewById(R.id.layout_watch_angel);
		
		angelHeadImg=(ImageView)findViewById(R.id.watch_angel_head_img);
		descText=(TextView)findViewById(R.id.tv_watch_desc);
		levelText=(StrokeTextView)findViewById(R.id.tv_watch_leve);
		// A fully transparent stroke colour, so the level text has no visible outline.
		levelText.setStrokeColor(Color.parseColor("#00000000"));
		levelText.setTextColor(Color.parseColor("#E01941"));
		experienceText=(TextView)findViewById(R.id.experience_num);
		neverWatchText=(TextView)findViewById(R.id.tv_never_watch);
		watchNameText=(TextView)findViewById(R.id.tv_watch_name);
		watchSoonTitle=(TextView)findViewById(R.id.tv_watch_soon_title);
		watchEverTitle=(TextView)findViewById(R.id.tv_watch_ever_title);
		
		experienceProgress=(SpringProgressView)findViewById(R.id.experience_progressBar);
		
		soonLayout=(RelativeLayout)findViewById(R.id.layout_watch_soon);
		everLayout=(RelativeLayout)findViewById(R.id.layout_watch_ever);
		
		soonList=(ListView)findViewById(R.id.lv_watch_soon);
		everList=(ListView)findViewById(R.id.lv_watch_ever);
		soonAdapter=new WatchAdapter(this, soonWatchList,false);
		soonList.setAdapter(soonAdapter);
		everAdapter=new WatchAdapter(this, everWatchList,false);
		everList.setAdapter(everAdapter);
		String watchListStr=prefHelper.getStringValue("WatchMeList"+ApplicationBase.loginInfo.getUserid());
		String watchName=prefHelper.getStringValue("watchTitle");
		Gson gson=new Gson();
		// The cached "watchTitle" JSON is parsed as a GsonObject, and its object becomes the
		// static map of group titles, keyed by is_angel values.
		if (!ConstellationUtils.isBlank(watchName)) {
			GsonObject nameObject=gson.fromJson(watchName, GsonObject.class);
			UserConstants.userWatchName=(Map<String, String>) (nameObject.getObject());
		}
		if (!ConstellationUtils.isBlank(watchListStr)) {
			// The TypeToken keeps the element type, so Gson builds WatchEntity objects rather than
			// generic maps.
			Type type = new TypeToken<ArrayList<WatchEntity>>() {
			}.getType();
			watchMeList=gson.fromJson(watchListStr, type);
			
			// Cached data is shown before the network result arrives; with no cache the views keep
			// their layout state until a load succeeds.
			initTitleBar();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The result arrives in onResult, where case 0 handles the list.
		new WatchListTask(this).executeTask(new Integer[] {0});
	}

	private void initTitleBar() {
		// With an empty list this block is skipped, so the lists and angelEntity keep their
		// earlier values, and the visibility checks below use those.
		if (watchMeList!=null&&watchMeList.size()>0) {
			everWatchList.clear();
			soonWatchList.clear();
			angelEntity=null;
			for (int i = 0; i < watchMeList.size(); i++) {
				if ("0".equals(watchMeList.get(i).getIs_angel())) {
					// The title is looked up with the flag "0" itself as key, so every match sets
					// the same text.
					watchSoonTitle.setText(UserConstants.userWatchName.get(watchMeList.get(i).getIs_angel()));
					soonWatchList.add(watchMeList.get(i));
				}else if ("1".equals(watchMeList.get(i).getIs_angel())) {
					// If several entries are angels, the last one wins. angelEntity is cleared
					// before the loop.
					angelEntity=watchMeList.get(i);
				}else if ("2".equals(watchMeList.get(i).getIs_angel())) {
					watchEverTitle.setText(UserConstants.userWatchName.get(watchMeList.get(i).getIs_angel()));
					everWatchList.add(watchMeList.get(i));
				}
			}
			//设置watchmenum
			if (angelEntity!=null) {
				// Stores 1 when an angel entry exists and 0 otherwise under "watchmeNum" plus the
				// user id.
				prefHelper.setIntValue("watchmeNum"+ApplicationBase.loginInfo.getUserid(), 1);
			}else {
				prefHelper.setIntValue("watchmeNum"+ApplicationBase.loginInfo.getUserid(), 0);
			}
			if (angelEntity!=null) {
				descText.setText(angelEntity.getDescription());
				levelText.setText(angelEntity.getWatch_honor());
				experienceText.setText(angelEntity.getFriendly());
				watchNameText.setText(angelEntity.getWatch_name());
				int[] colors=new int[]{Color.parseColor("#ff6e3b"),Color.parseColor("#ff3b63"),Color.parseColor("#ff3b63")};
				experienceProgress.setColors(colors, Color.parseColor("#cccbcb"));
				experienceProgress.setProgress(ConstellationUtils.safeParseInt(angelEntity.getPercent()));
				ImageLoader.getInstance().displayImage(angelEntity.getAvatar(),angelHeadImg,imageOptions);
				// Type "2" gets the purple background and "3" the orange one; other values leave
				// the background as it is.
				if (angelEntity.getWatch_type().equals("2")) {
					angelBgLayout.setBackgroundResource(R.drawable.ms_guard_my_heads_purple);
				}else if (angelEntity.getWatch_type().equals("3")) {
					angelBgLayout.setBackgroundResource(R.drawable.ms_guard_my_heads_orange);
				}
			}
			soonAdapter.notifyDataSetChanged();
			everAdapter.notifyDataSetChanged();
			fitListViewHeight(soonList);
			fitListViewHeight(everList);
			contentScroll.smoothScrollTo(0, 20);
		}
		
		// Runs even when the list was empty: the header shows only with an angel, and each list
		// section shows only when it has entries.
		if (angelEntity!=null) {
			titleLayout.setVisibility(View.VISIBLE);
			neverWatchText.setVisibility(View.GONE);
		}else {
			neverWatchText.setVisibility(View.VISIBLE);
			titleLayout.setVisibility(View.GONE);
		}
		if (soonWatchList!=null&&soonWatchList.size()>0) {
			soonLayout.setVisibility(View.VISIBLE);
		}else {
			soonLayout.setVisibility(View.GONE);
		}
		if (everWatchList!=null&&everWatchList.size()>0) {
			everLayout.setVisibility(View.VISIBLE);
		}else {
			everLayout.setVisibility(View.GONE);
		}
		
	}

	@Override
	public final void onResult(int taskID, Map<String, Object> data) {
		switch (taskID) {
		case 0:
			// Only a non-empty list replaces the data; a null or empty result leaves the screen as
			// it is.
			if (data!=null&&data.size()>0) {
				watchMeList=(List<WatchEntity>) data.get("list");
				if (watchMeList!=null&&watchMeList.size()>0) {
					initTitleBar();
				}
			}
			break;

		default:
			break;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navbar_leftButton:
			finish();
			break;
		case R.id.watch_angel_head_layout:
			// Opens the angel's profile by user id; with no angel the tap does nothing.
			if (angelEntity!=null) {
				Intent intent=new Intent(this, UserInfoDetailActivity.class);
				intent.putExtra("userid", angelEntity.getUserid());
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Sets the list view's height to the total height of its items and dividers.
	 */
	static void fitListViewHeight(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) {
			// Each item is built fresh with no view to reuse, and measure(0, 0) passes UNSPECIFIED
			// in both dimensions, so it reports its natural height.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds the dividers that go between items; for example, three items of 60 px with a 2 px
		// divider give 180 + 2 × 2 = 184 px.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}
}
