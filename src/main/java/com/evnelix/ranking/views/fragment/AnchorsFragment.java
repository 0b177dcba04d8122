/*
 * Shows a pull-to-refresh grid of users under a banner header. Pages are loaded through
 * NearbyUserListTask using the stored sex, city and avatar filters and an optional tab code.
 * Pull-down and the first showing reset offset to 0 and replace the list; pull-up and reaching the
 * last item page from nextOffset and append. onResult handles list replies under listTaskId, and
 * also replies for IDs 3 and 4, which set static flags and open further screens on success.
 * pageLoading is set before each request and cleared on reply, and the paging triggers check it.
 */
package com.evnelix.ranking.views.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.evnelix.common.view.pulltorefresh.library.HeadGridView;
import com.evnelix.common.view.pulltorefresh.library.ILoadingLayout;
import com.evnelix.common.view.pulltorefresh.library.PullToRefreshBase;
import com.evnelix.common.view.pulltorefresh.library.PullToRefreshHeadGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.R;
import com.evnelix.anchors.adapter.UserGridAdapter;
import com.evnelix.anchors.entity.TabClass;
import com.evnelix.anchors.view.widget.AnchorBannerAd;
import com.evnelix.common.callback.MapResultListener;
import com.evnelix.common.dialog.WaitDialog;
import com.evnelix.control.init.ActivityLauncher;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.init.SharedPrefsHelper;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.data.ResponseParser;
import com.evnelix.nearby.entity.UserBaseInfo;
import com.evnelix.nearby.task.NearbyUserListTask;
import com.evnelix.view.fragment.BaseFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

public class AnchorsFragment extends BaseFragment implements View.OnClickListener, MapResultListener, TaskCallback {

	/**
	 * This flag is static, so every instance shares it and it outlives the fragment. It becomes
	 * true when a task 3 reply succeeds.
	 */
	public static boolean coinsPaid = false;
	/**
	 * Static like coinsPaid. It becomes true when a task 4 reply succeeds.
	 */
	public static boolean authDone = false;
	/**
	 * onResult matches this ID to recognise list replies. It is static, so changing it affects
	 * every instance.
	 */
	public static int listTaskId = 2;

	private PullToRefreshHeadGridView pullRefreshGrid;
	private UserGridAdapter anchorsAdapter;
	private WaitDialog loadingDialog;

	private WeakReference<PullToRefreshHeadGridView> gridRef;

	private TabClass tabClass = null;
	/**
	 * pageSize is only the number requested. onResult advances nextOffset by a literal 20, so the
	 * two must stay equal for pages to line up without gaps or overlap.
	 */
	private int pageSize = 20;
	/**
	 * Holds the cursor taken from the last reply and sends it back with each later request. It
	 * starts empty.
	 */
	private String cursor = "";
	private int offset = 0;
	private int cityId = 0;
	/**
	 * Kept as a string so onVisibilityChanged can compare the last sent value with the stored
	 * preference.
	 */
	private String avatarStatus = "0";
    /**
     * Forced from the login gender to the opposite value when the view is made, and re-read from
     * "selectSex_near" before each request.
     */
    public static int sexFilter = SharedPrefsHelper.getInt("selectSex_near",
            0);
    /**
     * The sex filter of this page's last request.
     */
    private int requestedSex = -1;
    private int nextOffset = 0;
    /**
     * True from requestAnchors until its reply reaches onResult.
     */
    private boolean pageLoading = false;
	private String filterType = "0";

	private DisplayImageOptions imageOptions = null;
	HeadGridView gridView = null;
	
