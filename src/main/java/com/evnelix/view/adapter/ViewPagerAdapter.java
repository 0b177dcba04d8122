/*
 * Supplies a fixed list of prebuilt page views to a ViewPager, using each view as its own page
 * key.
 */
package com.evnelix.view.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.evnelix.view.BaseActivity;

import java.util.List;

public final class ViewPagerAdapter extends PagerAdapter{
	
	private List<View> pages;
	private BaseActivity activity;
	public ViewPagerAdapter(List<View>data,BaseActivity activity){
		pages = data;
		this.activity = activity;
	}
	
	/** 
	 * 得到item的总数 
	 * 
	 */
	@Override
	public int getCount() {
		return pages.size();
	}

	/** 
	 * 当前的view是否和key相同 
	 * 
	 */
	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// This works because instantiateItem returns the view itself as the key.
		return arg0 == arg1;
	}
	
	/** 
	 * 始终返回 POSITION_NONE，数据变化时重新创建所有页面 
	 */  
	@Override  
	public int getItemPosition(Object object) {  
	    return POSITION_NONE;  
	}
	
	/** 
	 * 将当前的view添加到ViewGroup容器中，并且返回当前view对应的key,可以是任意值，也可以是view 
	 * 
	 * @param container 
	 *            容器 
	 * @param position 
	 *            要实例化的view对应的位置 
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ViewPager viewPager = (ViewPager) container;
		// addView throws if the view already has a parent, so a page must be removed by
		// destroyItem before it is added again.
		viewPager.addView(pages.get(position));
		return pages.get(position);
	}
	

	/** 
	 *  
	 * 将当前view在ViewPager容器中移除 
	 *  
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
	
	 
}
