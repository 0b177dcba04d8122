/*
 * Turns the list's top and bottom padding into spacer views placed as a header and a footer, so
 * the gaps scroll with the items instead of staying fixed. An optional thin line sits under the
 * top gap. The constructor reads the padding before it zeroes it. It also removes the dividers,
 * the selector highlight and the cache color so only the items' own backgrounds show.
 */
package com.evnelix.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.evnelix.R;

/**
 * 由于设置界面的Listview样式（Item上下间距），所有做出这个样子
 * 
 */
public class SettingsListView extends ListView {
    private View topSpacer;

    private View topLine;

    private View bottomSpacer;

    public SettingsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.getResources().obtainAttributes(attrs, R.styleable.M);
        // The first attribute of the styleable decides whether the top line is shown, and it
        // defaults to true when the layout does not set it.
        boolean hasTopLine = typedArray.getBoolean(0, true);
        // The padding must be read here, before it is set to 0 further down, because the spacer
        // heights come from these values.
        int padding_top = getPaddingTop();
        int padding_bottom = getPaddingBottom();
        topSpacer = new View(context);
        topSpacer.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,padding_top));
        topLine = new View(context);
        topLine.setBackgroundColor(context.getResources().getColor(R.color.common_rectangle_bar_stroke_color));
        topLine.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, (int)context.getResources().getDimensionPixelOffset(R.dimen.common_rectangle_bar_stroke_width)));
        if (hasTopLine) {
            topLine.setVisibility(View.VISIBLE);
        }
        else {
            topLine.setVisibility(View.GONE);
        }
        addHeaderView(topSpacer);
        addHeaderView(topLine);

        bottomSpacer = new View(context);
        bottomSpacer.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, padding_bottom));
        addFooterView(bottomSpacer);

        // Vertical padding is cleared because the spacers now supply that space; keeping both
        // would double the gap.
        setPadding(getPaddingLeft(), 0, getPaddingRight(), 0);

        setFooterDividersEnabled(false);
        setHeaderDividersEnabled(false);
        setDivider(null);
        setSelector(android.R.color.transparent);
        setCacheColorHint(context.getResources().getColor(
                android.R.color.transparent));
        typedArray.recycle();
    }
}
