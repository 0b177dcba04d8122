/*
 * Holds one volume policy's playback and record gain factors as unchecked floats, the value type
 * of AudioLocalParam's VolumePolicies map; unset fields read 0.0f.
 */
package com.dorrerel.entity;

public class VolumePoliciesValue {

    float playbackAgcExtraAmp;
    float recAgcExtraAmp;

    public float getPlaybackAgcExtraAmp() {
        return playbackAgcExtraAmp;
    }

    public void setPlaybackAgcExtraAmp(float playbackAgcExtraAmp) {
        this.playbackAgcExtraAmp = playbackAgcExtraAmp;
    }

    public float getRecAgcExtraAmp() {
        return recAgcExtraAmp;
    }

    public void setRecAgcExtraAmp(float recAgcExtraAmp) {
        this.recAgcExtraAmp = recAgcExtraAmp;
    }

}
