/*
 * A full-width, 148 dp tall popup offering two choices, each with its own price label, which
 * reports outcomes to a MapResultListener with codes 14, 15 and 16. A choice sends 14 or 15 and
 * then dismisses the popup. Every dismissal, whatever its cause, sends 16, so a choice always
 * reaches the callback as two calls in that order.
 */
package com.evnelix.chat.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evnelix.R;
import com.evnelix.common.callback.MapResultListener;
import com.evnelix.common.util.DisplayUtils;

public final class VipPricePopup extends PopupWindow implements View.OnClickListener {

    private View contentView;

    private MapResultListener callback;

    private ImageView vButton, aButton;

    private TextView vPrice, aPrice;

    public VipPricePopup(Context mContext, MapResultListener iLayoutCallback) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        this.contentView = inflater.inflate(R.layout.select_va_popup, null);
        this.callback = iLayoutCallback;
        this.vButton = (ImageView) contentView.findViewById(R.id.selectVButton);
        this.aButton = (ImageView) contentView.findViewById(R.id.selectAButton);
        this.vPrice = (TextView) contentView.findViewById(R.id.selectVPrice);
        this.aPrice = (TextView) contentView.findViewById(R.id.selectAPrice);
        this.vButton.setOnClickListener(this);
        this.aButton.setOnClickListener(this);
        // Together with the empty BitmapDrawable background, this lets a tap outside close the
        // window, which also sends 16.
        setOutsideTouchable(true);
        this.setContentView(contentView);
        this.setFocusable(true);
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(DisplayUtils.dpToPx(mContext, 148.0F));
        this.setAnimationStyle(R.style.popUpAnimation);
        this.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                // Uses the constructor argument rather than the field; both hold the same
                // listener.
                iLayoutCallback.onMapResult(16, null);
            }
        });
    }

    public final void setVPrice(String price) {
        vPrice.setText(price);
    }

    public final void setAPrice(String price) {
        aPrice.setText(price);
    }

    @Override
    public final void onClick(View arg0) {
        // The two buttons are the only views registered here, and any other id is ignored.
        switch (arg0.getId()) {
        case R.id.selectAButton:
            callback.onMapResult(15, null);
            dismiss();
            break;
        case R.id.selectVButton:
            callback.onMapResult(14, null);
            dismiss();
            break;
        }
    }
}
