/*
 * Lists daily tasks, each row showing a task name, a gold-coin button styled by the task's status,
 * and a finished icon. getView reuses rows through a TaskViewHolder tag and first resets the
 * button to its default state. It then applies the styling for the task's status. A tap can move a
 * task from status "0" to "1" on the Task object itself, and the task is then reported to the
 * ResultListener with code 101.
 */
package com.evnelix.more.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnelix.R;
import com.evnelix.common.callback.ResultListener;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.more.entity.Task;

import java.util.ArrayList;
import java.util.List;

/*每日任务页面列表数据适配器2*/
public final class TaskAdapter2
extends BaseAdapter{

	private Context context;//上下文
	private List<Task> tasks = new ArrayList<Task>();//任务列表数据
	ResultListener callback;

	/*构造函数*/
	public TaskAdapter2(Context context,List<Task> tasks,ResultListener callback){
		this.context = context;
		this.tasks = tasks;
		this.callback = callback;
	}

	/*获取列表项目数量*/
	@Override
	public final int getCount() {
		return this.tasks.size();
	}

	/*获取列表指定位置项目*/
	@Override
	public final Object getItem(int arg0) {
		return this.getTask(arg0);
	}

	/*根据指定位置获取任务项目*/
	private Task getTask(int arg0) {
		return this.tasks.get(arg0);
	}

	/*设置任务列表数据*/
	public final void setTasks(List<Task> tasks) {
		this.tasks = tasks;
	}

	/*获取列表项目编号*/
	@Override
	public final long getItemId(int arg0) {
		return arg0;
	}

	/*获取列表项视图*/
	@Override
	public final View getView(int i, View oldView, ViewGroup arg2) {
		/*初始化视图*/
		TaskViewHolder holder;
		if (oldView == null) {
			holder = new TaskViewHolder();
			oldView = LayoutInflater.from(this.context).inflate(
					R.layout.adapter_daily_task_item, null);
			holder.rootLayout = (RelativeLayout) oldView.findViewById(R.id.rl_daily_task);
			holder.nameView = (TextView) oldView.findViewById(R.id.tv_name);
			holder.goldButton = (Button) oldView.findViewById(R.id.btn_goldcoin);
			holder.finishIcon = (ImageView) oldView.findViewById(R.id.iv_finish_get);
			// The button's original background is saved once per inflated row, so every later bind
			// can restore it before applying status styling.
			holder.defaultBackground = holder.goldButton.getBackground();
			oldView.setTag(holder);
		} else {
			holder = (TaskViewHolder) oldView.getTag();
		}
		/*绑定列表视图数据*/
		final Task task = this.getTask(i);
		if (task != null) {
			if (!ConstellationUtils.isBlank(task.getName())) {
				holder.nameView.setText(task.getName());
			} else {
				holder.nameView.setText("");
			}
			if (!ConstellationUtils.isBlank(task.getGoldcoin())) {
				holder.goldButton.setText(task.getGoldcoin());
			}else{
				// A blank coin value falls back to a fixed zero-coin label rather than an empty
				// button.
				holder.goldButton.setText("0金币");
			}
			// These three resets undo styling left on a recycled row, so a row reused from a
			// status-3 task does not stay disabled or keep showing the finish icon.
			holder.finishIcon.setVisibility(View.GONE);
			holder.goldButton.setEnabled(true);
			holder.goldButton.setBackgroundDrawable(holder.defaultBackground);
			if(!ConstellationUtils.isBlank(task.getStatus())){
				// Only statuses 1, 2 and 3 change the row; any other value, including "0", keeps
				// the default enabled state, background and icon set above.
				if(ConstellationUtils.safeParseInt(task.getStatus())==1){
					// Status 1 gets the finish background at full opacity and stays clickable;
					// status 2 is disabled with a grey background; status 3 is disabled and shows
					// the finish icon.
					holder.finishIcon.setVisibility(View.GONE);
					holder.goldButton.setEnabled(true);
					holder.goldButton.setBackgroundResource(R.drawable.finish_task_bg);
					holder.goldButton.getBackground().setAlpha(255);
				}else if (ConstellationUtils.safeParseInt(task.getStatus())==2){
					holder.finishIcon.setVisibility(View.GONE);
					holder.goldButton.setEnabled(false);
					holder.goldButton.setBackgroundResource(R.drawable.ms_prices_button_grey);
				}else if (ConstellationUtils.safeParseInt(task.getStatus())==3){
					holder.finishIcon.setVisibility(View.VISIBLE);
					holder.goldButton.setEnabled(false);
					holder.goldButton.setBackgroundResource(R.drawable.ms_gold_coins_button_get);
				}
			}


		}
		/*绑定用户行为*/
		holder.goldButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.btn_goldcoin:
					// Only an enabled button whose task has status "0" is changed: its background
					// is cleared and the entity is marked "1", so the next bind styles the row as
					// status 1.
					if(holder.goldButton.isEnabled()){
						if("0".equals(task.getStatus())){
                            holder.goldButton.setBackgroundResource(0);
                            task.setStatus("1");
						}

					}
					// The callback fires with code 101 on every tap that reaches this listener,
					// whether or not the status was changed above.
					callback.onResult(101,task);

					break;
				default:
					break;
				}
				
			}
		});

		return oldView;
		
		
	}

	/*列表项视图容器*/
	public final class TaskViewHolder{
		public RelativeLayout rootLayout;
		public TextView nameView;
		public Button goldButton;
		public ImageView finishIcon;
		public Drawable defaultBackground;

	}

}
