/*
 * Records a video with MovieRecorderView and plays the recorded file back on a SurfaceView using
 * one MediaPlayer. The start and stop buttons drive the recorder; play re-prepares the player from
 * the recorder's output file each time; pause toggles between playing and paused. onPause saves
 * the playback position and stops the player, and when the surface is created again a saved
 * position above zero causes the file to be re-prepared and resumed from that point.
 */
package com.evnelix.chat.activity;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.evnelix.R;
import com.evnelix.chat.view.MovieRecorderView;
import com.evnelix.view.BaseActivity;

public class RecordVideoActivity extends BaseActivity {
	MovieRecorderView recorderView;
	private Button startButton;
	private Button stopButton;
	private Button playButton;
	private Button pauseButton;

	SurfaceView playSurfaceView;
	/**
	 * Created once in onCreate and reused: each playback begins with reset, which returns the
	 * player to the state where a new data source can be set.
	 */
	MediaPlayer mediaPlayer;
	/**
	 * Milliseconds saved in onPause; zero means there is nothing to resume.
	 */
	int playbackPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.moive_recorder_view);
		recorderView = (MovieRecorderView) findViewById(R.id.moive_rv);
		startButton = (Button) findViewById(R.id.start_btn);
		stopButton = (Button) findViewById(R.id.stop_btn);
		playButton = (Button) findViewById(R.id.play_btn);
		pauseButton = (Button) findViewById(R.id.pause_btn);

		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recorderView
						.startRecording(new MovieRecorderView.RecordFinishListener() {});
			}
		});
		stopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recorderView.stopRecording();
			}
		});
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Log.d("play:", "");
					// MediaPlayer needs this order: reset, set the stream and source, attach the
					// display, prepare, then start. Any exception from these steps is swallowed
					// and nothing plays.
					mediaPlayer.reset();
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					String path = recorderView.getOutputFile().getAbsolutePath();
					mediaPlayer.setDataSource(path);
					Log.d("play:", path);
					mediaPlayer.setDisplay(playSurfaceView.getHolder());
					mediaPlayer.prepare();
					mediaPlayer.start();
				} catch (Exception e) {

				}
			}
		});
		pauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles playback: the player pauses if it is playing and otherwise calls start.
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
				} else {
					mediaPlayer.start();
				}
			}
		});

		// 初始化播放用的SurfaceView
		mediaPlayer = new MediaPlayer();
		playSurfaceView = (SurfaceView) findViewById(R.id.play_surfaceV);
		SurfaceHolder playSurfaceHolder = playSurfaceView.getHolder();
		// SURFACE_TYPE_PUSH_BUFFERS is the buffer type media playback needed on older Android
		// releases; newer releases set it automatically.
		playSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		playSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {

			}

			// SurfaceHolder被销毁的时候回调
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {

			}

			// SurfaceHolder被创建的时候调用此函数
			@Override
			public void surfaceCreated(SurfaceHolder holder) {

				// A position above zero means onPause stopped a running playback. A stopped player
				// cannot simply be restarted, so the file is prepared again and then seeked.
				if (playbackPosition > 0) {
					try {
						try {
							Log.d("play:", "");
							mediaPlayer.reset();
							mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
							String path = recorderView.getOutputFile()
									.getAbsolutePath();
							mediaPlayer.setDataSource(path);
							Log.d("play:", path);
							mediaPlayer
									.setDisplay(playSurfaceView.getHolder());
							mediaPlayer.prepare();
							mediaPlayer.start();
						} catch (Exception e) {

						}
						mediaPlayer.seekTo(playbackPosition);
						// Cleared so a later surface creation does not resume the same playback
						// again.
						playbackPosition = 0;
					} catch (Exception e) {

					}

				}
			}
		});

	}

	@Override
	protected void onPause() {
		if (mediaPlayer.isPlaying()) {
			// The position is saved before stop, because the surfaceCreated callback uses it to
			// resume.
			playbackPosition = mediaPlayer.getCurrentPosition();
			mediaPlayer.stop();
		}

		super.onPause();
	}

}
