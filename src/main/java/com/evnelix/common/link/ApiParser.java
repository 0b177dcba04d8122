package com.evnelix.common.link;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evnelix.ad.activity.WebAdDialogActivity;
import com.evnelix.anchors.entity.TabClass;
import com.evnelix.chat.launch.ChatLauncher;
import com.evnelix.chat.activity.ChatActivity;
import com.evnelix.chat.activity.GiftShopActivity;
import com.evnelix.chat.entity.ActivityEntity;
import com.evnelix.chatmatch.entity.CoinPrice;
import com.evnelix.chatmatch.entity.Topic;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.control.init.ActivityLauncher;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.dynamic.view.DynamicActivity;
import com.evnelix.dynamic.view.MyBlogActivity;
import com.evnelix.model.account.BroadcastSender;
import com.evnelix.more.notify.RedDotStore;
import com.evnelix.more.notify.ShareManager;
import com.evnelix.more.share.ShareDispatcher;
import com.evnelix.more.entity.ShareEntity;
import com.evnelix.more.entity.Upgrade;
import com.evnelix.more.view.CallChargeSetActivity;
import com.evnelix.more.view.FansListActivity;
import com.evnelix.more.view.FocusListActivity;
import com.evnelix.more.view.FreeEarnCoinActivity;
import com.evnelix.more.view.MoreSettingActivity;
import com.evnelix.more.view.ShareUsActivity;
import com.evnelix.more.view.VipActivity;
import com.evnelix.user.model.UserInfo;
import com.evnelix.view.ActivityRouter;
import com.evnelix.view.UserIntentBuilder;
import com.evnelix.view.ViewEventTag;
import com.evnelix.view.activity.GetMedalListActivity;
import com.evnelix.view.activity.MainTabActivity;
import com.evnelix.view.activity.SeeSharepageAndShareActivity;
import com.evnelix.view.activity.SetAboutActivity;
import com.evnelix.view.activity.SetFanngkActivity;
import com.evnelix.view.activity.SetNotDisturbActivity;
import com.evnelix.view.activity.SetYourPhotoActivity;
import com.evnelix.view.activity.ShowAuthPhotoActivity;
import com.evnelix.view.activity.UserBaseInfoActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json 解析类 !
 */
public final class ApiParser {
    /**
     * Builds Topic objects from a JSON array. When bDefault is false, entries whose topic_id is
     * "0" are left out; that is the entry parseDefaultCoins reads. Returns null when isBlank
     * reports the input blank, otherwise a list of every topic parsed before any error.
     */
    public static List<Topic> parseTopics(String sJs,boolean bDefault) {
        List<Topic> listTopic = null;

        if (!ConstellationUtils.isBlank(sJs)) {
            listTopic = new ArrayList<Topic>();
            try {
                // A kept element must be a JSON object with all eight keys. A missing key or a
                // non-object element throws, the catch below ends the loop, and topics already
                // added stay in the list.
                JSONArray jsonObj =  new JSONArray(sJs);
                for (int i = 0; i < jsonObj.length(); i++) {
                    Topic topic = new Topic();
                    JSONObject topicJ = (JSONObject)jsonObj.get(i);
                    topic.topic_id = topicJ.getString("topic_id");
                    // The id is read first so the skip happens before the other keys are required.
                    // For [{"topic_id":"0"},{"topic_id":"7",...}] with bDefault false, only topic
                    // 7 is returned, and the first entry needs no other fields.
                    if(topic.topic_id.equals("0") && !bDefault ) {
                        continue;
                    }
                    topic.topic_name = topicJ.getString("topic_name");
                    // The description comes from the "explain" key, not from a key named after the
                    // field.
                    topic.topic_detail = topicJ.getString("explain");
                    topic.topic_img_url = topicJ.getString("img_url");
                    topic.earnings = topicJ.getString("earnings");
                    topic.v_earnings = topicJ.getString("v_earnings");
                    topic.coin = topicJ.getString("coin");
                    topic.video_coin = topicJ.getString("video_coin");
                    listTopic.add(topic);
                }
            } catch (Exception e) {
                // Logged under the "devlog" tag; the list is still returned, possibly empty or
                // partial.
                AppLogs.logExceptionWithTag("devlog", e);
            }

        }
        return listTopic;
    }
    /**
     * Scans the same topic array as parseTopics and returns coin and video_coin of the first entry
     * whose topic_id is "0". Returns null for blank input or when no entry matches. It also
     * returns null when an error is thrown before a match, because the catch is empty.
     */
    public static CoinPrice parseDefaultCoins(String sJs) {

        if (!ConstellationUtils.isBlank(sJs)) {
            try {
               JSONArray jsonObj =  new JSONArray(sJs);
                for (int i = 0; i < jsonObj.length(); i++) {
                    JSONObject topicJ = (JSONObject)jsonObj.get(i);
                    // Entries before the match must still carry topic_id, else getString throws
                    // and the method returns null.
                    if(topicJ.getString("topic_id").equals("0")) {
                        CoinPrice coinPrice = new CoinPrice();
                        coinPrice.coin = topicJ.getString("coin");
                        coinPrice.videoCoin = topicJ.getString("video_coin");
                        return coinPrice;
                    }
                }

            } catch (Exception e) {

            }

        }
        return null;
    }


