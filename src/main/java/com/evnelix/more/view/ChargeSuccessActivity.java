/*
 * Shows a recharge success message built from the "goldcoin" intent extra and plays sound 35 when
 * it opens. The sound stops on the back button and on destroy.
 */
package com.evnelix.more.view;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.evnelix.R;
import com.evnelix.control.util.SoundManager;
import com.evnelix.view.BaseActivity;

/**
 * 类说明：充值成功界面
 */
public class ChargeSuccessActivity extends BaseActivity {

    private String goldcoin;// 充值金额

    private TextView successText;// 成功提句话

    private Button backButton;// 返回按钮

    /**
     * The shared SoundManager instance, so stopSound also stops a sound started elsewhere.
     */
    SoundManager uiHelper = SoundManager.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.charge_success_layout);
        goldcoin = getIntent().getStringExtra("goldcoin");
        successText = (TextView) findViewById(R.id.tv_charge_success);
        backButton = (Button) findViewById(R.id.leftButton);
        successText.setText(goldcoin + "充值成功");
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                uiHelper.stopSound();
                finish();
            }
        });
        // Stopping first cuts off any sound already playing before sound 35 starts.
        uiHelper.stopSound();
        uiHelper.playSound(35);

    }

    @Override
    protected void onDestroy() {
        uiHelper.stopSound();
        super.onDestroy();
    }

}
