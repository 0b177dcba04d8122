/*
 * Lets the user page through album photos passed in the Intent, choose a cover, delete photos,
 * record a voice clip of up to 180 seconds, play it back and publish everything as upload tasks.
 * AudioStreamer callbacks reach recordListener, which posts numbered messages to handler5;
 * handler5 and onClick then change the screen through updateViewState, whose state number picks
 * which buttons and animations are shown. The fields audioPath, recordSeconds, isRecording,
 * isPlaying, coverSaveName and currentIndex carry state between these paths. Publishing needs a
 * non-blank audioPath and at least one recorded second, and it ties the photo and audio tasks
 * together with one millisecond timestamp.
 */
package com.evnelix.dynamic.view;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milenex.audio.AudioStreamer;
import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.R;
import com.evnelix.chat.view.RoundProgressBar;
import com.evnelix.common.dialog.CustomizeDialog2;
import com.evnelix.common.dialog.CustomzieHelp;
import com.evnelix.common.event.AppEventHub;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.control.util.ResourceUtils;
import com.evnelix.control.util.TextUtils2;
import com.evnelix.dynamic.adapter.ImagePagerAdapter;
import com.evnelix.dynamic.db.TaskBlogDb;
import com.evnelix.dynamic.db.UserTaskDb;
import com.evnelix.dynamic.entity.TaskEntity;
import com.evnelix.model.entity.DragUserAlbumInfo;
import com.evnelix.model.entity.UserAlbumInfo;
import com.evnelix.more.view.photo.MyViewPager;
import com.evnelix.user.model.UserPhotos;
import com.evnelix.view.BaseActivity;

public class Dynamic_PublicActivity extends BaseActivity implements ViewPager.OnPageChangeListener,View.OnClickListener{

	UserPhotos userPhotos = null;// 用户图片
	/**
	 * Index of the photo shown in the pager, taken from the "curretPage" extra and kept current by
	 * onPageSelected and by photo deletion.
	 */
	int currentIndex = 0;
	/**
	 * Cached size of the album list, refreshed after a delete; it drives the page label and the
	 * "more than one photo" delete check.
	 */
	int photoCount = 0;
	MyViewPager photoPager;// 相册控件
	ImagePagerAdapter photoAdapter;// 相册适配器


	// 对讲机扬声器开关
	private boolean micEnabled = true;

	/**
	 * Set by onRecordFinished; its output path becomes audioPath once message 1 is handled.
	 */
	private com.milenex.audio.AudioStreamer.AacRecorder lastRecord = null;// 最后一次录音

	/**
	 * Used for both recording and playback; it is set to null in onDestroy, which is why each use
	 * checks it first.
	 */
	private AudioStreamer audioRecorder = null;

	//录音文件地址
	private String audioPath = "";

	/**
	 * Set from the playback state callbacks and by message 13; message 9 reads it to choose
	 * between elapsed and total time.
	 */
	private boolean isPlaying = false;
	/**
	 * Toggled by message 12, so the one record button both starts and stops recording; message 10
	 * clears it.
	 */
	private boolean isRecording = false;

	private ImageView recordButton = null; //录音按钮
	private ImageView playButton = null; //播放按钮

	private ImageView leftWaveImage = null; //左侧声波
	private ImageView rightWaveImage = null;// 右侧声波

	private AnimationDrawable leftWaveAnim = null; //左侧播放声波动画
	private AnimationDrawable rightWaveAnim = null;// 右侧侧播放声波动画

	private RoundProgressBar progressBar = null; //录音进度条

	private LinearLayout reAudioLayout = null; //重新录音按钮
	private LinearLayout publishLayout = null; //发布按钮

	private RelativeLayout audioPlayLayout = null; //录音在播按钮




	/**
	 * Holds raw milliseconds while recording, because onRecordVolume writes the timer value
	 * directly, and becomes whole seconds when message 1 arrives, e.g. 5300 ms becomes 5; publish
	 * and the progress bar use the seconds value.
	 */
	private long recordSeconds; //录音时长s
	/**
	 * Compared with elapsed whole seconds in onRecordVolume; once reached, message 12 is posted
	 * and stops the recording.
	 */
	private long maxRecordSeconds = 180L; //最长录音时长s



