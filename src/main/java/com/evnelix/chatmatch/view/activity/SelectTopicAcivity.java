/*
 * Hosts the topic screen. It picks one of two fragments from the saved or logged-in gender, shows
 * an optional ad page in a WebView, and routes the two nav bar buttons. The ad is drawn first from
 * a cached preference, then drawn again when the AdInfoTask started in onCreate reports back
 * through onResult with the matching task id. onCreate stores the live activity in the static
 * instance and onDestroy clears it. The static helpers reach the fragments through that field and
 * do nothing, or return a default, when there is no activity or no matching fragment.
 */
package com.evnelix.chatmatch.view.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.R;
import com.evnelix.chatmatch.view.dialog.GirlChatTypeDialog;
import com.evnelix.chatmatch.view.topic.AcceptTopicFragment;
import com.evnelix.chatmatch.view.topic.SelectTopicFragment;
import com.evnelix.common.callback.MapResultListener;
import com.evnelix.common.link.ApiParser;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.init.SharedPrefsHelper;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.data.ResponseParser;
import com.evnelix.nearby.entity.AdInfo;
import com.evnelix.nearby.task.AdInfoTask;
import com.evnelix.view.BaseFragmentActivity;
import com.evnelix.view.task.StopOrderTask;

import java.util.Map;

public class SelectTopicAcivity extends BaseFragmentActivity implements View.OnClickListener, MapResultListener, TaskCallback {

    /**
     * Task id that onResult compares against; a result carrying this id makes the ad reload.
     */
    public static int                 topicTaskId      = 1;
    /**
     * Set in onCreate and cleared in onDestroy, so the static helpers see null before the screen
     * is created and after it is destroyed.
     */
    public static SelectTopicAcivity  instance;

    /**
     * onCreate assigns exactly one of these two fragments and the other stays null; onClick and
     * the static helpers branch on which one is set.
     */
    public SelectTopicFragment        maleFragment     = null;
    public AcceptTopicFragment        femaleFragment   = null;

    private TextView                  titleView        = null;
    private Button                    leftButton       = null;
    private Button                    rightButton      = null;

