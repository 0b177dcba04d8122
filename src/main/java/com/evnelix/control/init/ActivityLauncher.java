/*
 * Centralizes screen navigation: each static method builds an explicit Intent for one target
 * Activity, attaches the extras that screen expects under fixed string keys, and starts it from
 * the given Context. The methods share no state and can be called in any order. openPayDialog
 * needs ApplicationBase.instance and openUserProfile needs ApplicationBase.loginInfo to be set
 * beforehand. Some methods add FLAG_ACTIVITY_NEW_TASK, which Android requires when starting from a
 * non-Activity context. openMainTab and openMainTabWithGift take a BaseActivity so they can also
 * set the transition animation.
 */
package com.evnelix.control.init;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evnelix.R;
import com.evnelix.chat.activity.EvaluateActivity;
import com.evnelix.chat.activity.NewChatActivity;
import com.evnelix.chatmatch.entity.MatchChatUser;
import com.evnelix.chatmatch.view.activity.ChatMatchingActivity;
import com.evnelix.chatmatch.view.activity.MultiSelectActivity;
import com.evnelix.common.activity.AlertDialogActivity;
import com.evnelix.common.activity.PayDialogActivity;
import com.evnelix.more.view.MyInfoActivity;
import com.evnelix.more.view.MyWalletActivity;
import com.evnelix.more.view.RechargeCoinsActivity;
import com.evnelix.more.view.VipActivity;
import com.evnelix.more.view.VipRightsSettingsActivity;
import com.evnelix.nearby.entity.UserBaseInfo;
import com.evnelix.nearby.view.UserInfoDetailActivity;
import com.evnelix.ranking.views.activitys.PlayVideoActiviy;
import com.evnelix.user.model.UserInfo;
import com.evnelix.view.BaseActivity;
import com.evnelix.view.activity.ApplyForAnchorActivity;
import com.evnelix.view.activity.IncomeOrderActivity;
import com.evnelix.view.activity.LoginActivity;
import com.evnelix.view.activity.MainTabActivity;
import com.evnelix.view.activity.RaisePriceActivity;
import com.evnelix.view.activity.SeeSharepageAndShareActivity;
import com.evnelix.view.activity.SetHelpActivity;

import java.io.Serializable;

/**
 * 使用ActivityLauncher 做Activity 类似于Controller
 * 作用：
 * 1、不需要在自己类中包一层来创建当前Activity
 */
final public class ActivityLauncher {

	/**
	 * 跳转到充值界面
	 * @param skipurl 跳转地址
	 * @param titledesc 标题描述
	 * @param url 链接地址
	 * @param recharges 充值项
	 * @param payWays 支付方式
	 */
	public static void openPayDialog(String skipurl, String titledesc, String url,
			                         Serializable recharges, Serializable payWays) {
		// Starts from the application object rather than a caller's Context, so this can run from
		// anywhere once ApplicationBase.instance is set.
		Intent intentQuickPay = new Intent(ApplicationBase.instance, PayDialogActivity.class);
		intentQuickPay.putExtra("skipurl", skipurl);
		intentQuickPay.putExtra("titledesc", titledesc);
		intentQuickPay.putExtra("url", url);
		// recharges and payWays travel as Serializable, so PayDialogActivity must read them with
		// getSerializableExtra and cast them back to the same types.
		intentQuickPay.putExtra("recharges", recharges);
		intentQuickPay.putExtra("payWays", payWays);
		// Required because the application context has no task of its own; without it
		// startActivity throws an AndroidRuntimeException.
		intentQuickPay.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ApplicationBase.instance.startActivity(intentQuickPay);
	}

	public static void openUserProfile(final Context context, final String userId) {
		// userId must be non-null since equals is called on it; a match with the logged-in user's
		// id opens the own-profile screen, any other id opens the detail screen, and both pass the
		// id under "userid".
		if(userId.equals(ApplicationBase.loginInfo.getUserid())){
			context.startActivity(new Intent(context, MyInfoActivity.class)
				.putExtra("userid", userId));
		} else {
			context.startActivity(new Intent(context, UserInfoDetailActivity.class)
				.putExtra("userid", userId));
		}
	}

