/*
 * Defines the schema of testIt.db, seven tables (test, task, participant, event, device,
 * interviews and log), as name constants and create statements that SQLiteOpenHelper runs through
 * onCreate. Data sources in this package build their queries from these table and column
 * constants, so renaming a constant changes the SQL they send. A version change goes through
 * onUpgrade, which discards all stored rows and rebuilds the empty schema. A separate static
 * method seeds eleven general event types through a data source the caller passes in.
 */
package cz.melderio.cvut.testit.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cz.melderio.cvut.testit.model.EventType;

import java.util.ArrayList;

public class TestITSQLiteHelper extends SQLiteOpenHelper {

	// Table names
	public static final String TABLE_NAME_TEST = "test";
	/**
	 * Only the test table name is public; the other table names are visible just inside this
	 * package.
	 */
	static final String TABLE_NAME_TASK = "task";
	static final String TABLE_NAME_PARTICIPANT = "participant";
	static final String TABLE_NAME_EVENT = "event";
	static final String TABLE_NAME_DEVICE = "device";
	static final String TABLE_NAME_LOG = "log";
	static final String TABLE_NAME_TASK_INTERVIEW = "interviews";
	
	//Columns of tables
	public static String COLUMN_TEST_ID = "_id";
	public static String COLUMN_TEST_NAME = "name";
	public static String COLUMN_TEST_DATE = "date";
	public static String COLUMN_TEST_APPLICATION = "application";
	public static String COLUMN_TEST_IS_PRE = "shouldPreTest";
	public static String COLUMN_TEST_IS_POST = "shouldPostTest";
	public static String COLUMN_TEST_IS_ACTIVE = "active";
	
	/**
	 * TasksDataSource lists these seven in this order and reads them back by index, so a new task
	 * column has to be added there as well.
	 */
	public static String COLUMN_TASK_ID = "_id";
	public static String COLUMN_TASK_NAME = "name";
	public static String COLUMN_TASK_DESCRIPTION = "descritption";
	public static String COLUMN_TASK_IMAGE = "image";
	public static String COLUMN_TASK_IS_PRE_TASK = "preTask";
	public static String COLUMN_TASK_IS_POST_TASK = "postTask";
	public static String COLUMN_TASK_TEST = "testId";
	
	public static String COLUMN_PARTICIPANT_ID = "_id";
	public static String COLUMN_PARTICIPANT_NAME = "name";
	public static String COLUMN_PARTICIPANT_DATE = "date";
	public static String COLUMN_PARTICIPANT_BIRTH = "birth";
	public static String COLUMN_PARTICIPANT_PRE_TEST = "preTest";
	public static String COLUMN_PARTICIPANT_POST_TEST = "postTest";
	public static String COLUMN_PARTICIPANT_ADDITIONAL_INFO = "additional";
	public static String COLUMN_PARTICIPANT_TEST = "testId";
	
	public static String COLUMN_TASK_INTERVIEW_ID = "_id";
	public static String COLUMN_TASK_INTERVIEW_TEXT_PRE = "preTaskInterview";
	public static String COLUMN_TASK_INTERVIEW_TEXT_POST = "postTaskInterview";
	public static String COLUMN_TASK_INTERVIEW_PARTICIPANT_ID = "participantId";
	
	public static String COLUMN_EVENT_ID = "_id";
	public static String COLUMN_EVENT_NAME = "name";
	public static String COLUMN_EVENT_IMAGE_NEEDED = "imageNeeded";
	public static String COLUMN_EVENT_DESCRITPION_NEEDED = "descriptionNeeded";
	public static String COLUMN_EVENT_IS_MAIN = "main";
	public static String COLUMN_EVENT_TEST = "testId";
	
	public static String COLUMN_DEVICE_ID = "_id";
	public static String COLUMN_DEVICE_NAME = "name";
	public static String COLUMN_DEVICE_IP = "ip";
	public static String COLUMN_DEVICE_LOGIN = "login";
	public static String COLUMN_DEVICE_PASSWORD = "password";
	public static String COLUMN_DEVICE_TEST = "testId";
	
	public static String COLUMN_LOG_ID = "_id";
	public static String COLUMN_LOG_DATE = "date";
	public static String COLUMN_LOG_PARTICIPANT_ID = "participantId";
	public static String COLUMN_LOG_EVENT_ID = "eventId";
	public static String COLUMN_LOG_TASK_ID = "taskId";
	public static String COLUMN_LOG_DESCRIPTION = "description";
	public static String COLUMN_LOG_IMAGE = "image";

	/**
	 * The helper opens or creates this file in the app's private database directory.
	 */
	private static final String DATABASE_NAME = "testIt.db";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file; raising it makes the
	 * next open call onUpgrade, which deletes every row.
	 */
	private static final int DATABASE_VERSION = 1;
	
