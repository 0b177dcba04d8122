/*
 * Static entry point that sets up the application context, crypto helper, token and SIP stack,
 * then forwards call, video, audio, messaging and lifecycle requests to the SipManager singleton.
 * init must run first: it stores the Application in Constants, which NetState and the preference
 * helper read, and creates the Pjsua helper only once. loginSip stores credentials and, when a
 * network is available, fetches the server list on a background thread before logging in. Methods
 * returning boolean report true only when SipManager returns 0.
 */
package com.dorrerel.interfaces;

import android.app.Application;
import android.content.Intent;

import com.dorrerel.contants.Constants;
import com.dorrerel.entity.SipServerInfo;
import com.dorrerel.http.MyCrpty;
import com.dorrerel.http.NetState;
import com.dorrerel.service.CommonService;
import com.dorrerel.tools.SharePreferenceHelp;
import com.calmevik.sip.GetVoipBiz;
import com.calmevik.sip.SipManager;
import com.calmevik.dorrerel.sua.Pjsua;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class DorrerelInterface {

    public static void init(Application application, String oem, String code) {
        Constants.application = application;
        // MyCrpty.init runs before getToken, which calls MyCrpty.MD5.
        MyCrpty.init();
        SharePreferenceHelp sharePreferenceHelp = SharePreferenceHelp.getInstance(application);
        getToken(sharePreferenceHelp, oem, code);
        // Repeated init calls reuse the existing SIP helper and do not start CommonService again,
        // though the token is still recomputed each time.
        if (Constants.m_pjSipHelper == null) {
            Constants.m_pjSipHelper = new Pjsua();
            SipManager.getInstance().initSip(Constants.m_pjSipHelper);
            application.startService(new Intent(application, CommonService.class));
        }
    }

    public static void getToken(SharePreferenceHelp help, String oem, String code) {
        String user = oem + code;
        // Bytes come from the platform default charset and are turned back into a string as
        // ISO-8859-1, one char per byte.
        byte[] tokenbyte = (user).getBytes();
        // 时间复杂度n方
        int len = tokenbyte.length;
        Constants.account = oem;
        len--;
        // Bubble sort of the bytes in ascending signed order, so the token depends only on which
        // bytes occur and not their order; for example "ba" and "ab" give the same token. An empty
        // oem plus code makes len -1, and the loops do nothing.
        for (int x = 0; x < len; x++) {
            for (int y = 0; y < len; y++) {
                if (tokenbyte[y] > tokenbyte[y + 1]) {
                    byte temp = tokenbyte[y + 1];
                    tokenbyte[y + 1] = tokenbyte[y];
                    tokenbyte[y] = temp;
                }
            }
        }

        String token = "";
        try {
            token = new String(tokenbyte, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The sorted string is passed to MyCrpty.MD5 and the result is stored under
        // "dorrerelPassApitoken".
        String tokendes = MyCrpty.MD5(token);
        help.setStringValue("dorrerelPassApitoken", tokendes);
    }


    public static void getVoipList() {
        // Runs on a new thread so the caller does not wait for the list fetch and the login.
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetVoipBiz getVoipBiz = new GetVoipBiz();
                List<SipServerInfo> voipList = getVoipBiz.getVoipList();
                // getServerIpList(1) is called only when the fetch returned entries; loginSip runs
                // either way.
                if (voipList != null && voipList.size() > 0) {
                    SipManager.getInstance().getServerIpList(1);
                }
                SipManager.getInstance().loginSip();
            }
        }).start();

    }

    /**
     * 登录sip
     */
    public static void loginSip(String phoneNum, String token, String userid) {
        SipManager.getInstance().setUserInfo(phoneNum, token, userid);
        // Without an available network the credentials are stored, but no fetch or login starts.
        if (NetState.checkNetConnection()) {
            getVoipList();
        }
    }

    /**
     * 开启视频
     */
    public static int startSendVideo() {
        return SipManager.getInstance().startSendVideo();
    }


    /**
     * 拨打电话。
     *
     * @param userId 目标账户。
     */
    public static boolean startCall(String userId, String type, int mode) {
        // True only when makeCall2 returns 0.
        return SipManager.getInstance().makeCall2(userId, type, mode) == 0;
    }

    /**
     * 拨打电话。
     *
     * @param userId 目标账户。
     */
    public static boolean startCallByTX(String userId, String type, int mode) {
        // Same call and result rule as startCall.
        return SipManager.getInstance().makeCall2(userId, type, mode) == 0;
    }

    /**
     * 挂断电话
     */
    public static boolean endCall() {
        return SipManager.getInstance().endCall() == 0;
    }

    /**
     * 开启远端视频
     */

    public static int showRemoteVideo(Object sfu) {
        return SipManager.getInstance().showRemoteVideo(sfu);
    }

    /**
     * 开启本地视频
     */
    public static int showLocalVideo(Object sfu) {
        return SipManager.getInstance().showLocalVideo(sfu);
    }


    /**
     * 接听电话。
     *
     * @return true. 接听成功。false接听失败
     */
    public static boolean answerCall(int code, int mode) {
        return SipManager.getInstance().answerCall(code, mode) == 0;
    }

    /**
     * 设置扬声器
     */
    public static void setSpeakerOn(boolean isSpeak) {
        SipManager.getInstance().setSpeakerOn(isSpeak);
    }

    /**
     * 设置麦克风
     */
    public static void setMicMute(boolean isOpen) {
        SipManager.getInstance().setMicMute(isOpen);
    }

    /**
     * 检查sip是否在线
     */
    public static boolean checkIsOnLine() {
        return SipManager.getInstance().checkIsOnLine();
    }

    /**
     * 登出sip
     */
    public static void loginOut() {
        SipManager.getInstance().logoutSip();
    }

    /**
     * 发送消息
     *
     * @param messageType 消息类型
     * @param body        消息内容
     * @param receiverId  对方id
     */
    public static int sendMessage(String messageType, String body, String receiverId) {
       // Same forwarding as sendMessageByType; the int result is passed back unchanged.
       return SipManager.getInstance().sendMessageByType(messageType, body, receiverId);

    }

    /**
     * 发送消息
     *
     * @param messageType 消息类型
     * @param body        消息内容
     * @param receiverId  对方id
     */
    public static int sendMessageByType(String messageType, String body, String receiverId) {
      return  SipManager.getInstance().sendMessageByType(messageType, body, receiverId);

    }

    /**
     * 调用此方法在 监听到网络切换状态
     */
    public static void netChange() {
        SipManager.getInstance().netChange(true);
    }

    /**
     * 程序回到前台进行回调该方法
     */
    public static void openSoft(int type) {
        SipManager.getInstance().receptionSystem(type);
    }

    /**
     * 进入后台调用该方法
     */
    public static void closeSoft() {
        SipManager.getInstance().backstageSystem();
    }

    /**
     * 播放
     */
    public static void playVoice(int resourId) {
        SipManager.getInstance().playRingBackVoice(resourId);
    }

    /**
     * 停止播放
     */
    public static void stopVoice() {
        SipManager.getInstance().stopRingVoice();
    }

    /**
     * 接收到消息的回掉
     */
    public static void setMessageCallback(RecevierMessageInterface messgeContact) {
        SipManager.getInstance().setMessageCallBack(messgeContact);
    }

    // 设置音频通道的适配器
    public static void setVoiceAdapter() {
        SipManager.getInstance().setNewVoiceAdaper();
    }

}
