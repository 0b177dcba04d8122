/*
 * Runs a splash page: it waits out a display time, then either opens the activity's next activity
 * or exits, depending on an integer type read from the launching intent. initViews starts the flow
 * by sending message 192 (after a background initialize for type 0) or 193 (for type 2).
 * handleMessage then checks elapsed time against startTime and asks the activity for another
 * timeout when it is too early. onResume resets the clock and the one-jump flag, while onPause
 * clears queued 192 and 193 messages and makes 192 a no-op until the next resume.
 */
package com.pelrimex.common.feature;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.pelrimex.common.activities.FlashBaseActivity;
import com.pelrimex.common.util.IntentLauncher;

/**
 * Flash页面功能点
 * <br>adType = 0 时在后台线程执行初始化，显示时间到了之后跳转到下一个页面。
 * <br>adType = 2 时显示时间的一半过后退出系统。
 */
public final class FlashFeature extends Feature {
    
    // attributes
    private float displaySeconds = 3f;
    private long startTime = 0;
    private int adType = 0;
    /**
     * Cleared on the first jump or exit so that repeated 192 messages cannot launch twice; set
     * back to true on every resume.
     */
    private boolean pendingJump = true;
    
    private boolean paused;
    
    
    public FlashFeature(FlashBaseActivity act) {
        super(act);
    }//Constructor
    
    
    @Override
    public final int getFeatureType() {
        return 226;
    }

    @Override
    @SuppressWarnings("cast")
    public final void initViews() {
        Bundle params = this.activity.getIntent().getExtras();
        if (params !=null) {
            // When the intent has no extras the type stays 0.
            this.adType = params.getInt("adflash.params.int.type");
        }
        if (this.adType == 0) {
            // 启动后台线程执行初始化
            new Thread(){
                @Override
                public final void run() {
                    try{
                        ((FlashBaseActivity)activity).initialize();
                        
                        // Drops any queued 192 or 193 before sending a fresh 192, once initialize
                        // has returned without throwing.
                        scheduleMessages();
                       
                        activity.sendMessage(192);
                    } catch (Exception e) {
                        Log.e("PelrimexAndroidCommon","FlashFeature::initialEvents, 异步初始化失败。", e);
                    }
                }
            }.start();
        } else if (this.adType == 2) {
            activity.sendMessage(193);
        }
    }
    
    @Override
    public final void onResume() {
        // The clock restarts on every resume, and the following timeout is 3000 ms with the
        // default 3 seconds; the int cast drops fractional milliseconds.
        this.startTime = System.currentTimeMillis();
        // 刷新新启动程序的显示时间，复位重点Flag
        activity.scheduleTimeout((long)(int)(displaySeconds * 1000));
        this.pendingJump = true;
        
        this.paused = false;
    }

    @Override
    public final void onPause() {
        super.onPause();
        
        scheduleMessages();
        
        this.paused = true;
    }
    
    @Override
    public final void handleMessage(Message msg) {
        long timePast = System.currentTimeMillis() - startTime;
        switch(msg.what) {
        case 192://检查初始化是否完成并决定是不是跳
            if (!paused) {
                if ((timePast) >= displaySeconds * 1000) {//超时
                    if (!((FlashBaseActivity)activity).isInitialized()) {
                        Log.i("PelrimexAndroidCommon",this.activity.getClass().getName() + "类将要跳转到下一个页面,但是初始化操作还没有完成。");
                        // Time is up but initialize has not finished, so another check is asked
                        // for after 500 ms while pendingJump is left untouched.
                        activity.scheduleTimeout(500L);//初始化没完成再给它一次机会
                        break;
                    }
    
                    Class clazz = ((FlashBaseActivity)activity).getNextActivity();
                    if (this.pendingJump == false) {//防止死循环
                        Log.i("PelrimexAndroidCommon","已经跳转到下一个页面了，不需要再次跳转。直接返回。");
                        break;
                    } else {
                        this.pendingJump = false;
                    }
                    scheduleMessages();
                    // A null next class is not launched and falls through to exiting the app.
                    if (this.adType == 0 && clazz != null) {
                        IntentLauncher.launchActivity(activity, clazz, true);//跳转到指定页面
                    }
                    else if (this.adType == 2 || clazz == null) { 
                        activity.exitSystem();//退出系统
                    }
                    
                } else {
                    Log.i("PelrimexAndroidCommon","AdFlash类 将要跳转到下一个页面，但是页面的显示时间还不够");
                    // Waits only for the remainder: with 3 s and 1200 ms already elapsed it asks
                    // for 1800 ms.
                    activity.scheduleTimeout((long)(int)(displaySeconds*1000 - timePast));
                }
            }
            break;
        case 193:
            // Type 2 exits after half the display time, 1500 ms by default, and unlike 192 this
            // case is not gated by paused.
            if (timePast >= this.displaySeconds * 1000 / 2) // 定义广告显示时间为设定值的一半
            {
                Log.i("PelrimexAndroidCommon","退出系统");
                System.gc();
                activity.exitSystem();
            }
            else
            {
                Log.i("PelrimexAndroidCommon","AdFlash类 将要退出系统，但是页面的显示时间还不够");
                activity.scheduleTimeout((long)(int)(this.displaySeconds * 1000 / 2 - timePast));
            }
        }
    }

    // For the scheduling of Events(Messages).
    final void scheduleMessages() {
        activity.removeMessages(192);
        activity.removeMessages(193);
    }
}
