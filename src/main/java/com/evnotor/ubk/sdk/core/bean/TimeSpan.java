package com.evnotor.ubk.sdk.core.bean;

import java.io.Serializable;

/**
 * One use of an app, from start to end (milliseconds).
 */
public class TimeSpan implements Serializable {
    private long startTime;
    private long endTime;

    public TimeSpan() {
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
