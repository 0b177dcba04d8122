/*
 * Shows a grid of recommended users passed in through the "recommend" intent extra and lets the
 * user send one shared text message to all of them. onCreate reads the extra and fills the
 * description, the grid and the message box from it, then wires the buttons. The send button calls
 * sendRecommendation once for each entity and then closes the screen. sendRecommendation builds a
 * chat message, sends it, stores it through the chat message DAO and writes a matching
 * recent-message entry. lastMsgTime is shared across those calls, so the IDs made in one loop stay
 * distinct.
 */
package com.evnelix.view.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.evnelix.R;
import com.evnelix.chat.message.ChatMessageHelper;
import com.evnelix.chat.dao.ChatMessageDao;
import com.evnelix.chat.dao.RecentMessageDao;
import com.evnelix.chat.entity.ChatMessage;
import com.evnelix.chat.entity.RecentMessage;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.common.util.DisplayUtils;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.model.entity.RecommendEntity;
import com.evnelix.model.entity.RecommendList;
import com.evnelix.view.BaseActivity;

import java.util.ArrayList;

public class NewRecommendations extends BaseActivity {
	private Button rightButton;
	private Button sendContactButton;
	private GridView recommendGrid;
	private TextView titleView;
	RecommendList recommendList;
	private RecommendAdapter adapter;
	private TextView descView;
	EditText sendMessageEdit;
	private ChatMessageDao messageDao;
	private RecentMessageDao recentMessageDao;
	/**
	 * Time behind the last generated message ID; for example three sends in the same millisecond T
	 * get the times T, T+1 and T+2.
	 */
	private long lastMsgTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_recommendations);
		// Both DAO instances are fetched per user id, so messages are stored under the logged-in
		// user.
		recentMessageDao = RecentMessageDao.getInstance(ApplicationBase.loginInfo.getUserid());
		messageDao = ChatMessageDao.getInstance(ApplicationBase.userInfo.getUserid());
		sendMessageEdit = (EditText) findViewById(R.id.ed_send_message);
		titleView = (TextView) findViewById(R.id.public_titlebar_layou_title);
		descView = (TextView) findViewById(R.id.tv_recommend_desc);
		rightButton = (Button) findViewById(R.id.button_right);
		sendContactButton = (Button) findViewById(R.id.btn_send_contact);
		recommendGrid = (GridView) findViewById(R.id.recommed_persons);

		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sendContactButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The edit text is read again on each pass, so every recipient gets the same text;
				// when it is blank, each call returns without sending, and the screen still
				// closes.
				for (int i = 0; i < recommendList.getRecommendEntities().size(); i++) {
					sendRecommendation(sendMessageEdit.getText().toString(), recommendList.getRecommendEntities().get(i).getUserid());
				}
				finish();
			}
		});
		// The extra is read after the listeners are set; this works because the listeners only
		// touch recommendList when clicked.
		recommendList = (RecommendList) getIntent().getSerializableExtra("recommend");
		// A gender of "1" selects the first title; any other value selects the second.
		if (ApplicationBase.loginInfo.getGender().equals("1")) {
			titleView.setText("女神在等你");
		} else {
			titleView.setText("男神在等你");
		}
		// Without the extra, the views keep their layout defaults and the grid gets no adapter.
		if (recommendList != null) {
			descView.setText(recommendList.getDescription());
			adapter = new RecommendAdapter(recommendList.getRecommendEntities());
			recommendGrid.setAdapter(adapter);
			// Prefills the message box with the list's contact text, which is what gets sent
			// unless the user edits it.
			sendMessageEdit.setText(recommendList.getCustom_contact());
		}
	}

	/**
	 * Binds each RecommendEntity to a grid cell showing an avatar and a nickname.
	 */
	private final class RecommendAdapter extends BaseAdapter {
		ArrayList<RecommendEntity> entities = null;
		public DisplayImageOptions displayOptions = null;

		public RecommendAdapter(ArrayList<RecommendEntity> entities) {
			this.entities = entities;
			if (displayOptions == null) {
				// Square default header while loading and on failure, memory and disk caching,
				// corners rounded with a 7dp radius converted to pixels, and exact scaling.
				displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ms_common_def_header_square)
						.showImageOnFail(R.drawable.ms_common_def_header_square).cacheInMemory(true)
						.displayer(new RoundedBitmapDisplayer(DisplayUtils.dpToPx(ApplicationBase.instance, 7.0F))).cacheOnDisk(true)
						.imageScaleType(ImageScaleType.EXACTLY).build();
			}
		}

		@Override
		public final int getCount() {
			return entities.size();
		}

		@Override
		public final Object getItem(int position) {
			return entities.get(position);
		}

		@Override
		public final long getItemId(int position) {
			// Item ids are the positions themselves.
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Inflates and caches the child views only for a new cell; recycled cells reuse the
			// holder stored in the tag, which avoids repeated findViewById calls.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(NewRecommendations.this).inflate(R.layout.layout_recommend_listitem, parent, false);
				viewHolder.headView = (ImageView) convertView.findViewById(R.id.recommend_head);
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.recommend_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final RecommendEntity entity = (RecommendEntity) getItem(position);
			if(null != entity){
			ImageLoader.getInstance().displayImage(entity.getAvatar(),  viewHolder.headView, displayOptions);
			viewHolder.nameView.setText( entity.getNickname());
			}
			return convertView;
		}

		public final class ViewHolder {
			private ImageView headView;
			private TextView nameView;
		}

	}

	/**
	 * Sends custom_contact to userid as the current user and records it locally; nothing is sent
	 * when the sender id is blank or the text is blank.
	 */
	public final void sendRecommendation(String custom_contact, String userid) {
		String nickname = "";
		if (ApplicationBase.userInfo != null) {
			nickname = ApplicationBase.userInfo.getNickname();
		}
		if (!ConstellationUtils.isBlank(ApplicationBase.userInfo.getUserid())) {
			// The time is taken and lastMsgTime advanced before the blank-text check, so a call
			// with blank text still uses up a timestamp.
			long time = Math.max(System.currentTimeMillis(), lastMsgTime + 1);
			lastMsgTime = time;
			// The message ID is the sender's user ID followed by the current time in milliseconds,
			// moved past the previous ID's time if not later, e.g. "123" and 1700000000000 give
			// "1231700000000000".
			String tMsgID = ApplicationBase.userInfo.getUserid() + String.valueOf(time);
			if (ConstellationUtils.isBlank(custom_contact)) {
				return;
			}

			ChatMessage chatMessage = ChatMessageHelper.createChatMessage(ApplicationBase.userInfo.getUserid(), userid, nickname, tMsgID,
					custom_contact, 7, "", 0L, 0, "send");
			// The message goes out as a "LongText" typed message, built as client JSON, before it
			// is inserted into the local message store.
			ChatMessageHelper.sendTypedMessage("LongText", ChatMessageHelper.buildClientMessageJson(chatMessage, "LongText"), userid);
			messageDao.insertMessage(chatMessage);
			// The recent entry mirrors the message's ID, body, time and comm type; its unread
			// count is 0 because the current user is the sender.
			RecentMessage recentMessage = new RecentMessage();
			recentMessage.setMsgID(chatMessage.getMsgID());
			recentMessage.setMessage(chatMessage.getBody());
			recentMessage.setUserid(userid);
			recentMessage.setNewNum(0);
			recentMessage.setDistance(ConstellationUtils.safeParseDouble("".replace(">", "").replace("<", "").replaceAll("km", "")));
			recentMessage.setCreateTime(chatMessage.getCreateTime());
			recentMessage.setCommType(chatMessage.getCommType());
			recentMessageDao.save(recentMessage);
		}
	}
}
