/*
 * Shows a list of coin recharge packages, with an optional ad banner above it, and opens the
 * payment-way screen for the package the user picks. onCreate fills the list and the banner from
 * cached preference values so the screen is usable at once, and shows a wait dialog only when no
 * list is cached. onResume then starts the ad task and the list task each time, and their results
 * come back through onResult, which refreshes the banner, the list and the stored coin count.
 */
package com.evnelix.more.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dorrerel.http.NetState;
import com.dorrerel.tools.AppTool;
import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.R;
import com.evnelix.common.callback.ResultListener;
import com.evnelix.common.dialog.WaitDialog;
import com.evnelix.common.link.ApiParser;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.init.SharedPrefsHelper;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.control.toast.DialogUtil;
import com.evnelix.more.adapter.RechargeAdapter;
import com.evnelix.more.entity.Recharge;
import com.evnelix.more.task.RechargeListLoadTask;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.data.ResponseParser;
import com.evnelix.nearby.entity.AdInfo;
import com.evnelix.nearby.task.AdInfoTask;
import com.evnelix.view.BaseActivity;
import com.evnelix.view.activity.SetHelpActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值金币
 */
public class RechargeCoinsActivity extends BaseActivity implements OnClickListener, TaskCallback {
	
	/**金币数*/
	private String goldCoin;
	/**广告请求参数*/
	private Integer rechargeType = Integer.valueOf("3");

	private WebView adWebView;
	private RelativeLayout adLayout;
	private WaitDialog loadingDialog5;
	/**
	 * Set from the cached ad in onCreate and replaced by each ad result; the close and banner
	 * clicks read its id and url.
	 */
	private AdInfo adInfo = null;
	
	private SharePreferenceHelp preferences = SharePreferenceHelp.getInstance(ApplicationBase.instance);
	
	private ListView rechargeListView;
	/**
	 * Raw JSON of the package list, first from the preference key rechargelist, later from the
	 * list result.
	 */
	private String rechargeListJson = "";
	/**
	 * Each parse replaces this list rather than refilling it, so initTitleBar must hand the new
	 * list to the adapter.
	 */
	private List<Recharge> rechargeItems = new ArrayList<Recharge>();
	private RechargeAdapter rechargeAdapter;