	//显示录音时长
	private TextView audioTimeText;
	private TextView setCoverText;//设置封面


	private TextView picIntroText;//相片列表提示

	private TextView reAudioText;
	private TextView publishText;


	TextView pageNumText; //页码
	private TextView titleText2;

	/**
	 * m_saveName of the chosen cover; on publish it is matched with equals against each photo, and
	 * while it is null the photo at index 0 is flagged as cover.
	 */
	String coverSaveName = null; //封面保存名
	/**
	 * Photo at currentIndex, and the target of the set-cover button.
	 */
	private UserAlbumInfo currentAlbumInfo;

	/**
	 * Binds the views, shows the record-ready layout, reads the photos and start page from the
	 * Intent, marks the first shown photo as cover, fills the pager and attaches recordListener to
	 * a new recorder.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamicpublic);

		titleText2 = (TextView) findViewById(R.id.titleTextView);
		titleText2.setText("录音");

		photoPager = (MyViewPager) findViewById(R.id.pager);//图片滚动
		pageNumText = (TextView) findViewById(R.id.tv_currenNum);//页码
		setCoverText = (TextView) findViewById(R.id.tv_setPic);
		//录音
		audioTimeText = (TextView) findViewById(R.id.tv_audio_time);//录音时间
		reAudioLayout = (LinearLayout) findViewById(R.id.layout_reaudio);//重新录制按钮
		publishLayout = (LinearLayout) findViewById(R.id.layout_public);//发布动态
		audioPlayLayout = (RelativeLayout) findViewById(R.id.layout_audio_play);//录音播放布局
		recordButton = (ImageView) findViewById(R.id.tv_audio_start);//开始录音按钮
		playButton = (ImageView) findViewById(R.id.tv_audio_play);//播放按钮
		leftWaveImage = (ImageView) findViewById(R.id.iv_audioing_left);//播放中左侧声波
		rightWaveImage = (ImageView) findViewById(R.id.iv_audioing_right);//播放中右侧声波
		leftWaveAnim = (AnimationDrawable) getResources().getDrawable(R.drawable.dynamic_audioing_list);//左侧声波播放动画效果
		rightWaveAnim = (AnimationDrawable) getResources().getDrawable(R.drawable.dynamic_audioing_list);//右侧声波播放动画效果
		progressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
		publishText = (TextView) findViewById(R.id.tv_audio_public);
		picIntroText = (TextView) findViewById(R.id.tv_pic_intro);

		reAudioText = (TextView) findViewById(R.id.tv_reaudio);

		reAudioLayout.setOnClickListener(this);

		//初始化底部View
		updateViewState(0, false);

		Intent intent = getIntent();
		// Key spelled as the sender uses it; when absent the pager opens at the first photo.
		currentIndex = intent.getIntExtra("curretPage", 0);
		userPhotos = (UserPhotos)intent.getSerializableExtra("userPhotos");

		if(userPhotos != null){
			photoCount = userPhotos.getAlbumInfos().size();
			//设置封面
			if(userPhotos != null && photoCount > 0){
				// The photo opened first becomes the default cover if it has a non-blank save
				// name.
				currentAlbumInfo = userPhotos.getAlbumInfos().get(currentIndex);
			}

			if(currentAlbumInfo != null && ConstellationUtils.isNotBlank(currentAlbumInfo.m_saveName)){

				coverSaveName = currentAlbumInfo.m_saveName;

				//如果是封面 不隐藏设为封面文本
				if(setCoverText != null){
					setCoverText.setText("当前封面");
					setCoverText.setBackgroundResource(R.drawable.ms_dynamic_set_button_pressed);
				}
			}

		} //设置默认封面


		//设置adapter
		if(userPhotos != null && photoCount > 0){

			photoAdapter = new ImagePagerAdapter(this, userPhotos.getAlbumInfos(), 1, null);

			photoPager.setAdapter(photoAdapter);
			photoPager.setCurrentItem(currentIndex);
			photoPager.setOnPageChangeListener(this);

			// The label is 1-based, e.g. index 2 of 5 photos shows "3/5".
			pageNumText.setText((currentIndex + 1) + "/" + photoCount);
		}

		audioRecorder = new AudioStreamer();
		// Playback routes to the speaker according to micEnabled, which is true here.
		AudioStreamer.setSpeakerOn(micEnabled);

		// Must be set before recording starts so that every recorder callback reaches handler5.
		audioRecorder.listener = recordListener;

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * 界面状态 0默认状态, 1录音中, 2播放中, 3发布, 4重新录制
	 * @param state
	 * @param isradCanRecord 是否可点击
	 */
	public final void updateViewState(int state, boolean isradCanRecord) {
		// States 0 and 4 both reset to the record-ready layout; for state 1, true means recording
		// has ended (play, re-record and publish shown) and false means recording is running (wave
		// animation); for state 2, true means playback stopped and false means playing; state 3
		// publishes.
		switch (state) {
		case 0:
		case 4:
			//默认状态不显示开始播放按钮
			audioTimeText.setText("点击开始录音");
			recordButton.setBackgroundResource(R.drawable.btn_dynamic_record_bg);
			recordButton.setVisibility(View.VISIBLE);
			picIntroText.setVisibility(View.VISIBLE);
			//隐藏播放按钮
			audioPlayLayout.setVisibility(View.GONE);
			playButton.setVisibility(View.GONE);
			playButton.setBackgroundResource(R.drawable.ms_dynamic_play_n);


			publishText.setSelected(false);
			publishText.setClickable(false);
			publishText.setVisibility(View.GONE);
			publishLayout.setVisibility(View.INVISIBLE);

			reAudioText.setVisibility(View.GONE);
			reAudioLayout.setVisibility(View.INVISIBLE);

			//播放波形隐藏
			leftWaveImage.setVisibility(View.GONE);
			rightWaveImage.setVisibility(View.GONE);
			break;
		case 1:
			// While recording, the button shows the recording background instead of the idle one.
			recordButton.setBackgroundResource(isradCanRecord ? R.drawable.btn_dynamic_record_bg : R.drawable.btn_dynamic_recording_bg);
			if (isradCanRecord) {
				recordButton.setVisibility(View.GONE);
				playButton.setBackgroundResource(R.drawable.btn_dynamic_play_bg);
				audioPlayLayout.setVisibility(View.VISIBLE);
				playButton.setVisibility(View.VISIBLE);

				reAudioLayout.setVisibility(View.VISIBLE);
				reAudioText.setVisibility(View.VISIBLE);
				publishLayout.setVisibility(View.VISIBLE);
				publishText.setVisibility(View.VISIBLE);

				//停止声波动画
				leftWaveAnim.stop();
				rightWaveAnim.stop();
				leftWaveImage.setImageDrawable(ResourceUtils.getDrawable3(R.drawable.ms_dynamic_tapes_1));
				rightWaveImage.setImageDrawable(ResourceUtils.getDrawable3(R.drawable.ms_dynamic_tapes_1));

				picIntroText.setVisibility(View.INVISIBLE);

				// Publish only becomes selectable once a recorded file path has been stored by
				// message 1.
				if(ConstellationUtils.isNotBlank(audioPath)){
					playButton.setClickable(true);
					publishText.setSelected(true);
					publishText.setClickable(true);
				} else {
					publishText.setSelected(false);
					publishText.setClickable(false);
				}

			} else {
				playButton.setBackgroundResource(R.drawable.ms_dynamic_play_n);
				playButton.setClickable(false);
				publishText.setVisibility(View.GONE);
				publishLayout.setVisibility(View.INVISIBLE);
				reAudioText.setVisibility(View.GONE);
				reAudioLayout.setVisibility(View.INVISIBLE);



				// The animations must be attached to the images before start() for the waves to
				// appear.
				leftWaveImage.setImageDrawable(leftWaveAnim);
				rightWaveImage.setImageDrawable(rightWaveAnim);

				leftWaveImage.setVisibility(View.VISIBLE);
				rightWaveImage.setVisibility(View.VISIBLE);
				//播放开始动画
				leftWaveAnim.start();
				rightWaveAnim.start();
			}
			break;
		case 2:
			// While playing, the play button shows the pause background.
			playButton.setBackgroundResource(isradCanRecord ? R.drawable.btn_dynamic_play_bg : R.drawable.btn_dynamic_playpause_bg);
			recordButton.setBackgroundResource(R.drawable.btn_dynamic_record_bg);
			recordButton.setVisibility(View.GONE);
			playButton.setVisibility(View.VISIBLE);

			if (isradCanRecord) {
				// 播放停止
				publishText.setVisibility(View.VISIBLE);
				publishLayout.setVisibility(View.VISIBLE);

				reAudioText.setVisibility(View.VISIBLE);
				reAudioLayout.setVisibility(View.VISIBLE);

				progressBar.setVisibility(View.INVISIBLE);

			} else {

				publishText.setVisibility(View.GONE);
				publishLayout.setVisibility(View.INVISIBLE);
				reAudioText.setVisibility(View.GONE);
				reAudioLayout.setVisibility(View.INVISIBLE);


				// Progress restarts at 0 for each playback, and message 9 then advances it.
				progressBar.setProgress(0);
				progressBar.setVisibility(View.VISIBLE);
			}
			break;


		case 3://发布按钮
			// A recorded file must exist, or only a warning toast is shown.
			if(ConstellationUtils.isNotBlank(audioPath)) {
				// Stops any running playback before the tasks are queued and the screen closes.
				initTitleBar();

				// By now recordSeconds is whole seconds, e.g. a 5300 ms clip stored as 5 passes
				// this check.
				if(recordSeconds >= 1){ //至少1秒 可以发布

					// Both task stores are opened for the user id saved in shared preferences.
					UserTaskDb userTaskDb = UserTaskDb.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid"));

					TaskBlogDb taskBlogDb = TaskBlogDb.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid"));



					// 时间戳作为本次blog的id,用于关联photo和声音
					blogTime = System.currentTimeMillis();

					//循环插入图片队列
					if(userPhotos != null){
						int count = userPhotos.getAlbumInfos().size();

						// The blog row is written only when at least one photo exists; its key is
						// the same timestamp used for every task.
						if(count > 0){
							//向taskBlogDb中保存此次blog，然后发出广播
							taskBlogDb.insertTaskBlog(String.valueOf(blogTime));
							//遍历 处理封面
							DragUserAlbumInfo userAlbumInfo = null;

							// Each photo with a non-blank save name becomes one non-sound task;
							// photos with a blank name are skipped.
							for(int i=0; i<count; i++){

								userAlbumInfo  = userPhotos.getAlbumInfos().get(i);
								if (userAlbumInfo != null && ConstellationUtils.isNotBlank(userAlbumInfo.m_saveName)) {

									TaskEntity entity = new TaskEntity();
									entity.setTaskType(String.valueOf(blogTime)); //taskid使用时间戳
									entity.setTaskUploadPath(userAlbumInfo.m_saveName);
									entity.setIsSoundTask(0);
									entity.setTaskUploadCount(0);
									entity.setBlogStartTime(String.valueOf(blogTime));

									//是否是封面 是为1 否为0
									if(ConstellationUtils.isNotBlank(coverSaveName)){
										// With a chosen cover, only photos whose save name equals
										// it get flag 1; with no cover, only the photo at index 0
										// does.
										if(coverSaveName.equals(userAlbumInfo.m_saveName)){
											entity.setIsFirstBlog(1);
										} else {
											entity.setIsFirstBlog(0);
										}
									} else {
										//判断当前为第几张，如果是第一张则为封面
										if(i == 0){
											entity.setIsFirstBlog(1);
										} else {
											entity.setIsFirstBlog(0);
										}
									}

									//插入照片
									if(userTaskDb != null){
										userTaskDb.insertTask(entity);
									}

								}
							} //end for

							//id用于关联photo和声音
							String bid = String.valueOf(blogTime);

							// The broadcast carries the timestamp as "blogid" so the receiver can
							// find the photo tasks queued above.
							Intent intent = new Intent("com.evnelix.sendblog.action");  //发广播
							intent.putExtra("blogid", bid);
							ApplicationBase.instance.sendBroadcast(intent);
						}
					}



					//处理音频 插入队列
					if(ConstellationUtils.isNotBlank(audioPath)) {

						// The audio task shares the photo tasks' timestamp, is marked as sound,
						// keeps its length in seconds and is never the cover.
						TaskEntity entity = new TaskEntity();
						entity.setTaskType(String.valueOf(blogTime));
						entity.setTaskUploadPath(audioPath);
						entity.setSoundTime(String.valueOf(recordSeconds));
						entity.setIsSoundTask(1);
						entity.setTaskUploadCount(0);
						entity.setIsFirstBlog(0);
						entity.setBlogStartTime(String.valueOf(blogTime));

						if(userTaskDb != null){
							userTaskDb.insertTask(entity);
						}
					}

					// finish() is overridden to stop recording and playback; the broadcast after
					// it reports the same task id with event tag 9.
					this.finish();
					Intent intent = new Intent("com.evnelix.IICallService.nofince");
					intent.putExtra("event_tag", 9);
					intent.putExtra("blogTaskId", blogTime+"");
					ApplicationBase.instance.sendBroadcast(intent);
	

				} else {

					// Clips shorter than one second are refused with a warning.
					getToastHelper(Boolean.valueOf(true)).setWarning(true);
					getToastHelper(Boolean.valueOf(true)).setMessage("录音太短,还是重录吧").show(3);
				}
			} else{

				getToastHelper(Boolean.valueOf(true)).setWarning(true);
				getToastHelper(Boolean.valueOf(true)).setMessage("请先录制语音再发布").show(3);
			}

			break;

		default:
			break;
		}
	}

