/*
 * Plays the app's notification and call sounds and vibrates, keyed by an int model and a
 * stateType. playSound checks the ringer mode first: in vibrate mode it only vibrates, unless
 * stateType is 4. Otherwise it keeps at most one RingtonePlayer in currentPlayer and won't
 * interrupt one that is playing. It creates a new player for the model's raw resource and may
 * switch the speaker on or vibrate. stopSound stops that player and cancels vibration.
 */
package com.evnelix.control.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.calmevik.dorrerel.sua.MyAudioMng;
import com.evnelix.R;
import com.evnelix.control.init.AppHolder;
import com.evnelix.control.tools.AppLogs;

public final class SoundManager {

	public static final int SPECIAL_SOUND_MESSAGE_COMMING_SYSTEM_INDEX = 1;
	public static final int SPECIAL_SOUND_MESSAGE_END_NOTICE = 18;
	public static final int SPECIAL_SOUND_MESSAGE_FINDING_INDEX = 21;
	public static final int SPECIAL_SOUND_MESSAGE_CALLOVER_INDEX = 22;
	
	public static final int SPECIAL_SOUND_MESSAGE_CALL_END = 30;
	public static final int SPECIAL_SOUND_MESSAGE_CALL_NOTICE = 31;
	public static final int SPECIAL_SOUND_MESSAGE_CALL_FAIL = 32;
	public static final int SPECIAL_SOUND_MESSAGE_CALL_ON = 33;
	public static final int SPECIAL_SOUND_MESSAGE_ENERGE_FULL = 34;
	public static final int SPECIAL_SOUND_MESSAGE_MONEY = 35;
	public static final int SPECIAL_SOUND_MESSAGE_LEVEL_UPGRADE = 36;
	public static final int SPECIAL_SOUND_MESSAGE_NEW_MESSAGE = 37;
	public static final int SPECIAL_SOUND_MESSAGE_FLOWER_START = 38;
	public static final int SPECIAL_SOUND_MESSAGE_FLOWER_ONE = 39;
	public static final int SPECIAL_SOUND_MESSAGE_FLOWER_TWO = 40;
	public static final int SPECIAL_SOUND_MESSAGE_FLOWER_THREE = 41;
	public static final int SPECIAL_SOUND_MESSAGE_FLOWER_FOUR = 42;
	public static final int SPECIAL_SOUND_MESSAGE_FLOWER_FIVE = 43;
	
	public static final int SPECIAL_SOUND_MESSAGE_CALLING_SOUND = 48;
	public static final int SPECIAL_SOUND_MESSAGE_LOOKFOR_MEN = 49;
	public static final int SPECIAL_SOUND_MESSAGE_COUNTDOWN = 50;
	public static final int SPECIAL_SOUND_MESSAGE_SEND_GIFT_SOUND2 = 51;
	

	/**
	 * Created when the class is first used, so AppHolder.app must be set by then; otherwise the
	 * constructor throws and the class fails to initialize.
	 */
	private static SoundManager instance = new SoundManager();
	private Object lock = new Object();
	AudioManager audioManager = null;
	Vibrator vibrator = null;

	RingtonePlayer currentPlayer = null;

	/**
	 * Ringer mode read by the latest playSound call; -1 until then.
	 */
	int ringerMode = -1;
	
	public AudioManager getAudioManager() {
		return audioManager;
	}

	/**
	 * False when no AudioManager was obtained.
	 */
	public boolean isHeadsetPlugged() {
		if (audioManager != null) {
			return audioManager.isWiredHeadsetOn();
		}
		return false;
	}

	public static SoundManager getInstance() {
		if (instance == null) {
			instance = new SoundManager();
		}
		return instance;
	}

	private SoundManager() {
		audioManager = (AudioManager) AppHolder.app.getSystemService(Context.AUDIO_SERVICE);
	}

	public void playSound(int model) {
		playSound(model, 1);
	}

