/*
 * Base class for ranking list screens. It reads the ranking type name from the arguments and
 * inflates a pull-to-refresh list. It registers the subclass itself as the list's refresh and
 * item-click listener. Subclasses implement the OnRefreshListener2 and item-click methods and
 * reach the list through getListView.
 */
package com.evnelix.ranking.views.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.evnelix.R;
import com.evnelix.common.CommonHelper;
import com.evnelix.common.view.pulltorefresh.library.PullToRefreshBase;
import com.evnelix.common.view.pulltorefresh.library.PullToRefreshListView;
import com.evnelix.view.fragment.BaseFragment;

import java.lang.ref.WeakReference;

public abstract class BaseRankingListFragment extends BaseFragment 
implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    protected String rankingTypeName;
    
    private WeakReference<PullToRefreshListView> listRef;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle must be set before onCreate runs. A missing key leaves
        // rankingTypeName null.
        rankingTypeName = getArguments().getString("rankingTypeName");
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ptr_list, container, false);
        PullToRefreshListView mPTRListView = (PullToRefreshListView) view
                .findViewById(R.id.pull_refresh_list);
        // With (false, true), image loading keeps running during touch scrolling and pauses only
        // during flings.
        mPTRListView.setOnScrollListener(new  PauseOnScrollListener(CommonHelper.imageLoader, false, true));
        mPTRListView.setOnRefreshListener(this);
        mPTRListView.setOnItemClickListener(this);
        // The list is held through a WeakReference, so this field does not keep it alive.
        // getListView returns null before onCreateView runs or after the list has been collected.
        listRef = new WeakReference<PullToRefreshListView>(mPTRListView);
        return view;
    }
    
    protected final PullToRefreshListView getListView() {
        return listRef != null ? listRef.get() : null;
    } 
}
