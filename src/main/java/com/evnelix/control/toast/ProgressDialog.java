/*
 * Spinner dialog: the constructor inflates a layout with a message text and an icon, and builds an
 * endless rotation. show() starts the rotation on the icon, and cancel, dismiss and hide each
 * reset it before closing. setTitle writes the message text.
 */
package com.evnelix.control.toast;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnelix.R;
import com.evnelix.control.util.ResourceUtils;
import com.evnelix.view.ScreenUtil;

public final class ProgressDialog extends Dialog {
	private LinearLayout rootLayout = null;            //整个对话框内容
	
	private Context context;
	
	private Window window = null;
	private ImageView spinnerIcon = null;
	private Object holder = null;
	private TextView messageView = null;
	/**
	 * Rotates 0 to 350 degrees about the icon centre every 1.5 s, linearly and without end.
	 */
	private Animation spinAnimation;

	@Override
	public final void cancel(){
		// Cancelability is restored on every cancel, so a later show starts cancelable.
		setCancelable(true);
		
		// Reset stops the endless rotation; show restarts it.
		if(spinAnimation != null)
			spinAnimation.reset();
		
		super.cancel();
	}
	
	
	@Override
	public final void dismiss(){
		
		if(spinAnimation != null)
			spinAnimation.reset();
		
		super.dismiss();
	}
	
	
	@Override
	public final void hide(){
		if(spinAnimation != null)
			spinAnimation.reset();
		
		super.hide();
	}
	
	
	@Override
	public final void show(){
		try
		{
			// Failures while starting the animation are swallowed so the dialog is still shown.
			if( (spinnerIcon != null) && (spinAnimation != null) )
				spinnerIcon.startAnimation(spinAnimation);
		}catch (Exception e) {
		}
		super.show();
	}
	
	/**
	 * 见基类
	 */
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The feature request has to come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(rootLayout, ScreenUtil.fillParams);
	}
	
	public ProgressDialog(Context context) 
	{
		super(context, R.style.mydialog);
		this.context = context;
		window = getWindow();
		
		
		// Without a context nothing is inflated, and setTitle does nothing since it checks
		// rootLayout.
		if(rootLayout == null &&  this.context != null)
		{
			rootLayout = (LinearLayout)LayoutInflater.from(this.context).inflate(R.layout.control_progress_dialog,null);
			messageView = (TextView)rootLayout.findViewById(R.id.control_progress_dialog_Text);
			
			spinAnimation = new RotateAnimation(0.0f, 350.0f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			spinAnimation.setDuration(1500);
			spinAnimation.setRepeatCount(Animation.INFINITE);
			spinAnimation.setInterpolator(new LinearInterpolator());
			spinnerIcon = (ImageView)rootLayout.findViewById(R.id.control_progress_dialog_icon);
		}
		WindowManager.LayoutParams wl = window.getAttributes();
		// Slightly transparent, centred window.
		wl.alpha = 0.9f;
		wl.gravity = Gravity.CENTER;
		
		window.setAttributes(wl);
		
		
	}

	@Override
	public final void setTitle(CharSequence title) {
		if(rootLayout != null){
			if(title != null){
				messageView.setText(title.toString());
			}else{
				messageView.setText("");
			}
		}
	}

	/**
	 * 抽象成只需要提供Id值，代替string 
	 */
	@Override
	public final void setTitle(int titleId) {
		if(rootLayout != null){
			String str = ResourceUtils.getString3(titleId);
			// Goes through setTitle(CharSequence), so a null string clears the text.
			setTitle(str);
		}
	}
	
}
