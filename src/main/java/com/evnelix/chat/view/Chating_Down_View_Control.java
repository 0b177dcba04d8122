/*
 * Declares a LinearLayout with fields for a face input view, a face list, a page indicator and a
 * face list callback; its one constructor stores only the context, so every other field stays
 * null.
 */
package com.evnelix.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.evnelix.chat.view.viewflow.CircleFlowsIndicator;

public class Chating_Down_View_Control extends LinearLayout {
    /**
     * 上下文
     */
    private Context context;
    /**
     * 表情输入
     */
    private View chatView = null;
    /**
     * 表情列表控件
     */
    private FaceListControl faceControl = null;
    /**
     * 滑块分页控件
     */
    private CircleFlowsIndicator indicator = null;
    /**
     * FaceListControl回调
     */
    FaceListControl.FlowsCallback faceListener = null;

    public Chating_Down_View_Control(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
}
