/*
 * Lets the user type a payment code by hand and hands it back to the caller. Confirming through
 * the layout_btn click or the keyboard's done action checks that the text is not blank, then
 * returns it trimmed under "codedContent" with RESULT_OK, which CodePayActivity reads for request
 * 3001.
 */
package cn.belbeno.paypos.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import cn.belbeno.paypos.R;
import cn.belbeno.paypos.util.TextUtil;
import cn.belbeno.paypos.view.statusbar.StatusBarCompat;

public final class InputCodeActivity extends BaseActivity implements OnClickListener {

    private LinearLayout submitLayout;

    private EditText codeEdit;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_code);
        // 设置状态栏颜色
        StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.white));

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbarTitle = (TextView)findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);

        initViews();
        initEditorAction();
    }

    @Override public void initActionBar() {

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("输入条码");
        toolbarTitle.setText("输入条码");
    }

    private void initViews() {
        submitLayout = (LinearLayout) findViewById(R.id.layout_btn);
        codeEdit = (EditText) findViewById(R.id.et_code);
    }

    private void initEditorAction(){
        codeEdit.setOnEditorActionListener(new OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v,int actionId,KeyEvent event) {
                // Both the done and the unspecified actions submit, and clicking the submit layout
                // runs the same blank check as a tap.
                if(actionId==EditorInfo.IME_ACTION_DONE||actionId==EditorInfo.IME_ACTION_UNSPECIFIED){
                    Log.d("sosopay", "IME_ACTION_DONE");
                    submitLayout.performClick();
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });
    }

    @Override public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_btn :
                String codeValue=codeEdit.getText().toString();
                // Blank or whitespace-only text is refused with a toast, and the screen stays
                // open.
                if (TextUtil.isBlank(codeValue)) {
                    Toast.makeText(this, "请输入条码", Toast.LENGTH_SHORT).show();
                } else {
                    // The launching intent is reused as the result, so any extras it carried go
                    // back with the code.
                    Intent intent = getIntent();
                    intent.putExtra("codedContent", codeValue.trim());
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
