package cz.melderio.cvut.testit.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cz.melderio.cvut.testit.model.EventType;

import java.util.ArrayList;

/**
 * Data source class for EventType database operations
 *
 */
public class EventTypeDataSource {

	// Database fields
	private SQLiteDatabase database;
	private TestITSQLiteHelper dbHelper;
	
	/**
	 * Array of data base column names
	 */
	private String[] allColumns = { TestITSQLiteHelper.COLUMN_EVENT_ID, TestITSQLiteHelper.COLUMN_EVENT_NAME,
			TestITSQLiteHelper.COLUMN_EVENT_IMAGE_NEEDED, TestITSQLiteHelper.COLUMN_EVENT_DESCRITPION_NEEDED,
			TestITSQLiteHelper.COLUMN_EVENT_TEST, TestITSQLiteHelper.COLUMN_EVENT_IS_MAIN};
	
	/**
	 * @param context of the application
	 */
	public EventTypeDataSource(Context context) {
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
	 *  Fetches all tests events
	 * @param id of the test
	 * @return list of events
	 */
	 public ArrayList<EventType> getAllTestsEvents(long id) {
	    ArrayList<EventType> events = new ArrayList<EventType>();
	    Cursor cursor = database.query("event", allColumns, TestITSQLiteHelper.COLUMN_EVENT_TEST + " = " + id, null, null, null, null);
	    cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
	      EventType event = cursorToEvent(cursor);
	      events.add(event);
	      cursor.moveToNext();
	    }
	    cursor.close();
	    return events;
	  }
	 	/**
	 	 * Updates event in data base
	 	 * @param eventType
	 	 * @return EventType
	 	 */
	  public EventType updateEventType(EventType eventType){
		  	ContentValues values = new ContentValues();
		 	values.put(TestITSQLiteHelper.COLUMN_EVENT_NAME, eventType.getName());
		 	// Booleans are stored as 1 or 0 and read back with != 0, so any non-zero stored value
		 	// counts as true.
		 	values.put(TestITSQLiteHelper.COLUMN_EVENT_IMAGE_NEEDED, (eventType.isPictureNeeded() ? 1:0));
		 	// The description flag is written as 0 on both update and create, and cursorToEvent
		 	// never reads index 3 back.
		 	values.put(TestITSQLiteHelper.COLUMN_EVENT_DESCRITPION_NEEDED, 0);
		 	values.put(TestITSQLiteHelper.COLUMN_EVENT_TEST, eventType.getTestId()); 
		 	values.put(TestITSQLiteHelper.COLUMN_EVENT_IS_MAIN, (eventType.isGeneral() ? 1:0));
			// Only the row whose id matches is changed. The row is then re-read, so the returned
			// object holds what the table now stores rather than the argument.
			database.update("event",
					values,
					TestITSQLiteHelper.COLUMN_EVENT_ID + " = " + eventType.getId(),
					null);
			
			
			Cursor cursor = database.query("event",
			        allColumns, TestITSQLiteHelper.COLUMN_EVENT_ID + " = " + eventType.getId(), null,
			        null, null, null);
	
			// If no row has this id, moveToFirst returns false and the reads in cursorToEvent
			// throw CursorIndexOutOfBoundsException.
			cursor.moveToFirst();
			EventType newEvent = cursorToEvent(cursor);
			cursor.close();
			return newEvent;
	  }
	  
	
	  /**
	   * @return ArrayList of store general event types
	   */
	  public ArrayList<EventType> getGeneralEventTypes() {
		    ArrayList<EventType> events = new ArrayList<EventType>();
		    // General event types are those with the main flag set to 1, whichever test they
		    // belong to.
		    Cursor cursor = database.query("event", allColumns, TestITSQLiteHelper.COLUMN_EVENT_IS_MAIN + " = " + 1, null, null, null, null);
		    cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		      EventType event = cursorToEvent(cursor);
		      events.add(event);
		      cursor.moveToNext();
		    }
		    cursor.close();
		    return events;
		  }
	  
	  
	  /**
	   * Delete event type from data base
	   * @param eventType to be deleted
	   * @return boolean true if removal was done successfully
	   */
	  public boolean deleteEventType(EventType eventType){
		  // Deletion matches on id only. The result is true only when exactly one row was removed,
		  // so an unknown id gives false.
		  int res = database.delete("event", TestITSQLiteHelper.COLUMN_EVENT_ID + " = " + eventType.getId(), null);
		  return res == 1;
	  }
	  
	 /**
	  *Create event in data base
	  * @param event to be stored
	  * @return EventType
	  */
	  public EventType createEventType(EventType event) {
		 	ContentValues values = new ContentValues();
		 	values.put(TestITSQLiteHelper.COLUMN_EVENT_NAME, event.getName());
		 	values.put(TestITSQLiteHelper.COLUMN_EVENT_IMAGE_NEEDED, (event.isPictureNeeded() ? 1:0));
		 	values.put(TestITSQLiteHelper.COLUMN_EVENT_DESCRITPION_NEEDED, 0);
		 	values.put(TestITSQLiteHelper.COLUMN_EVENT_TEST, event.getTestId()); 
		 	values.put(TestITSQLiteHelper.COLUMN_EVENT_IS_MAIN, (event.isGeneral() ? 1:0));
		    long insertId = database.insertOrThrow("event", null,
		        values);
		    Cursor cursor = database.query("event",
		        allColumns, TestITSQLiteHelper.COLUMN_TEST_ID + " = " + insertId, null,
		        null, null, null);
	
		    cursor.moveToFirst();
		    EventType newEvent = cursorToEvent(cursor);
		    cursor.close();
		    return newEvent;
		  }
	  	
	  
	  /**
		 * Retrieves EventType from Cursor
		 * @param cursor with data set
		 * @return EventType
		 */
	  private EventType cursorToEvent(Cursor cursor) {
		    EventType event = new EventType();
		    event.setId(cursor.getInt(0));
		    event.setName(cursor.getString(1));
		    // Values are taken by column position, not in setter order: index 5 is the main flag,
		    // 2 the image flag and 4 the test id, as in allColumns.
		    event.setGeneral(cursor.getInt(5) != 0);
		    event.setPictureNeeded(cursor.getInt(2) != 0);
		   
		    event.setTestId(cursor.getInt(4));

		    return event;
		  }
	
}
