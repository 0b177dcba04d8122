/*
 * Shows a feed of posts in two tabs: a "hot" list that is cached in shared preferences, and a
 * "new" list that starts with this account's own unfinished uploads. Paging, filter changes and
 * tab switches all reset or advance pageOffset and start a BlogPageTask through releaseWakeLock.
 * The page result comes back through the TaskCallback onResult, and sortType decides whether it
 * lands in hotBlogs or newBlogs. Row actions arrive through eventListener and record selectedBlog
 * and selectedIndex. The broadcast receiver later uses those fields to patch entries after a gift
 * or an upload finishes.
 */
package com.evnelix.dynamic.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.R;
import com.evnelix.chat.activity.GiftShopActivity;
import com.evnelix.common.CommonHelper;
import com.evnelix.common.callback.ResultListener;
import com.evnelix.common.dialog.CustomizeDialog2;
import com.evnelix.common.dialog.CustomzieHelp;
import com.evnelix.common.dialog.DialogMenuItem;
import com.evnelix.common.dialog.MenuDialog;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.common.view.pulltorefresh.library.PullToRefreshBase;
import com.evnelix.common.view.pulltorefresh.library.PullToRefreshListView;
import com.evnelix.control.toast.DialogUtil;
import com.evnelix.control.init.ActivityLauncher;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.init.SharedPrefsHelper;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.control.util.ToastUtil;
import com.evnelix.dynamic.adapter.BlogListAdapter;
import com.evnelix.dynamic.async.BlogDataTask;
import com.evnelix.dynamic.async.BlogPageTask;
import com.evnelix.dynamic.async.FetchTextTask;
import com.evnelix.dynamic.db.TaskBlogDb;
import com.evnelix.dynamic.db.UserTaskDb;
import com.evnelix.dynamic.entity.BlogEntity;
import com.evnelix.dynamic.entity.BlogImageEntity;
import com.evnelix.dynamic.entity.BlogPermHolder;
import com.evnelix.dynamic.entity.TaskEntity;
import com.evnelix.dynamic.parser.BlogJsonParser;
import com.evnelix.model.net.HttpHelper;
import com.evnelix.model.net.NetworkUtils;
import com.evnelix.model.net.json.JsonHelper;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.privatevideos.adapter.PrivateVideosAdapter;
import com.evnelix.view.BaseActivity;
import com.evnelix.view.activity.SetHelpActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 动态页面
 */
public class DynamicActivity extends BaseActivity implements TaskCallback {
    
    /**
     * Offset of the next page to request. It is reset to 0 by tab switches, filter picks and
     * pull-down, and it grows by 20 after each non-blank page reply, so loads ask for offsets 0,
     * 20, 40 and so on.
     */
    int pageOffset = 0;
    
    /**
     * Sent as the page size to BlogPageTask. onResult advances the offset by the literal 20, which
     * matches this value.
     */
    private int pageSize = 20;
    
    /**
     * Set from the filter menu: "0" for all, "1" for the men-only item and "2" for the women-only
     * item.
     */
    String genderFilter = "0";
    
    /**
     * Passed as the first BlogPageTask argument. Nothing in this class changes it from the empty
     * string.
     */
    private String keyword = "";
    
    /**
     * Either "hot" or "new". It selects which list and adapter take page results, gift refreshes
     * and info-update broadcasts, and the value sent as "type" to the detail screen.
     */
    String sortType = "hot";
    
    /**
     * Passed as the fourth BlogPageTask argument. Nothing in this class changes it from the empty
     * string.
     */
    private String tag = "";
    
    /** 精华列表 **/
    public static List<BlogEntity> hotBlogs = new ArrayList<BlogEntity>();
    
    /** 最新列表 **/
    public static List<BlogEntity> newBlogs = new ArrayList<BlogEntity>();
    
    /** 精华列表Adapter **/
    BlogListAdapter hotAdapter = null;
    
    /** 最新列表Adapter **/
    BlogListAdapter newAdapter = null;
    
    /**
     * Left title button. It opens the filter menu, and its text reflects the chosen filter.
     */
    Button filterButton;
    
    /**
     * Parsed posting permission. The right button reads its perm value to choose between the help
     * page and the composer.
     */
    private BlogPermHolder blogPermission = null;
    
