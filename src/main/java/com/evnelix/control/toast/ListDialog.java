/*
 * List dialog. show() binds items to a DialogMenuAdapter, creating it on the first show and
 * refreshing it later. When showButtons is set, show() also fills a bottom bar of one or two
 * buttons from buttonItems. The button views are looked up once, and all buttons share
 * buttonClickListener. cancel() releases the adapter before the platform cancel.
 */
package com.evnelix.control.toast;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evnelix.R;
import com.evnelix.control.init.SharedPrefsHelper;
import com.evnelix.control.util.ResourceUtils;
import com.evnelix.view.adapter.DialogMenuAdapter;

import java.util.ArrayList;

public final class ListDialog extends BaseDialog {
    private LinearLayout rootLayout;            //整个对话框内容
    private ListView listView;                // 内容项目列表视图
 
    private TextView titleView;            // 主题
    
   	 LinearLayout buttonBar;            //底部按钮
   	 LinearLayout leftButton;
   	 LinearLayout rightButton;
 
   	 ImageView leftIcon;
   	 ImageView rightIcon;
   	 TextView leftText;
   	 TextView rightText;
    
    DialogMenuAdapter adapter;            // 列表视图适配器
    
    ArrayList<ListItem> items;            // 列表项目的数据
   	ArrayList<ListItem> buttonItems;
   	
    /**
     * The bar is configured only when this is true; otherwise show() leaves it as it is.
     */
    boolean showButtons;                // 是否显示底部按钮条

   	 View.OnClickListener buttonClickListener;
   	
   	/**
   	 * Read once from SharedPrefsHelper when the class is initialised, default 0.
   	 */
   	public static int showTwoButtons = SharedPrefsHelper.getInt("ShowTwoNum",0);
     
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before content is set, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(rootLayout);
		
		
	}

protected ListDialog() 
	{
		super(null);
	}
	
	/**
	 * 见基类
	 */
	@Override
	public final void setTitle(CharSequence title) {
		if(rootLayout != null){
			if(title != null){
				titleView.setText(title.toString());
			}else{
				titleView.setText("");
			}
		}
	}
	
	/**
	 * 见基类
	 */
	@Override
	public final void setTitle(int titleId) {
		if(rootLayout != null){
			titleView.setText(ResourceUtils.getString3(titleId));
		}
	}
	
	/**
	 * 见基类，包括列表， 底部按钮的创建
	 */
	@Override
	public final void show(){
		if(adapter == null){
			adapter = new DialogMenuAdapter(context, items);
			listView.setAdapter(adapter);
		}else{
			adapter.setItems(items);
		}
		// 添加按钮视图
		boolean show = false;
		
		if(showButtons && rootLayout != null)
		{
			show = true;
			
			// Views are looked up once and reused on later shows.
			if(buttonBar == null)
			{
					// 构建底部按钮条 
					buttonBar=(LinearLayout)rootLayout.findViewById(R.id.control_dialogsList_button); 
					
					leftButton  = (LinearLayout)buttonBar.findViewById(R.id.control_dialogsList_button_left); 
					rightButton  = (LinearLayout)buttonBar.findViewById(R.id.control_dialogsList_button_right); 
					
					leftIcon =(ImageView)buttonBar.findViewById(R.id.control_dialogsList_button_left_ico);
					rightIcon  =(ImageView)buttonBar.findViewById(R.id.control_dialogsList_button_right_ico);
					
					leftText =(TextView)buttonBar.findViewById(R.id.control_dialogsList_button_left_text);
					rightText =(TextView)buttonBar.findViewById(R.id.control_dialogsList_button_right_text);
			}
		}
		
		if(show)
		{
			// Null or empty buttonItems hides the bar. One item fills the left button with the
			// single-button background and hides the right. Two items fill both with left and
			// right backgrounds.
			if(buttonItems!= null && buttonItems.size()>0)
			{
				buttonBar .setVisibility(View.VISIBLE);
				
				if(buttonItems.size()==1)	
				{
					leftText.setText(buttonItems.get(0).text);
					leftIcon.setImageResource(buttonItems.get(0).iconRes);
						leftButton.setBackgroundResource( R.drawable.control_dialog_list_button_bg); 
						 					
					leftButton.setOnClickListener(buttonClickListener);
					// Hidden here because a previous two-button show may have made it visible.
					rightButton.setVisibility(View.GONE);
                   
				}
				else if (buttonItems.size()==2)
				{
					
					leftText.setText( buttonItems.get(0).text);
					rightText.setText( buttonItems.get(1).text);
					
					leftIcon.setImageResource( buttonItems.get(0).iconRes);
					rightIcon.setImageResource( buttonItems.get(1).iconRes);
					
						leftButton.setBackgroundResource(R.drawable.control_dialog_list_button_left_bg); 
						rightButton.setBackgroundResource(R.drawable.control_dialog_list_button_right_bg); 
					      
					// Shown again in case a previous single-button show hid it.
					rightButton.setVisibility(View.VISIBLE);
					leftButton.setOnClickListener(buttonClickListener);
					rightButton.setOnClickListener(buttonClickListener);
				}
			}
			else{
				buttonBar.setVisibility(View.GONE);
			}
		}

		// The platform show runs whether or not buttons were configured.
		super.show();
	}
	
	@Override
	public final void cancel(){
		// adapter.release() runs before the platform cancel closes the window.
		if(adapter != null){ adapter.release();}
		super.cancel();
	}
	
	
	
}
