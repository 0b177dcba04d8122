/*
 * Presents one gift in a dialog-style screen and, depending on the "type" extra, sends it, shows a
 * received gift or just closes. onCreate reads the receiver, blog id, gift and type from the
 * intent, picks the normal or system-gift layout, and seeds the count from the last number stored
 * in SharedPrefsHelper. showNumber is the one place that sets selectedNumber and redraws the count
 * button and the cost and description line. Both the number popup and the custom-count editor feed
 * it. Keyboard show and hide events re-position the dialog, and the default gift action hands the
 * gift to SendGiftIntentService and saves the count.
 */
package com.evnelix.chat.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.TextAppearanceSpan;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.evnelix.R;
import com.evnelix.chat.asynctask.SendGiftIntentService;
import com.evnelix.chat.entity.Gift;
import com.evnelix.chat.view.GiftNumberPopup;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.common.util.DisplayUtils;
import com.evnelix.common.view.AutoHeightLayout.AutoHeightLayout;
import com.evnelix.common.view.DeviceUtils;
import com.evnelix.control.init.SharedPrefsHelper;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.model.net.NetworkUtils;
import com.evnelix.view.BaseActivity;

import java.util.Map;

/**
 * Gift 礼物详情.
 */
public class GiftDetailActivity extends BaseActivity {

	private String					receiverId;
	private String					blogId;
	private Gift					gift;

	/**
	 * Maps types 1 to 5 to the main button's text. Any other type falls back to
	 * send_gift_button_text_1.
	 */
	private static final SparseIntArray		buttonTextIds	= new SparseIntArray();
	private Button							chooseNumButton;
	private TextView						giftScoreTextView;
	private TextView						systemGiftDesc;
	private RelativeLayout					systemGiftLayout;
	private RelativeLayout					giftLayout;
	GiftNumberPopup							numberPopup;
	/**
	 * The count, as text, last passed to showNumber. The send action passes it on and stores it.
	 */
	private String							selectedNumber;
	View									editTextPanel;
	EditText								editText;
	/**
	 * Read from the "type" extra, default 1. Types 3 and 5 hide the count chooser and have their
	 * own button actions; other values send the gift.
	 */
	public int								type			= 1;

