/*
 * A horizontal row of text tabs where tapping one marks it selected and unselects every other
 * child, and the selected text turns pink through a color state list. Tabs are added through
 * addTab, normally from a subclass. Each tab keeps its own index and hands it to the shared click
 * listener, which calls selectItem. onMeasure works out an equal share of the width per child
 * before the children measure, and each tab caps its own width at that share.
 */
package com.evnelix.common.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 简单的指示器，选择时更新各子项的选中状态
 * 
 *
 */
public class SimpleTabPageIndicator extends LinearLayout {

    private static final CharSequence EMPTY_TEXT = "";

    // 选中的标签用粉红色，其他灰色
    private static final ColorStateList TAB_TEXT_COLORS = new ColorStateList(
            new int[][] { { android.R.attr.state_selected }, {} },
            new int[] { 0xFFFF3B63, 0xFF666666 });

    private int selectedIndex;

    private int tabWidth;

    private final OnClickListener tabClickListener = new OnClickListener() {

        @Override
        public final void onClick(View view) {
            TabItemView tabItem = (TabItemView) view;
            int selectIndex = tabItem.getIndex();
            selectItem(selectIndex);
        }
    };

    public SimpleTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The share is rounded to the nearest pixel. For example, a width of 1000 with 3 tabs
        // gives 333.33 + 0.5, which truncates to 333. It is set before super.onMeasure so the tabs
        // see it while they are being measured.
        tabWidth = (int) (width / (getChildCount() * 1.0f) + 0.5);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    /**
     * An index with no matching child leaves every tab unselected while selectedIndex still stores
     * it.
     */
    public void selectItem(int index) {
        selectedIndex = index;
        int childNum = getChildCount();
        View child = null;
        for (int i = 0; i < childNum; i++) {
            child = getChildAt(i);
            // The selected state drives TAB_TEXT_COLORS, so this loop alone switches the tab
            // colors.
            child.setSelected(i == index);
        }
    }

    /**
     * 在末尾加一个标签，点击时选中它。text 为 null 时显示空串
     */
    protected final void addTab(int index, CharSequence text) {
        TabItemView tabItem = new TabItemView(getContext(), index);
        tabItem.setText(text == null ? EMPTY_TEXT : text);
        tabItem.setGravity(Gravity.CENTER);
        tabItem.setSingleLine(true);
        tabItem.setTextColor(TAB_TEXT_COLORS);
        tabItem.setFocusable(true);
        tabItem.setOnClickListener(tabClickListener);
        // A width of 0 with weight 1 splits the row equally among the tabs.
        addView(tabItem, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    private final class TabItemView extends TextView {
        private int index;

        protected TabItemView(Context context, int index) {
            super(context);
            this.index = index;
        }

        @Override
        public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // The tab is first measured at its natural width. Only if that is wider than its share
            // is it measured again at exactly tabWidth. A tabWidth of 0, before the parent has
            // measured, skips the cap.
            if (tabWidth > 0 && getMeasuredWidth() > tabWidth) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(tabWidth,
                        MeasureSpec.EXACTLY);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }

        public final int getIndex() {
            return index;
        }
    }

}
