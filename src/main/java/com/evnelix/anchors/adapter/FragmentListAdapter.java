/*
 * Serves fragments from a list to a pager, one page per fragment.
 */
package com.evnelix.anchors.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.List;

/**
 * 
 * 主播Fragment 容器的Fragment列表适配器
 *
 */
public final class FragmentListAdapter extends FragmentStatePagerAdapter {
	
	List<Fragment> fragments;
	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();

	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager discard and rebuild every page on notifyDataSetChanged, so
		// list changes always show.
		return POSITION_NONE;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// An IllegalStateException from the base class while removing a fragment is swallowed, so
		// the pager keeps running.
		try {
			super.destroyItem(container, position, object);
		} catch (IllegalStateException e) {

		}

	}

	protected FragmentListAdapter() {
		super(null);
	}
}
