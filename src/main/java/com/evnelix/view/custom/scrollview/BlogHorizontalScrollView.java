package com.evnelix.view.custom.scrollview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 横向滚动的动态图片条，同 MyHorizontalScrollView，点击回调 BlogClickListener。
 */
public class BlogHorizontalScrollView extends MyHorizontalScrollView {

    public interface BlogClickListener extends PhotoClickListener {
    }

    public BlogHorizontalScrollView(Context context) {
        super(context);
    }

    public BlogHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Both setters do the same thing: they replace the single click listener that is also set by
     * setPhotoClickListener.
     */
    public void setBlogClickListener(BlogClickListener listener) {
        setPhotoClickListener(listener);
    }

    public void setOnBlogClickListener(BlogClickListener listener) {
        setPhotoClickListener(listener);
    }
}
