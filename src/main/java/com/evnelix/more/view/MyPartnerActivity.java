/*
 * Shows the partner list in pages of 20, with pull-down to reload, pull-up to load more, and a tap
 * to open a friend's detail. Both pulls change pageOffset and call initTitleBar, which starts a
 * PartnerListLoadTask. Its result arrives in onResult under task id 1, which replaces or appends
 * adapter data depending on pageOffset and ends the refresh animation.
 */
package com.evnelix.more.view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.evnelix.R;
import com.evnelix.common.view.pulltorefresh.library.PullToRefreshBase;
import com.evnelix.common.view.pulltorefresh.library.PullToRefreshListView;
import com.evnelix.control.init.ActivityLauncher;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.more.adapter.MyPartnerAdapter;
import com.evnelix.more.entity.MyPartner;
import com.evnelix.more.task.PartnerListLoadTask;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyPartnerActivity extends BaseActivity implements TaskCallback {

	 private PullToRefreshListView pullToRefreshList;
	 
	 private ListView listView;
	 
	 private Button backButton;
	 
	 private MyPartnerAdapter partnerAdapter;
	 
	 /**
	  * Index of the first row requested. Pull-up steps it by pageSize and pull-down resets it to
	  * 0.
	  */
	 private int pageOffset = 0;
	 
	 private int pageSize = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_partner);
		
		backButton = (Button) findViewById(R.id.leftButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		pullToRefreshList = (PullToRefreshListView) findViewById(R.id.my_partner_list);
        listView = pullToRefreshList.getRefreshableView();
        pullToRefreshList.enablePullToRefresh();
        pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
          @Override
          public void onPullDownToRefresh() {
        	  pageOffset = 0;
        	  initTitleBar();
          }

          @Override
          public void onPullUpToRefresh() {
        	  // Example: after the first page, the offset goes from 0 to 20 and the next 20 rows
        	  // are requested.
        	  pageOffset += pageSize;
        	  initTitleBar();
          }
        });
        pullToRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
        
        listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setFadingEdgeLength(0);
		listView.setBackgroundColor(Color.TRANSPARENT);
		listView.setDivider(null);
		
		partnerAdapter = new MyPartnerAdapter(this);
		listView.setAdapter(partnerAdapter);
		initTitleBar();
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracts one from the list position before indexing partners, so the row at
				// position 1 opens the first partner.
				MyPartner partner = partnerAdapter.getPartners().get(position - 1);
				if (partner != null) {
                    ActivityLauncher.openFriendDetail(MyPartnerActivity.this, partner.getUserid());
				}
			}
		});
	}

	/**
	 * Starts the partner load with the user id, offset and page size as strings, e.g. "20" and
	 * "20" for the second page. Results come back through onResult.
	 */
	private void initTitleBar() {
		PartnerListLoadTask task = new PartnerListLoadTask(this);
		task.executeTask(new String[] {ApplicationBase.loginInfo.getUserid(), pageOffset + "", pageSize + ""});
	}

	@Override
	public void onResult(int taskID, Map<String, Object> map) {
		if (taskID == 1) {
			List<MyPartner> partners = (ArrayList<MyPartner>) map.get("list"); 
			if (partners != null && partners.size() > 0) {
				// Offset 0 means a fresh first page, so the list is replaced and pagingState set
				// to 2; later pages are appended and set it to 1.
				if (pageOffset == 0) {
					partnerAdapter.setPartners(partners);
					PullToRefreshListView.pagingState = 2;
				} else {
					partnerAdapter.appendPartners(partners);
					PullToRefreshListView.pagingState = 1;
				}
			} else {
				// An empty or missing page undoes the pull-up step, e.g. from 40 back to 20, so
				// the next pull-up asks for the same offset again.
				if (pageOffset > 0) {
					pageOffset -= pageSize;
				}
			} 
			// Runs on every task-1 result, empty or not, so the refresh indicator stops.
			pullToRefreshList.onRefreshComplete();
		}
	}
}
