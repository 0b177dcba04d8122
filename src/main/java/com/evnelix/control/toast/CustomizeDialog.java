/*
 * Message dialog built from one inflated layout with a title, an icon, a content row and up to
 * three buttons. setButtons picks the visible buttons and stores a ButtonListener; a click reports
 * the pick, sets picked and closes the dialog. Every close runs the platform cancel, which
 * CancelForwarder routes to the pick listener or the user's cancel listener. picked and
 * pickOnCancel keep a button close from being reported twice.
 */
package com.evnelix.control.toast;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnelix.R;
import com.evnelix.control.util.ResourceUtils;
import com.evnelix.control.util.SystemEnum;
import com.evnelix.view.ScreenUtil;

public final class CustomizeDialog extends BaseDialog  
{
	private LinearLayout contentView = null;		//整个对话框内容
	
	private LinearLayout buttonBar = null;		
	
	private LinearLayout switchRow = null;		
	
	private Button  okButton = null;
	private Button  replyButton = null;
	private Button  cancelButton = null;
	
	private LinearLayout okLayout = null;
	private LinearLayout replyLayout = null;
	private LinearLayout cancelLayout = null;
	
	ButtonListener pickListener = null;		// 当前对话框用户按钮事件回调
	
	private TextView   titleView = null;			// 主题
	private ImageView  iconView = null;			// 图标
	
	private boolean autoHideButtons = true;		// 没有按钮自动隐藏空按钮条
	private boolean dismissOnClick = true;		// 点击后自动隐藏
	
	private TextView	 specialColorText  = null;  //额外引用
	protected int layoutMode;
	
	private TextView  messageView = null;			// 标准对话框内容中的标准的文本信息
	boolean pickOnCancel = false; 					//取消（注销）的时候是否为取消
	/**
	 * Caller's cancel listener, stored by setOnCancelListener and called by CancelForwarder.
	 */
	DialogInterface.OnCancelListener userCancelListener = null;
	private OnCancelListener cancelHook = null;

	/**
	 * Set when a button click reports a pick, so the cancel fired by the following close is not
	 * reported again; setButtons clears it.
	 */
	boolean picked = false;
			

