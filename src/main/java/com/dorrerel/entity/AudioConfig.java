/*
 * Carries audio settings for two device groups, the speak- and inside-prefixed fields, plus record
 * and playback sample rates that both groups share. The fields are public with initial values, so
 * code can write them directly and skip the setters. The setters filter input: sample rates must
 * be one of eleven listed rates, speakAudioModeConfType must fall in 0–5, and most other setters
 * drop -1. A rejected value is ignored without error, and the field keeps what it had. Being
 * Serializable, the object can be written and read back through Java serialization.
 */
package com.dorrerel.entity;

import java.io.Serializable;

/**
 * 描述:音频配置类
 */
public class AudioConfig implements Serializable {

    /**
     * Fixed at 1, so deserialization matches on this value rather than a hash of the class shape;
     * fields absent from an older stream then read back as Java defaults (0), not the initial
     * values above, because field initializers do not run during deserialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 录音采样率
     */
    public int audioRecordSampleRate = 16000;

    /**
     * 播放采样率
     */
    public int audioPlaySampleRate = 16000;

    /**
     * 大体音频模式
     */
    public int speakAudioModeConfType = 3;
    /**
     * 大体音频路由
     */
    public int speakAudioRoute = 1;
    /**
     * 大体回音消除
     */
    public int speakEnabledAEC = 1;
    /**
     * 大体回音消除的尾音
     */
    public int speakAECTailLen = 128;
    /**
     * 大体的播放是否开启AGC
     */
    public int speakEnablePlayAgc = 0;
    /**
     * 大体的录音是否开启AGC
     */
    public int speakEnableRecordAgc = 1;
    /**
     * 大体的播放放大系数
     */
    public float speakPlayExtraAmp = 1.0f;
    /**
     * 大体的录音放大系数
     */
    public float speakRecordExtraAmp = 1.0f;

    /**
     * 大体的音频播放流类型
     */
    public int speakAudioPlayStreamType = 0;

    /**
     * 小体的音频播放流类型
     */
    public int insideAudioPlayStreamType = 0;

    /**
     * 小体的音频模式
     */
    public int insideAudioModeConfType = 3;
    /**
     * 小体的音频路由
     */
    public int insideAudioRoute = 1;
    /**
     * 小体的开启回音消除
     */
    public int insideEnabledAEC = 1;
    /**
     * 小体的回音消除用的尾音
     */
    public int insideAECTailLen = 128;
    /**
     * 小体的播放是否开启AGC
     */
    public int insideEnablePlayAgc = 0;
    /**
     * 小体的录音是否开启AGC
     */
    public int insideEnableRecordAgc = 1;
    /**
     * 小体的播放放大系数
     */
    public float insidePlayExtraAmp = 1;
    /**
     * 小体的录音放大系数
     */
    public float insideRecordExtraAmp = 1;

    public int getInsideAudioPlayStreamType() {
        return insideAudioPlayStreamType;
    }

    /**
     * Stores any int with no filtering, unlike most setters here, so -1 is kept as given.
     */
    public void setInsideAudioPlayStreamType(int insideAudioPlayStreamType) {
        this.insideAudioPlayStreamType = insideAudioPlayStreamType;
    }

    public int getSpeakAudioPlayStreamType() {
        return speakAudioPlayStreamType;
    }

    /**
     * Like the inside-group setter, this has no check: -1 replaces the current value.
     */
    public void setSpeakAudioPlayStreamType(int speakAudioPlayStreamType) {
        this.speakAudioPlayStreamType = speakAudioPlayStreamType;
    }

    /**
     * 大体以及小体的录音采样率
     *
     * @return
     */
    public int getAudioRecordSampleRate() {
        // One record rate serves both groups; there is no per-group record rate.
        return audioRecordSampleRate;
    }

