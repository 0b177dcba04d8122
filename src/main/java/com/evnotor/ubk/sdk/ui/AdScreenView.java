package com.evnotor.ubk.sdk.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnotor.ubk.sdk.api.AdRequest;
import com.evnotor.ubk.sdk.base.net.ImageLoader2;
import com.evnotor.ubk.sdk.base.net.ImageRequest;
import com.evnotor.ubk.sdk.config.ImageUrls;
import com.evnotor.ubk.sdk.core.AdSdkContext;
import com.evnotor.ubk.sdk.core.bean.AdBean;
import com.evnotor.ubk.sdk.util.ContextIdHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐墙(海报样式): a title bar, a pager of ad titles with a page indicator, the selected ad as a
 * poster (or icon and text when the poster does not load) with its action button, and a footer.
 * Without ads it shows the no-network image with retry, refresh and back. It installs itself as
 * the activity's content view.
 *
 * @hide
 */
public class AdScreenView {

    /**
     * The selected page; shared by every wall.
     */
    static int currentPage = 0;

    Activity activity;
    View backgroundView, bannerView, buttonView, footerView, iconView, posterView;
    LinearLayout indicator;
    AdLauncher launcher;
    List<AdBean> pages = new ArrayList<AdBean>();

    private ImageLoader2 imageLoader;
    private LinearLayout frame;
    private ViewPager pager;
    private LinearLayout content;
    private TextView loadingView;

    /**
     * Every image on the wall is loaded through the SDK context's request queue.
     */
    public AdScreenView(Activity activity, AdSdkContext sdkContext, AdRequest request) {
        this.activity = activity;
        launcher = new AdLauncher(sdkContext, activity, request);
        imageLoader = sdkContext.getRequestQueue();

        FrameLayout root = new FrameLayout(activity);
        // The root is kept as backgroundView so the background image callback started below has a
        // view to fill.
        backgroundView = root;
        // the wall covers the screen: no touch reaches the views beneath
        root.setOnTouchListener(new TouchBlockListener(this, true));
        imageLoader.load(ImageUrls.halfMainImage, new BackgroundImageCallback(this));
        frame = new LinearLayout(activity);
        frame.setOrientation(LinearLayout.VERTICAL);
        root.addView(frame, new FrameLayout.LayoutParams(-1, -1));
        // The root must be the content view before reload() runs, since reload() only refills
        // frame, which is already attached.
        activity.setContentView(root);
        reload();
        // Exposure is reported only when the first build found ads. It is posted to the root, so
        // it runs after the constructor returns.
        if (!pages.isEmpty()) {
            root.post(new ReportExposureTask(this));
        }
    }

    /**
     * Rounds to the nearest pixel. At density 2.0, dp(48) is 96 px.
     */
    private int dp(int value) {
        return ContextIdHelper.dpToPx(activity, value);
    }

    /**
     * Builds the wall again from the stored ads, showing the selected page.
     */
    void reload() {
        // The ads are read again on every reload, so the count can change between builds. The
        // clamp below depends on this.
        pages = AdPagerView.loadWallAds(activity);
        // Clearing first lets reload() run any number of times without stacking a second title bar
        // or pager.
        frame.removeAllViews();

        FrameLayout banner = new FrameLayout(activity);
        bannerView = banner;
        imageLoader.load(ImageUrls.winBar, new BannerImageCallback(this));
        TextView close = new TextView(activity);
        close.setText("关闭");
        close.setTextColor(Color.WHITE);
        close.setGravity(Gravity.CENTER);
        close.setOnClickListener(new FinishClickListener(this));
        banner.addView(close, new FrameLayout.LayoutParams(dp(56), -1, Gravity.RIGHT));
        frame.addView(banner, new LinearLayout.LayoutParams(-1, dp(48)));

        // With no ads, the retry screen takes the place of the pager, indicator, content and
        // footer.
        if (pages.isEmpty()) {
            showRetry();
            return;
        }
        // currentPage is static and outlives a wall whose list was longer. For example, a stored
        // page 4 with 3 ads falls back to 0.
        if (currentPage >= pages.size()) {
            currentPage = 0;
        }

        pager = new ViewPager(activity);
        pager.setAdapter(new TitleAdapter());
        // The listener is set before setCurrentItem, so the restored page goes through the same
        // path as a swipe.
        pager.setOnPageChangeListener(new PageChangeListener(this));
        frame.addView(pager, new LinearLayout.LayoutParams(-1, dp(48)));
        pager.setCurrentItem(currentPage);
        indicator = new LinearLayout(activity);
        indicator.setGravity(Gravity.CENTER);
        frame.addView(indicator, new LinearLayout.LayoutParams(-1, dp(16)));
        // The indicator counts from pages, so it must be built after pages is replaced above.
        updateIndicator(activity, indicator, currentPage);

        content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 gives the content the height left after the fixed rows: 48 + 48 +
        // 16 dp above and 40 dp below.
        frame.addView(content, new LinearLayout.LayoutParams(-1, 0, 1f));
        loadingView = new TextView(activity);
        loadingView.setText("加载中...");
        loadingView.setGravity(Gravity.CENTER);
        // The loading text fills the content until hideLoading() runs.
        content.addView(loadingView, new LinearLayout.LayoutParams(-1, -1));
        // These params go to the image callback, so whichever layout it picks fills the same
        // remaining height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, 0, 1f);
        // Only the selected ad's poster is requested. Other pages show only their titles in the
        // pager.
        imageLoader.load(pages.get(currentPage).getUrl(), new LayoutImageCallback(this, params));

        footerView = new View(activity);
        imageLoader.load(ImageUrls.guessLikeImage, new FooterImageCallback(this));
        // The footer is added after the content, so it sits below it.
        frame.addView(footerView, new LinearLayout.LayoutParams(-1, dp(40)));
    }