	/**
	 * stateType 1, 3 and 4 turn the speaker on before starting, 2 and 3 also vibrate briefly after
	 * starting, and 4 also plays in vibrate mode. Other values play without either.
	 */
	public void playSound(int model, int stateType) {
		ringerMode = audioManager.getRingerMode();
		// In vibrate mode nothing plays: model 2 stays silent, and any other model vibrates once
		// with a 700 ms delay and then 1000 ms on, since repeat index -1 means no repeat.
		if (stateType != 4 && ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
			try {
				if (ringerMode == AudioManager.RINGER_MODE_VIBRATE
						&& model == 2) {
					return;
				}
				if (vibrator == null) {
					vibrator = (Vibrator) AppHolder.app.getSystemService(AppHolder.app.VIBRATOR_SERVICE);
				}
				if (vibrator == null)
					return;
				if (model != 0 && model != SPECIAL_SOUND_MESSAGE_COMMING_SYSTEM_INDEX) {
					vibrator.vibrate(new long[] { 700, 1000 }, -1);
				} else {
					vibrator.vibrate(new long[] { 700, 1000 }, -1);
				}
			} catch (Exception ex) {
				AppLogs.logException(ex);
			}
			return;
		}

		try {
			// A sound still playing wins and the new request is dropped. isPlaying is false while
			// a player is still preparing, so such a player is stopped and replaced instead.
			if (currentPlayer != null) {
				try {
					if (currentPlayer.isPlaying()) {
						return;
					}
					currentPlayer.stop();
					currentPlayer = null;
				} catch (Exception exx) {
				}
			}

			// Only model 0 loops. Models without a case, such as 2 or 3, leave currentPlayer null
			// and nothing plays.
			boolean looping = false;
			switch (model) {
			case SPECIAL_SOUND_MESSAGE_COMMING_SYSTEM_INDEX:
				currentPlayer = RingtonePlayer.create(AppHolder.app, getResourceUri(R.raw.push_message));
				break;
			case 0:
				currentPlayer = RingtonePlayer.createPlayer(AppHolder.app, getResourceUri(R.raw.kiss_the_rain));
				looping = true;
				break;
			case SPECIAL_SOUND_MESSAGE_END_NOTICE:
				currentPlayer = RingtonePlayer.create(AppHolder.app, getResourceUri(R.raw.not_enough));
				break;
			case SPECIAL_SOUND_MESSAGE_CALLOVER_INDEX:
				currentPlayer = RingtonePlayer.create(AppHolder.app, getResourceUri(R.raw.crystal));
				break;
			case SPECIAL_SOUND_MESSAGE_FINDING_INDEX:
				currentPlayer = RingtonePlayer.create(AppHolder.app, getResourceUri(R.raw.stepping));
				break;
			case SPECIAL_SOUND_MESSAGE_CALL_END:
				currentPlayer = RingtonePlayer.create(AppHolder.app, getResourceUri(R.raw.call_end));
				break;
			case SPECIAL_SOUND_MESSAGE_CALL_NOTICE:
				currentPlayer = RingtonePlayer.create(AppHolder.app, getResourceUri(R.raw.call_notice));
				break;
			case SPECIAL_SOUND_MESSAGE_CALL_FAIL:
				currentPlayer = RingtonePlayer.create(AppHolder.app, getResourceUri(R.raw.call_fail));
				break;
			case SPECIAL_SOUND_MESSAGE_CALL_ON:
				currentPlayer = RingtonePlayer.create(AppHolder.app, getResourceUri(R.raw.call_on));
				break;
			case SPECIAL_SOUND_MESSAGE_ENERGE_FULL:
				currentPlayer = RingtonePlayer.create(AppHolder.app, getResourceUri(R.raw.energe_full));
				break;
			case SPECIAL_SOUND_MESSAGE_MONEY:
				currentPlayer = RingtonePlayer.create(AppHolder.app, getResourceUri(R.raw.money));
				break;
			case SPECIAL_SOUND_MESSAGE_LEVEL_UPGRADE:
				currentPlayer = RingtonePlayer.create(AppHolder.app, getResourceUri(R.raw.level_upgrade));
				break;
			case SPECIAL_SOUND_MESSAGE_NEW_MESSAGE:
				currentPlayer = RingtonePlayer.create(AppHolder.app, getResourceUri(R.raw.new_message));
				break;
			case SPECIAL_SOUND_MESSAGE_FLOWER_START:
				currentPlayer = RingtonePlayer.create(AppHolder.app, getResourceUri(R.raw.send_flower_btn));
				break;
			case SPECIAL_SOUND_MESSAGE_FLOWER_ONE:
				currentPlayer = RingtonePlayer.create(AppHolder.app, getResourceUri(R.raw.send_one_flower));
				break;
			case SPECIAL_SOUND_MESSAGE_FLOWER_TWO:
				currentPlayer = RingtonePlayer.create(AppHolder.app, getResourceUri(R.raw.send_two_flower));
				break;
			case SPECIAL_SOUND_MESSAGE_FLOWER_THREE:
				currentPlayer = RingtonePlayer.create(AppHolder.app, getResourceUri(R.raw.send_three_flower));
				break;
			case SPECIAL_SOUND_MESSAGE_FLOWER_FOUR:
				currentPlayer = RingtonePlayer.create(AppHolder.app, getResourceUri(R.raw.send_four_flower));
				break;
			case SPECIAL_SOUND_MESSAGE_FLOWER_FIVE:
				currentPlayer = RingtonePlayer.create(AppHolder.app, getResourceUri(R.raw.send_five_flower));
				break;
			case SPECIAL_SOUND_MESSAGE_CALLING_SOUND:
				currentPlayer = RingtonePlayer.create(AppHolder.app, getResourceUri(R.raw.kiss_the_rain));
				break;
			case SPECIAL_SOUND_MESSAGE_LOOKFOR_MEN:
				currentPlayer = RingtonePlayer.createPlayer(AppHolder.app,getResourceUri(R.raw.findgirl));
				break;
			case SPECIAL_SOUND_MESSAGE_COUNTDOWN:
				currentPlayer = RingtonePlayer.create(AppHolder.app, getResourceUri(R.raw.countover));
				break;
			case SPECIAL_SOUND_MESSAGE_SEND_GIFT_SOUND2:
				currentPlayer = RingtonePlayer.create(AppHolder.app, getResourceUri(R.raw.send_gift_sound2));
				break;
			case 4:
				currentPlayer = RingtonePlayer.create(AppHolder.app, getResourceUri(R.raw.gift_receive));
				break;
			case 5:
				currentPlayer = RingtonePlayer.create(AppHolder.app, getResourceUri(R.raw.gift_send));
				break;
			case 6:
				// Uses the device's default notification sound instead of a bundled resource.
				currentPlayer = RingtonePlayer.create(AppHolder.app,RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
				break;
			default:
				break;
			}
			// The new player is already preparing, so start() does nothing for it and playback
			// begins from RingtonePlayer's prepared listener.
			if (currentPlayer != null) {
				currentPlayer.setLooping(looping);
				if (!currentPlayer.isPlaying()) {
					if (stateType == 1 || stateType == 3||stateType==4) {
						MyAudioMng.setSpeakerOn(true);						
					}
					currentPlayer.start();
					if (stateType == 2 || stateType == 3) {
						if (vibrator == null) {
							vibrator = (Vibrator) AppHolder.app.getSystemService(AppHolder.app.VIBRATOR_SERVICE);
						}
						if (vibrator != null) {
							// 700 ms delay, then 100 ms on, played once.
							vibrator.vibrate(new long[] { 700, 100 }, -1);
						}
					}
				}
			}
		} catch (Exception ex) {
			AppLogs.logException(ex);
		}
	}
	private static Uri getResourceUri(int resid){
		// Builds a URI for a raw resource id in the package com.evnelix. This only resolves if
		// the app runs under that package name.
		return Uri.parse("android.resource://com.evnelix/"+resid);
	}

	/**
	 * currentPlayer is kept after stopping; the next playSound sees it as not playing and replaces
	 * it. Dropping the vibrator reference makes the next vibration fetch the service again.
	 */
	public void stopSound() {
		try {
			if (currentPlayer != null) {
				if (currentPlayer.isPlaying()) {
					currentPlayer.stop();
				}
				currentPlayer.stop();
			}
			if (vibrator != null) {
				vibrator.cancel();
				vibrator = null;
			}
		} catch (Exception ex) {
			AppLogs.logException(ex);
		}
	}

}
