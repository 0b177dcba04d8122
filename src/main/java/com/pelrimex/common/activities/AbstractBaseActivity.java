package com.pelrimex.common.activities;

import android.app.ActivityGroup;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrimex.common.context.AppContext;
import com.pelrimex.common.feature.Feature;
import com.pelrimex.common.feature.FeatureFactory;
import com.pelrimex.common.util.UiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 所有功能点页面的基类
 * <br>
 * 子类在getFeatureTypes()中给出需要的功能点类型(224标题、225广告、226 Flash、228标签)。
 * 功能点在onCreate中创建并按优先级从高到低初始化；setContentView时页面内容由优先级低的功能点
 * 容器开始，逐层放入各功能点的内部容器中。生命周期和消息都会转发给每个功能点。
 */
public abstract class AbstractBaseActivity extends ActivityGroup {

	/** 页面拥有的功能点，按优先级从高到低排列 */
	private final ArrayList<Feature> features = new ArrayList<Feature>();

	/** 把消息分发给各个功能点 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A copy is iterated, so a change to the list while a message is handled does not
			// break the loop.
			for (Feature feature : new ArrayList<Feature>(features)) {
				feature.handleMessage(msg);
			}
		}
	};

	/**
	 * 页面需要的功能点类型，默认没有
	 */
	protected int[] getFeatureTypes() {
		return new int[0];
	}

	/**
	 * 获取页面上指定类型的功能点
	 * 
	 * @param type 功能点类型
	 * @return 功能点，没有时返回null
	 */
	public final Feature getFeature(int type) {
		for (Feature feature : features) {
			if (feature.getFeatureType() == type) return feature;
		}
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is set before any feature is created.
		AppContext.currentActivity = this;
		for (int type : getFeatureTypes()) {
			Feature feature = FeatureFactory.getInstance().createFeature(type, this);
			// A type the factory cannot make is logged and skipped, and the page still opens.
			if (feature != null) {
				features.add(feature);
			} else {
				Log.w("PelrimexAndroidCommon", getClass().getName() + " : 无法创建类型为" + type + "的功能点。");
			}
		}
		// Descending priority. Collections.sort is stable, so equal priorities keep the order of
		// getFeatureTypes().
		Collections.sort(features, new Comparator<Feature>() {
			@Override
			public int compare(Feature a, Feature b) {
				return Integer.compare(b.getPriority(), a.getPriority());
			}
		});
		// initViews runs after sorting, so the highest priority feature goes first.
		for (Feature feature : features) {
			feature.initViews();
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		// inflateLayout gives null on failure. That null is then dereferenced in
		// setContentView(View).
		setContentView(inflateLayout(layoutResID));
	}

	@Override
	public void setContentView(View view) {
		// 从优先级最低的功能点开始，把内容放进内部容器，再以外部容器作为新的内容
		for (int i = features.size() - 1; i >= 0; i--) {
			Feature.Containers containers = features.get(i).getContainers();
			// A feature without both containers does not wrap the content.
			if (containers == null || containers.getInnerContainer() == null || containers.getOuterContainer() == null) continue;
			ViewGroup inner = containers.getInnerContainer();
			// A view can have only one parent. addView throws IllegalStateException unless the
			// view is detached first.
			if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
			inner.removeAllViews();
			inner.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// The outer container becomes the content for the next higher priority. With
			// priorities 3 and 1, the content goes into 1's inner container, 1's outer goes into
			// 3's inner, and 3's outer is shown.
			view = containers.getOuterContainer();
		}
		// The final view may still be attached from an earlier call.
		if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
		super.setContentView(view);
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		for (Feature feature : features) {
			feature.setTitle(title);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppContext.currentActivity = this;
		for (Feature feature : features) {
			feature.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		for (Feature feature : features) {
			feature.onPause();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		for (Feature feature : features) {
			feature.onStop();
		}
	}

	@Override
	protected void onDestroy() {
		// Features are destroyed before pending messages are dropped and before super.onDestroy().
		for (Feature feature : features) {
			feature.onDestroy();
		}
		// Drops every queued message, delayed 192 timeouts included, so no feature receives a
		// message after destruction.
		handler.removeCallbacksAndMessages(null);
		// The reference is cleared only if it still points here, so a page that has since taken
		// its place is kept.
		if (AppContext.currentActivity == this) AppContext.currentActivity = null;
		super.onDestroy();
	}

	/**
	 * 根据资源的字符串标识(如"layout.common_title"、"R.id.xxx")获取资源ID
	 * 
	 * @return 资源ID，找不到时返回-1
	 */
	public final int getResourceId(String strId) {
		return UiUtils.getResourceId(strId, getPackageName());
	}

	/**
	 * 根据布局ID创建视图
	 * 
	 * @return 视图，创建失败时返回null
	 */
	public final View inflateLayout(int layoutId) {
		try {
			return LayoutInflater.from(this).inflate(layoutId, null);
		} catch (Exception e) {
			Log.w("PelrimexAndroidCommon", "无法根据布局ID创建视图：" + layoutId, e);
			return null;
		}
	}

	/**
	 * 同inflateLayout
	 */
	public final View inflateView(int layoutId) {
		return inflateLayout(layoutId);
	}

	/**
	 * 发送消息给所有功能点
	 */
	public final void sendMessage(int what) {
		handler.sendEmptyMessage(what);
	}

	/**
	 * 移除尚未处理的消息
	 */
	public final void removeMessages(int what) {
		handler.removeMessages(what);
	}

	/**
	 * 在指定时间后发送超时检查消息(192)
	 */
	public final void scheduleTimeout(long delayMillis) {
		// Every feature receives 192. Each call queues another one.
		handler.sendEmptyMessageDelayed(192, delayMillis);
	}

	/**
	 * 退出系统：结束当前页面
	 */
	public void exitSystem() {
		finish();
	}

	/**
	 * 标签页切换时内容的动画
	 */
	public static int getAnimationId() {
		return android.R.anim.fade_in;
	}
}