    private void showRetry() {
        posterView = new View(activity);
        // A tap on the no-network image retries, in the same way as the buttons below it.
        posterView.setOnClickListener(new RetryClickListener(this));
        imageLoader.load(ImageUrls.noNetworkImage, new PosterImageCallback(this));
        frame.addView(posterView, new LinearLayout.LayoutParams(-1, 0, 1f));
        LinearLayout bar = new LinearLayout(activity);
        bar.addView(textButton("刷新", new RefreshClickListener(this)), new LinearLayout.LayoutParams(0, -1, 1f));
        bar.addView(textButton("返回", new BackClickListener(this)), new LinearLayout.LayoutParams(0, -1, 1f));
        frame.addView(bar, new LinearLayout.LayoutParams(-1, dp(48)));
    }

    private TextView textButton(String text, View.OnClickListener listener) {
        TextView button = new TextView(activity);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(listener);
        return button;
    }

    /**
     * Opens the app when it is installed, else downloads it unless its APK is already queued.
     */
    void launchAd(AdBean ad) {
        // An installed app is always opened. If it is not installed and isAllowed refuses the URL,
        // the tap does nothing.
        if (launcher.isInstalled(ad.getPkgName())) {
            launcher.launchApp(ad.getPkgName());
        } else if (launcher.isAllowed(ad.getDownUrl())) {
            launcher.callToDownload(ad.getAppId(), ad.getAdId(), ad.getDownUrl(), ad.getDefDownUrl(), ad.getPkgName());
        }
    }

    void selectPage(int position) {
        currentPage = position;
        // pager is null until a reload has found ads.
        if (pager != null) {
            pager.setCurrentItem(position);
        }
    }

    /**
     * One dot per page; the selected one is white.
     */
    void updateIndicator(Activity activity, LinearLayout indicator, int index) {
        // The dots are rebuilt on every call. An index outside 0..size-1 leaves every dot gray.
        indicator.removeAllViews();
        for (int i = 0; i < pages.size(); i++) {
            View dot = new View(activity);
            dot.setBackgroundColor(i == index ? Color.WHITE : Color.GRAY);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(8), dp(8));
            // Every dot gets the left margin, the first one included.
            params.leftMargin = dp(4);
            indicator.addView(dot, params);
        }
    }

    /**
     * The poster loaded: it fills the ad area above the action button.
     */
    void changeToPosterLayout(LinearLayout.LayoutParams params, ImageRequest response) {
        posterView = new View(activity);
        posterView.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), response.getBitmap()));
        // The listener keeps the page that was selected when the poster was built.
        posterView.setOnClickListener(new ItemClickListener(this, currentPage));
        content.addView(posterView, params);
        addActionButton();
    }

    /**
     * Without a poster the ad shows as icon, title and description.
     */
    void changeToNormalLayout(LinearLayout.LayoutParams params) {
        // Reads currentPage when the image result arrives, not when the request was made.
        AdBean ad = pages.get(currentPage);
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER_VERTICAL);
        iconView = new View(activity);
        imageLoader.load(ad.getLogo(), new IconImageCallback(this));
        row.addView(iconView, new LinearLayout.LayoutParams(dp(64), dp(64)));
        TextView text = new TextView(activity);
        text.setText(ad.getTitle() + "\n" + ad.getDesc());
        text.setPadding(dp(12), 0, 0, 0);
        row.addView(text);
        row.setOnClickListener(new ItemClickListener(this, currentPage));
        content.addView(row, params);
        addActionButton();
    }

    private void addActionButton() {
        AdBean ad = pages.get(currentPage);
        // The label and background show the install state at build time. They change only when the
        // content is rebuilt.
        boolean installed = launcher.isInstalled(ad.getPkgName());
        TextView button = textButton(installed ? "打开" : "下载", new ItemClickListener(this, currentPage));
        button.setTextColor(Color.WHITE);
        buttonView = button;
        imageLoader.load(installed ? ImageUrls.runBg : ImageUrls.downloadBg, new ButtonImageCallback(this));
        content.addView(button, new LinearLayout.LayoutParams(-1, dp(48)));
    }

    void hideLoading() {
        // loadingView is null until a reload has found ads.
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * One title per ad, with the download icon in front.
     */
    private class TitleAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each title is itself the click target for its ad, and is bound to that page's
            // position.
            TextView title = textButton(pages.get(position).getTitle(), new ItemClickListener(AdScreenView.this, position));
            imageLoader.load(ImageUrls.downloadIcon, new TextImageCallback(AdScreenView.this, title));
            container.addView(title);
            return title;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
