/*
 * A centered dialog with a title, a replaceable content area and up to three buttons: ok, cancel
 * and retry. The constructor inflates one layout and caches its views. setButtons picks the
 * visible buttons, wires them to one click listener and arranges their widths, and show hides the
 * button bar when no button is visible. A click goes to the ButtonListener and then closes the
 * dialog. A cancel reaches either the ButtonListener or the caller's cancel listener through
 * InternalCancelListener, depending on cancelByListener and on whether a button was clicked.
 */
package com.evnelix.common.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnelix.R;
import com.evnelix.common.dialog.CustomzieHelp.DialogPick;
import com.evnelix.common.dialog.CustomzieHelp.DialogType;
import com.evnelix.common.util.ResourceUtils;

/**
 * 自定的窗体<br>
 */
public final class CustomizeDialog extends BaseDialog{


    /**
     * Stays null when the context is null; setTitle and setButtons then do nothing.
     */
    private RelativeLayout rootView = null;
    private LinearLayout buttonLayout = null;
    /**
     * Public container that also serves as contentLayout, so content set through setContentView
     * replaces everything inside it.
     */
    public LinearLayout dialogLayout;
    private LinearLayout contentLayout = null;

    //对话框按钮
    private TextView okButton = null;
    private TextView retryButton = null;
    private TextView cancelButton = null;
    private LinearLayout okButtonLayout = null;
    private LinearLayout retryButtonLayout = null;
    private LinearLayout cancelButtonLayout = null;

    /**
     * Cleared by reset unless cancelByListener is true.
     */
    ButtonListener buttonListener = null;

    private TextView titleView = null;

    /**
     * When true, show makes the button bar visible only if at least one button layout is visible.
     */
    private boolean autoHideButtons = true;
    /**
     * When false, a click closes the dialog only if it was on the cancel button view itself, not
     * on its surrounding layout.
     */
    private boolean dismissOnButtonClick = true;

    private TextView messageView = null;

    /**
     * When true, a cancel is delivered to buttonListener as a cancel pick and reset keeps
     * buttonListener; when false, cancels go to userCancelListener instead.
     */
    boolean cancelByListener = false;
    //自定义监听处理
    DialogInterface.OnCancelListener userCancelListener = null;
    /**
     * Created by the first setOnCancelListener call and kept, so later calls only swap
     * userCancelListener.
     */
    private OnCancelListener internalCancelListener = null;

    private ImageView iconView = null;

    protected Context context2;

    /**
     * Set before a click is reported and cleared again only by setButtons.
     */
    boolean clicked = false;

    private RelativeLayout topView = null;
    private LinearLayout extraLayout = null;
    private ImageView bottomImage = null;
    private TextView subtitleView = null;


    boolean enabledFlag = true;

    /* default construction */
    public CustomizeDialog(Context context) {
        super(context);

        this.context2 = context;
        this.window = this.getWindow();


        // rootView is still null here, so this only skips inflation for a null context, which
        // leaves every view field null.
        if(rootView == null && context2 != null){
            rootView = (RelativeLayout)LayoutInflater.from(context2).inflate(R.layout.control__big_customize_dialogs, null);

            this.topView = (RelativeLayout)rootView.findViewById(R.id.control_customize_dialog_view_top);
            this.bottomImage = (ImageView)rootView.findViewById(R.id.control_customize_dialog_view_buttom_image);
            this.dialogLayout = (LinearLayout) rootView.findViewById(R.id.control_customize_dialog_layout);
            this.contentLayout = this.dialogLayout;
            this.okButton = (TextView)rootView.findViewById(R.id.control_customize_dialog_button_ok);
            this.retryButton = (TextView) rootView.findViewById(R.id.control_customize_dialog_button_reply);
            this.cancelButton = (TextView)rootView.findViewById(R.id.control_customize_dialog_button_cancel);

            //视图布局
            this.okButtonLayout = (LinearLayout)rootView.findViewById(R.id.control_customize_dialog_button_ok_layout);
            this.retryButtonLayout = (LinearLayout) rootView.findViewById(R.id.control_customize_dialog_button_reply_layout);
            this.cancelButtonLayout = (LinearLayout)rootView.findViewById(R.id.control_customize_dialog_button_cancel_layout);

            this.buttonLayout = (LinearLayout)rootView.findViewById( R.id.control_customize_dialog_view_button);


            this.titleView = (TextView)rootView.findViewById(R.id.control_customize_dialog_title);
        }


        // Centers the window at full opacity; the width comes later from the content view's layout
        // params in onCreate.
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.alpha = 1.0F;
        attrs.gravity = Gravity.CENTER;
        applyLayoutParams(attrs);

    }


