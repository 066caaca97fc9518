/*
 * Edits a note and hands it back to the caller. The field opens with the "noteContext" extra of
 * the launching intent, and the clear icon empties it. Save writes the trimmed text into that same
 * intent under the same key, returns it with RESULT_OK and finishes. initActionBar hides the
 * action bar title and shows the 备注 label in the toolbar's own title view.
 */
package cn.belbeno.paypos.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belbeno.paypos.R;

@Deprecated
public class NotesPageActivity extends BaseActivity {
	private EditText noteText;
	private ImageView clearButton;
	private Button saveButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notes_page);

		noteText = (EditText) findViewById(R.id.note_edit);
		clearButton = (ImageView) findViewById(R.id.note_clear);
		// toolbar and toolbarTitle are inherited fields; initActionBar needs toolbarTitle set.
		this.toolbar = (Toolbar) findViewById(R.id.toolbar);
		this.toolbarTitle = (TextView) this.findViewById(R.id.toolbar_title);

		saveButton = (Button) findViewById(R.id.btn_save);

		setSupportActionBar(toolbar);


		// Null when the caller passed no note, leaving the field empty.
		String noteContext = getIntent().getStringExtra("noteContext");
		noteText.setText(noteContext);
		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				noteText.setText("");
			}
		});

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reusing the launching intent sends any other extras it carried back with the
				// result.
				Intent intent = getIntent();
				intent.putExtra("noteContext", noteText.getText().toString().trim());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}


	@Override
	public void initActionBar() {
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("备注");
		this.toolbarTitle.setText("备注");
	}

}
