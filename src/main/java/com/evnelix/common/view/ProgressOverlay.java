/*
 * Adds a centred, initially hidden progress spinner over an activity's content; show and hide then
 * only toggle its visibility.
 */
package com.evnelix.common.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.evnelix.R;

public final class ProgressOverlay {
    private ProgressBar progressBar;
    private Activity activity;

    public ProgressOverlay(Activity activity) {
        this.activity = activity;
        // The content frame is passed only so the inflated view gets fitting layout params. It is
        // not attached here, because addContentView below adds it on top of the existing content
        // with centred wrap-content params.
        progressBar = (ProgressBar) LayoutInflater.from(activity).inflate(R.layout.simple_progress_tip,
                (ViewGroup) activity.findViewById(android.R.id.content), false);
        progressBar.setVisibility(View.GONE);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        this.activity.addContentView(progressBar, layoutParams);
    }

    public final void show() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public final void hide() {
        progressBar.setVisibility(View.GONE);
    }
}
