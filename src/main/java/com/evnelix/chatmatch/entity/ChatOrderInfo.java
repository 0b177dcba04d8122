/*
 * Mutable order carrier of four strings, all starting empty, that SelectTopicFragment fills and
 * hands to SubmitTask.
 */
package com.evnelix.chatmatch.entity;

public final class ChatOrderInfo {

    public String topicId = "";
    public String topicName = "";
    public String chatType = "";
    public String coin = "";

    public ChatOrderInfo() {
    }


}