    protected void onCreate(android.os.Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // The content is the screen width less 60dp, for example 1080 - 180 = 900 pixels at
        // density 3.
        int width = getContentWidth();
        // Calls super because the override below would put rootView inside contentLayout, its own
        // descendant, instead of making it the window content.
        super.setContentView(rootView, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));


    }


    /*
     * mark canceled
     */
    public final void cancel() {

        // Cancel always resets first, so the title is cleared and, unless cancelByListener is set,
        // buttonListener is dropped before the cancel listener runs.
        closeDialog(true);
    }

    /*
     * 关闭对话框,参数为true时先重置
     */
    public final void closeDialog(boolean paramBoolean) {

        // With true, reset runs before the platform cancel; the click handler passes false and
        // calls reset itself after closing.
        if (paramBoolean) {
            reset();
        }
        super.cancel();
    }

    public final void reset() {

        // Keeping the listener when cancelByListener is true lets InternalCancelListener still
        // deliver the cancel pick.
        if (!this.cancelByListener) {
            this.buttonListener = null;
        }
        // Restores cancelling by the back key in case a caller turned it off, and setTitle(null)
        // empties the title text.
        this.setCancelable(true);
        this.setTitle(null);
    }


    /*
	 * disable the cancel button
	 * and its layout
	 */
    public final void disableButtons(){
        cancelButtonLayout.setClickable(false);
        cancelButton.setClickable(false);
    }
    /*
     * Show the dialog
     */
    public final void show() {
        // The bar is shown if any of the three button layouts is visible. Otherwise it is made
        // INVISIBLE, which, unlike GONE, keeps its space in the layout.
        if(autoHideButtons){
            if (this.okButtonLayout == null
                    || this.retryButtonLayout == null
                    || this.cancelButtonLayout == null
                    || this.buttonLayout == null) {

                this.buttonLayout.setVisibility(View.INVISIBLE);
            } else if (this.okButtonLayout.getVisibility() == View.VISIBLE
                    || this.retryButtonLayout.getVisibility() == View.VISIBLE
                    || this.cancelButtonLayout.getVisibility() == View.VISIBLE) {
                this.buttonLayout.setVisibility(View.VISIBLE);
            } else {
                this.buttonLayout.setVisibility(View.INVISIBLE);
            }
        }

        try {
            // Any exception from showing, such as a window token error after the activity has
            // gone, is printed and swallowed, so the caller gets no sign that the dialog did not
            // appear.
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * set extra view content
     */
    public final void setContentView(View view, ViewGroup.LayoutParams extendparams){
        if(contentLayout == null){
            return;
        }

        // Old content is removed before the null check, so passing a null view empties the content
        // area.
        if(contentLayout.getChildCount() > 0){
            contentLayout.removeAllViews();
        }

        if(view == null){
            return;
        }
        if(extendparams == null){
            contentLayout.addView(view);
        }else{
            contentLayout.addView(view, extendparams);
        }
    }


    public final  void setContentView(View view){
        // Uses the same width as the root view, the screen width less 60dp.
        int width = this.getContentWidth();
        this.setContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public final void setTitle(CharSequence title) {
        if(rootView != null){
            // Null sets an empty title rather than keeping the old text, and reset relies on this
            // to clear it.
            if(title!=null){
                titleView.setText(title.toString());
            }else{
                titleView.setText("");
            }
        }
    }


    public final void setTitle(int titleId) {
        if(rootView != null){
            titleView.setText(ResourceUtils.getString2(titleId));
        }
    }


    // handles the cancellation of the dialog
    final static class InternalCancelListener implements OnCancelListener{
        /**
         * The listener reads the dialog's flags and listeners each time a cancel arrives, so later
         * changes to them take effect.
         */
        final CustomizeDialog customizeDialog;

        InternalCancelListener(CustomizeDialog customizeDialog){
            this.customizeDialog = customizeDialog;
        }

        public void onCancel(DialogInterface dialog){
            // Routes a cancel to the button listener as a cancel pick, but only if no button was
            // clicked. The close that follows a button press is no cancel, so it is reported to
            // neither listener.
            if (customizeDialog.cancelByListener && customizeDialog.buttonListener != null && !customizeDialog.clicked) {
                customizeDialog.buttonListener.onButtonPick(DialogPick.cancel, customizeDialog);
            } else {
                if (customizeDialog.userCancelListener != null && !customizeDialog.clicked) {
                    customizeDialog.userCancelListener.onCancel(dialog);
                }
            }
        }

    }


    /**
     * 设置取消监听
     * */
    public final void setOnCancelListener(OnCancelListener listener){
        this.userCancelListener = listener;

        // Passing null later only clears userCancelListener, and the internal listener stays
        // registered.
        if(this.internalCancelListener == null){
            this.internalCancelListener = new InternalCancelListener(this);
            super.setOnCancelListener(this.internalCancelListener);
        }
    }

    public final void setButtonTexts(String okText, String cancelText, String retryText){
        // Only the ok text is skipped when null; a null cancel or retry text still overwrites its
        // label.
        if(okText != null){
            okButton.setText(okText);
        }
        cancelButton.setText(cancelText);
        retryButton.setText(retryText);
    }


    /*
     * set all buttons on the screen of the Dialog
     */
    public final void setButtons(DialogType type, ButtonListener listener) {

        if (rootView == null) {
            return;
        }
        // A new button set starts unclicked, so a later cancel can again be reported.
        this.clicked = false;
        this.buttonListener = listener;

        //Reset the visibility:GONE
        this.okButtonLayout.setVisibility(View.GONE);
        // All three are hidden first so buttons left from an earlier call do not stay visible.
        this.cancelButtonLayout.setVisibility(View.GONE);
        this.retryButtonLayout.setVisibility(View.GONE);
        int buttonCount = 0;

        if (type != DialogType.None) {
            // Cases fall through with no break. ok, ok_cancel and ok_cancel_retry all show ok, the
            // next switch does the same for cancel, and retry is added only for ok_cancel_retry.
            // So ok or cancel gives one button, ok_cancel two and ok_cancel_retry three.
            switch (type) {
                case ok_cancel_retry:
                case ok_cancel:
                case ok:
                    okButtonLayout.setVisibility(View.VISIBLE);
                    okButtonLayout.setOnClickListener(buttonClickListener);
                    okButton.setOnClickListener(buttonClickListener);

                    buttonCount++;
            }

            switch (type) {
                case ok_cancel_retry:
                case ok_cancel:
                case cancel:
                    cancelButtonLayout.setVisibility(View.VISIBLE);
                    cancelButtonLayout.setOnClickListener(buttonClickListener);
                    cancelButton.setOnClickListener(buttonClickListener);

                    buttonCount++;
            }

            if (type == DialogType.ok_cancel_retry) {
                retryButtonLayout.setVisibility(View.VISIBLE);
                // Only the retry button itself gets the listener, not its layout, matching the
                // click handler, which knows only the retry button's id.
                retryButton.setOnClickListener(buttonClickListener);
                buttonCount++;
            }

            //按钮排列
            if (buttonCount > 0) {
                switch (buttonCount) {

                    // For one button, the button views' own visibility is checked in the order ok,
                    // retry, cancel. The last visible one wins and gets no weight and a fixed
                    // 186dp width.
                    case 1:
                    {
                        LinearLayout.LayoutParams buttonLp = null;
                        if (okButton.getVisibility() == View.VISIBLE) {
                            buttonLp = (android.widget.LinearLayout.LayoutParams) okButton.getLayoutParams();
                        }
                        if (retryButton.getVisibility() == View.VISIBLE) {
                            buttonLp = (android.widget.LinearLayout.LayoutParams) retryButton.getLayoutParams();
                        }
                        if (cancelButton.getVisibility() == View.VISIBLE) {
                            buttonLp = (android.widget.LinearLayout.LayoutParams) cancelButton.getLayoutParams();
                        }
                        if (buttonLp != null) {
                            resetButtonLayoutParams(buttonLp);
                            buttonLp.weight = 0.0F;
                            buttonLp.width = dpToPx(186);
                        }
                    }
                    break;
                    case 2:
                    {
                        // left marks that an earlier button in the order ok, retry, cancel is
                        // already placed. Every visible button loses its weight and margins, and
                        // only a retry button placed first gets a 5dp right margin.
                        boolean left = false;
                        if (okButton.getVisibility() == View.VISIBLE) {
                            LinearLayout.LayoutParams okBtnLp = (LinearLayout.LayoutParams) okButton.getLayoutParams();
                            resetButtonLayoutParams(okBtnLp);
                            okBtnLp.weight = 0.0F;
                            left = true;
                        }
                        if (retryButton.getVisibility() == View.VISIBLE) {
                            LinearLayout.LayoutParams retryBtnLp = (LinearLayout.LayoutParams) retryButton.getLayoutParams();
                            resetButtonLayoutParams(retryBtnLp);
                            retryBtnLp.weight = 0.0F;
                            if (left) {
                                retryBtnLp.rightMargin = retryBtnLp.leftMargin = 0;
                            } else {
                                left = true;
                                retryBtnLp.rightMargin = dpToPx(5);
                            }
                        }
                        if (cancelButton.getVisibility() == View.VISIBLE) {
                            LinearLayout.LayoutParams cancelBtnLp = (LinearLayout.LayoutParams) cancelButton.getLayoutParams();
                            resetButtonLayoutParams(cancelBtnLp);
                            cancelBtnLp.weight = 0.0F;
                            if (left) {
                                cancelBtnLp.rightMargin = cancelBtnLp.leftMargin = 0;
                            }
                        }
                    }
                    break;
                    case 3:
                    {
                        // With three buttons, each gets weight 1 and MATCH_PARENT width.
                        LinearLayout.LayoutParams okbtnLp = (LinearLayout.LayoutParams) okButton.getLayoutParams();
                        resetButtonLayoutParams(okbtnLp);
                        okbtnLp.width = ViewGroup.LayoutParams.MATCH_PARENT;

                        LinearLayout.LayoutParams cancelbtnLp = (LinearLayout.LayoutParams) cancelButton.getLayoutParams();
                        resetButtonLayoutParams(cancelbtnLp);
                        cancelbtnLp.width = ViewGroup.LayoutParams.MATCH_PARENT;

                        LinearLayout.LayoutParams resendbtnLp = (LinearLayout.LayoutParams) retryButton.getLayoutParams();
                        resetButtonLayoutParams(resendbtnLp);
                        resendbtnLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Layout params persist between setButtons calls, so each arrangement first zeroes the
     * horizontal margins and sets weight 1 before making its own changes.
     */
    private static void resetButtonLayoutParams(LinearLayout.LayoutParams lp){
        lp.rightMargin = lp.leftMargin = 0;
        lp.weight = 1.0F;
    };

    private int getContentWidth(){
        int width = getScreenWidth() - dpToPx(60);
        return width;
    }
    /*
     * 按钮点击回调
     */
    public interface ButtonListener {
        /**
         * On a click this runs before the dialog closes, so the dialog passed in is still showing.
         */
        void onButtonPick(DialogPick type, CustomizeDialog dialog);
    }


    private View.OnClickListener buttonClickListener = new View.OnClickListener(){

        public final void onClick(View view){
            // With no buttonListener a click reports nothing but still closes the dialog.
            if(buttonListener != null){
                switch(view.getId()){
                    // A click on a button or on its surrounding layout gives the same pick, and
                    // clicked is set first so the cancel that follows is not reported again.
                    case R.id.control_customize_dialog_button_ok_layout:
                    case R.id.control_customize_dialog_button_ok:
                        clicked = true;
                        buttonListener.onButtonPick(DialogPick.ok,CustomizeDialog.this);
                        break;
                    case R.id.control_customize_dialog_button_cancel_layout:
                    case R.id.control_customize_dialog_button_cancel:
                        clicked = true;
                        buttonListener.onButtonPick(DialogPick.cancel,CustomizeDialog.this);
                        break;
                    case R.id.control_customize_dialog_button_reply:
                        clicked = true;
                        buttonListener.onButtonPick(DialogPick.retry,CustomizeDialog.this);
                        break;
                    default:
                        break;
                }
            }

            // Closes without the early reset and resets afterwards, so the listener handled its
            // pick with the dialog unchanged.
            if(dismissOnButtonClick || view.getId() == R.id.control_customize_dialog_button_cancel){
                closeDialog(false);
                reset();
            }
        }
    };

}