	// Database creation SQL statement
	private static final String DATABASE_CREATE_TEST = "create table "
			+ TABLE_NAME_TEST + "(" + COLUMN_TEST_ID
			+ " integer primary key autoincrement, " + COLUMN_TEST_NAME
			+ " text not null, " + COLUMN_TEST_DATE
			+ " text not null, " + COLUMN_TEST_APPLICATION
			+ " text not null, " + COLUMN_TEST_IS_PRE
			+ " integer, " + COLUMN_TEST_IS_ACTIVE
			+ " integer, " + COLUMN_TEST_IS_POST
			+ " integer);";
	
	private static final String DATABASE_CREATE_TASK = "create table "
			+ TABLE_NAME_TASK + "(" + COLUMN_TASK_ID
			+ " integer primary key autoincrement, " + COLUMN_TASK_NAME
			+ " text not null, " + COLUMN_TASK_DESCRIPTION
			+ " text not null, " + COLUMN_TASK_IMAGE
			+ " blob, " + COLUMN_TASK_IS_PRE_TASK
			+ " text not null, " + COLUMN_TASK_IS_POST_TASK
			+ " text not null, " + COLUMN_TASK_TEST // test
			+ " integer, FOREIGN KEY("
			+ COLUMN_TASK_TEST
			+ ") REFERENCES "
			+ TABLE_NAME_TEST 
			+ " (" 
			+ COLUMN_TEST_ID 
			+ "));";
	
	/**
	 * The concatenation has no space after the last comma, giving additional text not null,testId
	 * integer, which SQLite still parses.
	 */
	private static final String DATABASE_CREATE_PARTICIPANT = "create table "
			+ TABLE_NAME_PARTICIPANT + "(" + COLUMN_PARTICIPANT_ID
			+ " integer primary key autoincrement, " + COLUMN_PARTICIPANT_NAME
			+ " text not null, " + COLUMN_PARTICIPANT_DATE
			+ " text not null, " + COLUMN_PARTICIPANT_BIRTH
			+ " text not null, " + COLUMN_PARTICIPANT_PRE_TEST
			+ " text not null, " + COLUMN_PARTICIPANT_POST_TEST
			+ " text not null, " + COLUMN_PARTICIPANT_ADDITIONAL_INFO
			+ " text not null,"	+ COLUMN_PARTICIPANT_TEST // test
			+ " integer, FOREIGN KEY("
			+ COLUMN_PARTICIPANT_TEST
			+ ") REFERENCES "
			+ TABLE_NAME_TEST 
			+ " (" 
			+ COLUMN_TEST_ID 
			+ "));";

	/**
	 * Both interview texts are not null, so a row can only be inserted once both are known; the
	 * only link is to a participant.
	 */
	private static final String DATABASE_CREATE_TASK_INTERVIEWS = 
			"create table "
			+ TABLE_NAME_TASK_INTERVIEW 
			+ "(" 
			+ COLUMN_TASK_INTERVIEW_ID
			+ " integer primary key autoincrement, " 
			+ COLUMN_TASK_INTERVIEW_TEXT_PRE
			+ " text not null, " 
			+ COLUMN_TASK_INTERVIEW_TEXT_POST
			+ " text not null,"	
			+ COLUMN_TASK_INTERVIEW_PARTICIPANT_ID // participant
			+ " integer, FOREIGN KEY("
			+ COLUMN_TASK_INTERVIEW_PARTICIPANT_ID
			+ ") REFERENCES "
			+ TABLE_NAME_PARTICIPANT 
			+ " (" 
			+ COLUMN_PARTICIPANT_ID 
			+ "));";
	
	/**
	 * The three flag columns are integer not null with no default, so every insert must supply all
	 * of them.
	 */
	private static final String DATABASE_CREATE_EVENT = "create table "
			+ TABLE_NAME_EVENT + "(" 
			+ COLUMN_EVENT_ID
			+ " integer primary key autoincrement, " 
			+ COLUMN_EVENT_NAME
			+ " text not null, " 
			+ COLUMN_EVENT_IS_MAIN
			+ " integer not null, " 
			+ COLUMN_EVENT_IMAGE_NEEDED
			+ " integer not null, "
			+ COLUMN_EVENT_DESCRITPION_NEEDED 
			+ " integer not null, " 
			+ COLUMN_EVENT_TEST 
			+ " integer, FOREIGN KEY(" 
			+ COLUMN_EVENT_TEST
			+ ") REFERENCES "
			+ TABLE_NAME_TEST 
			+ " (" 
			+ COLUMN_TEST_ID 
			+ "));";

	private static final String DATABASE_CREATE_DEVICE = "create table "
			+ TABLE_NAME_DEVICE + "(" + COLUMN_DEVICE_ID
			+ " integer primary key autoincrement, " + COLUMN_DEVICE_NAME
			+ " text not null, " + COLUMN_DEVICE_IP
			+ " text not null, " + COLUMN_DEVICE_LOGIN
			+ " text not null, " + COLUMN_DEVICE_PASSWORD
			+ " text not null, " 
			+ COLUMN_DEVICE_TEST // test
			+ " integer, FOREIGN KEY(" + COLUMN_DEVICE_TEST
			+ ") REFERENCES "
			+ TABLE_NAME_TEST 
			+ " (" 
			+ COLUMN_TEST_ID 
			+ "));";
	
