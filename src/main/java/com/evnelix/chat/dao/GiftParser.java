/*
 * Converts a JSON string into a Gift object through the shared Gson instance held by CommonHelper.
 */
package com.evnelix.chat.dao;

import com.evnelix.chat.entity.Gift;
import com.evnelix.common.CommonHelper;

public final class GiftParser {

    /**
     * 解析礼物数据
     */
    public static Gift parseGift(String info) {
        return CommonHelper.gson.fromJson(info,
                Gift.class);
    }

}
