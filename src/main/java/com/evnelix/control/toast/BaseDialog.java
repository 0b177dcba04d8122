/*
 * Dialog base that applies the mydialog style and keeps the context and window so subclasses can
 * change window layout parameters after construction.
 */
package com.evnelix.control.toast;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.evnelix.R;

public class BaseDialog extends Dialog {
	
	protected Context context;
	
	protected Window window = null;
	protected Object holder = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public final void setWindowParams(WindowManager.LayoutParams wl)
	{
		// window is filled by the constructor from getWindow().
		window.setAttributes(wl);
	}

	public BaseDialog(Context context) {
		super(context,R.style.mydialog);
		this.context = context;
		window = getWindow();
	}


}