    public void setAudioRecordSampleRate(int audioRecordSampleRate) {
        // Only these eleven rates are accepted. Anything else, such as 12000, is dropped without
        // error, and the field keeps its prior value, which is 16000 if it was never set.
        if (audioRecordSampleRate == 8000 ||
                audioRecordSampleRate == 11025 ||
                audioRecordSampleRate == 16000 ||
                audioRecordSampleRate == 22050 ||
                audioRecordSampleRate == 32000 ||
                audioRecordSampleRate == 44100 ||
                audioRecordSampleRate == 48000 ||
                audioRecordSampleRate == 64000 ||
                audioRecordSampleRate == 88200 ||
                audioRecordSampleRate == 96000 ||
                audioRecordSampleRate == 192000) {
            this.audioRecordSampleRate = audioRecordSampleRate;
        }

    }

    /**
     * 大体以及小体的播放采样率
     *
     * @return
     */
    public int getAudioPlaySampleRate() {
        // One playback rate is shared by both groups, like the record rate.
        return audioPlaySampleRate;
    }

    public void setAudioPlaySampleRate(int audioPlaykSampleRate) {
        // This is the same eleven-rate list as the record setter, kept as a separate copy; a rate
        // added to one list is not accepted by the other.
        if (audioPlaykSampleRate == 8000 ||
                audioPlaykSampleRate == 11025 ||
                audioPlaykSampleRate == 16000 ||
                audioPlaykSampleRate == 22050 ||
                audioPlaykSampleRate == 32000 ||
                audioPlaykSampleRate == 44100 ||
                audioPlaykSampleRate == 48000 ||
                audioPlaykSampleRate == 64000 ||
                audioPlaykSampleRate == 88200 ||
                audioPlaykSampleRate == 96000 ||
                audioPlaykSampleRate == 192000) {
            this.audioPlaySampleRate = audioPlaykSampleRate;
        }
    }

    /**
     * 大体的音频模式
     *
     * @return
     */
    public int getSpeakAudioModeConfType() {
        return speakAudioModeConfType;
    }

    public void setSpeakAudioModeConfType(int speakAudioModeConfType) {
        // Accepts 0 through 5: 3 is stored, while 6 or -1 leaves the field as it was.
        if (speakAudioModeConfType >= 0 && speakAudioModeConfType < 6) {
            this.speakAudioModeConfType = speakAudioModeConfType;
        }
    }

    /**
     * 获取大体的音频路由
     *
     * @return
     */
    public int getSpeakAudioRoute() {
        return speakAudioRoute;
    }

    public void setSpeakAudioRoute(int speakAudioRoute) {
        // -1 is the only rejected value, so it acts as "leave unchanged"; other negatives, such as
        // -2, are stored.
        if (speakAudioRoute != -1) {
            this.speakAudioRoute = speakAudioRoute;
        }
    }

    /**
     * 大体音频播放是否开启了自动增益控制
     *
     * @return
     */
    public int getSpeakEnablePlayAgc() {
        return speakEnablePlayAgc;
    }

    public void setSpeakEnablePlayAgc(int speakEnablePlayAgc) {
        if (speakEnablePlayAgc != -1) {
            this.speakEnablePlayAgc = speakEnablePlayAgc;
        }
    }

    /**
     * 大体录音是否开启了自动增益控制
     *
     * @return
     */
    public int getSpeakEnableRecordAgc() {
        return speakEnableRecordAgc;
    }

    public void setSpeakEnableRecordAgc(int speakEnableRecordAgc) {
        // Same -1 rule: 0 switches the flag value to 0, while -1 keeps the default of 1.
        if (speakEnableRecordAgc != -1) {
            this.speakEnableRecordAgc = speakEnableRecordAgc;
        }
    }

    /**
     * 获取大体音频播放的放大系数
     *
     * @return
     */
    public float getSpeakPlayExtraAmp() {
        return speakPlayExtraAmp;
    }

    public void setSpeakPlayExtraAmp(float speakPlayExtraAmp) {
        // The float is compared with -1.0f, so exactly -1 is ignored, while -0.5 or 0 is stored.
        if (speakPlayExtraAmp != -1) {
            this.speakPlayExtraAmp = speakPlayExtraAmp;
        }
    }

    /**
     * 获取大体录音的放大系数
     *
     * @return
     */
    public float getSpeakRecordExtraAmp() {
        return speakRecordExtraAmp;
    }

    public void setSpeakRecordExtraAmp(float speakRecordExtraAmp) {
        if (speakRecordExtraAmp != -1) {
            this.speakRecordExtraAmp = speakRecordExtraAmp;
        }
    }

