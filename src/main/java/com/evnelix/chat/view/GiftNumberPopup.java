/*
 * Shows a 157 dp wide list popup of preset gift quantities, followed by a footer row for other
 * numbers. Each preset row pairs a number with a word taken from two string-array resources. The
 * constructor builds the rows as maps for a SimpleAdapter and routes row clicks to this object.
 * show places the window using the sizes and offsets of the anchor's ancestors, and onItemClick
 * passes the clicked adapter item to the listener.
 */
package com.evnelix.chat.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.evnelix.R;
import com.evnelix.control.tools.AppLogs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GiftNumberPopup implements AdapterView.OnItemClickListener {

    public interface OnGiftNumberSelectedListener {
        void onSelected(Object object);
    }

    private Context context;

    private PopupWindow popupWindow;

    private OnGiftNumberSelectedListener listener;

    public GiftNumberPopup(Context context) {
        this.context = context;
        String[] numbers = context.getResources().getStringArray(R.array.default_option_gift_number_array);
        String[] words = context.getResources().getStringArray(R.array.default_option_gift_word_array);
        List<Map<String, String>> data = new ArrayList<Map<String, String>>();
        // The two arrays are paired by index: words must have at least as many entries as numbers,
        // and extra words are ignored.
        for (int i = 0; i < numbers.length; i++) {
            Map<String, String> map = new HashMap<String, String>();
            // These keys must match the from-array passed to the SimpleAdapter below.
            map.put("number", numbers[i]);
            map.put("word", words[i]);
            data.add(map);
        }
        View contentView = LayoutInflater.from(context).inflate(R.layout.common_list, null);
        ListView listView = (ListView) contentView.findViewById(R.id.list);
        listView.setDivider(context.getResources().getDrawable(R.drawable.shape_default_gift_number_list_divider));
        listView.setFooterDividersEnabled(true);
        listView.setHeaderDividersEnabled(true);
        listView.setBackgroundResource(R.drawable.ms_gift_bj);
        TextView otherNumbersView = new TextView(context);
        otherNumbersView.setText(R.string.other_number);
        otherNumbersView.setTextColor(Color.parseColor("#ff7f00"));
        otherNumbersView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        otherNumbersView.setGravity(Gravity.CENTER);
        otherNumbersView.setPadding(0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, context.getResources()
                        .getDisplayMetrics()),
                0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, context.getResources()
                        .getDisplayMetrics()));
        otherNumbersView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The footer is added before setAdapter, so the ListView wraps the adapter and the footer
        // takes the last position.
        listView.addFooterView(otherNumbersView);
        // Binds each map's number and word values to the two text views of the row layout.
        SimpleAdapter adapter = new SimpleAdapter(context,
                data,
                R.layout.default_gift_number_list_item,
                new String[] {
                        "number", "word"
                }, new int[] {
                        R.id.numberTextView, R.id.wordTextView
                });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Width is fixed at 157 dp converted to pixels; height follows the content.
        popupWindow = new PopupWindow(contentView,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 157, context.getResources()
                        .getDisplayMetrics()),
                LayoutParams.WRAP_CONTENT,
                true);
        popupWindow.setAnimationStyle(R.style.DefaultGiftNumberListPopWindow);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
    }

    public final void show(View anchor) {
        // y is the great-grandparent's height minus the anchor's top within its parent and the
        // parent's top within its own parent. For example, height 800, parent top 700 and anchor
        // top 10 give y = 90, which lifts the window 90 px from the bottom. The anchor needs three
        // ancestor levels that are Views.
        int y = ((View) anchor.getParent().getParent().getParent()).getHeight() - anchor.getTop()
                - ((View) anchor.getParent()).getTop();
        AppLogs.logWarnWithTag("DefaultGiftNumberListPopWindow", "y = " + y);
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, y);
    }

    public final void dismiss() {
        popupWindow.dismiss();
    }

    public final void setListener(OnGiftNumberSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (listener != null) {
            // For a preset row the item is a Map with number and word keys. For the footer, the
            // wrapped adapter returns the footer's data, which addFooterView(View) leaves null.
            listener.onSelected(adapterView.getAdapter().getItem(position));
        }
    }
}
