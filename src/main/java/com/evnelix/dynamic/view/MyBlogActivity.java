/*
 * Shows one user's video blog posts in a paged pull-to-refresh list, and lets the viewer comment,
 * send gifts, delete posts and start new uploads. onCreate wires the views, registers a broadcast
 * receiver and starts the first BlogPageTask. Task results come back through onResult by task id:
 * task 0 fills or extends blogList and moves pageOffset, and task 1 removes the post chosen for
 * deletion. Row actions reach eventListener as numbered events that open other screens, start the
 * delete or post a comment over xUtils HTTP. Broadcasts from other screens edit the same blogList
 * entries in place, and onDestroy unregisters the receiver and cancels pending requests.
 */
package com.evnelix.dynamic.view;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.R;
import com.evnelix.chat.activity.GiftShopActivity;
import com.evnelix.common.callback.ResultListener;
import com.evnelix.common.dialog.CustomizeDialog2;
import com.evnelix.common.dialog.CustomzieHelp;
import com.evnelix.common.dialog.DialogMenuItem;
import com.evnelix.common.dialog.MenuDialog;
import com.evnelix.common.event.AppEventHub;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.common.util.DisplayUtils;
import com.evnelix.common.util.UriUtils;
import com.evnelix.common.view.pulltorefresh.library.PullToRefreshBase;
import com.evnelix.common.view.pulltorefresh.library.PullToRefreshListView;
import com.evnelix.control.init.ActivityLauncher;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.init.SharedPrefsHelper;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.dynamic.adapter.BlogListAdapter2;
import com.evnelix.dynamic.async.BlogPageTask;
import com.evnelix.dynamic.async.FetchTextTask;
import com.evnelix.dynamic.circle.CommentControl;
import com.evnelix.dynamic.db.UserTaskDb;
import com.evnelix.dynamic.entity.BlogEntity;
import com.evnelix.dynamic.entity.CommentsInfo;
import com.evnelix.dynamic.entity.TaskEntity;
import com.evnelix.dynamic.parser.BlogJsonParser;
import com.evnelix.model.net.HttpHelper;
import com.evnelix.model.net.json.JsonHelper;
import com.evnelix.more.view.MyInfoActivity;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.user.model.UserInfo;
import com.evnelix.view.BaseActivity;
import com.milenex.audio.AudioStreamer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 我的私房视频界面
 */
@SuppressWarnings("unused")
public class MyBlogActivity extends BaseActivity implements TaskCallback
{
    private TextView               titleView;
	private PullToRefreshListView pullRefreshList;
	private ListView blogListView;
	/**
	 * Offset sent with each page request. It is reset to 0 on pull-down and after an
	 * upload-success broadcast. It grows by pageSize only when a page comes back non-empty, so
	 * with pageSize 20 it goes 0, 20, 40.
	 */
	private int pageOffset = 0;
	private int pageSize = 20;
	private String userId = "";
	private String userName = "";
	private BlogListAdapter2 blogAdapter = null;
	/**
	 * Backing list shared with blogAdapter; every change to it or to its entries is followed by
	 * notifyDataSetChanged so the rows redraw.
	 */
	private List<BlogEntity> blogList = new ArrayList<BlogEntity>();
	/**
	 * Entries placed ahead of the server's rows each time the first page (offset 0) is loaded.
	 */
	private List<BlogEntity> cachedBlogList = new ArrayList<BlogEntity>();
	/**
	 * Set by event 104 before the delete confirmation, then removed from blogList when task 1
	 * reports success.
	 */
	private BlogEntity selectedBlog = null;
	
	private AudioStreamer pendingTask = null;
	private BlogActionReceiver blogReceiver;
	
	/**
	 * Stays -1 until event 101 stores a row position; the gift broadcast only changes a count once
	 * this and currentGiftBlog are set.
	 */
	private int giftPosition = -1;
	private Callback.Cancelable pendingCallable = null;
	
	private boolean fromDetail = false;
	private BlogEntity currentGiftBlog;

	/**
	 * Handle of the latest comment POST, kept so onDestroy can cancel it; each new post replaces
	 * the previous handle.
	 */
	private Callback.Cancelable requestCallable;
	
	CommentControl commentInput;
	/**
	 * Recomputed by the global layout listener from the root view height; the comment control
	 * scrolls when it changes.
	 */
	public int keyboardHeight;
	public int bottomBarHeight;
    
