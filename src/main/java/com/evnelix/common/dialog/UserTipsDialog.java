/*
 * Builds a centered tips dialog from a UserTipsBean. The constructor inflates the layout, shows
 * the bean's text, and shows either one middle button or a left/right pair, depending on how many
 * ButtonBean entries the bean holds. Each shown button keeps its ButtonBean as its view tag, so a
 * click passes a position code and that bean to the callback given to setCallback, which must be
 * set before any button is clicked.
 */
package com.evnelix.common.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnelix.R;
import com.evnelix.ad.entity.ButtonBean;
import com.evnelix.ad.entity.UserTipsBean;

import java.util.List;

@SuppressLint("NewApi")
public final class UserTipsDialog extends Dialog implements View.OnClickListener {
    protected Activity activity;
    private RelativeLayout rootView = null;
    private LinearLayout buttonLayout = null;
    private TextView leftText;
    private TextView rightText;
    private TextView middleText;
    private TextView titleText;
    private TextView contentText;
    public String tipsText = "";
    private ImageView dividerImage = null;
    DialogCallback callback = null;
    UserTipsBean tipsBean = null;
    private boolean cancelable = false;

    /**
     * 提示dialog
     */
    public UserTipsDialog(Activity mActivity, UserTipsBean bean) {
        super(mActivity, R.style.mydialog);
        this.activity = mActivity;
        tipsBean = bean;

        rootView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.user_dialog_view, null);
        buttonLayout = (LinearLayout) rootView.findViewById(R.id.button_ll);
        leftText = (TextView) rootView.findViewById(R.id.left_txt);
        leftText.setOnClickListener(this);
        rightText = (TextView) rootView.findViewById(R.id.right_txt);
        rightText.setOnClickListener(this);
        middleText = (TextView) rootView.findViewById(R.id.middle_txt);
        middleText.setOnClickListener(this);
        titleText = (TextView) rootView.findViewById(R.id.dialog_title_txt);
        contentText = (TextView) rootView.findViewById(R.id.content_txt);
        dividerImage = (ImageView) rootView.findViewById(R.id.line_img);

        this.setContentView(rootView);
        // The window params are edited on the object from getAttributes and only take effect once
        // passed back through setAttributes; here they make the dialog fully opaque and centered.
        WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
        p.alpha = 1.0f; // 设置本身透明度
        p.gravity = Gravity.CENTER;
        getWindow().setAttributes(p); // 设置生效
        
        // With a null bean, the content text and button row keep whatever the inflated layout
        // defines.
        if(tipsBean != null){
            contentText.setText(tipsBean.getText());
            if((tipsBean.getButton() != null && tipsBean.getButton().size() > 0)){
                buttonLayout.setVisibility(View.VISIBLE);
                dividerImage.setVisibility(View.VISIBLE);
                List<ButtonBean> btnList = tipsBean.getButton();
                // A single entry goes to the middle button. Any larger list fills the left button
                // from index 0 and the right button from index 1, so with three entries, the entry
                // at index 2 is never shown.
                if(btnList.size() == 1){//只有一个button
                    middleText.setVisibility(View.VISIBLE);
                    // The tag is the object that onClick hands back to the callback, so the
                    // callback can tell which ButtonBean was pressed without looking up the text.
                    middleText.setTag(btnList.get(0));
                    middleText.setText(btnList.get(0).getDescribe());
                    leftText.setVisibility(View.GONE);
                    rightText.setVisibility(View.GONE);
                }else{//有两个button
                    middleText.setVisibility(View.GONE);
                    leftText.setVisibility(View.VISIBLE);
                    leftText.setText(btnList.get(0).getDescribe());
                    leftText.setTag(btnList.get(0));
                    rightText.setVisibility(View.VISIBLE);
                    rightText.setText(btnList.get(1).getDescribe());
                    rightText.setTag(btnList.get(1));
                }
            }else{
                // An empty or null button list hides both the button row and the divider above it.
                buttonLayout.setVisibility(View.GONE);
                dividerImage.setVisibility(View.GONE);
            }
        }
    }

    public void setCallback(DialogCallback mIDialogsCallBack) {
        callback = mIDialogsCallBack;
    }
    
    public interface DialogCallback {
        /**
         * buttonType is 1 for the left button, 2 for the right and 3 for the middle; object is the
         * ButtonBean stored as that button's tag.
         */
        void onButtonClick(int buttonType, UserTipsDialog dialog, Object object);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.left_txt:
            callback.onButtonClick(1, this, v.getTag());
            break;
        case R.id.right_txt:
            callback.onButtonClick(2, this, v.getTag());
            break;
        case R.id.middle_txt:
            callback.onButtonClick(3, this, v.getTag());
            break;
        default : 
            break;
        }
    }

    @Override
    public void cancel() {
        // The dialog is marked cancelable before Dialog.cancel runs, which then cancels and
        // dismisses it.
        this.setCancelable(true);
        super.cancel();
    }

}
