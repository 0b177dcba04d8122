/*
 * Inflates the location_item layout into this RelativeLayout and exposes its jumper image and
 * location text as public fields, so callers can fill in each row directly after constructing it.
 */
package com.evnelix.view.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnelix.R;

public final class LocationItemView extends RelativeLayout {
    public ImageView jumperView;
    public TextView locationText;

    public LocationItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.location_item, this);
        jumperView = (ImageView) findViewById(R.id.jumper);
        locationText = (TextView) findViewById(R.id.location);
    }
}
