/*
 * Feeds a list of menu items to a list view inside a dialog. Each row binds the item's main text,
 * optional second text, icon, new-tip mark and, in a selection mode, a tick. Selections are
 * tracked by menu id rather than position, and toggleSelection keeps at most one when selectMode
 * is 1. Rows whose item has a countdown are greyed and unclickable while one shared timer writes
 * the remaining time into every such item each second and rebinds the list; when it finishes, all
 * items become clickable again. checkClickListener maps a tapped row back to its position and
 * reports the new selection state to checkListener.
 */
package com.evnelix.common.dialog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnelix.R;
import com.evnelix.common.CommonHelper;
import com.evnelix.common.callback.ResultListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 【说明】对话框弹出列表适配器
 *
 *
 */
public final class DialogMenuAdapter extends BaseAdapter {
    /**
     * Gets the position and whether it is now selected after each tap handled by
     * checkClickListener.
     */
    public ResultListener checkListener;

    private LayoutInflater inflater;
    private Context context;
    private List<DialogMenuItem> items;
    private int layoutRes;
    /**
     * Menu ids, created on the first toggle; null means nothing is selected.
     */
    private ArrayList<Integer> selectedIds = null;
    /**
     * 0 hides the selection marks, 1 allows a single selection, and any other non-zero value
     * allows several.
     */
    private int selectMode = 0;

    /**
     * 计时器
     */
    private CountDownRefresher countDownTimer;

    public DialogMenuAdapter(Context context1, List<DialogMenuItem> arrayList) {
        context = context1;
        items = arrayList;
        layoutRes = R.layout.control_dialogmenu_item;
    }

    /**
     * 切换选中状态
     *
     * @param position 选中项的索引
     * @return 选中状态
     */
    public boolean toggleSelection(int position) {
        // Returns true only when the item became selected. Example in mode 1: with [3] selected,
        // toggling id 5 gives [5] and true, and toggling 5 again gives [] and false. An
        // out-of-range position changes nothing and returns false.
        boolean result = false;
        DialogMenuItem item = getItemAt(position);
        if (item != null) {
            if (selectedIds == null) {
                selectedIds = new ArrayList<>();
            }
            if (selectedIds.contains(item.menuId)) {
                // Boxed so that List.remove drops the id by value instead of treating it as an
                // index.
                selectedIds.remove(Integer.valueOf(item.menuId));
            } else {
                // 当选择模式为单选时，即每次只能有一个选中项
                if (selectMode == 1) {
                    selectedIds.clear();
                }
                selectedIds.add(item.menuId);
                result = true;
            }
            notifyDataSetChanged();
        }
        return result;
    }

