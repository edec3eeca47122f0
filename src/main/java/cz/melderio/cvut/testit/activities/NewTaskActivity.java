/*
 * Creates or edits a task in a test: a name, a description, an optional picture from the gallery
 * and two switches marking it as a designed pre-task or post-task. A "task" extra pre-fills the
 * form and makes save an update; without it, a new Task is created. The picture is picked through
 * an ACTION_PICK intent and decoded into a bitmap that goes straight onto the task. Save copies
 * the form into the task with the test's id. It stores the task through TasksDataSource when the
 * name is non-empty and returns it as "result" with RESULT_OK.
 */
package cz.melderio.cvut.testit.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Switch;

import cz.melderio.cvut.testit.R;
import cz.melderio.cvut.testit.database.TasksDataSource;
import cz.melderio.cvut.testit.model.Task;
import cz.melderio.cvut.testit.model.Test;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class NewTaskActivity extends ActionBarActivity implements
		OnClickListener {

	private EditText name;
	private EditText description;
	private Button save;
	private Button cancel;
	private Task task;
	private Test test;
	private ImageButton addImage;

	/**
	 * Request code for the gallery pick handled in onActivityResult.
	 */
	private static final int SELECT_PHOTO = 555;

	private Switch preTask;
	private Switch postTask;

	/**
	 * These flags mirror the switches through their listeners; writeToMemory reads the flags, not
	 * the switches.
	 */
	private boolean preTaskChecked;
	private boolean postTaskChecked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_task);

		Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		name = (EditText) findViewById(R.id.new_task_name);
		description = (EditText) findViewById(R.id.new_task_description);
		save = (Button) findViewById(R.id.new_task_save);
		cancel = (Button) findViewById(R.id.new_task_cancel);
		addImage = (ImageButton) findViewById(R.id.new_task_add_image);

		save.setOnClickListener(this);
		cancel.setOnClickListener(this);
		addImage.setOnClickListener(this);

		preTask = (Switch) findViewById(R.id.new_task_pre);
		postTask = (Switch) findViewById(R.id.new_task_post);
		preTask.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				preTaskChecked = isChecked;
			}
		});

		postTask.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				postTaskChecked = isChecked;
			}
		});
		if (getIntent().hasExtra("test")) {
			test = (Test) getIntent().getSerializableExtra("test");
		}

		if (getIntent().hasExtra("task")) {
			task = (Task) getIntent().getSerializableExtra("task");
			setupHints();
		} else {
			task = new Task();
		}
	}

	private void setupHints() {
		name.setText(task.getName());
		description.setText(task.getDescription());
		if (task.getImage() != null) {
			addImage.setImageBitmap(task.getImage());
		} else {
			addImage.setImageDrawable(getResources().getDrawable(
					R.drawable.plus));
		}
		// setChecked fires the listeners only on a change. A loaded true therefore sets its flag
		// to true, while a loaded false leaves the flag at its initial false, so the flags and the
		// task agree either way.
		postTask.setChecked(task.isDesignedPostTask());
		preTask.setChecked(task.isDesignedPreTask());
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.new_task_cancel:
			finish();
			break;
		case R.id.new_task_save:
			// writeToMemory finishes on valid input, so input that fails validate keeps the form
			// open.
			writeToMemory();
			break;
		case R.id.new_task_add_image:
			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
			// Limits the picker to image MIME types.
			photoPickerIntent.setType("image/*");
			startActivityForResult(photoPickerIntent, SELECT_PHOTO);
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		switch (requestCode) {
		case SELECT_PHOTO:
			if (resultCode == RESULT_OK) {
				Uri selectedImage = imageReturnedIntent.getData();
				InputStream imageStream = null;
				try {
					imageStream = getContentResolver().openInputStream(
							selectedImage);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					break;
				}
				// decodeStream reads the whole picture at full size and returns null when the data
				// is not a decodable image.
				Bitmap image = BitmapFactory.decodeStream(imageStream);
				try {
					// The stream is closed once decoding is done; a failed close is only logged,
					// and the bitmap is still used.
					imageStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// A picture that can't be opened or read leaves the task with the one it had.
				if (image == null) break;
				addImage.setImageBitmap(image);
				// WRAP_CONTENT lets the button take the picture's own size instead of its layout
				// size.
				addImage.setLayoutParams(new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				task.setImage(image);
			}
		}
	}

	private void writeToMemory() {
		task.setName(name.getText().toString());
		task.setDescription(description.getText().toString());
		// Requires the "test" extra, since test is set only from the intent.
		task.setTestId(test.getId());
		task.setDesignedPostTask(postTaskChecked);
		task.setDesignedPreTask(preTaskChecked);

		if (validate(task)) {
			TasksDataSource src = new TasksDataSource(getApplicationContext());
			src.open();
			// Update versus create follows whether a task was passed in, not whether it has an id.
			if (getIntent().hasExtra("task")) {
				src.updateTask(task);
			} else {
				src.createTask(task);
			}
			src.close();
			Intent returnIntent = new Intent();
			returnIntent.putExtra("result", task);
			setResult(RESULT_OK, returnIntent);
			finish();
		}
	}

	/**
	 * A null or zero-length name fails; a name of spaces passes, as nothing trims it.
	 */
	private boolean validate(Task task) {
		return task.getName() != null && !task.getName().equals("");
	}
}
