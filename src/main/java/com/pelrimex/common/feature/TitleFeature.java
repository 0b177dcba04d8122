/*
 * Builds a shared title bar for an activity. It hides the window title, inflates
 * layout.common_title, and then looks up by resource name an inner container, a title view, and
 * left and right buttons. The lookups run in a fixed chain where each step runs only if the
 * previous one succeeded, so a failure leaves the later fields null and skips styling. When every
 * view is found, styleTitleBar sets scaled sizes, copies the activity title, and wires the left
 * button to back handling and the right one to an About dialog.
 */
package com.pelrimex.common.feature;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.pelrimex.common.components.CommonDialog;
import com.pelrimex.common.util.ScreenAdapter;

/**
 * 通用标题的功能点
 * <br>
 * 负责标题文字、左侧的返回按钮以及右侧的关于按钮。
 */
public final class TitleFeature extends Feature {

      
    public TitleFeature(AbstractBaseActivity act) {
        super(act);
    }
    
    @Override
    public final int getFeatureType() {
        return 224;
    }
    
    @Override
    public final int getPriority() {
        // Overrides the base value of -1 with 100; how priorities are compared is up to the code
        // that reads them.
        return 100;
    }
    
    /**
     * Set by initViews: the outer one is the inflated root and the inner one is found inside it.
     * Both stay null until initViews runs, or when their lookup fails.
     */
    private LinearLayout outerContainer = null;
    private LinearLayout innerContainer = null;    
    
    private TextView titleView = null;
    private LinearLayout footerContainer = null;
    private Button leftButton = null;
    private LinearLayout headerContainer = null;
    private Button rightButton = null;
    private LinearLayout bodyContainer = null;
    
    @Override
    public final Containers getContainers() {
        // Containers are returned as soon as both outer and inner views exist, even if a later
        // lookup for the title or buttons failed, so callers can still place content. Otherwise
        // null is returned after logging which part is missing.
        Containers containers = null;
        if (outerContainer == null) {
            Log.e("PelrimexAndroidCommon","没有找到包含有通用标题功能的外部容器。请确认通用标题功能初始化正常。");
        } else if (innerContainer == null) {
            Log.e("PelrimexAndroidCommon","没有找到通用标题功能的内部容器。请确认通用标题功能初始化正常。");
        } else {
            containers = new Containers();
            containers.setOuterContainer(this.outerContainer);
            containers.setInnerContainer(this.innerContainer);
        }
        
        return containers;
    }
    
