package com.pelrimex.common.components;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.pelrimex.common.util.ScreenAdapter;

/**
 * 通用对话框
 */
public class CommonDialog extends Dialog {

	private final AbstractBaseActivity activity;

	public CommonDialog(AbstractBaseActivity act) {
		super(act);
		this.activity = act;
	}

	/**
	 * 准备对话框：去掉标题行，放入通用对话框内容布局(layout.common_dialog_content)
	 */
	public void prepare() {
		// requestWindowFeature must run before setContentView, so it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int layoutId = activity.getResourceId("layout.common_dialog_content");
		// -1 means the layout was not found. In that case, or when inflation fails, the dialog
		// keeps its default content.
		View content = layoutId == -1 ? null : activity.inflateView(layoutId);
		if (content != null) {
			setContentView(content);
		}
	}

	/**
	 * 应用通用样式：按屏幕比例设定宽度，点击外部可以关闭
	 */
	public void applyStyle() {
		getWindow().setLayout(ScreenAdapter.scaleWidth(320), ViewGroup.LayoutParams.WRAP_CONTENT);
		setCanceledOnTouchOutside(true);
	}
}
