/*
 * Shows the comment thread of one blog post in a pull-to-refresh list, and lets the user post a
 * comment or a reply and delete a comment. onCreate reads the post id, count and owner from the
 * intent, fills the list first from the first-page JSON cached in shared preferences, then asks
 * the server for page one. Pulling down reloads from offset 0 and pulling up fetches the next 20.
 * Every cached or server page goes through handleCommentsResponse, which rebuilds the comments
 * list that the adapter shares and that the send and delete callbacks also change in place.
 * Sending and deleting keep commentCount, a string, in step and broadcast the new value to other
 * screens.
 */
package com.evnelix.dynamic.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.R;
import com.evnelix.chat.view.RefreshLoadProcessBar;
import com.evnelix.common.callback.ResultListener;
import com.evnelix.common.dialog.CustomizeDialog2;
import com.evnelix.common.dialog.CustomzieHelp;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.common.view.pulltorefresh.library.PullToRefreshBase;
import com.evnelix.common.view.pulltorefresh.library.PullToRefreshListView;
import com.evnelix.control.init.ActivityLauncher;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.dynamic.adapter.CommentsListAdapter;
import com.evnelix.dynamic.entity.CommentsInfo;
import com.evnelix.model.net.HttpHelper;
import com.evnelix.model.net.NetworkUtils;
import com.evnelix.model.net.json.JsonHelper;
import com.evnelix.nearby.view.UserInfoDetailActivity;
import com.evnelix.view.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class Dynamic_CommentsList extends BaseActivity {
	String blogId;
	EditText inputEdit;
	private Button leftButton;
	Button sendButton;
	/**
	 * Number of non-empty server pages loaded since the last reload; a request asks for offset
	 * pageIndex*20. It is reset only by loadComments(0) and raised only by handleCommentsResponse
	 * for a server page that has items.
	 */
	private int pageIndex;
	/**
	 * Raw item count of the last parsed page, cached or server; onError reads it at page 0 to
	 * decide whether the empty view is shown.
	 */
	private int lastPageCount;
	private ListView listView;
	CommentsListAdapter adapter;
	private PullToRefreshListView pullToRefreshList;
	private volatile boolean loading = false;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * The same LinkedList instance is handed to the adapter in onCreate. Code here changes it in
	 * place and then calls adapter.setData: a sent comment goes to index 0, and server pages are
	 * appended in server order.
	 */
	LinkedList<CommentsInfo> comments;
	private Callback.Cancelable requestCancelable = null;
	/**
	 * Blocks a second post while one is in flight; it is set before the request and cleared in
	 * onSuccess, onCancelled and onFinished.
	 */
	boolean sending = false;
	/**
	 * Text actually posted, with the reply prefix stripped. onSuccess reads it again to build the
	 * local entry, so it must stay unchanged until the request returns.
	 */
	String pendingContent = "";
	/**
	 * Held as a string, first from the "dy_comments" extra; where it is parsed, null or
	 * non-numeric text counts as 0.
	 */
	String commentCount;
	String myUserId;
	String myNickname;
	String myAvatar;
	String myAvatarVerify;
	String myVipLevel;
	private String blogUserId;
	private RefreshLoadProcessBar progressBar = null;
	private ScrollView emptyLayout;

	/**
	 * 上拉、下拉的监听器
	 */
	PullToRefreshBase.OnRefreshListener2<ListView> pullListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		/**
		 * 下拉刷新(从新加载)
		 */
		@Override
		public final void onPullDownToRefresh() {
			pullToRefreshList.setRefreshing(true);
			// Position 0 resets pageIndex, so the response replaces the whole list.
			loadComments(0);
		}

		/**
		 * 上拉刷新（加载数据）
		 */
		@Override
		public final void onPullUpToRefresh() {
			pullToRefreshList.setRefreshing(true);
			// A non-zero position keeps pageIndex, so the offset follows on from the pages already
			// loaded.
			loadComments(1);
		}
	};
	/**
	 * Set when the user picks a comment to reply to (event 0). It is sent as replyto_userid and
	 * cleared after a successful send, so the next post is a plain comment unless another reply is
	 * picked.
	 */
	String replyToUserId;
	String replyToNickname;
	/**
	 * Callback given to the adapter, which passes a CommentsInfo as data. Event 0 starts a reply,
	 * 1 opens the commenter's profile, 2 opens the profile of the user that the comment replied
	 * to, and 3 asks before deleting.
	 */
	private ResultListener commentListener = new ResultListener() {
		@Override
		public void onResult(final int eventModel, Object data) {
			if (eventModel == 0) {
				CommentsInfo info = (CommentsInfo) data;
				if (info != null) {
					replyToUserId = info.userid;
					replyToNickname = info.nickname;

					// Prefills "@nick:" with the cursor after it; the send handler later strips
					// this exact prefix, so the stored content holds only the reply text.
					String inputStr = "@" + replyToNickname + ":";
					inputEdit.setText(inputStr);
					inputEdit.setSelection(inputStr.length());
				}
			} else if (eventModel == 1) {
				CommentsInfo info = (CommentsInfo) data;
				if (info != null
						&& ConstellationUtils.isNotBlank(info.userid)) {
					ActivityLauncher.openFriendDetail(Dynamic_CommentsList.this,
							info.userid);
				}
			} else if (eventModel == 2) {
				CommentsInfo info = (CommentsInfo) data;
				if (info != null
						&& ConstellationUtils.isNotBlank(info.replyto_userid)) {
					Intent intent = new Intent(Dynamic_CommentsList.this,
							UserInfoDetailActivity.class);
					intent.putExtra("userid", info.replyto_userid);
					Dynamic_CommentsList.this.startActivityWithAnim(intent);
				}
			} else if (eventModel == 3) {
				final CommentsInfo info = (CommentsInfo) data;
				if (info != null) {
					final String commentId = info.getId();
					CustomizeDialog2 dialog = new CustomizeDialog2(
							Dynamic_CommentsList.this);
					dialog.setTitle("温馨提醒");
					dialog.setMessageLeft("确定删除此条评论吗？");
					dialog.setCancelable(true);
					dialog.setButtonTexts("确定", "取消", null);
					dialog.configureButtons(CustomzieHelp.DialogType.ok_cancel,
							new CustomizeDialog2.OnPickListener() {

								@Override
								public void onPick(CustomzieHelp.DialogPick pickType,
										CustomizeDialog2 thisDialogs) {
									// Only the ok pick deletes, and a blank comment id returns
									// before any request is made.
									if (CustomzieHelp.DialogPick.ok.equals(pickType)) {
										// 确定删除
										if (!ConstellationUtils
												.isNotBlank(commentId)) {
											return;
										}
										RequestParams params = new RequestParams(
												"http://api.example/comment_delete.php");
										HttpHelper
												.applyDefaultHeaders(params);
										params.addBodyParameter("comment_id",
												commentId);
										x.http().get(
												params,
												new Callback.CommonCallback<String>() {
													@Override
													public void onSuccess(
															String result) {
														if (ConstellationUtils
																.isNotBlank(result)) {
															JSONObject docsss = JsonHelper
																	.parseObject(result);
															final int code = JsonHelper
																	.optInt(docsss,
																			"errno",
																			-1);// 0正常其他失败
															// Only errno 0 changes local state. Any other code,
															// or a blank body, leaves the list as it is, and a
															// network error only goes to
															// HttpHelper.getErrorCode, with no toast.
															if (code == 0) {
																// 删除成功后刷新数据
																if (comments != null
																		&& comments
																				.size() > 0) {
																	int size = comments
																			.size();
																	CommentsInfo temp = null;
																	// Removes the first entry whose id matches and stops
																	// at once, so the shift in indices after the removal
																	// never matters. When a match is found, temp is the
																	// removed entry, and it is what the event-3
																	// broadcast carries.
																	for (int i = 0; i < size; i++) {
																		temp = comments
																				.get(i);
																		if (temp != null
																				&& temp.getId()
																						.equals(commentId)) {
																			try {
																				comments.remove(i);
																			} catch (Exception e) {
																				e.printStackTrace();
																			}
																			break;
																		}
																	}
																	// The count drops by one but never below 0: "5"
																	// becomes "4", and "0" stays "0". It is broadcast
																	// only when the string changes, so null or "abc"
																	// becomes "0" and is broadcast.
																	int temp_count = 0;
																	try {
																		temp_count = Integer.valueOf(commentCount);
																	} catch (Exception e) {
																	}
																	if (temp_count > 0) {
																		temp_count -= 1;
																	}
																	String temp_com = String
																			.valueOf(temp_count);
																	if (!temp_com
																			.equals(commentCount)) {
																		commentCount = temp_com;
																		broadcastCommentCount(String
																				.valueOf(commentCount));
																	}
																	broadcastCommentEvent(
																			temp,
																			3);
																	if (adapter != null) {
																		adapter.setData(comments);
																	}
																	// The empty view appears only when the deletion
																	// leaves no entries.
																	if (comments.size() == 0) {
																		setEmptyLayoutVisible(1);
																	}
																}
															}
														}
													}

													@Override
													public void onError(
															Throwable ex,
															boolean isOnCallback) {
														HttpHelper.getErrorCode(ex);
													}

													@Override
													public void onCancelled(
															Callback.CancelledException cex) {
													}

													@Override
													public void onFinished() {
													}
												});

									}
								}
							});
					dialog.show();
				}
			}

		}

		@Override
		public void onResultWithArgs(int eventModel, Object data, Object arg1,
				Object arg2) {
		}
	};

	/**
	 * 点击事件
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.leftButton:// 返回
				finish();
				break;
			case R.id.sendbutton:// 发送评论
				String content = inputEdit.getText().toString();
				// Blank input does nothing. The TextWatcher enables the button for any text, even
				// spaces alone, so this check is the real guard.
				if (ConstellationUtils.isNotBlank(content)) {
					if (!sending) {
						sending = true;
						pendingContent = "";

						// Tries the full "@nick:" prefix first, then plain "@nick"; replace
						// removes every occurrence. Example: "@nick:hello" is posted as "hello".
						// If stripping leaves nothing, as with input "@nick:" alone, the raw input
						// is posted.
						if (ConstellationUtils
								.isNotBlank(replyToNickname)
								&& content.indexOf("@" + replyToNickname + ":") >= 0) {
							pendingContent = content.replace("@"
									+ replyToNickname + ":", "");
						} else if (ConstellationUtils
								.isNotBlank(replyToNickname)
								&& content.indexOf("@" + replyToNickname) >= 0) {
							pendingContent = content.replace("@" + replyToNickname,
									"");
						}

						if (ConstellationUtils.isBlank(pendingContent)) {
							pendingContent = content;
						}

						// 同步到服务器
						RequestParams params = new RequestParams(
								"http://api.example/comment_publish.php");
						HttpHelper.applyDefaultHeaders(params);

						params.addBodyParameter("blog_id", blogId);
						params.addBodyParameter("content", pendingContent);
						// For a plain comment this is null or empty, because the reply fields are
						// cleared after each successful send.
						params.addBodyParameter("replyto_userid", replyToUserId);
						x.http().post(params, new Callback.CommonCallback<String>() {

							@Override
							public void onCancelled(Callback.CancelledException ex) {
								sending = false;
							}

							@Override
							public void onError(Throwable ex, boolean isOnCallback) {
								// A transport failure shows failure toast (1); sending is cleared
								// in onFinished.
								HttpHelper.getErrorCode(ex);
								getToastHelper(Boolean.valueOf(true)).setEnabled(true);
								getToastHelper(Boolean.valueOf(true)).setText("发送失败(1)")
										.show(3);
							}

							@Override
							public void onFinished() {
								sending = false;
							}

							@Override
							public void onSuccess(String result) {
								sending = false;
								if (ConstellationUtils.isNotBlank(result)) {
									JSONObject docsss = JsonHelper.parseObject(result);
									int code = JsonHelper.optInt(docsss, "errno", -1);// 0正常其他失败
									String errorMessage = JsonHelper.optString(docsss,
											"content", null);
									// On success the entry is built locally from the server's
									// comment_id and dateline plus the user's profile fields read
									// in onCreate, and put at the top instead of reloading the
									// list. If userInfo was null there, those profile fields are
									// null.
									if (code == 0) {
										String strId = JsonHelper.optString(docsss,
												"comment_id", null);
										String strTime = JsonHelper.optString(docsss,
												"dateline", null);

										CommentsInfo info = new CommentsInfo();
										info.id = strId;
										info.content = pendingContent;
										info.userid = myUserId;
										info.nickname = myNickname;
										info.avatar = myAvatar;
										info.avatar_verify = myAvatarVerify;
										info.vip_level = myVipLevel;
										info.replyto_userid = replyToUserId;
										info.replyto_nickname = replyToNickname;
										info.dateline = strTime;
										info.blog_id = blogId;

										if (comments != null) {
											comments.add(0, info);
										}
										if (inputEdit != null) {
											inputEdit.setText("");
										}

										// Parses the count and adds one, so null or non-numeric
										// text becomes "1" and "7" becomes "8".
										int temp_comment = 0;
										try {
											temp_comment = Integer.valueOf(commentCount);
										} catch (Exception e) {
										}
										temp_comment += 1;
										commentCount = String.valueOf(temp_comment);
										broadcastCommentCount(commentCount);
										broadcastCommentEvent(info, 2);

										if (adapter != null) {
											adapter.setData(comments);
										}

										// Resetting the reply state makes the next post a plain
										// comment. The extra broadcast that follows is a separate
										// action with no extras.
										replyToNickname = "";
										replyToUserId = "";
										pendingContent = "";
										setEmptyLayoutVisible(0);// 隐藏空白页
										sendBroadcast(new Intent(
												"com.evnelix.seng.blog.gift.action"));
									} else if (ConstellationUtils
											.isNotBlank(errorMessage)) {
										getToastHelper(Boolean.valueOf(true)).setEnabled(true);
										getToastHelper(Boolean.valueOf(true)).setText(
												"发送失败:(" + errorMessage + ")").show(3);
									} else {
										getToastHelper(Boolean.valueOf(true)).setEnabled(true);
										getToastHelper(Boolean.valueOf(true)).setText("发送失败(2)")
										.show(3);
									}
								}

							}

						});
					}
				}
				break;
			// Tapping the empty view reloads from page 0 with the refresh indicator shown.
			case R.id.ll_null_layout:// 重新加载
				if (pullToRefreshList != null) {
					pullToRefreshList.setRefreshing(true);
				}
				loadComments(0);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comments_list);
		// 初始化数据信息
		Intent intent = getIntent();
		// "dy_id" is the post id used in every request and as the cache key. "dy_uid" is the post
		// owner, passed to the adapter.
		blogId = intent.getStringExtra("dy_id");
		commentCount = intent.getStringExtra("dy_comments");
		blogUserId = intent.getStringExtra("dy_uid");
		myUserId = SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid");
		if (ApplicationBase.userInfo != null) {
			myNickname = ApplicationBase.userInfo.getNickname();
			myAvatar = ApplicationBase.userInfo.getAvatar();
			myAvatarVerify = ApplicationBase.userInfo.getAvatar_verify();
			myVipLevel = ApplicationBase.userInfo.getVip_level();
		}
		// 初始化Title
		((TextView) findViewById(R.id.titleTextView))
				.setText(R.string.dynampic_comments);
		leftButton = (Button) findViewById(R.id.leftButton);
		sendButton = (Button) findViewById(R.id.sendbutton);
		// The send button starts unclickable with the idle background; the TextWatcher below
		// switches it as text appears or is cleared.
		sendButton.setClickable(false);
		sendButton.setPressed(false);
		sendButton.setBackgroundResource(R.drawable.ms_dynamic_comment_button01);
		leftButton.setOnClickListener(clickListener);
		sendButton.setOnClickListener(clickListener);
		inputEdit = (EditText) findViewById(R.id.et_input_text);
		emptyLayout = (ScrollView) findViewById(R.id.ll_null_layout);
		emptyLayout.setVisibility(View.GONE);
		emptyLayout.setOnClickListener(clickListener);
		// 设置评论输入框监听（判断发送状态）
		inputEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s != null && s.length() > 0) {
					sendButton.setClickable(true);
					sendButton.setPressed(true);
					sendButton.setBackgroundResource(R.drawable.btn_dynamic_comment_send_bg);
				} else {
					sendButton.setClickable(false);
					sendButton.setPressed(false);
					sendButton
							.setBackgroundResource(R.drawable.ms_dynamic_comment_button01);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		progressBar = (RefreshLoadProcessBar) findViewById(R.id.rlp_progress_bar);
		// Visible until a list request ends; every loadComments callback hides it.
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setText("正在加载...");

		pullToRefreshList = (PullToRefreshListView) findViewById(R.id.lv_comments_list);
		listView = pullToRefreshList.getRefreshableView();
		pullToRefreshList.enablePullToRefresh();
		pullToRefreshList.setOnRefreshListener(pullListener);
		// BOTH turns on both pull directions, which pullListener maps to a reload and to the next
		// page.
		pullToRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
		// Built before the adapter so that both hold the same list.
		comments = new LinkedList<CommentsInfo>();
		adapter = new CommentsListAdapter(this, blogUserId, comments, commentListener);
		listView.setAdapter(adapter);
		listView.setCacheColorHint(0);
		listView.setDivider(null);
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the keyboard while the list is dragged. Returning false lets the list
				// still handle the touch and scroll.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					setSoftInputHide(inputEdit);// 滚动隐藏输入法
				}
				return false;
			}
		});
		/**
		 * 优先提示离线数据
		 */
		handleCommentsResponse(null, null, 0);
		/**
		 * 从服务器请求数据
		 */
		if (NetworkUtils.isNetworkAvailable()) {
			// Only when the network is available; otherwise the cached first page is all that is
			// shown.
			loadComments(0);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	final void setSoftInputHide(View view) {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Any pos other than 0 keeps pageIndex. The offset is pageIndex*20 with a limit of 20, so
	 * after two non-empty server pages a pull-up asks for items 40 to 59. The returned handle is
	 * kept so that onDestroy can cancel it.
	 */
	private void loadComments(int pos) {
		RequestParams params = new RequestParams(
				"http://api.example/comment_list.php");
		HttpHelper.applyDefaultHeaders(params);

		params.addBodyParameter("blog_id", blogId);
		if (pos == 0) {
			pageIndex = pos;
		}
		params.addBodyParameter("offset", String.valueOf(pageIndex * 20));
		params.addBodyParameter("limit", "20");

		requestCancelable = x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				if (ConstellationUtils.isNotBlank(result)) {
					JSONObject json = JsonHelper.parseObject(result);
					if (json != null) {
						if (json.optInt("errno") == 0) {
							// Static flag on PullToRefreshListView: 2 marks a server result here,
							// and every other outcome sets 1.
							PullToRefreshListView.pagingState = 2;// 标记为服务请求结果
							// Only the first page is cached. The raw body is stored in the
							// "dynamic_list_id" preferences under the blog id, and onCreate shows
							// it before the network answers; commit writes it synchronously.
							if (pageIndex == 0) {
								String id = blogId;
								SharedPreferences p = ApplicationBase.instance.getSharedPreferences(
										"dynamic_list_id", 0);
								if (p != null) {
									SharedPreferences.Editor e = p.edit();
									e.putString(id, result);
									e.commit();
								}
							}
							// Type 1 marks server data, which lets handleCommentsResponse update
							// the count and advance pageIndex.
							handleCommentsResponse(result, json, 1);
						}else{
							PullToRefreshListView.pagingState = 1;
						}
					}else{
						PullToRefreshListView.pagingState = 1;
					}
				}else{
					PullToRefreshListView.pagingState = 1;
				}
				loading = false;
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
				if (pullToRefreshList != null) {
					// The last-updated label shows the current time as month-day hour:minute.
					long renew = System.currentTimeMillis();
					String label = renew == 0 ? ""
							: dateFormat.format(new Date(renew));
					pullToRefreshList.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					pullToRefreshList.onRefreshComplete();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				loading = false;
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
				if (pullToRefreshList != null) {
					long renew = System.currentTimeMillis();
					String label = renew == 0 ? ""
							: dateFormat.format(new Date(renew));
					pullToRefreshList.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					pullToRefreshList.onRefreshComplete();
				}
				// After a failed reload, the empty view appears only if the last parsed page had
				// no items. So a cached list stays visible, while a screen with nothing cached
				// shows the reload view.
				if (pageIndex == 0) {
					setEmptyLayoutVisible(lastPageCount == 0 ? 1 : 0);
				}
				PullToRefreshListView.pagingState = 1;
				HttpHelper.getErrorCode(ex);//Http请求出现异常
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				PullToRefreshListView.pagingState = 1;
				loading = false;
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
				if (pullToRefreshList != null) {
					long renew = System.currentTimeMillis();
					String label = renew == 0 ? ""
							: dateFormat.format(new Date(renew));
					pullToRefreshList.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					pullToRefreshList.onRefreshComplete();
				}
			}

			@Override
			public void onFinished() {
				// The same cleanup is repeated here so that it runs whatever the outcome.
				PullToRefreshListView.pagingState = 1;
				loading = false;
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
				if (pullToRefreshList != null) {
					long renew = System.currentTimeMillis();
					String label = renew == 0 ? ""
							: dateFormat.format(new Date(renew));
					pullToRefreshList.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					pullToRefreshList.onRefreshComplete();
				}
			}
		});
	}

	/**
	 * 处理评论列表返回结果
	 */
	private void handleCommentsResponse(String json, JSONObject JsonObject, int type) {
		// A null or blank body at page 0 falls back to the cached first page for this blog. This
		// is the onCreate path; type stays 0 there, so cached data never changes the count or
		// pageIndex.
		if(ConstellationUtils.isBlank(json) && pageIndex == 0){
			String blogId = this.blogId;
			SharedPreferences p = ApplicationBase.instance.getSharedPreferences("dynamic_list_id", 0);
			json = "";
			if(p != null){
				json = p.getString(blogId, "");
			}
		}
		// Still blank means nothing is cached, so nothing changes and lastPageCount keeps its
		// value.
		if (!ConstellationUtils.isBlank(json)) {
			boolean isClear = false;
			// A page-0 result replaces the list, and later pages append to it.
			if (pageIndex == 0) {
				isClear = true;
			}
			JSONObject data = JsonObject;
			if (data == null) {
				data = JsonHelper.parseObject(json);
			}
			if (type == 1) {
				// The server's count replaces commentCount and is broadcast only when the string
				// differs.
				String temp_comment = data.optString("count");
				if (ConstellationUtils.isNotBlank(temp_comment)
						&& !temp_comment.equals(commentCount)) {
					commentCount = temp_comment;
					broadcastCommentCount(String.valueOf(commentCount));
				}
			}
			JSONArray comments_data = data.optJSONArray("data");
			if (comments_data != null) {
				// This counts raw array entries, including ones skipped below for a blank id.
				lastPageCount = comments_data.length();
				if (lastPageCount > 0) {
					// 有数据则分页索引+1
					if (type == 1) {
						pageIndex = pageIndex + 1;
					}
					// The list is cleared only now that the new page is known to have items, so a
					// page-0 result with items never leaves a stale list underneath.
					if (isClear && comments != null){
						try {
							comments.clear();
						} catch (Exception e) {}
					}
					

					JSONObject comments_item;
					for (int i = 0; i < lastPageCount; i++) {
						comments_item = comments_data.optJSONObject(i);
						if (comments_item != null) {
							CommentsInfo info = new CommentsInfo();
							info.id = comments_item.optString("id");
							// Entries without an id are skipped; blog_id is filled from this
							// screen and not from the item.
							if (ConstellationUtils.isNotBlank(info.id)) {
								info.content = comments_item
										.optString("content");
								info.userid = comments_item
										.optString("userid");
								info.avatar = comments_item
										.optString("avatar");
								info.nickname = comments_item
										.optString("nickname");
								info.avatar_verify = comments_item
										.optString("avatar_verify");
								info.vip_level = comments_item
										.optString("vip_level");
								info.replyto_userid = comments_item
										.optString("replyto_userid");
								info.replyto_nickname = comments_item
										.optString("replyto_nickname");
								info.dateline = comments_item
										.optString("dateline");
								info.blog_id = blogId;

								comments.add(info);
							}
						}
					}
					setEmptyLayoutVisible(0);// 隐藏空白页
					// The adapter is updated through handler2, which posts setData as a message to
					// the thread that created the activity.
					handler2.sendEmptyMessage(1);
				} else {
					// An empty page matters only at page 0. An empty server page clears the list
					// and refreshes the adapter, an empty cached page only shows the empty view,
					// and an empty later page changes nothing, so the next pull-up repeats the
					// same offset.
					if (pageIndex == 0) {
						if (type == 1) {
							if (isClear && comments != null) {
								try {
									comments.clear();
								} catch (Exception e) {}
							}
							handler2.sendEmptyMessage(1);
						}
						setEmptyLayoutVisible(1);// 显示空白页
					}
				}
			}
		}
	}

	/**
	 * 设置空评论页面是否可见
	 * 
	 * @param type
	 *            [可见类型 0 为不可见，1 为可见]
	 */
	final void setEmptyLayoutVisible(final int type) {
		// Type 0 hides the view and any other value shows it.
		if (emptyLayout != null) {
			emptyLayout.setVisibility(type == 0 ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Event tag 2 is sent after a comment is added and 3 after one is deleted, with the entry as
	 * the "blog_info" extra. A null entry sends nothing.
	 */
	private void broadcastCommentEvent(final CommentsInfo info,
			final int eventType) {
		if (info != null) {
			Intent intent = new Intent("com.evnelix.dynamic.details.action");
			intent.putExtra("event_tag", eventType);
			intent.putExtra("blog_info", info);
			sendBroadcast(intent);
		}
	}

	/**
	 * Uses the same action as the comment events with event tag 1, so receivers tell them apart by
	 * "event_tag".
	 */
	private void broadcastCommentCount(String comment_count) {
		Intent intent = new Intent("com.evnelix.dynamic.details.action");
		intent.putExtra("event_tag", 1);
		intent.putExtra("dynamic_nums", comment_count);
		sendBroadcast(intent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		// The first press of back finishes the activity and returns false; repeated back events
		// and all other keys go to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Message 1 pushes the current comments list to the adapter; other message codes are ignored.
	 */
	Handler handler2 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (adapter != null) {
					adapter.setData(comments);
				}
				break;

			default:
				break;
			}
		}

	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		blogId = null;
		inputEdit = null;
		leftButton = null;
		sendButton = null;
		pageIndex = 0;
		listView = null;
		adapter = null;
		pullToRefreshList = null;
		loading = false;
		comments = null;
		pendingContent = null;
		progressBar = null;
		// Cancels the last list request if it is still running. The list callbacks check
		// progressBar and pullToRefreshList for null because those fields are cleared here.
		if (requestCancelable != null && !requestCancelable.isCancelled()) {
			requestCancelable.cancel();
		}
		requestCancelable = null;
	}
}
