/*
 * Stores and loads rows of the log table, each recording one participant's event with a
 * description, image bytes, a date and event, task and participant ids. open must be called before
 * the query or insert methods, which use the database it sets. Both read paths map rows through
 * cursorToParticipantsEvent, and ParticipantsDataSource calls getParticipantsEvents to fill each
 * participant's event list.
 */
package cz.melderio.cvut.testit.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cz.melderio.cvut.testit.model.Event;

import java.util.ArrayList;

/**
 * 
 * Class for handling data source for event logging.
 */
public class LogDataSource {

	// Database fields
	private SQLiteDatabase database;
	private TestITSQLiteHelper dbHelper;
	private String[] allColumns = { TestITSQLiteHelper.COLUMN_LOG_ID, TestITSQLiteHelper.COLUMN_LOG_DESCRIPTION,
			TestITSQLiteHelper.COLUMN_LOG_IMAGE, TestITSQLiteHelper.COLUMN_LOG_DATE,
			TestITSQLiteHelper.COLUMN_LOG_EVENT_ID, TestITSQLiteHelper.COLUMN_LOG_TASK_ID,
			TestITSQLiteHelper.COLUMN_LOG_PARTICIPANT_ID};
	
	/**
	 * @param context of the application
	 */
	public LogDataSource(Context context) {
		dbHelper = new TestITSQLiteHelper(context);
	}

	/**
	 * Open database connection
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
	 * 
	 * @param participantId of the participant
	 * @return list of events
	 */
	 public ArrayList<Event> getParticipantsEvents(long participantId) {
	    ArrayList<Event> events = new ArrayList<Event>();
	    // No ordering is given, so events come back in whatever order the query yields. A
	    // participant id with no log rows gives an empty list.
	    Cursor cursor = database.query("log", allColumns, TestITSQLiteHelper.COLUMN_LOG_PARTICIPANT_ID + " = " + participantId, null, null, null, null);
	    cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
	      events.add(cursorToParticipantsEvent(cursor));
	      cursor.moveToNext();
	    }
	    cursor.close();
	    return events;
	  }


	 /**
	  * Stores participant's event in the data base
	  * @param event
	  * @return Event
	  */
	  public Event createParticipantsEvent(Event event) {
		 	ContentValues values = new ContentValues();
		    values.put(TestITSQLiteHelper.COLUMN_LOG_DESCRIPTION, event.getDescription());
		    // The image is stored as a blob from the event's byte array and is read back with
		    // getBlob at index 2.
		    values.put(TestITSQLiteHelper.COLUMN_LOG_IMAGE, event.getImageBytes());
		     values.put(TestITSQLiteHelper.COLUMN_LOG_PARTICIPANT_ID, event.getParticipantsId());
		     values.put(TestITSQLiteHelper.COLUMN_LOG_EVENT_ID, event.getEventId());
		     values.put(TestITSQLiteHelper.COLUMN_LOG_TASK_ID, event.getTaskId());
		     values.put(TestITSQLiteHelper.COLUMN_LOG_DATE, event.getDate());
		    
		    long insertId = database.insertOrThrow("log", null,
		        values);
		    Cursor cursor = database.query("log",
		        allColumns, TestITSQLiteHelper.COLUMN_TEST_ID + " = " + insertId, null,
		        null, null, null);

		    cursor.moveToFirst();
		    Event newPair = cursorToParticipantsEvent(cursor);
		    cursor.close();
		    return newPair;
		  }
	
	    
	  /**
	   * Reads by position in allColumns, so the setters run out of column order: index 4 is the
	   * event id, 5 the task id and 6 the participant id.
	   */
	  private Event cursorToParticipantsEvent(Cursor cursor) {
		    Event event = new Event();
		    event.setId(cursor.getInt(0));
		    event.setDescription(cursor.getString(1));
		    event.setImageBytes(cursor.getBlob(2));
		    // The date column is read as text and parsed to a long, so a stored 1234 comes back as
		    // 1234L. A null or non-numeric value makes Long.valueOf throw NumberFormatException.
		    event.setDate(Long.valueOf(cursor.getString(3)));	
		    event.setParticipantsId(cursor.getInt(6));
		    event.setEventId(cursor.getInt(4));
		    event.setTaskId(cursor.getInt(5));
		    return event;
		  }
	
	
	
}
