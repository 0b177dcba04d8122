/*
 * Binds CallChargeSet entries into selectable rows with an icon, a name, an optional description
 * and an extra line, and styles each row by the item's selected string. getView inflates a row
 * once, keeps its views in a ViewHolder stored as the tag, and on each call refills the text and
 * then applies one of three looks. A value of 0 gives a disabled, non-clickable white row with
 * grey text, 1 gives an enabled row with the unchecked icon, and 2 gives an enabled row with the
 * pressed choice icon. setItems swaps the list reference and does not notify the list view.
 */
package com.evnelix.more.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnelix.R;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.more.entity.CallChargeSet;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public final class CallChargeSetAdapter extends BaseAdapter {

    /**
     * Holds the row's child views; one instance sits in each inflated row's tag.
     */
    public final class ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView subtitle;
        public TextView extraText;
        public RelativeLayout container;

    }

    private Context context;
    /**
     * Replaced by the caller's list by reference in the constructor and in setItems.
     */
    private List<CallChargeSet> items = new ArrayList<CallChargeSet>();

    public CallChargeSetAdapter(Context context, List<CallChargeSet> details) {
        this.context = context;
        this.items = details;
    }

    public final void setItems(List<CallChargeSet> items) {
        this.items = items;
    }

    @Override
    public final int getCount() {
        // The list must be non-null, or counting throws.
        return items.size();
    }

    @Override
    public final Object getItem(int i) {
        return getItemAt(i);
    }

    private CallChargeSet getItemAt(int i) {
        return items.get(i);
    }

    @Override
    public final long getItemId(int i) {
        // Ids are positions, so they do not follow an item if the list is reordered.
        return i;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup viewGroup) {
        final ViewHolder holder;
        // Rows are inflated only when there is nothing to recycle; otherwise the holder comes back
        // from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.adapter_call_charge_set_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.img);
            holder.title = (TextView) convertView.findViewById(R.id.txt1);
            holder.subtitle = (TextView) convertView.findViewById(R.id.txt2);
            holder.extraText = (TextView) convertView.findViewById(R.id.txt3);
            holder.container = (RelativeLayout) convertView.findViewById(R.id.rl);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The item is read by position on every bind, so a recycled row always reflects the
        // current list.
        final CallChargeSet item = getItemAt(position);
        if (item != null) {
            if (!ConstellationUtils.isBlank(item.getName())) {
                holder.title.setText(item.getName());
            } else {
                holder.title.setText("");
            }
            // The description line is shown only when present. VISIBLE has to be restored here
            // because a recycled row may have been hidden by an earlier item.
            if (!ConstellationUtils.isBlank(item.getDesc())) {
                holder.subtitle.setText(item.getDesc());
                holder.subtitle.setVisibility(View.VISIBLE);
            } else {
                holder.subtitle.setVisibility(View.GONE);
            }
            if (!ConstellationUtils.isBlank(item.getExtdesc())) {
                holder.extraText.setText(item.getExtdesc());
            } else {
                // Cleared explicitly so that a recycled row does not keep the previous item's
                // extra text.
                holder.extraText.setText("");
            }

            // When selected is blank, no styling step runs, and the row keeps whatever enabled
            // state, colours and icon the view already had.
            if (!ConstellationUtils.isBlank(item.getSelected())) {
                int selectValue = ConstellationUtils.safeParseInt(item.getSelected());
                // For 0, the row is both disabled and made non-clickable. A plain white background
                // replaces the selector that a 1 or 2 row may have left, and grey text marks it as
                // unavailable.
                if (selectValue == 0) {
                    holder.container.setEnabled(false);
                    holder.icon.setEnabled(false);
                    holder.container.setBackgroundColor(Color.parseColor("#ffffff"));
                    holder.container.setClickable(false);
                    holder.icon.setBackgroundResource(R.drawable.ms_round_bkx);
                    holder.title.setTextColor(Color.parseColor("#888888"));
                    holder.extraText.setTextColor(Color.parseColor("#b2b2b2"));
                } else if (selectValue == 2) {
                    holder.icon.setPressed(true);
                    holder.container.setBackgroundResource(R.drawable.more_item_selector);
                    holder.icon.setBackgroundResource(R.drawable.my_cost_choice_press);
                    holder.container.setEnabled(true);
                    holder.icon.setEnabled(true);
                    holder.title.setTextColor(Color.parseColor("#000000"));
                    holder.extraText.setTextColor(Color.parseColor("#b2b2b2"));
                } else if(selectValue == 1){
                	holder.container.setEnabled(true);
                	holder.container.setBackgroundResource(R.drawable.more_item_selector);
                    holder.icon.setBackgroundResource(R.drawable.chekc_on_off1);
                    holder.icon.setEnabled(true);
                    holder.icon.setPressed(false);
                    holder.title.setTextColor(Color.parseColor("#000000"));
                    holder.extraText.setTextColor(Color.parseColor("#b2b2b2"));
                }
            }
        }
        return convertView;
    }
}
