/*
 * Shows two visitor lists in a two-page ViewPager: page 0 for people who visited the user and page
 * 1 for people the user visited. Each list also has its own sign-voice playback. onCreate starts
 * two FetchVisitorsTask runs, and their results reach onResult. sendToHandler reposts them to
 * uiHandler, which fills the lists or shows the empty panel. A stored "isview_viewvistor"
 * preference equal to "1" unlocks opening profiles and seeing the page-1 list. Without it, a
 * dialog or the non-flag panel appears instead. Voice playback runs from itemActionListener
 * through loadSignSound, uiHandler message 2023, playVoice and playerListener, and back to
 * messages 25 and 26.
 */
package com.evnelix.view.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.milenex.audio.AudioStreamer;
import com.evnelix.R;
import com.evnelix.chat.adapter.VisitorAdapter;
import com.evnelix.common.callback.ResultListener;
import com.evnelix.common.circle.ImageDisplayer;
import com.evnelix.common.dialog.CustomizeDialog2;
import com.evnelix.common.dialog.CustomzieHelp;
import com.evnelix.common.event.AppEventHub;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.common.util.StoragePaths;
import com.evnelix.control.init.ActivityLauncher;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.init.SharedPrefsHelper;
import com.evnelix.control.tools.MediaManager;
import com.evnelix.control.util.SoundManager;
import com.evnelix.model.entity.VisitorEntity;
import com.evnelix.model.net.FileDownloader;
import com.evnelix.more.view.VipActivity;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.view.UserInfoDetailActivity;
import com.evnelix.view.BaseActivity;
import com.evnelix.view.adapter.ViewPagerAdapter;
import com.evnelix.view.task.FetchVisitorsTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 访客记录 访客分为对方访客、我的访客
 *
 */
public class VisitorRecordActivity extends BaseActivity implements ViewPager.OnPageChangeListener, TaskCallback {
    private TextView visitorMeTab;// 对方访客
    private TextView myVisitorTab;// 我的访客

    ImageView visitorMeIndicator;// 对方访客 - tab指示器
    ImageView myVisitorIndicator;// 我的访客 - tab指示器

    ImageView noVisitorHead;// 无访客 - 自己头像展示

    Button vipListButton;// VIP特权列表

    LinearLayout vipVisitorNullLayout;// VIP 用户, 无访客
    LinearLayout visitorNullLayout;// 非VIP用户, 无访客

    TextView visitorNameText;// 无访客 - 用户昵称
    TextView visitorDesc1Text;// VIP 无访客-特权描述
    TextView visitorDescText;// 非VIP, 无访客-访问描述

    private ViewPager pager;

    private VisitorAdapter visitorMeAdapter;// 对方访客列表适配器
    private VisitorAdapter myVisitorAdapter;// 我的访客列表适配器

    /**
     * Both lists start empty so that size checks work before any fetch returns. The handler
     * replaces them whole rather than appending, and only with a non-empty result.
     */
    private List<VisitorEntity> visitorMeData = new ArrayList<VisitorEntity>();// 对方访客列表数据
    private List<VisitorEntity> myVisitorData = new ArrayList<VisitorEntity>();// 我的访客列表数据

    /**
     * The order of the list is the page index: the first view added is page 0 and the second is
     * page 1.
     */
    List<View> pageViews = new ArrayList<View>();

    /**
     * One player is shared by both tabs, so starting a voice on one tab goes through the same
     * object that initTitleBar stops.
     */
    private AudioStreamer voicePlayer = new AudioStreamer();

