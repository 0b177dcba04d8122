package com.evnelix.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.evnelix.R;
import com.evnelix.common.link.ApiParser;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.control.util.ToastUtil;
import com.evnelix.model.common.AppConstants;
import com.evnelix.more.entity.Recharge;
import com.evnelix.more.pay.util.Base64Utils;
import com.evnelix.more.pay.util.PayResult;
import com.evnelix.more.task.PayResultTask;
import com.evnelix.nearby.callback.TaskCallback;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 余额不足时的快捷充值框：选充值项和支付方式，提交订单（PayResultTask）后调起对应的支付
 * （extras: skipurl, titledesc, url, recharges, payWays）。微信支付结果经 onNewIntent 的 errCode 回来。
 */
public class PayDialogActivity extends Activity implements TaskCallback {

	/**
	 * Cleared in onDestroy only while it still points to this screen, so a newer dialog keeps its
	 * reference.
	 */
	public static PayDialogActivity instance = null;

	/**
	 * PayResultTask 回调本界面时的结果类型
	 */
	public static int resultTaskId = 11;

	/**
	 * These stay empty when the extras are absent; the list and the button row then show nothing.
	 */
	private List<Recharge> recharges = new ArrayList<Recharge>();
	private List<String> payWays = new ArrayList<String>();
	private Recharge selected = null;
	private String payType = null;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pay_dialog_layout);
		instance = this;

		Intent intent = getIntent();
		final String skipurl = intent.getStringExtra("skipurl");
		final String url = intent.getStringExtra("url");
		if (intent.getSerializableExtra("recharges") != null) {
			recharges = (List<Recharge>) intent.getSerializableExtra("recharges");
		}
		if (intent.getSerializableExtra("payWays") != null) {
			payWays = (List<String>) intent.getSerializableExtra("payWays");
		}

		TextView title = (TextView) findViewById(R.id.pay_dialog_title);
		String titledesc = intent.getStringExtra("titledesc");
		// A blank title description falls back to the default title string.
		title.setText(ConstellationUtils.isBlank(titledesc) ? getString(R.string.pay_dialog_title) : titledesc);
		if (!ConstellationUtils.isBlank(url)) {
			title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ApiParser.handleUrl(url, PayDialogActivity.this);
				}
			});
		}
		TextView more = (TextView) findViewById(R.id.pay_dialog_more);
		if (ConstellationUtils.isBlank(skipurl)) {
			more.setVisibility(View.GONE);
		} else {
			more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ApiParser.handleUrl(skipurl, PayDialogActivity.this);
					// The "more" link closes the dialog after opening skipurl; the title link
					// leaves it open.
					finish();
				}
			});
		}
		findViewById(R.id.pay_dialog_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		List<String> items = new ArrayList<String>();
		for (Recharge recharge : recharges) {
			items.add(recharge.getTitle() + "  " + recharge.getPrice_text());
		}
		ListView list = (ListView) findViewById(R.id.pay_dialog_list);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, items));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selected = recharges.get(position);
			}
		});
		// The first item is preselected so a pay button works without a tap. With no recharges,
		// selected stays null and commitOrder does nothing.
		if (!recharges.isEmpty()) {
			list.setItemChecked(0, true);
			selected = recharges.get(0);
		}

		// 每种支付方式一个按钮
		LinearLayout ways = (LinearLayout) findViewById(R.id.pay_dialog_ways);
		for (final String way : payWays) {
			TextView button = new TextView(this);
			button.setText(payWayName(way));
			button.setTextSize(16);
			// The colour is opaque. Text size is in sp and padding in pixels.
			button.setTextColor(0xFFFF6F91);
			button.setPadding(24, 24, 24, 24);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					commitOrder(way);
				}
			});
			ways.addView(button);
		}
	}

	private static String payWayName(String way) {
		if ("alipay".equals(way)) {
			return "支付宝";
		} else if ("wxpay".equals(way)) {
			return "微信支付";
		} else if ("unionpay".equals(way)) {
			return "银联";
		}
		// Unknown way codes are shown as they are.
		return way;
	}

	private void commitOrder(String way) {
		if (selected == null) {
			return;
		}
		// Remembered so onResult can check that the server's paymode matches the button pressed.
		payType = way;
		new PayResultTask(this).start(new String[] { selected.getId(), way });
	}

	@Override
	public void onResult(int taskType, Map<String, Object> result) {
		// Results of other task types and null maps are ignored.
		if (taskType != resultTaskId || result == null) {
			return;
		}
		try {
			String content = (String) result.get("result");
			// A blank reply is parsed as an empty object, which then fails the errno check below.
			JSONObject json = new JSONObject(ConstellationUtils.isBlank(content) ? "{}" : content);
			JSONObject data = json.optJSONObject("data");
			// Success needs errno 0 (a missing errno counts as -1), a data object, and
			// data.paymode equal to the chosen way.
			if (json.optInt("errno", -1) != 0 || data == null || !payType.equals(data.optString("paymode"))) {
				payFailed();
				return;
			}
			if ("alipay".equals(payType)) {
				// alipay_sign arrives Base64 encoded; a null decode counts as a failed payment.
				byte[] sign = Base64Utils.decode(data.optString("alipay_sign"));
				if (sign == null) {
					payFailed();
					return;
				}
				final String orderInfo = new String(sign);
				// PayTask.pay blocks, so it runs on a worker thread and the outcome is handed back
				// to the UI thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						final PayResult payResult = new PayResult(new PayTask(PayDialogActivity.this).pay(orderInfo));
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (TextUtils.equals(payResult.status, "")) {
									paySucceeded();
								} else {
									payFailed();
								}
							}
						});
					}
				}).start();
			} else if ("unionpay".equals(payType)) {
				byte[] tn = Base64Utils.decode(data.optString("unionpay_tn"));
				if (tn == null) {
					payFailed();
					return;
				}
				com.unionpay.a_2.a(this, new String(tn), "");
			} else if ("wxpay".equals(payType)) {
				// Every wxpay_args field is required. A missing one throws and ends in the catch
				// below as a failed payment.
				JSONObject args = data.getJSONObject("wxpay_args");
				IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
				msgApi.registerApp(AppConstants.wxAppId);
				PayReq req = new PayReq();
				req.appId = args.getString("appid");
				req.partnerId = args.getString("partnerid");
				req.prepayId = args.getString("prepayid");
				req.packageValue = args.getString("package");
				req.nonceStr = args.getString("noncestr");
				req.timeStamp = args.getString("timestamp");
				req.sign = args.getString("sign");
				// The outcome is not known here; it arrives later through onNewIntent.
				msgApi.sendReq(req);
			}
		} catch (Exception e) {
			// Any parse or SDK error is logged and reported as a failed payment.
			AppLogs.logException(e);
			payFailed();
		}
	}

	/**
	 * 微信支付结果（WXPayEntryActivity 带 errCode 回来）
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A missing errCode defaults to 1, which neither succeeds nor fails. Codes other than 0,
		// -1 and -2 are ignored.
		int errCode = intent.getIntExtra("errCode", 1);
		if (errCode == 0) {
			paySucceeded();
		} else if (errCode == -1 || errCode == -2) {
			payFailed();
		}
	}

	private void paySucceeded() {
		ToastUtil.getInstance().updateText("充值成功");
		finish();
	}

	/**
	 * A failure keeps the dialog open, so another item or way can be tried.
	 */
	private void payFailed() {
		ToastUtil.getInstance().updateText("支付失败");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}
}