    public void setItems(List<DialogMenuItem> group) {
        items = group;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public Object getItem(int position) {
        if (this.items != null && position >= 0 && position < this.items.size()) {
            return this.items.get(position);
        }
        return null;
    }

    private DialogMenuItem getItemAt(int position) {
        Object o = getItem(position);
        DialogMenuItem item = null;
        if (o != null) {
            item = (DialogMenuItem) o;
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; menuId is not used here.
        return position;
    }

    /**
     * One holder field reused by getView; it points at the holder of the row bound most recently.
     */
    private DialogMenuAdapter.ViewHolder holder;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A position with no item returns convertView unchanged, which may be null.
        DialogMenuItem myOldCallInfo = getItemAt(position);
        if (myOldCallInfo != null) {
            if (convertView == null) {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(layoutRes, null, false);
                holder = new DialogMenuAdapter.ViewHolder();
                holder.oneText = (TextView) convertView.findViewById(R.id.dialogmenu_item_one_text);
                holder.twoText = (TextView) convertView.findViewById(R.id.dialogmenu_item_two_text);
                holder.icon = (ImageView) convertView.findViewById(R.id.dialogmenu_item_ico);
                holder.newTip = (ImageView) convertView.findViewById(R.id.dialogmenu_item_newtip);
                holder.layout = (LinearLayout) convertView.findViewById(R.id.dialog_menu_item_layout);
                holder.divider = (TextView) convertView.findViewById(R.id.dialogmenu_item_line);
                // Transparent normally and a light tint when pressed, through CommonHelper's state
                // drawable.
                ColorDrawable normal = new ColorDrawable(0);
                ColorDrawable pressed = new ColorDrawable(Color.parseColor("#fff5eb"));
                holder.oneText.setBackgroundDrawable(CommonHelper.createStateDrawable(normal, pressed));

                // The tick view is looked up only in selection mode, so selectMark stays null when
                // selectMode is 0, and the guard below relies on that.
                if (selectMode != 0) {
                    holder.selectMark = (ImageView) convertView.findViewById(R.id.dialogmenu_item_select);
                    holder.selectMark.setVisibility(View.VISIBLE);
                }
                convertView.setTag(holder);
            } else {
                holder = (DialogMenuAdapter.ViewHolder) convertView.getTag();
            }

            // Stores the position on the main text so checkClickListener can map a tapped row back
            // to its item.
            holder.oneText.setTag(position);



            if (selectedIds != null && selectMode != 0) {
                holder.selectMark.setImageResource(selectedIds.contains(myOldCallInfo.menuId) ? R.drawable.tick : 0);
            }
            if (myOldCallInfo.secondText != null && myOldCallInfo.showSecondText) {
                holder.twoText.setText(myOldCallInfo.secondText);
                holder.twoText.setVisibility(View.VISIBLE);
                // 如果XML里面设置了颜色就使用XML里面设置的颜色
                if (myOldCallInfo.textColorRes > 0) {
                    // Parses a color state list resource; if parsing fails, the exception is
                    // ignored and the text keeps its current color.
                    XmlResourceParser xpp = context.getResources().getXml(myOldCallInfo.textColorRes);
                    ColorStateList cl;
                    try {
                        cl = ColorStateList.createFromXml(context.getResources(), xpp);
                        holder.twoText.setTextColor(cl);
                    } catch (XmlPullParserException e) {
                    } catch (IOException e) {
                    }
                } else {
                    holder.twoText.setTextColor(context.getResources().getColor(R.color.gray));
                }
            } else {
                holder.twoText.setVisibility(View.GONE);
            }

            if (myOldCallInfo.icon != null) {
                holder.icon.setImageDrawable(myOldCallInfo.icon);
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                holder.icon.setVisibility(View.GONE);
            }

            // The new-tip mark needs a real tip type and CustomzieHelp.isShown to agree.
            if (myOldCallInfo.newTipType != CustomzieHelp.AppNewTipType.NONE && CustomzieHelp.isShown(myOldCallInfo.newTipType)) {
                holder.newTip.setVisibility(View.VISIBLE);
            } else {
                holder.newTip.setVisibility(View.GONE);
            }

            // 倒计时
            if (myOldCallInfo.countDownMillis > 0L) {
                long millis = myOldCallInfo.countDownMillis;
                // Only the first counting row starts the shared timer, using that item's remaining
                // time; later rows follow it because onTick updates every unclickable item.
                if (countDownTimer == null) {
                    countDownTimer = new CountDownRefresher(millis);
                    countDownTimer.start();
                }
                myOldCallInfo.clickable = false;
                holder.oneText.setText(myOldCallInfo.oneText);
                holder.oneText.setTextColor(Color.parseColor("#c7c7c7"));
            } else {
                myOldCallInfo.clickable = true;
                holder.oneText.setText(myOldCallInfo.oneText);
                holder.oneText.setTextColor(Color.parseColor("#151515"));
            }
            // The first row hides its divider.
            if (position == 0) {
                holder.divider.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * 倒计时，1秒刷新一次UI数据
     */
    final class CountDownRefresher extends CountDownTimer {

        /**
         * The interval is fixed at 1000 ms, so onTick runs about once a second until
         * millisInFuture has passed.
         */
        public CountDownRefresher(long millisInFuture) {
            super(millisInFuture, 1000);
        }

        @Override
        public void onFinish() {
            // Clears each item's countdown and nulls the field so the next counting row can start
            // a new timer.
            if (items != null && items.size() > 0) {
                for (DialogMenuItem item : items) {
                    item.countDownMillis = 0L;
                    item.clickable = true;
                }
                notifyDataSetChanged();
                countDownTimer.cancel();
                countDownTimer = null;
            }

        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (items != null && items.size() > 0) {
                for (DialogMenuItem item : items) {
                    // Only items still greyed out take the new remaining time, and all of them
                    // share this one value.
                    if (!item.clickable) {
                        item.countDownMillis = millisUntilFinished;
                    }
                }
                notifyDataSetChanged();
            }
        }
    }

    View.OnClickListener checkClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Expects the clicked view's tag to be a ViewHolder, as set on row views in getView; a
            // view without that tag fails the cast.
            ViewHolder holder1 = (ViewHolder) v.getTag();
            int postion = (Integer) holder1.oneText.getTag();
            boolean isOK = toggleSelection(postion);
            if (checkListener != null) {
                checkListener.onResult(postion, isOK);
            }
        }
    };

    private final class ViewHolder {
        public ImageView icon;
        public TextView oneText;
        public TextView twoText;
        public LinearLayout layout;
        public TextView divider;
        public ImageView newTip;
        public ImageView selectMark;
    }
}
