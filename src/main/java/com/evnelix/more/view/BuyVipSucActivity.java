/*
 * Confirms a completed VIP purchase by reading a VipInfo from the vipInfo extra and showing a
 * congratulation line with its name; without that extra, the layout's own text stays. When the
 * screen is destroyed, it calls findContentView on MyInfoActivity's static instance, if one is
 * set.
 */
package com.evnelix.more.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evnelix.R;
import com.evnelix.more.entity.VipInfo;
import com.evnelix.view.BaseActivity;

/**
 * @ClassName: BuyVipSucActivity
 * @Description: 购买Vip成功
 */
public class BuyVipSucActivity extends BaseActivity {

    private TextView successView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_vip_suc);
        Button leftButton = (Button) findViewById(R.id.leftButton);
        successView = (TextView) findViewById(R.id.tv_charge_success);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (arg0.getId() == R.id.leftButton) {
                    BuyVipSucActivity.this.finish();
                }
            }

        });
        
        VipInfo vipInfo = (VipInfo) getIntent().getSerializableExtra("vipInfo");
        if (vipInfo != null) {
            // For a name of Gold, the text reads 恭喜，Gold开通成功.
            successView.setText("恭喜，" + vipInfo.getName() + "开通成功");
        }
        
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newer intent, so a reused instance shows the
        // latest purchase instead of the first one.
        setIntent(intent);
        VipInfo vipInfo = (VipInfo) getIntent().getSerializableExtra("vipInfo");
        if (vipInfo != null) {
            successView.setText("恭喜，" + vipInfo.getName() + "开通成功");
        }
    }

    @Override
    protected void onDestroy() {
        if (MyInfoActivity.instance != null) {
            MyInfoActivity.instance.findContentView();
        }
        super.onDestroy();
    }

    
    
}
