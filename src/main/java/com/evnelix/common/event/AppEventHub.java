package com.evnelix.common.event;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;

import com.evnelix.control.init.ApplicationBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 听筒/扬声器切换: while listening, the proximity sensor tells whether the phone is held to the ear
 * (near) or not (far), and the headset receivers of the base activities report plug changes.
 * One callback at a time gets these events; call-state listeners get near/far as well.
 */
public final class AppEventHub implements SensorEventListener {

	/**
	 * Hooks for the events above; a caller overrides the ones it needs.
	 */
	public static abstract class ConnectionCallback {
		// 靠近耳朵
		public void onConnected() {
		}

		public void onEarpiece() {
		}

		public void onReleased() {
		}

		public void onAppOnCallStateOpen() {
		}

		// 离开耳朵
		public void onDisconnected() {
		}

		public void onSpeaker() {
		}

		public void onTriggered() {
		}

		public void onAppOnCallStateClose() {
		}

		// 耳机插拔
		public void onHeadsetPlugged() {
		}

		public void onHeadsetUnplugged() {
		}

		public void onHeadsetChanged() {
		}
	}

	public static abstract class OnChangeListener extends ConnectionCallback {
	}

	public static abstract class CallStateListener extends ConnectionCallback {
	}

	private static AppEventHub instance = null;

	private ConnectionCallback callback;
	private final List<ConnectionCallback> callStateListeners = new ArrayList<ConnectionCallback>();
	private boolean listening = false;
	private Boolean near = null;

	private AppEventHub() {
	}

	public static synchronized AppEventHub getInstance() {
		if (instance == null) {
			instance = new AppEventHub();
		}
		return instance;
	}

	public void setConnectionCallback(ConnectionCallback callback) {
		this.callback = callback;
	}

	public void addCallStateListener(ConnectionCallback listener) {
		if (listener != null && !callStateListeners.contains(listener)) {
			callStateListeners.add(listener);
		}
	}

	public void removeCallStateListener(ConnectionCallback listener) {
		callStateListeners.remove(listener);
	}

	/**
	 * 开始监听距离传感器
	 */
	public synchronized void connect() {
		if (listening || ApplicationBase.instance == null) {
			return;
		}
		SensorManager sensorManager = (SensorManager) ApplicationBase.instance.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
			listening = true;
		}
		near = null;
	}

	/**
	 * 停止监听
	 */
	public synchronized void disconnect() {
		if (listening) {
			SensorManager sensorManager = (SensorManager) ApplicationBase.instance.getSystemService(Context.SENSOR_SERVICE);
			sensorManager.unregisterListener(this);
			listening = false;
		}
		near = null;
	}

	/**
	 * Stops listening and drops the callback; the caller sets a new one after.
	 */
	public void reset() {
		disconnect();
		callback = null;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float distance = event.values[0];
		boolean isNear = distance < event.sensor.getMaximumRange() && distance < 5.0f;
		if (near != null && near.booleanValue() == isNear) {
			return;
		}
		near = Boolean.valueOf(isNear);
		List<ConnectionCallback> targets = new ArrayList<ConnectionCallback>(callStateListeners);
		if (callback != null && !targets.contains(callback)) {
			targets.add(0, callback);
		}
		for (ConnectionCallback cb : targets) {
			if (isNear) {
				cb.onConnected();
				cb.onEarpiece();
				cb.onReleased();
				cb.onAppOnCallStateOpen();
			} else {
				cb.onDisconnected();
				cb.onSpeaker();
				cb.onTriggered();
				cb.onAppOnCallStateClose();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void onHeadsetPlugged() {
		if (callback != null) {
			callback.onHeadsetPlugged();
			callback.onHeadsetChanged();
		}
	}

	public void onHeadsetUnplugged() {
		if (callback != null) {
			callback.onHeadsetUnplugged();
			callback.onHeadsetChanged();
		}
	}

	/**
	 * 申请音频焦点 while a voice clip plays, so other players pause.
	 */
	public void requestAudioFocus() {
		AudioManager audioManager = (AudioManager) ApplicationBase.instance.getSystemService(Context.AUDIO_SERVICE);
		audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
	}

	public void abandonAudioFocus() {
		AudioManager audioManager = (AudioManager) ApplicationBase.instance.getSystemService(Context.AUDIO_SERVICE);
		audioManager.abandonAudioFocus(null);
	}
}
