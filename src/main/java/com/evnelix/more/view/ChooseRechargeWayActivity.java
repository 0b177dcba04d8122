/*
 * Runs the payment step for an order whose id, coin amount, price, allowed channels and optional
 * VIP purchase come in the launching intent. A row click stores the chosen channel in payType,
 * shows a wait dialog and starts a PayResultTask for the order. onResult then checks the server
 * JSON and hands the channel's fields to the Alipay PayTask, the UnionPay call or the WeChat
 * PayReq. Outcomes come back through the Alipay thread callback, onActivityResult or onNewIntent.
 * Every success path ends in findContentView, which swaps this screen for a success screen.
 */
package com.evnelix.more.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dorrerel.http.NetState;
import com.evnelix.R;
import com.evnelix.chat.activity.ChatActivity;
import com.evnelix.common.dialog.WaitDialog;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.control.tools.DeviceInfo;
import com.evnelix.control.toast.DialogUtil;
import com.evnelix.model.common.AppConstants;
import com.evnelix.more.pay.util.Base64Utils;
import com.evnelix.more.pay.util.PayResult;
import com.evnelix.more.entity.VipImage;
import com.evnelix.more.entity.VipInfo;
import com.evnelix.more.task.PayResultTask;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.data.ResponseParser;
import com.evnelix.view.BaseActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值-选择支付途径
 */
public class ChooseRechargeWayActivity extends BaseActivity implements View.OnClickListener, TaskCallback {

