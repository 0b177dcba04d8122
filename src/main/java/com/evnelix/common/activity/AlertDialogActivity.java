/*
 * Shows a full-screen, title-less confirm dialog whose title, body and button texts come from
 * intent extras. The cancel button is hidden when no cancel text is given. onCreate stores the
 * "from" and "userid" extras in fields. On OK, the click listener uses "from" to pick a follow-up:
 * recharge, URL handling, the gift shop, VIP, user info editing or a feature task. It then
 * finishes the dialog. The "newChat_match_money" case also closes the matching screen after a
 * delay, on OK or cancel.
 */
package com.evnelix.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.R;
import com.evnelix.chat.activity.GiftShopActivity;
import com.evnelix.chatmatch.view.activity.MultiSelectActivity;
import com.evnelix.common.link.ApiParser;
import com.evnelix.control.init.ActivityLauncher;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.init.SharedPrefsHelper;
import com.evnelix.control.init.FeatureTask;
import com.evnelix.more.view.VipActivity;
import com.evnelix.user.model.UserInfo;
import com.evnelix.view.activity.MoreSetActivity;
import com.evnelix.view.activity.UserBaseInfoActivity;

/**
 * Description: 带标题带确定、取消按钮的无用户输入框的弹出框
 */
public class AlertDialogActivity extends Activity{

	private TextView titleView;
	private TextView contentView;
	private TextView cancelButton;
	private TextView okButton;
	private LinearLayout cancelLayout;
	
	/**
	 * Overwritten in onCreate with the raw extra, so it can be null; the listener checks for that.
	 */
	private String from = "";
	/**
	 * For the "webreturnerror" case this field carries a URL rather than a user id.
	 */
	String userId = "";//用户ID
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//全屏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Must follow requestWindowFeature; requesting a window feature after content is set
		// throws AndroidRuntimeException.
		setContentView(R.layout.alert_dialog_layout);
		
		cancelLayout = (LinearLayout) findViewById(R.id.control_customize_dialog_button_cancel_layout);
		titleView = (TextView) findViewById(R.id.control_customize_dialog_title);
		contentView = (TextView) findViewById(R.id.control_customize_dialog_view_switch);
		cancelButton = (TextView) findViewById(R.id.control_customize_dialog_button_cancel);
		okButton = (TextView) findViewById(R.id.control_customize_dialog_button_ok);
		// The listener is a field initialised at construction, so it already exists here even
		// though it is declared below.
		cancelButton.setOnClickListener(clickListener);
		okButton.setOnClickListener(clickListener);

		String title = getIntent().getStringExtra("title");
		String content = getIntent().getStringExtra("content");
		String ok_text = getIntent().getStringExtra("ok_text");
		userId = getIntent().getStringExtra("userid");
		String cancel_text = getIntent().getStringExtra("cancel_text");
		from   = getIntent().getStringExtra("from");
		
		// Blank extras leave the layout's default texts in place.
		if(!ConstellationUtils.isBlank(title)){
			titleView.setText(title);
		}
		if (!ConstellationUtils.isBlank(content)){
			contentView.setText(content);
		}
		if (!ConstellationUtils.isBlank(ok_text)){
			okButton.setText(ok_text);
		}
		if (!ConstellationUtils.isBlank(cancel_text)){
			cancelButton.setText(cancel_text);
		}else
		{
			cancelLayout.setVisibility(View.GONE);//当取消按钮文本为空，说明是一个只有确定按钮的弹窗
		}
	}
	
	
	/**
	 * 弹窗单击事件
	 * 按钮ID
	 * 按钮弹窗类型
	 */
	private OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()){
				case R.id.control_customize_dialog_button_ok:{
					// With no "from" extra, OK only closes the dialog.
					if(from != null){
						if (from.equals("giftDetail") || from.equals("BlogMyListAdapter") 
								|| from.equals("PrivateVideosListAdapter") || from.equals("nomoney") 
								|| from.equals("ChatMatchingActivity")|| from.equals("guardDialog")
								|| from.equals("newChat")|| from.equals("SelectTopicFragment")
								|| from.equals("MultiSelectActivity") ){
							ActivityLauncher.openRechargeCoins(AlertDialogActivity.this);
						}else if(from.equals("newChat_commonchat_no_gold")){//正常聊天中余额不足弹窗
							// The URL to open comes from a separate "jumpUrl" extra, not from
							// userId.
							String jumpUrl=getIntent().getStringExtra("jumpUrl");
							ApiParser.handleUrl(jumpUrl,AlertDialogActivity.this); /* 处理url */
						}else if(from.equals("newChat_buyvip")){
							Intent intentxx = new Intent(AlertDialogActivity.this, GiftShopActivity.class);
							intentxx.putExtra("userId", userId);
							// Forwards the chat partner's id and an index of 1 to the gift shop.
							intentxx.putExtra("index",1);
							startActivity(intentxx);
						}else if (from.equals("UserInfoDetailActivity")){
							startActivity(new Intent(AlertDialogActivity.this, VipActivity.class));
						}else if (from.equals("newChat_question")){
							//点击确定后，在进去选择聊天方式的时候不在弹出问答小贴士
							SharedPrefsHelper.saveBoolean("firstQuestion", true);
						}else if (from.equals("newChat_match_money")){//聊天匹配时余额不足弹窗
							// The matching screen closes after 700 ms and recharge opens at 1000
							// ms, so recharge appears after matching is gone. The dialog itself
							// finishes right away below.
							finishMultiSelectLater();//结束匹配界面
							titleView.postDelayed(new Runnable() {//关闭此弹窗界面，进入充值界面
								
								@Override
								public void run() {
									ActivityLauncher.openRechargeCoins(AlertDialogActivity.this);
								}
							}, 1000);
						}else if (from.equals("SelectAcceptTopicFragment")){//话题邀请领取话题--》申请主播-》跳转到新人任务中心
							ActivityLauncher.openApplyForAnchor(AlertDialogActivity.this);
						}else if (from.equals("webreturnerror")){//处理url，当url为特殊格式是http请求出错时走font端自己的协议
							// Reuses userId as the URL passed to the app's own protocol handler.
							ApiParser.handleUrl(userId,AlertDialogActivity.this);
						}else if (MoreSetActivity.class.getCanonicalName().equals(from)) {
							Intent intent = new Intent(AlertDialogActivity.this, UserBaseInfoActivity.class);
							UserInfo userInfo = ApplicationBase.userInfo;
							intent.putExtra("UserInfo", userInfo);
							startActivity(intent);
						}else if (FeatureTask.class.getCanonicalName().equals(from)) {
							// prepare runs before start.
							FeatureTask.prepare();
							FeatureTask.start(AlertDialogActivity.this);
						}
					}
					// Reached for every "from" value, including unmatched ones, so OK always
					// closes the dialog.
					finish();
					break;
				}
				case R.id.control_customize_dialog_button_cancel:{
					finish();
					// Calling equals on the literal is null-safe, since from may be null here.
					if ("newChat_match_money".equals(from)){//点击取消
						finishMultiSelectLater();//结束匹配界面
					}
					break;
				}
				default:
					break;
			}
		}
		
		/**
		 * 结束匹配界面
		 */
		private void finishMultiSelectLater() {
			// The instance is checked when the runnable runs, 700 ms later, so a matching screen
			// that closed in the meantime is skipped.
			titleView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (MultiSelectActivity.instance != null) {
						MultiSelectActivity.instance.finish();
					}
				}
			}, 700);
		}
	};
	
}