	/**
	 * 播放音频文件
	 * @param str
	 */
	public final void prepareAudio(String str) {
		// Turns on the speaker per micEnabled, starts playback of the given file and connects the
		// event hub.
		if (audioRecorder != null) {
			AudioStreamer.setSpeakerOn(micEnabled);
			audioRecorder.startPlayback(str);
			AppEventHub.getInstance().connect();
			onPageSelectedHelper();

		}
	}

	/**
	 * 关闭音频播放
	 * 音频播放 结束时调用
	 */
	public final void initTitleBar() {
		// isPlaying is cleared even when the recorder is already gone.
		isPlaying = false;
		if (audioRecorder != null) {
			audioRecorder.stopPlayback();
			// Restores speaker output and disconnects the event hub that prepareAudio connected.
			AudioStreamer.setSpeakerOn(true);
			AppEventHub.getInstance().disconnect();
			stopHelper();
		}
	}



	//录音核心代码
	AudioStreamer.StreamListener recordListener = new AudioStreamer.StreamListener() {

		// States -1 and 2 are both treated as playback ending; message 3 with false then shows the
		// stopped-playback layout, state 1 marks playback as running and any other state is
		// ignored.
		@Override
		public final void onStateChanged(int state) {
			if (state == -1 || state == 2) {
				isPlaying = false;

				// Posting to handler5, which was created with the activity, makes the view changes
				// run on that handler's thread rather than in the callback.
				Message msg = new Message();
				msg.what = 3;
				msg.obj = Boolean.valueOf(false);
				handler5.sendMessage(msg);
				return;
			}if (state == 1) {
				isPlaying = true;
				return;
			}
		}

		@Override
		public final void onRecordFinished(AudioStreamer.AacRecorder record,
				boolean success) {
			lastRecord = record;
			if (success) {
				long l = recordSeconds;
				// The timer is in milliseconds here, so only clips longer than 1000 ms are kept,
				// e.g. 900 ms goes to message 10 with the too-short text.
				if (l > 1000L) {
					Object aobjTips[] = {
							((Object) (lastRecord.getOutputPath())), Long.valueOf(l) };
					// Message 1 receives the output path and the length in milliseconds as a
					// two-element array.
					handler5.sendMessage(handler5.obtainMessage(1, aobjTips));
				} else {
					isRecording = false;

					Message msg = new Message();
					msg.what = 10;
					msg.obj = ResourceUtils.getString3(R.string.record_time_too_short);

					handler5.sendMessage(msg);
				}
			} else {

				// A failed recording goes to message 6, which shows the error and resets the
				// layout.
				Message msg = new Message();

				msg.what = 6;
				msg.obj = ResourceUtils.getString3(R.string.chating_recording_text2);

				handler5.sendMessage(msg);
			}
		}

		@Override
		public final void onRecordVolume(long timer, float volume) {
			recordSeconds = timer;
			// Whole elapsed seconds, e.g. a timer of 1750 gives 1.
			long time = recordSeconds/1000;

			handler5.sendMessage(handler5.obtainMessage(0,TextUtils2.formatDuration(time)));


			if (time == 1L) {
				// On every callback during the first whole second, message 2 switches to the
				// recording layout.
				handler5.sendMessage(handler5.obtainMessage(2, Boolean.valueOf(true)));
			} else if (time >= maxRecordSeconds) {
				// Posted with a non-null object, so message 12 can stop a running recording but
				// never start a new one.
				handler5.sendMessage(handler5.obtainMessage(12,Boolean.valueOf(false)));
			} 
			
		}

		@Override
		public final void onPlayVolume(long timer, float volume) {

			// Playback position in milliseconds, turned into progress by message 9.
			handler5.sendMessage(handler5.obtainMessage(9, Long.valueOf(timer)));
		}
	};


