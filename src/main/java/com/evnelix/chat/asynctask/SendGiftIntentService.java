/*
 * Sends a gift to a user on the service's worker thread, then applies the outcome on the UI
 * thread. onHandleIntent reads userId, gift_number, gift and the optional mBlog_id from the intent
 * and calls the send-gift API. It parses errno plus either payment details (errno 502) or the gold
 * cost and friendliness from the data object. A Runnable then branches on errno: 0 deducts coins,
 * broadcasts updates, records a chat gift message and plays the gift animation. 502 opens a
 * payment dialog, and 503 and all other codes show a toast.
 */
package com.evnelix.chat.asynctask;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.R;
import com.evnelix.chat.message.ChatMessageHelper;
import com.evnelix.chat.dao.ChatMessageDao;
import com.evnelix.chat.dao.RecentMessageDao;
import com.evnelix.chat.entity.ChatMessage;
import com.evnelix.chat.entity.Gift;
import com.evnelix.chat.entity.RecentMessage;
import com.evnelix.common.CommonHelper;
import com.evnelix.common.service.BaseTaskIntentService;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.control.init.ActivityLauncher;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.model.account.BroadcastSender;
import com.evnelix.model.net.HttpHelper;
import com.evnelix.model.net.ServerApi;
import com.evnelix.more.entity.Recharge;
import com.evnelix.nearby.data.ResponseParser;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SendGiftIntentService extends BaseTaskIntentService {

	private Gift gift;
	private String giftNumber;
	private String userId;
	private String blogId = "";
	/**
	 * Starts at -1, so a reply without errno falls through to the generic failure toast.
	 */
	int errno = -1;
	int gold = 0;
	String friendly = "0";
	String data = "";
	String skipUrl = "";
	String titleDesc = "";
	String payModes = "";
	String url = "";

	public SendGiftIntentService() {
		super("SendGiftIntentService");
	}

	@Override
	protected void onHandleIntent (Intent intent) {
		// Each extra is assigned inside the condition. A null intent, an empty userId or
		// gift_number, or a missing gift ends handling before any request is sent.
		if (intent == null || TextUtils.isEmpty(userId = intent.getStringExtra("userId")) ||
				TextUtils.isEmpty(giftNumber = intent.getStringExtra("gift_number")) ||
				(gift = (Gift) intent.getSerializableExtra("gift")) == null) {
			return;
		}

		// May be null when the extra is absent; it is passed to the API as is.
		blogId = intent.getStringExtra("mBlog_id");

		HttpHelper.HttpResult result = ServerApi.sendGift(userId, gift.getId(), giftNumber, blogId);
		AppLogs.logWarnWithTag("SendGiftIntentService", result.content);

		// When the request fails or returns no body, nothing is shown to the user.
		if (result.success && result.statusCode == 200
				&& result.content != null) {
			JSONObject json = null;
			try {
				json = new JSONObject(result.content);
				errno = json.optInt("errno", -1);
				// With errno 502, the payment details are read from the top level. A reply without
				// data leaves gold and friendly unchanged. Any other reply must carry data with
				// gold and friendly, or JSONException is thrown.
				if (errno == 502 || !json.has("data")) {
					if(errno == 502){
						data = json.getString("data");
						skipUrl = json.getString("skipurl");
						titleDesc = json.getString("titledesc");
						url = json.getString("url");
						payModes = json.getString("pay_modes");
					}
					
				} else {
					JSONObject gildJson = json.getJSONObject("data");
					gold = gildJson.getInt("gold");
					friendly = gildJson.getString("friendly");
				}
			} catch (JSONException e) {
				AppLogs.logWarnWithTag("SendGiftIntentService", "json data parse failed.");
			}
			// Copies into final locals because the anonymous Runnable can only capture finals.
			// This also snapshots the values before a later intent can overwrite the fields.
			final int errno = this.errno, gold = this.gold;
			final Gift gift = this.gift;
			final String userId = this.userId, giftNumber = this.giftNumber, friendly = this.friendly;
			final String data = this.data, skipUrl = this.skipUrl, titleDesc = this.titleDesc, url = this.url, payModes = this.payModes;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AppLogs.logWarnWithTag("sendgift", "送礼时间2" + System.currentTimeMillis());
					AppLogs.logWarnWithTag("sendgift", "送礼result:" + errno);
					switch (errno) {
						case 0:
							{
								String goldStr = ApplicationBase.defaultPrefs.getString("goldcoin", "0");
								// Subtracts the cost from the cached balance string, e.g. "120"
								// with gold 20 becomes "100"; commit writes synchronously.
								ApplicationBase.defaultPrefs.edit().putString("goldcoin", "" + (ConstellationUtils.safeParseInt(goldStr) - gold)).commit();
								LocalBroadcastManager.getInstance(ApplicationBase.instance).
								sendBroadcast(new Intent("com.evnelix.intent.action.UPDATE_COIN_NUMBER"));
								Intent userFriendlyIntent = new Intent("com.evnelix.seng.blog.gift.action");
								// Friendliness is attached only when the gift's index-from value
								// is 1 and the server returned a non-blank value.
								if (gift != null && gift.getIndexFrom() == 1
										&& ConstellationUtils.isNotBlank(friendly)) {
									userFriendlyIntent.putExtra("friendly", ConstellationUtils.safeParseFloat(friendly));
								}
								sendBroadcast(userFriendlyIntent);
								sendBroadcast(new Intent("com.evnelix.update_user_info_detail_after_send_gift"));

								// Chat records are written only when the recipient is not the
								// logged-in user; the gift animation plays in both branches.
								if (!userId.equals(ApplicationBase.loginInfo.getUserid())) {
									Gift giftObj = gift;
									String loginUserId = SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid");
									ChatMessageDao dao = ChatMessageDao.getInstance(loginUserId);
									RecentMessageDao recentMsgDao = RecentMessageDao.getInstance(loginUserId);
									// For recipients 8000 and 9000, no chat message or recent
									// entry is created; only the animation plays.
									if (!userId.equals("8000") && !userId.equals("9000")) {	// 将消息入表，发送消息
										ChatMessage msg = new ChatMessage();
										msg.setBody(CommonHelper.gson.toJson(giftObj));
										msg.setCreateTime(new Date().getTime());
										// The message id is the sender id followed by the current
										// milliseconds.
										msg.setMsgID(loginUserId + System.currentTimeMillis());
										msg.setState(2);
										msg.setCommType(6);	// 6是礼物消息
										msg.setFromUserid(loginUserId);
										msg.setToUserid(userId);
										msg.setMsgSendType("send");
										msg.setShowName(ApplicationBase.userInfo.getNickname());
										msg.setLocalFileName("played");
										msg.setFileLength(ConstellationUtils.safeParseInt(giftNumber));// 礼物数目
										// The message is sent to the recipient first, then stored
										// locally and announced with ADD_MESSAGE.
										ChatMessageHelper.sendTypedMessage("gift", ChatMessageHelper.buildGiftMessageJson(msg), userId);
										dao.insertMessage(msg);
										ApplicationBase.instance.sendBroadcast(new Intent("com.evnelix.intent.action.ADD_MESSAGE").putExtra("chat_message", msg));

										RecentMessage recentMsg = new RecentMessage();
										// Copies id, body, time and type from the message just
										// stored into the recent-chat entry.
										recentMsg.setMsgID(msg.getMsgID());
										recentMsg.setMessage(msg.getBody());
										recentMsg.setUserid(userId);
										recentMsg.setNewNum(0);
										recentMsg.setCreateTime(msg.getCreateTime());
										recentMsg.setCommType(msg.getCommType());
										recentMsgDao.save(recentMsg);
										sendBroadcast(new Intent("com.evnelix.msg.refresh.chat.list"));
									}
									BroadcastSender.sendShowGiftAnimation(giftObj.getImage(), giftNumber, 1);
								} else {
									BroadcastSender.sendShowGiftAnimation(gift.getImage(), giftNumber, 1);
								}
							}
							break;
						case 502:
							// 账户余额不足, 跳转充值 view
							ResponseParser p = new ResponseParser();
 							// data holds the recharge JSON text and payModes the pay-mode text,
 							// both captured during parsing.
 							List<Recharge> list = p.parseRechargeList(data);
 							List<String> payWays = ResponseParser.splitPayWays(payModes);
							ActivityLauncher.openPayDialog(skipUrl, titleDesc, url, (Serializable)list, (Serializable)payWays);
							break;
						case 503:
							// 礼物异常
							Toast.makeText(SendGiftIntentService.this, R.string.gift_unavailable, Toast.LENGTH_SHORT).show();
							break;
						// Covers -1 from a missing or unparsed errno as well as every other
						// unhandled code.
						default:
							Toast.makeText(SendGiftIntentService.this, R.string.send_gift_failed, Toast.LENGTH_SHORT).show();
							break;
					}
				}
			});

		}

	}

}
