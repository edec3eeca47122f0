package cz.melderio.cvut.testit.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cz.melderio.cvut.testit.R;
import cz.melderio.cvut.testit.model.Task;
import cz.melderio.cvut.testit.model.Test;

/**
 * Shows one task from the "task" extra; the edit button opens NewTaskActivity with it and the
 * "test" extra.
 */
public class TaskActivity extends ActionBarActivity implements OnClickListener {

	private static final int REQUEST_TASK = 1;

	private Task task;
	private Test test;

	private TextView name;
	private TextView description;
	private ImageView image;
	private TextView preTask;
	private TextView postTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task);

		Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		task = (Task) getIntent().getSerializableExtra("task");
		test = (Test) getIntent().getSerializableExtra("test");

		name = (TextView) findViewById(R.id.task_name);
		description = (TextView) findViewById(R.id.task_description);
		image = (ImageView) findViewById(R.id.task_image);
		preTask = (TextView) findViewById(R.id.task_pre);
		postTask = (TextView) findViewById(R.id.task_post);
		((Button) findViewById(R.id.task_edit)).setOnClickListener(this);

		setupHints();
	}

	private void setupHints() {
		name.setText(task.getName());
		description.setText(task.getDescription());
		if (task.getImage() != null) {
			image.setImageBitmap(task.getImage());
		} else {
			image.setImageResource(R.drawable.plus);
		}
		preTask.setText(task.isDesignedPreTask() ? "Yes" : "No");
		postTask.setText(task.isDesignedPostTask() ? "Yes" : "No");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.task_edit) {
			Intent intent = new Intent(getApplicationContext(), NewTaskActivity.class);
			intent.putExtra("task", task);
			intent.putExtra("test", test);
			startActivityForResult(intent, REQUEST_TASK);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_TASK && resultCode == RESULT_OK) {
			task = (Task) data.getSerializableExtra("result");
			setupHints();
		}
	}
}