	/**
	 * Inflates the layout once and keeps references to the button set, title and icon. It then
	 * sets the default title and sizes the window; the content is attached later in onCreate.
	 */
	public CustomizeDialog(Context context) 
	{
		super(context);
		this.context = context;
		layoutMode  = 0;   // 默认布局
		window = getWindow();
		
		// Inflation needs a context; without one no view references are set, and the setters that
		// check contentView or switchRow do nothing.
		if(contentView == null &&  this.context != null)
		{
			contentView = (LinearLayout)LayoutInflater.from(this.context).inflate(R.layout.control_customize_dialogs,null);
			
			if(layoutMode ==2){
				// 布局模式2：显示额外的特殊颜色文本
				
				specialColorText = (TextView)contentView.findViewById(R.id.control_customize_dialog_special_color_text);
				specialColorText.setVisibility(View.VISIBLE);
			}
			
			// 哪套布局就显示哪套
			if(layoutMode == 1)
			{				
				((LinearLayout)contentView.findViewById(R.id.control_customize_dialog_view_button)).setVisibility(View.GONE);
				buttonBar = (LinearLayout)contentView.findViewById(R.id.control_customize_dialog_view_button_p2p);

				okLayout = (LinearLayout)contentView.findViewById(R.id.control_customize_dialog_button_ok_layout_p2p);
				replyLayout = (LinearLayout)contentView.findViewById(R.id.control_customize_dialog_button_reply_layout_p2p);
				cancelLayout = (LinearLayout)contentView.findViewById(R.id.control_customize_dialog_button_cancel_layout_p2p);
			
				
				okButton = (Button)contentView.findViewById(R.id.control_customize_dialog_button_ok_p2p);
				replyButton = (Button)contentView.findViewById(R.id.control_customize_dialog_button_reply_p2p);
				cancelButton = (Button)contentView.findViewById(R.id.control_customize_dialog_button_cancel_p2p);
			}
			else
			{
				((LinearLayout)contentView.findViewById(R.id.control_customize_dialog_view_button_p2p)).setVisibility(View.GONE);
				buttonBar = (LinearLayout)contentView.findViewById(R.id.control_customize_dialog_view_button);
				
				okLayout = (LinearLayout)contentView.findViewById(R.id.control_customize_dialog_button_ok_layout);
				replyLayout = (LinearLayout)contentView.findViewById(R.id.control_customize_dialog_button_reply_layout);
				cancelLayout = (LinearLayout)contentView.findViewById(R.id.control_customize_dialog_button_cancel_layout);
				
				okButton = (Button)contentView.findViewById(R.id.control_customize_dialog_button_ok);
				replyButton = (Button)contentView.findViewById(R.id.control_customize_dialog_button_reply);
				cancelButton = (Button)contentView.findViewById(R.id.control_customize_dialog_button_cancel);
			}
			
			switchRow = (LinearLayout)contentView.findViewById(R.id.control_customize_dialog_view_switch);
			titleView = (TextView)contentView.findViewById(R.id.control_customize_dialog_title);
			iconView = (ImageView)contentView.findViewById(R.id.control_customize_dialog_imgage);
			
			setTitle(R.string.diao_title_string);
			
		}

		// Fully opaque, centred window 280 dp wide, converted by ScreenUtil.dpToPx.
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.alpha = 1.0f;
		wl.gravity = Gravity.CENTER;
		wl.width = ScreenUtil.dpToPx(280);   
		setWindowParams(wl);  
		
	}

@Override
protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// super is needed: this class's own setContentView overloads put views into switchRow
		// rather than replacing the dialog content.
		super.setContentView(contentView);
	}

	
	/**
	 * 对话框的 取消
	 */
	@Override
	public final void cancel(){
		// A cancel resets the dialog first; with pickOnCancel set, the pick listener survives the
		// reset so CancelForwarder can still report a cancel pick.
		dismissDialog(true);
	}
	
	/**
	 * 隐藏对话框： 包含一次结束选项
	 * @param resetOnDismiss
	 */
	public final void dismissDialog(boolean resetOnDismiss){
		// super.cancel rather than dismiss, so even a button-driven close fires the cancel
		// listener that CancelForwarder handles.
		if(resetOnDismiss)
			resetDialog();
		super.cancel();
	}
	
	/**
	 *  简单的重置
	 */
	public final void resetDialog(){
		// 预先结束监听器
		if( !pickOnCancel )
			pickListener = null;
		
		// 重置属性
		setCancelable(true);
		setTitle(null);
		setIcon(SystemEnum.DialogsIco.None);
	}
	
	
	/**
	 * 显示对话框，没有可见按钮时隐藏按钮条
	 */
	@Override
	public final void show(){
		// Hides the bar when none of the three button layouts is visible. For example, after
		// setButtons(None) all three are GONE, so the bar becomes INVISIBLE and keeps its space.
		if(autoHideButtons){
			
			if(okLayout != null && replyLayout != null && cancelLayout != null && buttonBar != null){
			
				if(! (okLayout.getVisibility() == View.VISIBLE || replyLayout.getVisibility() == View.VISIBLE || cancelLayout.getVisibility() == View.VISIBLE))
					buttonBar.setVisibility(View.INVISIBLE);
				else
					buttonBar.setVisibility(View.VISIBLE);
			}
			else
				buttonBar.setVisibility(View.INVISIBLE);
		}	
		// Exceptions from the platform show are printed and swallowed, so the caller continues
		// even when the dialog did not appear.
		try
		{
			super.show();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	
	/**
	 * 设置对话框左上角图标
	 * @param ico
	 */
	public final void setIcon(SystemEnum.DialogsIco ico){
		// Only hides the icon: values other than Error, Warning, General and Logo set it GONE,
		// while those four leave its visibility unchanged.
		if( iconView != null){
			boolean visible = true;
			switch(ico){
			case Error:
			case Warning:
			case General:
			case Logo:
				break;
			default:
				visible = false;
				break;
			}
			
			if(!visible){
				iconView.setVisibility(View.GONE);
			}
		}
	}
	
	
	@Override
	public final void setContentView(int layoutResID) {
		// Inflates without a parent and passes null params, so the view is added with default
		// layout params.
		View conView = LayoutInflater.from(context).inflate(layoutResID,null);
		setContentView(conView,null);
	}
	
	
	/**
	 * 主要是自定义显示的视图，使用了线性布局LL
	 * 最多允许一个视图
	 * @param view 显示的视图
	 * */
	@Override
	public final void setContentView(View view,ViewGroup.LayoutParams params) {
		
		// The row holds at most one caller view: existing children are removed first, and a null
		// view just empties it. Without the row the call does nothing.
		if( switchRow != null){
			if(switchRow.getChildCount() >0){
				switchRow.removeAllViews();
			}
			
			if(view != null){
				if(params == null)
					switchRow.addView(view);
				else
					switchRow.addView(view,params);
			}
		}
	}
	
	@Override
	public final void setContentView(View view) {
	    setContentView(
	    		view,
	    		new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	
	
	//显示消息
	public final void setMessage(String message){
		// Sets the message text in the content row, building a new TextView only when needed; with
		// no switchRow the message is dropped.
		boolean visible = false;
		
		if( switchRow != null){
			//非消息视图，那么要重加、
			boolean different = messageView == null || messageView.getClass() != TextView.class || messageView.getParent() != switchRow;
			// Rebuilt when there is no message view, it is a TextView subclass, or it is no longer
			// in switchRow, e.g. after setContentView cleared the row.
			if(different){
				if(switchRow.getChildCount() >0){
					switchRow.removeAllViews();
				}
				
				messageView = new TextView(context);
				
				messageView.setTextSize(17);
				messageView.setMaxEms(10);
				
				// Extra line spacing grows with screen width while the multiplier stays 1.2: a 720
				// px wide screen falls in the 480 to 799 band and gets 1.5 px added.
				if((ScreenUtil.screenWidth) >= 800){
					messageView.setLineSpacing(2.5f,1.2f); 
				}else if((ScreenUtil.screenWidth) >= 480){
					messageView.setLineSpacing(1.5f,1.2f); 
				}else{
					messageView.setLineSpacing(1.2f,1.2f); 
				}
				messageView.setPadding(1, 0, 1, 0);
				if(layoutMode == 2 && specialColorText != null){
					switchRow.addView(messageView, ScreenUtil.wrapParams);
					switchRow.addView(specialColorText, ScreenUtil.wrapParams);
				}else
					switchRow.addView(messageView, ScreenUtil.wrapParams);
			}
			
			visible = true;
			messageView.setTextColor(ResourceUtils.getColor3(R.color.dial_message_default_color));
			messageView.setVisibility(View.VISIBLE);
		}
		
		if(visible==true)
		{
			messageView.setText(message);
		}
	}
	
	
	/**
	 * 设置标题文字，null时清空
	 */
	@Override
	public final void setTitle(CharSequence title) {
		// Works only once the layout is inflated; null clears the text instead of failing.
		if(contentView != null){
			if(title != null)
			{
				titleView.setText(title.toString());
			}else{
				titleView.setText("");
			}
		}
	}

	
	/**
	 * 抽象成只需要提供Id值，代替string 
	 */
	@Override
	public final void setTitle(int titleId) {
		if(contentView != null){
			String title = ResourceUtils.getString3(titleId);
			titleView.setText(title);
		}
	}

	@Override
	public final void setOnCancelListener(OnCancelListener listener){
		// Only the first call installs CancelForwarder on the platform dialog; later calls just
		// swap userCancelListener, so every cancel passes through the forwarder.
		userCancelListener = listener;
		if(cancelHook == null){
			cancelHook = new CancelForwarder(this);
			super.setOnCancelListener(cancelHook);
		}
	}
	
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		
		@Override
		public final void onClick(View v) {
			
			// 顺序固定为 取消  确定 还有重试
			if (pickListener != null) {
				switch (v.getId()) {
				case R.id.control_customize_dialog_button_cancel:
				case R.id.control_customize_dialog_button_cancel_p2p:
					// picked is set before onPick so CancelForwarder ignores the cancel fired by
					// the following close.
					picked = true;
					pickListener.onPick(SystemEnum.DialogPick.cancel);
					break;
				case R.id.control_customize_dialog_button_ok:
				case R.id.control_customize_dialog_button_ok_p2p:
					picked = true;
					pickListener.onPick(SystemEnum.DialogPick.ok);
					break;
				case R.id.control_customize_dialog_button_reply:
				case R.id.control_customize_dialog_button_reply_p2p:
					picked = true;
					pickListener.onPick(SystemEnum.DialogPick.retry);
					break;
				}
				
				
			}
			//规定：点击后都会隐藏，除非你取消隐藏点击事件
			if(dismissOnClick || v.getId() == R.id.control_customize_dialog_button_cancel || v.getId() == R.id.control_customize_dialog_button_cancel_p2p)
			{
				// Closes without reset, firing the platform cancel, then resets; a cancel click
				// always closes, even with dismissOnClick off.
				dismissDialog(false);
				resetDialog();
			}
		}
	};
			
	/**
	 * 配置对话框底部按钮  同时把按钮事件监听器放入
	 * @param button_type  底部按钮类型
	 * @param button_Listener 底部按钮监听器
	 */
	public final void setButtons(SystemEnum.DialogType button_type, ButtonListener button_Listener)
	{
		if(contentView == null)
			return;
		
		// A new button set starts unpicked and replaces the previous listener.
		picked = false;
		pickListener = button_Listener;
		
		// All three are hidden first, so DialogType.None leaves no button and each other type
		// shows only its own.
		okLayout.setVisibility(View.GONE);
		cancelLayout.setVisibility(View.GONE);
		replyLayout.setVisibility(View.GONE);
		
		//先隐藏底部按钮
		
		if(button_type == SystemEnum.DialogType.None)
			return;
		
		// Each missing break falls into an empty default, so each switch sets only its own button:
		// ok_cancel shows ok and cancel, and ok_cancel_retry adds retry.
		switch (button_type)
		{
			case ok_cancel_retry:
			case ok_cancel:
			case ok:
				okLayout.setVisibility(View.VISIBLE);
				okButton.setOnClickListener(buttonClickListener);
			default:
				break;
		}
		
		switch (button_type)
		{
			case ok_cancel_retry:
			case ok_cancel:
			case cancel:
				cancelLayout.setVisibility(View.VISIBLE);
				cancelButton.setOnClickListener(buttonClickListener);
			default:
				break;
		}
		
		if(button_type == SystemEnum.DialogType.ok_cancel_retry)
		{
			replyLayout.setVisibility(View.VISIBLE);
			replyButton.setOnClickListener(buttonClickListener);
		}
	}

	
	/**
	 * Receives the button pick, or a cancel pick when pickOnCancel routes a dialog cancel here.
	 */
	public static interface ButtonListener {

		void onPick(SystemEnum.DialogPick pick);

	}
	
	
	
}
