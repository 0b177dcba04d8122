/*
 * Serializable topic record with eight public strings, all empty by default; ApiParser.parseTopics
 * builds these, and the fragments use them as list items and CheckBox tags.
 */
package com.evnelix.chatmatch.entity;

import java.io.Serializable;

public class Topic implements Serializable {

    private static final long serialVersionUID = 1L;
    public String topic_id = "";
    public String topic_name = "";
    public String topic_detail = "";
    public String topic_img_url = "";
    public String earnings = "";
    public String v_earnings = "";
    public String coin = "";
    public String video_coin = "";

    public Topic () {

    }

}
