/*
 * Reports user actions to Umeng analytics by mapping small integer codes to fixed event id
 * strings. A caller passes a code to trackEvent, the switch picks the matching id, and
 * MobclickAgent.onEvent sends it together with the application object read from
 * ApplicationBase.instance. No state is kept between calls and nothing is returned, so a caller
 * cannot tell whether its code was recognised.
 */
package com.evnelix.control.tools;

import com.umeng.analytics.MobclickAgent;
import com.evnelix.control.init.ApplicationBase;

/**
 * Has no fields and no instances; the static trackEvent method is the only entry point, so the
 * numbered cases below are the whole contract between call sites and the reported ids.
 */
public final class EventTracker {
    /**
     * buttonName is an int code, not a label: callers pass a number from 1 to 77 and the event id
     * string is chosen here. For example trackEvent(15) sends "UserDetails_Chat_ShareKnowIt",
     * while trackEvent(0), a negative value or trackEvent(78) reaches the default branch and
     * reports nothing.
     */
    public static void trackEvent(int buttonName) {
        // Every case makes the same call with a different string and then breaks, so no code falls
        // through into the next one. Java rejects duplicate case labels, so a new event needs an
        // unused number, currently 78 or above, in its own case.
        switch (buttonName) {
            // Codes 1 to 6 cover the register and login buttons and the registration steps; 3 and
            // 4 both belong to step 1, the second carrying the _confirm suffix.
            case 1:
                // ApplicationBase.instance is read at call time, so each event uses whatever
                // object is stored there at the moment it fires.
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "Regist_Button");
                break;
            case 2:
                MobclickAgent.onEvent(ApplicationBase.instance, "Login_Button");
                break;
            case 3:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "Regist_Step_1");
                break;
            case 4:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "Regist_Step_1_confirm");
                break;
            case 5:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "Regist_Step_2");
                break;
            case 6:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "Regist_Step_3");
                break;
            // Codes 7 to 9 are navigation bar ids; NavigationBar_Ranking sits far below at code
            // 69, so the numbers do not follow screen grouping.
            case 7:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "NavigationBar_Nearby");
                break;
            case 8:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "NavigationBar_Messages");
                break;
            case 9:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "NavigationBar_MyCenter");
                break;
            // Codes 10 to 12 belong to the nearby list, including opening and closing its ad.
            case 10:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "NearbyList_VoiceNote");
                break;
            case 11:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "NearbyList_Ad");
                break;
            case 12:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "NearbyList_Ad_Close");
                break;
            // Codes 13 to 28 all report UserDetails_ ids: chat and call-TA actions with their
            // share prompts, following, picture like and report, level, voice note playback and
            // the More menu.
            case 13:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "UserDetails_Chat");
                break;
            case 14:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "UserDetails_Chat_ShareOk");
                break;
            case 15:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "UserDetails_Chat_ShareKnowIt");
                break;
            case 16:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "UserDetails_Chat_ShareKnowIt2");
                break;
            case 17:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "UserDetails_CallTA");
                break;
            // Ids are sent exactly as written, including letter case, so
            // UserDetails_CallTA_ShareKnowit here and UserDetails_Chat_ShareKnowIt at code 15 are
            // spelled differently in what is reported.
            case 18:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "UserDetails_CallTA_ShareOk");
                break;
            case 19:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "UserDetails_CallTA_ShareKnowit");
                break;
            case 20:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "UserDetails_CallTA_ShareKnowit2");
                break;
            case 21:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "UserDetails_Follow");
                break;
            case 22:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "UserDetails_ViewPic_Like");
                break;
            case 23:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "UserDetails_ViewPic_Report");
                break;
            case 24:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "UserDetails_UserLevel");
                break;
            case 25:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "UserDetails_Play_VoiceNote");
                break;
            case 26:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "UserDetails_More_Unfollow");
                break;
            case 27:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "UserDetails_More_Report");
                break;
            case 28:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "UserDetails_More_ToBlacklist");
                break;
            // Codes 29 to 38 cover the chat message screen: starting a call, the four after-call
            // ratings, after-call sharing, the More menu and following.
            case 29:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "ChatMessage_Call");
                break;
            case 30:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "ChatMessage_CallOver_Good");
                break;
            case 31:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "ChatMessage_CallOver_Normal");
                break;
            case 32:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "ChatMessage_CallOver_Bad");
                break;
            case 33:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "ChatMessage_CallOver_NoComment");
                break;
            case 34:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "ChatMessage_CallOver_ShareOk");
                break;
            case 35:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "ChatMessage_CallOver_ShareKnowit");
                break;
            case 36:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "ChatMessage_More_Report");
                break;
            case 37:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "ChatMessage_More_BlackList");
                break;
            case 38:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "ChatMessage_Follow");
                break;
            // Codes 39 to 54 report MyCenter_ ids, with 43 to 48 naming the individual share
            // targets that follow MyCenter_Share at 42.
            case 39:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "MyCenter_Fans");
                break;
            case 40:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "MyCenter_Follows");
                break;
            case 41:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "MyCenter_Details");
                break;
            case 42:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "MyCenter_Share");
                break;
            case 43:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "MyCenter_Share_WeChat_Moments");
                break;
            case 44:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "MyCenter_Share_WeChat_Friends");
                break;
            case 45:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "MyCenter_Share_QQ_Friends");
                break;
            case 46:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "MyCenter_Share_QQ_Zone");
                break;
            case 47:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "MyCenter_Share_Message");
                break;
            case 48:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "MyCenter_Share_Weibo");
                break;
            case 49:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "MyCenter_Feedback");
                break;
            case 50:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "MyCenter_Feedback_Commit");
                break;
            case 51:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "MyCenter_About");
                break;
            case 52:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "MyCenter_About_Help");
                break;
            case 53:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "MyCenter_About_Comment");
                break;
            case 54:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "MyCenter_About_NewVersion");
                break;
            // Codes 55 to 60 report MyDetails_ ids for editing, recording and the level page.
            case 55:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "MyDetails_Edit");
                break;
            case 56:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "MyDetails_Edit_Record");
                break;
            case 57:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "MyDetails_Record");
                break;
            case 58:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "MyDetails_Level");
                break;
            case 59:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "MyDetails_Level_HotTo");
                break;
            case 60:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "MyDetails_Level_Share");
                break;
            // Codes 61 to 64 report Setting_ ids, from the new-message notification switch through
            // logout.
            case 61:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "Setting_NewMessage_Notify");
                break;
            case 62:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "Setting_NoDisturbing");
                break;
            case 63:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "Setting_BlackList");
                break;
            case 64:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "Setting_Logout");
                break;
            // Codes 65 to 68 cover the login reward and the level-up prompt, each of which has its
            // own share id.
            case 65:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "LoginReward_Get");
                break;
            case 66:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "LoginReward_Share");
                break;
            case 67:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "UserLevelUp_Share");
                break;
            case 68:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "UserLevelUp_KnowIt");
                break;
            case 69:
                MobclickAgent.onEvent(ApplicationBase.instance,
                        "NavigationBar_Ranking");
                break;
            case 70:
            	MobclickAgent.onEvent(ApplicationBase.instance,
                        "VIP_Click");
            	break;
            case 71:
            	MobclickAgent.onEvent(ApplicationBase.instance,
                        "Buy_ObdaRioGol");
            	break;
            // Codes 72 and 73 share the Yingyuan_sousuo prefix, the second adding _tongcheng.
            case 72:
            	MobclickAgent.onEvent(ApplicationBase.instance, 
            			"Yingyuan_sousuo");
            	break;
            case 73:
            	MobclickAgent.onEvent(ApplicationBase.instance, 
            			"Yingyuan_sousuo_tongcheng");
            	break;
            // Codes 74 to 77 report blog events; 74 and 75 begin with a capital B while 76 and 77
            // begin with a lowercase b, and each string is sent exactly as written.
            case	74:
            	MobclickAgent.onEvent(ApplicationBase.instance, 
            			"BlogClickInfo");
            	break;
            case	75:
            	MobclickAgent.onEvent(ApplicationBase.instance, 
            			"BlogDetialFail");
            	break;
            case	76:
            	MobclickAgent.onEvent(ApplicationBase.instance, 
            			"blogUploadFail");
            	break;
            case	77:
            	MobclickAgent.onEvent(ApplicationBase.instance, 
            			"blogUploadSuccess");
            	break;
            // Any code outside 1 to 77 lands here and is dropped silently, with no log and no
            // exception, so a mistyped constant at a call site only shows up as missing counts in
            // the analytics.
            default:
                break;
        }
    }
}
