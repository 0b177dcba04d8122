/*
 * Displays a grid of medals, either for another user whose list arrives in the launching intent or
 * for the logged-in user, whose list is fetched by a load task. The task's result goes through
 * onResult, which posts the list as message 3 to handler10; the handler stores it and builds the
 * grid. Tapping a medal opens a detail screen with that medal.
 */
package com.evnelix.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.evnelix.R;
import com.evnelix.common.util.DisplayUtils;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.more.entity.MedalEntity;
import com.evnelix.more.entity.MedalList;
import com.evnelix.more.task.MedalListLoadTask;
import com.evnelix.more.view.MedalDialogActivity;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GetMedalListActivity extends BaseActivity implements TaskCallback {
	private Button leftButton;
	private TextView titleView;
	private GridView gridView;
	private List<MedalEntity> medals;
	private MedalAdapter adapter;

	/**
	 * Created with no arguments while the activity is built, so it handles messages on that
	 * thread, and the grid is set up there rather than in the task callback.
	 */
	private Handler handler10 = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 3:
				medals = (ArrayList<MedalEntity>) msg.obj;
				initTitleBar();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_medal_list);
		titleView = (TextView) findViewById(R.id.public_titlebar_layou_title);
		leftButton = (Button) findViewById(R.id.navbar_leftButton);
		gridView = (GridView) findViewById(R.id.meda_grid);

		// 监听
		leftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});

		// A MedalList extra means someone else's medals: the title is built from the name it
		// carries, and the grid is filled at once without a network load.
		MedalList medalList = (MedalList) getIntent().getSerializableExtra("medalList");
		// 勋章列表是从其他页面传过来的。
		if (medalList != null) {
			medals = medalList.getMedalList();
			titleView.setText(medalList.getName() + "的勋章");
			initTitleBar();
		} else {
			// 本人勋章列表
			// 加载勋章数据,设置标题
			MedalListLoadTask medalListTask = new MedalListLoadTask(this, 3);
			medalListTask.start(new String[] { ApplicationBase.instance.loginInfo.getUserid() });
			titleView.setText(ApplicationBase.instance.userInfo.getNickname() + "的勋章");
		}

	}

	/**
	 * Despite its name, this builds the adapter from the current medals and wires up item clicks,
	 * so medals must already be set when it runs.
	 */
	public void initTitleBar() {
		adapter = new MedalAdapter(medals);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped MedalEntity is passed on to MedalDialogActivity as the "medal" extra.
				MedalEntity medal = (MedalEntity) parent.getItemAtPosition(position);
				Intent intent = new Intent(GetMedalListActivity.this, MedalDialogActivity.class);
				intent.putExtra("medal", medal);
				startActivity(intent);

			}
		});
	}

	private final class MedalAdapter extends BaseAdapter {
		List<MedalEntity> medals = null;
		public DisplayImageOptions imageOptions = null;

		public MedalAdapter(List<MedalEntity> medals) {
			this.medals = medals;
			if (imageOptions == null) {
				// Medal images are drawn with corners rounded by 7 dp, cached in memory and on
				// disk, and show the default square header while loading or after a failure.
				imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ms_common_def_header_square).showImageOnFail(R.drawable.ms_common_def_header_square)
						.cacheInMemory(true).displayer(new RoundedBitmapDisplayer(DisplayUtils.dpToPx(ApplicationBase.instance, 7.0F))).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
						.build();
			}
		}

		@Override
		public final int getCount() {
			return medals.size();
		}

		@Override
		public final Object getItem(int position) {
			return medals.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(GetMedalListActivity.this).inflate(R.layout.layout_medal_listitem, parent, false);
				holder.headView = (ImageView) convertView.findViewById(R.id.medal_head);
				holder.nameView = (TextView) convertView.findViewById(R.id.medal_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MedalEntity medal = (MedalEntity) getItem(position);
			if (medal != null) {
				ImageLoader.getInstance().displayImage(medal.getImage(), holder.headView, imageOptions);
				holder.nameView.setText(medal.getName());
				// An is_own value of "0" draws the name in the default colour, and any other value
				// uses the medal name colour.
				if (medal.getIs_own().equals("0")) {
					holder.nameView.setTextColor(getResources().getColor(R.color.defaultcolor));
				} else {
					holder.nameView.setTextColor(getResources().getColor(R.color.medal_name_color));
				}
			}

			return convertView;
		}

		private final class ViewHolder {
			private ImageView headView;
			private TextView nameView;
		}
	}

	@Override
	public void onResult(int taskID, Map<String, Object> datas) {
		switch (taskID) {
		case 3:
			medals = (ArrayList<MedalEntity>) datas.get("list");
			Message message = new Message();
			message.what = 3;
			message.obj = medals;
			handler10.sendMessage(message);
		default:
			break;
		}
		
	}
}
