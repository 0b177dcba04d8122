/*
 * Shows the user's blacklist in a list, first from the copy UserFacade keeps locally and then from
 * a BlackListLoadTask whose result replaces it. A long press opens a menu that starts a delete
 * task or an unblock task for the pressed user, and a tap opens that user's detail screen. Results
 * come back through onResult, keyed by task id, which closes the wait dialog and updates the
 * shared blackList and the adapter. For loads and unblocks it also writes the change back into
 * UserFacade. The chosen user stays in selectedUser between the menu and the result.
 */
package com.evnelix.more.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorrerel.http.NetState;
import com.evnelix.R;
import com.evnelix.common.dialog.DialogMenuItem;
import com.evnelix.common.dialog.MenuDialog;
import com.evnelix.common.dialog.WaitDialog;
import com.evnelix.control.toast.DialogUtil;
import com.evnelix.more.adapter.BlackListAdapter;
import com.evnelix.more.task.BlackListLoadTask;
import com.evnelix.more.task.CancelBlackListTask;
import com.evnelix.more.task.RemoveBlackListTask;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.entity.UserBaseInfo;
import com.evnelix.nearby.view.UserInfoDetailActivity;
import com.evnelix.user.api.UserFacade;
import com.evnelix.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 黑名单
 */
public class BlackListActivity extends BaseActivity implements View.OnClickListener,TaskCallback{

	private ListView blackListView;
	private ArrayList<UserBaseInfo> blackList = new ArrayList<UserBaseInfo>();
	private BlackListAdapter adapter;
	private RelativeLayout emptyLayout;
	
	private Button backButton;
	
	/**
	 * Sent to the load task as the strings "0" and "1000", in that order.
	 */
	private int offset = 0;
	private int limit = 1000;
	
	UserFacade userStore=new UserFacade();
	
	WaitDialog loadingDialog3;
	