	private View headerView;
	AnchorBannerAd anchorsHeader = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with an arguments bundle, or this throws. Without the
        // "AnchorsListFragment" entry, tabClass stays null and requests send an empty tab code. A
        // failed cast is caught and only logged.
        if (getArguments().getSerializable("AnchorsListFragment") != null) {
            try {
                tabClass = (TabClass) getArguments()
                        .getSerializable("AnchorsListFragment");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_anchors, container,
				false);
		
		pullRefreshGrid = (PullToRefreshHeadGridView) view.findViewById(R.id.gview);
		gridRef = new WeakReference<PullToRefreshHeadGridView>(pullRefreshGrid);
		gridView = pullRefreshGrid.getRefreshableView();
		gridView.removeHeaderView(headerView);
		// The header view is created here and handed to AnchorBannerAd, which also needs the
		// activity. onResume later calls loadAdInfo on it.
		headerView = View.inflate(getActivity(), R.layout.fragment_live_focus, null);
		anchorsHeader = new AnchorBannerAd();
		anchorsHeader.initView(headerView);
        anchorsHeader.attachActivity(getActivity());
        gridView.addHeaderView(headerView);
		
		
		
        // A login gender other than "1" or "2" leaves the stored filter unchanged. getGender must
        // not return null.
        if (ApplicationBase.loginInfo.getGender().equals("1")) {
            sexFilter = 2;
            SharedPrefsHelper.saveInt("selectSex_near",
                    sexFilter);
        } else if (ApplicationBase.loginInfo.getGender()
                .equals("2")) {
            sexFilter = 1;
            SharedPrefsHelper.saveInt("selectSex_near",
                    sexFilter);
        }
		// Marks in preferences that this screen has now been opened.
		SharedPrefsHelper.saveBoolean("firstenterAnchors", false);


		ILoadingLayout pullDownLayout;
		// The flags (true, false) select only the pull-down header labels. The (false, true) call
		// below selects only the pull-up footer labels.
		pullDownLayout = pullRefreshGrid.getLoadingLayoutProxy(true, false);
		pullDownLayout.setPullLabel("下拉刷新...");
		pullDownLayout.setRefreshingLabel("正在加载...");
		pullDownLayout.setReleaseLabel("松开加载...");
		ILoadingLayout pullUpLayout;
		pullUpLayout = pullRefreshGrid.getLoadingLayoutProxy(false, true);
		pullUpLayout.setPullLabel("上拉加载更多...");
		pullUpLayout.setRefreshingLabel("正在加载...");
		pullUpLayout.setReleaseLabel("松开加载...");

		anchorsAdapter = new UserGridAdapter(getActivity());
		pullRefreshGrid.setAdapter(anchorsAdapter);

		// first callback reloads from the start, second loads the next page
		pullRefreshGrid
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<HeadGridView>() {
					
					@Override
					public final void onPullDownToRefresh() {
						// Resetting offset to 0 makes onResult replace the adapter's list instead
						// of appending to it.
						offset = 0;
						Double[] location = ApplicationBase.getLocation();
						requestAnchors(location);
					}

					@Override
					public final void onPullUpToRefresh() {
						// Pull-up and reaching the last item both fetch from nextOffset; both
						// skip while a request is already in flight.
						if (pageLoading) {
							return;
						}
						offset = nextOffset;
						AppLogs.logWarnWithTag("devuser", "offset_near:" + offset);
						Double[] location = ApplicationBase.getLocation();
						requestAnchors(location);
					}
				});
		pullRefreshGrid.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            
            @Override
            public final void onLastItemVisible() {
                if (pageLoading) {
                    return;
                }
                offset = nextOffset;
                AppLogs.logWarnWithTag("devuser", "offset_near:"
                        + offset);
                Double[] location = ApplicationBase
                        .getLocation();
                requestAnchors(location);
            }
        });
		return view;
	}

	@Override
	public final void onVisibilityChanged(boolean onCreate, boolean visible) {
		// The first showing loads the list; a page shown again after the filter screen stored
		// another sex or avatar filter reloads it from the start.
		if (onCreate || visible && (requestedSex != SharedPrefsHelper.getInt("selectSex_near", 0)
				|| !avatarStatus.equals("" + SharePreferenceHelp.getInstance(getActivity()).getIntValue("avatarstatus", 0)))) {
			offset = 0;
			reload();
		}
	}

	private void reload() {
		Double[] location = ApplicationBase.getLocation();
		requestAnchors(location);
	}

	/**
	 * The request params are, in order: sex filter, location[1], location[0], offset, page size,
	 * cursor, city, avatar filter, an empty field and the tab code ("" when there is no tab).
	 */
	private void requestAnchors(Double[] location) {
		// The city and avatar filters are re-read from preferences on every request, so changes
		// saved elsewhere apply to the next load.
		cityId = SharePreferenceHelp.getInstance(getActivity()).getIntValue(
				"onecity", 0);
		avatarStatus = "" + SharePreferenceHelp.getInstance(getActivity()).getIntValue("avatarstatus", 0);
		// The filter screen stores the chosen sex under "selectSex_near".
		sexFilter = SharedPrefsHelper.getInt("selectSex_near", 0);
		requestedSex = sexFilter;
		// Only the pull-up and last-item paths check this flag. Pull-down and the visibility
		// reload send a request even while one is pending.
		pageLoading = true;
		if (tabClass != null) {
			new NearbyUserListTask(this, listTaskId).execute(new String[] {
					"" + sexFilter, String.valueOf(location[1]),
					String.valueOf(location[0]), String.valueOf(offset),
					String.valueOf(pageSize), cursor, "" + cityId, avatarStatus,
					"", tabClass.code });
		} else {
			new NearbyUserListTask(this, listTaskId).execute(new String[] {
					"" + sexFilter, String.valueOf(location[1]),
					String.valueOf(location[0]), String.valueOf(offset),
					String.valueOf(pageSize), cursor, "" + cityId, avatarStatus,
					"", "" });
		}
	}
	
	@Override
    public void onResume() {
		// The banner's ad info is reloaded each time the fragment resumes, before the superclass's
		// resume runs.
		anchorsHeader.loadAdInfo();
        super.onResume();
    }

	private void dismissLoadingDialog() {
		// The reference is cleared only after a showing dialog is dismissed. A dialog that is not
		// showing stays referenced.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	@Override
	public final void onResult(int taskID, Map<String, Object> result) {

		if (taskID == listTaskId) {
			// The flag is cleared before parsing, so a blank or failed reply still allows the next
			// page request.
			pageLoading = false;
			Map<String, Object> map = result;
			String resultStr = (String) map.get("resultStr");
			AppLogs.logWarnWithTag("devuser", "resultStr:" + resultStr);
			if (!ConstellationUtils.isBlank(resultStr)) {
				ResponseParser parser = new ResponseParser();
				ArrayList<UserBaseInfo> tempData = parser.parseMatchingUsers(resultStr);
				// The server's "is_chat" flag decides whether the home screen shows the match icon.
				SharedPrefsHelper.saveString("is_chat",
						ResponseParser.parseIsChat(resultStr));
				// The cursor is refreshed from every non-blank reply, first pages included.
				cursor = ResponseParser.parseTimestamp(resultStr);
				// nextOffset advances by a fixed 20, not by the number of rows returned; for
				// example, after pages of 20 and 7 rows it is 40. An empty later page leaves it
				// unchanged; an empty first page empties the list.
				if (offset == 0) {
					// A null parse result on a first page keeps both the current list and
					// nextOffset.
					if (tempData != null) {
						anchorsAdapter.setUsers(tempData);
						nextOffset = 20;
					}
				} else {
					if (tempData != null && tempData.size() > 0) {
						anchorsAdapter.appendUsers(tempData);
						nextOffset += 20;
					}
				}
			}
			// new Handler() binds to the calling thread's Looper. The delayed call stops the
			// refresh animation 300 ms later, whether or not the reply was blank.
			Handler handler = new Handler();

			handler.postDelayed(new Runnable() {
				@Override
				public final void run() {
					pullRefreshGrid.onRefreshComplete();
				}
			}, 300);
		} else if (taskID == 3) {
			dismissLoadingDialog();
			Integer ret = (Integer) result.get("result");
			// The map must carry an Integer under "result", and 0 means success.
			if (ret == 0) {
				coinsPaid = true;
				ActivityLauncher.openMultiSelect(getActivity());
			} else {
				String retmsg = (String) result.get("content");
				// A missing or empty message falls back to a network-error text.
				if (retmsg == null || retmsg.length() <= 0) {
					retmsg = "网络异常，请检查网络";
				}
				// Code 104 opens an alert dialog with confirm and cancel buttons, tagged
				// "SelectTopicFragment". Any other non-zero code shows the message as a short
				// toast.
				if (ret == 104) {
					ActivityLauncher.showAlertDialog(
                            ApplicationBase.instance,
                            "温馨提示",
                            "获取金币",
                            "取消", retmsg,
							"SelectTopicFragment", null);
				} else {
					Toast.makeText(ApplicationBase.instance, retmsg,
							Toast.LENGTH_SHORT).show();
				}
			}
		} else if (taskID == 4) {
			// Handled like task 3, but success sets authDone and opens chat matching, and the 104
			// dialog is tagged "SelectAcceptTopicFragment".
			dismissLoadingDialog();
			Integer ret = (Integer) result.get("result");
			if (ret == 0) {
				authDone = true;
				ActivityLauncher.openChatMatching(ApplicationBase.instance);
			} else {
				String retmsg = (String) result.get("content");
				if (retmsg == null || retmsg.length() <= 0) {
					retmsg = "网络异常，请检查网络";
				}
				if (ret == 104) {
					ActivityLauncher.showAlertDialog(
							ApplicationBase.instance,
							"温馨提示",
							"去认证",
							"取消", retmsg,
							"SelectAcceptTopicFragment", null);
				} else {
					Toast.makeText(ApplicationBase.instance, retmsg,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public final void onMapResult(int actionID, Map data) {

	}

	@Override
	public void onClick(View v) {
		
	}
	
}
