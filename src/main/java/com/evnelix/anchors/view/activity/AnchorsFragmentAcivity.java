/*
 * Hosts a tabbed pager of AnchorsFragment pages with a segment header, a filter button and a match
 * icon that starts a chat order. onCreate picks the opposite-sex filter from the login gender and
 * stores it. It then parses the tab list cached under "nearlist" and hands it to the adapter.
 * SegmentView builds its tabs from the same cached string, so a segment click maps to a page by
 * tab name and each page change selects the segment at the same index. The match icon runs the boy
 * or girl flow: it shows a chat-type dialog first if no type was chosen yet, then submits an
 * order. onResult turns results with task IDs 3 and 4 into the static success flags and the next
 * screen, or into a message.
 */
package com.evnelix.anchors.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.R;
import com.evnelix.anchors.entity.TabClass;
import com.evnelix.anchors.view.widget.SegmentView;
import com.evnelix.chatmatch.entity.ChatOrderInfo;
import com.evnelix.chatmatch.entity.StartOrderInfo;
import com.evnelix.chatmatch.task.SubmitTask;
import com.evnelix.chatmatch.view.dialog.BoyChatTypeDialog;
import com.evnelix.chatmatch.view.dialog.GirlChatTypeDialog;
import com.evnelix.common.callback.MapResultListener;
import com.evnelix.common.callback.SimpleCallback;
import com.evnelix.common.link.ApiParser;
import com.evnelix.control.init.ActivityLauncher;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.init.SharedPrefsHelper;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.task.NearbyUserListTask;
import com.evnelix.nearby.view.NearbyFilterActivity;
import com.evnelix.ranking.views.fragment.AnchorsFragment;
import com.evnelix.view.BaseFragmentActivity;
import com.evnelix.view.pager.BaseTabPagerAdapter;
import com.evnelix.view.pager.FragmentFactory;
import com.evnelix.view.task.AcceptOrderTask;

import java.util.List;
import java.util.Map;

