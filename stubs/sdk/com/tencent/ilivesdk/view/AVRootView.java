// Stand-in for the closed Tencent iLive SDK (com.tencent.ilivesdk.view.AVRootView): the layout view holding the
// call's video tiles (index 0 the big one). No video is rendered here.
package com.tencent.ilivesdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AVRootView extends FrameLayout {
    private static final int MAX_VIEWS = 10;
    private final AVVideoView[] views = new AVVideoView[MAX_VIEWS];
    private boolean autoOrientation = true;
    private int gravity;
    private onSubViewCreatedListener subCreatedListener;

    public AVRootView(Context context) {
        super(context);
    }

    public AVRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAutoOrientation(boolean autoOrientation) {
        this.autoOrientation = autoOrientation;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setSubCreatedListener(onSubViewCreatedListener listener) {
        subCreatedListener = listener;
    }

    /** Called by the call manager once it owns this view: builds the tiles. */
    public void createSubViews() {
        for (int i = 0; i < MAX_VIEWS; i++) {
            if (views[i] == null) {
                views[i] = new AVVideoView(getContext());
                addView(views[i]);
            }
        }
        if (subCreatedListener != null) {
            subCreatedListener.onSubViewCreated();
        }
    }

    public AVVideoView getViewByIndex(int index) {
        if (views[index] == null) {
            createSubViews();
        }
        return views[index];
    }

    public void swapVideoView(int src, int dst) {
        AVVideoView a = getViewByIndex(src);
        AVVideoView b = getViewByIndex(dst);
        String id = a.getIdentifier();
        a.setIdentifier(b.getIdentifier());
        b.setIdentifier(id);
    }

    public interface onSubViewCreatedListener {
        void onSubViewCreated();
    }
}
