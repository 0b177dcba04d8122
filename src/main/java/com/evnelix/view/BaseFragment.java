/*
 * Base fragment that logs its lifecycle callbacks under the concrete subclass's simple name and
 * adds two helpers: a short toast from a string resource, and a one-time centered tip about in-ear
 * playback. The tip is gated by the boolean preference "FirstPlay". While that flag reads false,
 * the tip is shown, the flag is stored as true and the method returns true, so every later call
 * returns false without showing anything.
 */
package com.evnelix.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.widget.Toast;

import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.control.tools.AppLogs;

public class BaseFragment extends Fragment {

    /**
     * 子类在重写oncreate的时候必须首先调用这个方法
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogs.log(getClass().getSimpleName(), "onCreate");
    }
    
    @Override
    public void onStart() {
        super.onStart();
        AppLogs.log(getClass().getSimpleName(), "onStart");
    }
    
    @Override
    public void onResume() {
        super.onResume();
        AppLogs.log(getClass().getSimpleName(), "onResume");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLogs.log(getClass().getSimpleName(), "onDestroy");
    }
    
	/**
	 * 显示资源文件
	 * 
	 * @param rid
	 *            窗口内容文件ID
	 */
	public final void showToast(int rid) {
		Activity activity = getActivity();
		// getActivity() is null while the fragment is detached; the toast is then skipped instead
		// of failing.
		if (activity != null) {
			Toast.makeText(activity, rid, Toast.LENGTH_SHORT).show();
		}
	}
	
	public final boolean showFirstPlayTip() {
		boolean firstPlay = SharePreferenceHelp.getInstance(getActivity().getApplicationContext()).getBooleanValue("FirstPlay");
		if(!firstPlay){
			final Toast toast = Toast.makeText(getActivity().getApplicationContext(), "手机贴近耳朵，声音会自动内放", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			// 连续显示5秒后取消
			new Thread(new Runnable(){

				@Override
				public void run() {
					for(int i=0;i<5;i++){
						toast.show();
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}
					}
					toast.cancel();
				}
			}).start();
			// The flag is saved as soon as the thread starts, not after the tip ends, so a second
			// call during those five seconds already returns false.
			SharePreferenceHelp.getInstance(getActivity().getApplicationContext()).setBooleanValue("FirstPlay", true);
			return true;
		}else{
			return false;
		}
	}
}