    @Override
    public final void initViews() {
        
        // Turns false at the first failed lookup. Only when it stays true are titleView,
        // leftButton and rightButton all non-null, which styleTitleBar relies on.
        boolean initialsuccess = true;

        // 隐藏标题行
        try {
            // Android rejects this request once content has been set, so the window title is
            // hidden only when initViews runs before the activity sets its content view; otherwise
            // the exception is swallowed.
            this.activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            // Ignored
        }
        
        // getResourceId resolves a resource by its name and returns -1 when none is found; every
        // lookup below follows that convention.
        int layoutId = activity.getResourceId("layout.common_title");
        if (layoutId == -1) {
            Log.d("PelrimexAndroidCommon",this.getClass().getSimpleName() + " : 无法找到通用标题的布局文件ID：(layout.common_title)，不能初始化可能存在的组件。");
            
            initialsuccess = false;
        } else {
            // The cast requires the root view of layout.common_title to be a LinearLayout.
            this.outerContainer = (LinearLayout) this.activity.inflateView(layoutId);
            if (this.outerContainer == null) {
                Log.d("PelrimexAndroidCommon",this.getClass().getSimpleName() + " : 无法根据布局文件创建通用标题的容器：(layout.common_title)");

                initialsuccess = false;
            }//if (this.outerContainer == null)
            else {
                layoutId =  this.activity.getResourceId("R.id.commontitle_innerContainer");
                if (layoutId == -1) {
                    Log.d("PelrimexAndroidCommon",this.getClass().getSimpleName() + " : 无法找到通用标题的内部容器ID：(R.id.commontitle_innerContainer)。");

                    initialsuccess = false;
                } else {
                    // Child views are searched inside the inflated title layout, not the
                    // activity's content, so their ids must belong to layout.common_title.
                    this.innerContainer = (LinearLayout)this.outerContainer.findViewById(layoutId);
                    if (this.innerContainer == null) {
                        Log.d("PelrimexAndroidCommon",this.getClass().getSimpleName() + " : 无法根据通用标题的内部容器ID找到对应的控件：(R.id.commontitle_innerContainer)");

                        initialsuccess = false;
                    }//if (this.innerContainer == null)
                    else {
                        
                        layoutId = this.activity.getResourceId("R.id.commontitle_txtTitle");
                        if (layoutId == -1) {
                            Log.d("PelrimexAndroidCommon",this.getClass().getSimpleName() + " : 无法找到通用标题的标题ID：(R.id.commontitle_txtTitle)。");

                            initialsuccess = false;
                        }//if (layoutId == -1)                    
                        else {
                            this.titleView = (TextView)this.outerContainer.findViewById(layoutId);                      
                            if (this.titleView == null) {
                                Log.d("PelrimexAndroidCommon",this.getClass().getSimpleName() + " : 无法根据通用标题的标题ID找到对应的控件：(R.id.commontitle_txtTitle)");

                                initialsuccess = false;
                            }// if (this.titleView == null)
                            else {                                
                                layoutId = this.activity.getResourceId("R.id.commontitle_btnLeftBaseButton");
                                if (layoutId == -1) {
                                    Log.d("PelrimexAndroidCommon",this.getClass().getSimpleName() + " : 无法找到通用标题的左侧按钮ID：(R.id.commontitle_btnLeftBaseButton)。");

                                    initialsuccess = false;
                                }//if (layoutId == -1)
                                else {
                                    this.leftButton = (Button)this.outerContainer.findViewById(layoutId);
                                    if (this.leftButton == null) {
                                        Log.d("PelrimexAndroidCommon",this.getClass().getSimpleName() + " : 无法根据通用标题的左侧按钮ID找到对应的控件：(R.id.commontitle_btnLeftBaseButton)");
                                        
                                        initialsuccess = false;
                                    }
                                    else {
                                        layoutId = this.activity.getResourceId("R.id.commontitle_btnRightBaseButton");
                                        if (layoutId == -1) {
                                            Log.d("PelrimexAndroidCommon",this.getClass().getSimpleName() + " : 无法找到通用标题的右侧按钮ID：(R.id.commontitle_btnRightBaseButton)。");

                                            initialsuccess = false;
                                        }//if (layoutId == -1)
                                        else {
                                            this.rightButton = (Button)this.outerContainer.findViewById(layoutId);
                                            if (this.rightButton == null) {
                                                Log.d("PelrimexAndroidCommon",this.getClass().getSimpleName() + " : 无法根据通用标题的右侧按钮ID找到对应的控件：(R.id.commontitle_btnRightBaseButton)");
                                                
                                                initialsuccess = false;
                                            }                                            
                                        }//if (layoutId == -1)
                                    }// if (this.leftButton == null)
                                    
                                }//if (layoutId == -1)       
                                                             
                            }// if (this.titleView == null)                            
                        }//if (layoutId == -1)

                    }//if (this.innerContainer == null)
                    
                }//if (layoutId == -1)
                
            }//if (this.outerContainer == null)
            
        }//if (layoutId == -1)
        
        // On any failure styling is skipped, leaving the views unstyled and without click
        // listeners.
        if (initialsuccess) {
            
            // The resources type has been confirmed.
            this.styleTitleBar();
        }
        
    }//initViews

    
    @Override
    public final void setTitle(CharSequence title) {
        // Before a successful lookup of the title view the text is dropped without any message.
        if (this.titleView != null) {
            this.titleView.setText(title);
        }
    }

    /**
     * This method is used to styling the Title Bar(not include the background)
     */
    private void styleTitleBar() {

        // Title of Activity  
        int padding = ScreenAdapter.getCurrentInstance().scaleHeight(5f).intValue();     
        // Padding is 5 units scaled by ScreenAdapter to the current screen height, the same on all
        // four sides.
        this.titleView.setPadding(padding, padding, padding, padding);    
        this.titleView.setTextColor(Color.WHITE);
        // The size is given in raw pixels because ScreenAdapter already returns a screen-scaled
        // value for the base size of 22.
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenAdapter.getCurrentInstance().scaleFontSize(22f).floatValue());
        this.titleView.setTypeface(Typeface.DEFAULT_BOLD);
        // Fake bold on the paint draws synthetic bold strokes on top of the bold typeface.
        this.titleView.getPaint().setFakeBoldText(true);
        // Starts as the activity's own title; setTitle can replace it later.
        this.titleView.setText(this.activity.getTitle());
        
        this.titleView.setGravity(Gravity.CENTER);
        
