/*
 * Binds a chat conversation, held as an in-memory list of ChatMessage rows, to a ListView by
 * inflating one row layout that contains every bubble variant and showing only the views that fit
 * each row's commType, send direction and state. getView first hides and clears the optional views
 * of the recycled ViewHolder. It then branches on commType and msgSendType into the bind helpers,
 * and last it wires click, long-click and touch listeners that report user actions to the
 * MapResultListener as numeric codes with a parameter map. Pictures load asynchronously through
 * Universal Image Loader and are clipped to a bubble shape by composeBubble, while voice and video
 * files are fetched by FileDownloader or MessageDownloadTask, which write the new state to
 * ChatMessageDao and call notifyDataSetChanged. Voice playback shares mutable state across calls:
 * the click handler stores the row's wave view and progress bar, updatePlayProgress drives them
 * against playingPosition, and resetPlayback clears them.
 */
package com.evnelix.chat.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.R;
import com.evnelix.chat.activity.NewChatActivity;
import com.evnelix.chat.dao.ChatMessageDao;
import com.evnelix.chat.dao.GiftParser;
import com.evnelix.chat.entity.ChatMessage;
import com.evnelix.chat.entity.Gift;
import com.evnelix.chat.view.FoldingView;
import com.evnelix.chat.view.RoundImageView;
import com.evnelix.chat.view.RoundProgressBar;
import com.evnelix.chat.view.face.FaceLoader;
import com.evnelix.chat.view.face.FaceUtil;
import com.evnelix.chat.view.gif.GifDrawable;
import com.evnelix.common.callback.MapResultListener;
import com.evnelix.common.constants.UserConstants;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.common.util.BitmapHelper;
import com.evnelix.common.util.DisplayUtils;
import com.evnelix.common.util.FileDownloader;
import com.evnelix.common.util.StoragePaths;
import com.evnelix.common.view.DrawWaverView;
import com.evnelix.control.init.ActivityLauncher;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.model.entity.AnswerEntity;
import com.evnelix.model.entity.QuestionMessageEntity;
import com.evnelix.model.net.ServerApi;
import com.evnelix.nearby.data.ResponseParser;
import com.evnelix.user.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * All binding runs through getView and the private bind helpers; the public fields let an outside
 * playback controller read and set the playing row, the locked voice ids and the voice click
 * callback.
 */
public final class ChatMessageAdapter2 extends BaseAdapter {
	/**
	 * Filled once in the static initializer. Each entry is a SparseIntArray whose keys 0 and 1
	 * give a left and a right bubble drawable and whose keys 2 and 3 give a left and a right
	 * text-bubble drawable. The keys "0", "8", "1", "2", "3" and "5" are stored, and "8" and "1"
	 * map to the same four drawables.
	 */
	public static final Map<String, SparseIntArray> bubbleBackgrounds = new HashMap<String, SparseIntArray>();
	/**
	 * Assigned at the end of the static initializer, so it is non-null as soon as the class is
	 * loaded.
	 */
	public static Object lock;
	/**
	 * 骰子图片
	 */
	private int[] diceImages = new int[] { R.drawable.dice_1, R.drawable.dice_2,
			R.drawable.dice_3, R.drawable.dice_4, R.drawable.dice_5,
			R.drawable.dice_6 };
	/**
	 * 石头剪刀布图片
	 */
	private int[] jsbImages = new int[] { R.drawable.jsb_b, R.drawable.jsb_j,
			R.drawable.jsb_s };
	/**
	 * 对方的信息
	 */
	UserInfo friendInfo = null;
	/**
	 * The list object itself never changes. setMessages refills it in place, and getMessages hands
	 * out this same live list, so changes made by callers show after notifyDataSetChanged.
	 */
	private List<ChatMessage> messages = new LinkedList<ChatMessage>();
	private DisplayImageOptions imageOptions = null;
	/**
	 * -1 means no voice row is playing. getView compares it with each position to show the wave
	 * view and progress of the playing commType 2 row, and updatePlayProgress bounds-checks it
	 * against messages before using it.
	 */
	public int playingPosition = -1;
	/**
	 * Holds the played share of the current voice message as a percentage, rebuilt on every
	 * updatePlayProgress call and floored at 0 before it reaches the progress bar.
	 */
	public long playingTime = 0;
	public int waveStep = 0;
	Context context;
	/**
	 * Read from preferences once, when the adapter is built. getView compares it with each
	 * message's recipient to pick the left or the right clickBottomBack background.
	 */
	private String userId = SharePreferenceHelp.getInstance(
			ApplicationBase.instance).getStringValue("userid");
	/**
	 * Used by formatNiceDate for messages from today or yesterday.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	/**
	 * Used by formatNiceDate for every older message, and also whenever the month differs from the
	 * current month.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");
	@SuppressLint("UseSparseArrays")
	public List<String> lockedMsgIds = new ArrayList<String>();
	public boolean playing = false;
	/**
	 * When null, tapping a voice row neither plays it nor fills playingWaveView and
	 * playingProgressBar; the download still runs.
	 */
	public VoiceClickListener voiceListener;
	/**
	 * Set by the click handler to the tapped row's wave view. Because ListView reuses row views,
	 * it refers to whichever message that view shows later. resetPlayback sets it back to null.
	 */
	public DrawWaverView playingWaveView;
	/**
	 * Set together with playingWaveView. updatePlayProgress writes the percentage into it, and
	 * resetPlayback leaves it as it is.
	 */
	public RoundProgressBar playingProgressBar;
	/**
	 * Created lazily and shared by every row. getDefaultFaceHelper changes its type and size on
	 * each call, so the last configuration applies to all later rendering.
	 */
	private FaceUtil.FaceImageGetter defaultFaceHelper;
	private FaceUtil.FaceImageGetter gifFaceHelper;
	/**
	 * Filled outside this class. release walks the list and stops each drawable whose first frame
	 * still has a live bitmap.
	 */
	public List<GifDrawable> gifDrawables = new ArrayList<GifDrawable>();
	/**
	 * Receives onMapResult with codes 1, 2, 6, 7, 8, 9 and 12. Each code carries its own parameter
	 * keys, such as "item", "chatMessage", "position", "num", "answer" or "sendFlowerCallMsgId".
	 */
	private MapResultListener chatCallback;
	/**
	 * Only read by updatePlayProgress, to skip the progress bar update while the playing row is
	 * scrolled out of view.
	 */
	private ListView listView;
	/**
	 * Built and initialised in the constructor. It renders message text with face images into a
	 * TextView keyed by msgID, and release clears it.
	 */
	private FaceLoader faceRenderer;
	/**
	 * Decoded once in the constructor. It is the picture placeholder that composeBubble frames
	 * while a thumbnail loads or when loading fails. release recycles it and sets it to null.
	 */
	private Bitmap defaultBitmap = null;
	/**
	 * Decoded once in the constructor. It is the fallback for video thumbnails and previews that
	 * are still loading, failed to load or arrived null.
	 */
	Bitmap failBitmap = null;

	static {
		// Each SparseIntArray below follows the same four-key layout, so code that looks up a key
		// can use the same index whatever the map key is.
		SparseIntArray directionMsgBgMap = new SparseIntArray();
		directionMsgBgMap.put(0, R.drawable.ms_ltq_left);
		directionMsgBgMap.put(1, R.drawable.ms_ltq_right);
		directionMsgBgMap.put(2, R.drawable.text_mesage_left_bg);
		directionMsgBgMap.put(3, R.drawable.text_mesage_right_bg);
		// The map key is a string, so lookups must pass the same string form, for example "0" and
		// not the integer 0.
		bubbleBackgrounds.put("0", directionMsgBgMap);
		SparseIntArray directionMsgBgMap1 = new SparseIntArray();
		directionMsgBgMap1.put(0, R.drawable.ms_ltq_left_vip1);
		directionMsgBgMap1.put(1, R.drawable.ms_ltq_right_vip1);
		directionMsgBgMap1.put(2, R.drawable.text_mesage_left_vip1_bg);
		directionMsgBgMap1.put(3, R.drawable.text_mesage_right_vip1_bg);
		bubbleBackgrounds.put("8", directionMsgBgMap1);
		SparseIntArray directionMsgBgMap2 = new SparseIntArray();
		directionMsgBgMap2.put(0, R.drawable.ms_ltq_left_vip1);
		directionMsgBgMap2.put(1, R.drawable.ms_ltq_right_vip1);
		directionMsgBgMap2.put(2, R.drawable.text_mesage_left_vip1_bg);
		directionMsgBgMap2.put(3, R.drawable.text_mesage_right_vip1_bg);
		bubbleBackgrounds.put("1", directionMsgBgMap2);
		SparseIntArray directionMsgBgMap3 = new SparseIntArray();
		directionMsgBgMap3.put(0, R.drawable.ms_ltq_left_vip2);
		directionMsgBgMap3.put(1, R.drawable.ms_ltq_right_vip2);
		directionMsgBgMap3.put(2, R.drawable.text_mesage_left_vip2_bg);
		directionMsgBgMap3.put(3, R.drawable.text_mesage_right_vip2_bg);
		bubbleBackgrounds.put("2", directionMsgBgMap3);
		SparseIntArray directionMsgBgMap4 = new SparseIntArray();
		directionMsgBgMap4.put(0, R.drawable.ms_ltq_left_vip3);
		directionMsgBgMap4.put(1, R.drawable.ms_ltq_right_vip3);
		directionMsgBgMap4.put(2, R.drawable.text_mesage_left_vip3_bg);
		directionMsgBgMap4.put(3, R.drawable.text_mesage_right_vip3_bg);
		bubbleBackgrounds.put("3", directionMsgBgMap4);
		SparseIntArray directionMsgBgMap5 = new SparseIntArray();
		directionMsgBgMap5.put(0, R.drawable.ms_ltq_left_vip4);
		directionMsgBgMap5.put(1, R.drawable.ms_ltq_right_vip4);
		directionMsgBgMap5.put(2, R.drawable.text_mesage_left_vip4_bg);
		directionMsgBgMap5.put(3, R.drawable.text_mesage_right_vip4_bg);
		bubbleBackgrounds.put("5", directionMsgBgMap5);
		// Built last, after the map is complete.
		lock = new Object();
	}

	/**
	 * Called once per chat list. It keeps the callback and the ListView and builds the shared
	 * image options, face renderer and placeholder bitmaps, so getView never has to create them
	 * per row.
	 */
	public ChatMessageAdapter2(Context context,
			MapResultListener iLayoutCallback, ListView mList) {
		this.context = context;
		chatCallback = iLayoutCallback;
		// The square default header shows while loading and on failure. Images are cached in
		// memory and on disc and decoded at exact scale, and avatars, gifts and thumbnails all
		// share these options.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ms_common_def_header_square)
				.showImageOnFail(R.drawable.ms_common_def_header_square)
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.build();
		listView = mList;
		// init must run before any row calls display, so it runs here and not on first use.
		faceRenderer = new FaceLoader(this.context);
		faceRenderer.init();
		// Decoding this once avoids a resource decode for each picture row that is loading or has
		// failed.
		defaultBitmap = BitmapFactory.decodeResource(this.context
				.getResources(), R.drawable.ms_common_def_header_square);
		failBitmap = BitmapFactory.decodeResource(this.context
				.getResources(), R.drawable.video_fail);
	}

	/**
	 * Returns the live backing list, not a copy.
	 */
	public final List<ChatMessage> getMessages() {
		return messages;
	}

	/**
	 * Takes effect on the next bind. Call notifyDataSetChanged to redraw rows that are already
	 * visible.
	 */
	public final void setFriendInfo(UserInfo friendInfo) {
		this.friendInfo = friendInfo;
	}

	/**
	 * Replaces the rows in place without notifying the list. Passing getMessages() itself leaves
	 * the list empty, because clear runs before addAll copies from it, and a null list throws from
	 * addAll after the old rows are already gone.
	 */
	public final void setMessages(List<ChatMessage> data) {
		this.messages.clear();
		this.messages.addAll(data);
	}

	/**
	 * Reloads the conversation with the open chat peer from the database, skipping the newest
	 * start rows, and returns the position of the last row for setSelection.
	 */
	public final int loadChatRecords(int start) {
		// Falls back to an empty id when the chat activity is not alive, so the query then runs
		// with a blank peer.
		String peerId = NewChatActivity.instance != null ? NewChatActivity.instance.chatUserId : "";
		// The peer id is passed as both of the first two arguments, with start next and 1000 last.
		// The returned page replaces every row that was there before.
		setMessages(getMessageDao().getMessagePage(peerId, peerId, start, 1000));
		notifyDataSetChanged();
		// Returns the row count, which is one more than the index of the last row. For example, 30
		// loaded rows give 30 while the last row is at index 29.
		return messages.size();
	}

	public final int getCount() {
		return messages.size();
	}

	/**
	 * Throws IndexOutOfBoundsException for a position outside 0 to getCount() - 1.
	 */
	public final Object getItem(int position) {
		return messages.get(position);
	}

	/**
	 * The id is just the position, so ids are not stable when rows are inserted or removed.
	 */
	public final long getItemId(int position) {
		return position;
	}

