package cz.melderio.cvut.testit.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cz.melderio.cvut.testit.model.TaskInterviewPair;

/**
 * Class for handling pre and post interviews of a task
 *
 */
public class TaskInterviewsDataSource {

	// Database fields
	private SQLiteDatabase database;
	private TestITSQLiteHelper dbHelper;
	/**
	 * cursorToPair reads these by position: 0 id, 1 pre-task text, 2 post-task text, 3 participant
	 * id.
	 */
	private String[] allColumns = { TestITSQLiteHelper.COLUMN_TASK_INTERVIEW_ID,
			TestITSQLiteHelper.COLUMN_TASK_INTERVIEW_TEXT_PRE, TestITSQLiteHelper.COLUMN_TASK_INTERVIEW_TEXT_POST,
			TestITSQLiteHelper.COLUMN_TASK_INTERVIEW_PARTICIPANT_ID};

	/**
	 * Class constructor
	 * @param context of the application
	 */
	public TaskInterviewsDataSource(Context context) {
		dbHelper = new TestITSQLiteHelper(context);
	}

	/**
	 * Opens database connection
	 */
	public void open() {
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Closes database connection
	 */
	public void close() {
		dbHelper.close();
	}

	/**
	 * Updates pre task interview for participant
	 * @param id of the participant
	 * @param preTask
	 */
	public void setPreTaskInterview(long id, String preTask){
		// Matches on participant id, not row id, so every interview row of that participant gets
		// the new pre-task text. If the participant has no row yet, nothing changes.
		ContentValues values = new ContentValues();    
		values.put(TestITSQLiteHelper.COLUMN_TASK_INTERVIEW_TEXT_PRE, preTask);
		database.update("interviews",
				values,
				TestITSQLiteHelper.COLUMN_TASK_INTERVIEW_PARTICIPANT_ID + " = " + id,
				null);
		
	}
	
	/**
	 * Updates post task interview for participant
	 * @param id of the participant
	 * @param postTask
	 */
	public void setPostTaskInterview(long id, String postTask){
		// Works like setPreTaskInterview but writes only the post-task text column.
		ContentValues values = new ContentValues();    
		values.put(TestITSQLiteHelper.COLUMN_TASK_INTERVIEW_TEXT_POST, postTask);
		database.update("interviews",
				values,
				TestITSQLiteHelper.COLUMN_TASK_INTERVIEW_PARTICIPANT_ID + " = " + id,
				null);		
	}
	
	/**
	 * Gets interview pair by participant's id
	 * @param participantId
	 * @return TaskInterviewPair
	 */
	 public TaskInterviewPair getParticipantsTaskInterviews(long participantId) {
		    // A row must exist for the participant; with none, cursorToPair throws
		    // CursorIndexOutOfBoundsException. With several, only the first returned row is used.
		    Cursor cursor = database.query("interviews", allColumns, TestITSQLiteHelper.COLUMN_TASK_INTERVIEW_PARTICIPANT_ID + " = " + participantId, null, null, null, null);
		    cursor.moveToFirst();
		    TaskInterviewPair pair = cursorToPair(cursor);
		    cursor.close();
		    return pair;
		  }


	 /**
	  * Creates a pair of task.interviews in the data base
	  * @param pair
	  * @return TaskInterviewPair
	  */
	  public TaskInterviewPair createPair(TaskInterviewPair pair) {
		 	// Post-task text, pre-task text and participant id are written, and the id is assigned
		 	// by the insert. insertOrThrow throws SQLException on failure.
		 	ContentValues values = new ContentValues();
		    values.put(TestITSQLiteHelper.COLUMN_TASK_INTERVIEW_TEXT_POST, pair.getPostTaskInterview());
		    values.put(TestITSQLiteHelper.COLUMN_TASK_INTERVIEW_TEXT_PRE, pair.getPreTaskInterview());
		     values.put(TestITSQLiteHelper.COLUMN_TASK_INTERVIEW_PARTICIPANT_ID, pair.getParticipantId());
		    
		    long insertId = database.insertOrThrow("interviews", null,
		        values);
		    Cursor cursor = database.query("interviews",
		        allColumns, TestITSQLiteHelper.COLUMN_TEST_ID + " = " + insertId, null,
		        null, null, null);

		    cursor.moveToFirst();
		    TaskInterviewPair newPair = cursorToPair(cursor);
		    cursor.close();
		    return newPair;
		  }
	
	    
	  private TaskInterviewPair cursorToPair(Cursor cursor) {
		    TaskInterviewPair pair = new TaskInterviewPair();
		    pair.setId(cursor.getInt(0));
		    pair.setPreTaskInterview(cursor.getString(1));
		    pair.setPostTaskInterview(cursor.getString(2));
		   pair.setParticipantId(cursor.getInt(3));
		    return pair;
		  }
	
	
}
