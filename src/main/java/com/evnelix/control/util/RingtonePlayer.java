/*
 * Plays one audio source through a MediaPlayer that each prepare call rebuilds. createPlayer sets
 * the stream type and URI and prepares asynchronously, and the prepared listener then starts
 * playback unless that stream's volume is zero. stop releases and clears the player, and a later
 * start prepares a fresh one.
 */
package com.evnelix.control.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.IOException;

public final class RingtonePlayer {
	private Context context;
	private AudioManager audioManager;
	private MediaPlayer player;
	private boolean looping = false;
	private float volumeLeft = -1f;
	private float volumeRight = -1f;
	private int streamType = AudioManager.STREAM_RING;
	private Uri uri;
	private FileDescriptor fileDescriptor;
	private AssetFileDescriptor assetFileDescriptor;
	static MediaPlayer sharedPlayer = null;
	private static String tag = "MyRingtone";

	/**
	 * Volumes start from the STREAM_RING volume index read here, before createPlayer switches the
	 * stream type to STREAM_VOICE_CALL.
	 */
	private RingtonePlayer(Context context) {
		this.context = context;
		this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
		this.volumeLeft = this.audioManager.getStreamVolume(streamType);
		this.volumeRight = this.volumeLeft;
		float left = this.volumeLeft;
		float right = this.volumeRight;
		this.volumeLeft = left;
		this.volumeRight = right;
		if (this.player != null) {
			this.player.setVolume(left, right);
		}
	}

	/**
	 * The data source is chosen as uri first, then fileDescriptor, then assetFileDescriptor, and
	 * with none set an IOException is thrown. A negative declared length means the asset covers
	 * the whole file descriptor.
	 */
	private void prepare() throws IOException {
		if (this.player != null) {
			this.player.release();
		}
		this.player = new MediaPlayer();
		if (this.uri != null) {
			this.player.setDataSource(this.context, this.uri);
		} else if (this.fileDescriptor != null) {
			this.player.setDataSource(this.fileDescriptor);
		} else {
			if (this.assetFileDescriptor == null) {
				throw new IOException("No data source set.");
			}
			if (this.assetFileDescriptor.getDeclaredLength() < 0L) {
				this.player.setDataSource(this.assetFileDescriptor.getFileDescriptor());
			} else {
				this.player.setDataSource(this.assetFileDescriptor.getFileDescriptor(), this.assetFileDescriptor.getStartOffset(), this.assetFileDescriptor.getDeclaredLength());
			}
		}
		if (this.volumeLeft > -1f && this.volumeRight > -1f) {
			this.player.setVolume(this.volumeLeft, this.volumeRight);
		}
		this.player.setAudioStreamType(this.streamType);
		this.player.setLooping(looping);
		this.player.prepareAsync();
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// A stop() before preparation finishes clears player, so this check keeps a
				// stopped sound from starting.
				if (RingtonePlayer.this.player != null) {
					if (audioManager.getStreamVolume(streamType) != 0) {
						player.start();
					}
				}
			}
		});
	}

	/**
	 * Prepares only when no player exists. An instance from createPlayer already has one, so this
	 * call does nothing and sound comes from the prepared listener. A failed prepare leaves player
	 * null.
	 */
	public void start() {
		if (this.player == null) {
			try {
				prepare();
			} catch (Exception ex) {
				player = null;
			}
		}
	}

	public void stop() {
		if (this.player != null) {
			this.player.stop();
			this.player.reset();
			this.player.release();
			this.player = null;
		}
	}

	/**
	 * False while asynchronous preparation is still pending.
	 */
	public boolean isPlaying() {
		return this.player != null && this.player.isPlaying();
	}

	/**
	 * Stored for the next prepare and also applied to any current player.
	 */
	public void setLooping(boolean isLopping) {
		looping = isLopping;
		if (this.player != null) {
			this.player.setLooping(isLopping);
		}
	}

	public static RingtonePlayer create(Context context, Uri ringtoneUri) {
		return createPlayer(context, ringtoneUri);
	}

	/**
	 * Returns null if construction or prepare throws, for example when the URI can't be opened.
	 */
	public static RingtonePlayer createPlayer(Context context, Uri ringtoneUri) {
		RingtonePlayer myRingtone = null;
		try {
			myRingtone = new RingtonePlayer(context);
			myRingtone.streamType = AudioManager.STREAM_VOICE_CALL;
			if (myRingtone.player != null) {
				try {
					myRingtone.prepare();
				} catch (IOException err) {
					Log.w(tag, "Couldn't set the stream type", err);
				}
			}
			myRingtone.uri = ringtoneUri;
			myRingtone.prepare();
		} catch (Exception ex) {
			myRingtone = null;
		}
		return myRingtone;
	}
}
