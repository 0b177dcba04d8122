/*
 * A full-screen pager for browsing one user's album photos, taken from the launching Intent, with
 * praise, report and pay-to-unlock actions. onCreate reads the extras and builds the pager and
 * bottom bar. Swiping calls onPageSelected, which keeps currentPage and currentAlbum in step and
 * restyles the bar. Network calls run through EventDispatcher callbacks off the UI path. Their
 * results return either through the Handler's message codes (praise and unlock) or as a dispatcher
 * UI event (report). Every branch compares userId with the logged-in user's id to choose between
 * viewing one's own photos and someone else's.
 */
package com.evnelix.more.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.evnelix.R;
import com.evnelix.common.dialog.CustomzieHelp;
import com.evnelix.common.dialog.CustomizeDialog2;
import com.evnelix.common.dialog.DialogMenuItem;
import com.evnelix.common.dialog.MenuDialog;
import com.evnelix.common.dialog.WaitDialog;
import com.evnelix.common.util.BitmapHelper;
import com.evnelix.common.util.ResourceUtils;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.task.EventArgs;
import com.evnelix.control.task.EventCallback;
import com.evnelix.control.task.EventDispatcher;
import com.evnelix.control.toast.DialogUtil;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.control.tools.DeviceInfo;
import com.evnelix.control.tools.EventTracker;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.control.util.ToastUtil;
import com.evnelix.model.entity.DragUserAlbumInfo;
import com.evnelix.model.entity.UserAlbumInfo;
import com.evnelix.model.net.entry.AlbumImageRequests;
import com.evnelix.more.view.photo.MyViewPager;
import com.evnelix.more.view.photo.PhotoView;
import com.evnelix.more.view.photo.PhotoViewAttacher;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.user.model.UserPhotos;
import com.evnelix.view.ActivityRouter;
import com.evnelix.view.UserIntentBuilder;
import com.evnelix.view.ViewEventTag;

import java.util.ArrayList;
import java.util.Map;

/**
 * 查看用户全部图片
 */
