/*
 * Adapts a list of strings into single-line TextView rows for a choice list, and highlights the
 * row whose text equals the stored selection. select and markSelected record a position and its
 * text. getView compares each row's text with that stored text to pick the background and text
 * color. The shared click listener reads the row position from the view tag, calls select, then
 * passes the click on. Rows come from listData when it is set, otherwise from items, and text
 * size, colors, backgrounds, icons and left padding are applied in getView, so changes to them
 * show on the next redraw.
 */
package com.evnelix.more.view.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evnelix.R;

import java.util.List;

public final class ChoiceAdapter extends ArrayAdapter<String> 
{

    private ItemClickListener itemClickListener;
    
    private Context context;

    /**
     * Position of the last selected row, -1 until something is selected; getView never reads it,
     * because highlighting is decided by selectedText.
     */
    private int selectedIndex = -1;
    
    // 按钮显示文本
    private String[] items;
    
    // 按钮显示文本
    private List<String> listData;

    private List<Integer> icons;
    
    // 选中后的图片
    private Drawable selectedBackground;
    
    // 未选中后的图片
    private int normalBackgroundRes;

    // 被选中的项
    private String selectedText = "";

    // 文字大小
    private float textSize;
    
    // 文字颜色
    private String textColor;
    
    // 文字选中颜色
    private String selectedTextColor;
    
    private int paddingLeft;
    
    // 选择某项
    public final void select(int pos) {
    	// listData takes priority over items when both exist; a position beyond the size is
    	// ignored and nothing redraws. notifyDataSetChanged makes the visible rows re-run getView
    	// so the new highlight shows.
    	if(listData!=null && pos < listData.size()){
    		selectedIndex = pos;
    		selectedText = listData.get(pos);
    		notifyDataSetChanged();
    	}else if (items != null && pos < items.length) {
            selectedIndex = pos;
            selectedText = items[pos];
            notifyDataSetChanged();
        }
    }

    /**
     * Records the selection like select but does not call notifyDataSetChanged, so visible rows
     * keep their old highlight until the list redraws. selectedIndex is stored even when pos is
     * out of range, and selectedText then stays unchanged.
     */
    public final void markSelected(int pos) {
        selectedIndex = pos;
        if (listData != null && pos < listData.size())
            selectedText = listData.get(pos);
        else if (items != null && pos < items.length)
            selectedText = items[pos];
    }
    
    public final void resetTextSize() {
        // Value is in sp, because getView applies it with unit 2 (TypedValue.COMPLEX_UNIT_SP).
        textSize = 15f;
    }
    
    public final void setTextColor(String textColor) {
    	this.textColor = textColor;
    }

    public interface ItemClickListener {
        public void onItemClick(View view, int position);
    }

    public final void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public ChoiceAdapter(Context context, List<String> listData, int sId, int nId, List<Integer> data, String sTextColor, int pLeft)
    {
        // The ArrayAdapter superclass receives listData, so its row count comes from that list.
        super(context, R.string.no_data, listData);
        this.context = context;
        this.listData = listData;
        // The selected background is loaded once, and that same Drawable is set on each selected
        // row; the normal background is kept as a resource id and loaded per row in getView.
        selectedBackground = (Drawable)this.context.getResources().getDrawable(sId);
        normalBackgroundRes = nId;
        icons = data;
        selectedTextColor = sTextColor;
        paddingLeft = pLeft;
    }

    public final View getView(int position, View convertView, ViewGroup parent)
    {
        TextView textview;
        if(convertView == null)
            textview = (TextView)LayoutInflater.from(context).inflate(R.layout.choose_item, parent, false);
        else
            textview = (TextView)convertView;
        // clickListener reads this position tag back to find the tapped row; it is set on every
        // bind because convertView may have shown another position.
        textview.setTag(Integer.valueOf(position));
        String mString = "";
        if(listData != null) {
        	if(position < listData.size())
        		mString = listData.get(position);
        }else if(items != null) {
        	if(position < items.length)
        		mString = items[position];
        }
        // Any text containing 不限 is shown as just 不限, while selection still compares the full
        // mString.
        if(mString.contains("不限")) {
        	textview.setText("不限");
        } else {
        	textview.setText(mString);
        }
        textview.setTextSize(2, textSize);
        textview.setTextColor(Color.parseColor(textColor)); 
        // When icons is null, any left drawable on a recycled row is cleared; when icons is
        // shorter than the data, rows past its end keep the drawables they already had.
        if(icons == null)
        	textview.setCompoundDrawables(null, null, null, null);
        else if(position < icons.size()) {
        	int resId = icons.get(position);
        	Drawable dLeft = context.getResources().getDrawable(resId);
            // setCompoundDrawables uses the bounds as given, so they are first set to the
            // drawable's minimum size.
            dLeft.setBounds(0, 0, dLeft.getMinimumWidth(), dLeft.getMinimumHeight());
        	textview.setCompoundDrawables(dLeft, null, null, null);
        }
        // Matching is by text, not index, so every row whose text equals selectedText is
        // highlighted. The selected color overrides the default color set above; the else branch
        // keeps that default.
        if(selectedText != null && selectedText.equals(mString)) {
            textview.setBackgroundDrawable(selectedBackground);
            textview.setTextColor(Color.parseColor(selectedTextColor));
        }
        else
        {
            textview.setBackgroundDrawable(context.getResources().getDrawable(normalBackgroundRes));
        }
        // Only left padding is kept; top, right and bottom are set to zero.
        textview.setPadding(paddingLeft, 0, 0, 0);
        textview.setOnClickListener(clickListener);
        return textview;
    }
    
    private View.OnClickListener clickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v) {
        	// The tag holds the position set in getView. select redraws the list before the
        	// outside listener runs, and the listener gets the position even when select ignored
        	// it.
        	selectedIndex = (Integer)v.getTag();
        	
        	ChoiceAdapter.this.select(selectedIndex);
        	if(itemClickListener != null)
        		itemClickListener.onItemClick(v, selectedIndex);
        }
        
    };
}
