/*
 * A plain success screen: a toolbar with a fixed title and a back button that only closes it.
 */
package cn.belbeno.paypos.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import cn.belbeno.paypos.R;
import cn.belbeno.paypos.view.statusbar.StatusBarCompat;

/**
 * Success screen shown after an order is verified.
 */
public class VerifyResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_result);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // VerifyDetailActivity has already finished itself, so closing this screen returns
                // to whatever opened the detail.
                finish();
            }
        });
    }

    @Override
    public void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // The toolbar's own title is hidden in favour of toolbarTitle.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbarTitle.setText("核销结果");
    }
}
