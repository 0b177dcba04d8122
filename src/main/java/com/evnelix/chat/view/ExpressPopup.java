/*
 * Shows a full-width popup at the bottom of the screen with a big-expression face panel, and
 * passes the item the panel reports to a listener set by the caller. The constructor inflates the
 * layout and wires both the close button and the face panel back to this object. It then builds
 * one focusable PopupWindow, which show, dismiss and the listener setters all act on. Selections
 * arrive through onFlowsEvent, which treats the reported object as a GifItem.
 */
package com.evnelix.chat.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.evnelix.R;
import com.evnelix.chat.view.gif.GifItem;
import com.evnelix.chat.view.viewflow.MyViewFlowsType;

public final class ExpressPopup implements View.OnClickListener, FaceListControl.FlowsCallback {

    public interface OnExpressSelectedListener {
        void onExpressClick(GifItem item);
    }

    private Context context;

    private PopupWindow popupWindow;

    private OnExpressSelectedListener listener;

    public ExpressPopup(Context context) {
        this.context = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.big_express_view, null);
        ImageView closeButton = (ImageView) contentView.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(this);
        ChatingDownViewControl faceView = (ChatingDownViewControl) contentView.findViewById(R.id.expressView);
        // Loads the panel with the BigFace2 flow type; onFlowsEvent later casts whatever the panel
        // reports to GifItem.
        faceView.initFaceView(MyViewFlowsType.BigFace2);
        faceView.setFaceListener(this);
        // Focusable window that is as wide as its parent and as tall as its content.
        popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.BigExpressPopupWindow);
        // An empty background drawable lets the window react to outside touches and the back key.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
    }

    public final void show(View anchor) {
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    public final void dismiss() {
        popupWindow.dismiss();
    }

    public final void setListener(OnExpressSelectedListener listener) {
        this.listener = listener;
    }

    public final void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        popupWindow.setOnDismissListener(listener);
    }

    @Override
    public final void onFlowsEvent(MyViewFlowsType flowsType, Object obj) {
        // A selection made before setListener is called is dropped.
        if (listener != null) {
            // The flow type is ignored; an obj that is not a GifItem would throw
            // ClassCastException here.
            listener.onExpressClick((GifItem) obj);
        }
    }

    @Override
    public final void onClick(View view) {
        // The close button is the only view registered with this listener, so every click here
        // closes the popup.
        popupWindow.dismiss();
    }
}
