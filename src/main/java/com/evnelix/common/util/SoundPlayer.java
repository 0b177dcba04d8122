/*
 * Plays one bundled raw sound at a time through a single static MediaPlayer, looping if asked;
 * starting a new sound stops and releases the previous one, and stop releases the current one.
 */
package com.evnelix.common.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;

import java.util.HashMap;

/**
 * 声音播放器
 * 
 * 
 */
public final class SoundPlayer {
    private static MediaPlayer mediaPlayer;
    private static HashMap<Integer, Integer> soundCache = new HashMap<Integer, Integer>();
    
    public static void play(Context context, int resid, boolean isloop) {
        
        if (mediaPlayer != null) {
            stop();
        }
        mediaPlayer = new MediaPlayer();
        
        try {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // One specific device model is routed to the music stream with ringtone mode; every
            // other model uses the ring stream with normal mode.
            if (Build.MODEL.equals("GT-N7108D")) {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                am.setMode(AudioManager.MODE_RINGTONE);
            } else {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                am.setMode(AudioManager.MODE_NORMAL);
            }

            // resid is looked up by number among the resources of the com.evnelix package.
            mediaPlayer.setDataSource(context, Uri.parse("android.resource://com.evnelix/" + resid));
           
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the player is released and the field cleared, so a later stop sees null
            // and does nothing.
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }
        mediaPlayer.setLooping(isloop);
        try {
            // prepare blocks the calling thread until the resource is ready to play.
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }
        // Reached only when setup and prepare succeeded.
        mediaPlayer.start();
    }
    
    public static void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
