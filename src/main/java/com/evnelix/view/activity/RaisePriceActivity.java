/*
 * Lets the user pick a per-minute price on a wheel and submit it. The wheel is filled from the
 * app-wide price list when ApplicationBase.appInfo reports it finished, and from the built-in
 * prices array otherwise. The wheel listener keeps the last picked label in selectedPrice. Confirm
 * starts a SimpleResultTask with the index that appInfo maps for that label, and onResult for task
 * 1 broadcasts the chosen price on success. The static instance refers to the live activity
 * between onCreate and onDestroy.
 */
package com.evnelix.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evnelix.R;
import com.evnelix.common.view.wheelview.WheelView;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.view.BaseActivity;
import com.evnelix.view.task.SimpleResultTask;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class RaisePriceActivity extends BaseActivity implements View.OnClickListener, TaskCallback {
	private Button confirmButton;
	private TextView closeView;
	
	/**
	 * Set in onCreate and cleared in onDestroy, so other code sees null once the screen is gone.
	 */
	public static RaisePriceActivity instance = null;
	
	private static final String[] prices = new String[] {"0金币/分钟", "3金币/分钟", "5金币/分钟", "10金币/分钟", "15金币/分钟", "20金币/分钟", "25金币/分钟"};
    private WheelView wheelView;
    private String selectedPrice;
    private TextView priceView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_raise_price);
		
		priceView = (TextView) findViewById(R.id.raisePriceTextView);
		closeView = (TextView) findViewById(R.id.close);
		closeView.setOnClickListener(this);
		confirmButton = (Button)findViewById(R.id.raisePrice_button);
		confirmButton.setOnClickListener(this);
		wheelView = (WheelView) findViewById(R.id.wheel_view);
		wheelView.setOffset();
		wheelView.setListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onItemSelected(String item) {
				selectedPrice = item;
			}
		});
		initTitleBar();
		instance = this;
	}
	
	private void initTitleBar() {
		
		if (ApplicationBase.appInfo.isFinished()) {
			priceView.setText(ApplicationBase.appInfo.getPrompt());
			List<String> list = ApplicationBase.appInfo.getPriceList();
			wheelView.setItems(list);
			// Starts at the middle entry; a list of 5 scrolls to index 2.
			wheelView.scrollToItem(list.size() / 2);
		}else{
			wheelView.setItems(Arrays.asList(prices));
			// The fallback starts at index 3, the fourth label in prices.
			wheelView.scrollToItem(3);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that getIntent returns the newest one, then rebuilds the
		// wheel, because the app-wide price list may have finished loading since onCreate.
		setIntent(intent);
		initTitleBar();
	}

	@Override
	public final void onResult(int taskID, Map<String, Object> resultMap) {
		if (taskID == 1) {
			dismissLoading();
			// resultMap must hold a Boolean under "result"; a missing value throws on unboxing.
			boolean result = (Boolean) resultMap.get("result");
			if (result == true) {
				// Receivers of this broadcast get the picked label under "RaisePrice".
				Intent raiseIntent = new Intent("com.evnelix.chatmatch.view.activity.ChatMatchingActivity.show_raiseprice");
				raiseIntent.putExtra("RaisePrice", selectedPrice);
				ApplicationBase.instance.sendBroadcast(raiseIntent);
				finish();
			} else {
				// A server message is shown and the screen closes; with no message, a network
				// toast is shown and the screen stays open so the user can confirm again.
				String error = (String) resultMap.get("content");
				if (!ConstellationUtils.isBlank(error)) {
					Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(this, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	@Override
	protected void onDestroy() {
		instance = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.raisePrice_button) {
			showLoading(true, true);
			SimpleResultTask task = new SimpleResultTask(this);
			task.execute(new String[] { ApplicationBase.appInfo.getIndexByPrice(selectedPrice) });
		}
		if (v.getId() == R.id.close) {
			finish();
		}
	}
}