    /**
     * 获取小体的音频模式
     *
     * @return
     */
    public int getInsideAudioModeConfType() {
        return insideAudioModeConfType;
    }

    public void setInsideAudioModeConfType(int insideAudioModeConfType) {
        // Unlike the speak-group mode setter, there is no 0–5 range here; only -1 is dropped, so 7
        // would be stored.
        if (insideAudioModeConfType != -1) {
            this.insideAudioModeConfType = insideAudioModeConfType;
        }
    }

    /**
     * 获取小体音频路由
     *
     * @return
     */
    public int getInsideAudioRoute() {
        return insideAudioRoute;
    }

    public void setInsideAudioRoute(int insideAudioRoute) {
        if (insideAudioRoute != -1) {
            this.insideAudioRoute = insideAudioRoute;
        }
    }

    /**
     * 小体播放是否启动了自动增益
     *
     * @return
     */
    public int getInsideEnablePlayAgc() {
        return insideEnablePlayAgc;
    }

    public void setInsideEnablePlayAgc(int insideEnablePlayAgc) {
        if (insideEnablePlayAgc != -1) {
            this.insideEnablePlayAgc = insideEnablePlayAgc;
        }
    }

    /**
     * 小体的录音是否启动自动增益
     *
     * @return
     */
    public int getInsideEnableRecordAgc() {
        return insideEnableRecordAgc;
    }

    public void setInsideEnableRecordAgc(int insideEnableRecordAgc) {
        if (insideEnableRecordAgc != -1) {
            this.insideEnableRecordAgc = insideEnableRecordAgc;
        }
    }

    /**
     * 小体的播放放大系数
     *
     * @return
     */
    public float getInsidePlayExtraAmp() {
        return insidePlayExtraAmp;
    }

    public void setInsidePlayExtraAmp(float insidePlayExtraAmp) {
        // Has no -1 check, unlike the speak-group amplification setters, so -1 is stored as a
        // factor.
        this.insidePlayExtraAmp = insidePlayExtraAmp;
    }

    /**
     * 小体的录音放大系数
     *
     * @return
     */
    public float getInsideRecordExtraAmp() {
        return insideRecordExtraAmp;
    }

    public void setInsideRecordExtraAmp(float insideRecordExtraAmp) {
        // Also unchecked: any float, including -1, replaces the current factor.
        this.insideRecordExtraAmp = insideRecordExtraAmp;
    }

    /**
     * 大体是否启动了回音消除
     *
     * @return
     */
    public int getSpeakEnabledAEC() {
        return speakEnabledAEC;
    }

    public void setSpeakEnabledAEC(int speakEnabledAEC) {
        if (speakEnabledAEC != -1) {
            this.speakEnabledAEC = speakEnabledAEC;
        }
    }

    /**
     * 大体回音消除中的尾音
     *
     * @return
     */
    public int getSpeakAECTailLen() {
        return speakAECTailLen;
    }

    public void setSpeakAECTailLen(int speakAECTailLen) {
        // Only -1 is ignored; 0, or any negative tail length other than -1, is stored as given.
        if (speakAECTailLen != -1) {
            this.speakAECTailLen = speakAECTailLen;
        }
    }

    /**
     * 小体的回音消除是否启动
     *
     * @return
     */
    public int getInsideEnabledAEC() {
        return insideEnabledAEC;
    }

    public void setInsideEnabledAEC(int insideEnabledAEC) {
        // Same -1 rule as the other inside-group flags: any other int, even 5, is stored.
        if (insideEnabledAEC != -1) {
            this.insideEnabledAEC = insideEnabledAEC;
        }
    }

    /**
     * 小体的回音消除中尾音
     *
     * @return
     */
    public int getInsideAECTailLen() {
        return insideAECTailLen;
    }

    public void setInsideAECTailLen(int insideAECTailLen) {
        if (insideAECTailLen != -1) {
            this.insideAECTailLen = insideAECTailLen;
        }
    }

    @Override
    public String toString() {
        // Returns fixed text with no field values, so printing an instance shows none of its
        // settings.
        return "AudioConfig [ ]";
    }
}
