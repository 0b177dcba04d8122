/*
 * Binds Task entries into rows with a name, a gold-coin button and a finished marker, and reports
 * taps on claimable tasks through a ResultListener. getView inflates and caches views once per
 * row, resets the row to a default look, and then adjusts it by the task's status. Status 1
 * enables the button with the finish background, 2 disables it with a grey background, and 3
 * disables it and shows the finished icon. Every bind installs a fresh click listener that
 * captures that position's task, so a recycled button reports the task it currently shows.
 */
package com.evnelix.more.adapter;

import android.content.Context;
import android.graphics.Color;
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

public final class TaskAdapter extends BaseAdapter {
	/**
	 * Set only by the constructor. It receives code 100 together with the Task when a claimable
	 * task's button is tapped.
	 */
	ResultListener listener;

	public final class ViewHolder {
		public TextView nameText;
		public Button goldButton;
		public RelativeLayout container;
		public ImageView finishIcon;

	}

	private Context context;
	/**
	 * Held by reference; setTasks swaps it without notifying the list view.
	 */
	private List<Task> tasks = new ArrayList<Task>();

	public TaskAdapter(Context context, List<Task> details, ResultListener back) {
		this.context = context;
		this.tasks = details;
		this.listener = back;
	}

	public final void setTasks(List<Task> tasks) {
		this.tasks = tasks;
	}

	@Override
	public final int getCount() {
		return tasks.size();
	}

	@Override
	public final Object getItem(int i) {
		return getItemAt(i);
	}

	private Task getItemAt(int i) {
		return tasks.get(i);
	}

	@Override
	public final long getItemId(int i) {
		return i;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup viewGroup) {
		final ViewHolder holder;
		// Read before any inflation because the same item is used both for the text and inside the
		// click listener below.
		final Task item = getItemAt(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_daily_task_item, null);
			holder.container = (RelativeLayout) convertView
					.findViewById(R.id.rl_daily_task);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			holder.goldButton = (Button) convertView
					.findViewById(R.id.btn_goldcoin);
			holder.finishIcon = (ImageView) convertView
					.findViewById(R.id.iv_finish_get);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (item != null) {
			if (!ConstellationUtils.isBlank(item.getName())) {
				holder.nameText.setText(item.getName());
			} else {
				holder.nameText.setText("");
			}
			if (!ConstellationUtils.isBlank(item.getGoldcoin())) {
				holder.goldButton.setText(item.getGoldcoin());
			} else {
				// A blank coin value falls back to a fixed zero-coin label.
				holder.goldButton.setText("0金币");
			}
			// Resets the row to the default look before the status checks, so a recycled row never
			// keeps the disabled button, grey text or finished icon of its previous task. A blank
			// or unknown status keeps this look.
			holder.finishIcon.setVisibility(View.GONE);
			holder.goldButton.setEnabled(true);
			holder.nameText.setTextColor(Color.parseColor("#333333"));
			holder.goldButton.setBackgroundResource(R.drawable.ms_gold_coins_button_get);
			if (!ConstellationUtils.isBlank(item.getStatus())) {
				if (ConstellationUtils.safeParseInt(item.getStatus()) == 1) {
					holder.finishIcon.setVisibility(View.GONE);
					holder.goldButton.setEnabled(true);
					holder.nameText.setTextColor(Color.parseColor("#000000"));
					holder.goldButton
							.setBackgroundResource(R.drawable.finish_task_bg);
					// Sets the new background's alpha to 255 of 255, which is full opacity.
					holder.goldButton.getBackground().setAlpha(255);
				} else if (ConstellationUtils.safeParseInt(item.getStatus()) == 2) {
					holder.finishIcon.setVisibility(View.GONE);
					holder.goldButton.setEnabled(false);
					holder.nameText.setTextColor(Color.parseColor("#000000"));
					holder.goldButton
							.setBackgroundResource(R.drawable.ms_prices_button_grey);
				} else if (ConstellationUtils.safeParseInt(item.getStatus()) == 3) {
					// For 3, the finished icon appears, the name turns grey and the button is
					// disabled while keeping the default background.
					holder.finishIcon.setVisibility(View.VISIBLE);
					holder.nameText.setTextColor(Color.parseColor("#888888"));
					holder.goldButton.setEnabled(false);
					holder.goldButton
							.setBackgroundResource(R.drawable.ms_gold_coins_button_get);
				}
			}
		}
		// A new listener replaces the previous one on every bind, so the captured item always
		// matches this position.
		holder.goldButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_goldcoin:
					if (holder.goldButton.isEnabled()) {
						// Reports only when the button is enabled and the raw status string is
						// exactly "1". Status 2 and 3 disable the button above, so their taps
						// never reach the listener.
						if ("1".equals(item.getStatus())) {
							listener.onResult(100, item);	
						}
					}
					break;
				default:
					break;
				}
			}
		});
		// Returns the filled row, whether it was newly inflated or recycled.
		return convertView;
	}
}
