/*
 * Request passed to AcceptOrderTask: the topic id list, null until set, plus a chat type code.
 */
package com.evnelix.chatmatch.entity;

import java.util.List;

public final class StartOrderInfo {

    public List<String> topicIds = null;
    public String chatType = "";

    public StartOrderInfo() {
    }


}
