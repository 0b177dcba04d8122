/*
 * Backs an AdapterView with an owned item list. getView inflates the row layout only for new rows,
 * finds the views for the ids given at construction and caches that list in the row's tag, then
 * passes each found view with the row's item to the subclass's bindView. Recycled rows reuse the
 * cached list. setItems replaces and addItems appends by copying into the owned list; neither
 * calls notifyDataSetChanged.
 */
package com.evnelix.common.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<DataType> extends BaseAdapter
{
    private LayoutInflater inflater;

    private int layoutResource;

    private int[] toIds;

    private List<DataType> items = new ArrayList<DataType>();

    protected Context context;

    public BaseListAdapter(Context context, int resource, int[] to)
    {
        this.context = context;
        this.layoutResource = resource;
        this.toIds = to;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns the live backing list, so edits made through it change what the adapter reports.
     */
    public final List<DataType> getItems()
    {
        return items;
    }

    public final void setItems(List<DataType> data)
    {
        items.clear();
        items.addAll(data);
    }

    public final void addItems(List<DataType> data)
    {
        items.addAll(data);
    }

    public int getCount()
    {
        return items.size();
    }

    public Object getItem(int position)
    {
        return items.get(position);
    }

    /**
     * Ids are the positions themselves, so they shift when items are inserted or removed.
     */
    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        List<View> views = null;
        if (convertView == null)
        {
            convertView = inflater.inflate(layoutResource, parent, false);
            views = new ArrayList<View>();
            for (int i = 0; i < toIds.length; i++)
            {
                views.add(convertView.findViewById(toIds[i]));
            }
            convertView.setTag(views);
        }
        else
        {
            // Assumes every recycled row was created by this adapter, since only those rows carry
            // the cached view list as their tag.
            views = (List<View>)convertView.getTag();
        }
        bindViews(position, views);
        return convertView;
    }

    private void bindViews(int position, List<View> views)
    {
        DataType data = items.get(position);
        // A null item binds nothing, so a recycled row keeps what its previous item put there. Ids
        // missing from the layout give null entries, which are skipped.
        if (data != null)
        {
            for (int i = 0; i < views.size(); i++)
            {
                View v = views.get(i);
                if (v != null)
                {
                    bindView(position, v, data);
                }
            }
        }
    }

    protected static void setTextOrEmpty(TextView view, String text)
    {
        view.setText(TextUtils.isEmpty(text) ? "" : text);
    }

    protected abstract void bindView(int position, View view, DataType data);
}
