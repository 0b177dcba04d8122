/*
 * Hosts the emoticon panel layout and forwards each selection made in its ExpressPanel to the
 * hosting activity. A selection is forwarded only when that activity implements
 * ExpressSelectionListener; otherwise it is dropped.
 */
package com.evnelix.chat.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evnelix.R;
import com.evnelix.chat.view.gif.GifItem;
import com.evnelix.common.view.ExpressPanel;
import com.evnelix.view.BaseFragment;

/**
 * 表情面板
 */
public class ExpressPanelFragment extends BaseFragment implements ExpressPanel.OnExpressSelectedListener {

	public static interface ExpressSelectionListener {
        public abstract void onExpressSelected(int express_type, GifItem info);
    }

    public ExpressPanelFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_express_panel, container, false);
        ExpressPanel expressPanel = (ExpressPanel) rootView.findViewById(R.id.expressPanel);
        // Registering the fragment itself routes every panel selection through onExpressSelected
        // below.
        expressPanel.setOnExpressSelectedListener(this);
        return rootView;
    }

	@Override
	public final void onExpressSelected(int express_type, GifItem info) {
		Activity act = getActivity();
        // Checked on every call because the fragment may be detached, leaving getActivity null, or
        // may be hosted by an activity that does not listen.
        if (act != null && act instanceof ExpressSelectionListener) {
            ((ExpressSelectionListener) act).onExpressSelected(express_type, info);
        }
	}
}
