/*
 * Stores Test objects in two ways: static methods write and query Couchbase Lite documents in a
 * Database passed in by the caller, while instance methods run SQL against the "test" table of the
 * SQLite database opened through TestITSQLiteHelper. The static methods keep no state. createTest
 * and updateTest address a document by the test ID written as text, and getAllTests indexes
 * documents of type "test" through a view. The instance methods need open before use and close
 * after. getActiveTest and getTest fill in tasks, participants, devices and event types by opening
 * each related data source in turn.
 */
package cz.melderio.cvut.testit.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.Emitter;
import com.couchbase.lite.Manager;
import com.couchbase.lite.Mapper;
import com.couchbase.lite.Query;
import com.couchbase.lite.UnsavedRevision;
import com.couchbase.lite.View;
import com.couchbase.lite.util.Log;

import cz.melderio.cvut.testit.model.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Class dealing with database queries to DB. In this class, you can create, update, delete and load Test.
 *
 */
public class TestsDataSourceCouchBase {
    // Database fields
    private SQLiteDatabase database;
    /**
     * Supplies the writable database, which only the instance methods use; the static methods take
     * their Database as a parameter.
     */
    private TestITSQLiteHelper dbHelper;

    /**
     * Name of the view that getAllTests registers and queries.
     */
    private static final String VIEW_NAME = "test_view";
    /**
     * Value of the "type" property that marks test documents; the view's map function filters on
     * it.
     */
    private static final String DOC_TYPE = "test";
    private Context context;
    /**
     * The order must match the positional reads in cursorToTest, index 0 to 6.
     */
    private String[] allColumns = { TestITSQLiteHelper.COLUMN_TEST_ID,
            TestITSQLiteHelper.COLUMN_TEST_NAME,TestITSQLiteHelper.COLUMN_TEST_DATE,
            TestITSQLiteHelper.COLUMN_TEST_APPLICATION,TestITSQLiteHelper.COLUMN_TEST_IS_ACTIVE,
            TestITSQLiteHelper.COLUMN_TEST_IS_PRE,TestITSQLiteHelper.COLUMN_TEST_IS_POST};

    public TestsDataSourceCouchBase(Context context) {
        this.context = context;
        dbHelper = new TestITSQLiteHelper(context);
    }

    public void open() {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /** Create a document * */
    public static Document createTest(Database database, Test test)
            throws CouchbaseLiteException {
        // Current time and date as a string
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss\tdd:MM:yyyy",
                Locale.ROOT);
        Calendar calendar = GregorianCalendar.getInstance();
        // The pattern puts the time of day first, then a tab, then day, month and year;
        // Locale.ROOT keeps the digits and separators independent of the device locale.
        String currentDateandTime = sdf.format(calendar.getTime());

        // Document properties
        Map<String, Object> docContent = new HashMap<String, Object>();
        docContent.put("type", DOC_TYPE);
        // "test" holds the map of the test's fields that Test(Document) reads, as stored in JSON.
        docContent.put("test", Manager.getObjectMapper().convertValue(test, Map.class));
        // The test ID is also kept at the top level, as the first key the view emits.
        docContent.put("list_id", test.getId());
        // This timestamp text is the second view key.
        docContent.put("created_at", currentDateandTime);

        // The document is stored under the test ID as decimal text, where updateTest looks it up
        Document document = database.getDocument(String.valueOf(test.getId()));

        // Putting the properties into the doc
        UnsavedRevision revision = document.createRevision();
        // The whole map becomes the revision's user properties.
        revision.setUserProperties(docContent);
        // save throws CouchbaseLiteException on failure, and this method passes it on to its
        // caller.
        revision.save();
        Log.d("TestDataSorce", "Created doc: %s", document.getId());

        return document;
    }