	/**
	 * Passed as the isBlackList extra to the detail screen on a tap; nothing here changes it.
	 */
	int isBlackListMode=1;
	/**
	 * Set on each long press and read again in onResult, so it must still name the chosen user
	 * when the delete or unblock result arrives.
	 */
	UserBaseInfo selectedUser =null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_black_list);
		
		blackList.clear();
		// Shows the locally kept blacklist at once while the load task runs.
		blackList = UserFacade.getBlacklist();
		
		BlackListLoadTask loadTask=new BlackListLoadTask(BlackListActivity.this);
		String userid[]={String.valueOf(offset), String.valueOf(limit)};
		loadTask.startTask(userid);
		
		emptyLayout = (RelativeLayout) findViewById(R.id.block_not_person);
		backButton = (Button) findViewById(R.id.leftButton);
		
		emptyLayout = (RelativeLayout) findViewById(R.id.block_not_person);
		blackListView = (ListView) findViewById(R.id.block_persons);
		// The adapter starts with the same list object as blackList, so in-place changes made in
		// onResult show after notifyDataSetChanged.
		adapter = new BlackListAdapter(this, blackList);
		blackListView.setAdapter(adapter);
		blackListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				selectedUser = (UserBaseInfo) parent.getItemAtPosition(position);
    	    	MenuDialog customizeMenu= new MenuDialog(BlackListActivity.this);
	    		List<DialogMenuItem> dialogsItems = new ArrayList<DialogMenuItem>();
	    		// Menu ids drive the switch below: id 2 (取消拉黑, unblock) is added first and id 1
	    		// (删除, delete) second.
	    		DialogMenuItem dialogsItemInfo2 = new DialogMenuItem(2, "取消拉黑"); 
	    		DialogMenuItem dialogsItemInfo1 = new DialogMenuItem(1, "删除"); 
	    		
	    		dialogsItems.add(dialogsItemInfo2);
            	dialogsItems.add(dialogsItemInfo1);
	            
	            customizeMenu.setItems(dialogsItems);
	            
	            customizeMenu.setTitle(selectedUser.getNickname());
	            customizeMenu.setItemListener(new MenuDialog.ItemSelectListener() {

	            @Override
	                public void onItemSelected(int id,MenuDialog thisDiaLogs) {
	            	String userid = "";
	                switch (id) {
		                case 1:
		                	
		                	// Checked before the wait dialog is created, so a tap without a
		                	// connection shows only the toast and leaves no dialog open.
		                	if(!NetState.checkNetConnection()){
								DialogUtil.showToast(BlackListActivity.this, null, "网络异常，请检查网络", Toast.LENGTH_LONG);
								return;
							}
		                	// Kept in a field so onResult can dismiss it when the task answers.
		                	loadingDialog3 = new WaitDialog(BlackListActivity.this);
		                	loadingDialog3.showMessage("正在删除...");
		                	
		                	userid=selectedUser.getUserid();
		               	 	RemoveBlackListTask removeTask=new RemoveBlackListTask(BlackListActivity.this);
		               	 	String userids[]={userid};
		               	 	removeTask.startTask(userids);
		                    	
		                break;
		                case 2:
		                	
		                	if(!NetState.checkNetConnection()){
								DialogUtil.showToast(BlackListActivity.this, null, "网络异常，请检查网络", Toast.LENGTH_LONG);
								return;
							}
		                	loadingDialog3 = new WaitDialog(BlackListActivity.this);
		                	loadingDialog3.showMessage("正在取消...");
		                	userid=selectedUser.getUserid();
		                	CancelBlackListTask removeTask2=new CancelBlackListTask(BlackListActivity.this);
		               	 	String userids2[]={userid};
		               	 	removeTask2.startTask(userids2);
		                break;
		               
	                	}
	                }
	        	});
	            customizeMenu.show();
				
				// Returning true consumes the long press, so the item click listener does not also
				// fire for it.
				return true ;
			}
		});	
		blackListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				UserBaseInfo BlackInfo = (UserBaseInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent(BlackListActivity.this,UserInfoDetailActivity.class);
				intent.putExtra("isBlackList", isBlackListMode);
				intent.putExtra("userid",BlackInfo.getUserid());
			    startActivity(intent);
			}
		});
	}
    /**
     * Runs after onCreate and again each time this screen returns to the front, reloading the
     * local blacklist and resetting the adapter. With zero entries, the empty layout replaces the
     * list.
     */
    @Override
    protected void onResume() {
        blackList.clear();
        blackList = UserFacade.getBlacklist();
        adapter.setItems(blackList);
    	blackListView.setAdapter(adapter);
    	
        adapter.notifyDataSetChanged();
        if(blackList.size() == 0){
			emptyLayout.setVisibility(View.VISIBLE);
			blackListView.setVisibility(View.GONE);
		}else{
		    emptyLayout.setVisibility(View.GONE);
	    	blackListView.setVisibility(View.VISIBLE);
		}
        super.onResume();
    }
	@Override
	public void onResult(int taskId, Map<String, Object> response) {
		
		// 1: blacklist loaded, 2: entry deleted, 3: entry taken off the blacklist
		if(taskId==1){
			 ArrayList<UserBaseInfo> list=new ArrayList<UserBaseInfo>();
			
			// A null or empty list leaves the current entries and views as they are; otherwise the
			// entries are replaced in place.
			list=(ArrayList<UserBaseInfo>)response.get("list");
            if(list!=null&&list.size()>0){
		        blackList.clear();
		        blackList.addAll(list);
                adapter.notifyDataSetChanged();
                emptyLayout.setVisibility(View.GONE);
                blackListView.setVisibility(View.VISIBLE);
                // Each loaded user is also added to UserFacade's blacklist with its dateline, and
                // its base info is saved, so the local copy that onResume reloads holds the
                // fetched data.
                for (int i = 0; i < list.size(); i++) {
                    UserBaseInfo u=list.get(i);
                	UserFacade.addToBlacklist(u.getUserid(),u.getDateline());
                	UserFacade.saveUserBaseInfo(u); 
		         }
			}
            
		}else if(taskId==2){
			if(loadingDialog3!=null){
					loadingDialog3.dismiss();
					loadingDialog3=null;
			}
			// The response must hold a Boolean under suc; unboxing a missing value throws
			// NullPointerException.
			boolean success=(Boolean) response.get("suc");
			if(success){
				// On success, the entry equal to selectedUser by UserBaseInfo.equals leaves the
				// shown list; on failure only the dialog closes.
				blackList.remove(selectedUser);
				adapter.setItems(blackList);
				adapter.notifyDataSetChanged();
				DialogUtil.showToast(BlackListActivity.this, null, "删除成功", Toast.LENGTH_SHORT);
			}
		}else if(taskId==3){
			if(loadingDialog3!=null){
				loadingDialog3.dismiss();
				loadingDialog3=null;
			}
			boolean success=(Boolean) response.get("suc");
			if(success){
				blackList.remove(selectedUser);
				// Also drops the user from the local UserFacade blacklist, keeping the copy that
				// onResume reloads in step with the shown list.
				UserFacade.removeFromBlacklist(selectedUser.getUserid());
				if(blackList.size()>0){
					emptyLayout.setVisibility(View.GONE);
					adapter.setItems(blackList);
					adapter.notifyDataSetChanged();
				}else{
					// The list view is hidden here and the empty layout is shown.
					adapter.setItems(blackList);
					adapter.notifyDataSetChanged();
					emptyLayout.setVisibility(View.VISIBLE);
					blackListView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Finishes the activity only for the navbar_leftButton id; any other clicked view is ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navbar_leftButton:
			BlackListActivity.this.finish();
			break;
		}
	}
}
