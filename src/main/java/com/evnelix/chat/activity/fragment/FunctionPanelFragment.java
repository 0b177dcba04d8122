/*
 * Builds a grid of function entries from parallel icon and title arrays. Taps are reported to the
 * hosting activity, if it implements OnFunctionSelectedListener, with the tapped position and that
 * entry's map. After the first layout, a listener measures one item, spreads the leftover width as
 * equal horizontal spacing and then unregisters itself. refreshItem lets a caller change an
 * entry's "new" value and rebind that cell in place.
 */
package com.evnelix.chat.activity.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.evnelix.R;
import com.evnelix.common.view.DeviceUtils;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.view.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 扩展功能列表面板
 */
public class FunctionPanelFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	public static interface OnFunctionSelectedListener {
		public void onFunctionSelected(int position, final Map<String, Object> data);
	}

	private GridView gridView;
	private SimpleAdapter adapter;

	/**
	 * Parallel with titleIds: index i of each array forms one grid entry, so both arrays must keep
	 * the same length and order.
	 */
	private final int[] iconIds = {
		R.drawable.ms_chat_open_gift,
		R.drawable.ms_chat_open_shipin,
		R.drawable.ms_chat_open_call,
		R.drawable.ms_chat_open_smallvideo,
		R.drawable.ms_chat_open_picture,
		R.drawable.ms_chat_paishe,
		R.drawable.ms_chat_open_sincere_private,
		R.drawable.ms_chat_open_game
	};

	private final int[] titleIds = {
		R.string.gift,
		R.string.video,
		R.string.phone,
		R.string.small_video,
		R.string.image,
		R.string.takevideo,
		R.string.private_truth_text,
		R.string.small_game
	};

	/**
	 * Maps one-to-one onto viewIds for SimpleAdapter: "logo" binds into logoImageView, "title"
	 * into titleTextView and "new" into newImageView.
	 */
	private final String[] typeKeys = {
		"logo",
		"title",
		"new"
	};
	private final int[] viewIds = {
		R.id.logoImageView,
		R.id.titleTextView,
		R.id.newImageView
	};

	public FunctionPanelFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_function_panel, container, false);
		gridView = (GridView) rootView.findViewById(R.id.functionGridView);
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < iconIds.length; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put(typeKeys[0], iconIds[i]);
			item.put(typeKeys[1], titleIds[i]);
			// Only entries 4 and 5 carry a value under the "new" key; every other entry has no
			// such key at all.
			if (i == 4) {
				item.put(typeKeys[2], -1);
			} else if (i == 5) {
				item.put(typeKeys[2], -1);
			}
			data.add(item);
		}
		adapter = new SimpleAdapter(getActivity(), data, R.layout.function_grid_item, typeKeys, viewIds);
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public final boolean setViewValue(View view, Object data, String textRepresentation) {
				boolean handled = false;
				if (view.getId() == R.id.titleTextView) {
					((TextView) view).setText((Integer) data);
					handled = true;
				}
				return handled;
			}
		});
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@TargetApi(16)
			@Override
			public final void onGlobalLayout() {
				// A fresh copy of the first item is inflated and measured UNSPECIFIED to get its
				// natural width, independent of the grid's current column width.
				View itemView = adapter.getView(0, null, gridView);
				int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				itemView.measure(widthMeasureSpec, heightMeasureSpec);
				int itemViewWidth = itemView.getMeasuredWidth();
				AppLogs.logWarnWithTag("FunctionPanelFragment", "itemViewWidth:" + itemViewWidth);
				// Spacing is (inner width − columns × item width) / (columns − 1), rounded by
				// adding 0.5. For example, width 720, no padding and 4 columns of 150 give (720 −
				// 600) / 3 = 40.
				int hor_spacing = (int) (((gridView.getWidth() - gridView.getPaddingLeft() - gridView.getPaddingRight()
					- gridView.getNumColumns() * itemViewWidth) / ((gridView.getNumColumns() - 1) * 1.0f)) + 0.5);
				AppLogs.logWarnWithTag("FunctionPanelFragment", "HorizontalSpacing:" + hor_spacing);
				gridView.setHorizontalSpacing(hor_spacing);
				// Removing the listener after its first run means the spacing is computed once;
				// removeGlobalOnLayoutListener is the older name used before API 16.
				if (DeviceUtils.isApi16OrLater()) {
					gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}
		});
		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Activity act = getActivity();
		if (act != null && act instanceof OnFunctionSelectedListener) {
			// SimpleAdapter.getItem returns the same map built in onCreateView, so the listener
			// receives the adapter's live entry, which can later be passed to refreshItem.
			@SuppressWarnings("unchecked") final Map<String, Object> map = (Map<String, Object>) adapter.getItem(position);
			((OnFunctionSelectedListener) act).onFunctionSelected(position, map);
		}
	}

	public final void refreshItem(int position, Map<String, Object> refreshData) {
		// The "new" value is changed in the given map before rebinding, so the map must be the
		// adapter's own entry for the change to show.
		refreshData.put(typeKeys[2], false);
		// getChildAt indexes on-screen children, so it matches the adapter position only while
		// item 0 is the first visible one; getView then rebinds that existing view in place.
		View view = gridView.getChildAt(position);
		adapter.getView(position, view, gridView);
	}
}