public class PhotosActivity extends Activity implements OnPageChangeListener,
		OnClickListener, TaskCallback {

	/**
	 * Custom pager with one page per album entry; its adapter is replaced each time setupPager
	 * runs.
	 */
	private MyViewPager pager;
	private TextView titleText, praiseText, reportText, splitLine;
	private Button backButton, setToHeadButton;
	private ImageView praiseIcon, reportIcon;
	/**
	 * 标题布局，点赞布局
	 */
	private RelativeLayout titleLayout, friendBottomLayout, reportLayout, zanLayout;

	private LinearLayout downLayout;
	private DisplayImageOptions imageOptions;
	/**
	 * Album entry of the page on screen. It is set in onCreate from currentPage and replaced in
	 * onPageSelected, and a praise success marks it praised.
	 */
	private UserAlbumInfo currentAlbum;
	/**
	 * Owner of the photos, from the "userid" extra; compared with the logged-in user id to pick
	 * own-photo or other-user behaviour.
	 */
	private String userId = "";
	private String nickname = "";
	/**
	 * Album list from the Intent. The adapter reads this same list, and unlockCallback writes an
	 * entry's status into it.
	 */
	private UserPhotos userPhotos = null;
	/**
	 * Index into the album list; it starts from the "curretPage" extra and is updated on every
	 * page selection.
	 */
	private int currentPage = 0;
	// 是否来自照片页
	private boolean fromPhotos = false;
	/**
	 * When set, onCreate hides the set-to-head button and the bottom bar after every other
	 * visibility choice.
	 */
	private boolean fromMessageList = false;
	private String lastTag = null;
	private PhotoPagerAdapter pagerAdapter;

	/**
	 * Shared listener for the title layout, back button, report layout, set-to-head button and
	 * praise layout; it dispatches on the clicked view's id.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public final void onClick(View v) {

			switch (v.getId()) {

			// Toggles the overlay bars exactly as each page's tap listener does; both paths flip
			// the same overlayHidden flag so they stay in sync.
			case R.id.frame_layout:

				if (overlayHidden) {
					overlayHidden = false;
					titleLayout.setVisibility(View.VISIBLE);
					downLayout.setVisibility(View.VISIBLE);
				} else {
					overlayHidden = true;
					// INVISIBLE rather than GONE keeps the bars' space reserved while they are
					// hidden.
					titleLayout.setVisibility(View.INVISIBLE);
					downLayout.setVisibility(View.INVISIBLE);
				}

				break;
			case R.id.layout_imagelook_Report:
				
				// The event is logged on every tap, before the status check decides whether a
				// report menu appears.
				EventTracker.trackEvent(23);
				
				// Reports are only offered for photos whose status is "1"; any other status makes
				// the tap do nothing more.
				if(userPhotos.getAlbumInfos().get(currentPage).status.equals("1")){
					// The photo id is captured now, so a later swipe before a menu item is picked
					// does not change which photo is reported.
					final long m_id = userPhotos.getAlbumInfos().get(currentPage).m_id;
					
					PhotosActivity activity = PhotosActivity.this;
					
					// Four report reasons with menu ids 1 to 4; the picked id travels as the event
					// sender and is sent to the server as a string.
					ArrayList<DialogMenuItem> list = new ArrayList<DialogMenuItem>(4);
			        list.add(new DialogMenuItem(1, "色情图片"));
			        list.add(new DialogMenuItem(2, "暴力血腥图片"));
			        list.add(new DialogMenuItem(3, "政治图片"));
			        list.add(new DialogMenuItem(4, "盗用他人照片"));
			        MenuDialog menuDialog = new MenuDialog(activity);
			        menuDialog.setCanceledOnTouchOutside(true);
			        menuDialog.setItems(list);
			        menuDialog.setCanceledOnTouchOutside(true);
			        menuDialog.setItemListener(new MenuDialog.ItemSelectListener() {
						
						@Override
						public final void onItemSelected(int MenuId,
								MenuDialog thisDiaLogs) {
							// A new dispatcher per selection. reportCallback is attached for both
							// roles and tells the background step from the result step by
							// eventObject.async.
							EventDispatcher delegateAgent = new EventDispatcher();
							EventArgs callBackAregs = new EventArgs();
					        callBackAregs.setSender(MenuId);
					        callBackAregs.setOther(m_id);
					        delegateAgent.queueLogicEvent(callBackAregs);
					        delegateAgent.attachListeners(
					                reportCallback,
					                reportCallback
					                );
					        delegateAgent.startLogicThread();
						}
					});
			        menuDialog.show();
				}
				break;
			case R.id.layout_imagelook_zan:
				// Praise is skipped when the photo's m_id equals the logged-in user id parsed as a
				// long.
				if(userPhotos.getAlbumInfos().get(currentPage).m_id != Long.parseLong(ApplicationBase.loginInfo.getUserid())){
					
					EventTracker.trackEvent(22);
					
					// Only unlocked photos (status "1") can be praised; praiseCallback reads the
					// id back from getSender and the album from getArgs.
					if(userPhotos.getAlbumInfos().get(currentPage).status.equals("1")){
						long m_id = userPhotos.getAlbumInfos().get(currentPage).m_id;
						EventDispatcher b_ = new EventDispatcher();
						b_.queueLogicEvent(new EventArgs(m_id,currentAlbum));
						b_.attachListeners(praiseCallback, praiseCallback);
						b_.startLogicThread();
						
					}
				}

				break;
			case R.id.look_img_back_button:

				finish();

				break;

			// Unless opened from the photos page, this routes to the user photo page for userId
			// and nickname; the activity finishes in both cases.
			case R.id.look_img_btn_settoheadimg:

				if (!fromPhotos) {
					// 设为头像
					ActivityRouter.startPage(
							ViewEventTag.View_UserPhoto,
							PhotosActivity.this,
							UserIntentBuilder.buildUserIntent(userId, false,nickname));

				}
				finish();

				break;
			}

		}
	};
	
	/**
	 * Background praise step, acting only when async is false. It sends the current count plus
	 * one, then posts what 2 with the server's error text or what 3 with the album. Example:
	 * m_praiseCount 7 sends 8. Any exception is logged and no message is sent, so the screen stays
	 * as it was.
	 */
	private EventCallback praiseCallback = new EventCallback() {

		@Override
		public final void onEvent(EventArgs eventObject) {

			boolean a1 = eventObject.async;
			try {
				if (!a1) {

					long msgid = (Long) eventObject.getSender();
					UserAlbumInfo selectItemTemp = ((UserAlbumInfo)eventObject.getArgs());
					if(selectItemTemp!=null){
						long praise = selectItemTemp.m_praiseCount+1;
						EventArgs eventMsg = AlbumImageRequests.setImageCount(msgid, praise, userId);
						Message msg = new Message();
					    // setImageCount reports success as a Boolean sender and the error text as
					    // args.
					    boolean success = (Boolean) eventMsg.getSender();
					    
					    if(!success){
					    	msg.obj = (String)eventMsg.getArgs();
					    	msg.what = 2;
					    }else{
					    	msg.what = 3;
					    	msg.obj = selectItemTemp;
					    	
					    }
					    handler.sendMessage(msg);
					}
				    

				}
			} catch (Exception e1) {

				AppLogs.logException(e1);

			}
		}
	};
	
	/**
	 * Main-thread receiver for background results: 2 praise error, 3 praise success, 5 unlock
	 * success, 6 not enough coins, 7 unlock failure.
	 */
	private Handler handler = new Handler() {

		@Override
		public final void handleMessage(Message msg) {

			switch (msg.what) {
			case 2:// error
				String contact = (String) msg.obj;
				// A blank server message falls back to the generic network-response string
				// resource.
				if (ConstellationUtils.isBlank(contact))
					DialogUtil.showToast(PhotosActivity.this, null, ResourceUtils
							.getString2(R.string.http_network_response),
							1);
				else{
					DialogUtil.showToast(PhotosActivity.this, null, contact,
							1);
				}
				break;
			case 3://success
				
				UserAlbumInfo selectItemTemp = (UserAlbumInfo) msg.obj;
				if(selectItemTemp!=null){
					
					// Local counts rise only after the server accepted the new value, so the label
					// matches what was sent, for example 7 becomes 8.
					selectItemTemp.m_praiseCount++;
					selectItemTemp.m_myPraiseCount++;
					if (praiseText != null) {
						praiseText.setText("点赞(" + selectItemTemp.m_praiseCount+ ")");
					}
				}

				// currentAlbum is flagged "1", which onPageSelected reads to show the praised icon
				// when the user returns to this page.
				praiseIcon.setBackgroundResource(R.drawable.ms_data_praise_after);
				currentAlbum.is_praise = "1";
				if (null != praiseIcon) {
					try {

						// The animation comes from a DeviceInfo helper; exceptions are logged so
						// the count update already made is kept.
						Animation animation = DeviceInfo.startAnimation(
								PhotosActivity.this, praiseIcon,
								R.anim.gift_dialog_show);
						if (animation != null)
							animation.start();

					} catch (Exception e1) {
						AppLogs.logException(e1);
					}

				}

				break;
				
			// Sent only after unlockCallback set the entry's status to "1". Rebuilding the pager
			// re-creates the pages so the unlocked photo loads in full, and the broadcast lets
			// listeners for that action refresh.
			case 5: // 解锁成功

				 contact = (String) msg.obj;
				ToastUtil.getInstance().updateText(contact);
				
				// setupPager builds a fresh adapter over the same list and jumps back to
				// currentPage.
				setupPager();

 			   Intent in = new Intent("com.evnelix.update_user_info_detail_after_unlock");
			   sendBroadcast(in);
				break;
			// Code 6 comes from errno 619 in unlockCallback. Cancel dismisses the dialog, and ok
			// opens RechargeCoinsActivity without dismissing it.
			case 6: // 金币不足
				contact = (String) msg.obj;
				
				final CustomizeDialog2 rechargeDialog = new CustomizeDialog2(PhotosActivity.this);
				rechargeDialog.setTitle("金币余额不足");
				rechargeDialog.setMessageLeft(contact);
				rechargeDialog.setCancelable(true);
				rechargeDialog.setButtonTexts("获取金币", "取消", null);
				rechargeDialog.configureButtons(CustomzieHelp.DialogType.ok_cancel, new CustomizeDialog2.OnPickListener() {

					@Override
					public final void onPick(CustomzieHelp.DialogPick pickType, CustomizeDialog2 thisDialogs) {
						if (pickType.equals(CustomzieHelp.DialogPick.cancel)) {
							rechargeDialog.dismiss();
						} else if (pickType.equals(CustomzieHelp.DialogPick.ok)) {
							startActivity(new Intent(PhotosActivity.this, RechargeCoinsActivity.class));
						}
					}
				});
				rechargeDialog.show();
				break;
			case 7: // 解锁失败

				contact = (String) msg.obj;
				ToastUtil.getInstance().updateText(contact);
				break;

			}
		}
	};

	
	/**
	 * Two-step report handler. With async false it sends the report, using the menu id as the
	 * reason and an empty text, then queues the result as a UI event and dispatches it. With async
	 * true it toasts success or the error text from args.
	 */
	EventCallback reportCallback = new EventCallback() {

		@Override
		public final void onEvent(EventArgs eventObject) {

			if (!eventObject.async) {
				int menuId = (Integer) eventObject.getSender();
				long messageId = (Long)eventObject.getOther();
				EventArgs backArges = AlbumImageRequests.addImageComment(messageId,String.valueOf(menuId), "",userId);
		        eventObject.getDispatcher().queueUiEvent(backArges);
		        eventObject.getDispatcher().sendDispatchMessage();
			} else {
				if ((Boolean) eventObject.getSender()) {
					
					ToastUtil.getInstance().updateText("举报成功");
				} else {
					ToastUtil.getInstance().updateText(eventObject.getArgs().toString());
				}

			}

		}
	};

	/**
	 * Shared by the frame_layout click case and the tap listener of every page, so hiding the
	 * overlay on one page carries over to the others.
	 */
	boolean overlayHidden = false;
	WaitDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView installs the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_user_photos);
		
		// Options shared by every load: the view is reset before loading, images are cached on
		// disk and scaled exactly, RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, and
		// images fade in over 300 ms.
		imageOptions = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(true).cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300)).build();

		backButton = (Button) this.findViewById(R.id.look_img_back_button);
		titleText = (TextView) this.findViewById(R.id.look_img_back_title);

		setToHeadButton = (Button) this.findViewById(R.id.look_img_btn_settoheadimg);
		friendBottomLayout = (RelativeLayout) this.findViewById(R.id.layout_friend_buttom);
		titleLayout = (RelativeLayout) this.findViewById(R.id.show_title_layout);
		downLayout = (LinearLayout) this.findViewById(R.id.show_down_layout);
		reportLayout = (RelativeLayout) this.findViewById(R.id.layout_imagelook_Report);
		zanLayout = (RelativeLayout) this.findViewById(R.id.layout_imagelook_zan);
		
		pager = (MyViewPager) this.findViewById(R.id.pager);
		praiseIcon = (ImageView) this.findViewById(R.id.imagelook_img_love);
		reportIcon = (ImageView) this.findViewById(R.id.imagelook_text_jubao_ico);
		praiseText = (TextView) this.findViewById(R.id.imagelook_text_zan);
		reportText = (TextView) this.findViewById(R.id.imagelook_text_jubao);
		splitLine = (TextView) this.findViewById(R.id.split_line);
		
		titleLayout.setOnClickListener(clickListener);

		backButton.setOnClickListener(clickListener);

		reportLayout.setOnClickListener(clickListener);
		setToHeadButton.setOnClickListener(clickListener);
		zanLayout .setOnClickListener(clickListener);
		

		Intent intent = getIntent();

		userId = intent.getStringExtra("userid");

		currentPage = intent.getIntExtra("curretPage", 0);
		intent.getBooleanExtra("isFromHead", false);

		fromPhotos = intent.getBooleanExtra("isFromPhotos", false);

		fromMessageList = intent.getBooleanExtra("fromMessageList", false);


 		userPhotos = (UserPhotos) intent.getSerializableExtra("userPhotos");

		nickname=intent.getStringExtra("userNickname");

		 // currentPage is used as an index with no bounds check, so the extra must lie within the
		 // album list.
		 if (userPhotos != null&&userPhotos.getAlbumInfos().size()>0){
			 currentAlbum = userPhotos.getAlbumInfos().get(currentPage);
		 }
		

		// The pager is only built when there is at least one photo.
		if (userPhotos != null&&userPhotos.getAlbumInfos().size()>0){
			setupPager();
		}
		
		// Own album: praise is disabled and the label shows the received count. Locked photos show
		// the report area as an unlock counter, with an empty unlock_times shown as 0.
		if (userId.equals(ApplicationBase.loginInfo.getUserid())) {

			praiseText.setOnClickListener(null);
			praiseIcon.setOnClickListener(null);
			praiseText.setText("被赞("+ userPhotos.getAlbumInfos().get(currentPage).m_praiseCount+ ")");
			praiseIcon.setBackgroundResource(R.drawable.ms_data_praise_after);
			
			if (!currentAlbum.status.equals("1")) {
				reportLayout.setVisibility(View.VISIBLE);
				reportLayout.setOnClickListener(null);
				reportText.setText("解锁("+(currentAlbum.unlock_times.equals("") ? "0":currentAlbum.unlock_times)+")");
				praiseIcon.setBackgroundResource(R.drawable.ms_top_be_praised_icon);
				reportIcon.setBackgroundResource(R.drawable.ms_data_browsing_normal);
				splitLine.setVisibility(View.VISIBLE);
			}else{
				splitLine.setVisibility(View.GONE);
				reportLayout.setVisibility(View.GONE);
			}

		} else {

			// Other user's album: the bottom bar, praise and report areas are shown, and the
			// praised icon is used when is_praise is "1".
			friendBottomLayout.setVisibility(View.VISIBLE);
			zanLayout.setVisibility(View.VISIBLE);
			reportLayout.setVisibility(View.VISIBLE);
			
			praiseText.setText("点赞("+ userPhotos.getAlbumInfos().get(currentPage).m_praiseCount+ ")");
			if(currentAlbum.is_praise.equals("1")){
				praiseIcon.setBackgroundResource(R.drawable.ms_data_praise_after);
			}

		}
		if (fromMessageList) {
			setToHeadButton.setVisibility(View.GONE);
			friendBottomLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Points the pager at a new adapter, selects currentPage and titles it "n/total"; for example
	 * currentPage 2 of 5 photos gives "3/5". On the first call the listener is attached after the
	 * jump, so the first page's bar state comes from onCreate.
	 */
	public final void setupPager() {
		pagerAdapter = new PhotoPagerAdapter(userPhotos.getAlbumInfos());
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(currentPage);
		pager.setOnPageChangeListener(this);
		titleText.setText((currentPage + 1) + "/"
				+ (userPhotos.getAlbumInfos().size()));

	}


	@Override
	public final void onResult(int taskID, Map<String, Object> data) {
	}

	/**
	 * Handles only leftButton, finishing the activity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton:
			finish();
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * Keeps currentPage and currentAlbum in step with the visible page and restyles the bottom
	 * bar. The status block at the end runs last and overrides earlier icon choices. Example: own
	 * photo with status "2" first gets the be-praised icon, then the pressed praise icon.
	 */
	@Override
	public void onPageSelected(int arg0) {
		
		currentPage = arg0;
		currentAlbum = userPhotos.getAlbumInfos().get(currentPage);
		if(userId.equals(ApplicationBase.loginInfo.getUserid())){
			// Own photos are marked praised so that unlocked ones get the praised icon in the
			// final block.
			currentAlbum.is_praise = "1";
	        if (!currentAlbum.status.equals("1")) {
				reportLayout.setVisibility(View.VISIBLE);
				reportLayout.setOnClickListener(null);
				reportText.setText("解锁("+(currentAlbum.unlock_times.equals("") ? "0":currentAlbum.unlock_times)+")");
				praiseIcon.setBackgroundResource(R.drawable.ms_top_be_praised_icon);
				reportIcon.setBackgroundResource(R.drawable.ms_data_browsing_normal);
				splitLine.setVisibility(View.VISIBLE);
			}else{
				splitLine.setVisibility(View.GONE);
				reportLayout.setVisibility(View.GONE);
			}
	        
		}
		
		titleText.setText((currentPage + 1) + "/"
				+ userPhotos.getAlbumInfos().size());
		
		if (userId.equals(ApplicationBase.loginInfo.getUserid())) {
			
			praiseText.setText("被赞("+ userPhotos.getAlbumInfos().get(arg0).m_praiseCount+ ")");
			
		} else {

			praiseText.setText("点赞("+ userPhotos.getAlbumInfos().get(currentPage).m_praiseCount+ ")");

		}
		
        // Locked photos get grey text and pressed icons; unlocked ones get white text and icons
        // chosen by is_praise.
        if(!currentAlbum.status.equals("1")){
        	praiseText.setTextColor(getResources().getColor(R.color.gray));
			reportText.setTextColor(getResources().getColor(R.color.gray));
			praiseIcon.setBackgroundResource(R.drawable.ms_data_praise_pressed);
			reportIcon.setBackgroundResource(R.drawable.ms_data_to_report_pressed);
		} else{
			praiseText.setTextColor(getResources().getColor(R.color.white));
			reportText.setTextColor(getResources().getColor(R.color.white));
			
			if(currentAlbum.is_praise.equals("1")){
				praiseIcon.setBackgroundResource(R.drawable.ms_data_praise_after);
			} else{
				praiseIcon.setBackgroundResource(R.drawable.show_photo_praise_select);
			}
		    reportIcon.setBackgroundResource(R.drawable.show_photo_report_select);
		}
		
	}

	/**
	 * Starts a background unlock. The three arguments are read back as sender, args and other.
	 * Only a logic listener is attached, and the result returns through the Handler.
	 */
	public final void unlockPicture(final long id,final Integer postion) {
		
        EventDispatcher delegateAgent = new EventDispatcher();
		
        delegateAgent.attachLogicListener(unlockCallback);
        delegateAgent.queueLogicEvent(new EventArgs(userId,id,postion));
        delegateAgent.startLogicThread();

	}

    /**
     * Calls updateImageState and reads errno from args and the message from other. errno 0 unlocks
     * the entry and sends 5, 619 sends 6, and any other value sends 7.
     */
    EventCallback unlockCallback =new EventCallback(){
        @Override
        public final void onEvent(EventArgs eventObject) {
            
        	String userid = (String) eventObject.getSender();
    		long pictureId = (Long) eventObject.getArgs();
    		Integer postion = (Integer) eventObject.getOther();
    		
			EventArgs eventArges = AlbumImageRequests.updateImageState(userid, pictureId);
			String contact = (String) eventArges.getOther();
			int errno = (Integer) eventArges.getArgs();
			Message msg = new Message(); 
			if (errno == 0) {
				// The status is written before the message is sent, so the pages rebuilt for code
				// 5 see the photo as unlocked.
				userPhotos.getAlbumInfos().get(postion).status = "1";
				
				msg.obj = contact;
				msg.what = 5;

			} else if (errno == 619) {
				msg.what = 6;
				msg.obj = contact;

			} else {
				msg.obj = contact;
				msg.what = 7;
			}
			PhotosActivity.this.handler.sendMessage(msg);
        }
    };

	/**
	 * One page per album entry, built from pro_imageshow. Which image loads, and whether a lock
	 * overlay shows, depends on the viewer and the entry's status.
	 */
	private final class PhotoPagerAdapter extends PagerAdapter {

		private ArrayList<DragUserAlbumInfo> images;
		private LayoutInflater inflater;

		/**
		 * The list is held by reference, so status changes made by unlockCallback are seen when
		 * pages are re-created.
		 */
		PhotoPagerAdapter(ArrayList<DragUserAlbumInfo> images) {

			this.images = images;
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, final int position) {

			final DragUserAlbumInfo dragUserAlbumInfo = images.get(position);

			View imageLayout = inflater.inflate(R.layout.pro_imageshow, view,
					false);

			final PhotoView photoView = (PhotoView) imageLayout
					.findViewById(R.id.image);
			final RelativeLayout layout_picture_lock = (RelativeLayout) imageLayout
					.findViewById(R.id.layout_picture_lock);
			Button btn_lock_picture = (Button) imageLayout
					.findViewById(R.id.btn_lock_picture);
			final ImageView loading = (ImageView) imageLayout
					.findViewById(R.id.loading);
			ImageLoader imageLoader = ImageLoader.getInstance();

			if (!userId.equals(ApplicationBase.loginInfo.getUserid())) {// 查看他人的图片

				// Locked photo of another user: the lock overlay shows the coin price. Only the
				// thumbnail URL is loaded, and the listener sets the bitmap itself.
				if (!dragUserAlbumInfo.status.equals("1")) {// 未解锁
					btn_lock_picture.setText("解锁私照（需"+dragUserAlbumInfo.price+"金币）");
					layout_picture_lock.setVisibility(View.VISIBLE);
					imageLoader.loadImage(dragUserAlbumInfo.m_icoNetWorkUrl, imageOptions, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {
							loading.setVisibility(View.VISIBLE);
							Animation hyperspaceJumpAnimation = AnimationUtils
									.loadAnimation(PhotosActivity.this,
											R.anim.wait_animation);

							loading.startAnimation(hyperspaceJumpAnimation);

						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
							loading.setVisibility(View.GONE);
							loading.clearAnimation();

						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap arg2) {
							loading.setVisibility(View.GONE);
							loading.clearAnimation();
							try {
								// Statuses "3", "4" and "5" pass through transformBitmap with 5
								// before display; "1" and any other status show the bitmap
								// unchanged. An exception leaves the page without an image.
								if (dragUserAlbumInfo.status.equals("1")) {

									photoView.setImageBitmap(arg2);

								} else if (dragUserAlbumInfo.status.equals("3") || dragUserAlbumInfo.status.equals("4") || dragUserAlbumInfo.status.equals("5")) {

									Bitmap bm = BitmapHelper.transformBitmap(arg2,
											5);
									photoView.setImageBitmap(bm);

								} else {
									photoView.setImageBitmap(arg2);
								}
							} catch (Exception e) {
							}

						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {

							loading.setVisibility(View.GONE);
							loading.clearAnimation();
						}

					});

				} else {

					// Unlocked photo: the full image loads, and when loading starts the thumbnail
					// is shown in photoView until the full bitmap replaces it.
					imageLoader.loadImage(dragUserAlbumInfo.m_imageNetWorkUrl,
							imageOptions, new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String arg0,
										View arg1) {
									loading.setVisibility(View.VISIBLE);
									Animation hyperspaceJumpAnimation = AnimationUtils
											.loadAnimation(PhotosActivity.this,
													R.anim.wait_animation);

									loading.startAnimation(hyperspaceJumpAnimation);

									ImageLoader.getInstance().displayImage(dragUserAlbumInfo.m_icoNetWorkUrl, photoView, imageOptions);

								}

								@Override
								public void onLoadingFailed(String arg0,
										View arg1, FailReason arg2) {
									loading.setVisibility(View.GONE);
									loading.clearAnimation();

								}

								@Override
								public void onLoadingComplete(String arg0,
										View arg1, Bitmap arg2) {
									loading.setVisibility(View.GONE);
									loading.clearAnimation();
									try {

										photoView.setImageBitmap(arg2);

									} catch (Exception e) {

									}

								}

								@Override
								public void onLoadingCancelled(String arg0,
										View arg1) {

									loading.setVisibility(View.GONE);
									loading.clearAnimation();
								}

							});
					layout_picture_lock.setVisibility(View.GONE);
				}

				// The button sits inside the lock overlay, so it can only be reached on locked
				// pages; it passes the page position so the callback can update that entry.
				btn_lock_picture
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								unlockPicture(dragUserAlbumInfo.m_id,position);
							}
						});

			} else {// 自己的图片查看
				// Own photos never show the lock overlay and use the same thumbnail-then-full
				// loading.
				layout_picture_lock.setVisibility(View.GONE);
				imageLoader.loadImage(dragUserAlbumInfo.m_imageNetWorkUrl,
						imageOptions, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String arg0, View arg1) {
								loading.setVisibility(View.VISIBLE);
								Animation hyperspaceJumpAnimation = AnimationUtils
										.loadAnimation(PhotosActivity.this,
												R.anim.wait_animation);

								loading.startAnimation(hyperspaceJumpAnimation);

								ImageLoader.getInstance().displayImage(dragUserAlbumInfo.m_icoNetWorkUrl, photoView, imageOptions);
							}

							@Override
							public void onLoadingFailed(String arg0,
									View arg1, FailReason arg2) {
								loading.setVisibility(View.GONE);
								loading.clearAnimation();

							}

							@Override
							public void onLoadingComplete(String arg0,
									View arg1, Bitmap arg2) {

								loading.setVisibility(View.GONE);
								loading.clearAnimation();

								try {
									photoView.setImageBitmap(arg2);
								} catch (Exception e2) {

								}

							}

							@Override
							public void onLoadingCancelled(String arg0,
									View arg1) {

								loading.setVisibility(View.GONE);
								loading.clearAnimation();

							}

						});

			}

			// A tap on the photo toggles the overlay through the shared overlayHidden flag.
			photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				@Override
				public void onViewTap() {

					if (overlayHidden) {
						overlayHidden = false;
						titleLayout.setVisibility(View.VISIBLE);
						downLayout.setVisibility(View.VISIBLE);
					} else {
						overlayHidden = true;
						titleLayout.setVisibility(View.INVISIBLE);
						downLayout.setVisibility(View.INVISIBLE);
					}
				}
			});

			((ViewPager) view).addView(imageLayout, 0);
			// The inflated view is returned as the page's key object, which isViewFromObject
			// compares against.
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are keyed by their own view, so identity against the returned object is
			// enough.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null keeps no adapter state across recreation.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
}
