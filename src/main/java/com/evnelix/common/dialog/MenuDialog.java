/*
 * A bottom-aligned dialog listing DialogMenuItem rows under a title, with a cancel row. The caller
 * supplies the items, which feed a DialogMenuAdapter built on first use, and an
 * ItemSelectListener. Row clicks go to MenuDialogItemClickListener, which reads the items here by
 * position, so this list must stay in step with what the adapter shows.
 */
package com.evnelix.common.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnelix.R;
import com.evnelix.common.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Pop out of the Dialog that provides the menu <br/>
 *
 */
public final class MenuDialog  extends BaseDialog{

    private RelativeLayout rootView;
    private LinearLayout cancelLayout;
    private ListView listView;
    private TextView titleView;

    private DialogMenuAdapter adapter = null;
    List<DialogMenuItem> items = null;
    ItemSelectListener itemListener = null;

    public MenuDialog(Context context){
        super(context);
        this.context = context;

        // With a null context no views are inflated and the view fields stay null.
        if(this.context != null){
            rootView = (RelativeLayout)LayoutInflater.from(this.context).inflate(R.layout.control_dialogmenu, null);
            cancelLayout = (LinearLayout) rootView.findViewById(R.id.cancelLinearLayout);
            cancelLayout.setOnClickListener(cancelClickListener);
            listView = (ListView)rootView.findViewById(R.id.control_dialogmenu_list);
            titleView = (TextView)rootView.findViewById(R.id.control_dialogmenu_title);

        }

        this.window = this.getWindow();
        WindowManager.LayoutParams win  = window.getAttributes();
        win.alpha = 1.0F;
        // Pinned to the bottom at 250dp wide; onCreate then sizes the content to the screen width
        // less 20dp.
        win.gravity = Gravity.BOTTOM;
        win.width = dpToPx(250);
        applyLayoutParams(win);
    }

    /**
     * Attached only to the cancel row, whose click cancels the dialog.
     */
    View.OnClickListener cancelClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.cancelLinearLayout:
                    cancel();
                    break;
                default:
                    break;
            }
        }
    };



    public final void setItemListener(ItemSelectListener viewCallBackListener){
        this.itemListener = viewCallBackListener;
        // The row listener is installed only once a non-null listener is given. Clearing the
        // listener later leaves the row listener in place, and it then skips the callback.
        if(this.context != null && this.itemListener != null){
            listView.setOnItemClickListener(new MenuDialogItemClickListener(this));
        }
    }
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // For example, a 1080-pixel screen at density 3 gives 1080 - 60 = 1020.
        int width = getScreenWidth() - dpToPx(20);
        super.setContentView(rootView, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
    }


    /*
     * Set the title of the menu dialog
     */
    public final void setTitle(CharSequence title) {
        if(rootView != null){
            if(title!=null){
                titleView.setText(title.toString());
            }else{
                titleView.setText("");
            }
        }
    }

    /*
     * Set the title of menu
     */
    public final void setTitle(int titleId) {
        if(rootView != null){
            titleView.setText(ResourceUtils.getString2(titleId));
        }
    }


    public final void setItemsFromArrayList(ArrayList<DialogMenuItem> group) {
        // Passes the caller's list without copying, so setItems holds it and may later clear it.
        this.setItems(group);
    }


    public final void setItems(List<DialogMenuItem> group) {
        // This clears the list held before, unless the caller passes the same list again.
        if (this.items != null && this.items != group)
            this.items.clear();
        // A null group leaves items null, and the adapter receives that as is.
        this.items = null;
        if (group != null) {
            this.items = group;
        }
        // The adapter is built once, and each later list is handed to it.
        if (this.adapter == null) {
            this.adapter = new DialogMenuAdapter(this.context, this.items);
            listView.setAdapter(this.adapter);
        } else {
            this.adapter.setItems(this.items);
        }

        // Set on every call so that a touch outside the dialog closes it.
        setCanceledOnTouchOutside(true);
    }

    /*
    * show the dialog
    */
    public final void show() {
        super.show();
    }

    public interface ItemSelectListener {
        /**
         * MenuDialogItemClickListener passes the item's menuId here, not its list position.
         */
        void onItemSelected(int i, MenuDialog dialogmenu);
    }
}