	/**
	 * Runs all view changes requested by recordListener and onClick, keyed by message number.
	 */
	Handler handler5 = new Handler() {

		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (msg.obj != null) {
					String obj = (String)msg.obj;
					if (audioTimeText != null)
						audioTimeText.setText(obj);
				}
				break;
			case 1:
				if (msg.obj != null) {
					Object[] obj = (Object[])msg.obj;
					audioPath = ((Object)obj[0]).toString();
					// Milliseconds become whole seconds, truncating, e.g. 5300 becomes 5.
					recordSeconds = (int)(((Long)obj[1]).longValue() / 1000L);
					updateViewState(1, true);
				}
				break;
			case 2:
				if (msg.obj != null) {
					Boolean m_recording = (Boolean)msg.obj;
					// The flag is inverted: true (recording) selects the in-progress recording
					// layout.
					updateViewState(1, !m_recording.booleanValue());
				}
				break;
			case 3:
				if (msg.obj != null) {
					Boolean isPlaying = (Boolean)msg.obj;
					// The flag is inverted the same way: false (stopped) gives the
					// stopped-playback layout.
					updateViewState(2, !isPlaying.booleanValue());
				}
				break;
			case 6: { //录音错误
				String str = (String)msg.obj;
				if (str != null) {

					getToastHelper(Boolean.valueOf(true)).setWarning(true);
					getToastHelper(Boolean.valueOf(true)).setMessage(str).show(3);
				}
				updateViewState(0, false);
				break;
			}
			case 7:
				if (msg.obj != null) {
					Boolean m_recording = (Boolean)msg.obj;
					if (m_recording.booleanValue()) {
						// Playback is stopped before recording starts.
						if (isPlaying == true) {									
							initTitleBar(); 
						}

						if (audioRecorder != null) {
							audioRecorder.startRecording();
						}

					} else {
						if (audioRecorder != null) {
							audioRecorder.stopRecording();
						}
					}
				}
				break;
			case 8:
				if (msg.obj != null) {
					Boolean isPlaying = (Boolean)msg.obj;
					if (isPlaying.booleanValue()) {
						if (!ConstellationUtils.isBlank(audioPath)) {
							prepareAudio(audioPath);
						} else {

							Dynamic_PublicActivity.this.isPlaying = false;

							getToastHelper(Boolean.valueOf(true)).setWarning(true);
							getToastHelper(Boolean.valueOf(true)).setMessage("录音播放失败").show(3);
						}
					} else {
						initTitleBar();
					}
				}
				break;
			case 9:
				if (msg.obj != null) {
					long timer = ((Long)msg.obj).longValue();
					if ((progressBar != null) && (timer > 0L) && (recordSeconds > 0L)) {
						// Percent played in whole seconds, e.g. timer 4500 ms with a 9 s clip
						// gives 100*4/9 = 44.
						int progress = (int)(100L * (timer / 1000L) / recordSeconds);
						progressBar.setProgress(progress); 

						try {
							// While playing, shows elapsed seconds; otherwise shows the clip's
							// total length.
							audioTimeText.setText(TextUtils2.formatDuration(isPlaying? (timer/1000L) : recordSeconds));		//播放中显示已播放时长，否则显示录音总时长
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				break;
			case 10:
				// Resets after a clip that is too short: clears the flag, stops the recorder and
				// shows the message text.
				isRecording = false;
				updateViewState(0, false);
				if (audioRecorder != null) {
					audioRecorder.stopRecording();
				}

				if (msg.obj != null) {
					String str = (String)msg.obj;
					if (str != null) {

						getToastHelper(Boolean.valueOf(true)).setWarning(true);
						getToastHelper(Boolean.valueOf(true)).setMessage(str).show(3);
					}
				}

				break;
			case 11://停止播放
				initTitleBar();
				break;
			case 12:// 开始/停止录音
				// A tap posts this with no object, so it starts recording when idle and stops it
				// when recording.
				if (isRecording) {
					isRecording = false;
					if (audioRecorder != null) {
						audioRecorder.stopRecording();
					}
					updateViewState(1, true);
				}else if (msg.obj == null) {
					isRecording = true;
					if (audioRecorder != null) {
						audioRecorder.startRecording();
					}
					updateViewState(1, false);
				}
				break;

			case 13: // 底部播放按钮
				// Toggles playback; the playing branch shows the pause background and resets the
				// progress bar.
				if (isPlaying) {
					isPlaying = false;
					if (audioRecorder != null) {
						audioRecorder.stopRecording();
					}
					initTitleBar();
					updateViewState(2, true);
				} else {
					isPlaying = true;
					if(!ConstellationUtils.isBlank(audioPath)){
						prepareAudio(audioPath);
						updateViewState(2, false);
					} else {
						isPlaying = false;
						updateViewState(2, false);

						getToastHelper(Boolean.valueOf(true)).setWarning(true);
						getToastHelper(Boolean.valueOf(true)).setMessage("录音播放失败").show(3);

					}
				}
				break;
			case 14:// 重新录制
				// Stops recording and playback, then resets to the record-ready layout.
				if (audioRecorder != null) {
					audioRecorder.stopRecording();
				}
				initTitleBar();
				updateViewState(4, false);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press finishes the activity, while repeats and other keys go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton:
			finish();
			break;
		case R.id.btn_imagedel: //删除图片
			// Deleting needs more than one photo so that at least one remains to publish.
			if (photoCount > 1) {
				final CustomizeDialog2 dialog = new CustomizeDialog2(this);
				dialog.setTitle("温馨提示");
				dialog.setMessageLeft("确定删除吗？");
				dialog.setCancelable(true);
				dialog.setButtonTexts("确定", "取消", null);
				dialog.configureButtons(CustomzieHelp.DialogType.ok_cancel, new CustomizeDialog2.OnPickListener() {
					@Override
					public void onPick(CustomzieHelp.DialogPick pick, CustomizeDialog2 dialog) {
						if (CustomzieHelp.DialogPick.ok.equals(pick)) {
							// Checked again because the dialog answer can arrive after the list
							// has changed.
							if(userPhotos != null && photoCount > 1){

								//删除资料照片
								UserAlbumInfo userAlbumInfo = null;
								try {
									// An index error leaves userAlbumInfo null, which leads to the
									// failure toast.
									userAlbumInfo = userPhotos.getAlbumInfos().remove(currentIndex);
								} catch (Exception e) {
									e.printStackTrace();
								}
								if (userAlbumInfo != null) {
									photoAdapter.notifyDataSetChanged();
									//更新当前图片索引
									if (currentIndex == 0) {

									} else if (currentIndex == (photoCount - 1)) {
										currentIndex--;
									}

									//删除封面时清空
									if(ConstellationUtils.isNotBlank(userAlbumInfo.m_saveName)){
										// If the deleted photo was the cover, the cover is cleared
										// so publishing falls back to the photo at index 0.
										if(userAlbumInfo.m_saveName.equals(coverSaveName)){
											coverSaveName = null;
										}
									}

									photoCount = userPhotos.getAlbumInfos().size();
									currentAlbumInfo = userPhotos.getAlbumInfos().get(currentIndex);
									photoPager.setCurrentItem(currentIndex);
									pageNumText.setText((currentIndex + 1) + "/" + photoCount);

									getToastHelper(Boolean.valueOf(true)).setWarning(true);
									getToastHelper(Boolean.valueOf(true)).setMessage("图片删除成功").show(3);
								} else {

									getToastHelper(Boolean.valueOf(true)).setWarning(true);
									getToastHelper(Boolean.valueOf(true)).setMessage("图片删除失败").show(3);
								}
							}
						}
					}
				});
				dialog.show();

			} else {

				getToastHelper(Boolean.valueOf(true)).setWarning(true);
				getToastHelper(Boolean.valueOf(true)).setMessage("发布魅力秀最低需要一张图片").show(3);
			}
			break;

		case R.id.layout_reaudio: //重新录制
		case R.id.tv_reaudio:
			handler5.sendMessage(handler5.obtainMessage(14));

			break;
		case R.id.layout_public: //发布动态
		case R.id.tv_audio_public:

			AppLogs.logError("========点击发布了=========");

			updateViewState(3, false);

			break;

		case R.id.layout_audio_play: //录音播放
		case R.id.tv_audio_play:
			// 500ms内的重复点击忽略
			if(lastClickTime == 0 || System.currentTimeMillis() - lastClickTime > 500){
				lastClickTime = System.currentTimeMillis();
				handler5.sendMessage(handler5.obtainMessage(13));
			}

			break;
		case R.id.tv_audio_start: //录音

			if(lastClickTime == 0 || System.currentTimeMillis() - lastClickTime > 500){
				lastClickTime = System.currentTimeMillis();
				handler5.sendMessage(handler5.obtainMessage(12));
			}
			break;
		case R.id.tv_setPic: //设置封面
			// Makes the current photo the cover and marks the button as the current cover.
			if(currentAlbumInfo != null){
				coverSaveName = currentAlbumInfo.m_saveName;

				if(setCoverText != null){
					setCoverText.setText("当前封面");
					setCoverText.setBackgroundResource(R.drawable.ms_dynamic_set_button_pressed);
				}

				getToastHelper(Boolean.valueOf(true)).setWarning(false);
				String content = "封面设置失败";

				if(currentAlbumInfo != null){
					content = "封面设置成功";
				}

				getToastHelper(Boolean.valueOf(true)).setMessage(content).show(2);
			}


			break;

		default:
			break;
		}

	}



	/**
	 * Time of the last accepted play or record tap, and 0 until the first one.
	 */
	private long lastClickTime = 0;

	/**
	 * Set when publishing; used as task type, blog start time and broadcast id.
	 */
	long blogTime = 0;


	/**
	 * Every exit path, including back, the left button and publish, stops recording and playback
	 * here.
	 */
	@Override
	public void finish() {
		super.finish();
		//停止录音
		if(audioRecorder != null)
			audioRecorder.stopRecording();
		initTitleBar();//关闭音频播放
	}



	@Override
	protected void onDestroy() {
		// Repeats the stops, detaches the event hub callback and recordListener, then releases the
		// recorder and photo references.
		super.onDestroy();
		if(audioRecorder != null)
			audioRecorder.stopRecording();
		initTitleBar();
		AppEventHub.getInstance().disconnect();
		AppEventHub.getInstance().setConnectionCallback(null);
		if(audioRecorder != null)
			audioRecorder.listener = null;
		audioRecorder = null;
		currentAlbumInfo = null;
		userPhotos = null;

		photoPager = null;
		photoAdapter = null;
		System.gc();
	}


	// 页面滚动事件
	@Override
	public void onPageSelected(int arg0) {
		// Keeps the index, page label and cover button in step with the page now shown.
		currentIndex = arg0;

		//更改页码
		currentAlbumInfo = userPhotos.getAlbumInfos().get(currentIndex);

		pageNumText.setText((arg0 + 1) + "/" + photoCount);

		//如果是封面修改文本
		if(currentAlbumInfo != null){
			// The button reads "当前封面" only when this photo's save name equals coverSaveName.
			if(ConstellationUtils.isNotBlank(currentAlbumInfo.m_saveName) && currentAlbumInfo.m_saveName.equals(coverSaveName)){
				//如果是封面 不隐藏设为封面文本
				if(setCoverText != null){

					setCoverText.setText("当前封面");
					setCoverText.setBackgroundResource(R.drawable.ms_dynamic_set_button_pressed);
				}

			} else {
				if(setCoverText != null){
					setCoverText.setText("设为封面");
					setCoverText.setBackgroundResource(R.drawable.ms_dynamic_set_button);
				}
			}
		}



	}

	/**
	 * Required by ViewPager.OnPageChangeListener; scroll state needs no handling here.
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	/**
	 * Required by the same interface; scroll offsets are not used.
	 */
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

}
