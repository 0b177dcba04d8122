/*
 * Runs the gift shop screen: a tabbed pager with one lazily loaded grid per gift type, a coin
 * balance, and a name search over all cached gifts. The tabs come from the cached type array in
 * SharedPrefsHelper and are rebuilt whenever a GIFT_LIST_REFRESH local broadcast arrives. The
 * balance is read from ApplicationBase.defaultPrefs and refreshed by the UPDATE_COIN_NUMBER
 * broadcast and by the PurseSyncTask result delivered to onResult. Each GiftFragment fills its own
 * adapter from its per-type cache when it becomes visible. Search temporarily replaces the current
 * page's adapter contents, and closing search puts the saved list back.
 */
package com.evnelix.chat.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.evnelix.R;
import com.evnelix.chat.adapter.GiftShopAdapter;
import com.evnelix.chat.asynctask.GetGiftListIntentService;
import com.evnelix.chat.entity.Gift;
import com.evnelix.common.CommonHelper;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.common.util.DisplayUtils;
import com.evnelix.common.view.ProgressOverlay;
import com.evnelix.common.view.viewpagerindicator.TabPageIndicator;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.init.SharedPrefsHelper;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.more.task.PurseSyncTask;
import com.evnelix.more.view.RechargeCoinsActivity;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.view.BaseFragmentActivity;
import com.evnelix.view.pager.LazyFragment;
import com.evnelix.view.pager.LazyFragmentPagerAdapter;
import com.evnelix.view.pager.LazyPageChangeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 礼品商店
 */
public class GiftShopActivity extends BaseFragmentActivity implements TaskCallback {
    /**
     * Static handle set at the end of onCreate and cleared in onDestroy. GiftFragment.onItemClick
     * reads searchEdit through it, so it must be non-null while the grids can be tapped.
     */
    public static GiftShopActivity instance = null;
    private TabPageIndicator tabIndicator;
    private GiftPagerAdapter pagerAdapter;
    private ProgressOverlay appInfo;
    public EditText searchEdit;// 搜索框
    private Button searchButton; // 搜索按钮
    private Button rightButton;
    private RelativeLayout searchBar;// 搜索框
    private ViewPager pager;
    private String userId = "";
    private String blogId = "";
    /**
     * Caller-supplied index that defaults to 0. It is copied onto each tapped Gift with
     * setIndexFrom before the detail screen opens.
     */
    private int index = 0;

    /**
     * Snapshot of the current page's gifts, taken when the search bar opens. closeSearchListener
     * hands it back to that page's adapter. It stays null until search has been opened once.
     */
    private List<Gift> searchResultGifts = null;
    private TextView coinText;// 账户余额

    /**
     * Registered in onCreate for two local actions and unregistered in onDestroy. A coin update
     * only re-reads the stored balance. A list refresh rebuilds the whole pager with a new
     * GiftPagerAdapter and re-selects the saved type.
     */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            // A null intent gives a null action. That matches neither branch, because equals is
            // called on the string literals.
            String action = (null != intent ? intent.getAction() : null);
            /*---------------------------------更新金币数量----------------------------------------*/
            if ("com.evnelix.intent.action.UPDATE_COIN_NUMBER".equals(action))
                coinText.setText(ApplicationBase.defaultPrefs.getString("goldcoin", "0"));



            /*---------------------------------更新礼物列表----------------------------------------*/
            else if ("com.evnelix.intent.action.GIFT_LIST_REFRESH".equals(action))
                initStatusBarTint();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Either id may be null if the caller left it out. They are only forwarded as extras when
        // a gift is tapped.
        userId = getIntent().getStringExtra("userId");
        blogId = getIntent().getStringExtra("blogId");
        index = getIntent().getIntExtra("index", 0);
        setContentView(R.layout.activity_giftshop);
        // Only initStatusBarTint hides the overlay, and only when the cached type list parses.
        // With no usable cache it stays up until a GIFT_LIST_REFRESH broadcast arrives and the
        // cache then parses.
        appInfo = new ProgressOverlay(GiftShopActivity.this);
        appInfo.show();

