package com.pelrimex.example;

import android.os.Bundle;
import android.widget.TextView;

import com.pelrimex.common.activities.FlashBaseActivity;

/** The README example: a splash screen shown for 3 s that then opens {@link ExampleMainActivity}. */
public class ExampleSplashActivity extends FlashBaseActivity {
    /**
     * Volatile because initialize writes it on a background thread and isInitialized may read it
     * from another.
     */
    private volatile boolean initialized;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView logo = new TextView(this);
        logo.setText("Evnelix");
        setContentView(logo);
    }

    @Override
    public void initialize() {   // runs on a background thread
        initialized = true;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public Class getNextActivity() {
        return ExampleMainActivity.class;
    }
}
