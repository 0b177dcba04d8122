/*
 * Supplies an ad-hosting layout to the activity. getContainers inflates layout.adv_model, finds
 * the content container inside it, and returns the layout as the outer container and the content
 * container as the inner one; it returns null when a resource or view is missing. onDestroy looks
 * up the top and bottom ad views by id. It matches their runtime class names as strings and calls
 * cleanup methods on known ad SDK classes through Reflection, so the code does not import those
 * SDK classes.
 */
package com.pelrimex.common.feature;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.pelrimex.common.util.Reflection;

import java.util.ArrayList;

/**
 * 通用广告组件
 *
 */
public final class AdLayoutComponent extends Feature {

	/**
	 * Declared as ViewGroup, but its only assignment casts the inflated root to LinearLayout, so a
	 * root of another type throws ClassCastException in getContainers.
	 */
	private ViewGroup adLayout = null;
	private LinearLayout contentContainer = null;
	
	/**
	 * 构造AdLayoutComponent。
	 * 
	 * @param act
	 */
	public AdLayoutComponent(AbstractBaseActivity act) {
		super(act);

	}

	@Override
	public final int getFeatureType() {
		return 225;
	}

	@Override
	public final void onDestroy() {
		// Either lookup may return null when the current layout lacks that id; the loop below
		// skips those entries.
		ArrayList<View> views = new ArrayList<View>();
		View adViewTop = this.activity.findViewById(this.activity
				.getResourceId("R.id.model_adViewTop"));
		View adViewBottom = this.activity.findViewById(this.activity
				.getResourceId("R.id.model_adViewBottom"));
		views.add(adViewTop);
		views.add(adViewBottom);

		// One try covers the whole loop, so an exception from the first view's cleanup is logged
		// and the second view is never cleaned up.
		try {
			for (View adView : views) {
				if (adView != null) {
					if (adView.getClass().getName()
							.equals("com.adwo.adsdk.AdwoAdView")) {
						Reflection.invoke(adView, "finalize", null);
					}
					if (adView.getClass().getName()
							.equals("com.guohead.sdk.GuoheAdLayout")) {
						String target = "com.guohead.sdk.GuoheAdManager";
						String method = "finish";
						// The manager's finish call receives the activity.
						Object[] params = { this.activity };
						Reflection.invoke(target, method, params);
					}
					if (adView.getClass().getName()
							.equals("com.admogo.AdMogoLayout")) {
						String target = "com.admogo.AdMogoManager";
						String method = "clear";

						Object[] params = {};
						Reflection.invoke(target, method, params);
					}
				}
			}
		} catch (Exception e) {
			Log.w("PelrimexAndroidCommon", "析构可能存在的控件时发生错误。", e);
		}
	}

	@Override
	public final int getPriority() {
		return Integer.MAX_VALUE;
	}

	@Override
	public final Containers getContainers() {
		
		// 任一容器尚未创建时需要重新初始化
		Object[] containers = { adLayout, contentContainer };
		// Both fields are kept after a full success, so later calls skip inflation. After a
		// partial failure adLayout may already be set, and the next call inflates a fresh layout
		// and overwrites it.
		boolean initFailed = false;
		for (Object container : containers) {
			if (Reflection.isNull(container)) {
				initFailed = true;
				break;
			}
		}
		if (initFailed) {
			boolean success = true;
			int layouts = activity.getResourceId("layout.adv_model");
			// -1 is the value this code treats as a resource name that could not be resolved.
			if (layouts == -1) {
				Log.d("PelrimexAndroidCommon", this.getClass().getName()
						+ " : 无法找到广告通用配置ID：(layout.adv_model)，广告创建失败！");
				success = false;
			}
			if (success) {
				adLayout = (LinearLayout) activity.inflateLayout(layouts);
				if (adLayout == null) {
					Log.d("PelrimexAndroidCommon", this.getClass().getName()
							+ " : 无法根据广告通用配置ID找到对应控件：(layout.adv_model)，广告创建失败！");
					success = false;
				}
			}
			if (success) {
				int containerId = activity
						.getResourceId("id.model_layoutContentContainer");
				if (containerId == -1) {
					Log.d("PelrimexAndroidCommon", this.getClass().getName()
							+ " : 无法找到缩小后的内容容器ID："
							+ "(id.model_layoutContentContainer)，广告创建失败！");
					success = false;
				}
				if (success) {
					contentContainer = (LinearLayout) adLayout
							.findViewById(containerId);
					if (contentContainer == null) {
						Log.d("PelrimexAndroidCommon",
								this.getClass().getName()
										+ " : 无法根据容器ID找到对应控件："
										+ "(id.model_layoutContentContainer)，广告创建失败！");
						success = false;
					}
				}
			}
			if (!success) {
				return null;
			}
		}
		Containers result = new Containers();
		result.setOuterContainer(adLayout);
		result.setInnerContainer(contentContainer);
		return result;
	}
}
