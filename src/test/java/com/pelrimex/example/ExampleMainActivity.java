package com.pelrimex.example;

import android.os.Bundle;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.pelrimex.common.components.TabButtonInfo;
import com.pelrimex.common.feature.TabComponent;

/** The README example: title bar (224) with back and About, ad frame (225) and two tabs (228). */
public class ExampleMainActivity extends AbstractBaseActivity {

    @Override
    protected int[] getFeatureTypes() {
        return new int[] { 224, 225, 228 };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("示例");
        // The cast relies on 228 being listed in getFeatureTypes.
        TabComponent tabs = (TabComponent) getFeature(228);
        // shown inside the tab host
        tabs.addTabButton("首页", new TabButtonInfo(ExamplePageActivity.class, false, false, null, null));
        // started as its own screen, closing this one
        tabs.addTabButton("重新开始", new TabButtonInfo(ExampleSplashActivity.class, true, true, null, null));
    }
}
