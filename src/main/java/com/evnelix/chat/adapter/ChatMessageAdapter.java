/*
 * Builds each row of a chat conversation list from a LinkedList of ChatMessage objects that the
 * caller owns. The layout is chosen by the message's comm type (0 text, 1 picture, 2 voice, 3
 * call, 4 hint, 12 activity link; any other value falls back to text) and by whether the message
 * was sent or received. Picture and voice loads write a new state onto the message object, persist
 * it through the per-user ChatMessageDao and call notifyDataSetChanged so the list redraws. Taps
 * and long presses go to a ResultListener as numeric codes with the row position. Voice playback
 * is coordinated through playPosition, each message's play flag and the activity's isPlaying
 * field.
 */
package com.evnelix.chat.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.R;
import com.evnelix.chat.activity.ChatActivity;
import com.evnelix.chat.activity.ChatImagePagerActivity;
import com.evnelix.chat.dao.ChatMessageDao;
import com.evnelix.chat.entity.ActivityEntity;
import com.evnelix.chat.entity.ChatMessage;
import com.evnelix.chat.view.face.FaceLoader;
import com.evnelix.chat.view.face.FaceUtil;
import com.evnelix.chat.view.face.FaceUtil.FaceType;
import com.evnelix.common.callback.ResultListener;
import com.evnelix.common.circle.ImageDisplayer;
import com.evnelix.common.event.AppEventHub;
import com.evnelix.common.link.ApiParser;
import com.evnelix.common.util.BitmapHelper;
import com.evnelix.common.util.DisplayUtils;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.common.util.FileDownloader;
import com.evnelix.common.util.StoragePaths;
import com.evnelix.control.init.ActivityLauncher;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.tools.DeviceInfo;
import com.evnelix.control.util.KeyedCache;
import com.evnelix.model.net.ServerApi;
import com.evnelix.nearby.view.UserInfoDetailActivity;
import com.evnelix.user.api.UserFacade;
import com.evnelix.user.model.UserInfo;
import com.evnelix.view.ScreenUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

/**
 * 会话界面和聊天记录消息列表
 */
@SuppressLint("SimpleDateFormat")
public final class ChatMessageAdapter extends BaseAdapter {

	/**
	 * Weekday labels with index 0 as Sunday, the same order java.util.Date.getDay returns.
	 */
	public static String[] weekDayNames = { "星期日", "星期一", "星期二", "星期三",
			"星期四", "星期五", "星期六" };

	/**
	 * This is the caller's own list, not a copy. The adapter reads it by position and changes play
	 * flags in it, so whoever edits it must call notifyDataSetChanged afterwards.
	 */
	private LinkedList<ChatMessage> msgs = null;
	/**
	 * Shared formatters used by formatTime: hour and minute for recent messages, month and day for
	 * older ones.
	 */
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");
	private LayoutInflater inflater = null;
	ChatActivity chatActivity;
	ResultListener actionListener = null;
	/**
	 * Index of the voice row chosen for playback, or -1 before any has been chosen. Voice-row taps
	 * and setPlayPosition set it, and the row builder compares it with each position to decide
	 * which row animates.
	 */
	private int playPosition = -1;// 语音播放状态

	/**
	 * Renders message text with emoticons into a TextView. The constructor calls init once, before
	 * any row is built.
	 */
	private FaceLoader faceTextHelper;

	/**
	 * Each getter is created on first use and then reused for every row. Every getter call resets
	 * its face type, so the last caller's settings stay on the shared instance.
	 */
	private FaceUtil.FaceImageGetter defaultFaceHelper;
	private FaceUtil.FaceImageGetter gifFaceHelper;
	
	String friendId = "";

	/**
	 * The peer's profile, used for received-row avatars. It is looked up once in the constructor
	 * and may remain null, in which case received rows start no avatar load.
	 */
	private UserInfo friendInfo = null;
	// 自己和好友头像
	private DisplayImageOptions headerOptions = null;
	/**
	 * Used for the cover image of activity-link rows. Unlike headerOptions, it sets no loading or
	 * failure image.
	 */
	private DisplayImageOptions pictureOptions = null;
	/**
	 * Bound to the thread that creates the adapter. It starts the voice-play animation after a
	 * short delay.
	 */
	private Handler handler = new Handler();

