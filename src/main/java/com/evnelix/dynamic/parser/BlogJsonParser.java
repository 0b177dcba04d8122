/*
 * Turns server responses with an "errno" and "data" envelope into entities using Gson. parseEntity
 * maps the "data" object to a BlogPermHolder, and parseBlogList maps the "data" array to a list of
 * BlogEntity. Both return a default, a new holder or an empty list, when the response is blank, is
 * not a JSON object, has a non-zero errno or has no data. A JSONException is printed and the
 * default is returned.
 */
package com.evnelix.dynamic.parser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.common.util.JsonUtils;
import com.evnelix.dynamic.entity.BlogEntity;
import com.evnelix.dynamic.entity.BlogPermHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json解析类
 */
public final class BlogJsonParser {

    /**
     * For example, {"errno":0,"data":{...}} is mapped by Gson, while {"errno":1} returns an empty
     * new BlogPermHolder.
     */
    public static BlogPermHolder parseEntity(String response) {
        BlogPermHolder permEntity = new BlogPermHolder();
        if (!ConstellationUtils.isBlank(response)) {
            JSONObject json = JsonUtils.parseJsonObject(response);
            if (json != null && json.has("errno")) {
                try {
                    // A non-integer errno makes getInt throw, and the holder built before the try
                    // is returned.
                    if (json.getInt("errno") == 0 && json.has("data")) {
                        JSONObject object = JsonUtils.optJsonObject(json, "data");
                        Gson gson = new Gson();
                        if (object != null && !ConstellationUtils.isBlank(object.toString())) {
                            // Gson fills the BlogPermHolder fields whose names match the JSON
                            // keys.
                            permEntity = gson.fromJson(object.toString(), BlogPermHolder.class);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return permEntity;
    }

    /**
     * Unlike parseEntity, this one needs an instance.
     */
    public final List<BlogEntity> parseBlogList(String result) {
        List<BlogEntity> blogEntities = new ArrayList<BlogEntity>();
        try {
            if (!ConstellationUtils.isBlank(result)) {
                JSONObject json = JsonUtils.parseJsonObject(result);
                if (json != null && json.has("errno") && json.getInt("errno") == 0
                        && json.has("data")) {
                    JSONArray array = JsonUtils.optJsonArray(json, "data");
                    Gson gson = new Gson();
                    if (array != null && !ConstellationUtils.isBlank(array.toString())) {
                        // The TypeToken keeps the generic element type, so Gson builds BlogEntity
                        // objects rather than plain maps.
                        blogEntities = gson.fromJson(array.toString(), new TypeToken<ArrayList<BlogEntity>>() {
                        }.getType());
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return blogEntities;
    }
}
