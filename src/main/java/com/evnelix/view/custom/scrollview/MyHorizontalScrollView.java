package com.evnelix.view.custom.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * 横向滚动的相册条：setAdapter 时把适配器的每一项排成一行，点击某一项回调 PhotoClickListener。
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

    public interface PhotoClickListener {
        void onClick(View fromView, int index);
    }

    public interface AlbunumClickListener extends PhotoClickListener {
    }

    private LinearLayout container;
    private PhotoClickListener clickListener;

    public MyHorizontalScrollView(Context context) {
        super(context);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPhotoClickListener(PhotoClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnAlbumClickListener(AlbunumClickListener listener) {
        this.clickListener = listener;
    }

    public void setAdapter(BaseAdapter adapter) {
        // The row is created once and then reused, because a HorizontalScrollView may hold only
        // one direct child.
        if (container == null) {
            container = new LinearLayout(getContext());
            container.setOrientation(LinearLayout.HORIZONTAL);
            addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Every call rebuilds all items with no view reuse. Call this again after the data
        // changes, since adapter changes are not observed.
        container.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The index is captured per item, so each click reports its own position.
            final int index = i;
            View item = adapter.getView(i, null, container);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so it may be set after setAdapter.
                    if (clickListener != null) {
                        clickListener.onClick(v, index);
                    }
                }
            });
            container.addView(item);
        }
    }
}
