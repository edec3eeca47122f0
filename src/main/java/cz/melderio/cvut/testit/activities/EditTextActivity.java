/*
 * A single-field text editor that pre-fills from the "text" extra. On save it returns the edited
 * string as "result" with RESULT_OK. It echoes "groupPosition" and "childPosition" back only when
 * the caller sent them, so the caller can tell which item the text belongs to.
 */
package cz.melderio.cvut.testit.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import cz.melderio.cvut.testit.R;

/**
 * Activity for editing text.
 */
public class EditTextActivity extends ActionBarActivity {

	private String result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_text);

		Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
		final Intent in = getIntent();
		final EditText edit = (EditText) findViewById(R.id.edit_text_edit);

		Button save = (Button) findViewById(R.id.edit_text_save);

		if (in.hasExtra("text")) {
			edit.setText(in.getStringExtra("text"));
		}
		save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				result = edit.getText().toString();

				Intent returnIntent = new Intent();
				// The 0 defaults are never used, since each position is copied only when its extra
				// is present.
				if (in.hasExtra("groupPosition")) {
					returnIntent.putExtra("groupPosition",
							in.getIntExtra("groupPosition", 0));
				}
				if (in.hasExtra("childPosition")) {
					returnIntent.putExtra("childPosition",
							in.getIntExtra("childPosition", 0));
				}
				returnIntent.putExtra("result", result);
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		});
	}
}