        // Left Button for Back Operations
        this.leftButton.setTypeface(Typeface.DEFAULT_BOLD);
        this.leftButton.getPaint().setFakeBoldText(true);        
        String btnTitle = "返回";
        // The caption keeps the built-in text unless string.app_back_button_caption is defined.
        int id = this.activity.getResourceId("string.app_back_button_caption");
        if (id != -1) {
            btnTitle = this.activity.getResources().getString(id);
        }
        leftButton.setText(btnTitle);     
        leftButton.setOnClickListener(new BackClickListener());
        
        // Right Button for About Operation
        this.rightButton.setTypeface(Typeface.DEFAULT_BOLD);
        this.rightButton.getPaint().setFakeBoldText(true);
        this.rightButton.setOnClickListener(new AboutClickListener());
        
        Button[] btns = new Button[] {
                this.leftButton,
                this.rightButton
        };
        // Both buttons get white text and a scaled base size of 19 px, smaller than the title's
        // 22.
        for (Button b : btns) {
            b.setTextColor(Color.WHITE);
            b.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenAdapter.getCurrentInstance().scaleFontSize(19f).floatValue());
        }         
        
    }//styleTitleBar
    
    /**
     * 关于按钮(在通用标题功能层面来说)的事件响应实现
     */
    private final class AboutClickListener implements View.OnClickListener {
        /**
         * Starts at -1 so the first click always passes the 500 ms check. After that, any click
         * within 500 ms of the last accepted one is ignored.
         */
        long lastClickTime = -1;

        @Override       
        public final void onClick(View V) {
            if (System.currentTimeMillis() - this.lastClickTime >= 500/*0.5秒之后才允许再次点击，防止快速多点*/) {
                this.lastClickTime = System.currentTimeMillis();
                
                CommonDialog dialog = new CommonDialog(activity);
                dialog.prepare();
                dialog.applyStyle();
                AlertDialog.Builder build =  new AlertDialog.Builder(activity);
                build.setIcon(activity.getResourceId("drawable.common_title_btn_about_selector"));//标题旁边的小图标
                build.setTitle("关于");//标题的名字
                LinearLayout totalContainer = null;
                // Any exception from resolving or inflating layout.common_dialog_content is
                // swallowed; a throw and a null result both lead to the built-in container below.
                try {
                    totalContainer = (LinearLayout) activity.inflateView(
                        activity.getResourceId("layout.common_dialog_content"));
                } catch (Exception e) {
                    // Falls back to the container built below.
                }
                if (totalContainer == null) {
                    totalContainer = new LinearLayout(activity);
                    totalContainer.setGravity(Gravity.CENTER);
                    TextView txtMessage = new TextView(activity);
                    String message = "无法找到layout.common_dialog_content或者string.app_message_about";
                    // The text comes from string.app_message_about when it exists, otherwise from
                    // a built-in notice naming the missing resources. It is parsed as HTML so the
                    // string can carry markup.
                    int id = activity.getResourceId("string.app_message_about");
                    if (id != -1) {
                        message = activity.getResources().getString(id);
                    }              
                    txtMessage.setText(Html.fromHtml(message));
                    txtMessage.setTextColor(Color.WHITE);
                    // Unlike the title bar, this uses the one-argument setTextSize, which Android
                    // reads as scaled pixels (sp).
                    txtMessage.setTextSize(ScreenAdapter.getCurrentInstance().scaleFontSize(19f).floatValue());
                    totalContainer.addView(txtMessage);
                }
                // Padding, vertical orientation, centering and a minimum width of 320 scaled to
                // screen width are applied to both the inflated and the fallback container.
                int scaledPadding = ScreenAdapter.getCurrentInstance().scaleHeightInt(5);
                totalContainer.setPadding(scaledPadding, scaledPadding, scaledPadding, scaledPadding);
                totalContainer.setOrientation(LinearLayout.VERTICAL);
                totalContainer.setGravity(Gravity.CENTER);
                // Force the constraint restriction of the Width 
                totalContainer.setMinimumWidth(ScreenAdapter.getCurrentInstance().scaleWidth(320));//设置显示框的宽度
                build.setView(totalContainer);
                build.setPositiveButton("关闭", new DialogInterface.OnClickListener() {//设置能点击的“关闭”按钮以及被点击时候的操作
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                      dialog.dismiss();
                    }
                });
                AlertDialog alertdialog = build.show();//创建对话框
                // Touching outside the dialog closes it too, as well as the Close button.
                alertdialog.setCanceledOnTouchOutside(true);
                
            }
        }
    }//AboutClickListener

    private final class BackClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            // Hands the click to the activity's back handling, so any override of onBackPressed
            // there decides what Back does.
            activity.onBackPressed();
        }
    }
    
}
