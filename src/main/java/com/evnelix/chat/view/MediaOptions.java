/*
 * Builds the chat panel's media choices in one shared static map: a photo pick with id 2 and a
 * capture with id 3. It also flattens such a map into a list.
 */
package com.evnelix.chat.view;

import com.evnelix.R;
import com.evnelix.chat.entity.ResItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MediaOptions {

    static LinkedHashMap<Integer, ResItem> options = new LinkedHashMap<Integer, ResItem>(5);

    public static HashMap<Integer, ResItem> createOptions() {
        if (options == null) {
            options = new LinkedHashMap<Integer, ResItem>(5);
        } else {
            // The shared map is cleared and refilled, so maps returned by earlier calls are this
            // same object and see the new entries.
            options.clear();
        }

        ResItem item = null;

        item = new ResItem(R.drawable.chating_down_medialaytout_bg_image, "照片", 2);
        // Entries are keyed by mediaId; a repeated id would replace the earlier entry but keep its
        // original position.
        options.put(item.mediaId, item);

        item = new ResItem(R.drawable.chating_down_medialaytout_bg_photo, "拍摄", 3);
        options.put(item.mediaId, item);

        return options;
    }

    public static List<ResItem> toList(HashMap<Integer, ResItem> options) {
        ArrayList<ResItem> al = new ArrayList<ResItem>(options.size());
        // Iteration follows the map's own order, so the insertion-ordered map from createOptions
        // yields id 2 and then id 3.
        for (Map.Entry<Integer, ResItem> item : options.entrySet()) {
            al.add(item.getValue());
        }
        return al;
    }
}