    /**
     * Placeholder posts rebuilt from the local task databases by loadPendingBlogs, then placed at
     * the head of newBlogs.
     */
    private List<BlogEntity> pendingBlogs = new ArrayList<BlogEntity>();
    
    /**
     * Registered in onCreate and unregistered in onDestroy. It reacts to the five actions added to
     * the filter there, and each action patches or reloads the lists in place.
     */
    BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            // After a gift is sent, refetches the selected post's detail and writes it back at the
            // captured index. This only runs if a row was selected through the gift, comment or
            // profile events, which set selectedIndex.
            if (intent.getAction().equals("com.evnelix.seng.blog.gift.action")) {
                if (selectedIndex != -1 && selectedBlog != null) {
                    RequestParams params = new RequestParams("http://service.example/blog_detail.php");
                    HttpHelper.applyDefaultHeaders(params);
                    params.addBodyParameter("blog_id", selectedBlog.getId());
                    params.setCacheMaxAge(0L);
                    // Copies the index before the request starts, so the reply writes to the row
                    // that was selected when the request began, even if selectedIndex changes
                    // before it arrives.
                    final int index = selectedIndex;
                    requestHandle = x.http().get(params, new Callback.CommonCallback<String>() {
                        
                        @Override
                        public void onSuccess(String result) {
                            if (ConstellationUtils.isNotBlank(result)) {
                                JSONObject json = JsonHelper.parseObject(result);
                                // Replaces the row only when the reply has errno 0. The whole
                                // reply body is then parsed as a BlogEntity.
                                if (json != null && json.optInt("errno") == 0) {
                                    if (result != null) {
                                        BlogEntity blog =
                                                CommonHelper.gson.fromJson(result, new TypeToken<BlogEntity>() {}.getType());
                                        if (blog != null) {
                                            // The reply goes into whichever tab is showing when it
                                            // arrives.
                                            if (sortType.equals("hot")) {
                                                hotBlogs.set(index, blog);
                                                hotAdapter.notifyDataSetChanged();
                                            } else {
                                                newBlogs.set(index, blog);
                                                newAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        
                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            // The error code is computed but not used. A failed refresh leaves the
                            // row unchanged.
                            HttpHelper.getErrorCode(ex);
                        }
                        
                        @Override
                        public void onCancelled(Callback.CancelledException cex) {
                            
                        }
                        
                        @Override
                        public void onFinished() {
                            
                        }
                    });
                }
            } else if (intent.getAction().equals("com.evnelix.sendblog.action")) {
                // A new post was sent, so the view switches to the "new" tab, reloads pending
                // uploads and requests page 0.
                initTitleBar();
            } else if (intent.getAction().equals("com.evnelix.sendblog.fail.action")) {
                // On upload failure, marks the matching row in newBlogs with status 2 (failed) so
                // the adapter can offer a resend. Only the first row with that id is changed.
                String taskId = intent.getStringExtra("blogid");
                AppLogs.logError("=====失败taskId=====" + taskId);
                if (!ConstellationUtils.isNotBlank(taskId) || newBlogs == null) {
                    return;
                }
                for (int i = 0; i < newBlogs.size(); i++) {
                    BlogEntity blogEntity = newBlogs.get(i);
                    AppLogs.logError("=====失败 entity.getId()=====" + blogEntity.getId());
                    if (blogEntity != null && blogEntity.getId().equals(taskId)) {
                        blogEntity.setIsUploadSuccess(2);
                        newBlogs.set(i, blogEntity);
                        newAdapter.setItem(i, blogEntity);
                        newAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            } else if (intent.getAction().equals("com.evnelix.sendblog.success.action")) {
                String taskId = intent.getStringExtra("taskId");
                if (!ConstellationUtils.isNotBlank(taskId)) {
                    return;
                }
                // o_index 1 drops the placeholder row. Any other value swaps in the published
                // entity carried as the "blogEntity" extra at the same position.
                int o_index = intent.getIntExtra("o_index", 0);
                if (o_index == 1) {
                    for (int i = 0; i < newBlogs.size(); i++) {
                        BlogEntity blogEntity = newBlogs.get(i);
                        if (blogEntity != null && blogEntity.getId().equals(taskId)) {
                            newBlogs.remove(i);
                            break;
                        }
                    }
                    newAdapter.notifyDataSetChanged();
                } else {
                    BlogEntity blogEntity = (BlogEntity) intent.getSerializableExtra("blogEntity");
                    
                    for (int i = 0; i < newBlogs.size(); i++) {
                        if (newBlogs.get(i).getId().equals(taskId)) {
                            newBlogs.set(i, blogEntity);
                            newAdapter.setItem(i, blogEntity);
                            break;
                        }
                    }
                }
            } else if (intent.getAction().equals("com.evnelix.update.blog.info.action")) {
                // Only redraws the visible tab's adapter. The adapter null checks cover the case
                // where the "new" adapter has not been built yet.
                if (sortType.equals("hot")) {
                    if (hotAdapter != null) {
                        hotAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (newAdapter != null) {
                        newAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };
    
    /**
     * Inner list of blogListView. The adapter is swapped on it each time the tab changes.
     */
    private ListView listView;
    
    /** 选择 **/
    private int selectedIndex = -1;
    
    /**
     * Post chosen by the last row event. The gift refresh, the delete confirmation and the what ==
     * 2 result in onResult all read it.
     */
    BlogEntity selectedBlog;
    
    /**
     * Row callbacks from BlogListAdapter. eventModel selects the action, ob1 is the post, and ob2
     * is its row position where the action needs it.
     */
    ResultListener eventListener = new ResultListener() {
        
        @Override
        public void onResultWithArgs(int eventModel, Object ob1, Object ob2, Object ob3) {
            // 礼物
            if (eventModel == 101) {
                selectedBlog = (BlogEntity) ob1;
                // Remembered so that the gift broadcast handled by actionReceiver can refresh this
                // row once the gift shop reports back.
                selectedIndex = (Integer) ob2;
                Intent lastintent = new Intent(DynamicActivity.this, GiftShopActivity.class);
                lastintent.putExtra("userId", selectedBlog.getUserid());
                lastintent.putExtra("blogId", selectedBlog.getId());
                startActivity(lastintent);
            }
            
            // 分享
            if (eventModel == 102) {
                PrivateVideosAdapter.share(DynamicActivity.this, (BlogEntity) ob1);
            }
            
            // comments
            if (eventModel == 103) {
                selectedBlog = (BlogEntity) ob1;
                selectedIndex = (Integer) ob2;
                Intent itent = new Intent(DynamicActivity.this, Dynamic_CommentsList.class);
                itent.putExtra("dy_id", selectedBlog.getId());
                itent.putExtra("dy_comments", selectedBlog.getComments());
                itent.putExtra("dy_uid", selectedBlog.getUserid());
                startActivity(itent);
            }
            
            // delete
            if (eventModel == 104) {
                // Delete asks for confirmation first. Published posts (status 0) are deleted
                // through FetchTextTask, and the what == 2 branch of onResult removes them once
                // errno is 0.
                selectedBlog = (BlogEntity) ob1;
                final String blogId = selectedBlog.getId();
                CustomizeDialog2 dialog = new CustomizeDialog2(DynamicActivity.this);
                dialog.setTitle("温馨提示");
                dialog.setMessageLeft("确定删除吗？");
                dialog.setCancelable(true);
                dialog.setButtonTexts("确定", "取消", null);
                dialog.configureButtons(CustomzieHelp.DialogType.ok_cancel, new CustomizeDialog2.OnPickListener() {
                    
                    @Override
                    public void onPick(CustomzieHelp.DialogPick choice, CustomizeDialog2 dialog) {
                        if (CustomzieHelp.DialogPick.ok.equals(choice)) {
                            if (selectedBlog.getIsUploadSuccess() == 0) {
                                FetchTextTask desTask = new FetchTextTask(DynamicActivity.this);
                                desTask.execute(blogId);
                            } else {
                                // Posts not yet published exist only locally. They are looked up
                                // in both task databases for the current user id, then removed
                                // from whichever list holds them, without a server call.
                                UserTaskDb task_db = UserTaskDb.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid"));
                                TaskBlogDb tb_db = TaskBlogDb.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid"));
                                task_db.hasTask(selectedBlog.getId());
                                tb_db.hasTaskBlog(selectedBlog.getId());
                                if (hotBlogs.contains(selectedBlog)) {
                                    hotBlogs.remove(selectedBlog);
                                    hotAdapter.notifyDataSetChanged();
                                }
                                if (newBlogs.contains(selectedBlog)) {
                                    newBlogs.remove(selectedBlog);
                                    newAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                });
                dialog.show();
            }
            // 重发
            if (eventModel == 105) {
                BlogEntity blog = (BlogEntity) ob1;
                int position = (Integer) ob2;
                // Resend asks the upload service, through a broadcast with event_tag 10 and the
                // post id, to retry. The row is then shown as uploading (status 1). The position
                // is assumed to index newBlogs.
                Intent intentBroad = new Intent("com.evnelix.IICallService.nofince");
                intentBroad.putExtra("event_tag", 10);
                intentBroad.putExtra("blogTaskId", "" + blog.getId());
                ApplicationBase.instance.sendBroadcast(intentBroad);
                newBlogs.get(position).setIsUploadSuccess(1);
                newAdapter.notifyDataSetChanged();
            }
            if (eventModel == 106) {
                selectedBlog = (BlogEntity) ob1;
                selectedIndex = (Integer) ob2;
                ActivityLauncher.openFriendDetail(DynamicActivity.this, selectedBlog.getUserid());
            }
        }
        
        @Override
        public void onResult(int eventModel, Object ob) {
        
        }
    };
    
    /**
     * Shows the cached hot page first, then starts the permission and first-page tasks. It
     * registers the receiver and finally fills newBlogs from pending uploads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog_layout);
        setContentFitsSystemWindows(false);
        getTitleBar().setStatusBarTintEnabled(false);
        View statusBarTintView = findViewById(R.id.statusBarTintView);
        ViewGroup.LayoutParams params = statusBarTintView.getLayoutParams();
        // The tint view's height is the status bar height only while tinting is enabled. The call
        // just above disables tinting, so here the view gets height 0.
        params.height = getTitleBar().isStatusBarTintEnabled() ? getStatusBarHeight(this) : 0;
        statusBarTintView.setLayoutParams(params);
        BlogJsonParser jsonParser = new BlogJsonParser();
        hotBlogs = new ArrayList<BlogEntity>();
        // Restores the last hot page saved by onResult under "blogList", so the list has content
        // before the network reply. The adapter below is built on this new list object.
        hotBlogs = jsonParser.parseBlogList(SharedPrefsHelper.getString("blogList", ""));
        loadBlogPermission();
        filterButton = (Button) findViewById(R.id.leftButton);
        filterButton.setOnClickListener(clickListener);
        findViewById(R.id.rightButton).setOnClickListener(clickListener);
        findViewById(R.id.img_blog_title_one).setOnClickListener(clickListener);
        findViewById(R.id.img_blog_title_two).setOnClickListener(clickListener);
        blogListView = (PullToRefreshListView) findViewById(R.id.plv_blog_list);
        listView = (ListView) blogListView.getRefreshableView();
        blogListView.enablePullToRefresh();
        blogListView.setOnRefreshListener(refreshListener);
        // Only pull-from-start is enabled. Loading more is driven by loadMoreListener, which
        // changes the mode temporarily.
        blogListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        blogListView.setOnLastItemVisibleListener(loadMoreListener);
        hotAdapter = new BlogListAdapter(this, hotBlogs, eventListener);
        listView.setAdapter(hotAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BlogEntity blog = (BlogEntity) parent.getItemAtPosition(position);
                // Only published posts (status 0) open the detail screen. Rows still uploading or
                // failed show a toast instead.
                if (blog != null && blog.isUploadSuccess == 0) {
                    Intent intent = new Intent(DynamicActivity.this, Dynamic_Details_Activity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("entity", blog);
                    intent.putExtra("position", position);
                    if (sortType.equals("hot")) {
                        intent.putExtra("type", "hot");
                    } else {
                        intent.putExtra("type", "new");
                    }
                    startActivity(intent);
                } else {
                    ToastUtil.getInstance().updateText("动态暂未发布成功");
                }
            }
        });
        listView.setCacheColorHint(0);
        listView.setDivider(null);
        releaseWakeLock();
        IntentFilter acFilter = new IntentFilter();
        acFilter.addAction("com.evnelix.seng.blog.gift.action");
        acFilter.addAction("com.evnelix.update.blog.info.action");
        acFilter.addAction("com.evnelix.sendblog.action");
        acFilter.addAction("com.evnelix.sendblog.success.action");
        acFilter.addAction("com.evnelix.sendblog.fail.action");
        // From API 33 (TIRAMISU) a receiver must declare whether it is exported.
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from within this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(actionReceiver, acFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(actionReceiver, acFilter);
        }
        loadPendingBlogs();
    }
    
    /** 点击事件 **/
    View.OnClickListener clickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // Left button opens the gender filter, right button starts a new post, and the two
            // title images switch between the hot and new tabs.
            switch (v.getId()) {
                case R.id.leftButton:
                    final DynamicActivity activity = DynamicActivity.this;
                    ArrayList<DialogMenuItem> itemList = new ArrayList<DialogMenuItem>(4);
                    itemList.add(new DialogMenuItem(0, "只看女生"));
                    itemList.add(new DialogMenuItem(1, "只看男生"));
                    itemList.add(new DialogMenuItem(2, "查看全部"));
                    MenuDialog dialog = new MenuDialog(activity);
                    dialog.setTitle("筛选");
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setItemsFromArrayList(itemList);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setItemListener(new MenuDialog.ItemSelectListener() {
                        @Override
                        public void onItemSelected(int itemId, MenuDialog dialog) {
                            // Any pick resets the offset to 0 and reloads the current tab. The
                            // label then shows which filter is active.
                            if (sortType != "hot") {
                                newBlogs.clear();
                            }
                            switch (itemId) {
                                case 2: {
                                    activity.genderFilter = "0";
                                    pageOffset = 0;
                                    releaseWakeLock();
                                    filterButton.setText("搜索");
                                    break;
                                }
                                case 0: {
                                    activity.genderFilter = "2";
                                    pageOffset = 0;
                                    releaseWakeLock();
                                    filterButton.setText("搜索(女)");
                                    break;
                                }
                                case 1: {
                                    activity.genderFilter = "1";
                                    pageOffset = 0;
                                    releaseWakeLock();
                                    filterButton.setText("搜索(男)");
                                    break;
                                }
                            }
                        }
                    });
                    dialog.show();
                    break;
                case R.id.rightButton:
                    // Without a network, a toast is shown and nothing opens.
                    if (!NetworkUtils.isNetworkAvailable()) {
                        DialogUtil.showToast(DynamicActivity.this, null, "网络异常，请检查网络", 1);
                        return;
                    }
                    BlogJsonParser jsonParser = new BlogJsonParser();
                    // Decides from the cached permission first, while loadBlogPermission refreshes
                    // it in the background for the next tap.
                    blogPermission = BlogJsonParser.parseEntity(SharedPrefsHelper.getString("blogPerm", ""));
                    loadBlogPermission();
                    if (blogPermission != null && blogPermission.getBlogPerm() != null) {
                        // A perm value of "0" opens the help page at the URL supplied with the
                        // permission. Any other value, or no permission at all, opens the
                        // multi-picture composer.
                        if (blogPermission.getBlogPerm().getPerm().equals("0")) {
                            Intent intent = new Intent(DynamicActivity.this, SetHelpActivity.class);
                            intent.putExtra("url", blogPermission.getBlogPerm().getUrl());
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(DynamicActivity.this, Dynamic_Multipic_Activity.class);
                            intent.putExtra("tempindex", 0);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(DynamicActivity.this, Dynamic_Multipic_Activity.class);
                        intent.putExtra("tempindex", 0);
                        startActivity(intent);
                    }
                    
                    break;
                case R.id.img_blog_title_one:
                    findContentView();
                    break;
                case R.id.img_blog_title_two:
                    // As a pull to refresh does: the pending posts, then page 0 in place of the list.
                    initTitleBar();
                    break;
            }
        }
        
    };
    
    /**
     * Switches to the "new" tab. loadPendingBlogs runs first, so the placeholders are already in
     * newBlogs when removeGiftView builds the adapter and requests page 0.
     */
    public final void initTitleBar() {
        loadPendingBlogs();
        removeGiftView();
    }
    
    @Override
    public void finish() {
        super.finish();
    }
    
    @Override
    protected void onDestroy() {
        // Pairs the registration in onCreate, so the receiver stays live while the activity does.
        unregisterReceiver(actionReceiver);
        super.onDestroy();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    /**
     * Starts a page load for the current pageOffset. The result returns through onResult with what
     * == 0.
     */
    final void releaseWakeLock() {
        BlogPageTask blogPageTask = new BlogPageTask(this);
        blogPageTask.execute(keyword, String.valueOf(pageOffset), String.valueOf(pageSize), tag);
    }
    
    /**
     * Fetches the posting permission. The result returns through onResult with what == 1, which
     * saves it under "blogPerm".
     */
    private void loadBlogPermission() {
        BlogDataTask blogDataTask = new BlogDataTask(this);
        blogDataTask.execute();
    }
    
    /**
     * Switches to the hot tab, highlights its title image, rebinds a fresh adapter to hotBlogs and
     * reloads from offset 0.
     */
    public final void findContentView() {
        pageOffset = 0;
        findViewById(R.id.img_blog_title_one).setBackgroundResource(R.drawable.ms_dynamic_menu_bg01);
        findViewById(R.id.img_blog_title_two).setBackgroundResource(0);
        sortType = "hot";
        hotAdapter = new BlogListAdapter(DynamicActivity.this, hotBlogs, eventListener);
        listView.setAdapter(hotAdapter);
        releaseWakeLock();
    }
    
    /**
     * Switches to the new tab. It does not clear newBlogs, so the page 0 reply is appended after
     * whatever the list already holds, such as pending placeholders.
     */
    public final void removeGiftView() {
        sortType = "new";
        pageOffset = 0;
        findViewById(R.id.img_blog_title_one).setBackgroundResource(0);
        findViewById(R.id.img_blog_title_two).setBackgroundResource(R.drawable.ms_dynamic_menu_bg02);
        newAdapter = new BlogListAdapter(DynamicActivity.this, newBlogs, eventListener);
        listView.setAdapter(newAdapter);
        releaseWakeLock();
    }
    
    /**
     * Reaching the last row flips the list to pull-from-end and shows the footer spinner while the
     * next page loads. onResult sets the mode back to pull-from-start.
     */
    PullToRefreshBase.OnLastItemVisibleListener loadMoreListener = new PullToRefreshBase.OnLastItemVisibleListener() {
        
        @Override
        public void onLastItemVisible() {
            blogListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            blogListView.setRefreshing(true);
            releaseWakeLock();
        }
    };
    
    PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        
        // Page 0 reload. In the new tab, the list is emptied and refilled with pending uploads
        // before the request, because new-tab replies are only ever appended.
        @Override
        public void onPullDownToRefresh() {
            pageOffset = 0;
            if (sortType != "hot") {
                newBlogs.clear();
                loadPendingBlogs();
            }
            releaseWakeLock();
        }
        
        @Override
        public void onPullUpToRefresh() {
            
        }
    };
    
    private PullToRefreshListView blogListView;
    
    /**
     * Dispatches on what: 0 carries a feed page, 1 the posting permission and 2 the delete reply.
     * Each handler reads the payload from the "resultStr" entry.
     */
    @Override
    public final void onResult(int what, Map<String, Object> result) {
        if (what == 0) {
            String doc = (String) result.get("resultStr");
            if (!ConstellationUtils.isBlank(doc)) {
                BlogJsonParser jsonParser = new BlogJsonParser();
                List<BlogEntity> newblos = jsonParser.parseBlogList(doc);
                if (sortType.equals("hot")) {
                    // The first hot page replaces the list and is cached only when it has at least
                    // one post, so an empty reply keeps the old content. Later pages are appended.
                    if (pageOffset == 0) {
                        if (newblos != null && newblos.size() > 0) {
                            hotBlogs.clear();
                            hotBlogs.addAll(newblos);
                            SharedPrefsHelper.saveString("blogList", doc);
                        }
                    } else {
                        if (newblos != null) {
                            hotBlogs.addAll(newblos);
                        }
                    }
                    hotAdapter.notifyDataSetChanged();
                } else {
                    if (newblos != null && newblos.size() > 0) {
                        newBlogs.addAll(newblos);
                    }
                    newAdapter.notifyDataSetChanged();
                }
                // The offset moves on by 20 whenever the reply is not blank, even if it parsed to
                // no posts. For example, offset 40 becomes 60.
                pageOffset = pageOffset + 20;
                PullToRefreshListView.pagingState = 2;
            } else {
                PullToRefreshListView.pagingState = 1;
            }
            // Completes the refresh on both branches: it stamps the time in MM-dd HH:mm, hides the
            // spinner and restores pull-from-start after a load-more.
            long lastRefreshTime = System.currentTimeMillis();
            String updateLabel = 0L == lastRefreshTime ? "" : dateFormat.format(new Date(lastRefreshTime));
            blogListView.getLoadingLayoutProxy().setLastUpdatedLabel(updateLabel);
            blogListView.onRefreshComplete();
            blogListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else if (what == 1) {
            String doc = (String) result.get("resultStr");
            // Saved before parsing, so the right button can read it from preferences even after a
            // restart.
            SharedPrefsHelper.saveString("blogPerm", doc);
            BlogJsonParser jsonParser = new BlogJsonParser();
            blogPermission = BlogJsonParser.parseEntity(doc);
        } else if (what == 2) {
            String doc = (String) result.get("resultStr");
            if (!ConstellationUtils.isBlank(doc)) {
                JSONObject json = JsonHelper.parseObject(doc);
                if (json != null && json.has("errno")) {
                    try {
                        // Removes the selected post from both lists once the server reports errno
                        // 0. A missing or non-zero errno leaves the lists unchanged.
                        if (json.getInt("errno") == 0) {
                            if (hotBlogs.contains(selectedBlog)) {
                                hotBlogs.remove(selectedBlog);
                                hotAdapter.notifyDataSetChanged();
                            }
                            if (newBlogs.contains(selectedBlog)) {
                                newBlogs.remove(selectedBlog);
                                newAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    
    /**
     * Format for the "last updated" label set after each page load.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
    
    /**
     * Holds the latest gift-detail request started by actionReceiver.
     */
    private Callback.Cancelable requestHandle = null;
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // Back sends the home screen to the front instead of finishing, so the activity stays
        // alive. The key is reported as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 按返回键时
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
        
    }
    
    /**
     * Rebuilds newBlogs so that it holds only the current account's unfinished uploads, as
     * placeholder rows. Server pages are appended after them later.
     */
    private void loadPendingBlogs() {
        // 加载未做完的任务
        if (pendingBlogs != null) {
            pendingBlogs.clear();
        }
        if (newBlogs != null) {
            newBlogs.clear();
        }
        TaskBlogDb blogDb = TaskBlogDb.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid"));
        UserTaskDb taskDb = UserTaskDb.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid"));
        // Ids come from the task-blog database of the user id stored in preferences. An empty list
        // leaves newBlogs cleared.
        List<String> items = blogDb.listTaskBlogIds();
        if (items.size() > 0) {
            // Walks the ids from last to first and stops once i drops below 0. Ids [a, b] give
            // placeholders in the order b, a.
            for (int i = items.size() - 1; i < items.size(); i--) {
                if (i < 0) {
                    break;
                }
                List<TaskEntity> tasks = taskDb.listTasksByType(items.get(i));
                // An id with no stored tasks yields no placeholder.
                if (tasks.size() > 0) {
                    BlogEntity blog = new BlogEntity();
                    // Status starts at 1 (uploading). It becomes 2 (failed) if any task has an
                    // upload count of exactly 20.
                    int isUploadSuccess = 1;
                    for (int j = 0; j < tasks.size(); j++) {
                        TaskEntity task = tasks.get(j);
                        if (task.getIsSoundTask() != 1) {
                            if (task.getIsFirstBlog() == 1) {
                                new BlogImageEntity("", task.getTaskUploadPath());
                            } else {
                                new BlogImageEntity("", task.getTaskUploadPath());
                            }
                        }
                        if (task.getTaskUploadCount() == 20) {
                            isUploadSuccess = 2;
                        }
                    }
                    blog.setId(items.get(i));
                    /**
                     * 0 已发布，2 发布失败
                     */
                    blog.setIsUploadSuccess(isUploadSuccess);
                    // Placeholder rows take the signed-in user's profile with zero gifts and
                    // comments, so they render like the user's own fresh posts.
                    blog.setUserid(ApplicationBase.userInfo.getUserid());
                    blog.setAge(ApplicationBase.userInfo.getAge());
                    blog.setAvatar(ApplicationBase.userInfo.getAvatar());
                    blog.setNickname(ApplicationBase.userInfo.getNickname());
                    blog.setGender(ApplicationBase.userInfo.getGender());
                    blog.setGifts("0");
                    blog.setDateline("刚刚");
                    blog.setComments("0");
                    pendingBlogs.add(blog);
                }
            }
            if (pendingBlogs != null) {
                // Placed at index 0 so that pending posts appear above anything already in
                // newBlogs.
                newBlogs.addAll(0, pendingBlogs);
            }
        }
    }
}
