/*
 * Fills a dialog menu list from ListItem objects and runs one shared countdown for items with a
 * positive timeStamp. For such an item, getView shows the title with the remaining whole seconds,
 * marks the item unselected and starts an ItemCountdownTimer if none is running. Each one-second
 * tick writes the remaining milliseconds into every unselected item and refreshes the list. When
 * the timer finishes it clears all timestamps and marks every item selected. release cancels the
 * timer and drops the items, after which getCount returns 0.
 */
package com.evnelix.view.adapter;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnelix.R;
import com.evnelix.control.toast.ListItem;

import java.util.ArrayList;

public final class DialogMenuAdapter extends BaseAdapter {

    private ArrayList<ListItem> items;
    private LayoutInflater inflater;
    /**
     * Shared across calls and reassigned on each getView, so it only points at the holder of the
     * cell currently being filled.
     */
    private MenuViewHolder holder;
    /**
     * Null while no countdown runs; onFinish and release reset it so that a later getView can
     * start a new one.
     */
    private ItemCountdownTimer countDownTimer;
    private Context context;
    private int layoutRes;
    /**
     * Every cell gets this background, reapplied on each bind.
     */
    private int backgroundRes = R.drawable.setting_bg_2center_selector;

    public DialogMenuAdapter(Context context, ArrayList<ListItem> arrayList) {
        this.context = context;
        items = arrayList;
        layoutRes = R.layout.cust_dialogmenu_item;
    }

    /**
     * Replaces the list by reference and redraws; a running countdown keeps going and then acts on
     * the new list.
     */
    public final void setItems(ArrayList<ListItem> group) {
        items = group;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        // A negative or too-large position, or a released adapter, gives null, and getView then
        // returns convertView unchanged.
        return items != null && position >= 0 && position < items.size() ? items.get(position)
                : null;
    }

    /**
     * 释放
     */
    public final void release() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        items = null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        ListItem myOldCallInfo = null;
        if (item != null) {
            myOldCallInfo = (ListItem) item;
        }

        if (myOldCallInfo != null) {
            if (convertView == null) {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with no parent, so layout params from the item layout's root are not
                // applied.
                convertView = inflater.inflate(layoutRes, null, false);
                holder = new MenuViewHolder();
                holder.titleView = (TextView) convertView
                        .findViewById(R.id.dialogmenu_item_one_text);
                holder.subtitleView = (TextView) convertView
                        .findViewById(R.id.dialogmenu_item_two_text);
                holder.iconView = (ImageView) convertView.findViewById(R.id.dialogmenu_item_ico);
                holder.tipView = (ImageView) convertView.findViewById(R.id.dialogmenu_item_newtip);
                convertView.setTag(holder);
            } else {
                holder = (MenuViewHolder) convertView.getTag();
            }
            convertView.setBackgroundResource(backgroundRes);

            if (myOldCallInfo.timeStamp > 0) {
                myOldCallInfo.selected = false;
                // The integer division drops the fraction, so a timeStamp of 4500 shows
                // "text(4秒)".
                holder.titleView.setText(myOldCallInfo.text + "(" + myOldCallInfo.timeStamp / 1000
                        + "秒)");

                long timeStamp = myOldCallInfo.timeStamp;
                // Only the first counting item to be bound starts the timer, using its own
                // timeStamp as the length; other counting items follow that timer's ticks.
                if (countDownTimer == null) {
                    countDownTimer = new ItemCountdownTimer(timeStamp);
                    countDownTimer.start();
                }
            } else {
                myOldCallInfo.selected = true;
                holder.titleView.setText(myOldCallInfo.text);
            }

            // A detail line is shown only when the item is enabled; otherwise the subtitle is
            // hidden.
            if (myOldCallInfo.detail != null && myOldCallInfo.enabled) {
                holder.subtitleView.setText(myOldCallInfo.detail);
                holder.subtitleView.setVisibility(View.VISIBLE);
            } else {
                holder.subtitleView.setVisibility(View.GONE);
            }

            if (myOldCallInfo.iconRes > 0) {
                holder.iconView.setImageResource(myOldCallInfo.iconRes);
                holder.iconView.setVisibility(View.VISIBLE);
            } else {
                holder.iconView.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    private final class MenuViewHolder {
        public TextView titleView;
        public TextView subtitleView;
        public ImageView iconView;
        public ImageView tipView;
    }

    // 定时器
    final class ItemCountdownTimer extends CountDownTimer {

        public ItemCountdownTimer(long millisInFuture) {
            // Ticks once per second until millisInFuture has passed.
            super(millisInFuture, 1000);
        }

        @Override
        public final void onFinish() {
            countDownTimer = null;
            if (items != null && items.size() > 0) {
                for (ListItem item : items) {
                    item.timeStamp = 0;
                    item.selected = true;
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public final void onTick(long millisUntilFinished) {
            if (items != null && items.size() > 0) {
                for (ListItem item : items) {
                    // Selected items keep their timeStamp, so only items shown as counting are
                    // updated.
                    if (!item.selected) {
                        item.timeStamp = millisUntilFinished;
                    }
                }
                notifyDataSetChanged();
            }
        }

    }

}
