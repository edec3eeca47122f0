/*
 * Reads and writes participant rows and attaches each participant's logged events to it. The
 * constructor builds its own TestITSQLiteHelper and a LogDataSource, opening the log source at
 * once, but open must still be called before any participant query. Every row read goes through
 * cursorToParticipant, which runs one more log query per participant, so loading a test with n
 * participants runs n + 1 queries. close shuts the log source first and then this source's helper.
 */
package cz.melderio.cvut.testit.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cz.melderio.cvut.testit.model.Participant;

import java.util.ArrayList;

/**
 * Data source class for Participants database operations
 *
 */
public class ParticipantsDataSource {

	// Database fields
	private SQLiteDatabase database;
	private TestITSQLiteHelper dbHelper;
	/**
	 * cursorToParticipant reads by this index order, 0 id through 7 test, with index 6, the
	 * additional-info column, mapped to the description.
	 */
	private String[] allColumns = { TestITSQLiteHelper.COLUMN_PARTICIPANT_ID,
			TestITSQLiteHelper.COLUMN_PARTICIPANT_NAME, TestITSQLiteHelper.COLUMN_PARTICIPANT_DATE,
			TestITSQLiteHelper.COLUMN_PARTICIPANT_BIRTH,
			TestITSQLiteHelper.COLUMN_PARTICIPANT_PRE_TEST, TestITSQLiteHelper.COLUMN_PARTICIPANT_POST_TEST,
			TestITSQLiteHelper.COLUMN_PARTICIPANT_ADDITIONAL_INFO, TestITSQLiteHelper.COLUMN_PARTICIPANT_TEST };
	
	/**
	 * Owned by this source: it is opened in the constructor, closed in close, and used only while
	 * mapping rows.
	 */
	private LogDataSource log;

	/** Constructs data source
	 * @param applications context
	 */
	public ParticipantsDataSource(Context context) {
		dbHelper = new TestITSQLiteHelper(context);
		// Opening the log here lets events load as soon as open has set up the participant
		// database, with no separate call for the log.
		log = new LogDataSource(context);
		log.open();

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
		log.close();
		dbHelper.close();
	}
	

	/**
	 * Fetches participants in store for particular test
	 * @param testId of the test
	 * @return  ArrayList<Participant>  of participants
	 */
	public ArrayList<Participant> getAllTestsParticipants(long testId) {

		ArrayList<Participant> participants = new ArrayList<Participant>();
		Cursor cursor = database.query("participant", allColumns,
				TestITSQLiteHelper.COLUMN_PARTICIPANT_TEST + " = " + testId, null, null, null, null);
		cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
		      Participant participant = cursorToParticipant(cursor);
		      participants.add(participant);
		      cursor.moveToNext();
		}
		cursor.close();

		return participants;
	}
	
	/**
	 * Fetches a participant based on its id
	 * @param id of the participant
	 * @return  Participant
	 */
	public Participant getParticipant(long id) {
		// Expects the id to match a row, because the cursor is mapped right after moveToFirst
		// without checking its result.
		Cursor cursor = database.query("participant", allColumns, TestITSQLiteHelper.COLUMN_PARTICIPANT_ID + " = " + id, null, null, null, null);
		cursor.moveToFirst();
	    Participant participant = cursorToParticipant(cursor);
		cursor.close();
		return participant;
	}
	
	

	/**
	 * Removes participant from storage
	 * 
	 * @param participant
	 * @return boolean true if removal was done successfully
	 */
	public boolean deleteParticipant(Participant participant) {
		int res = database.delete("participant",
				TestITSQLiteHelper.COLUMN_PARTICIPANT_ID + " = " + participant.getId(), null);
		// True only when exactly one row was removed, so an id that matches nothing gives false.
		return res == 1;
	}

	/**
	 * Stores participant in data source
	 * 
	 * @param participant to store
	 */
	public Participant createParticipant(Participant participant) {
		// The values leave out the id so the database assigns it. The row read back is mapped
		// through cursorToParticipant, which also loads its events from the log source.
		ContentValues values = new ContentValues();    
		values.put(TestITSQLiteHelper.COLUMN_PARTICIPANT_NAME, participant.getName());
	    values.put(TestITSQLiteHelper.COLUMN_PARTICIPANT_DATE, participant.getDate());
	    values.put(TestITSQLiteHelper.COLUMN_PARTICIPANT_BIRTH, participant.getBirthDate());
	    values.put(TestITSQLiteHelper.COLUMN_PARTICIPANT_PRE_TEST, participant.getPreTestInterview());
	    values.put(TestITSQLiteHelper.COLUMN_PARTICIPANT_POST_TEST, participant.getPostTestInterview());
	    values.put(TestITSQLiteHelper.COLUMN_PARTICIPANT_ADDITIONAL_INFO, participant.getDescription());
	    values.put(TestITSQLiteHelper.COLUMN_PARTICIPANT_TEST, participant.getTestId());

	    long insertId = database.insertOrThrow("participant", null,
	        values);
	    Cursor cursor = database.query("participant",
	        allColumns, TestITSQLiteHelper.COLUMN_TEST_ID + " = " + insertId, null,
	        null, null, null);

	    cursor.moveToFirst();
	    Participant newParticipant = cursorToParticipant(cursor);	    
	    cursor.close();
	    return newParticipant;
	}
	
	
	
	/**
	 * Updates participant's data
	 * @param participant
	 */
	public Participant updateParticipant(Participant participant) {
		ContentValues values = new ContentValues();
	    values.put(TestITSQLiteHelper.COLUMN_PARTICIPANT_NAME, participant.getName());
	    values.put(TestITSQLiteHelper.COLUMN_PARTICIPANT_DATE, participant.getDate());
	    values.put(TestITSQLiteHelper.COLUMN_PARTICIPANT_BIRTH, participant.getBirthDate());
	    values.put(TestITSQLiteHelper.COLUMN_PARTICIPANT_PRE_TEST, participant.getPreTestInterview());
	    values.put(TestITSQLiteHelper.COLUMN_PARTICIPANT_POST_TEST, participant.getPostTestInterview());
	    values.put(TestITSQLiteHelper.COLUMN_PARTICIPANT_ADDITIONAL_INFO, participant.getDescription());
	    values.put(TestITSQLiteHelper.COLUMN_PARTICIPANT_TEST, participant.getTestId());
		
		// Matches the row by the participant's id written into the where clause. The value
		// returned below is the participant object passed in, not a fresh read.
		database.update("participant",
				values,
				TestITSQLiteHelper.COLUMN_PARTICIPANT_ID + " = " + participant.getId(),
				null);
		
		
		Cursor cursor = database.query("participant",
		        allColumns, TestITSQLiteHelper.COLUMN_PARTICIPANT_ID + " = " + participant.getId(), null,
		        null, null, null);
		cursor.moveToFirst();
		cursor.close();
		return participant;
	}
	
	
	
	
	private Participant cursorToParticipant(Cursor cursor) {
	    Participant participant = new Participant();
	    participant.setId(cursor.getInt(0));
	    participant.setName(cursor.getString(1));
	    participant.setDate(cursor.getString(2));
	    participant.setBirthDate(cursor.getString(3));
	    participant.setPreTestInterview(cursor.getString(4));
	    participant.setPostTestInterview(cursor.getString(5));
	    participant.setDescription(cursor.getString(6));
	    participant.setTestId(cursor.getInt(7));
	    // Appends the log rows whose participant column equals this id to the list that
	    // getAllEvents returns, so the participant carries its events when it is returned.
	    participant.getAllEvents().addAll(log.getParticipantsEvents(participant.getId()));
	    return participant;
	  }
	

}
