/*
 * Fetches ad data for a numeric type in the background, caches the raw response in shared
 * preferences under a key chosen by the type, parses it into an AdInfo, and passes it to the
 * callback on completion. fetchAdInfo starts the task with a string array whose first element is
 * the type. The callback is held weakly, and its concrete class decides which result code it
 * receives and whether the map carries the AdInfo.
 */
package com.evnelix.nearby.task;

import com.evnelix.anchors.view.activity.AnchorsAcivity;
import com.evnelix.anchors.view.widget.AnchorBannerAd;
import com.evnelix.chat.activity.RecentChatActivity;
import com.evnelix.chatmatch.view.activity.SelectTopicAcivity;
import com.evnelix.common.asynctask.AsyncTask;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.control.init.SharedPrefsHelper;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.ServerApi;
import com.evnelix.more.view.RechargeCoinsActivity;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.data.ResponseParser;
import com.evnelix.nearby.entity.AdInfo;
import com.evnelix.privatevideos.activity.PrivatevideosActivity;
import com.evnelix.view.activity.ApplyForAnchorActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public final class AdInfoTask extends AsyncTask {
	/**
	 * A weak reference means a pending task does not keep the callback object from being garbage
	 * collected. If the callback has been collected, no result is delivered.
	 */
	private WeakReference<TaskCallback> callbackRef;

	public AdInfoTask(TaskCallback iAscTaskCallBack) {
		this.callbackRef = new WeakReference<TaskCallback>(iAscTaskCallBack);
	}

	public final void fetchAdInfo(String[] params) {
		execute((Object[]) params);
	}

    @Override
    protected Object doInBackground(Object[] params) {
        // params[0] is the type as text and is parsed with safeParseInt; for example "3" selects
        // the RechargeCoinsActivity key.
        String[] paramArray = (String[]) params;
        String type = paramArray[0];
        AdInfo adInfo = null;
        Integer t = ConstellationUtils.safeParseInt(type);
        HttpResult http_result = ServerApi.adList(t);
        AppLogs.logWarnWithTag("zhaopei", "返回广告信息:" + t + " " + http_result.content);
        // Only a successful 200 response is cached and parsed. The other path returns a new, empty
        // AdInfo instead of null.
        if (http_result.success && http_result.statusCode == 200) {
            // Type 1 is checked on its own, while types 2 to 6 form a single chain that saves each
            // to its own key. Any other value saves nothing but is still parsed.
            if (t == 1) {
                SharedPrefsHelper.saveString("SelectTopicAcivity", http_result.content);
            }
            if (t == 2) {
                SharedPrefsHelper.saveString("chatAdInfo", http_result.content);
            } else if (t == 3) {
                // 充值中心
                SharedPrefsHelper.saveString("RechargeCoinsActivity", http_result.content);
            } else if (t == 4) {
                SharedPrefsHelper.saveString("AnchorsAcivity", http_result.content);
            } else if (t == 5) {
                SharedPrefsHelper.saveString("ApplyForAnchorActivity", http_result.content);
            } else if (t == 6) {
                SharedPrefsHelper.saveString("PrivatevideosActivity", http_result.content);
            }
            // Parsing runs for every successful response, whether or not a cache key matched.
            ResponseParser resp = new ResponseParser();
            adInfo = resp.parseAdInfo(http_result.content);
        } else {
            adInfo = new AdInfo();
        }
        return adInfo;
    }

    @Override
    protected void onPostExecute(Object result) {
        AdInfo adInfo = (AdInfo) result;
        // One map is shared by all of the checks below. A callback that matches more than one
        // class therefore also sees the "adInfo" entry put there by an earlier branch.
        Map<String, Object> resMap = new HashMap<String, Object>();
        if (callbackRef != null) {
            TaskCallback callback = callbackRef.get();
            if (callback != null) {
                // SelectTopicAcivity receives topicTaskId, and no AdInfo is put into the map for
                // it.
                if (callback instanceof SelectTopicAcivity) {
                    callback.onResult(SelectTopicAcivity.topicTaskId, resMap);
                }
            }
        }
        if (callbackRef != null) {
            TaskCallback callback = callbackRef.get();
            if (callback != null) {
                // The anchors screen and the banner both receive AnchorBannerAd.taskAdInfo, with
                // the AdInfo under "adInfo".
                if (callback instanceof AnchorsAcivity || callback instanceof AnchorBannerAd) {
                    resMap.put("adInfo", adInfo);
                    callback.onResult(AnchorBannerAd.taskAdInfo, resMap);
                }
            }
        }
        if (callbackRef != null) {
            TaskCallback callback = callbackRef.get();
            if (callback != null) {
                // RecentChatActivity receives code 2 and RechargeCoinsActivity receives code 5;
                // both get the AdInfo under "adInfo".
                if (callback instanceof RecentChatActivity) {
                    resMap.put("adInfo", adInfo);
                    callback.onResult(2, resMap);
                }
            }
        }

        if (callbackRef != null) {
            TaskCallback callback = callbackRef.get();
            if (callback != null) {
                if (callback instanceof RechargeCoinsActivity) {
                    resMap.put("adInfo", adInfo);
                    callback.onResult(5, resMap);
                }
            }
        }

        if (callbackRef != null) {
            TaskCallback callback = callbackRef.get();
            if (callback != null) {
                if (callback instanceof ApplyForAnchorActivity) {
                    // ApplyForAnchorActivity receives taskRefreshUser and PrivatevideosActivity
                    // receives code 4. Neither branch adds the AdInfo to the map.
                    callback.onResult(ApplyForAnchorActivity.taskRefreshUser, resMap);
                }
            }
        }
        if (callbackRef != null) {
            TaskCallback callback = callbackRef.get();
            if (callback != null) {
                if (callback instanceof PrivatevideosActivity) {
                    callback.onResult(4, resMap);
                }
            }
        }
    }

}