	/**
	 * Receives row events from the adapter; only event 100 with a Recharge payload navigates,
	 * sending the same extras as the row click below.
	 */
	ResultListener itemListener = new ResultListener() {
		
		@Override
		public void onResult(int eventModel, Object ob) {
			if(eventModel == 100){
				Recharge coin = (Recharge) ob;
				if(coin != null){
					Intent intent = new Intent(RechargeCoinsActivity.this,ChooseRechargeWayActivity.class);
					intent.putExtra("goldcoin",coin.getTitle());
					intent.putExtra("money", coin.getPrice_text());
					intent.putExtra("id", coin.getId());
					intent.putExtra("pay_type", coin.getPay_modes());
					startActivityWithAnim(intent);
				}
			}
		}
		
		@Override
		public void onResultWithArgs(int eventModel, Object ob, Object obj2,
				Object obj3) {
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_coins);
		adLayout = (RelativeLayout) findViewById(R.id.rl_ad);
		adWebView = (WebView) findViewById(R.id.webView_ad);
		
		rechargeAdapter = new RechargeAdapter(this, rechargeItems, itemListener);
		rechargeListView = (ListView) findViewById(R.id.lv_goldcoin_recharge);
		
		// 在列表底部增加footer布局
		LayoutInflater inflater = LayoutInflater.from(RechargeCoinsActivity.this);
		View footerView = inflater.inflate(R.layout.footer_recharge_item,null);
		// Wraps the footer in a plain LinearLayout so that the margins below can be applied; a
		// view inflated with a null parent keeps no layout params of its own.
		LinearLayout layout = new LinearLayout(this);
		
		// 参数说明：要加入ListView中的视图、关联数据、是否可选中
		rechargeListView.addFooterView(layout,null,true);
		LayoutParams lParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		lParams.topMargin = AppTool.dip2px2(this, 13);
		lParams.bottomMargin = AppTool.dip2px2(this, 5);
		layout.addView(footerView, lParams);
		
		// The footer is added before setAdapter, which older platform versions require for list
		// footers.
		rechargeListView.setAdapter(rechargeAdapter);
		rechargeListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int pos,
					long id) {
				// The footer was added with null data, so tapping it yields null here and nothing
				// happens.
				Recharge coin = (Recharge) adapter.getItemAtPosition(pos);
				if(coin != null){
					Intent intent = new Intent(RechargeCoinsActivity.this,ChooseRechargeWayActivity.class);
					intent.putExtra("goldcoin",coin.getTitle());
					intent.putExtra("money", coin.getPrice_text());
					intent.putExtra("id", coin.getId());
					intent.putExtra("pay_type", coin.getPay_modes());
					startActivityWithAnim(intent);
				}
			}
		});
		
		// Both values come from default preferences and are empty when never stored.
		goldCoin = ApplicationBase.defaultPrefs.getString("goldcoin", "");
		rechargeListJson = ApplicationBase.defaultPrefs.getString("rechargelist","");
		
		ResponseParser parser = new ResponseParser();
		// 缓存的广告数据
		adInfo = ResponseParser.parseAdInfo(SharedPrefsHelper.getString("RechargeCoinsActivity", null));
		boolean isBlank = ConstellationUtils.isBlank(goldCoin);

		// The banner shows only when a cached ad exists and has a non-blank url; otherwise the
		// whole ad area is hidden.
		if (adInfo != null && !ConstellationUtils.isBlank(adInfo.getUrl())) {
			adLayout.setVisibility(View.VISIBLE);
			loadAdBanner(adInfo.getUrl());
		} else {
			adLayout.setVisibility(View.GONE);
		}
		
		if(!ConstellationUtils.isBlank(rechargeListJson)){
			rechargeItems.clear();
			// This clears the list the adapter was built with, then swaps in a freshly parsed
			// list.
			rechargeItems = parser.parseRecharges(rechargeListJson);
			initTitleBar();
		}else{
			//请求网络数据
			loadingDialog5 = new WaitDialog(this);
			// With no cached list, the dialog stays up until the list result arrives in onResult.
			loadingDialog5.shrinkToSquare();
			loadingDialog5.show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning from the payment screen fetches the banner and the
		// package list again and may replace what onCreate showed.
		AdInfoTask adInfoTask = new AdInfoTask(this);
		adInfoTask.execute(new String[]{String.valueOf(rechargeType)});
		
		//请求充值列表
		RechargeListLoadTask rTask = new RechargeListLoadTask(this);
		rTask.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton:
			finish();
			break;
		case R.id.iv_close_ad_tip:
			adLayout.setVisibility(View.GONE);
			// Closing hides the banner and stores the ad's id under ad_id; a later ad result with
			// a url shows the banner again.
			preferences.setStringValue("ad_id", adInfo.getAid());
			break;
		case R.id.webView_ad:
			// Opens the ad url in whatever app handles ACTION_VIEW.
			Uri uri = Uri.parse(adInfo.getUrl());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;
		case R.id.btn_right:
			// Without a connection the help page is not opened; a toast shows and this screen
			// closes instead.
			if (!NetState.checkNetConnection()) {
				DialogUtil.showToast(RechargeCoinsActivity.this,null, "网络异常，请检查网络",1);
				RechargeCoinsActivity.this.finish();
			}else{
				Intent intet = new Intent(RechargeCoinsActivity.this, SetHelpActivity.class);
				intet.putExtra("helpName", "mycredit");
				startActivity(intet);
			}
			break;
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onResult(int taskID, Map<String, Object> data) {
		// Result id 0 carries a JSONObject under result; when it lacks goldcoin, the previous
		// value is written back unchanged.
		if (taskID == 0) {
			JSONObject ret = (JSONObject) data.get("result");
			if (ret != null) {
				try {
					if(ret.has("goldcoin")){
						goldCoin = ret.getString("goldcoin");
					}
					Editor editor = ApplicationBase.defaultPrefs.edit();
					editor.putString("goldcoin",goldCoin).commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}	
			} 
		} else if(taskID == 5){
			// A null ad or a blank url hides the banner; the cached ad from onCreate is replaced
			// either way.
			adInfo = (AdInfo) data.get("adInfo");
			if (adInfo == null) {
				adLayout.setVisibility(View.GONE);
			} else {
				if(!ConstellationUtils.isBlank(adInfo.getUrl())){
					adLayout.setVisibility(View.VISIBLE);
					loadAdBanner(adInfo.getUrl());
				}else{
					adLayout.setVisibility(View.GONE);
				}
			}
		} else if (taskID == 9) {
			
			// Dismissed before the blank check, so a blank list result still clears the dialog;
			// when the dialog was never created this step is skipped.
			if (loadingDialog5 != null) {
				loadingDialog5.dismiss();
				loadingDialog5 = null;
			}
			
			rechargeListJson = (String) data.get("result");
			AppLogs.logWarnWithTag("appdebug","充值列表：" + rechargeListJson);
			boolean isBlank = ConstellationUtils.isBlank(rechargeListJson);
			// A blank result keeps whatever list is already on screen.
			if (!isBlank) {

				ResponseParser parser = new ResponseParser();
				rechargeItems.clear();
				rechargeItems = parser.parseRecharges(rechargeListJson);
				initTitleBar();
			}
		}
	}
	
	private void initTitleBar(){
		// An empty or null parse leaves the adapter's previous items in place instead of clearing
		// the list.
		if(rechargeItems != null && rechargeItems.size() > 0){
			rechargeAdapter.setRecharges(rechargeItems);
			rechargeAdapter.notifyDataSetChanged();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void loadAdBanner(String url) {
		adWebView.loadUrl(url);
		adWebView.setFocusable(true);
		WebSettings webSettings = adWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setSupportZoom(false);
		// Offline, the WebView serves only cached content, so a banner loaded earlier can still
		// appear.
		if (NetState.checkNetConnection()) {
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
		}
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(true);
		adWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Each link goes to ApiParser.handleUrl and is then also loaded inside the banner
				// itself; returning true keeps the system from opening it elsewhere.
				ApiParser.handleUrl(url,RechargeCoinsActivity.this);
				if (adWebView != null) {
					adWebView.loadUrl(url);
					adWebView.requestFocus();
					return true;
				} else {
					return false;
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
				if (adWebView != null) {
					// On a load error the banner is replaced by an empty page, so the platform's
					// error page never shows.
					adWebView.loadData("<html><head><body></body></head></html>","text/html", "utf-8");
				}
			}
		});
	}

}
