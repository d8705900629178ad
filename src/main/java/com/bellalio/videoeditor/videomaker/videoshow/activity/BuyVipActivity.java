package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;

/**
 * The VIP purchase page. There is no billing service, so a purchase never completes: the button
 * tells the user so and the VIP state stays unpaid.
 */
public class BuyVipActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_vip);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.buy_vip_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Button buyButton = (Button) findViewById(R.id.bt_buy_vip);
        buyButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_buy_vip) {
            TimedToast.showResourceText(R.string.buy_vip_unavailable);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
