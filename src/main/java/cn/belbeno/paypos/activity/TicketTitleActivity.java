/*
 * Lets the user edit a ticket title kept in the default shared preferences under
 * "sp_ticket_title". onCreate loads the saved value into the edit box. A text watcher strips
 * characters that TextUtil.removeSpecialChars rejects and keeps a count label current. The save
 * menu item writes the box's text back under the same key and closes the screen.
 */
package cn.belbeno.paypos.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.belbeno.paypos.R;
import cn.belbeno.paypos.util.TextUtil;
import cn.belbeno.paypos.view.statusbar.StatusBarCompat;

public class TicketTitleActivity extends BaseActivity {

    private TextView textCount;
    private EditText titleEdit;
    private String ticketTitle;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_title);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);

        titleEdit = (EditText) findViewById(R.id.title_edit);
        textCount = (TextView) findViewById(R.id.text_count);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives an empty string when nothing has been saved, which leaves the box empty and the
        // count at "0/15".
        ticketTitle = preferences.getString("sp_ticket_title", "");

        titleEdit.setText(ticketTitle);
        // Called directly because the watcher is added only after setText, so the loaded text
        // would otherwise not update the count.
        updateCount();

        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole box rather than the changed range, so pasted text is filtered as
                // well.
                String realStr = titleEdit.getText().toString();
                String desStr = TextUtil.removeSpecialChars(realStr);
                if (!realStr.equals(desStr)) {
                    // setText fires this watcher again; that pass finds nothing left to strip and
                    // stops. The caret is moved to the end because setText resets it.
                    titleEdit.setText(desStr);
                    titleEdit.setSelection(desStr.length());
                    Toast.makeText(TicketTitleActivity.this, "标题仅支持汉字、数字及英文", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCount();
            }
        });
    }

    /**
     * Shows the current length against 15; for example, a four-character title gives "4/15". This
     * method only displays the number and does not cut the text.
     */
    private void updateCount() {
        if (TextUtils.isEmpty(titleEdit.getText())) {
            textCount.setText("0/15");
        } else {
            textCount.setText(titleEdit.getText().toString().length() + "/15");
        }
    }

    @Override
    public void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("设置小票标题");
        toolbarTitle.setText("设置小票标题");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The save menu and the action bar title are set up only when the layout supplied a
        // toolbar.
        if (toolbar != null) {
            getMenuInflater().inflate(R.menu.menu_text_save, menu);
            initActionBar();
            return true;
        } else {
            return super.onCreateOptionsMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            ticketTitle = titleEdit.getText().toString();
            // apply() writes in the background. The text is stored as typed, with no trimming, and
            // is read back under this key in onCreate.
            preferences.edit().putString("sp_ticket_title", ticketTitle).apply();
            Toast.makeText(this,"保存成功",Toast.LENGTH_LONG).show();
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