	public static void openUserInfoDetail(Context context, String userId, UserBaseInfo userBaseInfo) {
		// Passes a preloaded UserBaseInfo along with the id, unlike openFriendDetail, which sends
		// only the id to the same screen.
		context.startActivity(new Intent(context, UserInfoDetailActivity.class)
				.putExtra("userid", userId)
				.putExtra("userInfo", userBaseInfo));
	}

	public static void openPlayVideo(Context context, String filePath, String msgId) {
		// The file path goes under the key "file_path" with an underscore, while the message id
		// uses camel case "msgId".
		context.startActivity(new Intent(context, PlayVideoActiviy.class)
			.putExtra("msgId", msgId)
			.putExtra("file_path", filePath));
	}

	public static void openVipRightsSettings(Context context) {
		context.startActivity(new Intent(context, VipRightsSettingsActivity.class));
	}

	public static void openVip(Context context) {
		context.startActivity(new Intent(context, VipActivity.class));
	}

	public static void openLogin(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
	}

	public static void openApplyForAnchor(Context context) {
		Intent intent = new Intent(context, ApplyForAnchorActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 好友详情页面
	 * @param userid 聊天的好友ID
	 */
	public static void openFriendDetail(Context context, String userid) {
		// Targets the same screen as the other-user branch of openUserProfile but skips the self
		// check, so the logged-in user's own id still opens UserInfoDetailActivity.
		Intent intent = new Intent(context, UserInfoDetailActivity.class);
		intent.putExtra("userid", userid);
		context.startActivity(intent);
	}

	/**
	 * 聊天匹配界面
	 */
	public static void openChatMatching(Context context) {
		Intent intent = new Intent(context, ChatMatchingActivity.class);
		// NEW_TASK lets this be called from a Service or the application context as well as from
		// an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void openEvaluate(Context context, String userid, String topic, String calltime) {
		// All three values are sent as String extras, calltime included, so the receiver must read
		// them with getStringExtra.
		Intent intent = new Intent(context, EvaluateActivity.class);
		intent.putExtra("userid", userid);
		intent.putExtra("topic", topic);
		intent.putExtra("calltime", calltime);
		context.startActivity(intent);
	}

	/**
	 * 帮助页面，参数为空时不传
	 * @param helpName 帮助项名字
	 * @param title 标题
	 * @param url 链接地址
	 */
	public static void openSetHelp(Context context, String helpName, String title, String url) {
		Intent intent = new Intent(context, SetHelpActivity.class);
		// Each extra is added only when it is non-null and non-empty, so SetHelpActivity sees a
		// missing key rather than "". With all three empty, the Intent is the same one
		// openSetHelpDefault builds.
		if(helpName != null && helpName.length() > 0) {
			intent.putExtra("helpName", helpName);
		}
		if(title != null && title.length() > 0) {
			intent.putExtra("title", title);
		}
		if(url != null && url.length() > 0) {
			intent.putExtra("url", url);
		}
		context.startActivity(intent);
	}

	/**
	 * 打开帮助页面
	 */
	public static void openSetHelpDefault(Context context) {
		Intent intent = new Intent(context, SetHelpActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 分享名片页面
	 */
	public static void openSharePage(Context context, UserInfo userInfo) {
		Intent intent = new Intent(context, SeeSharepageAndShareActivity.class);
		intent.putExtra("userInfo", userInfo);
		context.startActivity(intent);
	}

	/**
	 * 更改价格
	 */
	public static void openRaisePrice(Context context) {
		context.startActivity(new Intent(context, RaisePriceActivity.class));
	}

	/**
	 * 聊天界面
	 */
	public static void openNewChat(Context context, String userId, String distance, String friendShowName) {
		// userid is always put, even when null. distance and friendShowName are added only when
		// non-null, so an empty string is still passed.
		Intent intent = new Intent(context, NewChatActivity.class);
		intent.putExtra("userid", userId);
		if(distance != null){
			intent.putExtra("distance", distance);
		}
		if (friendShowName != null){
			intent.putExtra("friendShowName",friendShowName);
		}
		context.startActivity(intent);
	}

	/**
	 * 打开匹配收入单
	 */
	public static void openMatchIncomeOrder(Activity context, MatchChatUser matchChatUser) {
		// Shares its target with openFailedIncomeOrder; IncomeOrderActivity receives either the
		// matchChatUser extra or the failedTopicId/failedUserId pair, depending on which method
		// was called.
		Intent intent = new Intent(context, IncomeOrderActivity.class);
		intent.putExtra("matchChatUser", matchChatUser);
		context.startActivity(intent);
	}

	/**
	 * 打开失败的收入单
	 */
	public static void openFailedIncomeOrder(Activity context, String failedTopicId, String failedUserId) {
		Intent intent = new Intent(context, IncomeOrderActivity.class);
		intent.putExtra("failedTopicId", failedTopicId);
		intent.putExtra("failedUserId", failedUserId);
		context.startActivity(intent);
	}

	/**
	 * 我的钱包
	 */
	public static void openMyWallet(Context context) {
		Intent intent = new Intent(context, MyWalletActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 充值金币
	 */
	public static void openRechargeCoins(Context context){
		Intent intent = new Intent(context, RechargeCoinsActivity.class);
		context.startActivity(intent);
	}

	public static void openMainTab(BaseActivity context, boolean animation) {
		context.startActivity(new Intent(context, MainTabActivity.class));
		if (animation) {
			// overridePendingTransition must follow startActivity immediately to apply to this
			// transition; when animation is false, the platform default transition is used.
			context.overridePendingTransition(R.anim.activity_right_to_left, R.anim.fade_out);
		}
	}

	/**
	 * 打开主页并送礼
	 */
	public static void openMainTabWithGift(BaseActivity context) {
		// Always sets "sendgift" to true and always applies the same slide-in animation as
		// openMainTab with animation enabled.
		context.startActivity(new Intent(context, MainTabActivity.class).putExtra("sendgift", true));
		context.overridePendingTransition(R.anim.activity_right_to_left, R.anim.fade_out);
	}

	/**
	 * 在新任务栈中打开主页
	 */
	public static void openMainTabNewTask(Context context){
		Intent intent = new Intent(context, MainTabActivity.class);
		// NEW_TASK allows opening the main screen from a context outside any Activity, such as a
		// Service or the application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 提示对话框，userid 为空时不传
	 */
	public static void showAlertDialog(Context context, String title, String ok_text, String cancel_text,
									   String content, String from, String userid){

		// Starts a dialog-style Activity; NEW_TASK lets this be called without an Activity
		// context.
		Intent intent = new Intent(context, AlertDialogActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("ok_text", ok_text);
		intent.putExtra("cancel_text", cancel_text);
		intent.putExtra("content", content);
		intent.putExtra("from", from);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// userid is optional here, whereas showAlertDialogWithUrl always adds jumpUrl, even when
		// it is null.
		if (userid != null)
			intent.putExtra("userid", userid);
		context.startActivity(intent);
	}

	/**
	 * 带跳转链接的提示对话框
	 */
	public static void showAlertDialogWithUrl(Context context, String title, String ok_text, String cancel_text,
									   String content, String from, String jumpUrl){

		Intent intent = new Intent(context, AlertDialogActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("ok_text", ok_text);
		intent.putExtra("cancel_text", cancel_text);
		intent.putExtra("content", content);
		intent.putExtra("from", from);
		intent.putExtra("jumpUrl",jumpUrl);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 启动多选服务界面
	 */
	public static void openMultiSelect(Context context){
		Intent intent = new Intent(context, MultiSelectActivity.class);
		context.startActivity(intent);
	}
}