	static {
		buttonTextIds.put(1, R.string.send_gift_button_text_1);
		buttonTextIds.put(2, R.string.send_gift_button_text_2);
		buttonTextIds.put(3, R.string.send_gift_button_text_3);
		buttonTextIds.put(4, R.string.send_gift_button_text_4);
		buttonTextIds.put(5, R.string.send_gift_button_text_5);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.receiverId = getIntent().getStringExtra("receiver_id");
		this.blogId = getIntent().getStringExtra("blog_id");
		gift = (Gift) getIntent().getSerializableExtra("gift");// 礼物内容
		// The default count is 1 until a send has stored a count.
		int lastNumber = SharedPrefsHelper.getInt("last_sended_gift_number", 1);

		if (DeviceUtils.hasKitKat()) {
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_giftdetail);
		editTextPanel = findViewById(R.id.editTextPanel);
		editText = (EditText) findViewById(R.id.editText);
		this.chooseNumButton = (Button) this.findViewById(R.id.chooseNumButton);
		this.giftScoreTextView = (TextView) this.findViewById(R.id.gift_score);

		systemGiftLayout = (RelativeLayout) findViewById(R.id.rl_system_gift);
		giftLayout = (RelativeLayout) findViewById(R.id.rl_gift);
		systemGiftDesc = (TextView) findViewById(R.id.system_gift_desc);

		final View giftDialogView = this.findViewById(R.id.giftDialogView);
		final ScrollView giftDialogScrollView = (ScrollView) findViewById(R.id.giftDialogScrollView);

		// A gift whose type is "1" shows the system-gift layout with its description instead of
		// the normal layout.
		if (gift != null && "1".equals(gift.getType())) {

			AppLogs.logWarnWithTag("GiftDetail", gift.getType());
			giftLayout.setVisibility(View.GONE);
			systemGiftLayout.setVisibility(View.VISIBLE);
			systemGiftDesc.setText(gift.getDesc());

		} else {
			giftLayout.setVisibility(View.VISIBLE);
			systemGiftLayout.setVisibility(View.GONE);
		}
		
		// Touching the scroll area hides the keyboard on ACTION_DOWN. Returning false still lets
		// the scroll view handle the touch.
		giftDialogScrollView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					DisplayUtils.showOrHideKeyboard(GiftDetailActivity.this, editText, false);
				}
				return false;
			}
		});

		AutoHeightLayout autoHeightLayout = (AutoHeightLayout) getContentView();
		autoHeightLayout.setAutoHeightLayoutView(findViewById(R.id.stubView));
		autoHeightLayout
				.setKeyboardHeightListener(new AutoHeightLayout.KeyboardHeightListener() {
					@Override
					public void onKeyboardShown(int keyboardHeight) {
						super.onKeyboardShown(keyboardHeight);
						FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) giftDialogView
								.getLayoutParams();
						layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
						giftDialogView.setLayoutParams(layoutParams);
						giftDialogScrollView.setPadding(0, 10, 0, 10);
						postRunnable(new Runnable() {

							@Override
							public void run() {
								giftDialogScrollView.smoothScrollTo(
										0,
										giftDialogView.getBottom()
												- giftDialogScrollView
														.getBottom()
												+ 10);
							}

						});
					}

					@Override
					public void onKeyboardHidden(int keyboardHeight) {
						super.onKeyboardHidden(keyboardHeight);
						FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) giftDialogView
								.getLayoutParams();
						layoutParams.gravity = Gravity.CENTER;
						giftDialogView.setLayoutParams(layoutParams);
						giftDialogScrollView.setPadding(0, 0, 0, 0);
					}
				});

		ImageView gift_pic_iv = (ImageView) findViewById(R.id.gift_pic_iv);
		ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ms_common_def_header)
				.showImageOnFail(R.drawable.ms_common_def_header).cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY).build();
		// From here on, gift is dereferenced without the null check used above, so the "gift"
		// extra is required.
		imageLoader.displayImage(gift.getImage(), gift_pic_iv,
				options);

		this.type = getIntent().getIntExtra("type", 1);
		String gift_name = gift.getName();
		TextView gift_name_textview = (TextView) findViewById(R.id.gift_name);
		// Type 3 wraps the gift name in a received-gift format.
		if (this.type == 3) {
			gift_name = getString(R.string.format_receive_gift_name_text,
					gift_name);
		}
		gift_name_textview.setText(gift_name);
		Button buyButton = (Button) findViewById(R.id.gift_btn);
		buyButton.setText(buttonTextIds
				.get(this.type, R.string.send_gift_button_text_1));

		TextView giftNumTextView = (TextView) findViewById(R.id.giftNumTextView);
		// Type 5 shows a total built from the stored last count, and type 3 shows a rebate tip.
		if (this.type == 5) {
			giftNumTextView.setText(getString(R.string.format_gift_total_text,
					lastNumber));
		} else if (this.type == 3) {
			giftNumTextView.setText(R.string.rebate_tip);
		}

		// INVISIBLE rather than GONE keeps the chooser's space in the layout.
		if (this.type == 5 || this.type == 3) {
			giftNumTextView.setVisibility(View.VISIBLE);
			this.chooseNumButton.setVisibility(View.INVISIBLE);
		} else {
			giftNumTextView.setVisibility(View.INVISIBLE);
			this.chooseNumButton.setVisibility(View.VISIBLE);
		}

		// Seeds selectedNumber and the cost line with the stored count, so a send without touching
		// the chooser uses that count.
		showNumber(String.valueOf(lastNumber));
		
	}

	/**
	 * Redraws the chooser text, rebuilds the cost line as coin icon, total price and description,
	 * and records number as selectedNumber. Example: number "3", price "10" and friendly "1.5"
	 * give a total of 30 and replace {friendly} with "4.5".
	 */
	private void showNumber(String number) {
		Spannable numberSpannable = new SpannableString(
				getString(R.string.format_send_number_text, number));
		// The style span covers characters 1 to number.length(), so it relies on the number
		// starting at the second character of the formatted text. For "12" the span is [1, 3).
		numberSpannable.setSpan(new TextAppearanceSpan(this,
				R.style.Text_GiftNumberText), 1, number.length() + 1,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		this.chooseNumButton.setText(numberSpannable);

		int num = ConstellationUtils.safeParseInt(number);

		
		
		Drawable coin = getResources().getDrawable(R.drawable.ms_my_wallet_icon);
		coin.setBounds(0, 0, DisplayUtils.dpToPx(this, 12.0F),
				DisplayUtils.dpToPx(this, 12.0F));
		// The four letters "coin" are a placeholder covered by the 12 dp icon span. The trailing
		// space separates the icon from the appended price.
		Spannable coinSpannable = new SpannableStringBuilder("coin ");
		coinSpannable.setSpan(new ImageSpan(coin,DynamicDrawableSpan.ALIGN_BASELINE), 0, 4, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		giftScoreTextView.setText(coinSpannable);
		// The total cost is the parsed unit price times the count.
		giftScoreTextView.append(getString(R.string.format_gift_coin_text, ConstellationUtils.safeParseInt(gift.getPrice())* num));
		
		String expText = gift.getDesc();
		if (expText == null) {
			expText = "";
		}
		String friendly = gift.getFriendly();
		// The {friendly} placeholder gets the count times the friendly value as a float, so a
		// count of 2 with "3" shows "6.0".
		if (!TextUtils.isEmpty(friendly)) { // 亲密度
			expText = expText.replace("{friendly}",
					String.valueOf(num * Float.parseFloat(friendly)));
		}
		Spannable spannable = new SpannableString(expText);
		// The whole description is coloured with defaultcolor before it is appended.
		spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.defaultcolor)), 0,
				spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		giftScoreTextView.append(spannable);
		selectedNumber = number;
	}

	/**
	 * Dispatches by view id for the count chooser, the main gift button, the custom-count confirm
	 * button and the close button. Other ids are ignored.
	 */
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.chooseNumButton:
			long delay = 0;
			// If the edit panel is not INVISIBLE, the popup waits 200 ms so the keyboard that
			// initTitleBar hides can close first.
			if (editTextPanel.getVisibility() != View.INVISIBLE) {
				// 控制软键盘自动弹出与隐藏
				delay = 200;
			}
			initTitleBar();
			postRunnableDelayed(new Runnable() {
				@Override
				public void run() {
					// The popup and its listener are built once and reused on later taps.
					if (null == numberPopup) {
						numberPopup = new GiftNumberPopup(
								GiftDetailActivity.this);
						numberPopup
								.setListener(new GiftNumberPopup.OnGiftNumberSelectedListener() {

									@Override
									public void onSelected(Object item) {
										// A null item means a custom count: the edit panel opens,
										// and the keyboard is raised in a posted runnable once the
										// panel is visible. Otherwise the item is a map whose
										// "number" entry becomes the count.
										if (item == null) {
											editTextPanel.setVisibility(View.VISIBLE);
											postRunnable(new Runnable() {
												@Override
												public void run() {
													DisplayUtils.showOrHideKeyboard(GiftDetailActivity.this, editText, true);
												}
											});
										} else {
											Map<String, String> data = (Map<String, String>) item;
											showNumber(data.get("number"));
										}
										numberPopup.dismiss();
									}
								});
					}
					numberPopup.show(chooseNumButton);
				}
			}, delay);
			break;
		case R.id.gift_btn:
			// Type 5 only closes. Type 3 opens the gift shop for the receiver instead of sending.
			switch (this.type) {
			case 5:
				finish();
				break;
			case 3:
				startActivity(new Intent(GiftDetailActivity.this,
						GiftShopActivity.class).putExtra("userId", receiverId));
				finish();
				break;
			default:
				// 送礼物
				if (!NetworkUtils.isConnected(true)) {
					Toast.makeText(this, "网络不可用", Toast.LENGTH_SHORT).show();
					return;
				}
				startService(new Intent(GiftDetailActivity.this, SendGiftIntentService.class).putExtra(
						"gift", gift)
						.putExtra("userId", receiverId)
						.putExtra("mBlog_id", blogId)
						.putExtra("gift_number", selectedNumber));
				// The sent count becomes the default the next time this screen opens.
				SharedPrefsHelper.saveInt("last_sended_gift_number",
						ConstellationUtils.safeParseInt(selectedNumber));
				finish();
				break;
			}
			break;
		case R.id.confirmButton:
			String number = editText.getText().toString();
			// An empty entry does nothing. A count that parses to zero or less is refused and
			// leaves the panel open. Accepted text is rebuilt from the parsed int before
			// showNumber, and then the panel and keyboard are closed.
			if (!"".equals(number)) {
				if (ConstellationUtils.safeParseInt(number) <= 0) {
					return;
				}
				number = String.valueOf(ConstellationUtils
						.safeParseInt(number));
				showNumber(number);
				initTitleBar();
			}
		
			break;
		case R.id.gift_close:
			finish();
			break;
		}

	}

	/**
	 * Hides the custom-count panel with INVISIBLE, which the chooser branch checks to choose its
	 * delay, and closes the keyboard.
	 */
	private void initTitleBar() { // 隐藏键盘
		editTextPanel.setVisibility(View.INVISIBLE);
		DisplayUtils.showOrHideKeyboard(GiftDetailActivity.this, editText, false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
