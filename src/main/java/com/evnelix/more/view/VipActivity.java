/*
 * Builds a membership screen with a header, a row of tabs with one tab per page, and two lists for
 * the selected tab. findContentView shows either the non-member header or the member header with a
 * level image and expiry text, then recreates the tabs from parser.parseVipPages. initTitleBar
 * marks the selected tab and rebuilds the info rows and rights rows from pages, so it must run
 * after findContentView has filled pages and the tabs. Each resume starts VipInfoLoadTask; a
 * successful result repeats both steps. Tabs and rows get this activity as callback, and
 * onMapResult either opens payment (action 1) or switches tab (action 2).
 */
package com.evnelix.more.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.R;
import com.evnelix.common.callback.MapResultListener;
import com.evnelix.common.util.DisplayUtils;
import com.evnelix.control.init.ActivityLauncher;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.more.entity.VipImage;
import com.evnelix.more.entity.VipInfo;
import com.evnelix.more.entity.VipPage;
import com.evnelix.more.entity.VipRight;
import com.evnelix.more.task.VipInfoLoadTask;
import com.evnelix.more.view.layout.VipBelowLineView;
import com.evnelix.more.view.layout.VipSwitchButtonLayout;
import com.evnelix.more.view.layout.VipTopLineView;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.data.ResponseParser;
import com.evnelix.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VipActivity extends BaseActivity implements MapResultListener,TaskCallback{
	
	/**
	 * 头部非VIP内容
	 */
	private LinearLayout topNotVipBox;
	private RelativeLayout topVipBox;
	private LinearLayout topListBox;
	private LinearLayout belowListBox;
	private LinearLayout topSwitchBox;
	private ImageView topVipImage;
	private TextView topVipText;
	
	/**
	 * 图片加载设置
	 */
	private DisplayImageOptions imageOptions = null;
	/**
	 * Keyed by the VIP level string: findContentView looks up the current level in it to get the
	 * header image.
	 */
	private Map<String, VipImage> images = null;
	private List<VipPage> pages = new ArrayList<VipPage>();
	/**
	 * Index into pages and into the tab children; it is kept when the page data is reloaded.
	 */
	int selectedIndex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip);
		((TextView)findViewById(R.id.titleTextView)).setText(R.string.obdario_vip);

		topNotVipBox = (LinearLayout) findViewById(R.id.top_not_vip_box);
		topVipBox = (RelativeLayout) findViewById(R.id.top_vip_box);
		topListBox = (LinearLayout) findViewById(R.id.top_list_box);
		belowListBox = (LinearLayout) findViewById(R.id.below_list_box);
		topSwitchBox = (LinearLayout) findViewById(R.id.top_list_box_switch);
		topVipImage = (ImageView) findViewById(R.id.top_vip_iv);
		topVipText = (TextView) findViewById(R.id.top_vip_tx2);
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY).build();
		images = new ResponseParser().parseVipImages();
		findContentView();
		initTitleBar();

		findViewById(R.id.rightButton).setVisibility(View.VISIBLE);
		((Button)findViewById(R.id.rightButton)).setText("设置");
		((Button)findViewById(R.id.rightButton)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VipActivity.this, VipRightsSettingsActivity.class);
				startActivity(intent);
			}
		});
		
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so coming back from the settings or payment screens reloads the
		// data; the result arrives in onResult.
		new VipInfoLoadTask(this).executeTask(new Void[] {});
		super.onResume();
	}

	private void initTitleBar() {
		for (int i = 0; i < topSwitchBox.getChildCount(); i++) {
			// The cast holds because findContentView clears topSwitchBox and adds only
			// VipSwitchButtonLayout children.
			VipSwitchButtonLayout item = (VipSwitchButtonLayout) topSwitchBox.getChildAt(i);
			if (selectedIndex == i) {
				item.setSelected(true);
			} else {
				item.setSelected(false);
			}
		}

		// With no pages only the tab selection is updated, and the existing rows stay on screen.
		if ( pages.size() > 0 ) {
			topListBox.removeAllViews();
			int count = 1;
			for (VipInfo info : pages.get(selectedIndex).getInfo()) {
				VipTopLineView vipTopLineView = new VipTopLineView(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// The first row has no top margin and each later row gets a 1-pixel top margin, so
				// rows are spaced by one pixel; for three rows the margins are 0, 1, 1.
				if (count != 1) {
					params.topMargin = 1;
				}
				topListBox.addView(vipTopLineView, params);
				// The callback is set before setVipInfo, so the row already has its listener when
				// it is filled.
				vipTopLineView.setLayoutCallback(this);
				vipTopLineView.setVipInfo(info);
				count++;
			}
			
			belowListBox.removeAllViews();
			int countRight = 1;
			for (VipRight right : pages.get(selectedIndex).getRights()) {
				VipBelowLineView vipBelowLineView = new VipBelowLineView(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				if (countRight != 1) {
					params.topMargin = 1;
				}
				belowListBox.addView(vipBelowLineView, params);
				vipBelowLineView.setCallback(this);
				vipBelowLineView.showRight(right);
				countRight++;
			}
		}
	}

	private void findContentView() {
		ResponseParser parser = new ResponseParser();
		String vip = parser.getVipLevel();
		// A blank level or the level "0" counts as non-member, and the header is then left
		// unchanged.
		if ( !ConstellationUtils.isBlank(vip) && !vip.equals("0") ) {
			topNotVipBox.setVisibility(View.GONE);
			topVipBox.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams hotLayoutParams = (LinearLayout.LayoutParams) topVipBox.getLayoutParams();
			// Converts 15 dp to pixels for the member header's bottom margin.
			hotLayoutParams.bottomMargin = DisplayUtils.dpToPx(ApplicationBase.instance, 15.0F);
			// The image is loaded only when the image map parsed to at least one entry.
			if ( images != null && images.size() > 0 ) {
				ImageLoader.getInstance().displayImage(images.get(vip).getImg_info(), topVipImage, imageOptions);
			}
			String time = ResponseParser.getVipExpired();
			topVipText.setText("有效期:"+ time);
		}
		
		// Replaces the pages on every call, which is why initTitleBar has to run afterwards.
		pages = parser.parseVipPages();

		//这里是动态添加选项卡
		topSwitchBox.removeAllViews();
		int count = 0;
		for (VipPage page : pages) {
			// 添加子项
			VipSwitchButtonLayout item = new VipSwitchButtonLayout(this);
			item.setCallback(this );
			// Width 0 with weight 1 gives each tab an equal share of the row; for example, three
			// pages give three tabs of a third each.
			LinearLayout.LayoutParams params =  new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
			params.weight =  1;
			// Each tab gets its position, 0, 1, 2 and so on, which lines up with the index used
			// into pages.
			item.setItem(page.getTitle(),count);
			topSwitchBox.addView(item,  params );
			count ++;
		}
	}

	/**
	 * Handles the back button, which finishes the screen, and the right button, which opens the
	 * rights settings through ActivityLauncher.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton:
			finish();
			break;
		case R.id.rightButton:
			ActivityLauncher.openVipRightsSettings((Context) this);
			break;
		default:
			break;
		}
	}

	@Override
	public final void onResult(int taskID, Map<String, Object> data) {
		switch (taskID) {
			case 1:
				boolean result = (Boolean) data.get("suc");
				// Only a successful load rebuilds the screen; on failure the current views stay as
				// they are.
				if (result) {
					findContentView();
					initTitleBar();
				}
				break;
		}
	}

	/**
	 * 各种点击回调
	 */
	@Override
	public final void onMapResult(int actionID, Map data) {
		if (actionID == 1) {
			VipInfo info = (VipInfo) data.get("vipInfo");
			Intent intent = new Intent(this, ChooseRechargeWayActivity.class);
			intent.putExtra("goldcoin", info.getName());
			// Removes the "￥" sign from the price text, so "￥30" is passed as "30".
			intent.putExtra("money", info.getPrice_text().replace("￥", ""));
			intent.putExtra("id", info.getProduct_id());
			intent.putExtra("pay_type", info.getPay_modes());
			intent.putExtra("vipInfo", info);
			startActivityWithAnim(intent);
		} else if (actionID == 2) {
			// The "order" value is the tab position given in setItem; initTitleBar then reselects
			// that tab and refills the rows.
			int clickIndex = (Integer) data.get("order");
			selectedIndex = clickIndex;
			initTitleBar();
		}
	}
	
}
