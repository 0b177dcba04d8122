/*
 * Holds one audio policy's seven integer settings, the value type of AudioLocalParam's
 * AudioPolicies map. The accessors copy values straight in and out with no range checks. Any field
 * never set reads as 0.
 */
package com.dorrerel.entity;

public class AudioPoliciesValue {

    /**
     * These fields are package-private, so other classes in com.dorrerel.entity can read and write
     * them directly, bypassing the accessors.
     */
    int mediaThreadCount;
    int audioModeConfType;
    int audioRecordRoute;
    int audioRecordSampleRate;
    int audioPlaybackSampleRate;
    int disableAEC;
    int ditectExceptionRecordingTime;

    public int getMediaThreadCount() {
        return mediaThreadCount;
    }

    public void setMediaThreadCount(int mediaThreadCount) {
        this.mediaThreadCount = mediaThreadCount;
    }

    public int getAudioModeConfType() {
        return audioModeConfType;
    }

    public void setAudioModeConfType(int audioModeConfType) {
        this.audioModeConfType = audioModeConfType;
    }

    public int getAudioRecordRoute() {
        return audioRecordRoute;
    }

    public void setAudioRecordRoute(int audioRecordRoute) {
        this.audioRecordRoute = audioRecordRoute;
    }

    public int getAudioRecordSampleRate() {
        return audioRecordSampleRate;
    }

    public void setAudioRecordSampleRate(int audioRecordSampleRate) {
        this.audioRecordSampleRate = audioRecordSampleRate;
    }

    public int getAudioPlaybackSampleRate() {
        return audioPlaybackSampleRate;
    }

    public void setAudioPlaybackSampleRate(int audioPlaybackSampleRate) {
        this.audioPlaybackSampleRate = audioPlaybackSampleRate;
    }

    public int getDisableAEC() {
        return disableAEC;
    }

    public void setDisableAEC(int disableAEC) {
        this.disableAEC = disableAEC;
    }

    public int getDitectExceptionRecordingTime() {
        return ditectExceptionRecordingTime;
    }

    public void setDitectExceptionRecordingTime(int ditectExceptionRecordingTime) {
        this.ditectExceptionRecordingTime = ditectExceptionRecordingTime;
    }
}