	/**
	 * Works in six stages: get or build the holder, size the fold container, decide the time
	 * header, hide every optional view, bind by commType and direction, then attach listeners and
	 * fix image visibility and bottom spacing. The later stages overwrite what earlier stages set,
	 * so their order matters.
	 */
	public final View getView(final int position, View convertView,
			ViewGroup parent) {
		ViewHolder viewHolder;
		// A fresh view is inflated only when the ListView has none to recycle. All child lookups
		// happen once here and are cached in the tag, so later binds skip findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.newchat_list_item, null);

			// 时间
			viewHolder.dateText = (TextView) convertView
					.findViewById(R.id.text);
			
			//答题控件
			viewHolder.answerLayout = (LinearLayout) convertView
					.findViewById(R.id.layout_answer_view);
			viewHolder.answerButton1 = (Button) convertView
					.findViewById(R.id.btn_answer_1);
			viewHolder.answerButton2 = (Button) convertView
					.findViewById(R.id.btn_answer_2);
			viewHolder.answerButton3 = (Button) convertView
					.findViewById(R.id.btn_answer_3);
			viewHolder.answerButton4  = (Button) convertView
					.findViewById(R.id.btn_answer_4);
			viewHolder.questionTagLeft = (ImageView) convertView
					.findViewById(R.id.img_private_question_left);
			viewHolder.questionTagRight = (ImageView) convertView
					.findViewById(R.id.img_private_question_right);

			viewHolder.leftProgressIcon = (ImageView) convertView
					.findViewById(R.id.left_iv_progress_icon);
			viewHolder.leftSoundUnread = (ImageView) convertView
					.findViewById(R.id.left_iv_sound_unread);
			viewHolder.leftPlayTime = (TextView) convertView
					.findViewById(R.id.left_playtime_tv);
			viewHolder.leftLabel = (TextView) convertView
					.findViewById(R.id.left_tv);
			viewHolder.leftReadState = (TextView) convertView
					.findViewById(R.id.left_readState_iv);
			viewHolder.leftReadStatePrice = (TextView) convertView
					.findViewById(R.id.left_readState_price_iv);
			viewHolder.rightPlayTime = (TextView) convertView
					.findViewById(R.id.right_playtime_tv);
			viewHolder.rightLabel = (TextView) convertView
					.findViewById(R.id.right_tv);
			viewHolder.rightProgressIcon = (ImageView) convertView
					.findViewById(R.id.right_iv_progress_icon);

			viewHolder.image = (RoundImageView) convertView
					.findViewById(R.id.image);
			viewHolder.progressBar = (RoundProgressBar) convertView
					.findViewById(R.id.roundProgressBar3);
			viewHolder.foldView = (LinearLayout) convertView
					.findViewById(R.id.foldView);
			viewHolder.foldView2 = (FoldingView) convertView
					.findViewById(R.id.foldView2);
			viewHolder.foldViewInner = (RelativeLayout) convertView
					.findViewById(R.id.foldView2_innner);
			viewHolder.leftFlowerBox = (RelativeLayout) convertView
					.findViewById(R.id.left_sendflower_box);
			viewHolder.leftFlowerButton = (Button) convertView
					.findViewById(R.id.left_sendflower_button);
			viewHolder.leftFlowerNumber = (TextView) convertView
					.findViewById(R.id.left_sendflower_button_top_number);
			viewHolder.rightFlowerBox = (RelativeLayout) convertView
					.findViewById(R.id.right_sendflower_box);
			viewHolder.rightFlowerButton = (Button) convertView
					.findViewById(R.id.right_sendflower_button);
			viewHolder.rightFlowerNumber = (TextView) convertView
					.findViewById(R.id.right_sendflower_button_top_number);
			viewHolder.waveView = (DrawWaverView) convertView
					.findViewById(R.id.drawWaverView);
			viewHolder.clickBottomBack = (ImageView) convertView
					.findViewById(R.id.clickBottomBack);

			viewHolder.rightCallIcon = (TextView) convertView
					.findViewById(R.id.rightCallIco);
			viewHolder.leftCallIcon = (TextView) convertView
					.findViewById(R.id.leftCallIco);
			viewHolder.leftTextMessage = (TextView) convertView
					.findViewById(R.id.left_iv_text);
			viewHolder.leftAvatar = (ImageView) convertView
					.findViewById(R.id.left_iv_text_headpic);
			viewHolder.rightAvatar = (ImageView) convertView
					.findViewById(R.id.right_iv_text_headpic);
			viewHolder.rightTextMessage = (TextView) convertView
					.findViewById(R.id.right_iv_text);
			viewHolder.rightTextProgressIcon = (ImageView) convertView
					.findViewById(R.id.right_iv_text_progress_icon);
			viewHolder.rightTextReadState = (TextView) convertView
					.findViewById(R.id.right_iv_text_readState_iv);
			viewHolder.rightTextPrice = (TextView) convertView
					.findViewById(R.id.right_iv_text_price_iv);
			viewHolder.leftPic = (ImageView) convertView
					.findViewById(R.id.left_message_pic);
			viewHolder.rightPic = (ImageView) convertView
					.findViewById(R.id.right_message_pic);
			viewHolder.rightPicProgressIcon = (ImageView) convertView
					.findViewById(R.id.right_message_pic_progress_icon);
			viewHolder.rightPicReadState = (TextView) convertView
					.findViewById(R.id.right_message_pic_readState_iv);
			viewHolder.rightPicPrice = (TextView) convertView
					.findViewById(R.id.right_message_pic_price_iv);

			viewHolder.systemInfo = (TextView) convertView
					.findViewById(R.id.system_info);
			viewHolder.systemInfoBox = (RelativeLayout) convertView
					.findViewById(R.id.system_info_box);
			viewHolder.leftPrivateImage = (TextView) convertView
					.findViewById(R.id.left_iv_private_image);
			viewHolder.leftPrivateImageUnread = (ImageView) convertView
					.findViewById(R.id.left_iv_private_image_unread);
			viewHolder.rightPrivateImage = (TextView) convertView
					.findViewById(R.id.right_iv_private_image);
			viewHolder.rightPrivateImageReadState = (TextView) convertView
					.findViewById(R.id.right_iv_private_image_readState_iv);
			viewHolder.rightPrivateImagePrice = (TextView) convertView
					.findViewById(R.id.right_iv_private_image_price_iv);
			viewHolder.rightPrivateImageProgressIcon = (ImageView) convertView
					.findViewById(R.id.right_iv_private_image_progress_icon);
			viewHolder.leftVideoPic = (ImageView) convertView
					.findViewById(R.id.left_video_pic);
			viewHolder.rightVideoProgressIcon = (ImageView) convertView
					.findViewById(R.id.right_video_pic_progress_icon);
			viewHolder.rightVideoReadState = (TextView) convertView
					.findViewById(R.id.right_message_video_readState_iv);
			viewHolder.rightVideoPrice = (TextView) convertView
					.findViewById(R.id.right_message_video_price_iv);
			viewHolder.rightVideoPic = (ImageView) convertView
					.findViewById(R.id.right_video_pic);
			viewHolder.rightVideoPlay = (ImageView) convertView
					.findViewById(R.id.right_video_play);
			viewHolder.leftVideoPlay = (ImageView) convertView
					.findViewById(R.id.left_video_play);
			viewHolder.leftVideoProgressIcon = (ImageView) convertView
					.findViewById(R.id.left_video_progress_icon);
			viewHolder.rightVideoUploadProgress = (RoundProgressBar) convertView
					.findViewById(R.id.right_video_upload_progress);
			viewHolder.rightVideoFiredText = (TextView) convertView
					.findViewById(R.id.right_video_fired_text);
			viewHolder.leftVideoFiredText = (TextView) convertView
					.findViewById(R.id.left_video_fired_text);
			// A recycled view carries its holder in the tag, and the else branch reads it back.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Throws for an out-of-range position, because the list is read without a check.
		final ChatMessage item = messages.get(position);
		// Types 11, 7, 1, 14, 10, 9 and 8 use a wrap-content fold container, and all of them
		// except 8 get a 12dp top gap. Every other type gets a fixed 100dp container with no
		// padding.
		if (item.getCommType() == 11 || item.getCommType() == 7
				|| item.getCommType() == 1 || item.getCommType() == 14 || item.getCommType() == 10 ||
				item.getCommType() == 9 || item.getCommType() == 8) {
			// Both branches reset the folding view first, so a recycled view never keeps a fold
			// state from another message.
			viewHolder.foldView2.reset();
			viewHolder.foldViewInner.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			if (item.getCommType() == 11 || item.getCommType() == 7
					|| item.getCommType() == 1 || item.getCommType() == 14  ||
					item.getCommType() == 10 || item.getCommType() == 9) {
				viewHolder.foldViewInner.setPadding(0,
						DisplayUtils.dpToPx(context, 12), 0, 0);
			}
		} else {
			viewHolder.foldView2.reset();
			viewHolder.foldViewInner.setPadding(0, 0, 0, 0);
			viewHolder.foldViewInner.getLayoutParams().height = DisplayUtils.dpToPx(
					context, 100);
		}
		// These three calls store this row's current views on the message, so code holding only
		// the message can reach its progress bar, wave view and fold layout. A recycled view may
		// later belong to another message.
		item.setCurRoundProgressBar(viewHolder.progressBar);
		item.setDrawWaverView(viewHolder.waveView);
		item.setLinearLayout(viewHolder.foldView);
		AppLogs.debug("ChatAdapter", "item.getCreateTime():" + item.getCreateTime());
		// A time header shows for the first row and whenever a row is at least 5 minutes (300000
		// ms) newer than the row before it. Both create times must be positive. For example,
		// 10:00:00 then 10:04:59 is 299000 ms, so no header; 10:00:00 then 10:05:00 gets one.
		boolean showTime = false;
		if (item.getCreateTime() > 0) {
			if (position == 0) {
				showTime = true;
			} else {
				// curItem is the same message as item, because both are read at the same position.
				final ChatMessage curItem = (ChatMessage) getItem(position);
				final ChatMessage lastItem = (ChatMessage) getItem(position - 1);
				if (curItem != null && lastItem != null) {
					long curItemDate = curItem.getCreateTime();
					long lastItemDate = lastItem.getCreateTime();
					long differenceSecond = curItemDate - lastItemDate;
					if (curItemDate > 0 && lastItemDate > 0
							&& differenceSecond >= 5 * 60 * 1000) {
						showTime = true;
						// 超过5分钟显示时间
					}
				}
			}
		}
		if (showTime) {
			viewHolder.dateText.setText(formatNiceDate(item
					.getCreateTime()));
			viewHolder.dateText.setVisibility(View.VISIBLE);

			AppLogs.debug("ChatAdapter", "viewHolder.text.getText:"
					+ viewHolder.dateText.getText());

			// The header decision is written back to the message, so other code can tell which
			// rows show a date.
			item.setShowDate(true);
			// Type 8 is not in this list, so system rows always get a zero top margin.
			if (item.getCommType() == 1 || item.getCommType() == 14 ||  item.getCommType() == 10 ||
	        		 item.getCommType() == 9 || item.getCommType() == 7 || item.getCommType() == 11
	        		) {
				// 第一条消息只显示时间,去除间距
	        	if (position == 0) {
	        		 ((LinearLayout.LayoutParams) viewHolder.dateText
	        					.getLayoutParams()).topMargin = 0;
				}else {
	        		((LinearLayout.LayoutParams) viewHolder.dateText
							.getLayoutParams()).topMargin = DisplayUtils.dpToPx(
									context, 12);
	        	}
			} else {
				((LinearLayout.LayoutParams) viewHolder.dateText
						.getLayoutParams()).topMargin = 0;
			}
		} else {
			// Padding, text and visibility are all cleared, so a recycled header never shows stale
			// text.
			viewHolder.dateText.setPadding(0, 0, 0, 0);
			viewHolder.dateText.setText("");
			viewHolder.dateText.setVisibility(View.GONE);
			item.setShowDate(false);
		}
		// The wave view shows only on the commType 2 row at playingPosition. Every other row hides
		// it, which is why a recycled view does not carry it along.
		if (item.getCommType() == 2 && playingPosition != -1
				&& playingPosition == position) {
			viewHolder.waveView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.waveView.setVisibility(View.GONE);
		}
		// playProgress is clamped at 0 before it is shown. updatePlayProgress writes
		// playingProgressBar directly and does not use this field.
		if (item.getCommType() == 2 && playingPosition != -1
				&& playingPosition == position) {
			if (playProgress < 0) {
				playProgress = 0;
			}
			viewHolder.progressBar.setProgress(playProgress);
		} else {
			viewHolder.progressBar.setProgress(0);
		}

		// 复位
		viewHolder.answerLayout.setVisibility(View.GONE);
		// Together with the line above, this block hides every optional view and clears every
		// price label. A recycled view may have come from another message type, so each branch
		// below only has to turn on the views it needs.
		viewHolder.questionTagLeft.setVisibility(View.GONE);
		viewHolder.questionTagRight.setVisibility(View.GONE);
		viewHolder.rightTextProgressIcon.setVisibility(View.GONE);
		viewHolder.rightTextReadState.setVisibility(View.GONE);
		viewHolder.rightTextPrice.setVisibility(View.GONE);
		viewHolder.rightTextPrice.setText("");
		viewHolder.rightTextMessage.setVisibility(View.GONE);
		viewHolder.leftTextMessage.setVisibility(View.GONE);
		viewHolder.leftPic.setVisibility(View.GONE);
		viewHolder.leftPic.setBackground(null);
		viewHolder.rightPic.setVisibility(View.GONE);
		viewHolder.rightPic.setBackground(null);
		viewHolder.rightPicProgressIcon.setVisibility(View.GONE);
		viewHolder.rightPicReadState.setVisibility(View.GONE);
		viewHolder.rightPicPrice.setVisibility(View.GONE);
		viewHolder.rightPicPrice.setText("");
		viewHolder.leftPrivateImage.setVisibility(View.GONE);
		viewHolder.rightPrivateImage.setVisibility(View.GONE);
		viewHolder.leftPrivateImageUnread.setVisibility(View.GONE);
		viewHolder.rightPrivateImageReadState.setVisibility(View.GONE);
		viewHolder.rightPrivateImagePrice.setVisibility(View.GONE);
		viewHolder.rightPrivateImagePrice.setText("");
		viewHolder.rightPrivateImageProgressIcon.setVisibility(View.GONE);
		viewHolder.leftVideoPic.setVisibility(View.GONE);
		viewHolder.rightVideoProgressIcon.setVisibility(View.GONE);
		viewHolder.rightVideoReadState.setVisibility(View.GONE);
		viewHolder.rightVideoPrice.setText("");
		viewHolder.rightVideoPrice.setVisibility(View.GONE);
		viewHolder.rightVideoPic.setVisibility(View.GONE);
		viewHolder.rightVideoPlay.setVisibility(View.GONE);
		viewHolder.leftVideoPlay.setVisibility(View.GONE);
		viewHolder.rightVideoUploadProgress.setVisibility(View.GONE);
		viewHolder.rightVideoFiredText.setVisibility(View.GONE);
		viewHolder.leftVideoFiredText.setVisibility(View.GONE);
		viewHolder.systemInfo.setVisibility(View.GONE);
		viewHolder.systemInfoBox.setVisibility(View.GONE);
		viewHolder.leftAvatar.setVisibility(View.GONE);
		viewHolder.rightAvatar.setVisibility(View.GONE);
		viewHolder.leftReadStatePrice.setVisibility(View.GONE);
		viewHolder.leftReadStatePrice.setText("");
		viewHolder.rightPrivateImagePrice.setVisibility(View.GONE);
		viewHolder.rightPrivateImagePrice.setText("");
		// Only rows with a message id show the round image area, its progress ring and the bubble
		// backing; a row with a blank id hides all three.
		if (!ConstellationUtils.isBlank(item.getMsgID())) {
			viewHolder.progressBar.setVisibility(View.VISIBLE);
			viewHolder.clickBottomBack.setVisibility(View.VISIBLE);
			// When the message was sent to the current user the backing uses the left bubble,
			// otherwise the right one.
			if (item.getToUserid().equals(userId)) {
				viewHolder.clickBottomBack.setBackgroundResource(R.drawable.ms_ltq_left);
			} else {
				viewHolder.clickBottomBack
						.setBackgroundResource(R.drawable.ms_ltq_right);
			}
			// Type 0 skips this whole block; its round image is hidden near the end of getView.
			if (item.getCommType() != 0) {
				// These seven types use the avatar-and-bubble layout, so the round image, its ring
				// and backing are hidden. Type 8 then shows no avatar at all.
				if (item.getCommType() == 11 || item.getCommType() == 7
						|| item.getCommType() == 1 || item.getCommType() == 14
						|| item.getCommType() == 10 || item.getCommType() == 9
						|| item.getCommType() == 8) {
					viewHolder.image.setVisibility(View.GONE);
					viewHolder.progressBar.setVisibility(View.GONE);
					viewHolder.clickBottomBack.setVisibility(View.GONE);
					if (item.getCommType() == 11 || item.getCommType() == 7
							|| item.getCommType() == 1
							|| item.getCommType() == 14 || item.getCommType() == 10 || item.getCommType() == 9) {
						// The "send" direction shows the current user's avatar on the right; every
						// other value shows the peer's avatar on the left.
						if ("send".equals(item.getMsgSendType())) {
							viewHolder.leftAvatar.setVisibility(View.GONE);
							viewHolder.rightAvatar.setVisibility(View.VISIBLE);
							if (ApplicationBase.userInfo != null) {
								if (!ConstellationUtils
										.isBlank(ApplicationBase.userInfo
												.getAvatar())) {
									final String imgUrl = ApplicationBase.userInfo
											.getAvatar();
									// The listener writes into the holder captured at bind time.
									// The avatar tag is null after a failed load and holds the URL
									// after a successful one.
									ImageLoader.getInstance().loadImage(
											imgUrl,
											imageOptions,
											new ImageLoadingListener() {
												public final void onLoadingStarted(
														String paramString,
														View paramView) {

												}
												public final void onLoadingFailed(
														String paramString,
														View paramView,
														FailReason paramFailReason) {
													viewHolder.rightAvatar.setTag(null);
													viewHolder.rightAvatar
															.setImageResource(R.drawable.ms_common_def_header_square);

												}

												public final void onLoadingComplete(
														String paramString,
														View paramView,
														Bitmap paramBitmap) {
													// A null bitmap falls back to decoding the default
													// header again before rounding.
													Bitmap tmpimg = paramBitmap;
													if (tmpimg == null) {
														tmpimg = BitmapFactory
																.decodeResource(
																		ChatMessageAdapter2.this.context
																				.getResources(),
																		R.drawable.ms_common_def_header_square);
													}
													if (tmpimg != null) {
														// Avatars get 4dp rounded corners.
														tmpimg = BitmapHelper.roundBitmap(tmpimg,
																DisplayUtils.dpToPx(ChatMessageAdapter2.this.context, 4.0F));
														viewHolder.rightAvatar
																.setImageBitmap(tmpimg);
														// The tag holds the avatar URL only after a successful load.
														viewHolder.rightAvatar.setTag(imgUrl);
													}
												}
												public final void onLoadingCancelled(
														String paramString,
														View paramView) {
												}
											});
								} else {
									viewHolder.rightAvatar
											.setImageResource(R.drawable.ms_common_def_header_square);
								}
							} else {

								viewHolder.rightAvatar
										.setImageResource(R.drawable.ms_common_def_header_square);
							}
						} else {
							// With no friendInfo, or a blank avatar URL, the left avatar shows the
							// default square header.
							viewHolder.leftAvatar.setVisibility(View.VISIBLE);
							viewHolder.rightAvatar.setVisibility(View.GONE);
							if (friendInfo != null) {
								if (!ConstellationUtils.isBlank(friendInfo
										.getAvatar())) {
									final String imgUrl = friendInfo
											.getAvatar();
									ImageLoader.getInstance().loadImage(
											imgUrl,
											imageOptions,
											new ImageLoadingListener() {
												public final void onLoadingStarted(
														String paramString,
														View paramView) {

												}
												public final void onLoadingFailed(
														String paramString,
														View paramView,
														FailReason paramFailReason) {
													viewHolder.leftAvatar.setTag(null);
													viewHolder.leftAvatar
															.setImageResource(R.drawable.ms_common_def_header_square);

												}

												public final void onLoadingComplete(
														String paramString,
														View paramView,
														Bitmap paramBitmap) {
													Bitmap tmpimg = paramBitmap;
													if (tmpimg == null) {
														tmpimg = BitmapFactory
																.decodeResource(
																		ChatMessageAdapter2.this.context
																				.getResources(),
																		R.drawable.ms_common_def_header_square);
													}
													if (tmpimg != null) {
														// Avatars get 4dp rounded corners.
														tmpimg = BitmapHelper.roundBitmap(tmpimg,
																DisplayUtils.dpToPx(ChatMessageAdapter2.this.context, 4.0F));
														viewHolder.leftAvatar
																.setImageBitmap(tmpimg);
														// The tag holds the avatar URL only after a successful load.
														viewHolder.leftAvatar.setTag(imgUrl);
													}
												}
												public final void onLoadingCancelled(
														String paramString,
														View paramView) {
												}
											});
								} else {
									viewHolder.leftAvatar
											.setImageResource(R.drawable.ms_common_def_header_square);

								}
							} else {
								viewHolder.leftAvatar
										.setImageResource(R.drawable.ms_common_def_header_square);
							}
						}
					}
				} else {
					// Resource 0 clears the picture, so a recycled image never shows another
					// message's content while the new one loads.
					viewHolder.image.setVisibility(View.VISIBLE);
					// 没有图像设置空
					viewHolder.image.setImageResource(0);

					// Of the types that reach this branch, all except 5 and 6 show the sender's
					// avatar in the round image. When the avatar is missing, it stays empty after
					// the clear above.
					if (item.getCommType() != 0 && item.getCommType() != 11
							&& item.getCommType() != 7
							&& item.getCommType() != 1
							&& item.getCommType() != 10
							&& item.getCommType() != 9
							&& item.getCommType() != 5 && item.getCommType() != 6) {
						if ("send".equals(item.getMsgSendType())) {
							if (ApplicationBase.userInfo != null
									&& !ConstellationUtils
											.isBlank(ApplicationBase.userInfo
													.getAvatar())) {
								final String imgUrl = ApplicationBase.userInfo
										.getAvatar();
								// Unlike the bubble avatars, no rounding is applied here, and a
								// null bitmap leaves the image blank.
								ImageLoader.getInstance().loadImage(imgUrl,
										imageOptions,
										new ImageLoadingListener() {
											public final void onLoadingStarted(
													String imageUri, View view) {
											}

											public final void onLoadingFailed(
													String imageUri,
													View view,
													FailReason failReason) {
												viewHolder.image
														.setImageResource(R.drawable.ms_common_def_header_square);
											}

											public final void onLoadingComplete(
													String imageUri,
													View view,
													Bitmap loadedImage) {
												if (loadedImage != null) {
													viewHolder.image
															.setImageBitmap(loadedImage);
												}
											}

											public final void onLoadingCancelled(
													String paramString,
													View paramView) {
											}
										});
							}
						} else {
							if (friendInfo != null
									&& !ConstellationUtils.isBlank(friendInfo
											.getAvatar())) {
								final String imgUrl = friendInfo.getAvatar();
								ImageLoader.getInstance().loadImage(imgUrl,
										imageOptions,
										new ImageLoadingListener() {
											public final void onLoadingStarted(
													String paramString,
													View paramView) {
											}

											public final void onLoadingFailed(
													String paramString,
													View paramView,
													FailReason paramFailReason) {
												viewHolder.image
														.setImageResource(R.drawable.ms_common_def_header_square);
											}

											public final void onLoadingComplete(
													String paramString,
													View paramView,
													Bitmap paramBitmap) {
												if (paramBitmap != null) {
													viewHolder.image
															.setImageBitmap(paramBitmap);
												}
											}

											public final void onLoadingCancelled(
													String paramString,
													View paramView) {
											}
										});
							}
						}
					} else if (item.getCommType() == 6) {
						// 礼物
						Gift myGift = GiftParser.parseGift(item.getBody());
						ImageLoader.getInstance().displayImage(
								myGift.getImage(), viewHolder.image, imageOptions);
						viewHolder.image.setTag("local://"
								+ myGift.getImage());
					} else if (item.getCommType() == 5) {
						// The parsed count picks the flower picture: under 3 gives orange, 3 or 4
						// gives red, and 5 or more gives gold. For example, body "4" gives red,
						// and body "7" gives gold.
						int flowerNumber = ConstellationUtils
								.safeParseInt(item.getBody());
						if (flowerNumber < 3) {
							viewHolder.image
									.setImageResource(R.drawable.ms_lt_rose_orange_small);
							viewHolder.image.setTag("local://ms_lt_rose_orange_small");
						} else if (flowerNumber == 3 || flowerNumber == 4) {
							viewHolder.image
									.setImageResource(R.drawable.ms_lt_rose_red_small);
							viewHolder.image.setTag("local://ms_lt_rose_red_small");
						} else {
							viewHolder.image
									.setImageResource(R.drawable.ms_lt_rose_gold_small);
							viewHolder.image.setTag("local://ms_lt_rose_gold_small");
						}
					}
				}
			}
		} else {
			// Rows with a blank message id never show the round image area.
			viewHolder.image.setVisibility(View.GONE);
			viewHolder.progressBar.setVisibility(View.GONE);
			viewHolder.clickBottomBack.setVisibility(View.GONE);
		}

		// Types 3 and 13 are call rows. The flower boxes, spinners, unread dot and duration texts
		// are cleared here, and the call binders then set the labels and icons.
		if (item.getCommType() == 3 || item.getCommType() == 13) {
			// 拨打电话状态
			viewHolder.leftFlowerBox.setVisibility(View.GONE);
			viewHolder.rightFlowerBox.setVisibility(View.GONE);
			viewHolder.leftProgressIcon.setVisibility(View.GONE);
			viewHolder.leftProgressIcon.clearAnimation();
			viewHolder.rightProgressIcon.setVisibility(View.GONE);
			viewHolder.rightProgressIcon.clearAnimation();
			viewHolder.leftSoundUnread.setVisibility(View.GONE);
			viewHolder.leftReadState.setVisibility(View.GONE);
			viewHolder.rightPlayTime.setText("");
			viewHolder.leftPlayTime.setText("");

			// A call sent by the peer goes to bindOutgoingCall. Every other call goes to
			// bindIncomingCall, and that includes every call when friendInfo is null.
			if (friendInfo != null
					&& item.getFromUserid().equals(friendInfo.getUserid())) {
				bindOutgoingCall(viewHolder, item);
			} else {
				bindIncomingCall(viewHolder, item);
			}
		} else {
			// Non-call rows hide both call icons, but bindVoiceMessage can show rightCallIcon
			// again as a lock badge.
			viewHolder.rightCallIcon.setVisibility(View.GONE);
			viewHolder.leftCallIcon.setVisibility(View.GONE);

			viewHolder.rightFlowerBox.setVisibility(View.GONE);
			viewHolder.leftFlowerBox.setVisibility(View.GONE);
			// Rows sent by the current user. Each type binds its own bubble here, and
			// bindReadStatus then runs last so the read label can replace the delivery label.
			if ("send".equals(item.getMsgSendType())) {
				viewHolder.leftProgressIcon.setVisibility(View.GONE);
				viewHolder.leftProgressIcon.clearAnimation();
				// States 0 and 1 spin the waiting icon. State 2 shows the delivered label (送达)
				// with the coin price, 4 shows resend (重发) and 44 shows failed (失败) on the retry
				// background, and any other state shows no duration or status.
				if (item.getCommType() == 2) {
					if (item.getState() == 0) {
						viewHolder.leftSoundUnread.setVisibility(View.GONE);
						viewHolder.leftPlayTime.setText("");
						viewHolder.leftReadState.setVisibility(View.GONE);
						viewHolder.leftLabel.setText("");
						viewHolder.rightLabel.setText("");
						// The duration is fileLength divided by 1000 and truncated, with 0 raised
						// to 1 and two apostrophes appended. For example, 2500 gives "2''" and 800
						// gives "1''".
						int fileLength = (int) (item.getFileLength() / 1000);
						viewHolder.rightPlayTime
								.setText((fileLength == 0 ? 1 : fileLength)
										+ "''");
						viewHolder.rightProgressIcon.setVisibility(View.VISIBLE);
						Animation wait_animation = AnimationUtils
								.loadAnimation(
										context,
										R.anim.wait_animation);
						viewHolder.rightProgressIcon.startAnimation(wait_animation);
					} else if (item.getState() == 1) {
						viewHolder.leftSoundUnread.setVisibility(View.GONE);
						viewHolder.leftPlayTime.setText("");
						viewHolder.leftReadState.setVisibility(View.GONE);
						viewHolder.leftLabel.setText("");
						viewHolder.rightLabel.setText("");
						int fileLength = (int) (item.getFileLength() / 1000);
						viewHolder.rightPlayTime
								.setText((fileLength == 0 ? 1 : fileLength)
										+ "''");
						viewHolder.rightProgressIcon.setVisibility(View.VISIBLE);
						Animation wait_animation = AnimationUtils
								.loadAnimation(
										context,
										R.anim.wait_animation);
						viewHolder.rightProgressIcon.startAnimation(wait_animation);
					} else if (item.getState() == 2) {
						viewHolder.leftSoundUnread.setVisibility(View.GONE);
						viewHolder.leftPlayTime.setText("");
						// The price label is shown even when extraCoin is blank, keeping the empty
						// text set during the reset.
						viewHolder.leftReadState.setVisibility(View.VISIBLE);
						viewHolder.leftReadStatePrice.setVisibility(View.VISIBLE);
						if (!ConstellationUtils
								.isBlank(item.getExtraCoin())) {
							viewHolder.leftReadStatePrice.setText(item
									.getExtraCoin());
						}
						viewHolder.leftReadState
								.setBackgroundResource(R.drawable.ms_ltq_sd);
						viewHolder.leftReadState.setText("送达");
						viewHolder.leftLabel.setText("");
						viewHolder.rightLabel.setText("");
						AppLogs.debug("ChatAdapter", "发出语音消息大小:"
								+ item.getFileLength());
						int fileLength = (int) (item.getFileLength() / 1000);
						viewHolder.rightPlayTime
								.setText((fileLength == 0 ? 1 : fileLength)
										+ "''");
						viewHolder.rightProgressIcon.setVisibility(View.GONE);
						viewHolder.rightProgressIcon.clearAnimation();
					} else if (item.getState() == 4
							|| item.getState() == 44) {
						viewHolder.leftSoundUnread.setVisibility(View.GONE);
						viewHolder.leftPlayTime.setText("");
						viewHolder.leftReadState.setVisibility(View.VISIBLE);
						viewHolder.leftReadStatePrice.setVisibility(View.VISIBLE);
						if (!ConstellationUtils
								.isBlank(item.getExtraCoin())) {
							viewHolder.leftReadStatePrice.setText(item
									.getExtraCoin());
						}
						if (item.getState() == 4) {
							viewHolder.leftReadState.setText("重发");
						}
						if (item.getState() == 44) {
							viewHolder.leftReadState.setText("失败");
						}
						viewHolder.leftReadState
								.setBackgroundResource(R.drawable.ms_ltq_cf);
						viewHolder.leftLabel.setText("");
						viewHolder.rightLabel.setText("");
						int fileLength = (int) (item.getFileLength() / 1000);
						viewHolder.rightPlayTime
								.setText((fileLength == 0 ? 1 : fileLength)
										+ "''");
						viewHolder.rightProgressIcon.setVisibility(View.GONE);
						viewHolder.rightProgressIcon.clearAnimation();
					} else {
						viewHolder.leftSoundUnread.setVisibility(View.GONE);
						viewHolder.leftPlayTime.setText("");
						viewHolder.leftReadState.setVisibility(View.GONE);
						viewHolder.leftLabel.setText("");
						viewHolder.rightLabel.setText("");
						viewHolder.rightPlayTime.setText("");

						viewHolder.rightProgressIcon.setVisibility(View.GONE);
						viewHolder.rightProgressIcon.clearAnimation();
					}
				// A sent voice ends here: the chain below ends in bindEmojiStatus, which cleared its length.
				} else if (item.getCommType() == 14) {
					// Sent dice rows clear the voice labels and use rightPic, whose background is
					// reset to null in the reset block above.
					viewHolder.leftSoundUnread.setVisibility(View.GONE);
					viewHolder.leftPlayTime.setText("");
					viewHolder.leftReadState.setVisibility(View.GONE);
					viewHolder.leftLabel.setText("");
					viewHolder.rightLabel.setText("");
					viewHolder.rightPlayTime.setText("");

					viewHolder.rightProgressIcon.setVisibility(View.GONE);
					viewHolder.rightProgressIcon.clearAnimation();
					viewHolder.rightPic.setVisibility(View.VISIBLE);
					
					if (ConstellationUtils.isBlank(item.getBody()) == false) {
						// A blank local file name means the roll has not been shown yet.
						// fileLength must be 1 or 2 here, because the background set by that
						// choice is the one that gets started.
						if (ConstellationUtils.isBlank(item.getLocalFileName())) {
							if (item.getFileLength() == 1) {
								viewHolder.rightPic.setBackgroundResource(R.anim.game_zsz);
							} else if (item.getFileLength() == 2) {
								viewHolder.rightPic.setBackgroundResource(R.anim.game_jdstb);
							}
							((AnimationDrawable) viewHolder.rightPic.getBackground()).start();
							// The result appears after 1200 ms, or 1800 ms when fileLength is 2.
							// The delayed task checks the body again before it marks the row and
							// draws the face.
							viewHolder.rightPic.postDelayed(new Runnable() {
								public void run() {
									if (ConstellationUtils.isBlank(item.getBody()) == false) {
										// Marks the roll as played ("1" as local file name, also in
										// the database) so a rebind shows the result at once.
										item.setLocalFileName("1");
										getMessageDao().updateLocalFileName(item.getMsgID(), "1");
										try {
											((AnimationDrawable) viewHolder.rightPic.getBackground()).stop();
										} catch (Exception e) {
										}
										// Stopping is guarded because the holder may have been
										// rebound by then, so its background may no longer be an
										// AnimationDrawable; that exception is ignored.
										bindDiceRight(viewHolder, item);
									}
								}
							}, item.getFileLength() == 2 ? 1800 : 1200);
						}else {
							// A row that was already rolled shows its result at once, with no
							// animation.
							bindDiceRight(viewHolder, item);
						}
					}

					// An empty extraCoin hides the price, so a recycled view never shows another
					// row's price.
					if (!ConstellationUtils.isBlank(item.getExtraCoin())) {
						viewHolder.rightPicPrice.setText(item.getExtraCoin());
						viewHolder.rightPicPrice.setVisibility(View.VISIBLE);
					} else {
						viewHolder.rightPicPrice.setText("");
						viewHolder.rightPicPrice.setVisibility(View.GONE);
					}

					// Uses the same state mapping as sent text and pictures: 0 and 1 spin, 2 is
					// delivered, 4 and 44 are resend and failed, and others show nothing.
					if (item.getState() == 0 || item.getState() == 1) {
						viewHolder.rightPicProgressIcon.setVisibility(View.VISIBLE);
						Animation wait_animation = AnimationUtils.loadAnimation(
								context, R.anim.wait_animation);
						viewHolder.rightPicProgressIcon.startAnimation(wait_animation);
						viewHolder.rightPicReadState.setVisibility(View.GONE);
					} else if (item.getState() == 2) {
						viewHolder.rightPicProgressIcon.setVisibility(View.GONE);
						viewHolder.rightPicProgressIcon.clearAnimation();
						viewHolder.rightPicReadState.setVisibility(View.VISIBLE);
						viewHolder.rightPicReadState
								.setBackgroundResource(R.drawable.ms_ltq_sd);
						viewHolder.rightPicReadState.setText("送达");

					} else if (item.getState() == 4
							|| item.getState() == 44) {
						viewHolder.rightPicProgressIcon.setVisibility(View.GONE);
						viewHolder.rightPicProgressIcon.clearAnimation();
						viewHolder.rightPicReadState.setVisibility(View.VISIBLE);
						viewHolder.rightPicReadState
								.setBackgroundResource(R.drawable.ms_ltq_cf);
						if (item.getState() == 4) {
							viewHolder.rightPicReadState.setText("重发");
						}
						if (item.getState() == 44) {
							viewHolder.rightPicReadState.setText("失败");
						}
					} else {
						viewHolder.rightPicProgressIcon.setVisibility(View.GONE);
						viewHolder.rightPicProgressIcon.clearAnimation();
						viewHolder.rightPicReadState.setVisibility(View.GONE);
					}
				}
				
				else if (item.getCommType() == 10) {
					viewHolder.leftSoundUnread.setVisibility(View.GONE);
					viewHolder.leftPlayTime.setText("");
					viewHolder.leftReadState.setVisibility(View.GONE);
					viewHolder.leftLabel.setText("");
					viewHolder.rightLabel.setText("");
					viewHolder.rightPlayTime.setText("");
					viewHolder.rightProgressIcon.setVisibility(View.GONE);
					viewHolder.rightProgressIcon.clearAnimation();
					viewHolder.rightVideoPic.setVisibility(View.VISIBLE);
					viewHolder.rightVideoPlay.setVisibility(View.VISIBLE);
					// The thumbnail is read only when the message has a local file. It is saved as
					// the message id plus "localSmallVideo.bmp" in the audio directory and given a
					// "file:/" prefix.
					if (!ConstellationUtils.isBlank(item.getLocalFileName())) {
						String localSmallVideo = "file:/"
								+ Uri.parse(
										StoragePaths.audioDir + "/"
												+ item.getMsgID()
												+ "localSmallVideo.bmp")
										.toString();
						ImageLoader.getInstance().loadImage(localSmallVideo,
								imageOptions, new ImageLoadingListener() {
									public final void onLoadingStarted(
											String paramString, View paramView) {
									}

									public final void onLoadingFailed(
											String paramString, View paramView,
											FailReason paramFailReason) {
										// Failed and null loads both show failBitmap in the large
										// right bubble.
										viewHolder.rightVideoPic
												.setImageBitmap(composeBubble(
														failBitmap, 2, true));
									}

									public final void onLoadingComplete(
											String paramString, View paramView,
											Bitmap paramBitmap) {
										Bitmap tmpimg = paramBitmap;
										if (tmpimg == null) {
											tmpimg = ChatMessageAdapter2.this.failBitmap;
										}
										if (tmpimg != null) {
											viewHolder.rightVideoPic
													.setImageBitmap(composeBubble(
															tmpimg, 2, true));
										}
									}

									public final void onLoadingCancelled(
											String paramString, View paramView) {
									}
								});
					}
					// States 0 and 1 hide the play button and show upload progress parsed from
					// pace, with 0 shown as 1. For example, pace "37" shows 37 and pace "0" shows
					// 1.
					if (item.getState() == 0 || item.getState() == 1) {
						viewHolder.rightVideoProgressIcon.setVisibility(View.GONE);
						viewHolder.rightVideoProgressIcon.clearAnimation();
						viewHolder.rightVideoPlay.setVisibility(View.GONE);
						viewHolder.rightVideoUploadProgress.setVisibility(View.VISIBLE);
						viewHolder.rightVideoUploadProgress
								.setProgress(ConstellationUtils
										.safeParseInt(item.getPace()) == 0 ? 1
										: ConstellationUtils
												.safeParseInt(item.getPace()));
						viewHolder.rightVideoReadState.setVisibility(View.GONE);
					} else if (item.getState() == 1) {
						viewHolder.rightVideoProgressIcon.setVisibility(View.GONE);
						viewHolder.rightVideoProgressIcon.clearAnimation();
					} else if (item.getState() == 2) {
						viewHolder.rightVideoProgressIcon.setVisibility(View.GONE);
						viewHolder.rightVideoProgressIcon.clearAnimation();
						viewHolder.rightVideoReadState.setVisibility(View.VISIBLE);
						viewHolder.rightVideoReadState
								.setBackgroundResource(R.drawable.ms_ltq_sd);
						viewHolder.rightVideoReadState.setText("送达");
					} else if (item.getState() == 4
							|| item.getState() == 44) {
						viewHolder.rightVideoProgressIcon.setVisibility(View.GONE);
						viewHolder.rightVideoProgressIcon.clearAnimation();
						viewHolder.rightVideoReadState.setVisibility(View.VISIBLE);
						viewHolder.rightVideoReadState
								.setBackgroundResource(R.drawable.ms_ltq_cf);
						if (item.getState() == 4) {
							viewHolder.rightVideoReadState.setText("重发");
						}
						if (item.getState() == 44) {
							viewHolder.rightVideoReadState.setText("失败");
						}
					}else if (item.getState() == 6) {
						// State 6 replaces the video with a text notice (对方已销毁) and the
						// private-image icon drawn at its natural size.
						viewHolder.rightVideoPic.setVisibility(View.GONE);
						viewHolder.rightVideoPlay.setVisibility(View.GONE);
						viewHolder.rightVideoFiredText.setVisibility(View.VISIBLE);
						viewHolder.rightVideoFiredText.setText("对方已销毁");
						Drawable drawable = context.getResources()
								.getDrawable(R.drawable.ms_private_img_icon);
						drawable.setBounds(0, 0,
								drawable.getIntrinsicWidth(),
								drawable.getIntrinsicHeight());
						viewHolder.rightVideoFiredText.setCompoundDrawables(drawable, null,
								null, null);
					}  else {
						viewHolder.rightVideoProgressIcon.setVisibility(View.GONE);
						viewHolder.rightVideoProgressIcon.clearAnimation();
						viewHolder.rightVideoReadState.setVisibility(View.GONE);
					}
				} else if (item.getCommType() == 9) {
					viewHolder.leftSoundUnread.setVisibility(View.GONE);
					viewHolder.leftPlayTime.setText("");
					viewHolder.leftReadState.setVisibility(View.GONE);
					viewHolder.leftLabel.setText("");
					viewHolder.rightLabel.setText("");
					viewHolder.rightPlayTime.setText("");

					viewHolder.rightProgressIcon.setVisibility(View.GONE);
					viewHolder.rightProgressIcon.clearAnimation();
					viewHolder.rightPrivateImage.setVisibility(View.VISIBLE);

					// Same spinner, delivered and retry mapping as the other sent types, but on
					// the private-image views. States 2, 4 and 44 also show the price view.
					if (item.getState() == 0 || item.getState() == 1) {
						viewHolder.rightPrivateImageProgressIcon.setVisibility(View.VISIBLE);
						Animation wait_animation = AnimationUtils.loadAnimation(
								context, R.anim.wait_animation);
						viewHolder.rightPrivateImageProgressIcon.startAnimation(wait_animation);
						viewHolder.rightPrivateImageReadState.setVisibility(View.GONE);
					} else if (item.getState() == 2) {
						viewHolder.rightPrivateImageProgressIcon.setVisibility(View.GONE);
						viewHolder.rightPrivateImageProgressIcon.clearAnimation();
						viewHolder.rightPrivateImageReadState.setVisibility(View.VISIBLE);
						viewHolder.rightPrivateImagePrice.setVisibility(View.VISIBLE);
						if (!ConstellationUtils
								.isBlank(item.getExtraCoin())) {
							viewHolder.rightPrivateImagePrice.setText(item
									.getExtraCoin());
						}
						viewHolder.rightPrivateImageReadState
								.setBackgroundResource(R.drawable.ms_ltq_sd);
						viewHolder.rightPrivateImageReadState.setText("送达");

					} else if (item.getState() == 4
							|| item.getState() == 44) {
						viewHolder.rightPrivateImageProgressIcon.setVisibility(View.GONE);
						viewHolder.rightPrivateImageProgressIcon.clearAnimation();
						viewHolder.rightPrivateImageReadState.setVisibility(View.VISIBLE);
						viewHolder.rightPrivateImagePrice.setVisibility(View.VISIBLE);
						if (!ConstellationUtils
								.isBlank(item.getExtraCoin())) {
							viewHolder.rightPrivateImagePrice.setText(item
									.getExtraCoin());
						}
						viewHolder.rightPrivateImageReadState
								.setBackgroundResource(R.drawable.ms_ltq_cf);
						if (item.getState() == 4) {
							viewHolder.rightPrivateImageReadState.setText("重发");
						}
						if (item.getState() == 44) {
							viewHolder.rightPrivateImageReadState.setText("失败");
						}
					} else {
						viewHolder.rightPrivateImageProgressIcon.setVisibility(View.GONE);
						viewHolder.rightPrivateImageProgressIcon.clearAnimation();
						viewHolder.rightPrivateImageReadState.setVisibility(View.GONE);
					}
				} else if (item.getCommType() == 0 || item.getCommType() == 7 || item.getCommType() == 11) {
					// Text (0 and 7) and question (11) rows share bindSentContent, which shows the
					// question UI only for 11.
					bindSentContent(viewHolder, item);
				} else if (item.getCommType() == 1) {
					bindImageSent(viewHolder, item);
				} else if (item.getCommType() == 6) {
					bindGiftSent(viewHolder, item);
				} else if (item.getCommType() == 5) {
					bindRoseSent(viewHolder, item);
				} else {
					// Every sent type not named above falls through to this generic status
					// display.
					bindEmojiStatus(viewHolder, item);
				}
				// Runs after the per-type binding. When the message is acknowledged, it replaces
				// the delivered or waiting label with the read label (已读).
				bindReadStatus(viewHolder, item);
			} else {
				// Received rows never show the left status label.
				viewHolder.leftReadState.setVisibility(View.GONE);
				if (item.getCommType() == 2) {
					bindVoiceMessage(viewHolder, item);
				} else if (item.getCommType() == 14) {
					// Received dice rows use leftPic and follow the same play-once rule as sent
					// ones, with the same delays.
					resetContent(viewHolder);
					viewHolder.leftPic.setVisibility(View.VISIBLE);

					if (ConstellationUtils.isBlank(item.getBody()) == false) {
						if (ConstellationUtils.isBlank(item.getLocalFileName())) {
							if (item.getFileLength() == 1) {
								viewHolder.leftPic.setBackgroundResource(R.anim.game_zsz);
							} else if (item.getFileLength() == 2) {
								viewHolder.leftPic.setBackgroundResource(R.anim.game_jdstb);
							}
							((AnimationDrawable) viewHolder.leftPic.getBackground()).start();
							viewHolder.leftPic.postDelayed(new Runnable() {
								public void run() {
									if (ConstellationUtils.isBlank(item.getBody()) == false) {
										// Marks the roll as played, as on the right side.
										item.setLocalFileName("1");
										getMessageDao().updateLocalFileName(item.getMsgID(), "1");
										try {
											((AnimationDrawable) viewHolder.leftPic.getBackground()).stop();
										} catch (Exception e) {
										}
										bindDiceLeft(viewHolder, item);
									}
								}
							}, item.getFileLength() == 2 ? 1800 : 1200);
						}else {
							bindDiceLeft(viewHolder, item);
						}
						
					}
				}
				else if (item.getCommType() == 9) {
					bindPrivateImageReceived(viewHolder, item);
				} else if (item.getCommType() == 0 || item.getCommType() == 7 || item.getCommType() == 11) {
					bindTextReceived(viewHolder, item);
				} else if (item.getCommType() == 8) {
					// System rows (type 8) show their body through the face renderer in the system
					// box, and links in it respond to taps.
					resetContent(viewHolder);
					viewHolder.systemInfo.setVisibility(View.VISIBLE);
					viewHolder.systemInfoBox.setVisibility(View.VISIBLE);
					// getGifFaceHelper only prepares the shared gif helper here; display receives
					// the default getter.
					FaceUtil.FaceImageGetter defaultGetter = getDefaultFaceHelper(FaceUtil.FaceType.DefaultFace);
					getGifFaceHelper(FaceUtil.FaceType.DefaultGifFace);
					faceRenderer.display(item.getMsgID(), viewHolder.systemInfo,
							item.getBody(), defaultGetter);
					viewHolder.systemInfo.setMovementMethod(LinkMovementMethod
							.getInstance());
				} else if (item.getCommType() == 10) {
					bindVideoReceived(viewHolder, item);
				} else {
					// Types 1, 5 and 6 get their own received binders. Any other type only has its
					// voice labels and spinners cleared.
					if (item.getCommType() == 1) {
						bindImageReceived(viewHolder, item);
					} else if (item.getCommType() == 5) {
						bindRoseReceived(viewHolder, item);
					} else if (item.getCommType() == 6) {
						bindGiftReceived(viewHolder, item);
					} else {
						resetContent(viewHolder);
					}
				}
			}
		}

		// Runs after all branches, so the playing voice row keeps only its wave view and progress
		// ring, with labels, durations and spinners cleared.
		if (item.getCommType() == 2 && playingPosition != -1
				&& playingPosition == position) {
			AppLogs.debug("ChatAdapter", "正在播放语音时隐藏");
			viewHolder.leftProgressIcon.setVisibility(View.GONE);
			viewHolder.leftProgressIcon.clearAnimation();
			viewHolder.leftReadState.setVisibility(View.GONE);
			viewHolder.leftSoundUnread.setVisibility(View.GONE);
			viewHolder.leftPlayTime.setText("");
			viewHolder.leftLabel.setText("");
			viewHolder.rightLabel.setText("");
			viewHolder.rightPlayTime.setText("");
			viewHolder.rightProgressIcon.setVisibility(View.GONE);
			viewHolder.rightProgressIcon.clearAnimation();
		}
		// Every listener is set again on each bind, because views are recycled and each closure
		// must capture this row's message and position.
		viewHolder.rightTextReadState.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only state 4 (resend) triggers code 6 with the message under "chatMessage"; a
				// tap in state 44 does nothing.
				if (item.getState() == 4) {
					// 再次发送消息
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("chatMessage", item);
					chatCallback.onMapResult(6, params);
				}
			}
		});
		viewHolder.rightPrivateImageReadState.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item.getState() == 4) {
					// 再次发送消息
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("chatMessage", item);
					chatCallback.onMapResult(6, params);
				}
			}
		});
		viewHolder.rightPicReadState.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item.getState() == 4) {
					// 再次发送消息
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("chatMessage", item);
					chatCallback.onMapResult(6, params);
				}
			}
		});
		viewHolder.leftVideoPic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any state except 6 sends code 1 with the message under "item"; the video is no
				// longer there in state 6.
				if (item.getState() != 6) {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("item", item);
					chatCallback.onMapResult(1, params);
				}

			}
		});
		viewHolder.rightVideoPic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item.getState() != 6) {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("item", item);
					chatCallback.onMapResult(1, params);
				}
			}
		});
		viewHolder.rightVideoReadState.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item.getState() == 4) {
					// 再次发送消息
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("chatMessage", item);
					chatCallback.onMapResult(6, params);
				}
			}
		});
		// The send-flower button of a call row sends one flower for that call (code 2).
		OnClickListener flowerListener = new OnClickListener() {
			// Both flower buttons share this one listener, so left and right report the same call
			// message id.
			@Override
			public void onClick(View v) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("sendFlowerCallMsgId", item.getMsgID());
				params.put("flowerNumber", 1);
				chatCallback.onMapResult(2, params);
			}
		};
		// The buttons only become visible through the call binders, so taps come only from call
		// rows.
		viewHolder.leftFlowerButton.setOnClickListener(flowerListener);
		viewHolder.rightFlowerButton.setOnClickListener(flowerListener);
		viewHolder.leftReadState.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item.getState() == 4) {
					// 再次发送消息
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("chatMessage", item);
					chatCallback.onMapResult(6, params);
				}
			}
		});

		// ImageView 上面的监听器
		viewHolder.image.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Down and move events on the round image ask the chat activity to restore its
				// rotate animation. Returning false lets the same touch still reach the click and
				// long-click handlers.
				if (event.getAction() == MotionEvent.ACTION_DOWN
						|| event.getAction() == MotionEvent.ACTION_MOVE) {
					if (null != NewChatActivity.instance) {
						NewChatActivity.instance
								.restoreRotateAnimation();
					}
				}
				return false;
			}
		});
		
		// 翻转 View 上面的触摸事件
		viewHolder.foldView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN
						|| event.getAction() == MotionEvent.ACTION_MOVE) {
					if (null != NewChatActivity.instance) {
						NewChatActivity.instance
								.restoreRotateAnimation();
					}
				}
				return false;
			}
		});

		// 设置监听
		viewHolder.leftTextMessage.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("position", position);
				chatCallback.onMapResult(8, params);
				// Code 8 carries only the row position. Returning false leaves the long press not
				// consumed.
				return false;
			}
		});
		viewHolder.rightTextMessage.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("position", position);
				chatCallback.onMapResult(8, params);
				return false;
			}
		});
		// This long-click listener is attached only while binding a type 1 row.
		if (item.getCommType() == 1) {
			viewHolder.leftPic.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("position", position);
					chatCallback.onMapResult(8, params);
					return false;
				}
			});
		}
		// For type 9 rows the long press is removed. In state 5 a touch listener reports code 9 on
		// the first press and returns true, so it consumes every event of that gesture.
		if (item.getCommType() == 9) {
			viewHolder.leftPrivateImage.setOnLongClickListener(null);
			if (item.getState() == 5) {
				// 已读未销毁
				viewHolder.leftPrivateImage.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							Map<String, Object> params = new HashMap<String, Object>();
							params.put("item", item);
							chatCallback.onMapResult(9, params);
							break;
						default:
							break;
						}
						return true;
					}
				});
			} else {
				// Other states remove the touch listener, so a recycled view cannot report a press
				// for a private image in another state.
				viewHolder.leftPrivateImage.setOnTouchListener(null);
			}
		}
		viewHolder.rightPic.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("position", position);
				chatCallback.onMapResult(8, params);
				return false;
			}
		});
		// ImageView 上面的长按事件
		viewHolder.image.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("position", position);
				chatCallback.onMapResult(8, params);
				return false;
			}
		});
		// ImageView 上面的点击事件
		viewHolder.leftPic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only type 1 rows with a message id open the picture through code 1.
				if (!ConstellationUtils.isBlank(item.getMsgID())) {
					if (item.getCommType() == 1) {
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("item", item);

						// The four getParent calls expect the XML nesting picture → RelativeLayout
						// → FoldingView → RelativeLayout → LinearLayout. A change to that layout
						// throws ClassCastException here.
						RelativeLayout foldView2_innner = (RelativeLayout) v
								.getParent();
						FoldingView foldView2 = (FoldingView) foldView2_innner
								.getParent();
						RelativeLayout foldView = (RelativeLayout) foldView2
								.getParent();
						LinearLayout linearlayout = (LinearLayout) foldView
								.getParent();
						params.put("linearlayout", linearlayout);
						chatCallback.onMapResult(1, params);
					}
				}
			}
		});
		// ImageView 上面的点击事件
		viewHolder.rightPic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ConstellationUtils.isBlank(item.getMsgID())) {
					if (item.getCommType() == 1) {
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("item", item);

						RelativeLayout foldView2_innner = (RelativeLayout) v
								.getParent();
						FoldingView foldView2 = (FoldingView) foldView2_innner
								.getParent();
						RelativeLayout foldView = (RelativeLayout) foldView2
								.getParent();
						LinearLayout linearlayout = (LinearLayout) foldView
								.getParent();
						params.put("linearlayout", linearlayout);
						chatCallback.onMapResult(1, params);
					}
				}
			}
		});
		// ImageView 上面的点击事件
		viewHolder.image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps on the round image are ignored for types 1, 14, 10, 9, 7 and 8, which
				// handle their own views.
				if (item != null
						&& item.getCommType() != 1
						&& item.getCommType() != 14
						&& item.getCommType() != 10
						&& item.getCommType() != 9
						&& item.getCommType() != 7
						&& item.getCommType() != 8) {
					// A voice tap goes through three checks in order: a locked id opens the unlock
					// dialog and returns, a received message in state 11 (downloading) is ignored,
					// and a received message in state 4 starts a download. Otherwise it plays at
					// once.
					if (item.getCommType() == 2) {
						// 语音播放之前 特殊处理
						if (lockedMsgIds.contains(item.getMsgID())
								&& null != NewChatActivity.instance) {
							// 钥匙锁住
							NewChatActivity.instance
									.showUnlockDialog(NewChatActivity.instance.chatUserId);
							return;
						}
						// 特殊处理过后播放
						if (item.getMsgSendType().equals("receiver")
								&& item.getState() == 11) {
							// 正在下载
						} else if (item.getMsgSendType().equals("receiver")
								&& item.getState() == 4) {
							// 对方发送的语音,且还没有下载到本地,开始下载
							// 创建下载任务
							String getMsgDownloadUrl = ServerApi.getMessageUrl(item.getBody());
							// 更新数据库消息状态为下载中
							item.setState(11);
							// State 11 is set in memory and in the database before the download
							// starts, so a second tap during the download hits the ignore branch.
							getMessageDao().updateState(item.getMsgID(),11);
							// On success the message moves to state 5 with its saved path stored
							// and plays straight away; on error it returns to state 4, so the next
							// tap retries.
							FileDownloader messageDownloader = new FileDownloader(getMsgDownloadUrl, new FileDownloader.DownloadListener() {
										public void onProgress(int progress) {
										}
										public void onError() {
											// 下载出错
											item.setState(4);
											getMessageDao().updateState(item.getMsgID(),4);
											notifyDataSetChanged();
										}
										public void onSuccess(String result) {
											// 下载成功,更新界面，更新本地状态，并开始播放
											item.setState(5);
											item.setLocalFileName(result);
											getMessageDao().markFileReady( item.getMsgID(),result);
											notifyDataSetChanged(); 
											if (voiceListener != null) {
												viewHolder.waveView .setVisibility(View.VISIBLE);
												playingWaveView = viewHolder.waveView;
												playingProgressBar = viewHolder.progressBar;
												AppLogs.debug("ChatAdapter", "路径:"+item.getLocalFileName());
												voiceListener.playVoice(item,
														position, ChatMessageAdapter2.this);
												
											}
										}
									}, true);
							// The file is saved as the message id plus ".amr" in the audio
							// directory, the same path MessageDownloadTask uses for type 2.
							messageDownloader.setSavePath(
									StoragePaths.audioDir + "/" + item.getMsgID()
											+ ".amr");
							messageDownloader.start();
							// 状态已更新为下载中,立即刷新界面
							notifyDataSetChanged();
						} else {
							// Plays when the file is already local, or when the message was sent
							// by the current user.
							if (voiceListener != null) {
								viewHolder.waveView .setVisibility(View.VISIBLE);
								playingWaveView = viewHolder.waveView;
								playingProgressBar = viewHolder.progressBar;
								AppLogs.debug("ChatAdapter", "路径:"+item.getLocalFileName());
								voiceListener.playVoice(item,
										position, ChatMessageAdapter2.this);
								
							}
						}
					}
					// After the voice handling, every tap on a row with a message id also reports
					// code 1 with the item and its enclosing LinearLayout, including voice taps
					// that just started playing.
					if (!ConstellationUtils.isBlank(item.getMsgID())) {
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("item", item);

						RelativeLayout foldView2_innner = (RelativeLayout) v
								.getParent();
						FoldingView foldView2 = (FoldingView) foldView2_innner
								.getParent();
						RelativeLayout foldView = (RelativeLayout) foldView2
								.getParent();
						LinearLayout linearlayout = (LinearLayout) foldView
								.getParent();
						params.put("linearlayout", linearlayout);
						chatCallback.onMapResult(1, params);
					}
				}
			}
		});
		// 头像的点击事件
		viewHolder.leftAvatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The left avatar always opens the message sender's detail page.
				ActivityLauncher.openFriendDetail(context,
						item.getFromUserid());
			}
		});
		viewHolder.rightAvatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The user id is read from preferences again at click time and is not taken from
				// the userId field.
				ActivityLauncher.openUserProfile(context,
						SharePreferenceHelp.getInstance(
								ApplicationBase.instance).getStringValue(
								"userid"));
			}
		});
		// When this row's id equals NewChatActivity.countMsgId, the image is hidden and code 7
		// reports the parsed body as "num". This happens on every bind of that row, so scrolling
		// it back into view reports it again.
		if (item.getMsgID() != null
				&& item.getMsgID().equals(NewChatActivity.countMsgId)) {
			viewHolder.image.setVisibility(View.GONE);
			int num = ConstellationUtils.safeParseInt(item.getBody());
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("num", num);
			chatCallback.onMapResult(7, params);
		} else if (item.getCommType() == 0) {
			viewHolder.image.setVisibility(View.GONE);
		} else if (item.getCommType() == 11 || item.getCommType() == 7
				|| item.getCommType() == 1 || item.getCommType() == 14
				|| item.getCommType() == 10 || item.getCommType() == 9 || item.getCommType() == 8) {
			// These image visibility decisions come last, so they override whatever the type
			// branches set for the round image.
			viewHolder.image.setVisibility(View.GONE);
		} else {
			viewHolder.image.setVisibility(View.VISIBLE);
		}

		// The last row is skipped, because there is no next row to compare with.
		if (position != (getCount() - 1)) {
			if (item.getCommType() == 11 || item.getCommType() == 7
					|| item.getCommType() == 1 || item.getCommType() == 14
					|| item.getCommType() == 10  || item.getCommType() == 9) {
				// 判断自己发的消息和别人发过来的消息类型 如果不一样 底部间距 24dp
				if ((getMessages().get(position + 1)).getCommType() != 11
						&& (getMessages().get(position + 1)).getCommType() != 7
						&& (getMessages().get(position + 1)).getCommType() != 1
						&& (getMessages().get(position + 1)).getCommType() != 10
						&& (getMessages().get(position + 1)).getCommType() != 9
						&& (getMessages().get(position + 1)).getCommType() != 8
						) {
					// The top padding is kept and a 24dp bottom gap is added when the next row is
					// not one of 11, 7, 1, 10, 9 or 8. For example, a type 7 row followed by a
					// type 2 row gets 24dp, and one followed by a type 14 row also gets 24dp
					// because 14 is not on that list.
					viewHolder.foldViewInner.setPadding(0, viewHolder.foldViewInner.getPaddingTop(),
							0, DisplayUtils.dpToPx(context, 24));
				}
			}
		}
		return convertView;
	}

	/**
	 * 格式化消息时间：当天显示时分，前一天加“昨天”，其余显示月日
	 */
	private String formatNiceDate(long time) {
		// Both dates are read with the deprecated java.util.Date getters, which use the default
		// time zone. Only month and day of month are compared.
		Date date = new Date(time);
		Date now = new Date(System.currentTimeMillis());
		// A day-of-month difference of 0 or less within the same month gives just the time. For
		// example, now on the 15th and a message on the 14th at 09:30 gives the yesterday prefix
		// (昨天) before 09:30.
		if (now.getMonth() == date.getMonth()
				&& now.getDate() - date.getDate() <= 0) {
			return timeFormat.format(date);
		} else if (now.getMonth() == date.getMonth()
				&& now.getDate() - date.getDate() == 1) {
			return "昨天" + timeFormat.format(date);
		}
		// A different month always gives month and day, even across one midnight. For example, now
		// on the 1st and a message from the 31st the day before gives "MM-dd".
		return dateFormat.format(date);
	}

	/**
	 * 绑定答题
	 * @param viewHolder
	 * @param item
	 */
	private void bindQuestion(ViewHolder viewHolder,final ChatMessage item,QuestionMessageEntity model){
		// One listener serves all four buttons and maps the view id to answer index 0 to 3. A
		// click sends code 12 with the message and that index, and only when the message has an
		// id.
		OnClickListener mListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_answer_1:
					if (!ConstellationUtils.isBlank(item.getMsgID())) {
						//选择的第一个答案
						 Map<String, Object> params = new HashMap<String, Object>();
						 params.put("item", item);
						 params.put("answer", 0);
						 chatCallback.onMapResult(12, params);

					}
					break;
				case R.id.btn_answer_2:
					if (!ConstellationUtils.isBlank(item.getMsgID())) {
						//选择的第二个答案
						 Map<String, Object> params = new HashMap<String, Object>();
						 params.put("item", item);
						 params.put("answer", 1);
						 chatCallback.onMapResult(12, params);

					}
					break;
				case R.id.btn_answer_3:
					if (!ConstellationUtils.isBlank(item.getMsgID())) {
						//选择的第三个答案
						 Map<String, Object> params = new HashMap<String, Object>();
						 params.put("item", item);
						 params.put("answer", 2);
						 chatCallback.onMapResult(12, params);

					}
					break;

				case R.id.btn_answer_4:
					if (!ConstellationUtils.isBlank(item.getMsgID())) {
						//选择的第四个答案
						 Map<String, Object> params = new HashMap<String, Object>();
						 params.put("item", item);
						 params.put("answer", 3);
						 chatCallback.onMapResult(12, params);

					}
					break;
				default:
					break;
					
				}

			}
		};
		// The buttons are active only for a question sent by the peer whose qaid is not yet in
		// UserConstants.questionAsAnswer (or when that map is null). Every other case shows the
		// answered background and removes the listeners.
		if (item.getFromUserid().equals(friendInfo.getUserid()) && (UserConstants.questionAsAnswer==null || UserConstants.questionAsAnswer.containsKey(model.getQaid())==false)) {
			viewHolder.answerButton1.setBackgroundResource(R.drawable.btn_question_answer_bg);
			viewHolder.answerButton2.setBackgroundResource(R.drawable.btn_question_answer_bg);
			viewHolder.answerButton3.setBackgroundResource(R.drawable.btn_question_answer_bg);
			viewHolder.answerButton4 .setBackgroundResource(R.drawable.btn_question_answer_bg);
			viewHolder.answerButton1.setOnClickListener(mListener);
			viewHolder.answerButton2.setOnClickListener(mListener);
			viewHolder.answerButton3.setOnClickListener(mListener);
			viewHolder.answerButton4 .setOnClickListener(mListener);
		}else {
			// 已经回答过
			viewHolder.answerButton1 .setBackgroundResource(R.drawable.ms_chat_private_button01);
			viewHolder.answerButton2.setBackgroundResource(R.drawable.ms_chat_private_button01);
			viewHolder.answerButton3 .setBackgroundResource(R.drawable.ms_chat_private_button01);
			viewHolder.answerButton4 .setBackgroundResource(R.drawable.ms_chat_private_button01);
			viewHolder.answerButton1.setOnClickListener(null);
			viewHolder.answerButton2.setOnClickListener(null);
			viewHolder.answerButton3.setOnClickListener(null);
			viewHolder.answerButton4 .setOnClickListener(null);
		}
		
	}
	/**
	 * Static, and it touches only the voice and label views of both sides, so it is safe to call
	 * first in any received binder.
	 */
	private static void resetContent(ViewHolder viewHolder) {
		viewHolder.leftProgressIcon.setVisibility(ImageView.GONE);
		viewHolder.leftProgressIcon.clearAnimation();
		viewHolder.leftSoundUnread.setVisibility(ImageView.GONE);
		viewHolder.leftPlayTime.setText("");
		viewHolder.leftLabel.setText("");
		viewHolder.rightLabel.setText("");
		viewHolder.rightPlayTime.setText("");
		viewHolder.rightProgressIcon.setVisibility(ImageView.GONE);
		viewHolder.rightProgressIcon.clearAnimation();
	}

	private static void bindIncomingCall(ViewHolder viewHolder, ChatMessage item) {
		// NewChatActivity.currentMsgId must be non-null, because equals is called on it. A match
		// means this row is the call in progress.
		if (NewChatActivity.currentMsgId.equals(item
				.getMsgID())) {
			// For the call in progress, states 13, 14 and 20 put a status label on the right and
			// the call icon on the left; callTopicId "R" swaps the 13 and 20 label text.
			if (item.getState() == 13) {

				viewHolder.leftLabel.setText("");
				if (NewChatActivity.instance != null ) {
					if (NewChatActivity.instance.callTopicId != null
							&& NewChatActivity.instance.callTopicId
									.equals("R")) {
						viewHolder.rightLabel.setText("连线中");
					} else {
						viewHolder.rightLabel.setText("正在\n呼叫");
					}
				} else {
					viewHolder.rightLabel.setText("正在\n呼叫");
				}
				viewHolder.rightLabel.setTextColor(Color.WHITE);
				viewHolder.rightCallIcon.setVisibility(View.GONE);
				// commType 13 picks the live icon and any other call type picks the call icon;
				// every branch below uses the same choice.
				viewHolder.leftCallIcon
						.setBackgroundResource(item.getCommType() == 13 ? R.drawable.ms_lt_live_small
								: R.drawable.ms_lt_call_small);
				viewHolder.leftCallIcon.setVisibility(View.VISIBLE);

			} else if (item.getState() == 14) {

				viewHolder.leftLabel.setText("");
				viewHolder.rightLabel.setText("正在\n通话");
				viewHolder.rightLabel.setTextColor(Color.WHITE);
				viewHolder.rightCallIcon.setVisibility(View.GONE);
				viewHolder.leftCallIcon
						.setBackgroundResource(item.getCommType() == 13 ? R.drawable.ms_lt_live_small
								: R.drawable.ms_lt_call_small);
				viewHolder.leftCallIcon.setVisibility(View.VISIBLE);

			}else if (item.getState() == 20) {

				viewHolder.leftLabel.setText("");
				if (NewChatActivity.instance != null ) {
					if (NewChatActivity.instance.callTopicId != null
							&& NewChatActivity.instance.callTopicId
									.equals("R")) {
						viewHolder.rightLabel.setText("连线中");
					} else {
						viewHolder.rightLabel.setText("正在\n振铃");
					}
				} else {
					viewHolder.rightLabel.setText("正在\n振铃");
				}
				viewHolder.rightLabel.setTextColor(Color.WHITE);
				viewHolder.rightCallIcon.setVisibility(View.GONE);
				viewHolder.leftCallIcon
						.setBackgroundResource(item.getCommType() == 13 ? R.drawable.ms_lt_live_small
								: R.drawable.ms_lt_call_small);
				viewHolder.leftCallIcon.setVisibility(View.VISIBLE);

			} else {
				viewHolder.leftLabel.setText("");
				viewHolder.rightLabel.setText("");
				viewHolder.rightCallIcon.setVisibility(View.GONE);
				viewHolder.leftCallIcon.setVisibility(View.GONE);
			}
		} else {
			// For past calls, each of the states 13, 17, 18, 19 and 16 sets a fixed two-line label
			// on the right. Any other state clears both labels and icons.
			if (item.getState() == 13) {
				viewHolder.leftLabel.setText("");
				viewHolder.rightLabel.setText("呼叫\n取消");
				viewHolder.rightCallIcon.setVisibility(View.GONE);
				viewHolder.rightLabel.setTextColor(Color.WHITE);
				viewHolder.leftCallIcon
						.setBackgroundResource(item.getCommType() == 13 ? R.drawable.ms_lt_live_small
								: R.drawable.ms_lt_call_small);
				viewHolder.leftCallIcon.setVisibility(View.VISIBLE);
			} else if (item.getState() == 17) {
				viewHolder.leftLabel.setText("");
				viewHolder.rightLabel.setText("对方\n未接");
				viewHolder.rightLabel.setTextColor(Color.WHITE);
				viewHolder.rightCallIcon.setVisibility(View.GONE);
				viewHolder.leftCallIcon
						.setBackgroundResource(item.getCommType() == 13 ? R.drawable.ms_lt_live_small
								: R.drawable.ms_lt_call_small);
				viewHolder.leftCallIcon.setVisibility(View.VISIBLE);
			} else if (item.getState() == 18) {
				viewHolder.leftLabel.setText("");
				viewHolder.rightLabel.setText("对方\n正忙");
				viewHolder.rightLabel.setTextColor(Color.WHITE);
				viewHolder.rightCallIcon.setVisibility(View.GONE);
				viewHolder.leftCallIcon
						.setBackgroundResource(item.getCommType() == 13 ? R.drawable.ms_lt_live_small
								: R.drawable.ms_lt_call_small);
				viewHolder.leftCallIcon.setVisibility(View.VISIBLE);
			} else if (item.getState() == 19) {
				viewHolder.leftLabel.setText("");
				viewHolder.rightLabel.setText("对方\n离线");
				viewHolder.rightLabel.setTextColor(Color.WHITE);
				viewHolder.rightCallIcon.setVisibility(View.GONE);
				viewHolder.leftCallIcon
						.setBackgroundResource(item.getCommType() == 13 ? R.drawable.ms_lt_live_small
								: R.drawable.ms_lt_call_small);
				viewHolder.leftCallIcon.setVisibility(View.VISIBLE);
			} else if (item.getState() == 16) {
				viewHolder.leftLabel.setText("");
				// The body is placed inside HTML markup without escaping, so any tags in it are
				// parsed as HTML.
				viewHolder.rightLabel.setText(Html.fromHtml("嗨聊<br><small>"
						+ item.getBody() + "</small>"));
				viewHolder.rightLabel.setTextColor(Color.WHITE);
				viewHolder.rightCallIcon.setVisibility(View.GONE);
				viewHolder.leftCallIcon
						.setBackgroundResource(item.getCommType() == 13 ? R.drawable.ms_lt_live_small
								: R.drawable.ms_lt_call_small);
				viewHolder.leftCallIcon.setVisibility(View.VISIBLE);
			} else {
				viewHolder.leftLabel.setText("");
				viewHolder.rightLabel.setText("");
				viewHolder.rightCallIcon.setVisibility(View.GONE);
				viewHolder.leftCallIcon.setVisibility(View.GONE);
			}
			// Only the left flower button can appear, and only when flowerNumber is 0 and
			// fileLength is non-zero; the box and the counter stay hidden in both cases.
			if (item.getFlowerNumber() != 0
					|| item.getFileLength() == 0) {
				viewHolder.leftFlowerBox.setVisibility(View.GONE);
				viewHolder.leftFlowerButton.setVisibility(View.GONE);
				viewHolder.leftFlowerNumber.setVisibility(View.GONE);
			} else {
				viewHolder.leftFlowerBox.setVisibility(View.GONE);
				viewHolder.leftFlowerButton.setVisibility(View.VISIBLE);
				viewHolder.leftFlowerNumber.setVisibility(View.GONE);
			}
		}

	}

	private static void bindOutgoingCall(ViewHolder viewHolder, ChatMessage item) {
		// Mirrors bindIncomingCall with the sides swapped: labels on the left, icon on the right.
		// It uses the same non-null requirement on currentMsgId.
		if (NewChatActivity.currentMsgId.equals(item
				.getMsgID())) {

			// The call in progress shows only states 12 and 14; any other state clears both sides.
			if (item.getState() == 12) {
				viewHolder.leftLabel.setText("正在\n响铃");
				viewHolder.rightLabel.setText("");
				viewHolder.rightCallIcon.setVisibility(View.VISIBLE);
				viewHolder.rightCallIcon
						.setBackgroundResource(item.getCommType() == 13 ? R.drawable.ms_lt_live_small_in
								: R.drawable.ms_lt_call_small_in);
				viewHolder.leftCallIcon.setVisibility(View.GONE);
			} else if (item.getState() == 14) {
				viewHolder.leftLabel.setText("正在\n通话");
				viewHolder.rightLabel.setText("");
				viewHolder.rightCallIcon.setVisibility(View.VISIBLE);
				viewHolder.rightCallIcon
						.setBackgroundResource(item.getCommType() == 13 ? R.drawable.ms_lt_live_small_in
								: R.drawable.ms_lt_call_small_in);
				viewHolder.leftCallIcon.setVisibility(View.GONE);
			}else {
				viewHolder.leftLabel.setText("");
				viewHolder.rightLabel.setText("");
				viewHolder.rightCallIcon.setVisibility(View.GONE);
				viewHolder.leftCallIcon.setVisibility(View.GONE);
			}

		} else {

			// Past calls show states 15, 16 and 12, and state 12 is drawn in a red font from the
			// HTML.
			if (item.getState() == 15) {
				viewHolder.leftLabel.setText("拒绝\n通话");
				viewHolder.rightLabel.setText("");
				viewHolder.rightCallIcon.setVisibility(View.VISIBLE);
				viewHolder.rightCallIcon
						.setBackgroundResource(item.getCommType() == 13 ? R.drawable.ms_lt_live_small_in
								: R.drawable.ms_lt_call_small_in);
				viewHolder.leftCallIcon.setVisibility(View.GONE);
			} else if (item.getState() == 16) {
				viewHolder.leftLabel.setText(Html.fromHtml("嗨聊<br><small>"
						+ item.getBody() + "</small>"));
				viewHolder.rightLabel.setText("");
				viewHolder.rightCallIcon.setVisibility(View.VISIBLE);
				viewHolder.rightCallIcon
						.setBackgroundResource(item.getCommType() == 13 ? R.drawable.ms_lt_live_small_in
								: R.drawable.ms_lt_call_small_in);
				viewHolder.leftCallIcon.setVisibility(View.GONE);
			} else if (item.getState() == 12) {
				viewHolder.leftLabel.setText(Html
						.fromHtml("<font color='#ff4c23'>未接<br/>通话</font>"));
				viewHolder.rightLabel.setText("");
				viewHolder.rightCallIcon.setVisibility(View.VISIBLE);
				viewHolder.rightCallIcon
						.setBackgroundResource(item.getCommType() == 13 ? R.drawable.ms_lt_live_small_in
								: R.drawable.ms_lt_call_small_in);
				viewHolder.leftCallIcon.setVisibility(View.GONE);
			} else {
				viewHolder.leftLabel.setText("");
				viewHolder.rightLabel.setText("");
				viewHolder.rightCallIcon.setVisibility(View.GONE);
				viewHolder.leftCallIcon.setVisibility(View.GONE);
			}

			// Uses the same flower rule as the other side, on the right-hand button.
			if (item.getFlowerNumber() != 0
					|| item.getFileLength() == 0) {
				viewHolder.rightFlowerBox.setVisibility(View.GONE);
				viewHolder.rightFlowerButton.setVisibility(View.GONE);
				viewHolder.rightFlowerNumber.setVisibility(View.GONE);
			} else {
				viewHolder.rightFlowerBox.setVisibility(View.GONE);
				viewHolder.rightFlowerButton.setVisibility(View.VISIBLE);
				viewHolder.rightFlowerNumber.setVisibility(View.GONE);
			}
		}
	}

	private static void bindGiftReceived(ViewHolder viewHolder, ChatMessage item) {
		// The gift is parsed before any view is touched, so its name can go into the label.
		Gift myGift = GiftParser.parseGift(item.getBody());
		viewHolder.leftProgressIcon.setVisibility(View.GONE);
		viewHolder.leftProgressIcon.clearAnimation();
		viewHolder.leftSoundUnread.setVisibility(View.GONE);
		viewHolder.leftPlayTime.setText("");
		// The label has a fixed heading (收到礼物), then the gift name, "x" and fileLength, with 0
		// shown as 1. For example, a gift named Rose with fileLength 3 reads Rose x3 under the
		// heading.
		viewHolder.leftLabel.setText(Html.fromHtml("收到礼物<br><small>"
				+ myGift.getName()
				+ "x"
				+ (item.getFileLength() == 0 ? 1L : item
						.getFileLength()) + "</small>"));
		viewHolder.rightLabel.setText("");
		viewHolder.rightPlayTime.setText("");
		viewHolder.rightProgressIcon.setVisibility(View.GONE);
		viewHolder.rightProgressIcon.clearAnimation();
	}

	private static void bindRoseReceived(ViewHolder viewHolder, ChatMessage item) {
		viewHolder.leftProgressIcon.setVisibility(View.GONE);
		viewHolder.leftProgressIcon.clearAnimation();
		viewHolder.leftSoundUnread.setVisibility(View.GONE);
		// All three count ranges set the same empty label, so the effect is only to clear the left
		// label.
		int flowerNumber = ConstellationUtils
				.safeParseInt(item.getBody());
		if (flowerNumber < 3) {
			viewHolder.leftLabel.setText("");
		} else if (flowerNumber == 3 || flowerNumber == 4) {
			viewHolder.leftLabel.setText("");
		} else {
			viewHolder.leftLabel.setText("");
		}

		viewHolder.leftPlayTime.setText("");
		viewHolder.rightLabel.setText("");
		viewHolder.rightPlayTime.setText("");
		viewHolder.rightProgressIcon.setVisibility(View.GONE);
		viewHolder.rightProgressIcon.clearAnimation();
	}

	private void bindImageReceived(final ViewHolder viewHolder,
			final ChatMessage item) {
		// Clears the voice views first, because a recycled view may have held a voice row.
		resetContent(viewHolder);
		viewHolder.leftPic.setVisibility(View.VISIBLE);

		// A blank body starts no load, so leftPic stays visible with whatever bitmap it held
		// before.
		if (ConstellationUtils.isBlank(item.getBody()) == false) {
			// The thumbnail URL is built from the body, and the small left bubble frames the
			// placeholder while loading and on failure.
			final String imgUrl = ServerApi.getMessageThumbUrl(item.getBody());
			ImageLoader.getInstance().loadImage(imgUrl, imageOptions,
					new ImageLoadingListener() {
						public void onLoadingStarted(String imageUri, View view) {
							viewHolder.leftPic .setImageBitmap(composeBubble(
									defaultBitmap, 1, false));
						}

						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							viewHolder.leftPic .setImageBitmap(composeBubble(
									defaultBitmap, 1, false));
						}

						// When loadedImage is null, composeBubble returns null and the picture is
						// cleared.
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							viewHolder.leftPic.setImageBitmap(composeBubble(
									loadedImage, 1, false));
						}

						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					});
		}
	}

	private void bindVideoReceived(final ViewHolder viewHolder,
			final ChatMessage item) {
		resetContent(viewHolder);
		viewHolder.leftVideoPic.setVisibility(View.VISIBLE);
		viewHolder.leftVideoPlay.setVisibility(View.VISIBLE);
		if (ConstellationUtils.isBlank(item.getBody()) == false) {
			// The cover URL is built from the body and framed in the large left bubble, with
			// failBitmap shown while loading and on failure.
			final String imgUrl = ServerApi.getCoverUrl(item.getBody());// 小视频预览图
			AppLogs.debug("ChatAdapter", "收到的小视频预览图:" + imgUrl);
			ImageLoader.getInstance().loadImage(imgUrl, imageOptions,
					new ImageLoadingListener() {
						public void onLoadingStarted(String imageUri, View view) {
							viewHolder.leftVideoPic.setImageBitmap(composeBubble(
									failBitmap, 1, true));
						}

						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							viewHolder.leftVideoPic
									.setImageBitmap(composeBubble(
											failBitmap, 1, true));
						}

						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							viewHolder.leftVideoPic.setImageBitmap(composeBubble(
									loadedImage, 1, true));
						}

						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					});

			// The state checks sit inside the body test, so a blank body keeps the picture and
			// play button shown and the progress icon untouched.
			if (item.getState() == 0 || item.getState() == 4
					|| item.getState() == 5 || item.getState() == 11) {
				viewHolder.leftVideoProgressIcon.setVisibility(View.GONE);
				viewHolder.leftVideoProgressIcon.clearAnimation();
			} else if (item.getState() == 6) {
				// State 6 hides the video and shows a text notice (已销毁) with the private-image
				// icon.
				viewHolder.leftVideoProgressIcon.setVisibility(View.GONE);
				viewHolder.leftVideoProgressIcon.clearAnimation();
				viewHolder.leftVideoPic.setVisibility(View.GONE);
				viewHolder.leftVideoPlay.setVisibility(View.GONE);
				viewHolder.leftVideoFiredText.setVisibility(View.VISIBLE);
				Drawable drawable = context.getResources().getDrawable(
						R.drawable.ms_private_img_icon);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
				viewHolder.leftVideoFiredText.setCompoundDrawables(drawable, null, null, null);
				viewHolder.leftVideoFiredText.setText("已销毁");
			} else {
				viewHolder.leftVideoProgressIcon.setVisibility(View.GONE);
				viewHolder.leftVideoProgressIcon.clearAnimation();
			}

		}
	}

	/**
	 * Received text and questions always use the plain left bubble background.
	 */
	private void bindTextReceived(ViewHolder viewHolder, ChatMessage item) {
		viewHolder.leftSoundUnread.setVisibility(View.GONE);
		viewHolder.leftPlayTime.setText("");
		viewHolder.leftReadState.setVisibility(View.GONE);
		viewHolder.leftLabel.setText("");
		viewHolder.rightLabel.setText("");
		viewHolder.rightPlayTime.setText("");
		viewHolder.rightProgressIcon.setVisibility(View.GONE);
		viewHolder.rightProgressIcon.clearAnimation();
		viewHolder.leftTextMessage.setVisibility(View.VISIBLE);
		viewHolder.leftTextMessage.setBackgroundResource(R.drawable.text_mesage_left_bg);
		// Type 11 bodies are parsed as questions; other types render the body directly, and a
		// blank body leaves the previous text.
		if (item.getCommType() == 11) {
			if (ConstellationUtils.isBlank(item.getBody()) == false) {

			// Copies the current params and sets a 170 px left margin with left gravity.
			// setMargins takes pixels, so the gap does not scale with screen density.
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
					(ViewGroup.LayoutParams) viewHolder.answerLayout.getLayoutParams());
			linearParams.gravity = Gravity.LEFT;
			linearParams.setMargins(170, 20, 0, 0);
			viewHolder.answerLayout.setLayoutParams(linearParams);
			
			// All answer views are hidden before binding, so a recycled view never shows answers
			// from another question.
			viewHolder.answerLayout.setVisibility(View.GONE);
			viewHolder.answerButton1.setVisibility(View.GONE);
			viewHolder.answerButton2.setVisibility(View.GONE);
			viewHolder.answerButton3.setVisibility(View.GONE);
			viewHolder.answerButton4 .setVisibility(View.GONE);

				ResponseParser Rp =new ResponseParser();
				QuestionMessageEntity  responseQuestionMessageEntity = Rp.parseQuestionMessage(item.getBody());
			// bindQuestion decides whether the buttons are tappable, and needs friendInfo set.
			bindQuestion(viewHolder, item, responseQuestionMessageEntity);
			// "free" and "charge" pick different corner tags; any other type hides the tag.
			if (responseQuestionMessageEntity.getType().equals("free")) {
				viewHolder.questionTagLeft.setVisibility(View.VISIBLE);
				viewHolder.questionTagLeft
				.setBackgroundResource(R.drawable.ms_chat_common_superscript01);
			}else if (responseQuestionMessageEntity.getType().equals("charge")) {
				viewHolder.questionTagLeft.setVisibility(View.VISIBLE);
				viewHolder.questionTagLeft
				.setBackgroundResource(R.drawable.ms_chat_private_superscript);
			}else {
				viewHolder.questionTagLeft.setVisibility(View.GONE);
			}
			FaceUtil.FaceImageGetter defaultGetter = getDefaultFaceHelper(FaceUtil.FaceType.DefaultFace);
			getGifFaceHelper(FaceUtil.FaceType.DefaultGifFace);
			faceRenderer.display(item.getMsgID(), viewHolder.leftTextMessage,
					responseQuestionMessageEntity.getQuestion().getQcontent(), defaultGetter);
			viewHolder.leftTextMessage.setMovementMethod(LinkMovementMethod
					.getInstance());
			
			if (responseQuestionMessageEntity.getAnswer().size()>0) {
				viewHolder.answerLayout.setVisibility(View.VISIBLE);
				// Only the first four answers get buttons; further answers are ignored. For
				// example, two answers show buttons 1 and 2 and leave 3 and 4 hidden.
				for (int k = 0; k < responseQuestionMessageEntity.getAnswer().size(); k++) {
					if (k == 0) {
						viewHolder.answerButton1.setVisibility(View.VISIBLE);
						viewHolder.answerButton1.setText(((AnswerEntity) responseQuestionMessageEntity
								.getAnswer().get(0)).getAcontent());
					} else if (k == 1) {
						viewHolder.answerButton2
						.setVisibility(View.VISIBLE);
				viewHolder.answerButton2.setText(((AnswerEntity) responseQuestionMessageEntity
								.getAnswer().get(1)).getAcontent());
					} else if (k == 2) {
						viewHolder.answerButton3
						.setVisibility(View.VISIBLE);
				viewHolder.answerButton3.setText(((AnswerEntity) responseQuestionMessageEntity
								.getAnswer().get(2)).getAcontent());
					} else if (k == 3) {
						viewHolder.answerButton4
						.setVisibility(View.VISIBLE);
				viewHolder.answerButton4.setText(((AnswerEntity) responseQuestionMessageEntity
								.getAnswer().get(3)).getAcontent());
					}
				}
			} else {
				viewHolder.answerLayout.setVisibility(View.GONE);
			}
			}
		} else {
			if (ConstellationUtils.isBlank(item.getBody()) == false) {
				FaceUtil.FaceImageGetter defaultGetter = getDefaultFaceHelper(FaceUtil.FaceType.DefaultFace);
				getGifFaceHelper(FaceUtil.FaceType.DefaultGifFace);
				faceRenderer.display(item.getMsgID(), viewHolder.leftTextMessage,
						item.getBody(), defaultGetter);
				viewHolder.leftTextMessage.setMovementMethod(LinkMovementMethod
						.getInstance());
			}
		}

	}

	private void bindPrivateImageReceived(ViewHolder viewHolder,
			ChatMessage item) {
		viewHolder.leftSoundUnread.setVisibility(View.GONE);
		viewHolder.leftPlayTime.setText("");
		viewHolder.leftReadState.setVisibility(View.GONE);
		viewHolder.leftLabel.setText("");
		viewHolder.rightLabel.setText("");
		viewHolder.rightPlayTime.setText("");
		viewHolder.rightProgressIcon.setVisibility(View.GONE);
		viewHolder.rightProgressIcon.clearAnimation();
		viewHolder.leftPrivateImage.setVisibility(View.VISIBLE);
		// State 5 shows a countdown from the matching fire thread, and a missing thread or 0
		// seconds shows 10. For example, 7 seconds left reads as the hold-to-view prompt (按住查看)
		// followed by " 7''".
		if (item.getState() == 5) {
			NewChatActivity.FireMessageThread fireMessageThread = (NewChatActivity.FireMessageThread) NewChatActivity.fireThreadMap
					.get(item.getMsgID());
			int remainingSeconds = fireMessageThread == null ? 0
					: fireMessageThread.remainingSeconds;
			String num = remainingSeconds == 0 ? " 10''"
					: (" " + remainingSeconds + "''");
			Drawable drawable = context.getResources().getDrawable(
					R.drawable.ms_private_delete_icon);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			viewHolder.leftPrivateImage.setCompoundDrawables(drawable, null, null, null);
			viewHolder.leftPrivateImage.setText("按住查看" + num);

		}
		// State 6 switches to the destroyed notice (已销毁) with the private-image icon. Other states
		// keep the text and icon the view already had.
		if (item.getState() == 6) {
			Drawable drawable = context.getResources().getDrawable(
					R.drawable.ms_private_img_icon);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			viewHolder.leftPrivateImage.setCompoundDrawables(drawable, null, null, null);
			viewHolder.leftPrivateImage.setText("已销毁");
		}
		// The unread dot shows until ack is 1.
		if (item.getAck() == 1) {
			viewHolder.leftPrivateImageUnread.setVisibility(View.GONE);
		} else {
			viewHolder.leftPrivateImageUnread.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 骰子
	 * @param viewHolder
	 * @param item
	 */
	final void bindDiceLeft(ViewHolder viewHolder, ChatMessage item) {
		// The body is a one-based index. Dice (fileLength 1) need 1 to 6 and the three-image set
		// (fileLength 2) needs 1 to 3; any other value is out of range. For example, body "6"
		// gives index 5.
		if (item.getFileLength() == 1) {
			viewHolder.leftPic.setBackgroundResource(diceImages[ConstellationUtils.safeParseInt(item.getBody()) - 1]);
		} else if (item.getFileLength() == 2) {
			viewHolder.leftPic.setBackgroundResource(jsbImages[ConstellationUtils.safeParseInt(item.getBody()) - 1]);
		}
	}
	private void bindVoiceMessage(ViewHolder viewHolder, ChatMessage item) {
		// The lock badge reuses rightCallIcon, which getView hid beforehand for non-call rows.
		if (lockedMsgIds.contains(item.getMsgID())) {
			viewHolder.rightCallIcon.setVisibility(View.VISIBLE);
			viewHolder.rightCallIcon
					.setBackgroundResource(R.drawable.ms_lt_lock_small_in);
		} else {
			viewHolder.rightCallIcon.setVisibility(View.GONE);
		}
		// State 0 means not yet fetched. The message is marked 11 and saved before the task
		// starts, so the rebind caused by notifyDataSetChanged lands in the 11 branch and does not
		// start a second download.
		if (item.getState() == 0) {
			viewHolder.leftProgressIcon.setVisibility(View.GONE);
			viewHolder.leftProgressIcon.clearAnimation();
			viewHolder.leftSoundUnread.setVisibility(View.GONE);
			// The duration shown uses the same rule as sent voice: milliseconds divided by 1000,
			// with 0 shown as 1.
			int fileLength = (int) (item.getFileLength() / 1000);
			viewHolder.leftPlayTime.setText((fileLength == 0 ? 1 : fileLength) + "''");
			viewHolder.leftLabel.setText("");
			viewHolder.rightLabel.setText("");
			viewHolder.rightPlayTime.setText("");
			viewHolder.rightProgressIcon.setVisibility(View.GONE);
			viewHolder.rightProgressIcon.clearAnimation();
			item.setState(11);// 正在下载
			getMessageDao().updateState(item.getMsgID(), 11);
			new MessageDownloadTask().execute(item);
			notifyDataSetChanged();
		} else if (item.getState() == 4) {
			viewHolder.leftProgressIcon.setVisibility(View.GONE);
			viewHolder.leftProgressIcon.clearAnimation();
			viewHolder.leftSoundUnread.setVisibility(View.GONE);
			int fileLength = (int) (item.getFileLength() / 1000);
			viewHolder.leftPlayTime.setText((fileLength == 0 ? 1 : fileLength) + "''");
			viewHolder.leftLabel.setText("");
			viewHolder.rightLabel.setText("");
			viewHolder.rightPlayTime.setText("");
			viewHolder.rightProgressIcon.setVisibility(View.GONE);
			viewHolder.rightProgressIcon.clearAnimation();
		} else if (item.getState() == 5) {

			viewHolder.leftProgressIcon.setVisibility(View.GONE);
			viewHolder.leftProgressIcon.clearAnimation();
			viewHolder.leftSoundUnread.setVisibility(View.VISIBLE);
			int fileLength = (int) (item.getFileLength() / 1000);
			viewHolder.leftPlayTime.setText((fileLength == 0 ? 1 : fileLength) + "''");
			viewHolder.leftLabel.setText("");
			viewHolder.rightLabel.setText("");
			viewHolder.rightPlayTime.setText("");
			viewHolder.rightProgressIcon.setVisibility(View.GONE);
			viewHolder.rightProgressIcon.clearAnimation();
		} else if (item.getState() == 11) {
			viewHolder.leftProgressIcon.setVisibility(View.GONE);
			viewHolder.leftProgressIcon.clearAnimation();
			// States 5 and 11 show the unread dot; states 4 and 6 show only the duration.
			viewHolder.leftSoundUnread.setVisibility(View.VISIBLE);
			int fileLength = (int) (item.getFileLength() / 1000);
			viewHolder.leftPlayTime.setText((fileLength == 0 ? 1 : fileLength) + "''");
			viewHolder.leftLabel.setText("");
			viewHolder.rightLabel.setText("");
			viewHolder.rightPlayTime.setText("");
			viewHolder.rightProgressIcon.setVisibility(View.GONE);
			viewHolder.rightProgressIcon.clearAnimation();
		} else if (item.getState() == 6) {
			viewHolder.leftProgressIcon.setVisibility(View.GONE);
			viewHolder.leftProgressIcon.clearAnimation();
			viewHolder.leftSoundUnread.setVisibility(View.GONE);
			int fileLength = (int) (item.getFileLength() / 1000);
			viewHolder.leftPlayTime.setText((fileLength == 0 ? 1 : fileLength) + "''");
			viewHolder.leftLabel.setText("");
			viewHolder.rightLabel.setText("");
			viewHolder.rightPlayTime.setText("");
			viewHolder.rightProgressIcon.setVisibility(View.GONE);
			viewHolder.rightProgressIcon.clearAnimation();
		} else {
			// Unknown states only clear the labels, with no duration shown.
			resetContent(viewHolder);
		}
	}

	/**
	 * 绑定消息读取状态
	 *
	 * @param viewHolder
	 * @param item
	 */
	private void bindReadStatus(final ViewHolder viewHolder,
			final ChatMessage item) {
		// Runs for every sent row, after its own binder, so a set ack always wins over the
		// delivery labels.
		if (item.getAck() == 1) {
			if (item.getCommType() == 11 || item.getCommType() == 7
					|| item.getCommType() == 1 || item.getCommType() == 14
					|| item.getCommType() == 9 || item.getCommType() == 10) {
				// Text and question rows, pictures and dice, private images and video each get the
				// read label (已读) on their own status view.
				if (item.getCommType() == 7 || item.getCommType() == 11
						) {
					viewHolder.rightTextReadState.setVisibility(View.VISIBLE);
					viewHolder.rightTextReadState
							.setBackgroundResource(R.drawable.ms_read_bg);
					viewHolder.rightTextReadState.setText("已读");
				}
				if (item.getCommType() == 1 || item.getCommType() == 14
						) {
					viewHolder.rightPicReadState.setVisibility(View.VISIBLE);
					viewHolder.rightPicReadState
							.setBackgroundResource(R.drawable.ms_read_bg);
					viewHolder.rightPicReadState.setText("已读");
				}
				// An acknowledged private image also switches to the destroyed-by-peer notice
				// (对方已销毁) with the private-image icon.
				if (item.getCommType() == 9) {
					viewHolder.rightPrivateImageReadState.setVisibility(View.VISIBLE);
					viewHolder.rightPrivateImagePrice.setVisibility(View.VISIBLE);
					if (!ConstellationUtils
							.isBlank(item.getExtraCoin())) {
						viewHolder.rightPrivateImagePrice.setText(item
								.getExtraCoin());
					}
					viewHolder.rightPrivateImageReadState
							.setBackgroundResource(R.drawable.ms_read_bg);
					viewHolder.rightPrivateImageReadState.setText("已读");
					Drawable drawable = context.getResources()
							.getDrawable(
									R.drawable.ms_private_img_icon);
					drawable.setBounds(0, 0,
							drawable.getIntrinsicWidth(),
							drawable.getIntrinsicHeight());
					viewHolder.rightPrivateImage.setCompoundDrawables(drawable, null,
							null, null);
					viewHolder.rightPrivateImage.setText("对方已销毁");
				}
				if (item.getCommType() == 10) {
					viewHolder.rightVideoReadState.setVisibility(View.VISIBLE);
					viewHolder.rightVideoPrice.setVisibility(View.VISIBLE);
					if (!ConstellationUtils
							.isBlank(item.getExtraCoin())) {
						viewHolder.rightVideoPrice.setText(item
								.getExtraCoin());
					}
					viewHolder.rightVideoReadState
							.setBackgroundResource(R.drawable.ms_read_bg);
					viewHolder.rightVideoReadState.setText("已读");
				}

			} else {
				// Every other acknowledged type shows the read label and price on the left status
				// views.
				viewHolder.leftReadState.setVisibility(View.VISIBLE);
				viewHolder.leftReadStatePrice.setVisibility(View.VISIBLE);
				if (!ConstellationUtils.isBlank(item.getExtraCoin())) {
					viewHolder.leftReadStatePrice.setText(item.getExtraCoin());
				}
				viewHolder.leftReadStatePrice.setVisibility(View.VISIBLE);
				if (!ConstellationUtils.isBlank(item.getExtraCoin())) {
					viewHolder.leftReadStatePrice.setText(item.getExtraCoin());
				}
				viewHolder.leftReadState.setBackgroundResource(R.drawable.ms_read_bg);
				viewHolder.leftReadState.setText("已读");
			}
		} else {
			// An unacknowledged private image shows a notice (你发的私照在对方查看后自动销毁) with the delete
			// icon instead.
			if (item.getCommType() == 9) {
				viewHolder.rightPrivateImage.setText("你发的私照在对方查看后自动销毁");
				Drawable drawable = context.getResources().getDrawable(
						R.drawable.ms_private_delete_icon);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
				viewHolder.rightPrivateImage.setCompoundDrawables(drawable, null, null, null);
			}

		}
	}

	/**
	 * 绑定表情状态
	 *
	 * @param viewHolder
	 * @param item
	 */
	private void bindEmojiStatus(ViewHolder viewHolder, ChatMessage item) {
		AppLogs.debug("ChatAdapter", "表情消息状态:" + item.getState());
		// The same four-way state mapping as sent voice, without a duration. bindReadStatus may
		// then replace the delivered label.
		if (item.getState() == 0 || item.getState() == 1) {
			viewHolder.leftSoundUnread.setVisibility(View.GONE);
			viewHolder.leftPlayTime.setText("");
			viewHolder.leftReadState.setVisibility(View.GONE);
			viewHolder.leftLabel.setText("");
			viewHolder.rightLabel.setText("");
			viewHolder.rightPlayTime.setText("");
			viewHolder.rightProgressIcon.setVisibility(View.VISIBLE);
			Animation wait_animation = AnimationUtils.loadAnimation(
					context, R.anim.wait_animation);
			viewHolder.rightProgressIcon.startAnimation(wait_animation);
		} else if (item.getState() == 2) {
			viewHolder.leftSoundUnread.setVisibility(View.GONE);
			viewHolder.leftPlayTime.setText("");
			viewHolder.leftReadState.setVisibility(View.VISIBLE);
			viewHolder.leftReadStatePrice.setVisibility(View.VISIBLE);
			if (!ConstellationUtils.isBlank(item.getExtraCoin())) {
				viewHolder.leftReadStatePrice.setText(item.getExtraCoin());
			}
			viewHolder.leftReadState.setBackgroundResource(R.drawable.ms_ltq_sd);
			viewHolder.leftReadState.setText("送达");
			viewHolder.leftLabel.setText("");
			viewHolder.rightLabel.setText("");
			viewHolder.rightPlayTime.setText("");
			viewHolder.rightProgressIcon.setVisibility(View.GONE);
			viewHolder.rightProgressIcon.clearAnimation();
		} else if (item.getState() == 4 || item.getState() == 44) {
			viewHolder.leftSoundUnread.setVisibility(View.GONE);
			viewHolder.leftPlayTime.setText("");
			viewHolder.leftReadState.setVisibility(View.VISIBLE);
			viewHolder.leftReadStatePrice.setVisibility(View.VISIBLE);
			if (!ConstellationUtils.isBlank(item.getExtraCoin())) {
				viewHolder.leftReadStatePrice.setText(item.getExtraCoin());
			}
			if (item.getState() == 4) {
				viewHolder.leftReadState.setText("重发");
			}
			if (item.getState() == 44) {
				viewHolder.leftReadState.setText("失败");
			}
			viewHolder.leftReadState.setBackgroundResource(R.drawable.ms_ltq_cf);
			viewHolder.leftLabel.setText("");
			viewHolder.rightLabel.setText("");
			viewHolder.rightPlayTime.setText("");
			viewHolder.rightProgressIcon.setVisibility(View.GONE);
			viewHolder.rightProgressIcon.clearAnimation();
		} else {
			viewHolder.leftSoundUnread.setVisibility(View.GONE);
			viewHolder.leftPlayTime.setText("");
			viewHolder.leftReadState.setVisibility(View.GONE);
			viewHolder.leftLabel.setText("");
			viewHolder.rightLabel.setText("");
			viewHolder.rightPlayTime.setText("");
			viewHolder.rightProgressIcon.setVisibility(View.GONE);
			viewHolder.rightProgressIcon.clearAnimation();
		}
	}

	private void bindRoseSent(ViewHolder viewHolder, ChatMessage item) {
		// Unlike the other sent binders, only state 0 spins here; state 1 falls to the last branch
		// and shows nothing.
		if (item.getState() == 0) {
			viewHolder.leftSoundUnread.setVisibility(View.GONE);
			viewHolder.leftPlayTime.setText("");
			viewHolder.leftReadState.setVisibility(View.GONE);
			viewHolder.leftLabel.setText("");
			viewHolder.rightPlayTime.setText("");
			// All three count ranges set the same empty label, so the right label is always
			// cleared.
			int flowerNumber = ConstellationUtils
					.safeParseInt(item.getBody());
			if (flowerNumber < 3) {
				viewHolder.rightLabel.setText("");
			} else if (flowerNumber == 3 || flowerNumber == 4) {
				viewHolder.rightLabel.setText("");
			} else {
				viewHolder.rightLabel.setText("");
			}
			viewHolder.rightProgressIcon.setVisibility(View.VISIBLE);
			Animation wait_animation = AnimationUtils.loadAnimation(
					context, R.anim.wait_animation);
			viewHolder.rightProgressIcon.startAnimation(wait_animation);
		} else if (item.getState() == 2) {
			viewHolder.leftSoundUnread.setVisibility(View.GONE);
			viewHolder.leftPlayTime.setText("");
			viewHolder.leftReadState.setVisibility(View.VISIBLE);
			viewHolder.leftReadStatePrice.setVisibility(View.VISIBLE);
			if (!ConstellationUtils.isBlank(item.getExtraCoin())) {
				viewHolder.leftReadStatePrice.setText(item.getExtraCoin());
			}
			viewHolder.leftReadState.setBackgroundResource(R.drawable.ms_ltq_sd);
			viewHolder.leftReadState.setText("送达");
			viewHolder.leftLabel.setText("");
			viewHolder.rightPlayTime.setText("");
			int flowerNumber = ConstellationUtils
					.safeParseInt(item.getBody());
			if (flowerNumber < 3) {
				viewHolder.rightLabel.setText("");
			} else if (flowerNumber == 3 || flowerNumber == 4) {
				viewHolder.rightLabel.setText("");
			} else {
				viewHolder.rightLabel.setText("");
			}
			viewHolder.rightProgressIcon.setVisibility(View.GONE);
			viewHolder.rightProgressIcon.clearAnimation();

		} else if (item.getState() == 4 || item.getState() == 44) {
			viewHolder.leftSoundUnread.setVisibility(View.GONE);
			viewHolder.leftPlayTime.setText("");
			viewHolder.leftReadState.setVisibility(View.VISIBLE);
			viewHolder.leftReadStatePrice.setVisibility(View.VISIBLE);
			if (!ConstellationUtils.isBlank(item.getExtraCoin())) {
				viewHolder.leftReadStatePrice.setText(item.getExtraCoin());
			}
			if (item.getState() == 4) {
				viewHolder.leftReadState.setText("重发");
			}
			if (item.getState() == 44) {
				viewHolder.leftReadState.setText("失败");
			}
			viewHolder.leftReadState.setBackgroundResource(R.drawable.ms_ltq_cf);
			viewHolder.leftLabel.setText("");
			viewHolder.rightPlayTime.setText("");
			int flowerNumber = ConstellationUtils
					.safeParseInt(item.getBody());
			if (flowerNumber < 3) {
				viewHolder.rightLabel.setText("");
			} else if (flowerNumber == 3 || flowerNumber == 4) {
				viewHolder.rightLabel.setText("");
			} else {
				viewHolder.rightLabel.setText("");
			}
			viewHolder.rightProgressIcon.setVisibility(View.GONE);
			viewHolder.rightProgressIcon.clearAnimation();
		} else {
			viewHolder.leftSoundUnread.setVisibility(View.GONE);
			viewHolder.leftPlayTime.setText("");
			viewHolder.leftReadState.setVisibility(View.GONE);
			viewHolder.leftLabel.setText("");
			viewHolder.rightPlayTime.setText("");
			int flowerNumber = ConstellationUtils
					.safeParseInt(item.getBody());
			if (flowerNumber < 3) {
				viewHolder.rightLabel.setText("");
			} else if (flowerNumber == 3 || flowerNumber == 4) {
				viewHolder.rightLabel.setText("");
			} else {
				viewHolder.rightLabel.setText("");
			}
			viewHolder.rightProgressIcon.setVisibility(View.GONE);
			viewHolder.rightProgressIcon.clearAnimation();
		}

	}

	private void bindGiftSent(ViewHolder viewHolder, ChatMessage item) {
		// State 0 shows "×" and the raw body in the duration slot while sending.
		if (item.getState() == 0) {
			viewHolder.leftSoundUnread.setVisibility(View.GONE);
			viewHolder.leftPlayTime.setText("");
			viewHolder.leftReadState.setVisibility(View.GONE);
			viewHolder.leftLabel.setText("");
			viewHolder.rightLabel.setText("");
			viewHolder.rightPlayTime.setText("×" + item.getBody());
			viewHolder.rightProgressIcon.setVisibility(View.VISIBLE);
			Animation wait_animation = AnimationUtils.loadAnimation(
					context, R.anim.wait_animation);
			viewHolder.rightProgressIcon.startAnimation(wait_animation);
		} else if (item.getState() == 2) {
			viewHolder.leftSoundUnread.setVisibility(View.GONE);
			viewHolder.leftPlayTime.setText("");
			viewHolder.leftReadState.setVisibility(View.VISIBLE);
			viewHolder.leftReadStatePrice.setVisibility(View.VISIBLE);
			if (!ConstellationUtils.isBlank(item.getExtraCoin())) {
				viewHolder.leftReadStatePrice.setText(item.getExtraCoin());
			}
			viewHolder.leftReadState.setBackgroundResource(R.drawable.ms_ltq_sd);
			viewHolder.leftReadState.setText("送达");
			viewHolder.leftLabel.setText("");
			// Only state 2 parses the body as a gift, to build the sent-gift label (发出礼物) with
			// name and count, 0 shown as 1.
			Gift gift = GiftParser.parseGift(item.getBody());
			viewHolder.rightLabel.setText(Html.fromHtml("发出礼物<br><small>"
					+ gift.getName()
					+ "x"
					+ (item.getFileLength() == 0 ? 1L : item
							.getFileLength()) + "</small>"));
			viewHolder.rightPlayTime.setText("");
			viewHolder.rightProgressIcon.setVisibility(View.GONE);
			viewHolder.rightProgressIcon.clearAnimation();

		} else {
			// Every other state, including 4 and 44, clears all labels with no retry label.
			viewHolder.leftSoundUnread.setVisibility(View.GONE);
			viewHolder.leftPlayTime.setText("");
			viewHolder.leftReadState.setVisibility(View.GONE);
			viewHolder.leftLabel.setText("");
			viewHolder.rightLabel.setText("");
			viewHolder.rightPlayTime.setText("");
			viewHolder.rightProgressIcon.setVisibility(View.GONE);
			viewHolder.rightProgressIcon.clearAnimation();
		}
	}

	private void bindImageSent(final ViewHolder viewHolder,
			final ChatMessage item) {
		viewHolder.leftSoundUnread.setVisibility(View.GONE);
		viewHolder.leftPlayTime.setText("");
		viewHolder.leftReadState.setVisibility(View.GONE);
		viewHolder.leftLabel.setText("");
		viewHolder.rightLabel.setText("");
		viewHolder.rightPlayTime.setText("");
		viewHolder.rightProgressIcon.setVisibility(View.GONE);
		viewHolder.rightProgressIcon.clearAnimation();
		viewHolder.rightPic.setVisibility(View.VISIBLE);
		// Only a local file is framed. The local path gets a "file:/" prefix so the image loader
		// reads it from disk, and a blank path leaves rightPic as it was.
		if (ConstellationUtils.isBlank(item.getLocalFileName()) == false) {
			String filePath = "file:/"
					+ Uri.parse(item.getLocalFileName())
							.toString();
			AppLogs.debug("ChatAdapter", "filePath:" + filePath);
			ImageLoader.getInstance().loadImage(filePath, imageOptions,
					new ImageLoadingListener() {
						// The small right bubble frames the placeholder while loading and on
						// failure.
						public void onLoadingStarted(String imageUri, View view) {
							 viewHolder.rightPic.setImageBitmap(composeBubble(
									defaultBitmap, 2, false));
						}

						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							viewHolder.rightPic.setImageBitmap(composeBubble(
									defaultBitmap, 2, false));
						}

						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							viewHolder.rightPic.setImageBitmap(composeBubble(
									loadedImage, 2, false));
						}

						public void onLoadingCancelled(String imageUri,
								View view) {

						}
					});
		}
		if (!ConstellationUtils.isBlank(item.getExtraCoin())) {
			viewHolder.rightPicPrice.setText(item.getExtraCoin());
			viewHolder.rightPicPrice.setVisibility(View.VISIBLE);
		} else {
			viewHolder.rightPicPrice.setText("");
			viewHolder.rightPicPrice.setVisibility(View.GONE);
		}
		// Same spinner, delivered and retry mapping as sent text; the read label may override it
		// in bindReadStatus.
		if (item.getState() == 0 || item.getState() == 1) {
			viewHolder.rightPicProgressIcon.setVisibility(View.VISIBLE);
			Animation wait_animation = AnimationUtils.loadAnimation(
					context, R.anim.wait_animation);
			viewHolder.rightPicProgressIcon.startAnimation(wait_animation);
			viewHolder.rightPicReadState.setVisibility(View.GONE);
		} else if (item.getState() == 2) {
			viewHolder.rightPicProgressIcon.setVisibility(View.GONE);
			viewHolder.rightPicProgressIcon.clearAnimation();
			viewHolder.rightPicReadState.setVisibility(View.VISIBLE);
			viewHolder.rightPicReadState.setBackgroundResource(R.drawable.ms_ltq_sd);
			viewHolder.rightPicReadState.setText("送达");

		} else if (item.getState() == 4 || item.getState() == 44) {
			viewHolder.rightPicProgressIcon.setVisibility(View.GONE);
			viewHolder.rightPicProgressIcon.clearAnimation();
			viewHolder.rightPicReadState.setVisibility(View.VISIBLE);
			viewHolder.rightPicReadState.setBackgroundResource(R.drawable.ms_ltq_cf);
			if (item.getState() == 4) {
				viewHolder.rightPicReadState.setText("重发");
			}
			if (item.getState() == 44) {
				viewHolder.rightPicReadState.setText("失败");
			}
		} else {
			viewHolder.rightPicProgressIcon.setVisibility(View.GONE);
			viewHolder.rightPicProgressIcon.clearAnimation();
			viewHolder.rightPicReadState.setVisibility(View.GONE);
		}
	}

	/**
	 * Sent text and questions always use the plain right bubble background.
	 */
	private void bindSentContent(ViewHolder viewHolder, ChatMessage item) {
		viewHolder.leftSoundUnread.setVisibility(View.GONE);
		viewHolder.leftPlayTime.setText("");
		viewHolder.leftReadState.setVisibility(View.GONE);
		viewHolder.leftLabel.setText("");
		viewHolder.rightLabel.setText("");
		viewHolder.rightPlayTime.setText("");
		viewHolder.rightProgressIcon.setVisibility(View.GONE);
		viewHolder.rightProgressIcon.clearAnimation();
		viewHolder.rightTextMessage.setVisibility(View.VISIBLE);
		viewHolder.rightTextMessage.setBackgroundResource(R.drawable.text_mesage_right_bg);
	
		if (item.getCommType() == 11) {
			
			if (ConstellationUtils.isBlank(item.getBody()) == false) {
				
				// The answer layout is made visible only to copy its params, then hidden again
				// below until answers are known.
				viewHolder.answerLayout .setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
						(ViewGroup.LayoutParams) viewHolder.answerLayout .getLayoutParams());
				linearParams.gravity = Gravity.RIGHT;
				// A 170 px right margin with right gravity mirrors the received question layout.
				linearParams.setMargins(0, 20, 170, 0);
				viewHolder.answerLayout .setLayoutParams(linearParams);
				viewHolder.answerLayout.setVisibility(View.GONE);
				viewHolder.answerButton1.setVisibility(View.GONE);
				viewHolder.answerButton2.setVisibility(View.GONE);
				viewHolder.answerButton3.setVisibility(View.GONE);
				viewHolder.answerButton4 .setVisibility(View.GONE);
				// A question with no answers leaves the answer layout hidden, and there is no else
				// branch here.
				ResponseParser Rp =new ResponseParser();
				QuestionMessageEntity  responseQuestionMessageEntity = Rp.parseQuestionMessage(item.getBody());
				bindQuestion(viewHolder, item, responseQuestionMessageEntity);
				// "free" and "charge" use different right-side tags from the received ones; any
				// other type hides the tag.
				if (responseQuestionMessageEntity.getType().equals("free")) {
					viewHolder.questionTagRight.setVisibility(View.VISIBLE);
					viewHolder.questionTagRight
					.setBackgroundResource(R.drawable.ms_chat_common_superscript);
				}else if (responseQuestionMessageEntity.getType().equals("charge")) {
					viewHolder.questionTagRight
					.setBackgroundResource(R.drawable.ms_chat_private_superscript_01);
					viewHolder.questionTagRight.setVisibility(View.VISIBLE);
				}else {
					viewHolder.questionTagRight.setVisibility(View.GONE);
				}
				FaceUtil.FaceImageGetter defaultGetter = getDefaultFaceHelper(FaceUtil.FaceType.DefaultFace);
				getGifFaceHelper(FaceUtil.FaceType.DefaultGifFace);
				faceRenderer.display(item.getMsgID(), viewHolder.rightTextMessage,
						responseQuestionMessageEntity.getQuestion().getQcontent(), defaultGetter);
				viewHolder.rightTextMessage.setMovementMethod(LinkMovementMethod
						.getInstance());
				
				if (responseQuestionMessageEntity.getAnswer().size()>0) {
					viewHolder.answerLayout.setVisibility(View.VISIBLE);
					for (int k = 0; k < responseQuestionMessageEntity.getAnswer().size(); k++) {
						if (k == 0) {
							viewHolder.answerButton1.setVisibility(View.VISIBLE);
							viewHolder.answerButton1.setText(((AnswerEntity) responseQuestionMessageEntity
									.getAnswer().get(0)).getAcontent());
						} else if (k == 1) {
							viewHolder.answerButton2
							.setVisibility(View.VISIBLE);
					viewHolder.answerButton2.setText(((AnswerEntity) responseQuestionMessageEntity
									.getAnswer().get(1)).getAcontent());
						} else if (k == 2) {
							viewHolder.answerButton3
							.setVisibility(View.VISIBLE);
					viewHolder.answerButton3.setText(((AnswerEntity) responseQuestionMessageEntity
									.getAnswer().get(2)).getAcontent());
						} else if (k == 3) {
							viewHolder.answerButton4
							.setVisibility(View.VISIBLE);
					viewHolder.answerButton4.setText(((AnswerEntity) responseQuestionMessageEntity
									.getAnswer().get(3)).getAcontent());
						}
					}
				} 
			}
		} else {
			// Non-question rows hide the answer layout, and a blank body leaves the previous text.
			viewHolder.answerLayout.setVisibility(View.GONE);
			if (ConstellationUtils.isBlank(item.getBody()) == false) {
				FaceUtil.FaceImageGetter defaultGetter = getDefaultFaceHelper(FaceUtil.FaceType.DefaultFace);
				getGifFaceHelper(FaceUtil.FaceType.DefaultGifFace);
				faceRenderer.display(item.getMsgID(), viewHolder.rightTextMessage,
						item.getBody(), defaultGetter);
				viewHolder.rightTextMessage.setMovementMethod(LinkMovementMethod
						.getInstance());
			}
		}

		// The price label follows extraCoin and is cleared when it is blank.
		if (!ConstellationUtils.isBlank(item.getExtraCoin())) {
			viewHolder.rightTextPrice.setText(item.getExtraCoin());
			viewHolder.rightTextPrice.setVisibility(View.VISIBLE);
		} else {
			viewHolder.rightTextPrice.setText("");
			viewHolder.rightTextPrice.setVisibility(View.GONE);
		}

		// =========================================以下为状态===========================================
		if (item.getState() == 0 || item.getState() == 1) {
			// Sent text uses its own status views, with the same state mapping as pictures.
			viewHolder.rightTextProgressIcon.setVisibility(View.VISIBLE);
			Animation wait_animation = AnimationUtils.loadAnimation(
					context, R.anim.wait_animation);
			viewHolder.rightTextProgressIcon.startAnimation(wait_animation);
			viewHolder.rightTextReadState.setVisibility(View.GONE);
		} else if (item.getState() == 2) {
			viewHolder.rightTextProgressIcon.setVisibility(View.GONE);
			viewHolder.rightTextProgressIcon.clearAnimation();
			viewHolder.rightTextReadState.setVisibility(View.VISIBLE);
			viewHolder.rightTextReadState.setBackgroundResource(R.drawable.ms_ltq_sd);
			viewHolder.rightTextReadState.setText("送达");
		} else if (item.getState() == 4 || item.getState() == 44) {
			viewHolder.rightTextProgressIcon.setVisibility(View.GONE);
			viewHolder.rightTextProgressIcon.clearAnimation();
			viewHolder.rightTextReadState.setVisibility(View.VISIBLE);
			viewHolder.rightTextReadState.setBackgroundResource(R.drawable.ms_ltq_cf);
			if (item.getState() == 4) {
				viewHolder.rightTextReadState.setText("重发");
			}
			if (item.getState() == 44) {
				viewHolder.rightTextReadState.setText("失败");
			}
		} else {
			viewHolder.rightTextProgressIcon.setVisibility(View.GONE);
			viewHolder.rightTextProgressIcon.clearAnimation();
			viewHolder.rightTextReadState.setVisibility(View.GONE);
		}
	}

	/**
	 * 骰子
	 * @param viewHolder
	 * @param item
	 */
	final void bindDiceRight(ViewHolder viewHolder, ChatMessage item) {
		// Uses the same one-based index rule as bindDiceLeft, on the right picture.
		if (item.getFileLength() == 1) {
			viewHolder.rightPic.setBackgroundResource(diceImages[ConstellationUtils.safeParseInt(item.getBody()) - 1]);
		} else if (item.getFileLength() == 2) {
			viewHolder.rightPic.setBackgroundResource(jsbImages[ConstellationUtils.safeParseInt(item.getBody()) - 1]);
		}
	}

	/**
	 * Only reset by resetPlayback and read by getView for the playing row.
	 */
	private int playProgress;

	/**
	 * 更新语音播放进度
	 *
	 * @param timeLength
	 *            已播放时长
	 * @param volume
	 *            声音大小
	 */
	public final void updatePlayProgress(long timeLength, float volume) {
		// Does nothing until both a wave view and a playing position are set, so calls that arrive
		// before a tap are ignored.
		if (playingWaveView != null && playingPosition != -1) {
			playingWaveView.waveOffset += playingWaveView.waveStep;
			// The amplitude is volume divided by 100, so a volume of 45 gives 0.45.
			playingWaveView.amplitude = volume / 100;
			playingWaveView.invalidate();

			AppLogs.debug("ChatAdapter", "xls timeLength:" + timeLength);
			AppLogs.debug("ChatAdapter", "xls volume:" + volume);
			if (playingPosition >= 0
					&& playingPosition <= messages.size() - 1) {
				// The share is elapsed time over fileLength, times 100. For example, 3000 of 12000
				// gives 25. A zero fileLength divides a double by zero, giving Integer.MAX_VALUE
				// for elapsed time above 0 and 0 for 0/0.
				playingTime = (int) (((timeLength * 1.0) / (messages
						.get(playingPosition).getFileLength() * 1.0)) * 100.0);
			}
			// The progress bar is updated only while the playing row is on screen; playingTime
			// keeps updating either way.
			int first = listView.getFirstVisiblePosition();
			int last = listView.getLastVisiblePosition();
			if (playingPosition >= first && playingPosition <= last) {
				if (playingTime < 0) {
					playingTime = 0;
				}
				playingProgressBar.setProgress((int) playingTime);
			}
		}
	}

	/**
	 * 语音播放结束,复位相应的状态
	 */
	public final void resetPlayback() {
		// Flattens and hides the wave view and drops the reference. playingPosition and
		// playingProgressBar are left unchanged.
		if (playingWaveView != null) {
			playingWaveView.waveOffset = 0;
			playingWaveView.amplitude = 0.01f;
			playingWaveView.setVisibility(View.GONE);
			playingWaveView = null;
		}
		playProgress = 0;
		// Rebinding lets getView hide the wave and zero the ring on every visible row.
		notifyDataSetChanged();
	}

	/**
	 * 根据msgid查找对应的message
	 *
	 * @param msgId
	 * @return
	 */
	public final ChatMessage findMessage(String msgId) {
		// A linear search by equals, so a null msgId never matches anything.
		for (ChatMessage message : messages) {
			if (message.getMsgID() != null
					&& message.getMsgID().equals(msgId)) {
				return message;
			}
		}
		// A miss returns a new empty ChatMessage instead of null, so callers cannot test for null
		// to detect it.
		return new ChatMessage();
	}

	/**
	 * 语音、视频等附加消息下载器
	 *
	 */
	final class MessageDownloadTask extends AsyncTask<ChatMessage, Integer, ChatMessage> {
		/**
		 * 后台运行的方法，可以运行非UI线程，可以执行耗时的方法
		 */
		@Override
		protected ChatMessage doInBackground(final ChatMessage... items) {
			// Only the first message is used; a null message or a blank body is returned without
			// any download.
			final ChatMessage item = items[0];
			if (item == null
					|| ConstellationUtils.isBlank(item.getBody()) == true) {
				// 消息为空
			} else {
				// The listener sets state 5 and the saved path on success, or state 4 on error.
				// onPostExecute reads that state afterwards.
				final String msgDownloadUrl = ServerApi.getMessageUrl(item
						.getBody());
				// 开始创建下载
				FileDownloader msgDownloader = new FileDownloader(msgDownloadUrl,
						new FileDownloader.DownloadListener() {
							public void onSuccess(String result) {
								// 下载成功
								item.setState(5);
								item.setLocalFileName(result);
							}

							public void onProgress(int progress) {
								// 进度变化时，交给 onProgressUpdate
								MessageDownloadTask.this.publishProgress(Integer.valueOf(progress));
							}

							public void onError() {
								// 下载出错
								item.setState(4);
							}
						}, false);
				// Type 2 saves as ".amr" and type 10 as ".mp4", both named by message id in the
				// audio directory; other types keep the downloader's default path.
				if (item.getCommType() == 2) {
					msgDownloader.setSavePath(StoragePaths.audioDir + "/"
							+ item.getMsgID() + ".amr");
				}
				if (item.getCommType() == 10) {
					msgDownloader.setSavePath(StoragePaths.audioDir + "/"
							+ item.getMsgID() + ".mp4");
				}
				msgDownloader.download();
			}
			return item;
		}

		/**
		 * 这里的Integer参数对应AsyncTask中的第二个参数
		 * 在doInBackground方法当中，，每次调用publishProgress方法都会触发onProgressUpdate执行
		 * onProgressUpdate是在UI线程中执行
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {

			// Progress is only printed to standard output; the row shows no download percentage.
			System.out.println(values[0]);
		}

		/**
		 * 当后台操作结束时，此方法将会被调用，计算结果将做为参数传递到此方法中，直接将结果显示到UI组件上
		 */
		@Override
		protected void onPostExecute(ChatMessage item) {
			// Runs on the UI thread. State 4 or 5 is persisted and the list redrawn; any other
			// state leaves the database as it is.
			if (item != null) {
				if (item.getState() == 4) {
					getMessageDao().updateState(item.getMsgID(), 4);
					notifyDataSetChanged();
				} else if (item.getState() == 5) {
					getMessageDao().markFileReady(item.getMsgID(),item.getLocalFileName());
					notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * 列表项控件缓存
	 *
	 */
	public final class ViewHolder {

		/**
		 * Every field is looked up once when a row is inflated and then reused for every later
		 * bind of that view.
		 */
		private RoundImageView image;
		private RoundProgressBar progressBar;
		private LinearLayout foldView;
		private FoldingView foldView2;
		private RelativeLayout foldViewInner;
		private TextView dateText;
		private RelativeLayout leftFlowerBox;
		private Button leftFlowerButton;
		private TextView leftFlowerNumber;
		private RelativeLayout rightFlowerBox;
		private Button rightFlowerButton;
		private TextView rightFlowerNumber;
		private ImageView rightProgressIcon;
		private DrawWaverView waveView;
		private ImageView clickBottomBack;

		private TextView rightCallIcon;
		private TextView leftCallIcon;
		private TextView leftTextMessage;
		private TextView rightTextMessage;
		private ImageView rightTextProgressIcon;
		private TextView rightTextReadState;
		private TextView rightTextPrice;
		ImageView leftPic;
		ImageView rightPic;
		private ImageView rightPicProgressIcon;
		private TextView rightPicReadState;
		private TextView rightPicPrice;
		ImageView leftAvatar;
		ImageView rightAvatar;
		private TextView leftPrivateImage;
		private TextView rightPrivateImage;
		private ImageView leftPrivateImageUnread;
		private TextView rightPrivateImageReadState;
		private TextView rightPrivateImagePrice;
		private ImageView rightPrivateImageProgressIcon;
		private ImageView leftVideoPic;
		private ImageView rightVideoProgressIcon;
		private TextView rightVideoReadState;
		private TextView rightVideoPrice;
		ImageView rightVideoPic;
		private ImageView rightVideoPlay;
		private ImageView leftVideoPlay;
		private ImageView leftVideoProgressIcon;
		private RoundProgressBar rightVideoUploadProgress;

		private ImageView leftProgressIcon;
		private ImageView leftSoundUnread;
		private TextView leftPlayTime;
		private TextView leftLabel;
		private TextView leftReadState;
		private TextView leftReadStatePrice;
		private TextView rightPlayTime;
		private TextView rightLabel;
		private TextView rightVideoFiredText;
		private TextView leftVideoFiredText;
		private TextView systemInfo;
		private RelativeLayout systemInfoBox;

		//答题
		private LinearLayout answerLayout;
		private Button answerButton1;
		private Button answerButton2;
		private Button answerButton3;
		private Button answerButton4;
		private ImageView questionTagLeft;
		private ImageView questionTagRight;
	}
	
	/**
	 * 语音点击播放回调
	 *
	 */
	public interface VoiceClickListener {
		/**
		 * Receives the message, its position and this adapter itself, so the player can drive
		 * updatePlayProgress and resetPlayback on it.
		 */
		public void playVoice(ChatMessage pMessage, int pos,
				ChatMessageAdapter2 pAdapter);
	}

	/**
	 * Returns one shared getter configured for the requested type. DefaultFace also sets the size
	 * to 10sp converted to pixels.
	 */
	private FaceUtil.FaceImageGetter getDefaultFaceHelper(FaceUtil.FaceType type) {
		if (defaultFaceHelper == null) {
			defaultFaceHelper = new FaceUtil.FaceImageGetter();
		}
		defaultFaceHelper.setFaceType(type);
		if (type == FaceUtil.FaceType.DefaultFace) {
			defaultFaceHelper.setSize(DisplayUtils.spToPx(context, 10),
					DisplayUtils.spToPx(context, 10));
		}
		return defaultFaceHelper;
	}

	/**
	 * Returns the second shared getter; DefaultGifFace sets a fixed 27 by 27 pixels, which is not
	 * scaled by density.
	 */
	private FaceUtil.FaceImageGetter getGifFaceHelper(FaceUtil.FaceType type) {
		if (gifFaceHelper == null) {
			gifFaceHelper = new FaceUtil.FaceImageGetter();
		}
		gifFaceHelper.setFaceType(type);
		if (type == FaceUtil.FaceType.DefaultGifFace) {
			gifFaceHelper.setSize(27, 27);
		}
		return gifFaceHelper;
	}

	/**
	 * Reads the user id from preferences on every call and returns the DAO for that user, so the
	 * DAO follows whoever is logged in at that moment.
	 */
	static ChatMessageDao getMessageDao() {
		return ChatMessageDao.getInstance(SharePreferenceHelp.getInstance(
				ApplicationBase.instance).getStringValue("userid"));
	}

	/**
	 * 添加外边框
	 *
	 * @param source
	 * @param type
	 *            1：左边气泡，2：右边气泡
	 * @param isLargePic
	 *            是否需要显示大图
	 * @return
	 */
	private Bitmap composeBubble(Bitmap source, int type, boolean isLargePic) {
		// Returns null for a null source; callers pass the result straight to setImageBitmap,
		// which then clears the picture.
		if (source == null) {
			return null;
		}
		// 高度上限
		int targetheight = 0;
		// 宽度上限
		int targetwidth = 0;
		// The large mode caps at 500 by 375 pixels with no density scaling. The small mode caps at
		// 140dp on both sides.
		if (isLargePic) {
			// 是否需要大图显示
			targetheight = 375;
			targetwidth = 500;
		} else {
			targetheight = DisplayUtils.dpToPx(context, 140);
			targetwidth = DisplayUtils.dpToPx(context, 140);
		}
		// A square picture shrinks only when it is larger than the bound, and then to the width
		// bound. For example, 600x600 with a 280 px bound becomes 280x280.
		if (source.getHeight() == source.getWidth()) {
			if (source.getHeight() > targetheight
					&& source.getWidth() > targetwidth) {
				source = scaleBitmap(source, (float) targetwidth
						/ source.getWidth(), (float) targetwidth
						/ source.getWidth());
			}
		} else {
			// A tall picture is fitted by height only. For example, 400x1000 in large mode scales
			// by 0.375 to 150x375, and its width is not checked.
			if (source.getHeight() > source.getWidth()) {
				if (source.getHeight() > targetheight) {
					source = scaleBitmap(source,
							(float) targetheight / source.getHeight(),
							(float) targetheight / source.getHeight());
				}

			}
			// A wide picture is fitted by width only. For example, 1000x500 in large mode scales
			// by 0.5 to 500x250.
			if (source.getWidth() > source.getHeight()) {
				if (source.getWidth() > targetwidth) {
					source = scaleBitmap(source, (float) targetwidth
							/ source.getWidth(), (float) targetwidth
							/ source.getWidth());
				}
			}
		}

		// The output has the final size. The bubble drawable is drawn first as a mask, then SRC_IN
		// draws the picture only where the bubble is opaque, which clips it to the bubble shape.
		Bitmap target = Bitmap.createBitmap(source.getWidth(),
				source.getHeight(), Bitmap.Config.ARGB_8888);

		Drawable border = null;

		// type must be 1 (left bubble) or 2 (right bubble); any other value leaves border null,
		// and setBounds below then throws.
		if (type == 1) {
			// 左边边框
			border = context.getResources().getDrawable(
					R.drawable.ms_chat_bubbles_left_normal);
		}

		if (type == 2) {
			// 右边边框
			border = context.getResources().getDrawable(
					R.drawable.ms_chat_bubbles_right_normal);
		}
		Canvas mCanvas = new Canvas(target);
		border.setBounds(0, 0, source.getWidth(), source.getHeight());
		border.draw(mCanvas);

		Paint sPaint = new Paint();
		sPaint.setAntiAlias(true);
		sPaint.setXfermode(new PorterDuffXfermode(
				PorterDuff.Mode.SRC_IN));
		mCanvas.drawBitmap(source, 0, 0, sPaint);
		return target;
	}

	/**
	 * 放大缩小图片
	 *
	 * @param bitmap
	 * @param widthFactor
	 * @param heightFactor
	 * @return
	 */
	private static Bitmap scaleBitmap(Bitmap bitmap, float widthFactor,
			float heightFactor) {
		AppLogs.debug("ChatAdapter", "bitmap.getWidth() " + bitmap.getWidth());
		AppLogs.debug("ChatAdapter", "bitmap.getHeight() " + bitmap.getHeight());
		AppLogs.debug("ChatAdapter", "bitmap.widthFactor " + widthFactor);
		AppLogs.debug("ChatAdapter", "bitmap.widthFactor " + heightFactor);
		// One matrix scales both axes. The filter flag smooths the result, and a zero-sized bitmap
		// comes back unchanged.
		Matrix matrix = new Matrix();
		matrix.postScale(widthFactor, heightFactor);
		if (bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
		} else {
			return bitmap;
		}
	}

	public final void release() {
		// Clears the face renderer first, then recycles the placeholder bitmap, after which any
		// further picture bind has no placeholder to frame.
		faceRenderer.clear();
		defaultBitmap.recycle();
		defaultBitmap = null;
		// Stops each GIF whose first frame is still a live bitmap. The list itself is not emptied.
		for (GifDrawable gtd : gifDrawables) {
			Drawable f0 = gtd.getFrame(0);
			if (f0 instanceof BitmapDrawable) {
				Bitmap bm = ((BitmapDrawable) f0).getBitmap();
				if (bm != null && !bm.isRecycled()) {
					gtd.stop();
				}
			}
		}
	}
}
