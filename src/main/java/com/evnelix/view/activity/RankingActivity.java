/*
 * Ranking screen with one tab per ranking type, where the list of types is cached as JSON under
 * "ranklist_type". initStatusBarTint parses that cache and either fills the pager and tab
 * indicator or shows a refresh prompt; tapping the prompt reloads from the cache or starts
 * RankListTypeTask, whose callback runs initStatusBarTint again. A gender filter is kept in the
 * "sex" preference, set once per user on first entry and later from NearbyFilterActivity's result,
 * and it drives the search button label. Back sends the app to the home screen instead of closing.
 */
package com.evnelix.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.dorrerel.http.NetState;
import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.R;
import com.evnelix.common.CommonHelper;
import com.evnelix.common.asynctask.AsyncTaskBase;
import com.evnelix.common.view.viewpagerindicator.TabPageIndicator;
import com.evnelix.control.init.ActivityLauncher;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.init.SharedPrefsHelper;
import com.evnelix.control.tools.EventTracker;
import com.evnelix.control.toast.DialogUtil;
import com.evnelix.nearby.view.NearbyFilterActivity;
import com.evnelix.ranking.entity.RankingListType;
import com.evnelix.ranking.task.RankListTypeTask;
import com.evnelix.ranking.views.fragment.LoveRankingListFragment;
import com.evnelix.ranking.views.fragment.RankingListFragment;
import com.evnelix.ranking.views.fragment.RankingPagerFragment;
import com.evnelix.view.BaseFragmentActivity;
import com.evnelix.view.pager.FragmentFactory;
import com.evnelix.view.pager.TabFragmentAdapter;
import com.evnelix.view.pager.TabIndicatorAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RankingActivity extends BaseFragmentActivity {

	private Button leftButton;
	private View refreshLayout;
	private ProgressBar progressBar;
	private TextView refreshTipText;

	private RankingPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	private TabPageIndicator tabIndicator;
	/**
	 * The "sex" value is the search filter: "0" means no gender filter, "1" means men and "2"
	 * means women.
	 */
	private SharePreferenceHelp prefs = SharePreferenceHelp.getInstance(ApplicationBase.instance);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ranking);
		setFitSystemWindows(false);
		getTintManager().setStatusBarTintEnabled(false);
		final View viewTint = findViewById(R.id.statusBarTintView);
		ViewGroup.LayoutParams params = viewTint.getLayoutParams();
		// Tint was just disabled above, so the spacer height is 0 unless the tint manager still
		// reports it enabled.
		params.height = getTintManager().isStatusBarTintEnabled() ? getStatusBarHeight(this) : 0;
		viewTint.setLayoutParams(params);
		leftButton = (Button) findViewById(R.id.leftButton);
		leftButton.setVisibility(View.GONE);
		Button rightButton = (Button) findViewById(R.id.rightButton);
		rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mywallet_question_bg, 0);
		rightButton.setVisibility(View.VISIBLE);
		refreshLayout = findViewById(R.id.refreshLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		refreshTipText = (TextView) findViewById(R.id.refreshTipText);
		viewPager = (ViewPager) findViewById(R.id.pager);
		pagerAdapter = new RankingPagerAdapter(this);
		viewPager.setAdapter(pagerAdapter);
		tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		tabIndicator.setViewPager(viewPager);
		tabIndicator.setTabAdapter(new TabIndicatorAdapter(pagerAdapter));
		initStatusBarTint();
		leftButton.setBackgroundResource(0);
		// The label also notes same-city searching when the "onecity" preference is 1.
		if (("0").equals(prefs.getStringValue("sex"))) {
			leftButton.setText(SharePreferenceHelp.getInstance(RankingActivity.this).getIntValue("onecity", 0) == 1 ? "搜索(同城)" : "搜索");
		} else if (("1").equals(prefs.getStringValue("sex"))) {
			leftButton.setText(SharePreferenceHelp.getInstance(RankingActivity.this).getIntValue("onecity", 0) == 1 ? "搜索(同城,男)" : "搜索(男)");
		} else if (("2").equals(prefs.getStringValue("sex"))) {
			leftButton.setText(SharePreferenceHelp.getInstance(RankingActivity.this).getIntValue("onecity", 0) == 1 ? "搜索(同城,女)" : "搜索(女)");
		} else {
			leftButton.setText("搜索");

		}
		//第一次进来设置反值
		if (SharePreferenceHelp.getInstance(this).getBooleanValue("firstFilterzp" + ApplicationBase.loginInfo.getUserid(), true)) {
			if (ApplicationBase.loginInfo.getGender().equals("1")) {
				prefs.setStringValue("sex", "2");
				leftButton.setText(SharePreferenceHelp.getInstance(this).getIntValue("onecity", 0) == 1 ? "搜索(同城,女)" : "搜索(女)");
			} else if (ApplicationBase.loginInfo.getGender().equals("2")) {
				prefs.setStringValue("sex", "1");
				leftButton.setText(SharePreferenceHelp.getInstance(this).getIntValue("onecity", 0) == 1 ? "搜索(同城,男)" : "搜索(男)");
			}
			SharePreferenceHelp.getInstance(this).setBooleanValue("firstFilterzp" + ApplicationBase.loginInfo.getUserid(), false);
		}
	}

	/**
	 * Rebuilds the tabs after RankListTypeTask finishes, reading the cache again.
	 */
	private AsyncTaskBase.TaskCallback loadListener = new AsyncTaskBase.TaskCallback() {
		@Override
		protected void onPostExecute(Object result) {
			initStatusBarTint();
		};
	};

	private void initStatusBarTint() {
		((TextView) findViewById(R.id.titleTextView)).setText(R.string.ranking_list);
		String typeString = SharedPrefsHelper.getString("ranklist_type", "");
		Type type = new TypeToken<List<RankingListType>>() {
		}.getType();
		// The default "" parses to null, which is turned into an empty list so that the refresh
		// prompt is shown.
		List<RankingListType> ranklist = CommonHelper.gson.fromJson(typeString, type);
		if (ranklist == null) {
			ranklist = new ArrayList<RankingListType>();
		}
		if (ranklist != null && !ranklist.isEmpty()) {
			refreshLayout.setVisibility(View.GONE);
			tabIndicator.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.VISIBLE);
			pagerAdapter.setData(ranklist);
			// The adapter is set again after setData so the pager rebuilds its pages from the new
			// list.
			viewPager.setAdapter(pagerAdapter);
			tabIndicator.notifyDataSetChanged();
		} else {
			refreshLayout.setVisibility(View.VISIBLE);
			// The spinner is hidden here, and the refresh click treats a hidden spinner as
			// permission to start a new load.
			progressBar.setVisibility(View.GONE);
			refreshTipText.setText(R.string.ranking_list_empty_refresh_tip);
			tabIndicator.setVisibility(View.GONE);
			viewPager.setVisibility(View.GONE);
		}
	}

	private static final class RankingPagerAdapter extends TabFragmentAdapter {
		public RankingPagerAdapter(FragmentActivity activity) {
			super(activity);
		}

		@Override
		public final Fragment getItem(int position, Object data) {
			final RankingListType rankingType = (RankingListType) data;
			Bundle args = new Bundle();
			Class<? extends Fragment> cls = null;
			List<RankingListType> subrank = rankingType.getSubrank();
			if ((subrank != null) && !subrank.isEmpty()) {
				args.putSerializable("rankingType", rankingType);
				cls = RankingPagerFragment.class;
			} else {
				final String type = rankingType.getName();
				args.putString("rankingTypeName", type);
				cls = "love_new".equals(type) ? LoveRankingListFragment.class : RankingListFragment.class;
			}
			// The last argument is true only for the first page.
			return FragmentFactory.create(activity, cls, args, position == 0);
		}

		@Override
		public final CharSequence getPageTitle(Object data) {
			return ((RankingListType) data).getTitle();
		}
	}

	public void onClick(final View view) {
		switch (view.getId()) {
		case R.id.leftButton:
			EventTracker.trackEvent(72);
			Intent intent = new Intent(this, NearbyFilterActivity.class);
			intent.putExtra("initSex", prefs.getStringValue("sex"));
			// Request code 1 matches the check in onActivityResult.
			startActivityForResult(intent, 1);
			break;
		case R.id.rightButton:
			// Without a connection, a toast is shown and the screen closes; otherwise the rules
			// page opens.
			if (!NetState.checkNetConnection()) {
				DialogUtil.showToast(RankingActivity.this, null, "网络异常，请检查网络", 1);
				finish();
			} else {
				ActivityLauncher.openSetHelp( this, null, null , "http://m.service.example/guide/rule.html");
			}
			break;
		case R.id.refreshLayout:
			// A visible spinner means a load is already running, so repeated taps are ignored.
			if (progressBar.getVisibility() != View.VISIBLE) {
				progressBar.setVisibility(View.VISIBLE);
				refreshTipText.setText(R.string.loading);
				String typeString = SharedPrefsHelper.getString("ranklist_type", "");
				// An empty cache triggers a network fetch; a filled cache is applied directly.
				if ("".equals(typeString)) {
					RankListTypeTask task = new RankListTypeTask();
					task.setCallback(loadListener);
					task.execute();
				} else {
					initStatusBarTint();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The returned code is mapped to the stored value: 1 stores "2" (women), 2 stores "1"
		// (men), 3 stores "0" (everyone), and other values leave the filter unchanged.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			int sex = data.getIntExtra("sex", 0);
			if (sex == 1) {
				prefs.setStringValue("sex", "2");
				leftButton.setText(SharePreferenceHelp.getInstance(RankingActivity.this).getIntValue("onecity", 0) == 1 ? "搜索(同城,女)" : "搜索(女)");
			} else if (sex == 2) {
				prefs.setStringValue("sex", "1");
				leftButton.setText(SharePreferenceHelp.getInstance(RankingActivity.this).getIntValue("onecity", 0) == 1 ? "搜索(同城,男)" : "搜索(男)");
			} else if (sex == 3) {
				prefs.setStringValue("sex", "0");
				leftButton.setText(SharePreferenceHelp.getInstance(RankingActivity.this).getIntValue("onecity", 0) == 1 ? "搜索(同城)" : "搜索");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back starts the home screen instead of finishing, so this activity stays in its task.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Without the super call, neither fragment state nor view state is written to outState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// State is deliberately not saved.
	}

}
