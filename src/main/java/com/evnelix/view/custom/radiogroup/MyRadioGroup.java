package com.evnelix.view.custom.radiogroup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 可以把RadioButton放在任意层嵌套布局里的单选组（底部标签栏）。
 * 任何一个按钮被选中（包括代码里 setChecked(true)），其他按钮取消选中，并通知 OnGroupCheckedListener。
 */
public class MyRadioGroup extends LinearLayout {

    public interface OnGroupCheckedListener {
        void onCheckedChanged(int checkedViewId);
    }

    private OnGroupCheckedListener listener;
    /**
     * This stays NO_ID until a button is checked through the listener. A button checked in XML
     * before attach() ran is not recorded.
     */
    private int checkedId = View.NO_ID;
    private boolean updating;

    private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The updating flag blocks re-entry, since each setChecked(false) below fires this
            // listener again. Unchecks are ignored as well.
            if (updating || !isChecked) {
                return;
            }
            updating = true;
            uncheckOthers(MyRadioGroup.this, buttonView);
            updating = false;
            // This is set after the others are cleared, so the group listener fires once per newly
            // checked button.
            checkedId = buttonView.getId();
            if (listener != null) {
                listener.onCheckedChanged(checkedId);
            }
        }
    };

    public MyRadioGroup(Context context) {
        super(context);
        // The hierarchy listener attaches only to direct children added later. A RadioButton added
        // into a nested layout afterwards is not grouped.
        setOnHierarchyChangeListener(new HierarchyListener());
    }

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnHierarchyChangeListener(new HierarchyListener());
    }

    public void setOnGroupCheckedListener(OnGroupCheckedListener listener) {
        this.listener = listener;
    }

    public int getCheckedId() {
        return checkedId;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This attaches to the whole inflated tree, nested layouts included.
        attach(this);
    }

    private void attach(View view) {
        // This replaces any OnCheckedChangeListener the button already had.
        if (view instanceof RadioButton) {
            ((RadioButton) view).setOnCheckedChangeListener(childListener);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                attach(group.getChildAt(i));
            }
        }
    }

    /**
     * The walk is depth-first over the whole tree, so buttons at any nesting level are cleared.
     */
    private void uncheckOthers(View view, CompoundButton checked) {
        if (view instanceof RadioButton) {
            if (view != checked) {
                ((RadioButton) view).setChecked(false);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                uncheckOthers(group.getChildAt(i), checked);
            }
        }
    }

    private final class HierarchyListener implements OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View parent, View child) {
            attach(child);
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }
    }
}