    RelativeLayout commentTotalLayout;// 评论和键盘总体布局
    
    LinearLayout editLayout;
    EditText editText;
    private Button sendButton;
    
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_myblog_layout);
	    
	    // The "userid" extra must be present, because equals is called on it directly to choose
	    // the title and whether the upload button shows.
	    userId = getIntent().getStringExtra("userid");
	    getIntent().getStringExtra("userName");
	    // Decides whether tapping a post's author (event 100) finishes this screen or opens that
	    // user's profile.
	    fromDetail = getIntent().getBooleanExtra("isFromDetail", false);
	    
		findViewById(R.id.leftButton).setOnClickListener(clickListener);
		findViewById(R.id.rightButton).setOnClickListener(clickListener);
		titleView = (TextView) findViewById(R.id.img_blog_title);
		if (userId.equals(ApplicationBase.loginInfo.getUserid())) {
			titleView.setText("我的私房视频");
		} else {
			titleView.setText("TA的私房视频");
		}

	    pullRefreshList = (PullToRefreshListView) findViewById(R.id.plv_blog_list);
	    blogListView = (ListView) pullRefreshList.getRefreshableView();
	    pullRefreshList.enablePullToRefresh();
	    pullRefreshList.setOnRefreshListener(refreshListener);
	    // BOTH enables pull-down, which reloads from offset 0, and pull-up, which fetches the next
	    // page; onResult narrows this to PULL_FROM_START once a page comes back empty.
	    pullRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
	    if(userId.equals(ApplicationBase.loginInfo.getUserid())){//我的私房动态
	    	blogAdapter = new BlogListAdapter2(this,blogList,eventListener);
	    }else{//他人的
	    	findViewById(R.id.rightButton).setVisibility(View.GONE);
	    	blogAdapter = new BlogListAdapter2(this,blogList,eventListener);
	    }
        blogListView.setAdapter(blogAdapter);
        blogListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any scroll state change closes an open comment input and hides the soft
				// keyboard, so the input never floats over a different row.
				if(editLayout != null && editLayout.getVisibility() == View.VISIBLE){
					editLayout.setVisibility(View.GONE);
					DisplayUtils.showOrHideKeyboard(MyBlogActivity.this, editText, false);
				}
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
        
        blogListView.setCacheColorHint(0x0);
        blogListView.setDivider(null);
        
        
        //评论控件布局
        commentTotalLayout = (RelativeLayout) findViewById(R.id.layout_comment_total);
        editLayout = (LinearLayout) findViewById(R.id.layout_dynamic_edit);
        editText = (EditText) findViewById(R.id.edit_dynamic);
        sendButton = (Button) findViewById(R.id.tv_dynamic);
        // The comment control gets the input views and the list so it can scroll to the commented
        // row; the adapter is given the same instance, and eventListener reads its text for event
        // 107.
        commentInput = new CommentControl(this, editLayout, editText, sendButton);
        commentInput.setListView(blogListView);
        blogAdapter.setCommentControl(commentInput);
        // 布局变化时重新计算键盘高度
        pullRefreshList.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Reads the system status bar height by resource name and falls back to 0
                        // when that resource is missing.
                        int statusBarH = 0;
                        int resourceId = getResources().getIdentifier("status_bar_height","dimen", "android");
                        if (resourceId > 0) {
                            statusBarH = getResources().getDimensionPixelSize(
                                    resourceId);
                        }
                        int heightDifference = commentTotalLayout.getRootView().getHeight();
                        // The root view height minus the status bar and bottomBarHeight; for
                        // example a root of 1920 with a 72 status bar and 0 bar gives 1848.
                        int tempkey = heightDifference - statusBarH - bottomBarHeight;
                        // The stored sizes are only refreshed, and the list only scrolled, when
                        // the computed value changes, so repeated layout passes do not keep
                        // scrolling.
                        if (tempkey != keyboardHeight) {
                            keyboardHeight = tempkey;
                            screenHeight = heightDifference;
                            commentLayoutHeight = editLayout.getHeight();
                            AppLogs.logWarn("=====mKeyBoardH==="+keyboardHeight+"  mScreenHeight=="+screenHeight+"   heightDifference==");
                            if(commentInput != null){
                                commentInput.scrollToComment();
                            }
                        }
                    }
                    });
	    // Six actions are handled by BlogActionReceiver; registration here is balanced by
	    // unregisterReceiver in onDestroy.
	    blogReceiver = new BlogActionReceiver();
	    IntentFilter intentFilter = new IntentFilter();
	    intentFilter.addAction("com.evnelix.dynamic.details.action");
	    intentFilter.addAction("com.evnelix.seng.blog.gift.action");
	    intentFilter.addAction("com.evnelix.update.blog.info.action");
	    intentFilter.addAction("com.evnelix.sendblog.action");
	    intentFilter.addAction("com.evnelix.sendblog.success.action2");
	    intentFilter.addAction("com.evnelix.sendblog.fail.action");

	    registerReceiver(blogReceiver, intentFilter);
	    
	    // Paired with showIndexDialog(1), which runs when task 0's result arrives.
	    showIndexDialog(0);
	    loadBlogs();
    }
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	int screenHeight;
	int commentLayoutHeight;
	
	/**
	 * Both values stay 0 until the layout listener first sees a new keyboard height.
	 */
	public final int getScreenHeight() {
	    return screenHeight;
	}
	
	public final int getCommentLayoutHeight() {
	    return commentLayoutHeight;
	}

	/**
	 * Adapter callback. eventModel selects the action, and the meaning of ob, ob2 and ob3 depends
	 * on it: 101 and 105 pass an Integer row index in ob2, and 107 passes int[]{position, type} in
	 * ob2 and UserInfo[]{user, replyUser} in ob3.
	 */
	ResultListener eventListener = new ResultListener() {
		
		@Override
		public void onResultWithArgs(int eventModel, Object ob, Object ob2,
				Object ob3) {
			if (eventModel == 100){
				BlogEntity apBlog= (BlogEntity)ob;
				if(apBlog != null){
					// When opened from a detail screen, finishing returns to it instead of
					// stacking another profile screen.
					if(fromDetail) {
						finish();
					} else {
						ActivityLauncher.openFriendDetail(MyBlogActivity.this, apBlog.getUserid());
					}
				}
			} else if (eventModel == 101){//赠送礼物
				// Position and post are kept so the gift broadcast handled in BlogActionReceiver
				// can raise this post's gift count.
				giftPosition = (Integer) ob2;
				currentGiftBlog = (BlogEntity) ob;
				if(currentGiftBlog != null){
				    Intent gift_intent = new Intent(MyBlogActivity.this, GiftShopActivity.class);
				    gift_intent.putExtra("userId", currentGiftBlog.getUserid());
				    gift_intent.putExtra("blogId", currentGiftBlog.getId());
				    startActivity(gift_intent);
				}
			} else if (eventModel == 102) {
				
			}else if (eventModel == 103) {
				BlogEntity apBlog = (BlogEntity) ob;
				// Passes the post id, its comment count string and the list owner's id to the
				// comment list screen.
				Intent intent = new Intent(MyBlogActivity.this, Dynamic_CommentsList.class);
				intent.putExtra("dy_id", apBlog.getId());
				intent.putExtra("dy_comments", apBlog.getComments());
				intent.putExtra("dy_uid", userId);
				startActivity(intent);
			} else if (eventModel == 104) {
				// The post is remembered before the dialog opens, because the delete result in
				// onResult removes selectedBlog rather than looking up blogId.
				selectedBlog = (BlogEntity) ob;
				final String blogId = selectedBlog.getId();
				final CustomizeDialog2 dialog = new CustomizeDialog2(MyBlogActivity.this);
				dialog.setTitle("温馨提示");
				dialog.setMessageLeft("确定删除吗？");
				dialog.setCancelable(true);
				dialog.setButtonTexts("确定", "取消", null);
				dialog.configureButtons(CustomzieHelp.DialogType.ok_cancel, new CustomizeDialog2.OnPickListener() {
							@Override
							public void onPick(CustomzieHelp.DialogPick pick, CustomizeDialog2 dlg) {
								if (CustomzieHelp.DialogPick.ok.equals(pick)) {
									new FetchTextTask(MyBlogActivity.this).start(new String[] { blogId });
								}
							}
						});
				dialog.show();
			} else if (eventModel == 105){
				BlogEntity apBlog = (BlogEntity) ob;
				int tag = (Integer) ob2;
				// Sends event_tag 10 with the post id as a broadcast, then marks the row at index
				// tag with upload state 1 and redraws.
				Intent songService = new Intent("com.evnelix.IICallService.nofince");
				songService.putExtra("event_tag", 10);
				songService.putExtra("blogTaskId", "" + apBlog.getId());
				ApplicationBase.instance.sendBroadcast(songService);
				blogList.get(tag).setIsUploadSuccess(1);
				blogAdapter.notifyDataSetChanged();
			} else if (eventModel == 106){
			} else if(eventModel == 107){
				if (blogAdapter != null) {
                    final BlogEntity item = (BlogEntity) ob;
                    final int[] newInt = (int[]) ob2;
                    final UserInfo[] infos = (UserInfo[]) ob3;
                    // type 0 is a direct comment and type 1 is a reply to replyUser, matching
                    // addComment's parameters.
                    final int circlePosition = newInt[0];
                    final int type = newInt[1];
                    final UserInfo user = infos[0];
                    final UserInfo replyUser = infos[1];
                    String content = null;
                    if (commentInput != null) {
                        content = commentInput.getInputText();
                    }

                    // Nothing is sent when the input is blank.
                    if (ConstellationUtils.isNotBlank(content)) {
                        final RequestParams params = new RequestParams("http://api.example/comment_publish.php");
                        HttpHelper.applyDefaultHeaders(params);
                        params.addBodyParameter("blog_id", item.getId());
                        params.addBodyParameter("content", content);
                        // A reply target is sent only for type 1 with a non-null replyUser; every
                        // other case sends an empty string.
                        params.addBodyParameter("replyto_userid",
                                type == 1 ? (replyUser != null ? replyUser.getUserid() : "") : "");
                        requestCallable = x.http().post(params, new Callback.CommonCallback<String>() {

                            @Override
                            public void onSuccess(String result) {
                                if (ConstellationUtils.isNotBlank(result)) {
                                    final JSONObject json = JsonHelper.parseObject(result);
                                    final int code = JsonHelper.optInt(json, "errno", -1);
                                    final String errorContent = JsonHelper.optString(json, "content", null);
                                    // On errno 0 the count is raised and the comment inserted.
                                    // addComment reads the input text again, so the input must
                                    // still hold it when the response arrives.
                                    if (code == 0) {
                                        final String idString = JsonHelper.optString(json, "comment_id", null);
                                        final String time = JsonHelper.optString(json, "dateline", null);
                                        updateCommentCount(item, true);
                                        addComment(circlePosition, type, user, replyUser, idString, time);
                                    } else if (ConstellationUtils.isNotBlank(errorContent)) {
                                        getToastHelper(true).setVisible(true);
                                        getToastHelper(true).setText("发送失败:(" + errorContent + ")").show(3);
                                    } else {
                                        getToastHelper(true).setVisible(true);
                                        getToastHelper(true).setText("发送失败(2)").show(3);
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                // Network or parse failures show the (1) message; the error code
                                // lookup result is not used.
                                HttpHelper.getErrorCode(ex);
                                getToastHelper(true).setVisible(true);
                                getToastHelper(true).setText("发送失败(1)").show(3);
                            }

                            @Override
                            public void onCancelled(Callback.CancelledException cancelledException) {
                            }

                            @Override
                            public void onFinished() {

                            }

                        });
                    }
                }
			}else if (eventModel == 108){
				final BlogEntity item = (BlogEntity) ob;
				if (item != null) {
					@SuppressWarnings("unused")
					int pos = (Integer) ob2;
				}
			}
		}

		@Override
		public void onResult(int eventModel, Object ob) {
		}
	};

	PullToRefreshBase.OnLastItemVisibleListener refreshStartListener = new PullToRefreshBase.OnLastItemVisibleListener() {

		@Override
		public void onLastItemVisible() {
		}
	};

	/**
	 * Pull-down resets pageOffset so onResult replaces the list; pull-up keeps the offset so the
	 * next page is appended.
	 */
	PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh() {
			pageOffset = 0;
			loadBlogs();
		}

		@Override
		public void onPullUpToRefresh() {
			loadBlogs();
		}
	};
	
	/**
	 * The argument order is userId, offset, page size, userName; the taskID 0 branch of onResult
	 * handles the result.
	 */
	private void loadBlogs(){
		BlogPageTask task = new BlogPageTask(this);
		task.start(new String[] { userId, String.valueOf(pageOffset), String.valueOf(pageSize), userName });
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The left button closes the screen. The right button, hidden for other users' lists,
			// offers upload (id 1) or record (id 2).
			switch (v.getId()) {
			case R.id.leftButton:
				finish();
				break;
			case R.id.rightButton:
				ArrayList<DialogMenuItem> longMenuList = new ArrayList<DialogMenuItem>();
				DialogMenuItem uploadItem = new DialogMenuItem(1, "上传小视频");
				DialogMenuItem recordItem = new DialogMenuItem(2, "拍摄小视频");
				longMenuList.add(uploadItem);
				longMenuList.add(recordItem);
				MenuDialog menuDialog = new MenuDialog(MyBlogActivity.this);
				menuDialog.setTitle("请选择");
				menuDialog.setCanceledOnTouchOutside(true);
				menuDialog.setItemsFromArrayList(longMenuList);
				menuDialog.setCanceledOnTouchOutside(true);
				menuDialog.setItemListener(new MenuDialog.ItemSelectListener(){
					@Override
					public void onItemSelected(int itemId, MenuDialog menuDialog) {
						switch(itemId) {
						case 1 : // 上传小视频
							// Request code 2 ties this picker to the branch in onActivityResult
							// that turns the chosen Uri into a file path.
							Intent intent = new Intent(Intent.ACTION_PICK);
							intent.setType("video/*");

							MyBlogActivity.this.startActivityForResult(Intent.createChooser(intent
									, MyBlogActivity.this.getResources().getString(R.string.public_user_head_set_photo)), 2);
							break;
						case 2 : // 拍摄小视频
							Intent intent2 = new Intent(MyBlogActivity.this, VideoRecordActivity.class);
							MyBlogActivity.this.startActivity(intent2);
							break;
						}
					}
				});
				menuDialog.show();
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Uri contentUri = null;
		String resultData = null;
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 0 is RESULT_CANCELED, so a backed-out picker does nothing.
		if (resultCode == 0) 
			return;
		if (requestCode == 2) {
			if (data == null)
				return;
			try {
				Uri uri = data.getData();
				// 将所选视频的Uri解析为文件路径
				if (uri != null) {
					// On API 19 and later, document URIs are resolved per provider authority
					// before falling back to the plain content and file schemes.
					if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(this, uri)) {
						if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
							// An external storage id such as "primary:DCIM/a.mp4" becomes the
							// external storage directory plus "/DCIM/a.mp4"; ids on other volumes
							// leave the path null.
							String[] split = DocumentsContract.getDocumentId(uri).split(":");
							if ("primary".equalsIgnoreCase(split[0])) {
								resultData = Environment.getExternalStorageDirectory() + "/" + split[1];
							}
						} else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
							// The downloads document id is parsed as a long, so a non-numeric id
							// throws and lands in the catch block.
							String documentId = DocumentsContract.getDocumentId(uri);
							resultData = UriUtils.getDataColumn(this,
									ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
									Long.valueOf(documentId)), null, null);
						} else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
							// A media id such as "video:123" selects the video table and queries
							// _id = 123; an unrecognized type leaves contentUri null.
							String[] split = DocumentsContract.getDocumentId(uri).split(":");
							String type = split[0];
							if ("image".equals(type)) {
								contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
							} else if ("video".equals(type)) {
								contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
							} else if ("audio".equals(type)) {
								contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
							}
							resultData = UriUtils.getDataColumn(this, contentUri, "_id=?", new String[]{split[1]});
						}
					} else if ("content".equalsIgnoreCase(uri.getScheme())) {
						if ("com.google.android.apps.photos.content".equals(uri.getAuthority())) {
							// For this photos authority the last path segment is used as the path.
							resultData = uri.getLastPathSegment();
						} else {
							resultData = UriUtils.getDataColumn(this, uri, null, null);
						}
					} else if ("file".equalsIgnoreCase(uri.getScheme())) {
						resultData = uri.getPath();
					}
				}
				AppLogs.logWarnWithTag("devtag", "选择小视频的路径:" + resultData);
				
				Intent intent = new Intent(MyBlogActivity.this, PubVideoBlogActivity.class);
				intent.putExtra("path", resultData);
				intent.putExtra("camera", "-1");
				startActivity(intent);
			} catch (Exception e) {
				// After an exception the same launch still runs, carrying whatever path was
				// resolved before the failure, which may be null.
				AppLogs.logWarnWithTag("devtag", "选择小视频的路径:" + resultData);
				Intent intent = new Intent(MyBlogActivity.this, PubVideoBlogActivity.class);
				intent.putExtra("path", resultData);
				intent.putExtra("camera", "-1");
				startActivity(intent);
			}
		}
	}
	
	@Override
	public final void onResult(int taskID, Map<String, Object> resultMap) {
		
		if(taskID == 0){
			String sResult = (String) resultMap.get("resultStr");
			
			// Runs for every task 0 result, blank or not, before the list is touched.
			showIndexDialog(1);
			
			if(!ConstellationUtils.isBlank(sResult)){
				BlogJsonParser bjp = new BlogJsonParser();
				List<BlogEntity> tempBlogList = bjp.parseBlogList(sResult);
				// For the first page, a non-empty result replaces the list with cachedBlogList
				// plus the new rows, restores both pull directions and advances the offset. An
				// empty first page keeps the old rows and allows only pull-down.
				if (pageOffset == 0) {
					if(tempBlogList != null){
						if(tempBlogList.size() > 0){
							blogList.clear();
							blogList.addAll(cachedBlogList);
							blogList.addAll(tempBlogList);
							pullRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
							pageOffset += pageSize;
						}else{
							if(pullRefreshList != null){
								pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
						}
						
						// The raw JSON of any parsed first page is saved under "blogList",
						// including one that parsed to no rows.
						SharedPrefsHelper.saveString("blogList", sResult);
					}
				} else {
					// For later pages, new rows are appended. An empty page means there is nothing
					// more, so pull-up is switched off until a pull-down reload restores BOTH.
					if(tempBlogList != null){
						if(tempBlogList.size() > 0){
							blogList.addAll(tempBlogList);
							pageOffset += pageSize;
						}else{
							if(pullRefreshList != null){
								// The static pagingState is set to 2 after a non-blank response
								// and to 1 after a blank one.
								PullToRefreshListView.pagingState = 2;
                                pullRefreshList.onRefreshComplete();
								pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
						}
					}
				}
				blogAdapter.notifyDataSetChanged();
				PullToRefreshListView.pagingState = 2;
			}else{
				PullToRefreshListView.pagingState = 1;
			}
			long current = System.currentTimeMillis();
            // Stamps the refresh header with the current time in MM-dd HH:mm.
            String text = 0 == current ? "" : dateFormat.format(new Date(current));
            pullRefreshList.getLoadingLayoutProxy().setLastUpdatedLabel(text);
			// Ends the refresh animation on every task 0 result, whichever direction started it.
			pullRefreshList.onRefreshComplete();
			
		} else if (taskID == 1 && JsonHelper.optInt(JsonHelper.parseObject((String) resultMap.get("resultStr")), "errno", -1) == 0){
			// Task 1 is the delete started from event 104. It removes the blog that event stored
			// in selectedBlog once the server's reply says it is deleted.
			blogList.remove(selectedBlog);
			blogAdapter.notifyDataSetChanged();
			
			// The static MyInfoActivity instance, when one exists, reloads its local posts and
			// releases its wake lock after a delete.
			if(MyInfoActivity.instance != null){
				MyInfoActivity.instance.loadLocalBlogs();
				MyInfoActivity.instance.releaseWakeLock();
			}
		}
	}
	
	/**
	 * Formats the last-updated label in onResult.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
	
	/**
	 * Parses the count string, adds or subtracts one and stores it back as a string; for example
	 * "5" becomes "6" when adding. A null item is ignored.
	 */
	public static void updateCommentCount(BlogEntity item, boolean add) {
		if (item != null) {
			int nums = ConstellationUtils.safeParseInt(item.getComments());
			if (add) {
				nums++;
			} else {
				nums--;
			}
			item.setComments(String.valueOf(nums));
		}
	}

	/**
	 * 添加评论
	 * @param pos 	 列表中的私房索引
	 * @param type	0为直接评论，1为回复某人
	 * @param user	 自己
	 * @param replyUser 回复的目标用户
	 * @param commnetId 评论id
	 * @param date 评论时间
	 */
	public final void addComment(int pos, int type, UserInfo user, UserInfo replyUser, String commnetId, String date) {
		// Builds the comment from the input text present at call time, so it must run before
		// clearInput.
		String content = "";
		if (commentInput != null) {
			content = commentInput.getInputText();
		}
		final CommentsInfo entity;
		CommentsInfo circleEntity = null;
		// Type 0 fills only the author fields, and type 1 also fills the reply target; replyUser
		// must be non-null for type 1.
		if (type == 0) {
			circleEntity = new CommentsInfo();
			circleEntity.setContent(content);
			circleEntity.setUserid(user.getUserid());
			circleEntity.setNickname(user.getNickname());
			circleEntity.setDateline(date);
			circleEntity.setId(commnetId);
		} else if (type == 1) {
			circleEntity = new CommentsInfo();
			circleEntity.setContent(content);
			circleEntity.setUserid(user.getUserid());
			circleEntity.setReplyto_userid(replyUser.getUserid());
			circleEntity.setNickname(user.getNickname());
			circleEntity.setReplyto_nickname(replyUser.getNickname());
			circleEntity.setDateline(date);
			circleEntity.setId(commnetId);
		}
		entity = circleEntity;
		// The comment is inserted only when the row and its comment list exist, at index 0 so the
		// newest comment shows first.
		if(blogList.get(pos) != null && blogList.get(pos).getComment_list() != null){
			blogList.get(pos).getComment_list().add(0, entity);
		}
		if (blogAdapter != null) {
		    blogAdapter.notifyDataSetChanged();
		}
		if (commentInput != null) {
			// Clearing happens last because content was read from the same input above.
			commentInput.clearInput();
		}
	}
	
	/**
	 * 从当前私房中移除评论
	 * @param blogId
	 * @param commentId
	 */
	public final void removeComment(String blogId, String commentId) {
		// Only the first post with a matching id is changed; the loop breaks after it.
		for (int i = 0; i < blogList.size(); i++) {
			BlogEntity entity = blogList.get(i);
			if (entity != null && (entity.getId() != null) && entity.getId().equals(blogId)) {
			    List<CommentsInfo> commentList = entity.getComment_list();
			    if (commentList != null) {
			        int len = commentList.size();
			        if (len > 0) {
			            for (int j = 0; j < len; j++) {
			                // The inner break stops after one removal, so the loop never reads
			                // past the shortened list using the old length.
			                if (commentId.equals(commentList.get(j).id)) {
			                    blogList.get(i).getComment_list().remove(j);
			                    break;
			                }
			            }
			        }
			    }
			    // The count is lowered once the post is found, whether or not a matching comment
			    // was in its list.
			    updateCommentCount(entity, false);
			    if (blogAdapter != null) {
			        blogAdapter.notifyDataSetChanged();
				}
				
				break;
			}
		}
	}
	
	/**
	 * 添加私房评论
	 * @param comment
	 */
	public final void addCommentToBlog(CommentsInfo comment) {
		// Used for comments added on other screens and delivered by broadcast; the comment is
		// placed at the head of the matching post's list and its count raised.
		for (int i = 0; i < blogList.size(); i++) {
			BlogEntity entity = blogList.get(i);
			
			if (entity != null && (entity.getId() != null)
					&& entity.getId().equals(comment.getBlog_id())) {
				
				blogList.get(i).getComment_list().add(0, comment);
				updateCommentCount(entity, true);
				
				if (blogAdapter != null) {
					blogAdapter.notifyDataSetChanged();
				}
				
				break;
			}
		}
	}
	
	private final class BlogActionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			
	        // Detail-screen events use event_tag: 2 adds a comment and 3 removes one, both
	        // carrying a CommentsInfo under "blog_info".
	        if ("com.evnelix.dynamic.details.action".equals(intent.getAction())) {
				int tag = intent.getIntExtra("event_tag", -1);
				switch (tag) {
				case 1:
					String nums = intent.getStringExtra("dynamic_nums");
					if (ConstellationUtils.isNotBlank(nums)) {
						
					}
					break;
				case 2: //评论
					CommentsInfo comment = (CommentsInfo) intent.getSerializableExtra("blog_info");
					if (comment != null) {
						addCommentToBlog(comment);
					}
					break;
				case 3: //删除评论
					CommentsInfo info = (CommentsInfo) intent.getSerializableExtra("blog_info");
					if (info != null) {
						removeComment(info.getBlog_id(), info.getId());
					}
					break;
				}
	        } else if (intent.getAction().equals("com.evnelix.seng.blog.gift.action")) {//赠送礼物
				// Adds one gift to the post stored by event 101. Both fields stay set, so a later
				// gift broadcast raises the same post again.
				if (giftPosition != -1 && currentGiftBlog != null) {
					currentGiftBlog.setGifts(String.valueOf(ConstellationUtils.safeParseInt(currentGiftBlog.getGifts()) + 1));
					if (blogAdapter != null) {
						blogAdapter.notifyDataSetChanged();
					}
				}
			} else if(intent.getAction().equals("com.evnelix.sendblog.action")) {
				String taskId = intent.getStringExtra("blogid");
				AppLogs.logWarn("=====新发布taskId====="+taskId);
				if(ConstellationUtils.isNotBlank(taskId)) {
					// Reads upload tasks for this id from the task database of the user id stored
					// in shared preferences.
					List<TaskEntity> taskList = UserTaskDb.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid")).listTasksByType(taskId);
					
					if (taskList.size() > 0) {
						BlogEntity bean = new BlogEntity();
						
						for (int i = 0; i < taskList.size(); i++) {
							TaskEntity t = taskList.get(i);
							
							if(t.getIsSoundTask() != 1) {
								t.getIsFirstBlog();
							}
							
							t.getTaskUploadCount();
						}
						// The entity is filled from the logged-in user's profile, with upload
						// state 1 and zero gift and comment counts.
						bean.setId(taskId);
						bean.setIsUploadSuccess(1);
						bean.setUserid(ApplicationBase.userInfo.getUserid());
						bean.setAge(ApplicationBase.userInfo.getAge());
						bean.setAvatar(ApplicationBase.userInfo.getAvatar());
						bean.setNickname(ApplicationBase.userInfo.getNickname());
						bean.setGender(ApplicationBase.userInfo.getGender());
						bean.setGifts("0");
						bean.setComments("0");
					}
					if (blogAdapter != null) {
						blogAdapter.notifyDataSetChanged();
					}
				}
			} else if (intent.getAction().equals("com.evnelix.sendblog.fail.action")){//上传失败
				String taskId = intent.getStringExtra("blogid");
				AppLogs.logWarn("=====失败taskId====="+taskId);
				if(ConstellationUtils.isNotBlank(taskId)){
					if(blogList!=null) {
						for (int i = 0; i < blogList.size(); i++) {
							BlogEntity entity = blogList.get(i);
							AppLogs.logWarn("=====失败 entity.getId()====="+entity.getId());
							// Marks the first row whose id matches the failed upload with upload
							// state 2 and redraws.
							if (entity != null && (entity.getId()).equals(taskId)) {
								entity.setIsUploadSuccess(2);
								if (blogAdapter != null) {
									blogAdapter.notifyDataSetChanged();
								}
								break;
							}
						}
					}
				}
			} else if (intent.getAction().equals("com.evnelix.sendblog.success.action2")){
				// Waits one second, then reloads from offset 0 so the new post's server row
				// replaces the list.
				pullRefreshList.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						pageOffset = 0;
						loadBlogs();
					}
				}, 1000);
			} else if (intent.getAction().equals("com.evnelix.update.blog.info.action")) {
			    // Entries were changed elsewhere, so only a redraw is needed.
			    if (blogAdapter != null) {
			        blogAdapter.notifyDataSetChanged();
			    }
			}
	    }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Balances the registration in onCreate; the field is then cleared so no later path reuses
		// it.
		if (blogReceiver != null) {
			unregisterReceiver(blogReceiver);
		}
		
		blogReceiver = null;
		
		// Cancels any comment POST still running so its callbacks do not touch this finished
		// screen.
		if (requestCallable != null) {
			requestCallable.cancel();
			requestCallable = null;
		}
		
		if (pendingCallable != null) {
			pendingCallable.cancel();
			pendingCallable = null;
		}
		
		if (pendingTask != null) {
			pendingTask = null;
		}
		
		// Disconnects the shared event hub, clears its callback and unregisters the headset
		// receiver as the screen is torn down.
		AppEventHub.getInstance().disconnect();
        AppEventHub.getInstance().setConnectionCallback(null);
        unregisterHeadsetReceiver();
	}
	
}