    /**
     * Copies upgrade info from a response into the static Upgrade fields, only when errno is
     * present and 0 and data is present. Each field is overwritten only when its key exists, so
     * values from an earlier call stay when a key is absent.
     */
    public static void parseUpgrade(JSONObject jsonObj)
    {

        try {
            if (jsonObj == null)
                return;
            if (jsonObj.has("errno") && jsonObj.getInt("errno") == 0) {
                if (jsonObj.has("data")) {
                    JSONObject jsonData = jsonObj.getJSONObject("data");
                    if (jsonData.has("upgrade")) {
                        Upgrade.update = jsonData.getInt("upgrade");
                    }
                    if (jsonData.has("description")) {
                        Upgrade.update_desc = jsonData.getString("description");
                    }
                    if (jsonData.has("download")) {
                        Upgrade.downurl = jsonData
                                .getString("download");
                    }
                    if (jsonData.has("title")) {
                        Upgrade.title = jsonData.getString("title");
                    }
                    // Tests the static value, not just this response, so an update value of 1 kept
                    // from an earlier call marks the about entry new again even when this response
                    // has no upgrade key. Any other value leaves the mark as it was.
                    if (Upgrade.update == 1) {
                        RedDotStore redDotStore = new RedDotStore();
                        redDotStore.setAboutNew(true);
                    }

                }
            }
        } catch (JSONException e) {
            // A wrong type, such as a non-integer errno or a data value that is not an object,
            // lands here. Fields set before the failure keep their new values.
            e.printStackTrace();
        }

    }

    /**
     * 用 Gson 解析活动实体
     *
     * @param jsonActivity
     * @return
     */
    public static ActivityEntity parseActivity(String jsonActivity) {
        // Returns null for blank input. Malformed JSON makes Gson's fromJson throw, and this
        // method does not catch it.
        ActivityEntity activityEntity = null;
        if (!ConstellationUtils.isBlank(jsonActivity)) {
            Gson gson = new Gson();
            activityEntity = gson.fromJson(jsonActivity, ActivityEntity.class);
        }
        return activityEntity;
    }

    /**
     * 解析标签列表
     *
     * @param info
     * @return
     */
    public static List<TabClass> parseTabs(String info){
        // The list is created before the blank check, so blank input yields an empty list rather
        // than null.
        List<TabClass> tabs = new ArrayList<TabClass>();
        if (!ConstellationUtils.isBlank(info)) {
            try {
                JSONArray tabsJ = new JSONArray(info);
                if (tabsJ.length()>0) {
                    for (int i = 0; i < tabsJ.length(); i++) {
                        JSONObject tabJ = (JSONObject) tabsJ.get(i);

                        TabClass tabc = new TabClass();
                        // The display name comes from "title" and the code from "name". For
                        // {"title":"Hot","name":"hot"} the tab gets name "Hot" and code "hot".
                        tabc.name = tabJ.getString("title");
                        tabc.code = tabJ.getString("name");

                        tabs.add(tabc);
                    }
                }
            } catch (JSONException e) {
                // A missing key stops parsing here; tabs added before it are still returned.
                e.printStackTrace();
            }
        }
        return tabs;
    }