        findViewById(R.id.leftButton).setOnClickListener(clickListener);
        findViewById(R.id.charge_btn).setOnClickListener(clickListener);
        TextView account_tv = (TextView) findViewById(R.id.account_tv1);
        Drawable drawable = getResources().getDrawable(R.drawable.ms_my_wallet_icon);
        // Gives the wallet icon an explicit 18dp square, because setCompoundDrawables draws with
        // the bounds already set on the drawable.
        drawable.setBounds(0, 0, DisplayUtils.dpToPx(this, 18.0F), DisplayUtils.dpToPx(this, 18.0F));
        account_tv.setCompoundDrawables(drawable, null, null, null);
        account_tv.setCompoundDrawablePadding(DisplayUtils.dpToPx(this, 8.0F));
        coinText = (TextView) findViewById(R.id.account_tv);
        coinText.setText(ApplicationBase.defaultPrefs.getString("goldcoin", "0"));
        searchBar = (RelativeLayout) findViewById(R.id.searchBar);
        searchEdit = (EditText) findViewById(R.id.searchEdit);
        searchButton = (Button) findViewById(R.id.searchButton);
        pager = (ViewPager) findViewById(R.id.pager);
        rightButton = (Button) findViewById(R.id.rightButton);
        rightButton.setOnClickListener(clickListener);
        searchButton.setOnClickListener(clickListener);
        tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        // Builds the pager from the type list already cached, before the list service is started
        // below.
        initStatusBarTint();
        final IntentFilter ifl = new IntentFilter();
        ifl.addAction("com.evnelix.intent.action.GIFT_LIST_REFRESH");
        ifl.addAction("com.evnelix.intent.action.UPDATE_COIN_NUMBER");
        // Registered only with LocalBroadcastManager, so only broadcasts sent through that manager
        // in this process reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, ifl);
        startService(new Intent(GiftShopActivity.this, GetGiftListIntentService.class));
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard search action runs the same filter as searchButton in
                // clickListener, so any change to the matching must be made in both places.
                // Returning true consumes only the search action; other actions fall through to
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) searchEdit.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    String name = searchEdit.getText().toString().trim();
                    // Blank input leaves the current grid unchanged instead of showing all gifts.
                    if (!ConstellationUtils.isBlank(name)) {
                        List<Gift> gifts = initContentRoot();
                        List<Gift> resultGifts = new ArrayList<Gift>();
                        AppLogs.logWarnWithTag("giftsearch",gifts.size()+"");
                        for (Gift gift : gifts) {
                            // Case-sensitive substring match on the gift name. A gift stored under
                            // several types matches once per type, because initContentRoot
                            // concatenates every type's list.
                            if (gift.getName().contains(name)) {// 包含指定字符的礼物
                                resultGifts.add(gift);
                            }
                        }
                        // The results replace the contents of the selected page's adapter only;
                        // other pages keep their lists.
                        GiftShopAdapter adapter = ((GiftFragment) pagerAdapter.getItem(pager.getCurrentItem())).giftAdapter;
                        adapter.setGifts(resultGifts);
                        adapter.notifyDataSetChanged();
                    }
                    return true;
                }
                return false;
            }
        });

        instance = this;
    }

    /**
     * Rebuilds the pager from the cached giftlist_type_array JSON. When it parses, each entry with
     * a non-empty key becomes a page-param map of type and name. The entry whose key equals
     * last_chosen_giftlist_type, saved by onDestroy, picks the starting page. Otherwise an adapter
     * with no page params is installed and the overlay stays visible.
     */
    private void initStatusBarTint() {
        JSONArray typesArray = null;
        try {
            // A missing or malformed cache makes the JSONArray constructor throw, which routes to
            // the branch without page params.
            typesArray = new JSONArray(SharedPrefsHelper.getString("giftlist_type_array", ""));
        } catch (JSONException e) {
            typesArray = null;
        }
        if (null != typesArray) {
            // 之前获取过礼物列表
            int chosenPageIdx = 0;
            List<Map<String, String>> types = new ArrayList<Map<String, String>>();
            for (int idx = 0; idx < typesArray.length(); ++idx) {
                JSONObject typeJO = typesArray.optJSONObject(idx);
                if (null != typeJO) {
                    String type = typeJO.optString("key");
                    // optString returns an empty string for a missing key, so entries without a
                    // key are skipped and produce no tab.
                    if (!"".equals(type)) {
                        String name = typeJO.optString("name");
                        Map<String, String> typeMap = new HashMap<String, String>();
                        typeMap.put("type", type);
                        typeMap.put("name", name);
                        types.add(typeMap);
                        // chosenPageIdx takes the entry's position in the JSON array. For example,
                        // a match on the third entry selects page 2. With no match it stays 0, the
                        // first tab.
                        if (SharedPrefsHelper.getString("last_chosen_giftlist_type", "").equals(type))
                            chosenPageIdx = idx;
                    }
                }
            }
            pagerAdapter = new GiftPagerAdapter(this);
            pagerAdapter.setPageParams(types);
            pager.setAdapter(pagerAdapter);
            tabIndicator.setViewPager(pager);
            // The same chosenPageIdx goes to the listener, the adapter and the indicator, so all
            // three start on one page.
            LazyPageChangeListener presenter = new LazyPageChangeListener(pagerAdapter, chosenPageIdx);
            tabIndicator.setOnPageChangeListener(presenter);
            pagerAdapter.setSelectedPosition(chosenPageIdx);
            tabIndicator.notifyDataSetChanged();
            tabIndicator.setCurrentItem(chosenPageIdx);
            appInfo.hide();
        } else {
            // 之前没有过获取过礼物列表
            pagerAdapter = new GiftPagerAdapter(this);
            // No page params are set here, unlike the branch above.
            pager.setAdapter(pagerAdapter);
            tabIndicator.setViewPager(pager);
            tabIndicator.setOnPageChangeListener(new LazyPageChangeListener(pagerAdapter));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests the wallet balance on every resume. The result arrives in onResult, which only
        // acts on taskID 2, the number passed here.
        new PurseSyncTask(this, 2).executeTask(new String[] {"goldcoin"});
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public final void onClick(View v) {
            // One listener serves leftButton, charge_btn, rightButton and searchButton, so clicks
            // are told apart by view id.
            if (v.getId() == R.id.leftButton)
                finish();
            else if (v.getId() == R.id.charge_btn) {
                Intent intent = new Intent(GiftShopActivity.this, RechargeCoinsActivity.class);
                startActivity(intent);
            } else if (v.getId() == R.id.rightButton) {// 显示搜索框
                // Opening search saves the current page's list so that closing can restore it. It
                // then hides the tabs, shows the search bar, and swaps rightButton to
                // closeSearchListener, which makes the same button a toggle.
                GiftShopAdapter adapter = ((GiftFragment) pagerAdapter.getItem(pager.getCurrentItem())).giftAdapter;
                searchResultGifts = adapter.getGifts();
                tabIndicator.setVisibility(View.GONE);
                searchBar.setVisibility(View.VISIBLE);
                rightButton.setBackgroundResource(R.drawable.guanbi_gift_search);
                rightButton.setOnClickListener(closeSearchListener);
            } else if (v.getId() == R.id.searchButton) {
                String name = searchEdit.getText().toString().trim();
                if (!ConstellationUtils.isBlank(name)) {
                    // Same filtering as the keyboard search action in onCreate.
                    List<Gift> gifts = initContentRoot();
                    List<Gift> resultGifts = new ArrayList<Gift>();
                    AppLogs.logWarnWithTag("giftsearch",gifts.size()+"");
                    for (Gift gift : gifts) {
                        if (gift.getName().contains(name)) {// 包含指定字符的礼物
                            resultGifts.add(gift);
                        }
                    }
                    GiftShopAdapter adapter = ((GiftFragment) pagerAdapter.getItem(pager.getCurrentItem())).giftAdapter;
                    adapter.setGifts(resultGifts);
                    adapter.notifyDataSetChanged();
                }

            }

        }
    };

    /**
     * Undoes the open-search step. It shows the tabs again, clears the query, restores the search
     * icon and clickListener, hides the keyboard, and puts the saved list back into the adapter of
     * whichever page is current.
     */
    private View.OnClickListener closeSearchListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            tabIndicator.setVisibility(View.VISIBLE);
            searchBar.setVisibility(View.GONE);
            searchEdit.setText("");// 清空数据
            rightButton.setBackgroundResource(R.drawable.sousuo);
            rightButton.setOnClickListener(clickListener);
            InputMethodManager imm = (InputMethodManager) searchEdit.getContext().getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            GiftShopAdapter adapter = ((GiftFragment) pagerAdapter.getItem(pager.getCurrentItem())).giftAdapter;
            adapter.setGifts(searchResultGifts);
            adapter.notifyDataSetChanged();

        }
    };

    /**
     * Turns each page param, a type/name map built in initStatusBarTint, into a GiftFragment whose
     * gift_type argument selects its cached list. The same map supplies the tab title.
     */
    private static final class GiftPagerAdapter extends LazyFragmentPagerAdapter {

        public GiftPagerAdapter(FragmentActivity activity) {
            super(activity);
        }

        @Override
        public final Fragment getItem(int position, Object pageParam) {
            @SuppressWarnings("unchecked")
            final Map<String, String> type = (Map<String, String>) pageParam;
            final Bundle args = new Bundle();
            args.putString("gift_type", type.get("type"));
            // The type string reaches GiftFragment.onCreate through args, under the gift_type key.
            return LazyFragment.newInstance(this.activity, GiftFragment.class, args, true);
        }

        @SuppressWarnings("unchecked")
        @Override
        public final CharSequence getPageTitle(Object pageParam) {
            return ((Map<String, String>) pageParam).get("name");
        }

    }

    // 礼物列表页面
    public static class GiftFragment extends LazyFragment implements AdapterView.OnItemClickListener {
        /**
         * Created in onCreate, and again in onVisibilityChanged if it is still null. The activity
         * reads this field directly to run and undo searches on the current page.
         */
        private GiftShopAdapter giftAdapter;

        private String giftType;

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Needs the gift_type argument set by GiftPagerAdapter.getItem. It forms the cache
            // key, so a type key k is read from giftlist_k.
            this.giftType = this.getArguments().getString("gift_type");
            this.giftAdapter = new GiftShopAdapter(this.getActivity());
        }

        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
            final View layout = inflater.inflate(R.layout.common_gridview, container, false);
            final GridView gridView = (GridView) layout.findViewById(R.id.grid);

            gridView.setBackgroundColor(Color.parseColor("#f0f0f0"));
            final int gridPadding = this.getResources().getDimensionPixelSize(R.dimen.gift_grid_padding);
            gridView.setPadding(gridPadding, gridPadding, gridPadding, gridPadding);
            gridView.setColumnWidth(this.getResources().getDimensionPixelSize(R.dimen.gift_grid_column_width));
            gridView.setVerticalSpacing(this.getResources().getDimensionPixelSize(R.dimen.gift_grid_vertical_spacing));
            gridView.setHorizontalSpacing(this.getResources().getDimensionPixelSize(R.dimen.gift_grid_vertical_spacing));
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gridView.setAdapter(giftAdapter);
            gridView.setOnItemClickListener(this);
            return layout;
        }

        @Override
        public final void onVisibilityChanged(final boolean lazilyInit, final boolean isVisibleToUser) {
            if (isVisibleToUser) {
                // 从preference中取得礼物列表信息，并同步到列表
                if (null != this.giftAdapter && !this.giftAdapter.isEmpty()) {
                    // 当前已经完全初始化好，并保有礼物列表
                    this.giftAdapter.notifyDataSetChanged();
                } else {
                    // 当前还未完全初始化，或者尚未取得礼物列表
                    final String giftsJson = SharedPrefsHelper.getString("giftlist_" + this.giftType, "");
                    // Gson returns null for empty input. A page with no cache therefore stays
                    // empty and tries again the next time it becomes visible.
                    final List<Gift> gifts = CommonHelper.gson.fromJson(giftsJson, new TypeToken<List<Gift>>() {
                    }.getType());
                    if (null != gifts && !gifts.isEmpty()) {
                        // 之前获取过礼物列表
                        if (null == this.giftAdapter)
                            this.giftAdapter = new GiftShopAdapter(this.getActivity());
                        this.giftAdapter.setGifts(gifts);
                        this.giftAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reaches searchEdit through the static instance, not getActivity, so it needs the
            // activity alive with instance set.
            InputMethodManager imm = (InputMethodManager) instance.getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(instance.searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            Gift gift = (Gift) giftAdapter.getItem(position);
            // The tapped gift is tagged with the activity's index. userId is sent as receiver_id
            // and blogId as blog_id.
            gift.setIndexFrom(((GiftShopActivity) getActivity()).index);
            startActivity(new Intent(getActivity(), GiftDetailActivity.class).putExtra("gift", gift).putExtra("receiver_id", ((GiftShopActivity) getActivity()).userId)
                    .putExtra("blog_id", ((GiftShopActivity) getActivity()).blogId));
        }
    }

    /*-------------------------从本地缓存读取全部礼物------------------------*/
    private List<Gift> initContentRoot() {
        // Builds one flat list of every cached gift. The stored response must have errno 0, a data
        // object keyed by type, and a type array whose key fields set the order. Types missing
        // from data are skipped, and each type's list is appended in type-array order.
        List<Gift> gifts = new ArrayList<Gift>();
        String allGiftJsonString = SharedPrefsHelper.getString("allGiftJsonString", "");
        if (!ConstellationUtils.isBlank(allGiftJsonString)) {
            JSONObject jsonObjAll = null;
            try {
                jsonObjAll = new JSONObject(allGiftJsonString);
                if (jsonObjAll.getInt("errno") == 0) {
                    JSONObject dataJson = (JSONObject) jsonObjAll.get("data");
                    JSONArray jsonArray = jsonObjAll.getJSONArray("type");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String type = ((JSONObject) jsonArray.get(i)).getString("key");
                        if (dataJson.has(type)) {
                            JSONArray jsonArrayitem = (JSONArray) dataJson.get(type);
                            List<Gift> giftlists = CommonHelper.gson.fromJson(jsonArrayitem.toString(), new TypeToken<List<Gift>>() {
                            }.getType());
                            // Appends without merging, so a gift stored under several types
                            // appears more than once.
                            gifts.addAll(giftlists);
                        }
                    }
                }

            } catch (JSONException e) {
                // On a parse error the gifts gathered so far are returned, possibly none, so a
                // search just finds fewer gifts.
                e.printStackTrace();
            }
        }
        return gifts;
    }

    /*-----------------------------------获取钱包-----------------------------*/

    @Override
    public final void onResult(final int taskID, final Map<String, Object> result) {
        // Acts only on the wallet sync started in onResume.
        if (2 == taskID) {
            // 获取我的钱包成功
            JSONObject json = (JSONObject) result.get("result");
            if (null != json) {
                try {
                    // 存在余额信息
                    if (json.has("goldcoin")) {
                        String accountCoin = json.getString("goldcoin");// 获得帐号余额
                        // Writes the balance to the same preference key that onCreate and the
                        // UPDATE_COIN_NUMBER handler read, so every path shows the same value.
                        // commit writes synchronously on the calling thread.
                        ApplicationBase.defaultPrefs.edit().putString("goldcoin", accountCoin).commit();
                        coinText.setText(accountCoin);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the static reference to this activity once it is destroyed.
        instance = null;
        // 保存最后一次浏览过的礼物列表类型
        if (pagerAdapter.getCount() > 0)
            SharedPrefsHelper.saveString("last_chosen_giftlist_type", (String) ((Map<String, String>) pagerAdapter.getPageParam(pager.getCurrentItem())).get("type"));
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
    }

}
