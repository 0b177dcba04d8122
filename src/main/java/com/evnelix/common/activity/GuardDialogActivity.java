/*
 * Shows a dialog about guarding another user, with texts that depend on whether the target already
 * has a guard, whether a gold threshold is known, and who the viewer is. onCreate reads the target
 * user and optional guard info from the intent and looks up the gold amount in a shared map. It
 * then applies three text passes in order, and each later pass overwrites the earlier ones. The
 * buttons open the gift shop, dismiss, or confirm removal of a guard. Removal runs a task whose
 * result comes back through onResult.
 */
package com.evnelix.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.evnelix.R;
import com.evnelix.chat.activity.GiftShopActivity;
import com.evnelix.common.circle.ImageDisplayer;
import com.evnelix.common.constants.UserConstants;
import com.evnelix.common.dialog.CustomzieHelp.DialogPick;
import com.evnelix.common.dialog.CustomzieHelp.DialogType;
import com.evnelix.common.dialog.CustomizeDialog2;
import com.evnelix.common.dialog.CustomizeDialog2.OnPickListener;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.control.init.ActivityLauncher;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.more.view.MyInfoActivity;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.data.ResponseParser;
import com.evnelix.nearby.task.CancelGuardTask;
import com.evnelix.nearby.task.UnguardTask;
import com.evnelix.user.model.UserGuardInfo;
import com.evnelix.user.model.UserInfo;

import java.util.Map;

public class GuardDialogActivity extends Activity implements TaskCallback {

	private UserInfo targetUser = null;
	/**
	 * A non-null value means the target already has a guard. Null switches the dialog to the texts
	 * for becoming a guard.
	 */
	private UserGuardInfo guardInfo = null;

	private ImageView guardHeadView;
	private TextView guardNameView;
	private ImageView myGuardHeadView;
	private TextView contactView;
	private TextView firstButton;
	private TextView middleButton;

	private LinearLayout layoutBtn1, layoutBtn2, layoutBtn12;
	private TextView secondButton;

	private RelativeLayout myGuardLayout;

