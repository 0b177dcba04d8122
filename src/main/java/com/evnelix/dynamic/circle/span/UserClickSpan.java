/*
 * Styles a run of text as a bold, non-underlined name in comment_special_color, and on click opens
 * the friend-detail screen for the user id given at construction.
 */
package com.evnelix.dynamic.circle.span;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.evnelix.R;
import com.evnelix.common.util.ResourceUtils;
import com.evnelix.control.init.ActivityLauncher;

public final class UserClickSpan extends ClickableSpan implements View.OnClickListener {

    private int position;
    private Context context;
    private String userId = null;

    /**
     * context is kept to launch the screen later; uid is passed on as given.
     */
    public UserClickSpan(Context context, int position, String uid) {
        super();
        this.context = context;
        this.position = position;
        this.userId = uid;
    }

    /**
     * The clicked view is ignored; the target comes only from userId.
     */
    @Override
    public final void onClick(View widget) {
        ActivityLauncher.openFriendDetail(context, userId);
    }

    @Override
    public final void updateDrawState(TextPaint ds) {
        // super applies the link colour and underline first, and the lines below override both.
        super.updateDrawState(ds);
        ds.setColor(ResourceUtils.getColor2(R.color.comment_special_color));
        ds.setUnderlineText(false);
        ds.setFakeBoldText(true);
        ds.clearShadowLayer();
    }
}