	/**
	 * Set only when onCreate finds an intent, and cleared in onDestroy, so it is null whenever no
	 * such screen is alive.
	 */
	public static ChooseRechargeWayActivity instance = null;
	/**
	 * payType is written by onClick before the task starts, and onResult reads it to choose a
	 * branch; payData holds the raw server reply, and only a reply whose errno was 0.
	 */
	private String orderId, goldCoin, money, payType, payData;
	private VipInfo vipInfo = null;// 开通微卡信息
	private DisplayImageOptions imageOptions;
	private ImageView rechargeImage;
	/**
	 * Keyed by VIP level and filled only when the intent carries a VipInfo.
	 */
	private Map<String, VipImage> vipImages = null;
	/**
	 * Channel names split on commas, so "alipay,wxpay" gives two entries; it stays null when the
	 * extra is blank, and then the layout's row visibility is left untouched.
	 */
	private String[] payTypes = null;
	/**
	 * A new dialog is made on each channel click, and onResult dismisses it and sets it back to
	 * null.
	 */
	private WaitDialog loadingDialog4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent == null) {
			showFailTip("");
			finish();
		} else {
			instance = ChooseRechargeWayActivity.this;
			goldCoin = intent.getStringExtra("goldcoin");
			money = intent.getStringExtra("money");
			orderId = intent.getStringExtra("id");
			String pay_type = intent.getStringExtra("pay_type");
			if (!ConstellationUtils.isBlank(pay_type)) {
				payTypes = pay_type.split(",");
			}
			vipInfo = (VipInfo) intent.getSerializableExtra("vipInfo");
			// The order id and coin amount must be non-blank, or the screen shows a tip and closes
			// before any layout is set.
			if (ConstellationUtils.isBlank(orderId) || ConstellationUtils.isBlank(goldCoin) || ConstellationUtils.isBlank(goldCoin)) {
				showFailTip("");
				finish();
			} else {
				setContentView(R.layout.choose_recharge_way_layout);
				// All three rows are hidden first, then each listed name re-shows its row; unknown
				// names are ignored and duplicates do no harm.
				if (payTypes != null) {
					findViewById(R.id.rl_alipay).setVisibility(View.GONE);
					findViewById(R.id.rl_wechat_pay).setVisibility(View.GONE);
					findViewById(R.id.rl_uppay).setVisibility(View.GONE);
					for (int i = 0; i < payTypes.length; i++) {
						if (payTypes[i].equals("alipay")) {
							findViewById(R.id.rl_alipay).setVisibility(View.VISIBLE);
						}
						if (payTypes[i].equals("wxpay")) {
							findViewById(R.id.rl_wechat_pay).setVisibility(View.VISIBLE);
						}
						if (payTypes[i].equals("unionpay")) {
							findViewById(R.id.rl_uppay).setVisibility(View.VISIBLE);
						}
					}
				}
				rechargeImage = (ImageView) findViewById(R.id.iv_recharge);
				TextView recharge_name = (TextView) findViewById(R.id.recharge_name);
				TextView recharge_money = (TextView) findViewById(R.id.recharge_money);
				Button consult_tv = (Button) findViewById(R.id.consult_tv);
				String consult = this.getString(R.string.consult_small_secretary);
				if (!DeviceInfo.getPackageName().equals("com.obdario")) {
					consult.replace("", "");
				}

				SpannableStringBuilder style = new SpannableStringBuilder(consult);
				// Colours from character index 10 to the end, so the string resource needs at
				// least 10 characters, or setSpan throws.
				style.setSpan(new ForegroundColorSpan(Color.parseColor("#fe7837")), 10, style.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				consult_tv.setText(style);

				recharge_name.setText(goldCoin);
				recharge_money.setText(money);
				if (vipInfo != null) {
					recharge_money.setText("" + money);
				}
				if (vipInfo != null) {
					imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY).build();
					vipImages = new ResponseParser().parseVipImages();
					rechargeImage.setBackgroundDrawable(null);
					if (vipImages != null && vipImages.size() > 0) {
						// The banner is looked up by the VIP level key and cached in memory and on
						// disc; a level with no entry in the map makes get return null.
						ImageLoader.getInstance().displayImage(vipImages.get(vipInfo.getLevel()).getImg_url(), rechargeImage, imageOptions);
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	private boolean tipShowing = false;

	/**
	 * Shows the square wait dialog that covers the time the pay task is in flight.
	 */
	private void initTitleBar() {
		loadingDialog4 = new WaitDialog(this);
		loadingDialog4.shrinkToSquare();
		loadingDialog4.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 支付宝支付
		case R.id.rl_alipay:
			// When offline, only a toast is shown; payType and the dialog are left as they were.
			if (!NetState.checkNetConnection()) {
				DialogUtil.showToast(this, null, "", 1);
				return;
			}
			// Must be set before the task starts, because onResult decides how to read the reply
			// from this field.
			payType = "alipay";
			initTitleBar();
			PayResultTask partyResultTask = new PayResultTask(this);
			// Arguments go as order id, then channel name; onResult handles the reply only when
			// the task id is 10.
			partyResultTask.start(new String[] { orderId, "alipay" });
			break;
		// 银联支付
		case R.id.rl_uppay:
			if (!NetState.checkNetConnection()) {
				DialogUtil.showToast(this, null, "", 1);
				return;
			}
			payType = "unionpay";
			initTitleBar();
			new PayResultTask(this).start(new String[] { orderId, "unionpay" });
			break;
		// 微信支付
		case R.id.rl_wechat_pay:
			if (!NetState.checkNetConnection()) {
				DialogUtil.showToast(this, null, "", 1);
				return;
			}
			payType = "wxpay";
			initTitleBar();
			new PayResultTask(this).start(new String[] { orderId, "wxpay" });
			break;
		// 返回
		case R.id.leftButton:
			finish();
			break;
		// 客服小秘书
		case R.id.consult_tv:
			// The support chat opens only for a logged-in user; otherwise the click does nothing.
			if (ApplicationBase.userInfo != null) {
				Intent intent = new Intent(ChooseRechargeWayActivity.this, ChatActivity.class);
				intent.putExtra("distance", "");
				intent.putExtra("userid", "8000");
				intent.putExtra("friendShowName", "");
				startActivity(intent);
			}
			break;
		}
	}

	@Override
	public final void onResult(int taskID, Map<String, Object> data) {
		// The dialog is dismissed for any task id, before the result is checked.
		if (loadingDialog4 != null) {
			loadingDialog4.dismiss();
			loadingDialog4 = null;
		}
		if (taskID == 10) {
			try {

				// A non-zero errno shows the tip and stops. A blank result, a missing errno or a
				// JSON error leaves payData unchanged.
				String result = (String) data.get("result");
				AppLogs.logWarnWithTag("", "请求支付结果为=" + result);
				if (!ConstellationUtils.isBlank(result)) {
					JSONObject jsonObj = new JSONObject(result);
					if (jsonObj.has("errno")) {
						int errno = jsonObj.getInt("errno");
						if (errno == 0) {
							payData = result;
						} else {
							showFailTip("");
							return;
						}

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// payData can still hold a reply from an earlier click when this one was blank or had
			// no errno.
			if (payData == null) {
				return;
			}

			if (ConstellationUtils.isBlank(payType)) {
				DialogUtil.showToast(this, null, "请选择支付方式", 1);
				return;
			}
			try {

				// 阿里手机支付
				if ("alipay".equals(payType)) {
					if (ConstellationUtils.isBlank(payData)) {
						return;
					}

					JSONObject jsonObject = new JSONObject(payData);
					// Each branch goes on only when data.paymode equals payType, so a reply for
					// another channel is dropped with no message.
					if (jsonObject.has("data")) {
						JSONObject jsonalipay_sign = jsonObject.getJSONObject("data");
						if (jsonalipay_sign.has("paymode")) {
							String paymode = jsonalipay_sign.getString("paymode");
							if (payType.equals(paymode)) {
								if (jsonalipay_sign.has("alipay_sign")) {
									final String alipay_sign = jsonalipay_sign.getString("alipay_sign");
									byte[] paybyte = null;
									// The Base64-decoded signature becomes the order string given
									// to PayTask.
									paybyte = Base64Utils.decode(alipay_sign);
									if (ConstellationUtils.isBlank(alipay_sign) || paybyte == null) {
										showFailTip("");
									} else {
										final String orderInfo = new String(paybyte);
										// PayTask.pay blocks until the user finishes, so it runs
										// on a new thread and posts the outcome back to the UI
										// thread.
										Runnable payRunnable = new Runnable() {
											@Override
											public final void run() {
												// 构造PayTask 对象
												PayTask alipay = new PayTask(ChooseRechargeWayActivity.this);
												// 调用支付接口
												String result = alipay.pay(orderInfo);

												final PayResult resultObj = new PayResult(result);
												runOnUiThread(new Runnable() {
													public void run() {
														// A status equal to the expected constant leads to
														// the success screens; any other status shows the
														// fail tip.
														if (TextUtils.equals(resultObj.status, "")) {
															findContentView();
														} else {
															showFailTip("");
														}
													}
												});
											}
										};
										new Thread(payRunnable).start();

									}
								}
							}
						}
					}
				}

				// 银联支付
				else if ("unionpay".equals(payType)) {
					if (ConstellationUtils.isBlank(payData)) {
						return;
					}
					JSONObject jsonObject = new JSONObject(payData);
					if (jsonObject.has("data")) {
						JSONObject jsonUnionpay_tn = jsonObject.getJSONObject("data");
						if (jsonUnionpay_tn.has("paymode")) {
							String paymode = jsonUnionpay_tn.getString("paymode");
							if (payType.equals(paymode)) {
								if (jsonUnionpay_tn.has("unionpay_tn")) {
									final String unionpay_tn = jsonUnionpay_tn.getString("unionpay_tn");
									byte[] paybyte;
									paybyte = Base64Utils.decode(unionpay_tn);
									// As in the Alipay branch, a blank field or a failed decode
									// shows the fail tip instead of going on.
									if (ConstellationUtils.isBlank(unionpay_tn) || paybyte == null) {
										showFailTip("");
									} else {
										String tn = new String(paybyte);
										String mMode = "";
										com.unionpay.a_2.a(this, tn, mMode);
									}
								}
							}
						}
					}
				}
				// 微信支付
				else if ("wxpay".equals(payType)) {
					if (ConstellationUtils.isBlank(payData)) {
						return;
					}
					JSONObject jsonObject = new JSONObject(payData);
					if (jsonObject.has("data")) {
						JSONObject jsonwxpay_args = jsonObject.getJSONObject("data");
						if (jsonwxpay_args.has("paymode")) {
							String paymode = jsonwxpay_args.getString("paymode");
							if (payType.equals(paymode)) {
								if (jsonwxpay_args.has("wxpay_args")) {
									JSONObject jsonwxpay = jsonwxpay_args.getJSONObject("wxpay_args");
									if (jsonwxpay == null) {
										showFailTip("");
									} else if (jsonwxpay.has("appid")) {
										String appid = jsonwxpay.getString("appid");
										String partnerid = jsonwxpay.getString("partnerid");
										String pprepayid = jsonwxpay.getString("prepayid");
										String ppackage = jsonwxpay.getString("package");
										String noncestr = jsonwxpay.getString("noncestr");
										String timestamp = jsonwxpay.getString("timestamp");
										String psign = jsonwxpay.getString("sign");
										IWXAPI msgApi = WXAPIFactory.createWXAPI(ChooseRechargeWayActivity.this, null);
										// The app is registered with the configured app id before
										// the request is sent, and the request fields are copied
										// one-to-one from the server's wxpay_args.
										msgApi.registerApp(AppConstants.wxAppId);
										PayReq req = new PayReq();
										req.appId = appid;
										req.partnerId = partnerid;
										req.prepayId = pprepayid;
										req.packageValue = ppackage;
										req.nonceStr = noncestr;
										req.timeStamp = timestamp;
										req.sign = psign;
										msgApi.sendReq(req);
									}
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				// JSON errors are only logged; the wait dialog is already gone, so the user sees
				// no message.
				e.printStackTrace();
			}
		}
	}

	/**
	 * onActivityResult在onResume之前运行
	 */
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent data) {
		// A null intent is ignored; otherwise a "success" pay_result in any letter case opens the
		// success screens and any other value shows the fail tip.
		if (data != null) {
			String str = data.getExtras().getString("pay_result");
			// 支付成功
			if (str.equalsIgnoreCase("success")) {
				findContentView();
			} else {
				showFailTip("");
			}
		}
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		if (intent != null) {
			// The value defaults to 1 when the extra is missing. 0 means success, -1 and -2 show
			// the fail tip, and any other value, including a missing one, does nothing.
			int errCode = intent.getIntExtra("errCode", 1);
			switch (errCode) {
			case 0:
				findContentView();
				break;
			case -1:
			case -2:
				showFailTip("");
				break;
			}
		}
	}

	/**
	 * 显示失败提示
	 */
	private void showFailTip(String msg) {
		// Builds a long, centred toast with the failure icon; msg replaces the layout's text only
		// when non-blank.
		if (!tipShowing) {
			tipShowing = false;
			View v = LayoutInflater.from(this).inflate(R.layout.tos_show, null);
			TextView tv = (TextView) v.findViewById(R.id.tv_msg);
			final ImageView iv = (ImageView) v.findViewById(R.id.Control_MyTotali_Image);
			if (!ConstellationUtils.isBlank(msg)) {
				tv.setText(msg);
			}
			iv.setBackgroundResource(R.drawable.ms_failure_icon);
			Toast toast = new Toast(this);// 获取Toast实例
			toast.setDuration(Toast.LENGTH_LONG);// 设置Toast持续时间
			toast.setView(v);// 设置Toast显示的View对象
			toast.setGravity(Gravity.CENTER, 0, 0);// 设置Toast显示位置
			toast.show();
		}
	}

	/**
	 * 根据不同的情况进入不同的页面
	 */
	final void findContentView() {
		// This screen finishes first. A plain recharge then opens ChargeSuccessActivity with the
		// coin amount, and a VIP purchase opens BuyVipSucActivity with the VipInfo.
		AppLogs.logWarnWithTag("", "");
		if (vipInfo == null) {
			AppLogs.logWarnWithTag("", "");
			finish();
			Intent intent = new Intent(ChooseRechargeWayActivity.this, ChargeSuccessActivity.class);
			intent.putExtra("goldcoin", goldCoin);
			startActivity(intent);
		} else {
			AppLogs.logWarnWithTag("", "");
			finish();
			Intent intent = new Intent(ChooseRechargeWayActivity.this, BuyVipSucActivity.class);
			intent.putExtra("vipInfo", vipInfo);
			startActivity(intent);
		}
	}
}
