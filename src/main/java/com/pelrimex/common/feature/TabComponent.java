/*
 * Builds a tab bar for an activity. initViews inflates layout.common_tab, resolves its inner
 * container, page container and button row, and replaces the activity's content with an empty
 * transparent layout. getContainers exposes the outer and inner containers, and addTabButton
 * appends equal-width ToggleButtons that each carry a TabButtonInfo as their tag. All buttons
 * share one TabClickListener, which either starts the target page as a separate activity or embeds
 * its window in the page container and moves the checked state there. Until initViews succeeds,
 * both getContainers and addTabButton return null.
 */
package com.pelrimex.common.feature;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.pelrimex.common.components.TabButtonInfo;
import com.pelrimex.common.util.IntentLauncher;

/**
 * 通用标签组件
 *
 */
public final class TabComponent extends Feature {
 
	/**
	 * 外部容器
	 */
	private LinearLayout outerContainer = null;
	
	/**
	 * 内部布局容器
	 */
	private LinearLayout innerContainer = null;

	/**
	 * 内容容器
	 */
	private LinearLayout tabViewContainer = null;

	/**
	 * Tab按钮容器
	 */
	private LinearLayout tabButtonContainer = null;

	/**
	 * Tab事件监听器
	 */
	private TabListener tabListener = null;