    private DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ms_common_def_header)// 设置图片在下载期间显示的图片
            .showImageOnFail(R.drawable.ms_common_def_header)// 设置图片加载/解码过程中错误时候显示的图片
            .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
            .cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
            .displayer(new ImageDisplayer())
            .imageScaleType(ImageScaleType.EXACTLY).build(); // 创建配置过得DisplayImageOption对象

    private ListView visitorMeList;// 对方访客列表
    private ListView myVisitorList;// 我的访客列表
    /**
     * These two values serve both as the task ids passed to FetchVisitorsTask and as the
     * Message.what codes in uiHandler, which lets onResult forward a result unchanged.
     */
    private static final int FETCH_VISITOR_ME = 0;
    private static final int FETCH_MY_VISITOR = 1;

    /**
     * Static field holding the visitor whose sign voice was last requested. Message 2023 writes
     * the resolved local path back into this entity.
     */
    static VisitorEntity currentVisitor;
    /**
     * Read by releaseWakeLock to build the "你看过N人" line. It defaults to "0" until something else
     * assigns it.
     */
    public static String viewCount = "0";
    public static String visitCount = "0";

    private int currentPage = 0;// 当前显示的page ID (0:对方访客; 1:我的访客)

    /**
     * Opening a visitor's profile depends only on findContentView and not on the tab. With the
     * flag, it opens UserInfoDetailActivity with an empty distance and the visitor's user id.
     * Without it, an ok/cancel dialog is shown instead.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            if (findContentView()) {
                VisitorEntity visitorEntity = (VisitorEntity) parent.getItemAtPosition(position);

                Intent intent = new Intent(VisitorRecordActivity.this, UserInfoDetailActivity.class);
                intent.putExtra("distance", "");
                intent.putExtra("userid", visitorEntity.getUserid());
                startActivityWithAnim(intent);
            } else {
                CustomizeDialog2 dialog = new CustomizeDialog2(VisitorRecordActivity.this);
                dialog.setTitle(getString(R.string.wenxin_tip));
                dialog.setMessageLeft(getString(R.string.open_vip_dialog_msg_for_visit));
                dialog.setCancelable(true);
                dialog.setButtonTexts(getString(R.string.open_vip), getString(R.string.dialog_cancel), null);
                dialog.configureButtons(CustomzieHelp.DialogType.ok_cancel, new CustomizeDialog2.OnPickListener() {
                    @Override
                    public final void onPick(final CustomzieHelp.DialogPick pickType, final CustomizeDialog2 thisDialog) {
                        // Only the ok pick does anything; cancel simply closes the dialog.
                        if (CustomzieHelp.DialogPick.ok.equals(pickType)) {
                            ActivityLauncher.openVip(VisitorRecordActivity.this);
                        }
                    }
                });
                dialog.show();
            }
        }
    };

    /**
     * A single listener serves the back button, both tab headers and the VIP list button, and it
     * branches on the view id. The tab headers only move the pager, and the page styling then
     * comes from onPageSelected.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(final View v) {
            switch (v.getId()) {
                case R.id.leftButton:// 左上导航 - 返回按钮
                    finish();
                    break;
                case R.id.layout_my_visitor:// 我的访客
                    pager.setCurrentItem(1);
                    break;
                case R.id.layout_visitor_me:// 对方访客
                    pager.setCurrentItem(0);
                    break;
                case R.id.btn_VipList:// VIP特权列表
                    // The VIP screen replaces this activity instead of stacking on it, because
                    // finish follows the start.
                    startActivityWithAnim(new Intent(VisitorRecordActivity.this, VipActivity.class));
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Records which tab (0 or 1) the last voice action came from. Messages 25, 26 and 2023 use it
     * to pick which adapter's playing flag to change.
     */
    int tabIndex = 0;
    /**
     * The adapters call back with event 100 to play and 101 to stop. ob must be a VisitorEntity,
     * and arg1 (row index) and arg2 (tab) must be Integer, because they are cast and unboxed
     * directly.
     */
    ResultListener itemActionListener = new ResultListener() {

        @Override
        public void onResult(int eventModel, Object ob) {

        }

        @Override
        public void onResultWithArgs(int eventModel, Object ob, Object arg1, Object arg2) {
            if (eventModel == 100) {
                currentVisitor = (VisitorEntity) ob;

                int currentIndex = (Integer) arg1;

                tabIndex = (Integer) arg2;

                if (tabIndex == 0) {
                    visitorMeAdapter.selectedPosition = currentIndex;
                } else {
                    myVisitorAdapter.selectedPosition = currentIndex;
                }

                // Playback does not start here. loadSignSound resolves the file, and the 2023
                // message later starts the player once a path is known.
                loadSignSound(currentVisitor.getSignsound(), uiHandler);
            } else if (eventModel == 101) {
                currentVisitor = (VisitorEntity) ob;

                int currentIndex = (Integer) arg1;

                tabIndex = (Integer) arg2;

                if (tabIndex == 0) {
                    visitorMeAdapter.selectedPosition = currentIndex;
                    visitorMeAdapter.playing = false;
                    visitorMeAdapter.notifyDataSetChanged();
                } else {
                    myVisitorAdapter.playing = false;
                    myVisitorAdapter.selectedPosition = currentIndex;
                    myVisitorAdapter.notifyDataSetChanged();
                }
                // Event 101 clears the playing flag and selects the row, then calls initTitleBar,
                // which stops the player and undoes the playVoice audio setup.
                initTitleBar();
            }
        }
    };

    /**
     * The handler is created with no looper argument while the activity is constructed, so every
     * list and view update below runs on that thread and not in the fetch callback.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ArrayList<VisitorEntity> dataList;
            switch (msg.what) {
                // 显示对方访客
                case FETCH_VISITOR_ME:
                    dataList = (ArrayList<VisitorEntity>) msg.obj;
                    // A null or empty result leaves the old adapter and data in place. With no
                    // earlier data, the list stays empty and only the empty-panel check below
                    // reacts.
                    if (dataList != null && dataList.size() > 0) {
                        visitorMeData = dataList;
                        visitorMeAdapter = new VisitorAdapter(VisitorRecordActivity.this, visitorMeData, itemActionListener, 0);
                        visitorMeList.setAdapter(visitorMeAdapter);
                    }

                    // The empty panel is shown only when page 0 is on screen. If the user is on
                    // page 1, onPageSelected handles page 0 later.
                    if (currentPage == 0 && visitorMeData.size() == 0) {
                        removeGiftView();
                    }

                    break;
                case FETCH_MY_VISITOR:
                    dataList = (ArrayList<VisitorEntity>) msg.obj;
                    if (dataList != null && dataList.size() > 0) {
                        myVisitorData = dataList;
                        myVisitorAdapter = new VisitorAdapter(VisitorRecordActivity.this, myVisitorData, itemActionListener, 1);
                        myVisitorList.setAdapter(myVisitorAdapter);
                    }

                    // The my-visits list starts hidden whatever the result. It is made visible
                    // only on page 1, with data and the view flag.
                    myVisitorList.setVisibility(View.INVISIBLE);

                    // While page 0 is showing, nothing else is done here. onPageSelected re-runs
                    // the same flag and data checks when page 1 is chosen.
                    if (currentPage == 1) {
                        if (findContentView()) {
                            if (myVisitorData.size() == 0) {
                                removeGiftView();
                            } else {
                                noVisitorLayout.setVisibility(View.GONE);
                                myVisitorList.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Without the flag, the non-flag panel is shown even when data exists,
                            // because the list stays invisible.
                            releaseWakeLock();
                        }
                    }
                    break;
                // Both cases 25 and 26 only toggle the playing flag of the adapter for tabIndex
                // and redraw it. Case 25 also runs initTitleBar to release the audio setup.
                case 25:// 播放语音 - 结束(停止)
                    if (tabIndex == 0) {
                        visitorMeAdapter.playing = false;
                        visitorMeAdapter.notifyDataSetChanged();
                    } else {
                        myVisitorAdapter.playing = false;
                        myVisitorAdapter.notifyDataSetChanged();
                    }
                    initTitleBar();
                    break;
                case 26:// 播放语音 - 开始
                    if (tabIndex == 0) {
                        visitorMeAdapter.playing = true;
                        visitorMeAdapter.notifyDataSetChanged();
                    } else {
                        myVisitorAdapter.playing = true;
                        myVisitorAdapter.notifyDataSetChanged();
                    }
                    break;
                case 2023:// 签名语音 - 下载完成
                    final String path = (String) msg.obj;
                    // The path is stored on the visitor even when blank, and playback and the
                    // playing flag follow only for a non-blank path.
                    currentVisitor.setSignsound(path);
                    if (!ConstellationUtils.isBlank(path)) {
                        playVoice(path);
                        if (tabIndex == 0) {
                            visitorMeAdapter.playing = true;
                            visitorMeAdapter.notifyDataSetChanged();
                        } else {
                            myVisitorAdapter.playing = true;
                            myVisitorAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Any url not starting with "http" counts as already local. The 2023 message is then posted at
     * once with the path built in the audio directory from the url's base name. Otherwise a
     * FileDownloader gets the same handler and that path as its save target. url must be non-null,
     * because startsWith is called on it directly.
     */
    public static void loadSignSound(String url, Handler handler) {
        final String filename = MediaManager.getBaseName(url);
        final String UserImagePath = StoragePaths.audioDir + "/" + filename;
        if (!url.startsWith("http")) {
            final Message msg = Message.obtain();
            msg.what = 2023;
            msg.obj = UserImagePath;
            handler.sendMessage(msg);
        } else {
            final FileDownloader fileDownloader = new FileDownloader(url, handler);
            fileDownloader.setUrl(url);
            fileDownloader.setSavePath(UserImagePath);
            fileDownloader.start();
        }
    }

    /**
     * Builds the tabs, the empty-state panel and two pages, starts both fetches and wires the
     * player listener. The fetches run only once per creation.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vistore_record);
        findViewById(R.id.leftButton).setOnClickListener(clickListener);

        visitorMeTab = ((TextView) findViewById(R.id.tv_visitor_me));
        myVisitorTab = ((TextView) findViewById(R.id.tv_me_visitor));

        visitorMeIndicator = (ImageView) findViewById(R.id.img_visitor_me);
        myVisitorIndicator = (ImageView) findViewById(R.id.img_me_visitor);

        noVisitorHead = (ImageView) findViewById(R.id.img_no_visitor_head);

        myVisitorLayout = (RelativeLayout) findViewById(R.id.layout_my_visitor);
        visitorMeLayout = (RelativeLayout) findViewById(R.id.layout_visitor_me);

        myVisitorLayout.setOnClickListener(clickListener);
        visitorMeLayout.setOnClickListener(clickListener);

        noVisitorLayout = (RelativeLayout) findViewById(R.id.layout_no_visitor_view);

        vipVisitorNullLayout = (LinearLayout) findViewById(R.id.layout_vip_visitor_null);
        visitorNullLayout = (LinearLayout) findViewById(R.id.layout_visitor_null);

        visitorNameText = (TextView) findViewById(R.id.tv_visitor_name);
        visitorDesc1Text = (TextView) findViewById(R.id.tv_visitor_desc1);
        visitorDescText = (TextView) findViewById(R.id.tv_visitor_desc);

        vipListButton = (Button) findViewById(R.id.btn_VipList);
        findViewById(R.id.btn_VipList).setOnClickListener(clickListener);

        pager = (ViewPager) findViewById(R.id.pager);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Both pages inflate the same layout. Each ListView is looked up inside its own page view,
        // so the shared id lv_visitor_list does not clash.
        View firstPage = inflater.inflate(R.layout.activity_visitor_list, null);
        visitorMeList = (ListView) firstPage.findViewById(R.id.lv_visitor_list);
        visitorMeList.setOnItemClickListener(itemClickListener);

        View secondPage = inflater.inflate(R.layout.activity_visitor_list, null);
        myVisitorList = (ListView) secondPage.findViewById(R.id.lv_visitor_list);
        myVisitorList.setOnItemClickListener(itemClickListener);

        pageViews.add(firstPage);
        pageViews.add(secondPage);

        pagerAdapter = new ViewPagerAdapter(pageViews, this);

        pager.setAdapter(pagerAdapter);

        pager.setOnPageChangeListener(this);

        // The string argument selects which list the task fetches, and the id given to the
        // constructor comes back as taskID in onResult.
        new FetchVisitorsTask(this, FETCH_VISITOR_ME).execute(new String[] { "visitme" });// 获取对方访客列表数据
        new FetchVisitorsTask(this, FETCH_MY_VISITOR).execute(new String[] { "myvisit" });// 获取我的访客列表数据

        voicePlayer.listener = playerListener;
    }

    ViewPagerAdapter pagerAdapter;
    RelativeLayout noVisitorLayout;

    RelativeLayout myVisitorLayout;// 我的访客-布局
    RelativeLayout visitorMeLayout;// 对方访客-布局

    /**
     * Undoes what playVoice sets up: it stops the player, turns the speaker back on, disconnects
     * the event hub connection and unregisters the headset receiver. It is called on stop events
     * 101 and 25.
     */
    public final void initTitleBar() {
        voicePlayer.stopPlayback();
        AudioStreamer.setSpeakerOn(true);// 默认设置为外放
        AppEventHub.getInstance().disconnect();
        unregisterHeadsetReceiver();
    }

    /**
     * Sets up playback together with the audio route. The connection callback chooses the speaker
     * mode from the headset state, but it is set before connect() so that no connection event is
     * missed. The headset receiver is registered after playback starts, and initTitleBar or the
     * player's end states undo the same steps.
     */
    public final void playVoice(final String path) {
        AudioStreamer.setSpeakerOn(true);
        voicePlayer.listener = playerListener;
        voicePlayer.startPlayback(path);
        AppEventHub.getInstance().setConnectionCallback(new AppEventHub.ConnectionCallback() {
            @Override
            public final void onDisconnected() {
                applySpeakerMode(false);
            }

            @Override
            public final void onConnected() {
                if (!SoundManager.getInstance().isHeadsetPlugged()) {
                    applySpeakerMode(true);
                } else {
                    applySpeakerMode(false);
                }
            }
        });
        // The mode starts at false until onConnected picks a route. onConnected uses true only
        // when no headset is plugged in.
        applySpeakerMode(false);
        AppEventHub.getInstance().connect();
        registerHeadsetReceiver();
        showFirstPlayTip();
    }

    /**
     * Returns true only when the stored preference is exactly "1". A missing value comes back as
     * the "" default and gives false.
     */
    public static boolean findContentView() {
        final String isPaySucess = SharedPrefsHelper.getString("isview_viewvistor", "");
        if (isPaySucess.equals("1")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows the empty-state panel in its flag-holder form: the VIP-null block is visible, the
     * other block is hidden and both description lines show. The user's own nickname and avatar
     * are filled in. ApplicationBase.userInfo must be set, because it is dereferenced with no
     * check.
     */
    public final void removeGiftView() {
        noVisitorLayout.setVisibility(View.VISIBLE);

        vipVisitorNullLayout.setVisibility(View.VISIBLE);
        visitorNullLayout.setVisibility(View.GONE);

        visitorDescText.setVisibility(View.VISIBLE);
        visitorDesc1Text.setVisibility(View.VISIBLE);

        visitorNameText.setText("Hi," + ApplicationBase.userInfo.getNickname());
        ImageLoader.getInstance().displayImage(ApplicationBase.userInfo.getAvatar(), noVisitorHead, avatarOptions);
    }

    /**
     * Shows the empty-state panel in its non-flag form. It builds the description "你看过" +
     * viewCount + "人" and colours only the count.
     */
    public final void releaseWakeLock() {
        noVisitorLayout.setVisibility(View.VISIBLE);

        visitorNameText.setText("Hi," + ApplicationBase.userInfo.getNickname());

        vipVisitorNullLayout.setVisibility(View.GONE);
        visitorNullLayout.setVisibility(View.VISIBLE);

        ImageLoader.getInstance().displayImage(ApplicationBase.userInfo.getAvatar(), noVisitorHead, avatarOptions);

        visitorDescText.setVisibility(View.VISIBLE);
        visitorDescText.setText("你看过" + viewCount + "人");

        SpannableStringBuilder style = new SpannableStringBuilder(visitorDescText.getText().toString());
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.redTxt));
        // The fixed prefix "你看过" is 3 characters, so the span starts at 3. For viewCount "12" the
        // text is "你看过12人", and the span covers characters 3 to 5, which is "12".
        style.setSpan(foregroundColorSpan, 3, 3 + (viewCount.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        visitorDescText.setText(style);
        visitorDesc1Text.setVisibility(View.GONE);

    }

    // /////////////////////////////CallBack//////////////////////////////////////

    @Override
    public final void onResult(int taskID, Map<String, Object> data) {
        // Both ids read the "list" entry and forward it unchanged. A null list is passed on and
        // the handler ignores it, and any other taskID is dropped.
        if (taskID == FETCH_VISITOR_ME) {
            @SuppressWarnings("unchecked")
            final ArrayList<VisitorEntity> list = (ArrayList<VisitorEntity>) data.get("list");
            sendToHandler(FETCH_VISITOR_ME, list);
        }

        if (taskID == FETCH_MY_VISITOR) {
            @SuppressWarnings("unchecked")
            final ArrayList<VisitorEntity> list = (ArrayList<VisitorEntity>) data.get("list");
            sendToHandler(FETCH_MY_VISITOR, list);
        }
    }

    /**
     * A new Message is built and sent for each result, so fetches that finish close together
     * arrive on the handler in the order they were sent.
     */
    private void sendToHandler(final int what, final Object obj) {
        final Message message = new Message();
        message.what = what;
        message.obj = obj;
        uiHandler.sendMessage(message);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * The selected tab gets the red text and indicator colour and the other tab gets the default
     * colours. Then the empty or list view is chosen for the new page.
     */
    @SuppressLint("ResourceAsColor")
    @Override
    public void onPageSelected(int arg0) {
        // Stored so that fetch results arriving later can tell which page is on screen.
        currentPage = arg0;

        if (arg0 == 0) {
            visitorMeTab.setTextColor(getResources().getColor(R.color.redTxt_default));
            myVisitorTab.setTextColor(getResources().getColor(R.color.defaultcolor));

            visitorMeIndicator.setBackgroundColor(getResources().getColor(R.color.redTxt_default));
            myVisitorIndicator.setBackgroundColor(getResources().getColor(R.color.common_rectangle_bar_stroke_color));
        } else {
            visitorMeTab.setTextColor(getResources().getColor(R.color.defaultcolor));
            myVisitorTab.setTextColor(getResources().getColor(R.color.redTxt_default));

            visitorMeIndicator.setBackgroundColor(getResources().getColor(R.color.common_rectangle_bar_stroke_color));
            myVisitorIndicator.setBackgroundColor(getResources().getColor(R.color.redTxt_default));
        }

        // On page 1 there are four cases. Data with the flag shows the list, and data without the
        // flag hides the list behind the non-flag panel. No data shows the flag panel from
        // removeGiftView when the flag is set, and the non-flag panel from releaseWakeLock when it
        // is not.
        if (arg0 == 1) {
            if (myVisitorData != null && myVisitorData.size() > 0) {
                if (findContentView()) {
                    noVisitorLayout.setVisibility(View.GONE);
                    myVisitorList.setVisibility(View.VISIBLE);
                } else {
                    myVisitorList.setVisibility(View.INVISIBLE);

                    noVisitorLayout.setVisibility(View.VISIBLE);
                    releaseWakeLock();
                }
            } else {
                if (findContentView()) {
                    removeGiftView();
                } else {
                    releaseWakeLock();
                }
            }
        } else {
            // Page 0 ignores the flag for visibility. With data the panel is hidden, and with none
            // the flag-form panel is shown. The flag applies only when a row is tapped.
            if (visitorMeData != null && visitorMeData.size() > 0) {
                noVisitorLayout.setVisibility(View.GONE);
            } else {
                removeGiftView();
            }
        }
    }

    /**
     * Turns player states into handler messages. States -1 and 2 release the event hub and headset
     * receiver and post 25 (stop), carrying the state in arg1. State 1 posts 26 (start). Any other
     * state is ignored.
     */
    private AudioStreamer.StreamListener playerListener = new AudioStreamer.StreamListener() {

        @Override
        public final void onStateChanged(final int state) {
            if (state == -1 || state == 2) {
                AppEventHub.getInstance().disconnect();
                unregisterHeadsetReceiver();
                final Message msg = new Message();
                msg.what = 25;
                msg.arg1 = state;
                // Only the stop path checks uiHandler for null before sending, while the state 1
                // path sends directly.
                if (uiHandler != null) {
                    uiHandler.sendMessage(msg);
                }
            } else if (state == 1) {
                final Message msg = new Message();
                msg.what = 26;
                uiHandler.sendMessage(msg);
            }
        }

        @Override
        public void onRecordFinished(AudioStreamer.AacRecorder record, boolean fileTooShort) {}

        @Override
        public void onRecordVolume(long time, float maxamp) {}

        @Override
        public void onPlayVolume(long time, float maxamp) {}
    };
}