	/**
	 * Apart from _id every column here may be null, so a log row can leave out the image, the
	 * description or any of its three references.
	 */
	private static final String DATABASE_CREATE_LOG = "create table "
			+ TABLE_NAME_LOG + "(" + COLUMN_LOG_ID
			+ " integer primary key autoincrement, " + COLUMN_LOG_DESCRIPTION
			+ " text, " + COLUMN_LOG_IMAGE
			+ " blob, " + COLUMN_LOG_DATE
			+ " text, " + COLUMN_LOG_PARTICIPANT_ID // participant
			+ " integer, " + COLUMN_LOG_EVENT_ID // event
			+ " integer, " + COLUMN_LOG_TASK_ID // task
			+ " integer, FOREIGN KEY("
			+ COLUMN_LOG_EVENT_ID
			+ ") REFERENCES "
			+ TABLE_NAME_EVENT
			+ " ("
			+ COLUMN_EVENT_ID
			+ "),"
			+ "FOREIGN KEY("
			+ COLUMN_LOG_TASK_ID
			+ ") REFERENCES "
			+ TABLE_NAME_TASK
			+ " ("
			+ COLUMN_TASK_ID
			+ "),"
			+ "FOREIGN KEY("
			+ COLUMN_LOG_PARTICIPANT_ID
			+ ") REFERENCES "
			+ TABLE_NAME_PARTICIPANT
			+ " ("
			+ COLUMN_PARTICIPANT_ID
			+ "));";
	
	public TestITSQLiteHelper(Context context) {
		// A null cursor factory makes queries return the default SQLite cursors.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * SQLiteOpenHelper calls this when the database file does not exist yet, on the first
	 * getWritableDatabase or getReadableDatabase; onUpgrade calls it after dropping the tables.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		// Each referenced table is created before the tables that point at it: test first,
		// interviews after participant, and log last because it refers to task, event and
		// participant.
		database.execSQL(DATABASE_CREATE_TEST);
		database.execSQL(DATABASE_CREATE_TASK);
		database.execSQL(DATABASE_CREATE_PARTICIPANT);
		database.execSQL(DATABASE_CREATE_EVENT);
		database.execSQL(DATABASE_CREATE_DEVICE);
		database.execSQL(DATABASE_CREATE_TASK_INTERVIEWS);
		database.execSQL(DATABASE_CREATE_LOG);
	}
	
	/**
	 * Inits general markers.
	 * @param dataSource data source
	 */
	public static void initGeneralMarkers(EventTypeDataSource dataSource) {
		// The list is filled with names only; the flags shared by all eleven entries are set in
		// the loop below. Nothing checks for rows already present, so each call hands all eleven
		// to createEventType again.
		ArrayList<EventType> markers = new ArrayList<>();
		EventType et = new EventType();
		et.setName("Usability problem");
		markers.add(et);
		
		et = new EventType();
		et.setName("Duplicate usability problem");
		markers.add(et);
		
		et = new EventType();
		et.setName("Ah-ha moment");
		markers.add(et);
		
		et = new EventType();
		et.setName("Comment");
		markers.add(et);
		
		et = new EventType();
		et.setName("Positive opinion");
		markers.add(et);
		
		et = new EventType();
		et.setName("Negative opinion");
		markers.add(et);
		
		et = new EventType();
		et.setName("Bug");
		markers.add(et);
		
		et = new EventType();
		et.setName("Facial reaction");
		markers.add(et);
		
		et = new EventType();
		et.setName("Help accessed");
		markers.add(et);
		
		et = new EventType();
		et.setName("Assist from moderator");
		markers.add(et);
		
		et = new EventType();
		et.setName("Give up");
		markers.add(et);
		
		for (EventType eventType : markers) {
			eventType.setPictureNeeded(false);
			eventType.setGeneral(true);
			dataSource.createEventType(eventType);
		}
	}

	/**
	 * Upgrades DB.
	 * @param db Instance of SQLite DB
	 * @param oldVersion old version of database
	 * @param newVersion new version of database
	 */
	@Override
	public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {

		// The rebuild runs before onUpgrade returns, inside its transaction: every table of
		// testIt.db is dropped and then recreated through the same handle.
		for (String table : new String[] { TABLE_NAME_LOG, TABLE_NAME_TASK_INTERVIEW,
				TABLE_NAME_DEVICE, TABLE_NAME_EVENT, TABLE_NAME_PARTICIPANT, TABLE_NAME_TASK,
				TABLE_NAME_TEST }) {
			// Tables are dropped before the tables they reference, the reverse of the order in
			// onCreate, and IF EXISTS keeps a table missing from an older file from failing the
			// upgrade.
			db.execSQL("DROP TABLE IF EXISTS " + table);
		}
		// The tables come back empty, and the general markers are not seeded again here.
		onCreate(db);
	}
}