    private WebView                   adWebView        = null;                  // 广告

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_topic);
        setFitSystemWindows(false);
        getTintManager().setStatusBarTintEnabled(false);

        instance = this;
        View navBar = findViewById(R.id.navBar);
        ViewGroup.LayoutParams layoutParams = navBar.getLayoutParams();
        // Grows the nav bar by the status bar height only when the tint manager reports a status
        // bar, so the bar's content sits below it; otherwise 0 is added.
        layoutParams.height += (getTintManager().isStatusBarAvailable() ? getStatusBarHeight(this) : 0);
        navBar.setLayoutParams(layoutParams);
        titleView = (TextView) findViewById(R.id.titleTextView);
        // This title check is made on its own, apart from the fragment choice below, and switches
        // the title when either the saved gender or the login gender is "2".
        if (SharedPrefsHelper.getString("mygender", "1").equals("2")
                || (ApplicationBase.loginInfo != null && ApplicationBase.loginInfo.getGender().equals("2"))) {
            titleView.setText(R.string.main_female);
        }
        leftButton = (Button) findViewById(R.id.leftButton);
        leftButton.setOnClickListener(this);
        rightButton = (Button) findViewById(R.id.rightButton);
        rightButton.setOnClickListener(this);

        // The saved gender is tested first and defaults to "1", so with nothing saved and no login
        // info the male fragment is shown. Any other combination that matches neither "1" nor "2",
        // such as a saved "0" with no login, falls to the last branch and also gets the male
        // fragment.
        if (SharedPrefsHelper.getString("mygender", "1").equals("1")
                || (ApplicationBase.loginInfo != null && ApplicationBase.loginInfo.getGender().equals("1"))) {
            maleFragment = new SelectTopicFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, maleFragment).commit();
        } else if (SharedPrefsHelper.getString("mygender", "1").equals("2")
                || (ApplicationBase.loginInfo != null && ApplicationBase.loginInfo.getGender().equals("2"))) {
            femaleFragment = new AcceptTopicFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, femaleFragment).commit();
        } else {
            maleFragment = new SelectTopicFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, maleFragment).commit();
        }

        // Shows the cached ad data at once, then starts a refresh whose result comes back through
        // onResult.
        adWebView = (WebView) findViewById(R.id.top_tv);
        loadAdWebView();
        new AdInfoTask(this).execute(new String[]{"1"});
    }

    @Override
    protected void onDestroy() {

        instance = null;
        super.onDestroy();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadAdWebView() {

        // Reads the ad from the preference stored under the activity's name, with an empty string
        // when nothing is saved. A null result or a blank URL hides the view, so each call either
        // hides the ad or reloads it.
        ResponseParser parser = new ResponseParser();
        AdInfo adInfo = parser.parseAdInfo(SharedPrefsHelper.getString("SelectTopicAcivity", ""));
        if (adInfo == null || ConstellationUtils.isBlank(adInfo.getUrl())) {
            adWebView.setVisibility(View.GONE);
        } else {
            adWebView.getSettings().setJavaScriptEnabled(true);
            adWebView.loadUrl(adInfo.getUrl());
            // Colour 0 together with background alpha 0 makes the WebView transparent over the
            // layout behind it.
            adWebView.setBackgroundColor(0); // 设置背景色
            adWebView.getBackground().setAlpha(0); // 设置填充透明度 范围：0-255
            adWebView.setVisibility(View.VISIBLE);
            adWebView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // Non-web schemes go to ApiParser.handleUrl, and its result tells the WebView
                    // whether the link was consumed. http and https return false, so the WebView
                    // loads them itself.
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        return ApiParser.handleUrl(url, SelectTopicAcivity.this);
                    } else {
                        return false;
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                    super.onReceivedError(view, errorCode, description, failingUrl);
                    // Any load error hides the ad area rather than leaving an error page visible.
                    adWebView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Also used by removeGiftView to bring the right button back after the matching UI is reset.
     */
    public final void setRightButtonVisible(boolean visible) {

        rightButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.leftButton:
                finish();
                break;
            case R.id.rightButton: {
                // The fragment created in onCreate decides the dialog, so a user whose gender fell
                // back to male is handled by maleFragment here.
                if (maleFragment != null) {
                    maleFragment.showChatTypeDialogIfNeeded(false);
                } else {
                    AcceptTopicFragment fragment = femaleFragment;
                    // Because onCreate always sets one of the two fragments, femaleFragment is the
                    // set one here. The dialog is built on the fragment's activity and reports the
                    // confirmed choice back to that fragment.
                    GirlChatTypeDialog dialog = new GirlChatTypeDialog(fragment.getActivity());
                    dialog.setChoiceListener(fragment);
                    dialog.show();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Forwards to the male fragment's requestMatch; does nothing when no screen exists or the
     * female fragment is active.
     */
    public static void showMaleLoading(boolean bShowLoadingDialog) {

        if (instance != null && instance.maleFragment != null) {
            instance.maleFragment.requestMatch(bShowLoadingDialog);
        }
    }

    /**
     * Returns the live screen's femaleFragment, which is null in the male case; also returns null
     * when no screen exists.
     */
    public static AcceptTopicFragment initStatusBarTint() {

        if (instance != null) {
            return instance.femaleFragment;
        }
        return null;
    }

    /**
     * Returns the male fragment's coin string, or "" when there is no screen or no male fragment.
     */
    public static String getCoin() {

        if (instance != null && instance.maleFragment != null) {
            return instance.maleFragment.getCoin();
        }
        return "";
    }

    /**
     * Resets the male fragment's matching UI and shows the right button again; does nothing in the
     * female case.
     */
    public static void removeGiftView() {

        if (instance != null && instance.maleFragment != null) {
            instance.maleFragment.updateMatchingUi(false);
            instance.setRightButtonVisible(true);
        }
    }

    /**
     * Starts a StopOrderTask on the female fragment; does nothing when there is no screen or no
     * female fragment.
     */
    public static void releaseResources() {

        if (instance != null && instance.femaleFragment != null) {
            new StopOrderTask(instance.femaleFragment).execute();
        }
    }

    // implements MapResultListener
    @SuppressWarnings("rawtypes")
    @Override
    public void onMapResult(int actionID, Map data) {

    }

    // implements TaskCallback
    @Override
    public void onResult(int taskID, Map<String, Object> result) {

        // Only the ad task's id reloads the ad; results with other task ids are ignored.
        if (taskID == topicTaskId) {
            loadAdWebView();
        }
    }
}
