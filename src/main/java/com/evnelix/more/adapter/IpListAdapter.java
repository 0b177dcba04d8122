/*
 * Shows a list of IP address strings, one TextView row per string, inflated from setiplayout and
 * recycled through a tagged view holder. getView reads each row through getItem, so the count, the
 * items and the rows all come from the same list, and a null list gives zero rows.
 */
package com.evnelix.more.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evnelix.R;
import com.evnelix.common.util.ConstellationUtils;

import java.util.ArrayList;
import java.util.List;

public final class IpListAdapter extends BaseAdapter {
	
	private ArrayList<String> ipList;
	private LayoutInflater inflater;
	private Context context;
	private IpViewHolder holder;
	
	public IpListAdapter(Context context, List<String> list) {
		this.context = context;
		// The cast requires callers to pass an ArrayList or null; any other List implementation
		// throws ClassCastException here.
		this.ipList = (ArrayList<String>) list;
	}

	@Override
	public int getCount() {
		return ipList != null ? ipList.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return ipList != null ? ipList.get(arg0) : null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int i, View oldView, ViewGroup arg2) {
		if (oldView == null) {
			inflater = (LayoutInflater)
					context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			oldView = inflater.inflate(R.layout.setiplayout, null);
			holder = new IpViewHolder();
			holder.textView = (TextView) oldView.findViewById(R.id.textview);
			oldView.setTag(holder);
		} else {
			holder = (IpViewHolder) oldView.getTag();
		}
		String ip = (String) getItem(i);
		if (holder.textView != null
				&& !ConstellationUtils.isBlank(ip)) {
			holder.textView.setText(ip);
		}
		return oldView;
	}
	
	private static final class IpViewHolder {
		private TextView textView;
	}

}
