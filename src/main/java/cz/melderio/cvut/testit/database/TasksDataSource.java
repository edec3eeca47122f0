/*
 * Reads and writes rows of the task table, turning Task objects into ContentValues and query rows
 * back into new Task objects through cursorToTask. open must run before any data method, since the
 * database field stays null until then. createTask and updateTask write the row and then query it
 * again by id, so the caller gets the stored state, including a generated id.
 */
package cz.melderio.cvut.testit.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cz.melderio.cvut.testit.model.Task;

import java.util.ArrayList;

public class TasksDataSource {
	
	// Database fields
	private SQLiteDatabase database;
	private TestITSQLiteHelper dbHelper;
	/**
	 * cursorToTask reads by position, so this order fixes index 0 as the id and index 6 as the
	 * test id.
	 */
	private String[] allColumns = { TestITSQLiteHelper.COLUMN_TASK_ID,
			TestITSQLiteHelper.COLUMN_TASK_NAME,
			TestITSQLiteHelper.COLUMN_TASK_DESCRIPTION,
			TestITSQLiteHelper.COLUMN_TASK_IMAGE,
			TestITSQLiteHelper.COLUMN_TASK_IS_PRE_TASK,
			TestITSQLiteHelper.COLUMN_TASK_IS_POST_TASK,
			TestITSQLiteHelper.COLUMN_TASK_TEST };

	public TasksDataSource(Context context) {
		this.dbHelper = new TestITSQLiteHelper(context);
	}

	/**
	 * Opens database connection.
	 */
	public void open() {
		this.database = this.dbHelper.getWritableDatabase();
	}

	/**
	 * Closes database connection.
	 */
	public void close() {
		this.dbHelper.close();
	}
	
	/**
	 * Deletes task.
	 * @param task task
	 * @return true if the operation was successful, false otherwise
	 */
	public boolean deleteTask(Task task) {
		int res = this.database.delete(TestITSQLiteHelper.TABLE_NAME_TASK,
				TestITSQLiteHelper.COLUMN_TASK_ID + " = " + task.getId(), null);
		// The id is the primary key, so at most one row matches; an unknown id deletes nothing and
		// returns false.
		return (res == 1);
	}
	
	/**
	 * Gets all tasks of the test.
	 * @param testId Id of test
	 * @return list of tasks
	 */
	public ArrayList<Task> getAllTestsTasks(long testId) {
		ArrayList<Task> tasks = new ArrayList<>();
		Cursor cursor = this.database.query(TestITSQLiteHelper.TABLE_NAME_TASK,
				this.allColumns, TestITSQLiteHelper.COLUMN_TASK_TEST + " = "
						+ testId, null, null, null, null);

		// With no matching rows the cursor is already after the last row, so the loop is skipped
		// and the list comes back empty; with no orderBy, row order is left to SQLite.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Task task = cursorToTask(cursor);
			tasks.add(task);
			cursor.moveToNext();
		}
		cursor.close();
		return tasks;
	}
	
	/**
	 * Updates task and returns it.
	 * @param task Task
	 * @return updated task
	 */
	public Task updateTask(Task task) {
		ContentValues values = new ContentValues();
		values.put(TestITSQLiteHelper.COLUMN_TASK_NAME, task.getName());
		values.put(TestITSQLiteHelper.COLUMN_TASK_DESCRIPTION,
				task.getDescription());
		values.put(TestITSQLiteHelper.COLUMN_TASK_IMAGE, task.getImageBytes());
		values.put(TestITSQLiteHelper.COLUMN_TASK_IS_PRE_TASK,
				task.isDesignedPreTask() ? 1 : 0);
		values.put(TestITSQLiteHelper.COLUMN_TASK_IS_POST_TASK,
				task.isDesignedPostTask() ? 1 : 0);
		values.put(TestITSQLiteHelper.COLUMN_TASK_TEST, task.getTestId());
		// The update's row count is ignored; the query below needs a row with this id, otherwise
		// its cursor is empty and reading it fails.
		this.database.update(TestITSQLiteHelper.TABLE_NAME_TASK, values,
				TestITSQLiteHelper.COLUMN_TASK_ID + " = " + task.getId(), null);

		Cursor cursor = this.database.query(TestITSQLiteHelper.TABLE_NAME_TASK,
				allColumns, TestITSQLiteHelper.COLUMN_TASK_ID + " = "
						+ task.getId(), null, null, null, null);
		cursor.moveToFirst();
		Task newTask = cursorToTask(cursor);
		cursor.close();
		return newTask;
	}
	
	/**
	 * Creates task and returns it.
	 * @param task task
	 * @return created task
	 */
	public Task createTask(Task task) {
		ContentValues values = new ContentValues();
		values.put(TestITSQLiteHelper.COLUMN_TASK_NAME, task.getName());
		values.put(TestITSQLiteHelper.COLUMN_TASK_DESCRIPTION,
				task.getDescription());
		values.put(TestITSQLiteHelper.COLUMN_TASK_IMAGE, task.getImageBytes());
		values.put(TestITSQLiteHelper.COLUMN_TASK_IS_PRE_TASK,
				task.isDesignedPreTask() ? 1 : 0);
		values.put(TestITSQLiteHelper.COLUMN_TASK_IS_POST_TASK,
				task.isDesignedPostTask() ? 1 : 0);
		values.put(TestITSQLiteHelper.COLUMN_TASK_TEST, task.getTestId());

		// Unlike insert, this throws SQLException rather than returning -1, for example when a
		// null name or description breaks a not null column.
		long insertId = this.database.insertOrThrow(
				TestITSQLiteHelper.TABLE_NAME_TASK, null, values);
		
		Cursor cursor = this.database.query(TestITSQLiteHelper.TABLE_NAME_TASK,
				this.allColumns, TestITSQLiteHelper.COLUMN_TASK_ID + " = "
						+ insertId, null, null, null, null);
		cursor.moveToFirst();
		Task newTask = cursorToTask(cursor);
		cursor.close();
		return newTask;
	}

	/**
	 * Converts cursor to task.
	 * @param cursor cursor
	 * @return task
	 */
	private Task cursorToTask(Cursor cursor) {
		Task task = new Task();
		task.setId(cursor.getLong(0));
		task.setName(cursor.getString(1));
		task.setDescription(cursor.getString(2));
		task.setImageBytes(cursor.getBlob(3));
		// Worked case: a task saved with isDesignedPreTask true is written as 1, read back by
		// getInt as 1, and so becomes true again.
		task.setDesignedPreTask(cursor.getInt(4) == 0 ? false : true);
		task.setDesignedPostTask(cursor.getInt(5) == 0 ? false : true);
		task.setTestId(cursor.getInt(6));
		return task;
	}
}
