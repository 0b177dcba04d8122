/*
 * Holds a user's profile values and offers them in three shapes: a copy through clone, a map of
 * strings through getParams, and a JSON object through toJsonObj.
 */
package com.evnotor.ubk.sdk.core.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoBean implements Serializable {


    private static final long serialVersionUID = 950776347124490598L;

    private String mobile;

    private int age;

    /**
     * Defaults are empty strings, age 0 and sex 1, so a fresh bean has no null fields.
     */
    public UserInfoBean() {
        this.mobile = "";
        this.age = 0;
        this.sex = 1;
        this.job = "";
        this.tag = "";
    }

    /**
     * Builds a new bean through the setters rather than Object.clone; the class is not Cloneable.
     * The String fields are immutable, so the copy is independent.
     */
    public UserInfoBean clone() {
        UserInfoBean userInfo = new UserInfoBean();
        userInfo.setMobile(this.mobile);
        userInfo.setAge(this.age);
        userInfo.setJob(this.job);
        userInfo.setSex(this.sex);
        userInfo.setTag(this.tag);
        return userInfo;
    }

    public int getAge() {
        return age;
    }

    public String getJob() {
        return job;
    }

    public String getMobile() {
        return this.mobile;
    }

    /**
     * Every value becomes a string, so age 30 is put as "30"; a null mobile, job or tag set
     * through a setter stays null in the map.
     */
    public Map getParams() {
        Map params = new HashMap();
        params.put("mobile", this.mobile);
        params.put("age", String.valueOf(this.age));
        params.put("sex", String.valueOf(this.sex));
        params.put("job", this.job);
        params.put("tag", this.tag);
        return params;
    }

    public int getSex() {
        return this.sex;
    }

    public String getTag() {
        return tag;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }


    public void setTag(String tag) {
        this.tag = tag;
    }


    public String toJson() {
        return this.toJsonObj().toString();
    }

    /**
     * Unlike getParams, age and sex stay numeric here, and a null string field drops its key.
     */
    public Object toJsonObj() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile", this.mobile).put("age", this.age).put("sex", this.sex)
                    .put("job", this.job).put("tag", this.tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private String job;

    private int sex;
    private String tag;
}
