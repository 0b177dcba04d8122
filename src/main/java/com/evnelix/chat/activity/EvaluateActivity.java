/*
 * Shows a rating screen for another user, filled from intent extras and a UserFacade lookup. Star
 * taps go through onClick into updateStars, which keeps starSelected and score in step. Submit
 * sends a BooleanRequestTask with the id stored under "userid" in shared preferences, the rated
 * user's id and the score. onResult closes the screen on a true result and only shows a toast
 * otherwise. A handler closes the screen by itself after ten seconds unless finishWithDispose runs
 * first.
 */
package com.evnelix.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.R;
import com.evnelix.chat.asynctask.BooleanRequestTask;
import com.evnelix.common.circle.ImageDisplayer;
import com.evnelix.common.dialog.WaitDialog;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.user.api.UserFacade;
import com.evnelix.user.model.UserInfo;

import java.util.Map;

public class EvaluateActivity extends ChatBaseActivity implements View.OnClickListener,TaskCallback {
	/**
	 * Public static handle, set in onCreate and reset to null in onDestroy and finishWithDispose.
	 */
	public static EvaluateActivity instance = null;

	private ImageView avatarImageView = null;
	private TextView  nicknameTextView = null;
	private TextView  topicTextView = null;
	private TextView  callTimeTextView = null;
	private ImageView starViews[] = null;
	private TextView  scoreTextView = null;
	private TextView  callTimeLabel = null;
	private Button    submitButton=null;
	
	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.lb_morentouxiang) // default
			.showImageOnFail(R.drawable.lb_morentouxiang)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.displayer(new ImageDisplayer())
			.imageScaleType(ImageScaleType.EXACTLY)
			.build();
	
	/**
	 * One flag per star, index 0 to 4. updateStars keeps the lit stars as an unbroken run starting
	 * at index 0, so the count of true flags always equals score.
	 */
	private boolean starSelected[] = { false, false, false, false, false };
	
	private String userId = "";
	private String topic  = "";
	
	/**
	 * Count of lit stars, from 0 to 5. Submit does nothing while it is 0.
	 */
	private int score     = 0;   // 0-5 分

	private WaitDialog loadingDialog = null;
	
	
	/**
	 * Posted in onCreate with a 10000 ms delay to call finishWithDispose. finishWithDispose
	 * removes it, so an earlier close does not run it again.
	 */
	Runnable hideRunnable = null;
	Handler handler       = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate_layout);
		
		instance = this;
		
		findViewById(R.id.leftButton).setVisibility(View.GONE);
		(((TextView)findViewById(R.id.titleTextView))).setText(R.string.pingjia_title);
		
		avatarImageView   = (ImageView)findViewById(R.id.morentouxiang);
		nicknameTextView  = (TextView)findViewById(R.id.nicknameTextView);
		topicTextView     = (TextView)findViewById(R.id.topicTextView);
		callTimeTextView  = (TextView)findViewById(R.id.callTimeTextView);
		
		starViews = new ImageView[5];
		starViews[0] = (ImageView)findViewById(R.id.pingjia1);
		starViews[0].setOnClickListener(this);
		
		starViews[1] = (ImageView)findViewById(R.id.pingjia2);
		starViews[1].setOnClickListener(this);
		
		starViews[2] = (ImageView)findViewById(R.id.pingjia3);
		starViews[2].setOnClickListener(this);
		
		starViews[3] = (ImageView)findViewById(R.id.pingjia4);
		starViews[3].setOnClickListener(this);
		
		starViews[4] = (ImageView)findViewById(R.id.pingjia5);
		starViews[4].setOnClickListener(this);
		
		scoreTextView = (TextView)findViewById(R.id.pingjiGarade);
		callTimeLabel = (TextView)findViewById(R.id.callTimeText);
		
		submitButton  = (Button)findViewById(R.id.submit);
		submitButton.setOnClickListener(this);
		
		// Either extra may be missing. A null or empty topic hides the topic layout further down.
		Intent intent = getIntent();
		this.userId = intent.getStringExtra("userid");
		this.topic  = intent.getStringExtra("topic");
		
		String strtouxiang = "";
		String p = this.topic;
		String nickname = "";
		
		String calltime = intent.getStringExtra("calltime");
		// Without a call time the label is blanked, and the title set just above is replaced by a
		// fixed text.
		if(ConstellationUtils.isBlank(calltime)){
			callTimeLabel.setText("");
			
			(((TextView)findViewById(R.id.titleTextView))).setText("评价");
		}
		
		UserFacade userFacade = new UserFacade();
		UserInfo friendInfo   = userFacade.getUserDetail(userId);
		
		// When the lookup returns null, no avatar image is requested and the nickname stays blank.
		if(friendInfo!=null){
			strtouxiang = friendInfo.getAvatar_large();
			// The large avatar is preferred, and an empty one falls back to the regular avatar.
			if(strtouxiang.isEmpty())
				strtouxiang = friendInfo.getAvatar();
			
			nickname = friendInfo.getNickname();
		}
		
		if(strtouxiang.length()>0)
			ImageLoader.getInstance().displayImage(strtouxiang, avatarImageView, imageOptions);
		
		nicknameTextView.setText(nickname);
		topicTextView.setText(p);
		callTimeTextView.setText(calltime);
		
		if(this.topic==null||this.topic.length()<=0){
			((LinearLayout)this.findViewById(R.id.topicLayout)).setVisibility(View.GONE);
		}
		
		hideRunnable = new Runnable() {
			@Override
			public void run() {
				EvaluateActivity.this.finishWithDispose(true);
			}
		};
		
		handler = new Handler();
		handler.postDelayed(hideRunnable, 10000);
	}
	
	/**
	 * Toggles the tapped star, then redraws all five. Turning a star on lights it and every star
	 * before it and clears those after it. Turning it off clears it and those after it. Example:
	 * with none lit, tapping index 2 lights 0 to 2 for score 3; tapping index 2 again clears 2 to
	 * 4, leaves 0 and 1 lit and gives score 2.
	 */
	private void updateStars(int nIndex){
		
		score = 0;
		
		starSelected[nIndex] = !starSelected[nIndex];

		for (int i = 0; i < 5; i++) {
			if ( starSelected[nIndex] ){
				
				// starSelected[nIndex] is true in this branch, so the inner test always yields
				// false and every star after nIndex goes dark.
				starSelected[i] = i<=nIndex?true:(!starSelected[nIndex]?true:false);
				
				score = nIndex+1;
			}
			else{
				if( i > nIndex ){
					starSelected[i] = starSelected[nIndex] ;
				}
				
				score = nIndex;
			}
			
			starViews[i].setImageResource(starSelected[i] ? R.drawable.lb_pingjia_h : R.drawable.lb_pingjia_n);
		}
		
		// A score of 3 is shown as "3.0分".
		scoreTextView.setText(String.format("%d.0分", score));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pingjia1:
			updateStars(0);
			break;

		case R.id.pingjia2:
			updateStars(1);
			break;

		case R.id.pingjia3:
			updateStars(2);
			break;

		case R.id.pingjia4:
			updateStars(3);
			break;

		case R.id.pingjia5:
			updateStars(4);
			break;
			
		case R.id.submit:
			
			if(score>0){
				
				// Disabling the button keeps a second tap from starting another request while this
				// one runs.
				submitButton.setEnabled(false);
				
				// Dismisses any wait dialog still showing before a new one is created.
				initStatusBarTint();
				
				loadingDialog = new WaitDialog(this);
				loadingDialog.setCancelable(true);
				loadingDialog.setCanceledOnTouchOutside(true);
				loadingDialog.shrinkToSquare();
				loadingDialog.show();
				
				SharePreferenceHelp sphelp = SharePreferenceHelp.getInstance(ApplicationBase.instance);
				String mUserId = sphelp.getStringValue("userid");
				
				// The outcome of this request comes back through onResult with task id 1.
				new BooleanRequestTask(this).execute(new String[]{mUserId,userId,String.valueOf(score)});
			}
			
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {		
		instance = null;
		super.onDestroy();
	}
	
	@Override
	public final void finishWithDispose(boolean bChatMatchingActivity){
		instance = null;
		
		// Removing the callback stops the ten-second timer from calling this method again after an
		// early close.
		handler.removeCallbacks(hideRunnable);
		submitButton.setEnabled(false);
		
		initStatusBarTint();
		finish();
	}
	

	/**
	 * Dismisses and clears loadingDialog only while it is showing. A dialog the user already
	 * cancelled stays referenced.
	 */
	private void initStatusBarTint() {
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		}
	}

	@Override
	public final void onResult(int taskID, Map<String, Object> data) {
		// Only task id 1 is handled. The "result" entry must be present, because the Boolean is
		// unboxed directly.
		if (taskID == 1) {
			
			boolean bResult = (Boolean)data.get("result");
			if( bResult ){
				this.finishWithDispose(true);
			}
			else{
				Toast.makeText(this, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
}
