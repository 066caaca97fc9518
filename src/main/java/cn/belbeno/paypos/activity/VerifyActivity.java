/*
 * Hosts VerifyRecordFragment in verify_container under a toolbar with an up arrow and a fixed
 * title.
 */
package cn.belbeno.paypos.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import cn.belbeno.paypos.R;
import cn.belbeno.paypos.fragment.VerifyRecordFragment;
import cn.belbeno.paypos.view.statusbar.StatusBarCompat;

/**
 * Hosts the verify record list. Its section number is 6, the verify record entry of the pay
 * sections (pay_title_section6).
 */
public class VerifyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        // A recreated activity gets its fragment back from the FragmentManager.
        if (savedInstanceState == null) {
            // commit() schedules the add to run after onCreate returns rather than at once.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.verify_container, VerifyRecordFragment.newInstance(6)).commit();
        }
    }

    @Override
    public void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // The built-in title is hidden because toolbarTitle shows it instead.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Called by VerifyRecordFragment when it is attached or shown again.
     */
    public void setTitleForSection(int sectionNumber) {
        // sectionNumber is not read: the title is the same for any section, and 6 is the only
        // number this activity passes.
        toolbarTitle.setText("核销记录");
    }
}
