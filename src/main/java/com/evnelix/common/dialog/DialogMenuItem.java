/*
 * Holds one dialog menu entry: an id used for selection, the main and optional second text, an
 * icon and tip type, a countdown that greys the row while above zero, and free slots for caller
 * data.
 */
package com.evnelix.common.dialog;

import android.graphics.drawable.Drawable;

/**
 * 对话框弹出列表数据
 *
 *
 */
public final class DialogMenuItem {
    public int menuId = 0;
    public String oneText = "";
    public String secondText = "";

    public int iconRes = 0;
    public int textColorRes = 0;

    public Drawable icon = null;
    public boolean showSecondText = false;
    public boolean visible = true;
    public boolean clickable = true;
    public CustomzieHelp.AppNewTipType newTipType = CustomzieHelp.AppNewTipType.NONE;

    public Object tag = null;
    public Object extra = null;
    public Object data = null;
    public boolean showTopLine = false;

    /**
     * 倒计时
     */
    public long countDownMillis = 0L;

    /**
     * secondText starts as null here, so a second line appears only after the caller sets it and
     * turns on showSecondText.
     */
    public DialogMenuItem(int state, String strShow) {
        this(state, strShow, false);
    }

    private DialogMenuItem(int state, String strShow, Boolean showTopLine) {
        menuId = state;
        oneText = strShow;
        secondText = null;
        icon = null;
        this.showTopLine = showTopLine;
    }
}
