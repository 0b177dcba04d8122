/*
 * Shows the gifts a new user can claim and lets them claim it. onCreate reads a RegisterGift from
 * the launching intent and fills a grid through GiftAdapter. The action button starts an
 * ErrnoFetchTask with the current user id, and that task reports back through onResult. On a zero
 * errno, onResult sets the static giftReceived flag, rewrites the titles and rebinds both buttons
 * to broadcast and close. Before the claim succeeds, the close button only finishes.
 */
package com.evnelix.common.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrerel.tools.AppTool;
import com.evnelix.R;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.more.task.ErrnoFetchTask;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.user.adapter.GiftAdapter;
import com.evnelix.user.model.RegisterGift;
import com.evnelix.view.BaseActivity;
import com.evnelix.view.activity.MainTabActivity;

import java.util.Map;

public class GetRegisterGiftDialogActivity extends BaseActivity implements
		OnClickListener, TaskCallback {

	private ImageView closeButton;
	private Button actionButton;

	private TextView titleOne;
	private TextView titleTwo;
	private TextView titleThree;

	private GridView giftGrid;

	private GiftAdapter giftAdapter;

	private RegisterGift registerGift;

	/**
	 * Set to true only after a successful claim and never reset in this class. Because it is
	 * static, it stays set for the life of the process across instances.
	 */
	public static boolean giftReceived = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_get_register_gift);

		// The extra must be present and hold a non-null gift list, because its size is read just
		// below.
		registerGift = (RegisterGift) getIntent().getSerializableExtra(
				"registerGift");

		giftGrid = (GridView) findViewById(R.id.gift_grid_list);
		giftAdapter = new GiftAdapter(GetRegisterGiftDialogActivity.this);

		// at most four columns
		if (registerGift.getGift().size() < 4) {
			giftGrid.setNumColumns(registerGift.getGift().size());
		} else {
			giftGrid.setNumColumns(4);
		}

		giftAdapter.setGifts(registerGift.getGift());
		giftGrid.setAdapter(giftAdapter);

		closeButton = (ImageView) findViewById(R.id.get_gift_close);
		closeButton.setOnClickListener(this);

		actionButton = (Button) findViewById(R.id.get_gift_button);
		actionButton.setOnClickListener(this);

		titleOne = (TextView) findViewById(R.id.title1);
		titleTwo = (TextView) findViewById(R.id.title2);
		titleThree = (TextView) findViewById(R.id.title3);
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.get_gift_close) {
			finish();
		} else if (v.getId() == R.id.get_gift_button) {
			// The current user's id is the only argument, and the task's reply arrives in
			// onResult.
			new ErrnoFetchTask(GetRegisterGiftDialogActivity.this).execute(
					new String[] { ApplicationBase.userInfo.getUserid() });
		}

	}

	@Override
	public final void onResult(int taskID, Map<String, Object> map) {

		// Only task ID 1 is handled. A nonzero errno shows a failure toast and leaves the dialog
		// unchanged so the user can tap again.
		if (taskID == 1) {
			if ((Integer) map.get("errno") != 0) {
				Toast.makeText(GetRegisterGiftDialogActivity.this, "领取失败",
						Toast.LENGTH_SHORT).show();
			} else {
				giftReceived = true;
				
				titleOne.setText("礼物领取成功!");
				titleTwo.setText("快去找小姐姐们快乐的玩耍吧");
				// The third title is hidden below, so the second title gets a 16 dp top margin,
				// converted to pixels, to fit the shorter layout.
				RelativeLayout.LayoutParams titleTwoLayout = (RelativeLayout.LayoutParams) titleTwo
						.getLayoutParams();
				titleTwoLayout.topMargin = AppTool.dip2px(
						GetRegisterGiftDialogActivity.this, 16);

				titleThree.setVisibility(View.GONE);

				actionButton.setText("开始视频");

				// Both listeners are replaced after success. Each sends the recommend broadcast
				// only when the main tab instance exists, then closes.
				actionButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						if(MainTabActivity.instance != null){
							MainTabActivity.sendNewCommendBroadcast();
						}
						
						finish();
					}
				});

				closeButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						if(MainTabActivity.instance != null){
							MainTabActivity.sendNewCommendBroadcast();
						}
						
						finish();
					}
				});

				giftAdapter.notifyDataSetChanged();
			}
		}
	}
}
