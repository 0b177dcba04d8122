/*
 * Wallet screen that shows the gold coin and points balances and a server-defined menu whose rows
 * open URLs. Cached values from preferences paint the screen first. Two tasks then refresh it:
 * WalletMenuCacheTask in onCreate and PurseSyncTask in each onResume. Both report through
 * onResult, told apart by task id (0 for balances, menuTaskId for the menu). goldCoin and points
 * are the shared state that initTitleBar renders.
 */
package com.evnelix.more.view;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrerel.http.NetState;
import com.evnelix.R;
import com.evnelix.common.link.ApiParser;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.control.init.ActivityLauncher;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.init.SharedPrefsHelper;
import com.evnelix.control.toast.DialogUtil;
import com.evnelix.more.adapter.MyPurseMenuAdapter;
import com.evnelix.more.entity.MyPurseMenu;
import com.evnelix.more.task.PurseSyncTask;
import com.evnelix.more.task.WalletMenuCacheTask;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.data.ResponseParser;
import com.evnelix.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWalletActivity extends BaseActivity implements TaskCallback {
	
	/**
	 * Task id that onResult matches for the menu reply; the balance reply uses 0.
	 */
	public static int menuTaskId = 1;
	
	private TextView coinsBalanceText;
	
	private TextView pointsBalanceText;
	
	private ListView functionListView;
	
	private MyPurseMenuAdapter menuAdapter;
	
	private String goldCoin;
	
	private String points;
	
	/**
	 * Gives the adapter an empty list before any cache is parsed. Each later parse replaces both
	 * this field and menuAdapter.menus.
	 */
	private List<MyPurseMenu> menuItems = new ArrayList<MyPurseMenu>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_wallet);
		
		// Gender "1" hides the points layout.
		if (ApplicationBase.loginInfo.getGender().equals("1")) {
			findViewById(R.id.jifenyueLayout).setVisibility(View.GONE);
		}
		
		TextView title = (TextView)findViewById(R.id.titleTextView);
		title.setText(R.string.my_wallet);
		
		Button rightBtn = (Button)findViewById(R.id.rightButton);
		rightBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mywallet_question_bg, 0);
		rightBtn.setVisibility(View.VISIBLE);
		
        coinsBalanceText = (TextView) findViewById(R.id.coinsBalanceTextView);
        pointsBalanceText = (TextView) findViewById(R.id.pointsBalanceTextView);
        
        functionListView = (ListView) findViewById(R.id.functionListView);
        
        menuAdapter = new MyPurseMenuAdapter(this);
        menuAdapter.menus = menuItems;
        functionListView.setAdapter(menuAdapter);
        
        functionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String url = menuAdapter.menus.get(position).getUrl();
        		if (!ConstellationUtils.isBlank(url)) {
        		    ApiParser.handleUrl(url, MyWalletActivity.this);
        		    // A row with reddot "1" appends its id to the comma-separated
        		    // "clickedMyWalletMenuIds" preference, which starts as "-8" when nothing is
        		    // stored. Clicking id 3 first stores "-8,3".
        		    if (menuAdapter.menus.get(position).getReddot().equals("1")) {
        				String showClickedMyWalletMenuIds = SharedPrefsHelper.getString("clickedMyWalletMenuIds", "-8");
        				SharedPrefsHelper.saveString("clickedMyWalletMenuIds", showClickedMyWalletMenuIds + "," + menuAdapter.menus.get(position).getId());
        			}
                }
                
				menuAdapter.notifyDataSetChanged();
			}
		});
        
        // Shows the cached menu at once; the fresh menu arrives later through onResult.
        String catchMenuInfo = SharedPrefsHelper.getString("mypurseMenu", "");
		if (!ConstellationUtils.isBlank(catchMenuInfo)) {
		    ResponseParser parseServerInfo = new ResponseParser();
		    menuItems = parseServerInfo.parseMyPurseMenus(catchMenuInfo);
		    menuAdapter.menus = menuItems;
		    menuAdapter.notifyDataSetChanged();
		}
        
		goldCoin = ApplicationBase.defaultPrefs.getString("goldcoin", "");
		points = ApplicationBase.defaultPrefs.getString("jifen", "");
		
		// Cached balances are shown only when both are non-blank. Otherwise the fields keep their
		// layout text until the sync result arrives.
		if (!ConstellationUtils.isBlank(goldCoin) && !ConstellationUtils.isBlank(points)) {
			initTitleBar();
		}
		
		WalletMenuCacheTask menuTask = new WalletMenuCacheTask(this);
    	menuTask.executeTask();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
        // Runs on every resume with task id 0, requesting the "goldcoin,jifen" fields.
        PurseSyncTask task = new PurseSyncTask(this, 0);
        task.executeTask("goldcoin,jifen");
	}

	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton: {
			finish();
			break;
		}
		case R.id.rightButton:
			// With no network, a toast is shown and the screen closes instead of opening the help
			// page.
			if (!NetState.checkNetConnection()) {
				DialogUtil.showToast(MyWalletActivity.this, null, "网络异常，请检查网络", 1);
				finish();
			}else {
				ActivityLauncher.openSetHelp(this, "mycredit", null, null);
			}
			break;


		default:
			break;
		}
	}
	
	/**
	 * 刷新数据到界面
	 */
	private void initTitleBar() {
        // A null balance shows "0"; an empty string is shown as it is.
        if(goldCoin != null) {
        	coinsBalanceText.setText(goldCoin);
        }else {
        	coinsBalanceText.setText("0");
        }
        if(points != null) {
        	pointsBalanceText.setText(points);
        }else {
        	pointsBalanceText.setText("0");
        }
	}

	@Override
	public void onResult(int taskID, Map<String, Object> map) {
		if (taskID == 0) {
			JSONObject t = (JSONObject) map.get("result");
			
			if(t != null){
				try {
					// A missing key keeps the previous value. Both values are written to default
					// preferences so the next onCreate can show them.
					if(t.has("goldcoin")){
						goldCoin = t.getString("goldcoin");
					}
					
					if(t.has("jifen")){
						points = t.getString("jifen");
					}
					
					ApplicationBase.defaultPrefs.edit().putString("goldcoin", goldCoin).commit();
					ApplicationBase.defaultPrefs.edit().putString("jifen", points).commit();

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			initTitleBar();
		}else if (taskID == menuTaskId) {
			boolean suc = (Boolean) map.get("suc");
			if (suc) {
				// Reads the menu back from the "mypurseMenu" preference, not from the result map.
				// A false "suc" leaves the current menu.
				String catchMenuInfo = SharedPrefsHelper.getString("mypurseMenu", "");
				if (!ConstellationUtils.isBlank(catchMenuInfo)) {
				    ResponseParser parseServerInfo = new ResponseParser();
				    menuItems = parseServerInfo.parseMyPurseMenus(catchMenuInfo);
				    menuAdapter.menus = menuItems;
				    menuAdapter.notifyDataSetChanged();
				}
			}
		}
	}
}