public class AnchorsFragmentAcivity extends BaseFragmentActivity implements
        View.OnClickListener, MapResultListener, TaskCallback {

    public static int defaultSexFilter = 2;

    /**
     * Static, so it is read from "selectSex_near" (default 0) once, when the class loads, and then
     * shared by every instance. onCreate and onActivityResult overwrite it. The values 0, 1 and 2
     * select the filter button labels in initStatusBarTint.
     */
    public static int selectedSex = SharedPrefsHelper.getInt("selectSex_near",
            0);

    /**
     * tab头部View
     */
    private SegmentView segmentView;

    /**
     * 筛选按钮
     */

    private Button filterButton;
    /**
     * 我也要上按钮
     */
    private ImageView enterMatchIcon;

    private ViewPager viewPager;
    private AnchorsPagerAdapter pagerAdapter;
    /**
     * 当前选中的频道
     */
    private TabClass selectedTab = null;
    /**
     * Static, so they outlive this activity. Once girlOrderSuccess is true, initContentRoot opens
     * chat matching directly instead of placing another order.
     */
    public static boolean boyOrderSuccess;
    public static boolean girlOrderSuccess;


    private int pageSize = 20;

    private String searchKeyword = "";

    private int offset = 0;

    private int cityId = 0;

    private String sortType = "0";
    private int unusedIndex = 0;
    private String nearFilter = "0";
    private DisplayImageOptions imageOptions = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_anchors);
        setFitSystemWindows(false);
        getTintManager().setStatusBarTintEnabled(false);

        View relayout1 = findViewById(R.id.navBar);
        ViewGroup.LayoutParams rllp = relayout1.getLayoutParams();
        // The nav bar grows by the status bar height only while the tint manager reports tinting
        // on. With tinting switched off just above, the added height is 0.
        int statusBarH = 0;
        if (getTintManager().isStatusBarTintEnabled()) {
            statusBarH = getStatusBarHeight(this);
        }
        rllp.height = rllp.height + statusBarH;
        relayout1.setLayoutParams(rllp);
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new AnchorsPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        // Keeps two pages on each side of the current one alive, so switching between nearby tabs
        // does not recreate their fragments.
        viewPager.setOffscreenPageLimit(2);
        filterButton = (Button) findViewById(R.id.leftButton);
        filterButton.setOnClickListener(this);
        enterMatchIcon = (ImageView) findViewById(R.id.enter_match_ico);
        enterMatchIcon.setOnClickListener(this);
        // Assumes a login exists, because loginInfo and its gender are dereferenced without null
        // checks. Gender "1" filters to 2 and gender "2" filters to 1, and both are persisted. Any
        // other gender keeps the value loaded from preferences.
        if (ApplicationBase.loginInfo.getGender().equals("1")) {
            selectedSex = 2;
            SharedPrefsHelper.saveInt("selectSex_near", selectedSex);
            enterMatchIcon.setImageResource(R.drawable.qiuliao_man);
        } else if (ApplicationBase.loginInfo.getGender().equals("2")) {
            selectedSex = 1;
            SharedPrefsHelper.saveInt("selectSex_near", selectedSex);
            enterMatchIcon.setImageResource(R.drawable.qiuliao_woman);
        }

        SharedPrefsHelper.saveBoolean("firstenterAnchors", false);
        segmentView = (SegmentView) findViewById(R.id.tabBox);
        segmentView
                .setOnSegmentViewClickListener(new SegmentView.OnSegmentViewClickListener() {
                    @Override
                    public void onSegmentViewClick(View v, TabClass tc) {	
                        // tabs is still null until onCreate parses it further down, so a click
                        // before that finds nothing. The first tab with a matching name wins, so
                        // duplicate names always land on the earlier page.
                        if (tabs != null) {
                            for (int i = 0; i < tabs.size(); i++) {
                                if (tabs.get(i).name.equals(tc.name)) {
                                    viewPager.setCurrentItem(i);
                                    return;
                                }
                            }
                        }
                    }
                });

        viewPager.setOnPageChangeListener(new TabPageChangeListener());
        // Runs after the gender check so the label reflects the filter just chosen.
        initStatusBarTint();
        if (SharedPrefsHelper.getString("is_chat", "1").equals("0")) { // 1显示0不显示
            enterMatchIcon.setVisibility(View.GONE);
        } else {
            enterMatchIcon.setVisibility(View.VISIBLE);
        }
        // Parses the same "nearlist" string SegmentView uses, so segment order and page order line
        // up. A null or empty result hides the pager entirely.
        ApiParser parseTabs = new ApiParser();
        tabs = parseTabs.parseTabs(SharedPrefsHelper.getString("nearlist",
                ""));
        if (tabs == null || tabs.isEmpty()) {
            viewPager.setVisibility(View.GONE);
        } else {
            viewPager.setVisibility(View.VISIBLE);
            pagerAdapter.setItems(tabs);
            // The adapter is set again after setItems so the pager rebuilds its pages from the new
            // tab list.
            viewPager.setAdapter(pagerAdapter);
        }
    }

    private final class TabPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int pos) {
            // Indexes the tab views by page position. This relies on SegmentView holding one view
            // per adapter item in the same order.
            segmentView.selectTab(segmentView.getTabViews().get(pos));
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Broadcasts this action on every resume, so any receiver registered for it is notified
        // each time the screen returns to the foreground.
        ApplicationBase.instance.sendBroadcast(new Intent(
                "ranking.fragment.close.audio.acaion"));

    }

    private void initStatusBarTint() {
        // Values outside 0 to 2 leave the button text unchanged.
        switch (selectedSex) {
            case 0:
                filterButton.setText("搜索(全部)");
                break;
            case 1:
                filterButton.setText("搜索(男)");
                break;
            case 2:
                filterButton.setText("搜索(女)");
                break;
        }
    }

    @Override
    public void onClick(View arg0) {
        if (arg0.getId() == R.id.leftButton) {
            Intent intent = new Intent(AnchorsFragmentAcivity.this,
                    NearbyFilterActivity.class);
            intent.putExtra("isNear", nearFilter);
            // Request code 1 is the one onActivityResult checks before reloading the filter.
            startActivityForResult(intent, 1);
        } else if (arg0.getId() == R.id.enter_match_ico) {
            // && binds tighter than ||, so this reads as: stored "mygender" is "1" (falling back to
            // the login gender, or "1" without a login, when unset), OR loginInfo is non-null and
            // its gender is "1". Both this block and the next one can run on the same click.
            if (SharedPrefsHelper.getString("mygender", ApplicationBase.loginInfo != null
                    ? ApplicationBase.loginInfo.getGender() : "1").equals("1")
                    || ApplicationBase.loginInfo != null
                    && ApplicationBase.loginInfo.getGender().equals("1")) {
                // On the first use, the dialog's completion callback submits the order. Once the
                // stored flag is true, the order is submitted without the dialog.
                if (!SharedPrefsHelper.getBoolean("boyHasChooseChatType", false)) {
                    BoyChatTypeDialog boyChooseChatTypeDialog = new BoyChatTypeDialog(
                            this);
                    boyChooseChatTypeDialog
                            .setChoiceListener(new SimpleCallback() {

                                @Override
                                public void onComplete() {
                                    removeGiftView();
                                }
                            });
                    boyChooseChatTypeDialog.show();
                } else {
                    removeGiftView();
                }
            }
            // Unlike the boy check, the fallback here is "1". An unset "mygender" therefore only
            // enters this flow through the loginInfo gender check.
            if (SharedPrefsHelper.getString("mygender", "1").equals("2")
                    || ApplicationBase.loginInfo != null
                    && ApplicationBase.loginInfo.getGender().equals("2")) {

                if (!SharedPrefsHelper.getBoolean("girlHasChooseChatType",
                        false)) {

                    GirlChatTypeDialog girlChooseChatTypeDialog = new GirlChatTypeDialog(
                            this);
                    girlChooseChatTypeDialog
                            .setChoiceListener(new SimpleCallback() {

                                @Override
                                public void onComplete() {
                                    initContentRoot();
                                }
                            });
                    girlChooseChatTypeDialog.show();
                } else {
                    initContentRoot();
                }
            }

        }
    }


    /**
     * If an earlier girl order succeeded, this skips straight to matching. Otherwise it maps
     * "girl_chat_type" to a code and sends it through AcceptOrderTask: "audio" (also the default)
     * gives "0", "video" gives "1" and any other value gives "2".
     */
    private void initContentRoot() {
        if (girlOrderSuccess) {
            ActivityLauncher
                    .openChatMatching(ApplicationBase.instance);
        } else {
            StartOrderInfo order = new StartOrderInfo();
            String chatType;
            if (SharedPrefsHelper.getString("girl_chat_type", "audio")
                    .equals("audio")) {
                chatType = "0";
            } else if (SharedPrefsHelper
                    .getString("girl_chat_type", "audio").equals(
                            "video")) {
                chatType = "1";
            } else {
                chatType = "2";

            }

            order.chatType = chatType;
            new AcceptOrderTask(this)
                    .execute(new StartOrderInfo[]{order});

        }
    }

    /**
     * 发起上场啊
     */
    private void removeGiftView() {
        // Stored "boy_chat_type" "audio" (also the default) gives "0". Every other value gives
        // "1", so the boy flow has two codes where the girl flow has three.
        ChatOrderInfo sci = new ChatOrderInfo();
        String chatType;
        if (SharedPrefsHelper.getString("boy_chat_type", "audio")
                .equals("audio")) {
            chatType = "0";
        } else {
            chatType = "1";
        }
        sci.chatType = chatType;
        new SubmitTask(this).execute(new ChatOrderInfo[]{sci});
    }

    @Override
    public void onResult(int taskID, Map<String, Object> data) {
        // Result 0 marks the boy order done and opens multi-select. Result 104 shows an alert
        // whose body is the server content. Any other code shows a toast. Empty or missing content
        // becomes the network-error text. For example, {result: 104, content: ""} shows the alert
        // with that fallback text.
        if (taskID == 3) {
            // The map must hold an Integer under "result", because it is unboxed in the comparison
            // that follows.
            Integer suc = (Integer) data.get("result");
            if (suc == 0) {
                boyOrderSuccess = true;
                ActivityLauncher.openMultiSelect(this);
            } else {
                String content = (String) data.get("content");
                if (content == null || content.length() <= 0) {
                    content = "网络异常，请检查网络";
                }
                if (suc == 104) {
                    ActivityLauncher.showAlertDialog(ApplicationBase.instance,
                            "温馨提示", "获取金币", "取消", content,
                            "SelectTopicFragment", null);
                } else {
                    Toast.makeText(ApplicationBase.instance, content,
                            Toast.LENGTH_SHORT).show();
                }
            }
        } else if (taskID == 4) {
            // Same shape as task 3, but it sets girlOrderSuccess, opens chat matching, and points
            // its 104 alert at "SelectAcceptTopicFragment".
            Integer suc = (Integer) data.get("result");
            if (suc == 0) {
                girlOrderSuccess = true;
                ActivityLauncher
                        .openChatMatching(ApplicationBase.instance);
            } else {
                String content = (String) data.get("content");
                if (content == null || content.length() <= 0) {
                    content = "网络异常，请检查网络";
                }
                if (suc == 104) {
                    ActivityLauncher.showAlertDialog(ApplicationBase.instance,
                            "温馨提示", "去认证", "取消", content,
                            "SelectAcceptTopicFragment", null);
                } else {
                    Toast.makeText(ApplicationBase.instance, content,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onMapResult(int actionID, Map data) {
    }

    /**
     * Each tab title is the TabClass name. Each page is an AnchorsFragment that gets its TabClass
     * in the bundle under "AnchorsListFragment". The last factory argument is true only for
     * position 0.
     */
    private static final class AnchorsPagerAdapter extends BaseTabPagerAdapter {
        public AnchorsPagerAdapter(FragmentActivity activity) {
            super(activity);
        }

        @Override
        public CharSequence getTabTitle(Object t) {
            return ((TabClass) t).name;
        }

        @Override
        public Fragment createFragment(int position, Object t) {
            TabClass tab = (TabClass) t;
            Bundle bundle = new Bundle();
            bundle.putSerializable("AnchorsListFragment", tab);
            return FragmentFactory.create(activity, AnchorsFragment.class,
                    bundle, position == 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A filter change relabels the button; the pages reload themselves with it when shown again.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // If the key is missing, the current filter is kept.
                selectedSex = SharedPrefsHelper.getInt("selectSex_near", selectedSex);
                initStatusBarTint();
            }
        }
    }
    /**
     * Filled from "nearlist" in onCreate and read by the segment click listener to find a page
     * index.
     */
    List<TabClass> tabs = null;
}
