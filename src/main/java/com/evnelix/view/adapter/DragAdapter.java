/*
 * Base adapter for a reorderable list of DragUserAlbumInfo items, leaving getView to subclasses.
 * It holds the list by reference and moves items between positions. After a move it reports the
 * lowest affected position to listener, and it sets or clears item flags before redrawing.
 */
package com.evnelix.view.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.evnelix.control.task.ValueCallback;
import com.evnelix.model.entity.DragUserAlbumInfo;

import java.util.ArrayList;

public abstract class DragAdapter extends BaseAdapter {

    protected Context context;
    protected ArrayList<DragUserAlbumInfo> items;
    public ValueCallback listener; // 事件监听器，事件发生时会调用listener的onResult函数
    /**
     * moveItem reorders only while this is false.
     */
    boolean dragEnabled = false;

    public DragAdapter(Context context, ArrayList<DragUserAlbumInfo> mlist, boolean isdrag) {
        this.context = context;
        this.items = mlist;
        this.dragEnabled = isdrag;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    public final ArrayList<DragUserAlbumInfo> getItems() {
        return items;
    }

    public final DragUserAlbumInfo getItemAt(int position) {
        return items != null && position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Sets every item's flag to 0, then redraws once.
     */
    public final void clearFlags() {
        for (DragUserAlbumInfo album : items) {

            album.flag = 0;

        }
        notifyDataSetChanged();
    }

    /**
     * Removes the item at srcPosition, inserts it at dragPosition, and reports event 1 with the
     * smaller of the two positions, the first index whose item changed. Moving 4 to 1 reports (1,
     * 1), and moving 1 to 4 reports (1, 1) as well.
     */
    public final void moveItem(int srcPosition, int dragPosition) {
        DragUserAlbumInfo dragItem = getItemAt(srcPosition);
        if (!dragEnabled) {
            items.remove(srcPosition);
            items.add(dragPosition, dragItem);
            int eventID = 1;
            int minPos = srcPosition < dragPosition ? srcPosition : dragPosition;
            if (listener != null) {
                listener.onResult(eventID, minPos);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Marks the item at position with flag 1; the position must hold an item.
     */
    public final void markUploading(int position) {
        getItemAt(position).flag = 1;
        notifyDataSetChanged();
    }
}
