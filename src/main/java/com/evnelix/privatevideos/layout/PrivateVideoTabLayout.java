/*
 * Wraps one inflated tab row that shows a PrivateVideoTab's name and an underline, and passes taps
 * to the activity's selectTab with the position given at bind time. Callers bind it first, so the
 * label and index are set, then call setSelectedState as the selected tab changes. Until bind
 * runs, a tap selects position 0.
 */
package com.evnelix.privatevideos.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnelix.R;
import com.evnelix.privatevideos.activity.PrivatevideosActivity;
import com.evnelix.privatevideos.entity.PrivateVideoTab;

public class PrivateVideoTabLayout extends LinearLayout {
    public PrivateVideoTab privateVideoTab;
    private View tabView;
    private TextView nameText;
    private TextView underlineView;
    private int position = 0;

    public PrivateVideoTabLayout(Context context) {
        super(context);
        
        initView();
    }
    
    public PrivateVideoTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        initView();
    }
    
    private void initView() {
        // The row is inflated with a null parent, so the layout's own root params are dropped. The
        // addView call below gives it match-parent sizing instead.
        tabView = LayoutInflater.from(getContext()).inflate(R.layout.layout_privatevideotab, null);
        tabView.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View arg0) {
                // The activity is reached through its static instance. When that is null, the tap
                // is ignored.
                if(PrivatevideosActivity.instance != null) {
                    PrivatevideosActivity.instance.selectTab(position);
                }
            }
        });
        this.addView(tabView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        nameText = (TextView)tabView.findViewById(R.id.btn_switch_text);
        underlineView = (TextView)tabView.findViewById(R.id.btn_switch_underline);
    }
    
    public final void bind(PrivateVideoTab privateVideoTab, int position) {
        this.privateVideoTab = privateVideoTab;
        nameText.setText(privateVideoTab.getName());
        this.position = position;
    }
    
    public final void setSelectedState(boolean isSelected){
        // A selected tab shows the orange label and the underline. An unselected tab greys the
        // label and uses GONE, so the hidden underline takes no space.
        if(isSelected){
            nameText.setTextColor(Color.parseColor("#ff7d3d"));
            underlineView.setVisibility(View.VISIBLE);
        }else{
            nameText.setTextColor(Color.parseColor("#888888"));
            underlineView.setVisibility(View.GONE);
        }
    }
}
