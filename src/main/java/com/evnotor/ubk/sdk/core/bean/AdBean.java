/*
 * Holds one ad's data and fills itself from a server JSON object through parseJson. That method
 * reads required and optional keys into locals and only then assigns most fields. The nested click
 * and display settings are handed to ClickInfo and PromptConfig. The app ID is never read from the
 * ad JSON; AppBean sets it afterwards, together with the owning app's package name.
 */
package com.evnotor.ubk.sdk.core.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此处表示单个广告的信息
 */
public class AdBean implements Serializable {

    /**
     * 应用ID
     */
    private int appId;

    /**
     * 广告ID
     */
    private int adId;

    /**
     * 广告类型
     */
    private int adType;

    /**
     * 广告标题
     */
    private String title;

    /**
     * 广告内容
     */
    private String desc;

    /**
     * 广告URL
     */
    private String url;

    /**
     * APK下载地址
     */
    private String downUrl;

    /**
     * APK降级下载地址
     */
    private String defDownUrl;

    /**
     * 广告APP包名
     */
    private String pkgName;

    /**
     * 广告APK文件MD5指纹码
     */
    private String md5Sign;

    /**
     * 广告图标
     */
    private String logo;

    /**
     * 广告展现配置
     */
    private PromptConfig showInfo;

    /**
     * 广告点击行为
     */
    private ClickInfo clickAction;

    /**
     * Raw value of the optional expand key; empty after a successful parse when the key is absent.
     */
    private String expand;

    /**
     * 广告图片宽度
     */
    private int width;
    /**
     * 广告图片高度
     */
    private int height;

    public AdBean() {
        super();
    }

    /**
     * Sets only the identity and download fields; title, desc, url, md5Sign, logo and the nested
     * configs stay null until parseJson runs.
     */
    public AdBean(int appId, int adId, int adType, String pkgName, String downUrl, String defDownUrl) {
        super();
        this.appId = appId;
        this.adId = adId;
        this.adType = adType;
        this.pkgName = pkgName;
        this.downUrl = downUrl;
        this.defDownUrl = defDownUrl;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public int getAdId() {
        return adId;
    }

    /**
     * Returns true only when every required key is present with a usable type; any JSONException
     * is printed and yields false.
     */
    public boolean parseJson(String json) {
        ClickInfo clickInfo = new ClickInfo();
        PromptConfig promptConfig = new PromptConfig();

        try {
            JSONObject object = new JSONObject(json);
            // Required keys: a missing ad_id, ad_type, ad_title, ad_desc, ad_url, ad_down_url or
            // ad_def_down_url throws and ends the parse with false.
            int id = object.getInt("ad_id");
            int type = object.getInt("ad_type");
            String adTitle = object.getString("ad_title");
            String adDesc = object.getString("ad_desc");
            String adUrl = object.getString("ad_url");
            String adDownUrl = object.getString("ad_down_url");
            String adDefDownUrl = object.getString("ad_def_down_url");

            // Optional string keys fall back to an empty string rather than null.
            String adPkgName;
            if(object.has("pkg_name")){
                adPkgName = object.getString("pkg_name");
            }else{
                adPkgName = "";
            }

            String adMd5Sign;
            if(object.has("md5_sign")){
                adMd5Sign = object.getString("md5_sign");
            }else{
                adMd5Sign = "";
            }

            String adLogo;
            if(object.has("logo")){
                adLogo = object.getString("logo");
            }else{
                adLogo = "";
            }

            String expand;
            if(object.has("expand")){
                expand = object.getString("expand");
            }else{
                expand = "";
            }
            
            // Width and height are written straight to the fields as they are read. An absent key
            // keeps the previous value (0 on a new bean), and a later failure does not undo them.
            if(object.has("width")){
                width = object.getInt("width");
            }

            if(object.has("height")){
                height = object.getInt("height");
            }


            // The clickdo and showinfo objects are required; getJSONObject throws if either is
            // missing or not an object, before any field below is assigned.
            clickInfo.parse(object.getJSONObject("clickdo").toString());
            promptConfig.fromJson(object.getJSONObject("showinfo").toString());
            // Assigning only after all lookups succeed keeps the earlier values of these fields
            // when parsing fails; appId is never touched here.
            this.adId = id;
            this.adType = type;
            this.title = adTitle;
            this.desc = adDesc;
            this.url = adUrl;
            this.downUrl = adDownUrl;
            this.defDownUrl = adDefDownUrl;
            this.pkgName= adPkgName;
            this.md5Sign = adMd5Sign;
            this.logo = adLogo;
            this.clickAction = clickInfo;
            this.showInfo = promptConfig;
            this.expand = expand;
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    public int getAdType() {
        return adType;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public String getDefDownUrl() {
        return defDownUrl;
    }

    public String getPkgName() {
        return pkgName;
    }

    public PromptConfig getShowInfo() {
        return showInfo;
    }

    public String getMd5Sign() {
        return md5Sign;
    }

    public String getLogo() {
        return logo;
    }

    public String getExpand() {
        return expand;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

}