	/**
	 * 显示按钮的布局参数
	 */
	private LinearLayout.LayoutParams buttonParams=new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT);

	/**
	 * 构造TabComponent，并进行了初始化工作。
	 * 
	 * @param act
	 */
	public TabComponent(AbstractBaseActivity act) {
		super(act);
		// Width 0 with weight 1 makes the row split its width evenly among the buttons. For
		// example, four buttons in a 480-pixel row each get 120 pixels, since every button
		// receives a copy of these params.
		buttonParams.gravity=Gravity.CENTER;
		buttonParams.weight=1;
		buttonParams.setMargins(0, 0, 0, 0);
		// Field initializers, including clickListener = null, run before this body, so the
		// listener is created here for each instance, and every button added later shares it.
		if (clickListener == null) {
			clickListener = new TabClickListener();
		}
	}
	
	@Override
	public final int getFeatureType() {
		return 228;
	}

	@Override
	public final int getPriority() {
		return Integer.MIN_VALUE;
	}
	
	@Override
	public final Containers getContainers() {
		// Only the outer and inner containers are required here, so a later failure in initViews,
		// at the page or button container, still yields containers.
		Containers containers=null;
		if (this.outerContainer == null) {
			Log.e("PelrimexAndroidCommon",
					"没有找到包含有通用标签功能的外部容器。请确认通用标签功能初始化正常。");
		} else if (this.innerContainer == null) {
			Log.e("PelrimexAndroidCommon", "没有找到通用标签功能的内部容器。请确认通用标签功能初始化正常。");
		} else {
			containers= new Containers();
			containers.setOuterContainer(outerContainer);
			containers.setInnerContainer(innerContainer);
		}

		return containers;
	}

	@Override
	public final void initViews() {
		// Each step runs only while success is still true, so the first missing resource or view
		// stops the chain and leaves the later fields null.
		boolean success = true;
		int resId = activity.getResourceId("layout.common_tab");
		if (resId == -1) {
			Log.d("PelrimexAndroidCommon", this.getClass().getSimpleName()
					+ " : 无法找到通用标签的布局文件ID：(layout.common_tab)，"
					+ "不能初始化可能存在的组件。");
			success = false;
		}
		if (success) {
			outerContainer = (LinearLayout) activity.inflateLayout(resId);
			if (outerContainer == null) {
				Log.d("PelrimexAndroidCommon", this.getClass().getSimpleName()
						+ " : 无法根据布局文件创建通用标签的容器：(layout.common_tab)");
				success = false;
			}
		}

		if (success) {
			resId = activity.getResourceId("R.id.commontab_innerContainer");
			if (resId == -1) {
				Log.d("PelrimexAndroidCommon",
						this.getClass().getSimpleName()
								+ " : " + "无法找到通用标签的内部容器ID："
								+ "(R.id.commontab_innerContainer)。");
				success = false;
			}
		}
		if (success) {
			// The lookups search the inflated tree rather than the activity, because initViews
			// never attaches that tree to the activity.
			innerContainer = (LinearLayout) outerContainer.findViewById(resId);
			if (innerContainer == null) {
				Log.d("PelrimexAndroidCommon",
						this.getClass().getSimpleName() + " : " + "无法根据通用标签的内部容器ID找到对应的控件："
								+ "(R.id.commontab_innerContainer)");
				success = false;
			}
		}

		if (success) {
			resId = activity.getResourceId("R.id.commontab_TabViewContainer");
			if (resId == -1) {
				Log.d("PelrimexAndroidCommon",
						this.getClass().getSimpleName()
								+ " : " + "无法找到通用Tab显示内容的容器ID：(R.id.commontab_TabViewContainer)。");
				success = false;
			}
		}if (success) {
			tabViewContainer = (LinearLayout) outerContainer
					.findViewById(resId);
			if (tabViewContainer == null) {
				Log.d("PelrimexAndroidCommon",
						this.getClass().getSimpleName()
								+ " : " + "无法根据通用Tab显示内容容器ID找到对应的控件："
								+ "(R.id.commontab_TabViewContainer)");
				success = false;
			}
		}

		if (success) {
			resId = activity.getResourceId("R.id.commontab_TabButtonContainer");
			if (resId == -1) {
				Log.d("PelrimexAndroidCommon",
						this.getClass().getSimpleName()
								+ " : " + "无法找到通用Tab按钮的容器ID：(R.id.commontab_TabButtonContainer)。");
				success = false;
			}
		}
		if (success) {
			tabButtonContainer = (LinearLayout) outerContainer
					.findViewById(resId);
			if (tabButtonContainer == null) {
				Log.d("PelrimexAndroidCommon",
						this.getClass().getSimpleName()
								+ " : " + "无法根据通用Tab按钮容器ID找到对应的控件："
								+ "(R.id.commontab_TabButtonContainer)");
				success = false;
			}
		}
		
		if(success){
			tabButtonContainer.setOrientation(LinearLayout.HORIZONTAL); 
		}
		
		//设置Activity的布局
		LinearLayout empty=new LinearLayout(activity);
		empty.setBackgroundColor(Color.TRANSPARENT);
		activity.setContentView(empty);
	}

	/**
	 * 添加一个标签按钮
	 * 
	 * @param text 按钮文字
	 * @param tabInfo 按钮的跳转信息
	 * @return 添加的按钮，标签按钮容器不存在时返回null
	 */
	public final ToggleButton addTabButton(CharSequence text, TabButtonInfo tabInfo) {
		if (tabButtonContainer == null) {
			Log.w("PelrimexAndroidCommon", "通用标签没有初始化成功，无法添加标签按钮。");
			return null;
		}
		ToggleButton button = new ToggleButton(activity);
		button.setText(text);
		button.setTextOn(text);
		button.setTextOff(text);
		// The tag is the only link from a button to its target; the click listener reads it back
		// and ignores the click when it is null.
		button.setTag(tabInfo);
		button.setOnClickListener(clickListener);
		// Each button gets its own copy of the params, so a later change to one button's params
		// does not affect the others.
		tabButtonContainer.addView(button, new LinearLayout.LayoutParams(buttonParams));
		return button;
	}

	

	@Override
	public final void onStop() {
		if (this.tabListener != null && this.tabButtonContainer != null) {
			int count = this.tabButtonContainer.getChildCount();
			for (int i = 0; i < count; i++) {
				this.tabButtonContainer.getChildAt(i);
			}
		}
	}

	/**
	 * Only the embedded-page path sets this, so a tab that launches a separate activity never
	 * becomes the checked tab or unchecks the current one.
	 */
	private CompoundButton selectedButton = null;

	/**
	 * 点击标签事件监听器
	 */
	private TabClickListener clickListener = null;

	/**
	 * 标签按钮的事件监听器<br>
	 * 当点击标签按钮的时候。如果按钮设置了Click事件监听器，那么将会触发，并根据设定的跳转信息(TabButtonInfo实体)。
	 * 当点击标签时的效果如下：<br>
	 * 当选中标签按钮的时候，会启动对应的跳转页面。其跳转规则如下：<br>
	 * 若跳转方式为Activity，则启动跳转页面。是否关闭当前界面则由配置决定。<br>
	 * 若跳转方式非Activity，则启动对应的跳转页面，并放置在Tab内容的容器中
	 * 
	 */
	private final class TabClickListener implements View.OnClickListener {

		@Override
		public final void onClick(View view) {
			if (view instanceof ToggleButton) {
				ToggleButton btnTabButton = (ToggleButton) view;
				// 撤销点击造成的选中状态切换
				btnTabButton.setChecked(!btnTabButton.isChecked());
				TabButtonInfo tabInfo = (TabButtonInfo) btnTabButton.getTag();
				if (tabInfo == null) {
					Log.w("PelrimexAndroidCommon",
							"按钮没有设置Tag，请确认按钮配置(页面跳转信息)正确!");
					return;
				}
				if (tabInfo.getClickListener() != null) {
					tabInfo.getClickListener().onClick(btnTabButton);
				}

				Class<?> activityClass = tabInfo.getPageClass();
				if (activityClass != null) {
					if (tabInfo.isActivityLaunch()) {
						//存在附加参数的情况——这个状况下新建一个Intent，并把Extra数据包放入启动器。
						if (tabInfo.getExtras() != null) {
							// The Intent is built here so the extras can be attached.
							// startActivity is called before the shouldFinish check, so the new
							// page starts before this activity finishes.
							Activity activity = TabComponent.this.activity;
							boolean shouldFinish = tabInfo.shouldFinish();
							Bundle extra = tabInfo.getExtras();
							Intent intent = new Intent();
							intent.setClass(activity, activityClass);

							//如果没有附加数据包则数据包为空，不为空则添加到启动器中。
							if (extra != null) {
								intent.putExtras(extra);
							}

							activity.startActivity(intent);
							if (shouldFinish) {
								activity.finish();
							}
						} else {
							//默认的启动方式——用通用的方法启动Activity、
							IntentLauncher.launchActivity(activity, activityClass,
									tabInfo.shouldFinish());
						}

					} else {
						//非重载式启动，Activity会被当做普通的布局元素，而非真实窗体。
						Intent intent = new Intent(activity, activityClass);
						// The embedded page is started through the activity's local activity
						// manager and keyed by its class's simple name, so two page classes
						// sharing a simple name map to one entry.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						if (tabInfo.getExtras() != null) {
							intent.putExtras(tabInfo.getExtras());
						}
						LayoutAnimationController TabViewParams  = new LayoutAnimationController(
								AnimationUtils.loadAnimation(activity,
										AbstractBaseActivity
												.getAnimationId()));
						tabViewContainer.setLayoutAnimation(TabViewParams);
						tabViewContainer.startLayoutAnimation();
						// Old page views are removed before the new decor view is added, so the
						// container holds one page that fills it in both directions.
						tabViewContainer.removeAllViews();
						tabViewContainer.addView(activity
								.getLocalActivityManager().startActivity(
										activityClass.getSimpleName(), intent)
								.getDecorView(),
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.FILL_PARENT);

						if (btnTabButton != null) {
							// Unchecking the previous button first keeps at most one tab checked;
							// clicking the tab that is already selected unchecks and then rechecks
							// the same button.
							if (selectedButton != null) {
								selectedButton.setChecked(false);
							}
							btnTabButton.setChecked(true);
							selectedButton = btnTabButton;
						}

					}
				} else {
					// With no page class, the click only runs the custom listener, and it finishes
					// the activity when the info asks for an activity launch that finishes.
					if (tabInfo.isActivityLaunch() && tabInfo.shouldFinish()) {
						TabComponent.this.activity.finish();
					}
				}
			}
		}

	}

	public static abstract class TabListener {
	}

}
