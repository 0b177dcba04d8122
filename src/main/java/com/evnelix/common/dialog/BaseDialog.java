/*
 * Base for the custom and menu dialogs. It applies a fixed style, keeps the window for layout
 * changes and carries two caller-set payload objects. Its screen-width and dp-to-pixel helpers
 * read display metrics through the application instance rather than the dialog's context.
 */
package com.evnelix.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.evnelix.R;
import com.evnelix.control.init.ApplicationBase;

/**
 * base dialog
 * 基础自定义窗口类
 *
 */
public class BaseDialog extends Dialog {

    /**
     * Captured here and set again by subclasses; applyLayoutParams writes through it.
     */
    protected Window window = null;
    protected Object data = null;
    protected Object extraData;

    public boolean dismissable = true;

    // screen width
    int screenWidth = 0;

    // screen height
    int screenHeight = 0;

    /**
     * constuction
     */
    public BaseDialog(Context context) {
        super(context, R.style.mydialog);
        this.context = context;
        window = this.getWindow();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected Context context;


    public final Object getData() {
        return this.data;
    }


    public final Object getExtraData() {
        return this.extraData;
    }


    /**
     * Returns the dialog so calls can be chained, as in setData(x).setExtraData(y).
     */
    public final BaseDialog setData(Object obj) {
        this.data = obj;
        return this;
    }


    public final BaseDialog setExtraData(Object obj) {
        this.extraData = obj;
        return this;
    }


    public final void applyLayoutParams(WindowManager.LayoutParams wl) {
        this.window.setAttributes(wl);
    }


    /**
     * 屏幕宽度
     */
    public final int getScreenWidth(){
        // Zero marks the width as not yet read, and after the first call the cached value is
        // returned, so a later change in screen width is not seen.
        if(screenWidth == 0){
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager)ApplicationBase.instance.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);// 获取屏幕分辨率宽高度
            screenWidth = dm.widthPixels;

        }
        return screenWidth;
    }

    /**
     * dp转px
     */
    public static int dpToPx(int size){
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager)ApplicationBase.instance.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        // 获取屏幕分辨率宽高度
        if(dm.density != 1.0f){
            // Scales by density and adds 0.2 before truncating, so only fractions of 0.8 or more
            // round up: at density 3, 60dp gives 180.2 and so 180; at 1.5, 5dp gives 7.7 and so 7.
            return (int)((size * dm.density) + 0.2f);
        }else{
            return size;
        }
    }
}
