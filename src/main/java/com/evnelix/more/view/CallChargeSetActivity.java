/*
 * Shows the call charge options for one call type, lets the user pick one and returns it to the
 * caller. onCreate first fills the list from JSON cached in shared preferences under a key built
 * from the intent's type. When the network is up, it then starts a load task, and onResult with
 * task id 1 replaces that list. Both paths mark entries by comparing cids with the charge passed
 * in the intent. onResult also handles task id 3, a gold coin update that is broadcast, copied
 * into the user info and retried on failure.
 */
package com.evnelix.more.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dorrerel.http.NetState;
import com.evnelix.R;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.control.init.ActivityLauncher;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.control.toast.DialogUtil;
import com.evnelix.more.adapter.CallChargeSetAdapter;
import com.evnelix.more.entity.CallChargeSet;
import com.evnelix.more.task.GoldcoinTask;
import com.evnelix.more.task.TypedListLoadTask;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.data.ResponseParser;
import com.evnelix.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 描述:通话收费设置界面
 * 
 */
public class CallChargeSetActivity extends BaseActivity implements OnClickListener, TaskCallback {

	private ListView listView;

	CallChargeSetAdapter adapter;

	List<CallChargeSet> chargeList = new ArrayList<CallChargeSet>();

	/**
	 * Charge the caller passed in as current. Its cid decides which entry is marked "2" when a
	 * list arrives; when it is null, each list keeps its own marks.
	 */
	private CallChargeSet selectedCharge;
	private TextView titleView;

	private String callChargeJson;

	private String retryParam;

	private String goldcoinName;

	/**
	 * Counts gold coin task retries made after failures in onResult.
	 */
	int retryCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.call_charge_set_layout);
		selectedCharge = (CallChargeSet) getIntent().getSerializableExtra("callChargeSet");
		titleView = (TextView) findViewById(R.id.titleTextView);
		listView = (ListView) findViewById(R.id.lv_call_charge_set);
		adapter = new CallChargeSetAdapter(this, chargeList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				CallChargeSet callChargeSet = chargeList.get(position);
				if (callChargeSet != null) {
					String selected = callChargeSet.getSelected();
					// Only an entry whose selected value parses to 1 reacts to a click. It becomes
					// "2" and any other "2" drops back to "1", so one entry stays chosen; entries
					// marked "0" or already "2" ignore the click.
					if (ConstellationUtils.safeParseInt(selected) == 1) {
						callChargeSet.setSelected("2");
						if (chargeList != null) {
							for (CallChargeSet otherCharge : chargeList) {
								if (otherCharge != null && !otherCharge.equals(callChargeSet)
										&& "2".equals(otherCharge.getSelected())) {
									otherCharge.setSelected("1");
								}
							}
						}
						adapter.setItems(chargeList);
						adapter.notifyDataSetChanged();
						// The chosen charge goes back under the same "callChargeSet" key the
						// caller used to pass the current one in.
						Intent intent = new Intent();
						intent.putExtra("callChargeSet", callChargeSet);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				}
			}
		});
		// The key joins "CallChargeList" with the type extra, so type "2" reads "CallChargeList2".
		// An absent key yields the empty default, which skips the cached path.
		callChargeJson = ApplicationBase.defaultPrefs.getString("CallChargeList" + getIntent().getStringExtra("type"), "");
		if (!ConstellationUtils.isBlank(callChargeJson)) {
			ResponseParser parser = new ResponseParser();
			// 恢复缓存的收费列表
			chargeList = parser.parseCallCharges(callChargeJson);
			if (chargeList != null) {
				if (selectedCharge != null) {
					for (CallChargeSet charge : chargeList) {
						String tempSelected = charge.getSelected();
						// Entries marked "0" keep that mark. Every other entry becomes "2" if its
						// cid matches the passed-in charge, otherwise "1".
						if (!tempSelected.equals("0")) {
							if (selectedCharge.getCid().equals(charge.getCid())) {
								charge.setSelected("2");
							} else {
								charge.setSelected("1");
							}
						}
					}
				}
				adapter.setItems(chargeList);
				adapter.notifyDataSetChanged();
			}
		}
		// Without a connection only a toast shows: the title stays unset and the cached list, if
		// any, is all that is displayed.
		if (!NetState.checkNetConnection()) {
			DialogUtil.showToast(this, null, "网络异常，请检查网络", 1);
		} else {
			String type = getIntent().getStringExtra("type");
			if ("1".equals(type)) {
				titleView.setText("音频收费设置");
			} else if ("2".equals(type)) {
				titleView.setText("视频收费设置");
			}
			new TypedListLoadTask(CallChargeSetActivity.this).start(new String[] { type });
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// leftButton finishes without calling setResult, so the caller gets no chosen charge;
		// btn_right opens the help page for the "callcharge" key.
		case R.id.leftButton:
			finish();
			break;
		case R.id.btn_right:
			ActivityLauncher.openSetHelp(this, "callcharge", null, null);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final void onResult(int taskID, Map<String, Object> data) {
		if (taskID == 1) {
			// The list from the task replaces the field, but the adapter keeps whatever list
			// setItems last gave it, so the click handler reads chargeList while the rows shown
			// come from the adapter; both stay in step only because setItems follows every
			// replacement.
			chargeList = (List) data.get("result");
			AppLogs.logWarnWithTag("devlog", "获取收费list为=" + chargeList);
			// With a null or empty list the adapter keeps showing its earlier rows.
			if (chargeList != null && chargeList.size() > 0) {
				if (selectedCharge != null) {
					// Same marking as the cached path in onCreate, so a freshly loaded list still
					// shows the caller's current choice.
					for (CallChargeSet charge : chargeList) {
						String tempSelected = charge.getSelected();
						if (!tempSelected.equals("0")) {
							if (selectedCharge.getCid().equals(charge.getCid())) {
								charge.setSelected("2");
							} else {
								charge.setSelected("1");
							}
						}
					}
				}
				adapter.setItems(chargeList);
				adapter.notifyDataSetChanged();
				Gson gson = new Gson();
				String dateJson = gson.toJson(chargeList);
				AppLogs.logWarnWithTag("devlog", "转换dateJson为=" + dateJson);
			}

		} else if (taskID == 3) {
			// On success the new gold coin name is broadcast app-wide and stored in the user info
			// as a bare number.
			if ((Boolean) data.get("suc")) {
				Intent intent = new Intent("com.evnelix.goldcoin.action");
				intent.putExtra("goldcoinname", goldcoinName);
				ApplicationBase.instance.sendBroadcast(intent);
				if (ApplicationBase.userInfo != null) {
					/*
					 * 此处进行金币字符串解析
					 */
					if (goldcoinName != null) {
						if ("免费".equals(goldcoinName)) {
							ApplicationBase.userInfo.setGoldcoin("0");
						} else {

							// Every non-digit is removed, so a name like "30 coins/min" is stored
							// as "30"; "免费" is caught above and stored as "0".
							Pattern pattern = Pattern.compile("[^0-9]");
							Matcher matcher = pattern.matcher(goldcoinName);
							System.out.println(matcher.replaceAll("").trim());
							ApplicationBase.userInfo.setGoldcoin(matcher.replaceAll("").trim());
						}
					}
				}
			} else {
				// A failure restarts the task with retryParam. retryCount starts at 0 and is never
				// reset here, so at most two retries run and later failures are dropped.
				if (retryCount < 2) {
					retryCount++;
					new GoldcoinTask(CallChargeSetActivity.this).start(new String[] { retryParam });
				}
			}
		}
	}
}
