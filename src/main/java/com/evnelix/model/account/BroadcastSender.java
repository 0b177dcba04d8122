/*
 * Builds intents with fixed action strings and sends them as broadcasts, so other parts of the app
 * can react to tab, login, call, gift and user events without holding references to each other.
 * Every method is static, creates a new intent, attaches its arguments as extras under fixed keys
 * and sends it once. Receivers must match the action string and read the same keys. Methods with a
 * Context parameter send through that context; the rest send through ApplicationBase.instance,
 * which must be set before they run.
 */
package com.evnelix.model.account;

import android.content.Context;
import android.content.Intent;

import com.evnelix.control.init.ApplicationBase;
import com.evnelix.user.model.UserInfo;

public final class BroadcastSender {

    public static void sendShowMainTab() {
        Intent intent = new Intent("com.evnelix.show.main.tab0");
        ApplicationBase.instance.sendBroadcast(intent);
    }

    /**
     * 切换到后台
     */
    public static void sendBackgroundOn(Context context){
        Intent intent = new Intent("com.evnelix.start.backgroud.on.action");
        context.sendBroadcast(intent);
    }

    /**
     * 切换到前台
     */
    public static void sendBackgroundOff(Context context){
        Intent intent = new Intent("com.evnelix.start.backgroud.off.action");
        context.sendBroadcast(intent);
    }

    public static void sendLoginWebSuccess() {
        Intent intent = new Intent("com.evnelix.login.web.success.action");
        ApplicationBase.instance.sendBroadcast(intent);
    }

    public static void sendShowMorePoint(){
        Intent intent = new Intent("com.evnelix.show.more.point");
        ApplicationBase.instance.sendBroadcast(intent);
    }

    /**
     * Receivers read the argument under the key erronContact, spelled exactly as here.
     */
    public static void sendCloseMainTab(String erronContact){
        Intent intent = new Intent("com.evnelix.close.maintab");
        intent.putExtra("erronContact", erronContact);
        ApplicationBase.instance.sendBroadcast(intent);
    }

    /**
     * A null userInfo sends nothing, so every refresh that goes out carries all five user fields.
     */
    public static void sendUserInfoRefresh(Context context,UserInfo userInfo){
        if(userInfo != null) {
            Intent intent = new Intent("com.evnelix.user.info.refresh.action");
            intent.putExtra("userid", userInfo.getUserid());
            intent.putExtra("avatar", userInfo.getAvatar());
            intent.putExtra("nickname", userInfo.getNickname());
            intent.putExtra("distance", userInfo.getDistance());
            intent.putExtra("signtext", userInfo.getSigntext());
            context.sendBroadcast(intent);
        }
    }

    public static void sendLoginSipFailed() {
        Intent intent = new Intent("com.evnelix.login.sip.failed.action");
        ApplicationBase.instance.sendBroadcast(intent);
    }

    /**
     * Both values travel under the keys callState and bodyText; a null bodyText is sent as a null
     * extra.
     */
    public static void sendCallState(int callState, String bodyText) {
        Intent intent = new Intent("com.evnelix.call.state.action");
        intent.putExtra("callState", callState);
        intent.putExtra("bodyText", bodyText);
        ApplicationBase.instance.sendBroadcast(intent);
    }

    public static void sendUserPoptips(String contact) {
        Intent intent = new Intent("com.evnelix.user.poptips.action");
        intent.putExtra("contact", contact);
        ApplicationBase.instance.sendBroadcast(intent);
    }

    public static void sendOpenMusic(Boolean contact) {
        Intent intent = new Intent("com.evnelix.user.open.music.action");
        intent.putExtra("contact", contact);
        ApplicationBase.instance.sendBroadcast(intent);
    }

    /**
     * 显示礼物动画View
     * */
    public static void sendShowGiftAnimation(String giftImageUrl, String giftNumber, int type) {
        Intent intent = new Intent("com.evnelix.intent.action.SHOW_GIFT_ANIMATION")
                .putExtra("gift_image_url", giftImageUrl)
                .putExtra("gift_number", giftNumber)
                .putExtra("type", type);
        // Ordered delivery hands the intent to receivers one at a time by priority, so any
        // receiver can abort it before lower ones see it. The null permission lets any receiver
        // get it.
        ApplicationBase.instance.sendOrderedBroadcast(intent, null);
    }

    public static void sendBlogFailed(String blogid) {
        Intent intent = new Intent("com.evnelix.sendblog.fail.action");
        intent.putExtra("blogid", blogid);
        ApplicationBase.instance.sendBroadcast(intent);
    }
}
