/*
 * Shows the daily and newbie coin tasks in two tabbed lists and lets the user claim their rewards.
 * Cached task JSON from the "TaskInfo" preference fills the lists first, then FreeCoinListLoadTask
 * fetches fresh data that arrives as task 4. A claim from either adapter runs ClaimRewardTask,
 * whose answer arrives as task 7. The taskType field tells onResult which list, selected task and
 * red dot to update. After a claim succeeds, the tab's red dot shows only while some task still
 * has status "1", and the stored flag is cleared when none do.
 */
package com.evnelix.more.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnelix.R;
import com.evnelix.common.callback.ResultListener;
import com.evnelix.common.dialog.WaitDialog;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.control.toast.DialogUtil;
import com.evnelix.control.util.SoundManager;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.model.account.BroadcastSender;
import com.evnelix.more.adapter.TaskAdapter;
import com.evnelix.more.adapter.TaskAdapter2;
import com.evnelix.more.entity.Task;
import com.evnelix.more.notify.RedDotStore;
import com.evnelix.more.task.ClaimRewardTask;
import com.evnelix.more.task.FreeCoinListLoadTask;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.data.ResponseParser;
import com.evnelix.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FreeEarnCoinActivity extends BaseActivity implements
		View.OnClickListener, TaskCallback {
	private Button backButton;
	private ListView newbieListView, dailyListView;
	private TaskAdapter dailyAdapter;
	private TaskAdapter2 newbieAdapter;
	/**
	 * Parsed task data: index 0 holds the daily list and index 1 holds the newbie list.
	 */
	private List taskData;
	private WaitDialog progressDialog;
	private TextView dailyText, newbieText, dailyLine, newbieLine;
	private RelativeLayout dailyTab, newbieTab;
	private ImageView newbieRedDot, dailyRedDot;
	private ArrayList<Task> dailyTasks  = new ArrayList<Task>();
	private ArrayList<Task> newbieTasks = new ArrayList<Task>();
	/**
	 * The task whose claim is in flight, one per tab. Only the latest claim's task and type are
	 * kept.
	 */
	private Task selectedTask, selectedNewbieTask;
	/**
	 * 1 means the daily tab and 2 means the newbie tab. It is set when a claim starts and read
	 * when the claim result arrives.
	 */
	private int taskType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.free_earn_coin_layout);

		backButton = (Button) findViewById(R.id.leftButton);
		newbieListView = (ListView) findViewById(R.id.lv_newbie_task);
		dailyListView = (ListView) findViewById(R.id.lv_daily_task);

		dailyListView.setVisibility(View.VISIBLE);
		newbieListView.setVisibility(View.GONE);

		dailyText = (TextView) findViewById(R.id.tv_daily);
		newbieText = (TextView) findViewById(R.id.tv_newbie);
		dailyTab = (RelativeLayout) findViewById(R.id.rl_daily);
		newbieTab = (RelativeLayout) findViewById(R.id.rl_newbie);
		dailyLine = (TextView) findViewById(R.id.bottom_line1);
		newbieLine = (TextView) findViewById(R.id.bottom_line2);
		dailyAdapter = new TaskAdapter(this,dailyTasks,eventListener);
		newbieAdapter = new TaskAdapter2(this,newbieTasks,eventListener);
		newbieListView.setAdapter(newbieAdapter);
		dailyListView.setAdapter(dailyAdapter);

		dailyRedDot = (ImageView)findViewById(R.id.iv_daily_red);
		// The initial red dots come from stored flags, not from task statuses.
		if(new RedDotStore().isDailyTaskNew()){
			dailyRedDot.setVisibility(View.VISIBLE);
		}else{
			dailyRedDot.setVisibility(View.GONE);
		}
		
		newbieRedDot = (ImageView)findViewById(R.id.iv_newbie_red);
		if(new RedDotStore().isNewbieTaskNew()){
			newbieRedDot.setVisibility(View.VISIBLE);
		}else{
			newbieRedDot.setVisibility(View.GONE);
		}
		dailyListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Task task = (Task) parent
						.getItemAtPosition(position);
				
				// Only tasks whose go_to is "share" open a screen on tap; tapping any other task
				// does nothing.
				if (task != null && !ConstellationUtils.isBlank(task.getGo_to()) && task.getGo_to().equals("share")) {
						Intent intent = new Intent(FreeEarnCoinActivity.this, ShareUsActivity.class);
						startActivityWithAnim(intent);
				}
					
					
				
			}
			
		});
		
		String TaskInfo = ApplicationBase.defaultPrefs.getString("TaskInfo", "");
		// Cached data is shown immediately when present; the fresh request below runs either way.
		if ( !ConstellationUtils.isBlank(TaskInfo)) {
			taskData = new ResponseParser().parseTasks(TaskInfo);
			findContentView();
		}
		
		new FreeCoinListLoadTask(this).execute(
				new String[] { "newbie,daily" });
	}

	/**
	 * Dismisses and clears the wait dialog, and is safe to call when none is showing.
	 */
	private void initTitleBar() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	ResultListener eventListener = new ResultListener() {
		@Override
		public void onResult(int eventModel, Object data) {
			// Event 100 claims a daily task and event 101 claims a newbie task; each shows a wait
			// dialog until the result arrives.
			if (eventModel == 100) {
				selectedTask = (Task) data;
				if (selectedTask != null) {
					taskType = 1;
					progressDialog = new WaitDialog(
							FreeEarnCoinActivity.this);
					progressDialog.shrinkToSquare();
					progressDialog.show();
					AppLogs.logWarnWithTag("",selectedTask.getTid()+"");
					new ClaimRewardTask(FreeEarnCoinActivity.this)
							.execute(new String[] { selectedTask.getTid() });
				}
			} else if (eventModel == 101) {
				selectedNewbieTask = (Task) data;
				if (selectedNewbieTask != null) {
					taskType = 2;
					progressDialog = new WaitDialog(
							FreeEarnCoinActivity.this);
					progressDialog.shrinkToSquare();
					progressDialog.show();
					new ClaimRewardTask(FreeEarnCoinActivity.this)
							.execute(new String[] { selectedNewbieTask.getTid() });
				}
			}
		}

		@Override
		public void onResultWithArgs(int eventModel, Object result,
				Object args1, Object args2) {
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton:
			finish();
			break;
		case R.id.rl_daily:
			dailyText.setTextColor(Color.parseColor("#fe7837"));
			newbieText.setTextColor(Color.parseColor("#919191"));
			newbieLine.setVisibility(View.GONE);
			dailyLine.setVisibility(View.VISIBLE);
			dailyListView.setVisibility(View.VISIBLE);
			newbieListView.setVisibility(View.GONE);
			break;
		case R.id.rl_newbie:
			newbieText.setTextColor(Color.parseColor("#fe7837"));
			dailyText.setTextColor(Color.parseColor("#919191"));
			dailyLine.setVisibility(View.GONE);
			newbieLine.setVisibility(View.VISIBLE);
			newbieListView.setVisibility(View.VISIBLE);
			dailyListView.setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public final void onResult(int taskID,
			final Map<String, Object> result) {
		if (taskID == 4) {
			// Replaces taskData and refreshes both tabs from it.
			this.taskData = (List) result.get("result");
			AppLogs.logWarnWithTag("", taskData+"");
			findContentView();
		} else if (taskID == 7) {
			Boolean ret = (Boolean) result.get("result");
			if(taskType == 1){
				if (ret != null && ret) {
					initTitleBar();
					selectedTask.setStatus("3");
					// A claimed task is moved to the end of its list by removing it and adding it
					// again.
					if (dailyTasks.contains(selectedTask)
							&& dailyTasks.remove(selectedTask)) {
						dailyTasks.add(selectedTask);
					}
					dailyAdapter.setTasks(dailyTasks);
					dailyAdapter.notifyDataSetChanged();
					// The loop hides the dot for each task that is not status "1" and stops at the
					// first one that is. Example: statuses "3","1" hide the dot and then show it.
					// An empty list leaves the dot unchanged.
					for (Task bt : dailyTasks) {
						if ("1".equals(bt.getStatus())) {
							dailyRedDot.setVisibility(View.VISIBLE);
							break;
						}else{
							dailyRedDot.setVisibility(View.GONE);
						}
					}
					// When no task can still be claimed, the stored daily flag is cleared and a
					// broadcast goes out.
					if(dailyRedDot.getVisibility() == View.GONE){
						new RedDotStore().setDailyTaskNew(false);
						BroadcastSender.sendShowMorePoint();
					}
					controller.stopSound();
					controller.playSound(35);
					DialogUtil.showToast(FreeEarnCoinActivity.this, null, "成功领取金币", 1);
				} else {
					// A failed claim puts the task back to status "1", so it can be claimed again.
					if (selectedTask != null) {
						selectedTask.setStatus("1");
					}
					initTitleBar();
					DialogUtil.showToast(FreeEarnCoinActivity.this, null, "", 1);
					dailyAdapter.setTasks(dailyTasks);
					dailyAdapter.notifyDataSetChanged();
				}
			}else if(taskType == 2){
				if (ret != null && ret) {
					initTitleBar();
					selectedNewbieTask.setStatus("3");
					if (newbieTasks.contains(selectedNewbieTask)
							&& newbieTasks.remove(selectedNewbieTask)) {
						newbieTasks.add(selectedNewbieTask);
					}
					newbieAdapter.setTasks(newbieTasks);
					newbieAdapter.notifyDataSetChanged();
					for (Task bt : newbieTasks) {
						if ("1".equals(bt.getStatus())) {
							newbieRedDot.setVisibility(View.VISIBLE);
							break;
						}else{
							newbieRedDot.setVisibility(View.GONE);
						}
					}
					if(newbieRedDot.getVisibility() == View.GONE){
						new RedDotStore().setNewbieTaskNew(false);
						BroadcastSender.sendShowMorePoint();
					}
					controller.stopSound();
					controller.playSound(35);
					DialogUtil.showToast(FreeEarnCoinActivity.this, null, "成功领取金币", 1);
				} else {
					if (selectedNewbieTask != null) {
						selectedNewbieTask.setStatus("1");
					}
					initTitleBar();
					DialogUtil.showToast(FreeEarnCoinActivity.this, null, "", 1);
					newbieAdapter.setTasks(newbieTasks);
					newbieAdapter.notifyDataSetChanged();
				}
			}

		}
	}

	/**
	 * Does nothing when taskData is null or empty. Otherwise it swaps in new list objects, and
	 * each adapter gets a list only when that list is not empty.
	 */
	private void findContentView() {
		if (taskData != null && taskData.size() > 0) {
			// The list fields are reassigned here, so later claims search these lists and not the
			// ones created at construction.
			dailyTasks = (ArrayList<Task>)taskData.get(0);
			newbieTasks = (ArrayList<Task>)taskData.get(1);
			if (dailyTasks != null && dailyTasks.size() > 0) {
				dailyAdapter.setTasks(dailyTasks);
				dailyAdapter.notifyDataSetChanged();
			}
			if (newbieTasks != null && newbieTasks.size() > 0) {
				newbieAdapter.setTasks(newbieTasks);
				newbieAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Initialized at construction, before onCreate, so it is ready when a claim result plays its
	 * sound.
	 */
	SoundManager controller = SoundManager.getInstance();

	@Override
	protected void onDestroy() {
		controller.stopSound();
		super.onDestroy();
	}

}