	/**
	 * While loading and on failure, avatars show the default header image; they are cached in
	 * memory and on disc.
	 */
	private DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ms_common_def_header)
			.showImageOnFail(R.drawable.ms_common_def_header).cacheInMemory(true).cacheOnDisc(true)
			.displayer(new ImageDisplayer()).imageScaleType(ImageScaleType.EXACTLY).build();

	/**
	 * The gold threshold for the target, looked up by user id. It stays empty when the shared map
	 * is null or empty.
	 */
	private String goldAmount = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.guard_dialog_layout);

		targetUser = (UserInfo) getIntent().getSerializableExtra("userinfo");

		guardInfo = (UserGuardInfo) getIntent().getSerializableExtra("guardInfo");

		if (UserConstants.userGuradGoldmap != null && UserConstants.userGuradGoldmap.size() > 0) {
			goldAmount = UserConstants.userGuradGoldmap.get(targetUser.getUserid());
		}

		guardNameView = (TextView) findViewById(R.id.txt_gruard_name);
		contactView = (TextView) findViewById(R.id.txt_gurad_contact);
		secondButton = (TextView) findViewById(R.id.txt_gurad_btn_two);
		firstButton = (TextView) findViewById(R.id.txt_gurad_btn_one);
		guardHeadView = (ImageView) findViewById(R.id.img_guard_head);

		myGuardHeadView = (ImageView) findViewById(R.id.img_my_guard_head);

		layoutBtn1 = (LinearLayout) findViewById(R.id.layout_btn1);
		layoutBtn2 = (LinearLayout) findViewById(R.id.layout_btn2);
		layoutBtn12 = (LinearLayout) findViewById(R.id.layout_btn_1_2);
		middleButton = (TextView) findViewById(R.id.txt_gurad_btn_1_2);
		myGuardLayout = (RelativeLayout) findViewById(R.id.relative_my_guard);
		layoutBtn1.setOnClickListener(clickListener);
		layoutBtn2.setOnClickListener(clickListener);
		layoutBtn12.setOnClickListener(clickListener);

		// When targetUser is null, the name and head are left unset, but the later branches still
		// read its id and gender.
		if (targetUser != null) {
			guardNameView.setText(targetUser.getNickname());
			ImageLoader.getInstance().displayImage(targetUser.getAvatar(), guardHeadView, avatarOptions);
		}

		SpannableStringBuilder style = null;
		if (guardInfo != null) {
			ImageLoader.getInstance().displayImage(guardInfo.getAvatar(), myGuardHeadView, avatarOptions);

			// The hint icon needs explicit bounds, because setCompoundDrawables draws nothing for
			// a drawable with empty bounds.
			Drawable drawable = getResources().getDrawable(R.drawable.ms_guardian_hint_icon);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			firstButton.setCompoundDrawables(drawable, null, null, null);

			if (guardInfo.getGender().equals("1")) {
				firstButton.setText("我要取代他，就这么任性");
				style = new SpannableStringBuilder("赠送" + goldAmount + "金币以上的礼物，就能把他挤走");
			} else {
				firstButton.setText("我要取代她，就这么任性");
				style = new SpannableStringBuilder("赠送" + goldAmount + "金币以上的礼物，就能把她挤走");
			}
			secondButton.setText("对方太强，我选择放弃");

			// When the viewer is the target, the middle button offers to remove the current guard.
			if (targetUser.getUserid().equals(ApplicationBase.loginInfo.getUserid())) {
				middleButton.setText("踢除守护");
				layoutBtn12.setVisibility(View.VISIBLE);
			}
		} else {
			myGuardLayout.setVisibility(View.GONE);
			if (targetUser.getGender().equals("1")) {
				firstButton.setText("守护他");
				style = new SpannableStringBuilder("赠送" + goldAmount + "金币以上的礼物，就能成为他的守护天使");
			} else {
				firstButton.setText("守护她");
				style = new SpannableStringBuilder("赠送" + goldAmount + "金币以上的礼物，就能成为她的守护天使");
			}
			secondButton.setText("默默离开");
		}

		// This check runs after the branches above. When no amount is known it overwrites their
		// button and contact texts, so the order of the passes matters.
		if (ConstellationUtils.isBlank(goldAmount)) {
			if (targetUser.getGender().equals("1")) {
				contactView.setText("想成为他的守护天使，给她送礼物吧");
				firstButton.setText("守护他");
			} else {
				contactView.setText("想成为她的守护天使，给她送礼物吧");
				firstButton.setText("守护她");
			}

			secondButton.setText("默默离开");
		} else {
			// highlight the gold amount that follows the two-character prefix
			ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FF6418"));
			// Example: with goldAmount "520", the span covers indices 2 to 5, which colours just
			// the three digits.
			style.setSpan(span, 2, (goldAmount.length() + 2), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			contactView.setText(style);
		}

		// This is the final override, for when the viewer is the current guard. The middle label
		// set here decides later which task the confirm dialog starts.
		if (guardInfo != null) {
			if (guardInfo.getUserid().equals(ApplicationBase.loginInfo.getUserid())) {
				layoutBtn12.setVisibility(View.VISIBLE);
				contactView.setText("送礼物可以继续提升亲密度喔！亲密度越高守护时间越长。");
				firstButton.setText("提升亲密度");
				if (targetUser.getUserid().equals(ApplicationBase.loginInfo.getUserid())) {
					middleButton.setText("踢除守护");
				} else {
					middleButton.setText("解除守护");
				}
				secondButton.setText("知道了");
			}
		}
	}

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.layout_btn1:
				// The gift shop gets the target's id. This dialog finishes right after so it is
				// not left behind the shop.
				Intent intent = new Intent(GuardDialogActivity.this, GiftShopActivity.class);
				intent.putExtra("userId", targetUser.getUserid());
				startActivity(intent);
				finish();
				break;
			case R.id.layout_btn2:
				// Clears the static flag on MyInfoActivity before dismissing.
				MyInfoActivity.isActive = false;
				finish();
				break;
			case R.id.layout_btn_1_2:
				final CustomizeDialog2 customizeDialogs = new CustomizeDialog2(GuardDialogActivity.this);
				customizeDialogs.setTitle("温馨提示");

				// The confirm dialog's body comes from the static tipsMessage on ResponseParser,
				// not from this activity.
				customizeDialogs.setMessageLeft(ResponseParser.tipsMessage);
				customizeDialogs.setCancelable(true);
				customizeDialogs.setButtonTexts("确认", "取消", null);

				customizeDialogs.configureButtons(DialogType.ok_cancel, new OnPickListener() {

					@Override
					public void onPick(DialogPick dialogPick, CustomizeDialog2 customizeDialog2) {
						if (DialogPick.ok.equals(dialogPick)) {

							// The task is chosen by comparing the middle button's current label,
							// so these strings must match the ones set in onCreate.
							// CancelGuardTask gets the guard's id, and UnguardTask gets the
							// target's id.
							if (middleButton.getText().equals("踢除守护")) {
								new CancelGuardTask(GuardDialogActivity.this)
										.execute(new String[] { guardInfo.getUserid() });
							} else if (middleButton.getText().equals("解除守护")) {
								new UnguardTask(GuardDialogActivity.this)
										.execute(new String[] { targetUser.getUserid() });
							}
						}
					}
				});

				customizeDialogs.show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public final void onResult(int taskID, Map<String, Object> map) {

		// Task IDs 1 and 2 both toast any non-blank content. On errno 0 they broadcast the
		// user-detail refresh action and close.
		if (taskID == 1) {
			int errno = (Integer) map.get("errno");
			String gift_errormsg = (String) map.get("content");

			if (!ConstellationUtils.isBlank(gift_errormsg)) {
				Toast.makeText(GuardDialogActivity.this, gift_errormsg, Toast.LENGTH_SHORT).show();
			}

			if (errno == 0) {

				Intent blacklistIntent = new Intent("com.evnelix.update_user_info_detail_after_send_gift");
				sendBroadcast(blacklistIntent);
				finish();
			}
		} else if (taskID == 2) {
			int errno = (Integer) map.get("errno");
			String gift_errormsg = (String) map.get("content");

			if (!ConstellationUtils.isBlank(gift_errormsg)) {
				Toast.makeText(GuardDialogActivity.this, gift_errormsg, Toast.LENGTH_SHORT).show();
			}

			if (errno == 0) {
				Intent blacklistIntent = new Intent("com.evnelix.update_user_info_detail_after_send_gift");
				sendBroadcast(blacklistIntent);
				finish();
			} else if (errno == 502) {
				ActivityLauncher.showAlertDialog(GuardDialogActivity.this, "温馨提示", "获取金币", "取消", gift_errormsg,
						"guardDialog", null);
				finish();
			}

		}
	}
}
