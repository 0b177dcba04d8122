/*
 * Shared enums for dialog picks, button sets, tip-dot keys and dialog icons. Two helpers store a
 * boolean per AppNewTipType name in a private shared-preferences file named "_new", which is
 * opened lazily on first use and then kept in a static field.
 */
package com.evnelix.common.dialog;

import android.content.Context;
import android.content.SharedPreferences;

import com.evnelix.control.init.ApplicationBase;

public final class CustomzieHelp {


    public enum DialogPick {ok, cancel, retry, set;

        public static DialogPick valueOfObject(Object obj){
            DialogPick ret = null;
            if(obj != null){
                try{
                    String val = obj.toString();
                    // valueOf is case-sensitive and throws on an unknown name, and the throw is
                    // caught, so "ok" gives ok while "OK" or a null object gives null.
                    ret = valueOf(val);
                }catch(Exception e){}
            }

            return ret;
        }
    }


    /**
     * None makes CustomizeDialog.setButtons show no buttons.
     */
    public enum DialogType {ok,cancel,ok_cancel,ok_cancel_retry, None}



    /**
     * 应用中各个功能所提示的小圆点
     */
    public enum AppNewTipType {
        NONE,
        Set_Tab_More, //更多tab
        Set_Tab_Contact,
        Set_Tab_Call,
        Setting_More_Skill,
        Setting_More_KeyBoard,
        Setting_More_CallSet,
        Setting_More_Shared,
        Setting_More_Default_Set,
        Setting_More_Match_Set,
        Setting_More_About,
        Setting_More_Video
    }

    /**
     * 对话框图标
     */
    public enum DialogsIco {
        Error, General, Warning, LoadIng, Logo, None,BigLoadIng;
    }



    /*
	 * 客户自定义弹框的SharedPreferences
	 */
    private static SharedPreferences prefs = null;

    /*
     * 小圆点提示框逻辑:保存状态
     */
    public static void markShown(AppNewTipType key) {
        if (prefs == null) {
            prefs = ApplicationBase.instance.getSharedPreferences("_new", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor edit = prefs.edit();
        // Stores false under the enum name, and commit writes it synchronously before returning.
        edit.putBoolean(key.name(), false);
        edit.commit();
    }

    /**
     * 小圆点提示框逻辑:获取该框的状态
     */
    public static boolean isShown(AppNewTipType key) {
        if (prefs == null) {
            prefs = ApplicationBase.instance.getSharedPreferences("_new", Context.MODE_PRIVATE);
        }
        // True is returned only for a key stored as true; a missing key and any key passed to
        // markShown read false.
        return prefs.getBoolean(key.name(), false);
    }

}