    /**
     * Reads a tip response whose data is an array of objects with type and desc. Each recognised
     * type becomes a red-dot mark plus a broadcast. Nothing is returned, and errno must be present
     * and 0.
     */
    public static void parseNewTips(String newTips)
    {
        // Declared outside the loop, so an item without desc reuses the desc of an earlier item.
        // For [{"type":"mall","desc":"A"},{"type":"pay"}] the pay info is set to "A".
        String description = "";
        RedDotStore redDotStore = null;
        if (!ConstellationUtils.isBlank(newTips)) {
            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject(newTips);
                if (jsonObj != null) {
                    if (jsonObj.has("errno") && jsonObj.getInt("errno") == 0) {
                        if (jsonObj.has("data")) {

                            JSONArray jsonArray=jsonObj.getJSONArray("data");

                            for(int i=0;i<jsonArray.length();i++)
                            {
                                JSONObject jsonData=jsonArray.getJSONObject(i);
                                // Items without type are skipped. Types other than "mall" and
                                // "pay" are read but cause no action.
                                if (jsonData.has("type")) {
                                    String type=jsonData.getString("type");
                                    if(jsonData.has("desc"))
                                    {
                                        description = jsonData.getString("desc");
                                    }
                                    if(!ConstellationUtils.isBlank(type))
                                    {
                                        if(type.equals("mall"))
                                        {
                                            // Each matching item sends its own broadcast, so two
                                            // mall items send two.
                                            redDotStore = new RedDotStore();
                                            redDotStore.markPointsMallNew();
                                            BroadcastSender.sendShowMorePoint();
                                        }
                                        else if(type.equals("pay"))
                                        {
                                            redDotStore = new RedDotStore();
                                            // The pay text is the current description, which is ""
                                            // when no item so far had desc.
                                            redDotStore.setNewPayInfo(description);
                                            BroadcastSender.sendShowMorePoint();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // A non-array data, a non-object item or a non-string value stops the loop here.
                // Marks and broadcasts already made stay.
                e.printStackTrace();
            }
        }
    }

    /**
     * Dispatches an in-app link and returns whether it was recognised; blank input counts as
     * handled. Links are matched by equals or by prefix in one else-if chain, so the first match
     * wins and order matters. The share, blog, giftshop, userinfo, dail, sendmsg and payment tests
     * are prefixes, so longer links starting with them land there too. Links that match nothing
     * return false.
     */
    public static Boolean handleUrl(String url,Context m_context){
        Boolean handled = false;
        if (ConstellationUtils.isBlank(url)) {
            handled = true;
        } else {
            // This check is a separate if, outside the chain. It finishes a running ChatActivity,
            // selects a tab in MainTabActivity and opens DynamicActivity. The chain below then
            // still runs, and with nothing else matching, handled stays false.
            if (url.equals("liaoba://communityblog")) {
                if(ChatActivity.getInstance()!=null){
                    ChatActivity.getInstance().finish();
                }
                if(MainTabActivity.instance!=null){
                    MainTabActivity.instance.selectManTab();
                }
                m_context.startActivity(new Intent(m_context, DynamicActivity.class));
            }
            if (url.equals("liaoba://nearlist")) {

                // Sends the show-main-tab broadcast first, then finishes the open chat screen if
                // there is one.
                BroadcastSender.sendShowMainTab();
                if(ChatActivity.getInstance()!=null){
                    ChatActivity.getInstance().finish();
                }
                handled = true;
            } else if (url.equals("liaoba://anchor_verify")) {
                ActivityLauncher.openApplyForAnchor(m_context);
                handled = true;

            } else if (url.equals("liaoba://rob_orders")) {
                // Broadcast through the application instance, so ApplicationBase.instance must be
                // set; the action string reaches whatever receiver is registered for it.
                Intent intent = new Intent(
                        "com.evnelix.show.main.tab2");
                ApplicationBase.instance.sendBroadcast(intent);
                if(ChatActivity.getInstance()!=null){
                    ChatActivity.getInstance().finish();
                }
                handled = true;

            } else if (url.equals("liaoba://close")) {
                // Only finishes an open web ad dialog; when none is open the link is still
                // reported handled.
                if(WebAdDialogActivity.instance!=null){
                    WebAdDialogActivity.instance.finish();
                }
                handled = true;

            } else if (url.equals("liaoba://TFOUND") || url.equals("liaoba://TFOUND5")) {
                // These two links are accepted and do nothing else.
                handled = true;
            } else if (url.startsWith("liaoba://giftshop")) {
                String userid = url.replace("liaoba://giftshop?", "");
                userid = userid.replace("userid=", "");
                userid=userid.replace("\">礼物商店</tag>","");
                Intent intentxx = new Intent(m_context, GiftShopActivity.class);
                intentxx.putExtra("userId", userid);
                m_context.startActivity(intentxx);
                handled = true;
            } else if (url.startsWith("liaoba://share")) {
                // Stays "" unless a method= item is found, and sharing with parameters happens
                // only when it is set.
                String shareType = "";//分享类型（需要这个标识）
                ShareEntity shareEntity = new ShareEntity();//初始化分享实体
                //判断是不是liaoba://share 分享地址
                if(url.equals("liaoba://share")){
                    Intent intent = new Intent(m_context,
                            ShareUsActivity.class);
                    m_context.startActivity(intent);
                }else {
                    //如果是有参数的分享
                    if (url.contains("&")) {

                        String[] str_tmp_2=  url.split("\\?");
                        String[] share_contant = str_tmp_2[1].split("&");

                        // Each item is tested against the keys in this order, and only the first
                        // match is used. The key text is removed wherever it appears, so an item
                        // holding both url= and title= is taken as the title. Only url is
                        // URL-decoded here; the title is decoded later, for showview only.
                        for (int i = 0;i<share_contant.length;i++){
                            String shareItem = share_contant[i];
                            if(shareItem.contains("title=")){
                                String title = shareItem.replace("title=","");
                                shareEntity.setTitle(title);
                            }else if(shareItem.contains("body=")){
                                String body = shareItem.replace("body=","");
                                shareEntity.setBody(body);
                            }else if(shareItem.contains("img=")){
                                String imageUrl = shareItem.replace("img=","");
                                shareEntity.setImgurl(imageUrl);
                            }else if(shareItem.contains("url=")){
                                String shareUrl = shareItem.replace("url=","");
                                shareEntity.setUrl(URLDecoder.decode(shareUrl));
                            }else if(shareItem.contains("method=")){
                                shareType = shareItem.replace("method=","");
                                shareEntity.setType(shareType);
                            }
                        }

                        //有方法名时才分享
                        if(!ConstellationUtils.isBlank(shareType)) {

                        // Each method token picks one ShareDispatcher call or activity. An unknown
                        // token builds the entity but shares nothing, and the link still counts as
                        // handled.
                        if(shareType.equals("weixin_timeline")){//如果是微信朋友圈
                            ShareDispatcher shareDispatcher = new ShareDispatcher();
                            shareDispatcher.shareImageViaPlug(shareEntity,m_context);
                        }else if(shareType.equals("weixin_friend")){//如果是微信好友
                            ShareDispatcher shareDispatcher = new ShareDispatcher();
                            shareDispatcher.shareLoadedImageViaPlug(shareEntity);
                        }else if(shareType.equals("weibo")){//如果是新浪微博
                            Intent intent = new Intent(m_context, ShareUsActivity.class);
                            intent.putExtra("shareEntity",shareEntity);
                            m_context.startActivity(intent);
                        }else if(shareType.equals("qq")){//如果是qq
                            ShareDispatcher shareDispatcher = new ShareDispatcher();
                            shareDispatcher.shareToQQ(shareEntity, m_context);
                        }else if(shareType.equals("qqzone")){//如果是qq空间
                            ShareDispatcher shareDispatcher = new ShareDispatcher();
                            shareDispatcher.shareToQzone(shareEntity, m_context);
                        }else if(shareType.equals("sms")){//如果是短信
                            ShareDispatcher shareDispatcher = new ShareDispatcher();
                            // Only the body is passed for sms; title, image and url are not used.
                            shareDispatcher.shareBySms(shareEntity.getBody(), m_context);
                        }else if(shareType.equals("showview")){//如果弹出简单的分享页面
                            Intent intent = new Intent(m_context, SeeSharepageAndShareActivity.class);
                            //把title进行decode
                            shareEntity.setTitle(URLDecoder.decode(shareEntity.getTitle()));
                            intent.putExtra("shareEntity",shareEntity);
                            m_context.startActivity(intent);
                        }
                        }
                    }
                    //没有参数的分享
                    else {
                        List<ShareEntity> shareE = ShareManager.getShareEntities();

                        String shareMethod = url.replace("liaoba://share?method=", "");

                        // Every stored entity whose type matches the token is shared, so two
                        // stored "qq" entities share twice. The link token and the stored type can
                        // differ: weixin_timeline pairs with weixin_moments, weixin_friend with
                        // weixin, weibo with sina_weibo, and qqzone with qzone.
                        for (int i=0;i<shareE.size();i++){
                            ShareEntity shareTmp = shareE.get(i);
                            //方法名不为空时判断shareMethod
                            if(!ConstellationUtils.isBlank(shareMethod))
                                if(shareMethod.equals("weixin_timeline")){
                                    if(shareTmp.getType().equals("weixin_moments")){
                                        ShareDispatcher shareDispatcher = new ShareDispatcher();
                                        shareDispatcher.shareImageViaPlug(shareTmp,m_context);
                                    }
                                }else if(shareMethod.equals("weixin_friend")){
                                    if(shareTmp.getType().equals("weixin")){
                                        ShareDispatcher shareDispatcher = new ShareDispatcher();
                                        shareDispatcher.shareLoadedImageViaPlug(shareTmp);
                                    }
                                }else if(shareMethod.equals("weibo")){
                                    if(shareTmp.getType().equals("sina_weibo")){
                                        Intent intent = new Intent(m_context, ShareUsActivity.class);
                                        intent.putExtra("shareEntity",shareTmp);
                                        m_context.startActivity(intent);
                                    }
                                }else if(shareMethod.equals("qq")){
                                    if(shareTmp.getType().equals("qq")){
                                        ShareDispatcher shareDispatcher = new ShareDispatcher();
                                        shareDispatcher.shareToQQ(shareTmp,m_context);
                                    }
                                }else if(shareMethod.equals("qqzone")){
                                    if(shareTmp.getType().equals("qzone")){
                                        ShareDispatcher shareDispatcher = new ShareDispatcher();
                                        shareDispatcher.shareToQzone(shareTmp,m_context);
                                    }
                                }else if(shareMethod.equals("sms")){
                                    if(shareTmp.getType().equals("sms")){
                                        ShareDispatcher shareDispatcher = new ShareDispatcher();
                                        shareDispatcher.shareBySms(shareTmp.getBody(), m_context);
                                    }
                                }
                        }

                    }
                }
                // Every share link, whether or not anything was shared, counts as handled.
                handled = true;
            } else if (url.startsWith("liaoba://userinfo")) {
                AppLogs.log("devlog","用户详情标签:"+url);
                String userid = url.replace("liaoba://userinfo?userid=", "");

                ActivityLauncher.openFriendDetail(m_context, userid);
                handled = true;
            } else if (url.startsWith("liaoba://dail")) {
                String userid = url.replace("liaoba://dail?userid=", "");
                // The call is started with a UserInfo that carries only the user id taken from the
                // link.
                UserInfo userInfo = new UserInfo();
                userInfo.setUserid(userid);
                ChatLauncher.startCallChat(userInfo, false);
                handled = true;
            } else if (url.equals("liaoba://xiaomishu_offline")) {
                ActivityLauncher.openSetHelpDefault(m_context);
                handled = true;
            } else if (url.startsWith("liaoba://sendmsg")) {
                // Same prefix stripping as userinfo; the two null arguments go to openNewChat as
                // they are.
                String userid = url.replace("liaoba://sendmsg?userid=", "");
                ActivityLauncher.openNewChat(m_context, userid, null, null);
                handled = true;
            } else if (url.equals("liaoba://messagelist")) {
                // The tab broadcast is sent before MainTabActivity is started. The "my" and
                // "ranklist" links do the same for tab4 and tab1.
                Intent intent = new Intent(
                        "com.evnelix.show.main.tab3");
                ApplicationBase.instance.sendBroadcast(intent);
                Intent intent1 = new Intent(m_context,
                        MainTabActivity.class);
                m_context.startActivity(intent1);
                handled = true;
            } else if (url.equals("liaoba://my")) {
                Intent intent = new Intent(
                        "com.evnelix.show.main.tab4");
                ApplicationBase.instance.sendBroadcast(intent);
                Intent intent1 = new Intent(m_context,
                        MainTabActivity.class);
                m_context.startActivity(intent1);
                handled = true;
            } else if (url.equals("liaoba://ranklist")) {
                // Like nearlist, this closes an open chat screen before switching tabs.
                if(ChatActivity.getInstance()!=null){
                    ChatActivity.getInstance().finish();
                }
                Intent intent = new Intent(
                        "com.evnelix.show.main.tab1");
                ApplicationBase.instance.sendBroadcast(intent);
                Intent intent1 = new Intent(m_context,
                        MainTabActivity.class);
                m_context.startActivity(intent1);
                handled = true;
            } else if (url.startsWith("liaoba://blog")) {


                if (url.contains("&")) {
                    String[] strings = url.split("&");

                    String userId = strings[0].replace("liaoba://blog?userid=", "");
                    String nickName = strings[1].replace("nickname=", "");

                    Intent intent = new Intent(m_context, MyBlogActivity.class);

                    intent.putExtra("userid", userId);
                    intent.putExtra("userName", nickName);

                    m_context.startActivity(intent);
                } else {
                    // Without "&" the current user's own blog opens, so ApplicationBase.userInfo
                    // must be set.
                    Intent intent = new Intent(m_context, MyBlogActivity.class);
                    intent.putExtra("userid", ApplicationBase.userInfo.getUserid());
                    intent.putExtra("userName", ApplicationBase.userInfo.getNickname());
                    m_context.startActivity(intent);
                }
                handled = true;
            } else if (url.equals("liaoba://follow")) {
                Intent intentx = new Intent(m_context, FocusListActivity.class);
                m_context.startActivity(intentx);
                handled = true;
            } else if (url.equals("liaoba://funs")) {
                Intent intentx = new Intent(m_context, FansListActivity.class);
                m_context.startActivity(intentx);
                handled = true;
            } else if (url.equals("liaoba://settings")) {
                Intent intentx = new Intent(m_context, MoreSettingActivity.class);
                m_context.startActivity(intentx);
                handled = true;
            } else if (url.equals("liaoba://feedback")) {
                Intent intentx = new Intent(m_context, SetFanngkActivity.class);
                m_context.startActivity(intentx);
                handled = true;
            } else if (url.equals("liaoba://noalarm")) {
                Intent intentx = new Intent(m_context, SetNotDisturbActivity.class);
                m_context.startActivity(intentx);
                handled = true;
            } else if (url.equals("liaoba://mycredit")) {
                ActivityLauncher.openMyWallet(m_context);
                handled = true;
            } else if (url.equals("liaoba://setinfo")) {
                Intent intentx = new Intent(m_context, UserBaseInfoActivity.class);
                // Hands the shared static user object to the info screen as its extra.
                intentx.putExtra("UserInfo", ApplicationBase.userInfo);
                m_context.startActivity(intentx);
                handled = true;
            } else if (url.equals("liaoba://signsound")) {
                Intent intentx = new Intent(m_context, UserBaseInfoActivity.class);
                intentx.putExtra("UserInfo", ApplicationBase.userInfo);
                // Same screen as setinfo; openRecord true is the only difference.
                intentx.putExtra("openRecord", true);
                m_context.startActivity(intentx);
                handled = true;
            } else if (url.equals("liaoba://myalbum")) {
                // Combines the login info's user id with the user info's nickname, so both static
                // objects must be set.
                Intent intentx = UserIntentBuilder.buildUserIntent(
                        ApplicationBase.loginInfo.getUserid(), true, ApplicationBase.userInfo.getNickname());
                ActivityRouter.startPage(ViewEventTag.View_UserPhoto,
                        m_context, intentx);

                handled = true;
            } else if (url.equals("liaoba://tasklist")) {
                Intent intentx = new Intent(m_context, FreeEarnCoinActivity.class);
                m_context.startActivity(intentx);
                handled = true;
            } else if (url.equals("liaoba://shopping")) {
                // Opens the help screen with "PointsMall" as its first argument and no name or
                // address.
                ActivityLauncher.openSetHelp(m_context, "PointsMall", null, null);
                handled = true;
            } else if (url.equals("liaoba://callcharge")) {
                Intent intentx = new Intent(m_context, CallChargeSetActivity.class);
                m_context.startActivity(intentx);
                handled = true;
            } else if (url.equals("liaoba://check_upgrade")) {
                Intent intentx = new Intent(m_context, SetAboutActivity.class);
                intentx.putExtra("check_upgrade", true);
                m_context.startActivity(intentx);
                handled = true;
            } else if (url.equals("liaoba://viplist")) {
                Intent intentx = new Intent(m_context, VipActivity.class);
                m_context.startActivity(intentx);
                handled = true;
            } else if (url.equals("liaoba://avatar_verify")) {
                // Chooses the screen by the avatar_verify string: "1" opens ShowAuthPhotoActivity
                // and "3" opens SetAboutActivity. "0" or any other value opens
                // SetYourPhotoActivity. The value must not be null, since equals is called on it.
                if (ApplicationBase.userInfo.getAvatar_verify().equals("1")) {
                    m_context.startActivity(new Intent(m_context, ShowAuthPhotoActivity.class));
                } else if (ApplicationBase.userInfo.getAvatar_verify().equals("0")) {
                    m_context.startActivity(new Intent(m_context, SetYourPhotoActivity.class));
                } else if (ApplicationBase.userInfo.getAvatar_verify().equals("3")) {
                    Intent intentx = new Intent(m_context, SetAboutActivity.class);
                    m_context.startActivity(intentx);
                } else {
                    m_context.startActivity(new Intent(m_context, SetYourPhotoActivity.class));
                }
                handled = true;
            } else if (url.equals("liaoba://modellist")) {
                Intent intent = new Intent(m_context, GetMedalListActivity.class);
                m_context.startActivity(intent);
                handled = true;
            } else if (url.startsWith("liaoba://payment")) {

                ActivityLauncher.openRechargeCoins(m_context);
                handled = true;
            } else if (url.startsWith("liaoba://copy?body=")) {
                String content = url.replace("liaoba://copy?body=", "");
                try {
                    // Decodes percent escapes and turns "+" into a space, so "a%20b+c" becomes "a
                    // b c". On UnsupportedEncodingException the raw text is kept.
                    content = java.net.URLDecoder.decode(content, "utf-8");
                } catch (UnsupportedEncodingException e) {
                }
                // Uses the android.content ClipboardManager and its setText, then shows a short
                // toast confirming the copy.
                ClipboardManager cbm = (ClipboardManager) m_context
                        .getSystemService(Context.CLIPBOARD_SERVICE);

                cbm.setText(content);
                Toast.makeText(m_context, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
                handled = true;
            } else if (url.startsWith("webview://")) {
                String tempUrl = url.substring(url.indexOf("webview://") + "webview://".length(), url.length());
                if (tempUrl.contains("http//")) {
                    tempUrl = tempUrl.replace("http//", "http://");
                }
                String pvalue = "";
                String pname = "";
                // Only the first query item of the whole link is read, split on "=", keeping the
                // first two parts. For a tail "http//host/p?title=Help&x=1", pname is "title" and
                // pvalue is "Help".
                if (url.indexOf("?") != -1) {
                    String[] strs = url.substring(url.indexOf("?") + 1, url.length()).split("&");
                    if (strs != null && strs.length > 0) {
                        String[] strs2 = strs[0].split("=");

                        if (strs2 != null && strs2.length > 1) {
                            pname = strs2[0];
                            pvalue = strs2[1];
                        }
                    }
                }
                String helpName = null;
                // The help screen gets a name only when that first item is title; otherwise
                // helpName stays null.
                if (pname.equals("title")) {
                    helpName = pvalue;
                }
                // handled is not set in this branch, so webview links return false after opening
                // the page.
                ActivityLauncher.openSetHelp(m_context, null, helpName, tempUrl);
            }else if(url.startsWith("goto://")){
                String temp = url.substring(url.indexOf("goto://") + "goto://".length(), url.length());
                String tempUrl = temp.replace("http//", "http://");
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(tempUrl);
                intent.setData(content_url);
                m_context.startActivity(intent);

            }
        }
        return handled;
    }
}