    /** Update an existing document * */
    public static boolean updateTest(Database database, final Test test) {
        // Looks up the document under the same ID text that createTest used; for example, test ID
        // 7 gives "7".
        Document doc = database.getDocument(String.valueOf(test.getId()));
        try {
            doc.update(new Document.DocumentUpdater() {
                @Override
                public boolean update(UnsavedRevision newRevision) {
                    // Starts from the current properties, so "type", "list_id" and "created_at"
                    // are kept and only "test" is replaced.
                    Map<String, Object> properties = newRevision.getUserProperties();
                    properties.put("test", Manager.getObjectMapper().convertValue(test, Map.class));
                    newRevision.setUserProperties(properties);
                    // Returning true tells update to save the new revision.
                    return true;
                }
            });
            // Returns true once update completes; a CouchbaseLiteException is printed and the
            // method returns false.
            return true;
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /** Get all documents * */
    public static Query getAllTests(Database database) {
        View view = database.getView(VIEW_NAME);
        // The map function is registered only when the view has none yet, so later calls reuse the
        // existing one.
        if (view.getMap() == null) {
            Mapper map = new Mapper() {
                @Override
                public void map(Map<String, Object> document, Emitter emitter) {
                    // Documents whose "type" is not "test" are not indexed.
                    if (DOC_TYPE.equals(document.get("type"))) {
                        List<Object> keys = new ArrayList<Object>();
                        keys.add(document.get("list_id"));
                        keys.add(document.get("created_at"));
                        // The key is [list_id, created_at] and the value is the whole document, so
                        // each query row carries all stored properties.
                        emitter.emit(keys, document);
                    }
                }
            };
            // The version string "1" must change whenever the map function changes, or Couchbase
            // Lite keeps serving the old index.
            view.setMap(map, "1");
        }
        Query query = view.createQuery();
        // Descending order puts the highest list_id first; rows with equal list_id are ordered by
        // the created_at text, which begins with the time of day. The query is returned without
        // being run.
        query.setDescending(true);
        return query;
    }

    public Test getActiveTest() {
        // Expects at least one row whose active flag is 1; when several match, the first row
        // returned is used.
        Cursor cursorTest = database.query("test",
                allColumns, TestITSQLiteHelper.COLUMN_TEST_IS_ACTIVE
                        + " = " + 1, null, null, null, null);
        cursorTest.moveToFirst();
        Test test = cursorToTest(cursorTest);
        cursorTest.close();
        long testId = test.getId();
        // Each related source is opened, queried and closed in turn, keyed by the ID of the stored
        // row.
        TasksDataSource tasksDataSource = new TasksDataSource(context);
        tasksDataSource.open();
        test.setTasks(tasksDataSource.getAllTestsTasks(testId));
        tasksDataSource.close();
        ParticipantsDataSource participantsDataSource = new ParticipantsDataSource(context);
        participantsDataSource.open();
        test.setParticipants(participantsDataSource.getAllTestsParticipants(testId));
        participantsDataSource.close();
        DevicesDataSource devicesDataSource = new DevicesDataSource(context);
        devicesDataSource.open();
        test.setDevices(devicesDataSource.getAllTestsDevices(testId));
        devicesDataSource.close();
        EventTypeDataSource eventTypeDataSource = new EventTypeDataSource(context);
        eventTypeDataSource.open();
        test.setEventTypes(eventTypeDataSource.getAllTestsEvents(testId));
        // Only this method adds the general event types; getTest leaves them out.
        test.setGeneralEvents(eventTypeDataSource.getGeneralEventTypes());
        eventTypeDataSource.close();
        return test;
    }

    public ArrayList<Test> getAllTests() {
        ArrayList<Test> tests = new ArrayList<Test>();

        Cursor cursor = database.query("test",
                allColumns, null, null, null, null, null);

        // On an empty table, isAfterLast is already true, so an empty list comes back.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Only the row's own fields are filled; related lists are not loaded.
            Test test = cursorToTest(cursor);
            tests.add(test);
            cursor.moveToNext();
        }
        cursor.close();

        return tests;
    }

    public void setActiveTest(long testID){
        ContentValues values = new ContentValues();
        values.put(TestITSQLiteHelper.COLUMN_TEST_IS_ACTIVE, 1);
        // Other rows keep their flag, so call setAllTestsPassive first to leave a single active
        // test.
        database.update("test", values, TestITSQLiteHelper.COLUMN_TEST_ID + " = " + testID, null);
    }

    public void setAllTestsPassive(){
        ContentValues values = new ContentValues();
        values.put(TestITSQLiteHelper.COLUMN_TEST_IS_ACTIVE, 0);
        // With no where clause, every row is updated.
        database.update("test", values, null, null);
    }

    public Test getTest(long testID) {

        // Selects by ID and loads the related lists as getActiveTest does, but without general
        // event types.
        Cursor cursorTest = database.query("test",
                allColumns, TestITSQLiteHelper.COLUMN_TEST_ID + " = " + testID, null, null, null, null);
        cursorTest.moveToFirst();
        Test test = cursorToTest(cursorTest);
        cursorTest.close();
        TasksDataSource tasksDataSource = new TasksDataSource(context);
        tasksDataSource.open();
        test.setTasks(tasksDataSource.getAllTestsTasks(testID));
        tasksDataSource.close();
        ParticipantsDataSource participantsDataSource = new ParticipantsDataSource(context);
        participantsDataSource.open();
        test.setParticipants(participantsDataSource.getAllTestsParticipants(testID));
        participantsDataSource.close();
        DevicesDataSource devicesDataSource = new DevicesDataSource(context);
        devicesDataSource.open();
        test.setDevices(devicesDataSource.getAllTestsDevices(testID));
        devicesDataSource.close();
        EventTypeDataSource eventTypeDataSource = new EventTypeDataSource(context);
        eventTypeDataSource.open();
        test.setEventTypes(eventTypeDataSource.getAllTestsEvents(testID));
        eventTypeDataSource.close();
        return test;
    }

    public Test updateTest(Test test) {
        ContentValues values = new ContentValues();
        // The active flag is not written here, so it stays as stored.
        values.put(TestITSQLiteHelper.COLUMN_TEST_NAME, test.getName());
        values.put(TestITSQLiteHelper.COLUMN_TEST_DATE, test.getDate());
        values.put(TestITSQLiteHelper.COLUMN_TEST_APPLICATION, test.getApplication());
        values.put(TestITSQLiteHelper.COLUMN_TEST_IS_PRE, test.isPreTestDesigned()?1:0);
        values.put(TestITSQLiteHelper.COLUMN_TEST_IS_POST, test.isPostTestDesigned()?1:0);
        database.update("test", values, TestITSQLiteHelper.COLUMN_TEST_ID + " = " + test.getId(), null);
        // Reads the stored row back, so the result reflects the database rather than the argument.
        Cursor cursor = database.query("test",
                allColumns, TestITSQLiteHelper.COLUMN_TEST_ID + " = " + test.getId(), null, null, null, null);
        cursor.moveToFirst();
        Test newTest = cursorToTest(cursor);
        cursor.close();
        return newTest;
    }

    public boolean deleteTest(Test test) {
        int res = database.delete("test", TestITSQLiteHelper.COLUMN_TEST_ID
                + " = " + test.getId(), null);
        // Returns true only when exactly one row was deleted; a missing ID gives false.
        if (res == 1) {
            return true;
        } else return false;
    }

    public Test createTest(Test test) {
        ContentValues values = new ContentValues();
        values.put(TestITSQLiteHelper.COLUMN_TEST_NAME, test.getName());
        values.put(TestITSQLiteHelper.COLUMN_TEST_DATE, test.getDate());
        values.put(TestITSQLiteHelper.COLUMN_TEST_APPLICATION, test.getApplication());
        // The ID is left to the database, which assigns the row ID that insertOrThrow returns.
        values.put(TestITSQLiteHelper.COLUMN_TEST_IS_ACTIVE, test.isActive()?1:0);
        values.put(TestITSQLiteHelper.COLUMN_TEST_IS_PRE, test.isPreTestDesigned()?1:0);
        values.put(TestITSQLiteHelper.COLUMN_TEST_IS_POST, test.isPostTestDesigned()?1:0);
        // Throws an SQLException instead of returning -1 when the insert fails.
        long insertId = database.insertOrThrow("test",
                null, values);
        Cursor cursor = database.query("test",
                allColumns, TestITSQLiteHelper.COLUMN_TEST_ID + " = " + insertId, null, null, null, null);
        cursor.moveToFirst();
        Test newTest = cursorToTest(cursor);
        cursor.close();
        return newTest;
    }

    private Test cursorToTest(Cursor cursor) {
        Test test = new Test();
        // Values are read by column position, in allColumns order.
        test.setId(cursor.getInt(0));
        test.setName(cursor.getString(1));
        test.setDate(cursor.getString(2));
        test.setApplication(cursor.getString(3));
        // Flags are stored as 0 or 1; any non-zero value reads as true.
        test.setActive(cursor.getInt(4)!=0);
        test.setPreTestDesigned(cursor.getInt(5)!=0);
        test.setPostTestDesigned(cursor.getInt(6)!=0);
        return test;
    }

}
