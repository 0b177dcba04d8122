/*
 * Serializable holder for one recharge offer's display and purchase fields, all kept as plain
 * strings with matching getters and setters and a toString that prints every field. Nothing here
 * parses or checks the values, so price_text and currency carry no numeric meaning inside this
 * class.
 */
package com.evnelix.more.entity;

import java.io.Serializable;

public class Recharge implements Serializable {
    
    private static final long serialVersionUID = 1L;
    /**
     * Every field starts as null under the no-argument constructor, unlike VipImage and
     * WatchEntity, which default to "". Callers reading a getter must allow for null.
     */
    private String icon;
    private String id;
    private String appstore_buyid;
    private String pay_modes;
    private String title;
    private String title_color;
    private String subtitle;
    private String subtitle_color;
    /**
     * Spelled decription here, and the getter, the setter and the constructor parameter follow the
     * same spelling.
     */
    private String decription;
    private String price_text;
    private String currency;
    
    
    
    
    public String getIcon() {
        return icon;
    }
    public void setIcon(String icon) {
        this.icon = icon;
    }
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getAppstore_buyid() {
        return appstore_buyid;
    }
    public void setAppstore_buyid(String appstore_buyid) {
        this.appstore_buyid = appstore_buyid;
    }
    public String getPay_modes() {
        return pay_modes;
    }
    public void setPay_modes(String pay_modes) {
        this.pay_modes = pay_modes;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getTitle_color() {
        return title_color;
    }
    public void setTitle_color(String title_color) {
        this.title_color = title_color;
    }
    public String getSubtitle() {
        return subtitle;
    }
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
    public String getSubtitle_color() {
        return subtitle_color;
    }
    public void setSubtitle_color(String subtitle_color) {
        this.subtitle_color = subtitle_color;
    }
    public String getDecription() {
        return decription;
    }
    public void setDecription(String decription) {
        this.decription = decription;
    }
    public String getPrice_text() {
        return price_text;
    }
    public void setPrice_text(String price_text) {
        this.price_text = price_text;
    }
    public String getCurrency() {
        return currency;
    }
    public void setCurrency(String currency) {
        this.currency = currency;
    }
    

    /**
     * Exposes the serialization version constant; it plays no part in the object's own data.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }
    /**
     * Joins all eleven fields in declaration order; a field that was never set prints as the text
     * null.
     */
    @Override
    public String toString() {
        return "Recharge [icon=" + icon + ", id=" + id + ", appstore_buyid=" + appstore_buyid + ", pay_modes=" + pay_modes
                + ", title=" + title + ", title_color=" + title_color + ", subtitle=" + subtitle + ", subtitle_color="
                + subtitle_color + ", decription=" + decription + ", price_text=" + price_text + ", currency=" + currency
                + "]";
    }
    /**
     * Leaves every field null, so it is meant to be paired with the setters.
     */
    public Recharge() {
        super();
    }
    /**
     * Takes the eleven fields in declaration order. Every parameter is a String, so swapping two
     * arguments still compiles and silently stores the values in the wrong fields.
     */
    public Recharge(String icon, String id, String appstore_buyid, String pay_modes, String title, String title_color,
            String subtitle, String subtitle_color, String decription, String price_text, String currency) {
        super();
        this.icon = icon;
        this.id = id;
        this.appstore_buyid = appstore_buyid;
        this.pay_modes = pay_modes;
        this.title = title;
        this.title_color = title_color;
        this.subtitle = subtitle;
        this.subtitle_color = subtitle_color;
        this.decription = decription;
        this.price_text = price_text;
        this.currency = currency;
    }
    
    
    
}
