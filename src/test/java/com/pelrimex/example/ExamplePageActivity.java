package com.pelrimex.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** A plain page that the example's first tab shows inside the tab host. */
public class ExamplePageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("首页内容");
        // The TextView is built in code, so this page needs no layout resource.
        setContentView(text);
    }
}