	/**
	 * Keeps the activity for inflating layouts, reading resources and launching screens. It also
	 * fetches the friend's details once through UserFacade.getUserDetail at construction time.
	 */
	public ChatMessageAdapter(ChatActivity context, LinkedList<ChatMessage> msgs, String friendId) {

		this.chatActivity = context;
		this.msgs = msgs;
		this.faceTextHelper = new FaceLoader(context);
		faceTextHelper.init();
		inflater = (LayoutInflater) chatActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		new KeyedCache<String, Bitmap>(1);
		this.friendId = friendId;
		new UserFacade();
		friendInfo = UserFacade.getUserDetail(friendId);
		
		pictureOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
		
		// Avatar options show the default header drawable both while loading and on failure, so a
		// started avatar load never leaves the slot empty. Images are drawn through
		// ImageDisplayer.
		headerOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ms_common_def_header)
		.showImageOnFail(R.drawable.ms_common_def_header)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(new ImageDisplayer())
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
	}

	public int getPlayPosition() {
		return playPosition;
	}

	/**
	 * @param playPosition
	 *            the playPosition to set
	 */
	public void setPlayPosition(int playPosition) {
		// stopPlaying skips only -1 and indexes at or past the list size, so callers should pass
		// -1 or a valid row index.
		this.playPosition = playPosition;
	}

	/**
	 * @param friendInfo
	 *            the friendInfo to set
	 */
	public void setFriendInfo(UserInfo friendInfo) {
		// The new profile takes effect on the next redraw, because avatars are loaded while rows
		// are built.
		this.friendInfo = friendInfo;
	}

	/**
	 * Must be set before the user can touch a row, because every click and long-press handler
	 * calls onResult on this field directly.
	 */
	public void setListener(ResultListener listener) {
		this.actionListener = listener;
	}

	public int getCount() {
		// A null list counts as empty. getView reads msgs directly and therefore needs a non-null
		// list.
		return msgs != null ? msgs.size() : 0;
	}

	public Object getItem(int position) {
		return msgs != null ? msgs.get(position) : null;
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever messages are inserted above a row.
		return position;
	}

	/**
	 * Returns the single shared static-face getter. The size is forced to 25 by 25 only for
	 * DefaultFace; other types keep whatever size was set on the instance before.
	 */
	private FaceUtil.FaceImageGetter getDefaultFaceHelper(FaceType faceType) {
		if (defaultFaceHelper == null) {
			defaultFaceHelper = new FaceUtil.FaceImageGetter();
		}
		defaultFaceHelper.setFaceType(faceType);
		if (faceType == FaceType.DefaultFace) {
			defaultFaceHelper.setSize(25, 25);
		}
		return defaultFaceHelper;
	}

	/**
	 * Follows the same pattern for the animated-face getter, which is sized 27 by 27 only for
	 * DefaultGifFace.
	 */
	private FaceUtil.FaceImageGetter getGifFaceHelper(FaceType faceType) {
		if (gifFaceHelper == null) {
			gifFaceHelper = new FaceUtil.FaceImageGetter();
		}
		gifFaceHelper.setFaceType(faceType);
		if (faceType == FaceType.DefaultGifFace) {
			gifFaceHelper.setSize(27, 27);
		}
		return gifFaceHelper;
	}

	/**
	 * Every call inflates a fresh row and ignores convertView, so no view state carries over from
	 * another position. A sender type of "receiver" takes the left layout; any other value takes
	 * the right one.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View rowView = null;
		final ChatMessage chatMessage = msgs.get(position);

		// 文本消息
		if (chatMessage.getCommType() == 0) {
			rowView = createTextItem(position, chatMessage);
		// 图片消息
		} else if (chatMessage.getCommType() == 1) {
			// 发送状态
			if ("receiver".equals(chatMessage.getMsgSendType())) {
				rowView = inflater.inflate(
						R.layout.chat_message_item_image_left, null, false);
			} else {
				rowView = inflater.inflate(
						R.layout.chat_message_item_image_right, null, false);
			}
			// 时间提示
			final TextView tv_date = (TextView) rowView.findViewById(R.id.tv_date);
			final TextView tv_status = (TextView) rowView.findViewById(R.id.tv_status);
			// 头像
			final ImageView iv_header = (ImageView) rowView.findViewById(R.id.iv_header);
			ImageView iv_progress_icon = (ImageView) rowView.findViewById(R.id.iv_progress_icon);

			final ImageView iv_picture = (ImageView) rowView.findViewById(R.id.iv_picture);

			final LinearLayout ll_picture_layout = (LinearLayout) rowView.findViewById(R.id.ll_picture_layout);

			final RelativeLayout rl_picture_layout = (RelativeLayout) rowView.findViewById(R.id.rl_picture_layout);
			
			final ImageView iv_picture_load_state = (ImageView) rowView.findViewById(R.id.iv_picture_load_state);
			final TextView tv_load_desc = (TextView) rowView.findViewById(R.id.tv_load_desc);

			// 更新头像
			updateHeader(chatMessage, iv_header);

			// 更新状态
			updateStatus(chatMessage, tv_status);

			// 时间显示
			if (chatMessage.getCreateTime() > 0 && shouldShowTime(position, position - 1)) {
				// The date header appears only when the timestamp is positive and shouldShowTime
				// finds a large enough gap from the previous row. Row 0 always qualifies.
				tv_date.setText(formatTime(chatMessage.getCreateTime()));
				tv_date.setVisibility(View.VISIBLE);
			} else {
				tv_date.setVisibility(View.GONE);
			}

			// 加载显示图片
			if (chatMessage.getLocalFileName() != null
					&& !"".equals(chatMessage.getLocalFileName())) {

				// A non-empty local file path takes priority over the network copy. The path also
				// becomes the picture view's tag.
				String filename = chatMessage.getLocalFileName();
				if (filename != null) {
					// 加上tag绑定
					iv_picture.setTag(filename);

					// If the file cannot be decoded, the loading bubble drawable is used instead,
					// so the sizing below always has a bitmap.
					Bitmap bitmap = BitmapFactory.decodeFile(filename);
					if (bitmap == null) {
						bitmap = ((BitmapDrawable) chatActivity.getResources().getDrawable(R.drawable.ms_air_bubbles_loading_bg)).getBitmap();
					}

					// The height handed to scaleToHeight is clamped between 80 and 120 dp. For
					// example, if those bounds come to 160 and 240 px, a 100 px tall picture is
					// scaled to 160, a 500 px one to 240, and a 200 px one stays at 200.
					int b_height = bitmap.getHeight();
					int img_height_max = DisplayUtils.dipToPx(chatActivity, 120);
					// 这里限制图片的高度
					int img_height_def = DisplayUtils.dipToPx(chatActivity, 80);

					if (b_height < img_height_def)
						b_height = img_height_def;
					if (b_height > img_height_max)
						b_height = img_height_max;

					bitmap = BitmapHelper.scaleToHeight(bitmap, b_height);

					// The picture container takes the size of the scaled bitmap. It gets a 5 dp
					// margin on the right for sent messages and on the left for all others, plus
					// the matching bubble background.
					LayoutParams params_layout = new LayoutParams(
							bitmap.getWidth(), bitmap.getHeight());
					int to_b = DisplayUtils.dipToPx(chatActivity, 5);

					if ("send".equals(chatMessage.getMsgSendType())) {
						params_layout.setMargins(0, 0, to_b, 0);
						ll_picture_layout.setBackgroundResource(R.drawable.chating_picture_right_ok_css);
					} else {
						params_layout.setMargins(to_b, 0, 0, 0);
						ll_picture_layout
								.setBackgroundResource(R.drawable.chating_picture_left_css);
					}

					rl_picture_layout.setLayoutParams(params_layout);
					iv_picture.setImageBitmap(bitmap);
					
					// A decoded local picture needs no load indicator, so the load-state icon and
					// text are hidden.
					iv_picture_load_state.setVisibility(View.GONE);
					tv_load_desc.setVisibility(View.GONE);
				}

			} else { // 网络下载
				// With no local file, the body is used as a server key: ServerApi.getMessageUrl
				// turns it into the download URL, and the body becomes the view tag.
				final String body = chatMessage.getBody();

				if (!ConstellationUtils.isBlank(chatMessage.getBody())) {

					iv_picture.setTag(body);
					// These options cache in memory and on disk but set no scale type or
					// placeholder. Sizing happens in onLoadingComplete.
					ImageLoader.getInstance().displayImage(
							ServerApi.getMessageUrl(chatMessage.getBody()),
							iv_picture,
							new DisplayImageOptions.Builder()
									.cacheInMemory(true)
									.cacheOnDisc(true)
									.build(),
							new ImageLoadingListener() {
								
								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
									
								}
								
								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
									// State 4 marks a failed load. The first failure is saved to the
									// database and the list is redrawn, which rebuilds this row.
									if (chatMessage.getState() != 4) {
										chatMessage.setState(4);
										getChatDao().updateState(chatMessage.getMsgID(), 4);
										notifyDataSetChanged();
									}
								}
								
								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									
									// The resize runs only while the view's tag still equals this
									// row's body. A callback that arrives for a view now tagged
									// with a different body leaves that view alone.
									String tag_name = (String) view.getTag();
									if (body.equals(tag_name)) {

										// Uses the same 80 to 120 dp clamp and side-specific
										// margins as the local-file path.
										int b_height = loadedImage.getHeight();

										int img_height_max = DisplayUtils
												.dipToPx(chatActivity, 120);
										// 这里限制图片的高度
										int img_height_def = DisplayUtils
												.dipToPx(chatActivity, 80);

										if (b_height < img_height_def)
											b_height = img_height_def;
										if (b_height > img_height_max)
											b_height = img_height_max;

										loadedImage = BitmapHelper
												.scaleToHeight(loadedImage,
														b_height);

										LayoutParams params_layout = new LayoutParams(
												loadedImage.getWidth(),
												loadedImage.getHeight());
										int to_b = DisplayUtils.dipToPx(
												chatActivity, 5);

										if ("send".equals(chatMessage.getMsgSendType())) {
											params_layout.setMargins(0, 0,
													to_b, 0);
											ll_picture_layout
													.setBackgroundResource(R.drawable.chating_picture_right_ok_css);
										} else {
											params_layout.setMargins(to_b, 0,
													0, 0);
											ll_picture_layout
													.setBackgroundResource(R.drawable.chating_picture_left_css);
										}

										rl_picture_layout
												.setLayoutParams(params_layout);
										iv_picture
												.setImageBitmap(loadedImage);
									}

									// The first successful load sets state 1, saves it and
									// redraws. The rebuilt row loads the picture again, now finds
									// state 1, and skips the write, so the redraw does not repeat.
									if (chatMessage.getState() != 1) {
										chatMessage.setState(1);
										getChatDao().updateState(chatMessage.getMsgID(), 1);
										notifyDataSetChanged();
									}
								}
								
								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
									
								}
							},new ImageLoadingProgressListener() {
								
								@Override
								public void onProgressUpdate(String imageUri, View view,
										int current, int total) {
									
								}
							});

				} else {
					// 其他状态显示默认的
					Drawable drawable = chatActivity.getResources().getDrawable(
							R.drawable.ms_air_bubbles_loading_bg);
					// A blank body leaves nothing to fetch. The loading bubble is scaled to 80 dp,
					// and the load-state icon and text are shown.
					Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

					iv_picture_load_state.setVisibility(View.VISIBLE);
					tv_load_desc.setVisibility(View.VISIBLE);
					
					bitmap = BitmapHelper.scaleToHeight(bitmap, DisplayUtils
							.dipToPx(chatActivity, 80));

					LayoutParams params_layout = new LayoutParams(
							bitmap.getWidth(), bitmap.getHeight());
					int to_b = DisplayUtils.dipToPx(chatActivity, 5);

					if ("send".equals(chatMessage.getMsgSendType())) {
						params_layout.setMargins(0, 0, to_b, 0);
						ll_picture_layout
								.setBackgroundResource(R.drawable.chating_picture_right_ok_css);
					} else {
						params_layout.setMargins(to_b, 0, 0, 0);
						ll_picture_layout
								.setBackgroundResource(R.drawable.chating_picture_left_css);
					}

					rl_picture_layout.setLayoutParams(params_layout);
					iv_picture.setImageBitmap(bitmap);
				}
			}

			// 状态为发送状态的动画处理
			if (chatMessage.getState() == 0) {
				// State 0 shows the rotating progress icon. Any other state hides it along with
				// the load-state icon and text, so those stay visible only while the state is 0.
				iv_progress_icon.setVisibility(View.VISIBLE);
				DeviceInfo.startAnimation(chatActivity, iv_progress_icon,
						R.anim.chating_send_proess_rotate);
			} else {
				iv_progress_icon.setVisibility(View.GONE);
				iv_picture_load_state.setVisibility(View.GONE);
				tv_load_desc.setVisibility(View.GONE);
			}

			// 长按图片提示
			ll_picture_layout.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Reports code 15 with the row position. Returning false leaves the long-press
					// event unconsumed.
					actionListener.onResult(15, position);
					return false;
				}
			});

			// 点击图片事件
			ll_picture_layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// Opens the picture pager, passing this conversation's friend id and the
					// tapped message's id.
					Intent intent = new Intent(chatActivity, ChatImagePagerActivity.class);
					intent.putExtra("friendId", friendId);
					intent.putExtra("msgID", chatMessage.getMsgID());
					chatActivity.startActivity(intent);
				}
			});

		} 
		// 语音数据
		else if (chatMessage.getCommType() == 2) {
			rowView = createSoundItem(position, chatMessage);
		} 
		// 来电/去电消息
		else if (chatMessage.getCommType() == 3) {
			if ("receiver".equals(chatMessage.getMsgSendType())) {
				rowView = inflater.inflate(R.layout.chat_message_item_call_left,
						null, false);
			} else {
				rowView = inflater.inflate(R.layout.chat_message_item_call_right,
						null, false);
			}

			// 时间提示
			TextView tv_date = (TextView) rowView.findViewById(R.id.tv_date);
			// 头像
			ImageView iv_header = (ImageView) rowView.findViewById(R.id.iv_header);
			TextView tv_message_body = (TextView) rowView
					.findViewById(R.id.tv_message_body);

			// 头像
			updateHeader(chatMessage, iv_header);

			// Call rows show a fixed label by direction: 去电 for sent, 来电 for anything else. A
			// non-blank body is then passed through the face renderer into the same TextView.
			if ("send".equals(chatMessage.getMsgSendType())) {
				tv_message_body.setText("去电");
			} else {
				tv_message_body.setText("来电");
			}
			// 时间显示
			if (chatMessage.getCreateTime() > 0 && shouldShowTime(position, position - 1)) {
				tv_date.setText(formatTime(chatMessage.getCreateTime()));
				tv_date.setVisibility(View.VISIBLE);
			} else {
				tv_date.setVisibility(View.GONE);
			}

			// 更新内容
			if (!ConstellationUtils.isBlank(chatMessage.getBody())) {
				// 显示表情
				FaceUtil.FaceImageGetter faceGetter = getDefaultFaceHelper(FaceType.DefaultFace);
				// Only the static-face getter is passed to display. This call only resets the
				// shared gif getter's type and size.
				getGifFaceHelper(FaceType.DefaultGifFace);
				faceTextHelper.display(chatMessage.getMsgID(), tv_message_body,
						chatMessage.getBody(), faceGetter);
				tv_message_body
						.setMovementMethod(LinkMovementMethod.getInstance());
			}
			// 长按文本功能
			tv_message_body.setOnLongClickListener(new OnLongClickListener() {

				public boolean onLongClick(View v) {

					actionListener.onResult(15, position);
					return false;
				}

			});
		} 
		else if (chatMessage.getCommType() == 4) {
			// Hint rows show the body as plain text, with no avatar, status, date check or touch
			// handlers.
			rowView = inflater.inflate(R.layout.chat_message_item_hint, null,
					false);
			TextView tv_message_hint = (TextView) rowView
					.findViewById(R.id.tv_message_hint);
			tv_message_hint.setText(chatMessage.getBody());
		}
		// 活动链接项
		else if(chatMessage.getCommType()==12){
			// Activity rows decode the body with ApiParser.parseActivity and branch on the entity
			// type. "text" shows the title and face-rendered text. "teletext" shows a cover image
			// and a title, both of which open the body's link URL. Any other type hides both
			// layouts.
			rowView = inflater.inflate(R.layout.chat_message_item_activity,
					null, false);
			final RelativeLayout layout_image = (RelativeLayout) rowView.findViewById(R.id.chat_item_activity_image_layout);
			RelativeLayout layout_text = (RelativeLayout) rowView.findViewById(R.id.chat_item_activity_text_layout);
			
			ImageView image = (ImageView) rowView.findViewById(R.id.chat_item_activity_image);
			rowView.findViewById(R.id.title_img);
			// 图文显示
			TextView content = (TextView) rowView.findViewById(R.id.chat_item_activity_title);
			TextView text_title = (TextView) rowView.findViewById(R.id.chat_item_activity_text_title);
			TextView text_content = (TextView) rowView.findViewById(R.id.chat_item_activity_text_content);
			TextView date = (TextView) rowView.findViewById(R.id.tv_date);
			if (chatMessage != null) {
				// Unlike the other row types, the date is always set here, with no
				// positive-timestamp check and no comparison with the previous row.
				date.setText(formatTime(chatMessage.getCreateTime()));
				// 解析消息正文
				new ApiParser();
				final ActivityEntity entity = ApiParser.parseActivity(chatMessage.getBody());
	            // 文本
				if(entity.getType().equals("text")){
					layout_image.setVisibility(View.GONE);
					layout_text.setVisibility(View.VISIBLE);
					text_title.setText(entity.getTitle());
					
					String text = entity.getBody().getText();
					FaceUtil.FaceImageGetter faceGetter = getDefaultFaceHelper(FaceType.DefaultFace);
					getGifFaceHelper(FaceType.DefaultGifFace);
					faceTextHelper.display(chatMessage.getMsgID(), text_content,
							text, faceGetter);
					
					text_content.setMovementMethod(LinkMovementMethod.getInstance());
					
				} else if(entity.getType().equals("teletext")){
					// 图文混排的显示
					ImageLoader.getInstance().displayImage(entity.getBody().getImageUrl(), image, pictureOptions);
					content.setText(entity.getTitle());
					layout_image.setVisibility(View.VISIBLE);
					layout_text.setVisibility(View.GONE);
					
					content.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ApiParser.handleUrl(entity.getBody().getLinkUrl(), chatActivity);
						}
					});
					// 图片链接
					image.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							ApiParser.handleUrl(entity.getBody().getLinkUrl(), chatActivity);
						}
					});
				} else{
					layout_image.setVisibility(View.GONE);
					layout_text.setVisibility(View.GONE);
				}
			} 
		}
			
		// 默认
		else {
			// Comm types not matched above use the text layout.
			rowView = createTextItem(position, chatMessage);
		}

		return rowView;
	}

	// 文本的创建
	private View createTextItem(final int position, ChatMessage chatMessage) {
		// Builds a text row with avatar, send status, date header and body. A long press on the
		// body reports code 15. A blank body leaves the TextView as the layout defines it.
		View rowView;
		if ("receiver".equals(chatMessage.getMsgSendType())) {
			rowView = inflater.inflate(R.layout.chat_message_item_text_left,
					null, false);
		} else {
			rowView = inflater.inflate(R.layout.chat_message_item_text_right,
					null, false);
		}

		// 时间提示
		TextView tv_date = (TextView) rowView.findViewById(R.id.tv_date);
		// 状态显示
		final TextView tv_status = (TextView) rowView.findViewById(R.id.tv_status);
		// 头像
		ImageView iv_header = (ImageView) rowView.findViewById(R.id.iv_header);
		TextView tv_message_body = (TextView) rowView.findViewById(R.id.tv_message_body);

		// 头像
		updateHeader(chatMessage, iv_header);

		// 更新状态
		updateStatus(chatMessage, tv_status);

		// 时间显示
		if (chatMessage.getCreateTime() > 0 && shouldShowTime(position, position - 1)) {
			tv_date.setText(formatTime(chatMessage.getCreateTime()));
			tv_date.setVisibility(View.VISIBLE);
		} else {
			tv_date.setVisibility(View.GONE);
		}

		// 更新内容
		if (!ConstellationUtils.isBlank(chatMessage.getBody())) {
			// 显示表情
			FaceUtil.FaceImageGetter faceGetter = getDefaultFaceHelper(FaceType.DefaultFace);
			getGifFaceHelper(FaceType.DefaultGifFace);
			faceTextHelper.display(chatMessage.getMsgID(), tv_message_body,
					chatMessage.getBody(), faceGetter);
			tv_message_body
					.setMovementMethod(LinkMovementMethod.getInstance());
		}
		// 长按文本功能
		tv_message_body.setOnLongClickListener(new OnLongClickListener() {

			public boolean onLongClick(View v) {

				actionListener.onResult(15, position);
				return false;
			}

		});

		return rowView;
	}

	/**
	 * Builds a voice row and also starts audio downloads. A state-0 message with a non-blank body
	 * moves to state 11, is saved, and is handed to DownloadAudioTask, whose result later redraws
	 * the list. The bubble width grows with the file length, and only the row at playPosition
	 * animates.
	 */
	@SuppressLint("SimpleDateFormat")
	private View createSoundItem(final int position, final ChatMessage chatMessage) {
		View rowView;

		if ("receiver".equals(chatMessage.getMsgSendType())) {
			rowView = inflater.inflate(R.layout.chat_message_item_sound_left,
					null, false);
		} else {
			rowView = inflater.inflate(R.layout.chat_message_item_sound_right,
					null, false);
		}

		ImageView iv_sound_icon = (ImageView) rowView
				.findViewById(R.id.iv_sound_icon);
		final ImageView iv_progressbar = (ImageView) rowView
				.findViewById(R.id.iv_progressbar);
		final ImageView iv_progress_icon = (ImageView) rowView
				.findViewById(R.id.iv_progress_icon);
		final TextView tv_status_time = (TextView) rowView
				.findViewById(R.id.tv_status_time);
		final ImageView iv_sound_unread = (ImageView) rowView
				.findViewById(R.id.iv_sound_unread);

		LinearLayout ll_sound_layout = (LinearLayout) rowView
				.findViewById(R.id.ll_sound_layout);

		TextView tv_sound_text = (TextView) rowView
				.findViewById(R.id.tv_sound_text);

		// 按语音时间来设置UI
		if (chatMessage.getFileLength() > 0) {
			try {
				// The file length is divided by 1000 using integer division and shown with an
				// apostrophe. For example, 7500 gives 7 and the text 7', and a "send" or
				// "receiver" bubble becomes 60 dp plus ScreenUtil.dpToPx(7) wide. Lengths from 1
				// to 999 show 0' and keep the width from the layout.
				long leng = (Long.valueOf(chatMessage.getFileLength())) / 1000;
				tv_sound_text.setText(leng + "'");
				if ("send".equals(chatMessage.getMsgSendType())) {
					if (leng > 0) {
						LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) ll_sound_layout
								.getLayoutParams();
						params.width = (int) (TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 60, chatActivity.getResources()
										.getDisplayMetrics()) + ScreenUtil.dpToPx(leng));
						ll_sound_layout.setLayoutParams(params);
					}
				} else {
					if ("receiver".equals(chatMessage.getMsgSendType())) {
						if (leng > 0) {
							LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) ll_sound_layout
									.getLayoutParams();
							params.width = (int) (TypedValue.applyDimension(
									TypedValue.COMPLEX_UNIT_DIP, 60, chatActivity
											.getResources().getDisplayMetrics()) + ScreenUtil
									.dpToPx(leng));
							ll_sound_layout.setLayoutParams(params);
						}
					}
				}
			} catch (Exception e) {

			}
		}

		ImageView iv_header = (ImageView) rowView.findViewById(R.id.iv_header);
		TextView tv_status = (TextView) rowView.findViewById(R.id.tv_status);

		// 头像
		updateHeader(chatMessage, iv_header);

		// 更新状态
		updateStatus(chatMessage, tv_status);

		TextView tv_date = (TextView) rowView.findViewById(R.id.tv_date);
		// 时间显示
		if (chatMessage.getCreateTime() > 0 && shouldShowTime(position, position - 1)) {
			tv_date.setText(formatTime(chatMessage.getCreateTime()));
			tv_date.setVisibility(View.VISIBLE);
		} else {
			tv_date.setVisibility(View.GONE);
		}

		// Filled with a local HH:mm formatter for the status-time label on received rows. It stays
		// empty for a non-positive timestamp.
		String timedate = "";
		try {
			if (chatMessage.getCreateTime() > 0) {
				Date date = new Date(Long.valueOf(chatMessage.getCreateTime()));
				SimpleDateFormat str_date = new SimpleDateFormat("HH:mm");
				timedate = str_date.format(date);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		// 状态为发送状态的动画处理
		if (chatMessage.getState() == 0) {
			// As on picture rows, state 0 shows the rotating progress icon.
			iv_progress_icon.setVisibility(View.VISIBLE);
			DeviceInfo.startAnimation(chatActivity, iv_progress_icon,
					R.anim.chating_send_proess_rotate);
		} else {
			iv_progress_icon.setVisibility(View.GONE);
		}

		// 处理未读状态
		if ("send".equals(chatMessage.getMsgSendType())) {
			iv_sound_unread.setVisibility(View.GONE);

		} else {
			if ("receiver".equals(chatMessage.getMsgSendType())) {

				// Received rows show the unread marker only at state 5, which is the state a
				// finished download sets.
				tv_status_time.setText(timedate);
				tv_status_time.setVisibility(View.GONE);
				if (chatMessage.getState() == 5) {
					// 添加提示
					iv_sound_unread.setVisibility(View.VISIBLE);
				} else
					iv_sound_unread.setVisibility(View.GONE);
			}
		}

		// 语音播放控制
		if (chatMessage.isPlayFlag() && chatActivity.isPlaying && position == playPosition) {
			// The animation runs only when three things agree: this message's play flag is set,
			// the activity reports playback, and this row is the one at playPosition.
			iv_progressbar.setVisibility(View.VISIBLE);
			iv_sound_icon.setVisibility(View.GONE);

			AnimationDrawable drawable;
			if ("send".equals(chatMessage.getMsgSendType())) {
				drawable = (AnimationDrawable) chatActivity.getResources()
						.getDrawable(R.drawable.im_sound_play);
			} else {
				drawable = (AnimationDrawable) chatActivity.getResources()
						.getDrawable(R.drawable.im_sound_in);
			}
			// The animation drawable is chosen by direction and started 200 ms later on the
			// handler. The instanceof check skips the start if the background has been replaced in
			// the meantime.
			iv_progressbar.setBackgroundDrawable(drawable);
			handler.postDelayed(new Runnable() {
				public void run() {
					if (iv_progressbar.getBackground() instanceof AnimationDrawable) {
						iv_progressbar.setFocusable(true);
						((AnimationDrawable) iv_progressbar.getBackground())
								.start();
					}
				}
			}, 200);
		} else {
			// 播放结束停止动画效果
			iv_sound_icon.setVisibility(View.VISIBLE);
			iv_progressbar.setVisibility(View.GONE);

			// Because the row is freshly inflated, this background is whatever the layout set. The
			// posted task stops it when it is not null, then clears both the image and the
			// background.
			final AnimationDrawable drawable = (AnimationDrawable) iv_progressbar
					.getBackground();
			iv_progressbar.post(new Runnable() {

				@Override
				public void run() {
					if (drawable != null) {
						drawable.stop();
					}
					iv_progressbar.setImageDrawable(null);
					iv_progressbar.setBackgroundDrawable(null);
				}
			});

		}

		// 如果有链接的话将音频内容下载到本地局域
		if (!ConstellationUtils.isBlank(chatMessage.getBody())) {
			// Moving to state 11 before the task starts means later redraws of this row no longer
			// see state 0, so no second download begins.
			if (chatMessage.getState() == 0) {
				chatMessage.setState(11);
				getChatDao().updateState(chatMessage.getMsgID(), 11);

				DownloadAudioTask task = new DownloadAudioTask();
				task.execute(chatMessage);
			}
		}

		// 语音播放
		ll_sound_layout.setTag(position);
		// The key passed to setTag(int, Object) here is the layout's resource id.
		ll_sound_layout.setTag(R.id.ll_sound_layout,
				chatMessage.hashCode());
		// When nothing is playing, a message in state 4 or 0 plays only if it was sent, so
		// received audio that has not progressed past those states is skipped; any other state
		// plays. Playing means reporting code 16 and recording the position. While audio plays,
		// tapping another row reports 16 for that row. Tapping the playing row clears its flag,
		// reports 17 and calls AppEventHub disconnect.
		ll_sound_layout.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
				// 未下载完成的接收语音不播放
				if (!chatActivity.isPlaying) {
					if (chatMessage.getState() == 4
							|| chatMessage.getState() == 0) {
						if ("send".equals(chatMessage.getMsgSendType())) {
							actionListener.onResult(16, position);
							playPosition = position;
						}
					} else {
						actionListener.onResult(16, position);
						playPosition = position;
					}
				} else {
					// 先关闭已经播放的
					if (playPosition != position) {
						actionListener.onResult(16, position);
						playPosition = position;
					} else {
						// 实现关闭当前的播放
						msgs.get(playPosition).setPlayFlag(false);
						// 通知停止播放
						actionListener.onResult(17, position);
						AppEventHub.getInstance().disconnect();
					}
				}

			}
		});

		// 长按语音提示
		ll_sound_layout.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				actionListener.onResult(15, position);
				return false;
			}
		});

		// The whole row is tagged with its position and given a long-press handler that does
		// nothing and consumes nothing.
		rowView.setTag(position);
		rowView.setOnLongClickListener(noLongClickListener);

		return rowView;
	}

	/**
	 * 更新发送状态
	 */
	private static void updateStatus (ChatMessage chatMessage, TextView tv_status) {
		// Only sent messages change the status view; for received ones it keeps its layout
		// default. State 4 shows the failure icon with empty text. Otherwise an ack of 1 shows 已读,
		// and anything else hides the view.
		if ("send".equals(chatMessage.getMsgSendType())) {
			// 发送失败
			if (chatMessage.getState() == 4) {
				tv_status.setText("");
				tv_status.setBackgroundResource(R.drawable.ms_send_failure_icon);
				tv_status.setVisibility(View.VISIBLE);
			} else {
				// 标记阅读状态
				if (chatMessage.getAck() == 1) {
					tv_status.setText("已读");
					tv_status.setBackgroundResource(R.drawable.ms_read_bg);
					tv_status.setVisibility(View.VISIBLE);
				} else {
					tv_status.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 更新头像
	 */
	private void updateHeader (ChatMessage chatMessage, ImageView iv_header) {
		// Sent rows use the signed-in user's avatar from ApplicationBase.userInfo. When that is
		// null, the slot gets neither an avatar load nor a click handler. A tap opens the user's
		// detail screen for result with request code 10007. Received rows load friendInfo's avatar
		// when present and always open the friend detail screen on tap.
		if ("send".equals(chatMessage.getMsgSendType())) {
			if(ApplicationBase.userInfo != null) {
				if (!ConstellationUtils.isBlank(ApplicationBase.userInfo.getAvatar())) {
					ImageLoader.getInstance().displayImage(ApplicationBase.userInfo.getAvatar(), iv_header, headerOptions);
				}
				iv_header.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						chatActivity.startActivityForResult(new Intent(
								chatActivity, UserInfoDetailActivity.class)
								.putExtra("userid",
										ApplicationBase.userInfo.getUserid()),
								10007);
					}
				});
			}
		} else {
			if (friendInfo != null
					&& !ConstellationUtils.isBlank(friendInfo
							.getAvatar()))
				ImageLoader.getInstance().displayImage(friendInfo.getAvatar(), iv_header, headerOptions);
			
			iv_header.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ActivityLauncher.openFriendDetail(chatActivity, friendId);
				}
			});
		}
	}
	

	// 获取我的聊天记录
	static ChatMessageDao getChatDao() {
		// Looks up the DAO on every call, using the user id stored under "userid" in shared
		// preferences, so it follows whichever account is current when the call runs.
		return ChatMessageDao.getInstance(SharePreferenceHelp
				.getInstance(ApplicationBase.instance).getStringValue("userid"));
	}

	// 是否显示时间
	private boolean shouldShowTime(int pos1, int pos2) {
		// Row 0 always shows its time, which also keeps pos2 from ever being -1. For any other row
		// the time shows only when this message is at least 300000 ms after the previous one. A
		// gap of exactly 5 minutes shows it, a gap of 4 minutes 59.999 seconds does not, and a
		// missing or non-positive timestamp on either side hides it.
		if (pos1 == 0)
			return true;

		ChatMessage msg1 = (ChatMessage) getItem(pos1);
		ChatMessage msg2 = (ChatMessage) getItem(pos2);
		if (msg1 != null && msg2 != null) {
			long time1 = msg1.getCreateTime();
			long time2 = msg2.getCreateTime();
			if (time1 > 0 && time2 > 0) {
				return (time1 >= (time2 + 300000L));
			}
		}
		return false;
	}

	private String formatTime(long createTime) {
		// 具体的时间格式信息
		Date date = new Date(createTime);
		Date now = new Date(System.currentTimeMillis());

		// Only the month and day of month are compared, in the device time zone. In the same
		// month, a day difference of 0 or less gives HH:mm, and a difference of 1 gives 昨天 plus
		// HH:mm; for example, a message at 09:30 on the 14th, seen on the 15th, shows 昨天09:30.
		// Every other case, including a different month, gives MM-dd.
		if (now.getMonth() == date.getMonth()
				&& (now.getDate() - date.getDate()) <= 0) {
			return timeFormat.format(date);
		} else if (now.getMonth() == date.getMonth()
				&& (now.getDate() - date.getDate()) == 1) {
			return "昨天" + timeFormat.format(date);
		} else if (now.getMonth() == date.getMonth()
				&& (now.getDate() - date.getDate()) == 2) {
			return dateFormat.format(date);
		} else {
			return dateFormat.format(date);
		}
	}

	/**
	 * Fetches one voice message's audio away from the main thread. doInBackground builds the URL
	 * from the body and saves the file as the message id with an .amr extension in the audio
	 * directory. The listener sets state 5 and the file path on success, or state 4 on error.
	 * onPostExecute, back on the main thread, writes that outcome to the DAO and redraws. Any
	 * other state left on the message, such as 11, is not saved.
	 */
	final class DownloadAudioTask extends AsyncTask<ChatMessage, Integer, Object> {

		@Override
		protected Object doInBackground(ChatMessage... params) {

			final ChatMessage message = (ChatMessage) params[0];
			if (message == null)
				return null;

			String url = ServerApi.getMessageUrl(message.getBody());
			FileDownloader downloader = new FileDownloader(url,
					new FileDownloader.DownloadListener() {

						public void onSuccess(String filepath) {
							Log.d("lihua", "dfg 3");
							// These callbacks change the same ChatMessage object the list holds,
							// so the row reflects the new state on the next redraw.
							message.setState(5);
							message.setLocalFileName(filepath);
						}

						public void onProgress(int progress) {
							publishProgress(progress);
						}

						public void onError() {
							message.setState(4);
						}

					}, false);

			String filePath = StoragePaths.audioDir + "/" + message.getMsgID()
					+ ".amr";
			downloader.setSavePath(filePath);
			downloader.download();

			return message;

		}

		@Override
		public void onProgressUpdate(Integer... progress) {
			// Progress is only printed to standard output; the row shows no percentage.
			Integer prog[] = progress;
			System.out.println(prog[0]);
		}

		@Override
		public void onPostExecute(Object result) {
			ChatMessage msg = (ChatMessage) result;
			if (msg != null) {
				if (msg.getState() == 4) {
					getChatDao().updateState(msg.getMsgID(), 4);
					notifyDataSetChanged();
				} else if (msg.getState() == 5) {
					// Success stores the local file path through markFileReady rather than a bare
					// state update, so a later reload from the database can find the file.
					getChatDao().markFileReady(msg.getMsgID(),
							msg.getLocalFileName());
					notifyDataSetChanged();
				}
			}
		}

	}

	// 停止播放
	public void stopPlaying() {

		// Clears the play flag of the recorded row only while that index is still inside the list,
		// then redraws so the row's animation stops. playPosition itself is not reset.
		if (playPosition != -1 && playPosition < msgs.size()) {
			ChatMessage msg = msgs.get(playPosition);
			msg.setPlayFlag(false);
		}
		notifyDataSetChanged();
	}

	// 不做任何处理的空的事件处理器
	View.OnClickListener emptyClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 不处理特定ID的点击事件，直接当空类来处理

		}
	};

	/**
	 * Returns false without acting, so a long press on a voice row's background is neither handled
	 * nor consumed.
	 */
	View.OnLongClickListener noLongClickListener = new View.OnLongClickListener() {

		public boolean onLongClick(View v) {
			return false;
		}

	};

}
