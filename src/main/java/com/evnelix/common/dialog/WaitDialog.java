/*
 * Shows a small loading box with a spinning image and a message, sized in dp and centred
 * vertically. The animation starts as soon as the dialog is built, and shrinkToSquare can later
 * drop the text and shrink the box.
 */
package com.evnelix.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnelix.R;
import com.evnelix.common.util.DisplayUtils;
import com.evnelix.control.init.ApplicationBase;

public final class WaitDialog extends Dialog {
    private ImageView waitImage;
    private TextView waitText;
    Window window;

    public WaitDialog(Context context) {
        super(context, R.style.loading_dialog);

        @SuppressWarnings("static-access")
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.wait_dialog, null);
        waitImage = (ImageView) v.findViewById(R.id.wait_img);
        waitText = (TextView) v.findViewById(R.id.wait_text);
        Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.wait_animation);
        waitImage.startAnimation(operatingAnim);

        setCancelable(true);
        setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.window = this.getWindow();
        this.window.setGravity(Gravity.CENTER_VERTICAL);
        this.window.setLayout(DisplayUtils.dpToPx(context, 131),
                DisplayUtils.dpToPx(context, 97));


    }

    /**
     * Sets the text before showing, so one instance can be reused for different messages.
     */
    public void showMessage(String msg) {
        waitText.setText(msg);
        this.show();
    }

    /**
     * Hides the text and makes the window an 80 dp square centred on screen; the size uses the
     * application context from ApplicationBase, not the constructor's context.
     */
    public void shrinkToSquare() {
        waitText.setVisibility(View.GONE);
        window.setGravity(Gravity.CENTER);
        this.window.setLayout(DisplayUtils.dpToPx(ApplicationBase.instance, 80),
                DisplayUtils.dpToPx(ApplicationBase.instance, 80));
    }
}
