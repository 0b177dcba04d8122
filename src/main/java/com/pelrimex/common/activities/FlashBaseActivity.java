package com.pelrimex.common.activities;

/**
 * Flash(启动画面)页面的基类
 * <br>
 * 自带Flash功能点(226)：在后台线程调用initialize()，显示时间到了并且isInitialized()之后
 * 跳转到getNextActivity()指定的页面；getNextActivity()返回null时退出系统。
 */
public abstract class FlashBaseActivity extends AbstractBaseActivity {

	@Override
	protected int[] getFeatureTypes() {
		// Only the Flash feature is created. An override must keep 226, or the timed jump to
		// getNextActivity() does not happen.
		return new int[] { 226 };
	}

	/**
	 * 初始化操作，在后台线程中执行
	 */
	public abstract void initialize();

	/**
	 * 初始化是否完成
	 */
	public abstract boolean isInitialized();

	/**
	 * 显示结束后跳转的页面
	 */
	public abstract Class getNextActivity();
}
