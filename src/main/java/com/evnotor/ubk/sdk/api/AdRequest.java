package com.evnotor.ubk.sdk.api;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Only type, adTag and bannerType cross a Parcel. After unparcelling, context is null and both
 * margins are 0.
 */
public class AdRequest implements Parcelable, Serializable {
    /**
     * banner 底部
     */
    public static final int AD_BANNER_BOTTOM = 0;

    /**
     * banner 顶部
     */
    public static final int AD_BANNER_TOP = 1;

    /**
     * banner 中间
     */
    public static final int AD_BANNER_CENTER = 2;

    public static final int AD_TYPE_BANNER = 1;// 广告条

    public static final int AD_TYPE_INJECTION_HALF = 2;// 半屏

    public static final int AD_TYPE_NOTIFICATION = 3;

    public static final int AD_TYPE_RECOMMEND_WALL = 4;// 推荐墙

    public static final int AD_TYPE_INJECTION_FULL = 5;// 全屏

    /**
     * The field order in createFromParcel must match writeToParcel exactly: int, String, int.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public AdRequest createFromParcel(Parcel source) {
            return new AdRequest(source);
        }

        @Override
        public AdRequest[] newArray(int size) {
            return new AdRequest[size];
        }
    };

    private static final long serialVersionUID = 6111261288200956842L;
    /**
     * The Activity is neither Parcelable nor written to the Parcel.
     */
    private Activity context;

    private int type;

    private int bannerType;

    private String adTag;

    private int marginTop;

    private int marginBottom;

    public AdRequest(Activity context, int type, String adTag) {
        super();
        this.context = context;
        this.type = type;
        this.adTag = adTag;
    }

    /**
     * adTag defaults to an empty string, not null.
     */
    public AdRequest(Activity context, int type) {
        super();
        this.context = context;
        this.type = type;
        adTag = "";
    }

    /**
     * This reads in the same order writeToParcel writes. Any change to one must be mirrored in the
     * other.
     */
    AdRequest(Parcel source) {
        type = source.readInt();
        adTag = source.readString();
        bannerType = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAdTag() {
        return adTag;
    }

    public int getBannerType() {
        return bannerType;
    }

    public Activity getContext() {
        return context;
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public int getType() {
        return type;
    }

    public void setAdTag(String adTag) {
        this.adTag = adTag;
    }

    public void setBannerType(int bannerType) {
        this.bannerType = bannerType;
    }

    public void setContext(Activity context) {
        this.context = context;
    }

    public void setMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The order here is type, adTag, bannerType. context and margins are left out.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(adTag);
        dest.writeInt(bannerType);
    }
}
