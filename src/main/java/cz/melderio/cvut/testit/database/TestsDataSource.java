/*
 * Reads and writes rows of the SQLite "test" table through a writable database obtained from
 * TestITSQLiteHelper, and turns each row into a Test with cursorToTest. Call open before any query
 * or update method, because every method uses the database field it sets, and call close
 * afterwards. getActiveTest and getTest build a full Test by opening, querying and closing the
 * task, participant, device and event type data sources one after another for the same test ID.
 * setActiveTest sets the active flag on one row without clearing the others, so calling
 * setAllTestsPassive first is what leaves a single active test.
 */
package cz.melderio.cvut.testit.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cz.melderio.cvut.testit.model.Test;

import java.util.ArrayList;

/**
 * Class dealing with database queries to DB. In this class, you can create, update, delete and load Test.
 *
 */
public class TestsDataSource {
    // Database fields
    private SQLiteDatabase database;
    /**
     * Helper that supplies the database in open and is closed again in close.
     */
    private TestITSQLiteHelper dbHelper;
    /**
     * Passed to each related data source that getActiveTest and getTest create.
     */
    private Context context;
    /**
     * The order matters: cursorToTest reads the values by position 0 to 6, so reordering this
     * array means changing the indexes there too.
     */
    private String[] allColumns = { TestITSQLiteHelper.COLUMN_TEST_ID,
            TestITSQLiteHelper.COLUMN_TEST_NAME,TestITSQLiteHelper.COLUMN_TEST_DATE,
            TestITSQLiteHelper.COLUMN_TEST_APPLICATION,TestITSQLiteHelper.COLUMN_TEST_IS_ACTIVE,
            TestITSQLiteHelper.COLUMN_TEST_IS_PRE,TestITSQLiteHelper.COLUMN_TEST_IS_POST};

    public TestsDataSource(Context context) {
        this.context = context;
        dbHelper = new TestITSQLiteHelper(context);
    }

    public void open() {
        // Until this runs, database is null and every other method fails.
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Method get active test and attach to this test all its tasks, participants, devices and events
     *
     * @return active Test
     */
    public Test getActiveTest() {
        // Selects rows whose active flag is 1 and uses only the first one returned, so at least
        // one active test must exist; if several are active, the first row returned wins.
        Cursor cursorTest = database.query("test",
                allColumns, TestITSQLiteHelper.COLUMN_TEST_IS_ACTIVE
                        + " = " + 1, null, null, null, null);
        cursorTest.moveToFirst();
        Test test = cursorToTest(cursorTest);
        cursorTest.close();
        // The ID comes from the stored row and keys every related lookup below.
        long testId = test.getId();
        // Each related source is opened, queried once and closed before the next one is created.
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
        // General event types are attached here but not in getTest.
        test.setGeneralEvents(eventTypeDataSource.getGeneralEventTypes());
        eventTypeDataSource.close();
        return test;
    }
    /**
     *  Method get List<Test> of all tests
     *
     * @return list of all tests
     */
    public ArrayList<Test> getAllTests() {
        ArrayList<Test> tests = new ArrayList<Test>();

        Cursor cursor = database.query("test",
                allColumns, null, null, null, null, null);

        // On an empty result, isAfterLast is already true after moveToFirst, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Only the row's own fields are filled; tasks, participants, devices and events are
            // not loaded for listed tests.
            Test test = cursorToTest(cursor);
            tests.add(test);
            cursor.moveToNext();
        }
        cursor.close();

        return tests;
    }

    /**
     * Method set given test as a active
     * @param testID test id which should be set as active
     */
    public void setActiveTest(long testID){
        ContentValues values = new ContentValues();
        // Only the matching row changes; other rows keep their active flag.
        values.put(TestITSQLiteHelper.COLUMN_TEST_IS_ACTIVE, 1);
        database.update("test", values, TestITSQLiteHelper.COLUMN_TEST_ID + " = " + testID, null);
    }

    /**
     * Method set all tests as passive
     */
    public void setAllTestsPassive(){
        ContentValues values = new ContentValues();
        values.put(TestITSQLiteHelper.COLUMN_TEST_IS_ACTIVE, 0);
        // A null where clause applies the update to every row in the table.
        database.update("test", values, null, null);
    }

    /**
     * Get test by id
     *
     * @param testID test id of given test
     * @return specified test
     */
    public Test getTest(long testID) {

        // Works like getActiveTest, but selects by ID, with the number written straight into the
        // where clause.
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

    /**
     * Update all attributes except ID and Active of test.
     *
     * @param test Test to be updated
     * @return updated Test
     */
    public Test updateTest(Test test) {
        ContentValues values = new ContentValues();
        // The active flag is not written, so updating a test never changes which test is active.
        values.put(TestITSQLiteHelper.COLUMN_TEST_NAME, test.getName());
        values.put(TestITSQLiteHelper.COLUMN_TEST_DATE, test.getDate());
        values.put(TestITSQLiteHelper.COLUMN_TEST_APPLICATION, test.getApplication());
        values.put(TestITSQLiteHelper.COLUMN_TEST_IS_PRE, test.isPreTestDesigned()?1:0);
        values.put(TestITSQLiteHelper.COLUMN_TEST_IS_POST, test.isPostTestDesigned()?1:0);
        database.update("test", values, TestITSQLiteHelper.COLUMN_TEST_ID + " = " + test.getId(), null);
        // Reads the row back, so the returned Test holds what was stored; related lists are not
        // loaded.
        Cursor cursor = database.query("test",
                allColumns, TestITSQLiteHelper.COLUMN_TEST_ID + " = " + test.getId(), null, null, null, null);
        cursor.moveToFirst();
        Test newTest = cursorToTest(cursor);
        cursor.close();
        return newTest;
    }

    /**
     * Method deletes Test.
     *
     * @param test Test to be deleted
     * @return boolean true if test was deleted
     */
    public boolean deleteTest(Test test) {
        int res = database.delete("test", TestITSQLiteHelper.COLUMN_TEST_ID
                + " = " + test.getId(), null);
        // Returns true only when exactly one row was removed; an ID with no row gives 0 and false.
        if (res == 1) {
            return true;
        } else return false;
    }
    /**
     * Method create test.
     *
     * @param test Test created
     * @return created Test
     */
    public Test createTest(Test test) {
        ContentValues values = new ContentValues();
        values.put(TestITSQLiteHelper.COLUMN_TEST_NAME, test.getName());
        values.put(TestITSQLiteHelper.COLUMN_TEST_DATE, test.getDate());
        values.put(TestITSQLiteHelper.COLUMN_TEST_APPLICATION, test.getApplication());
        // The ID column is left unset, so the database assigns the row ID that insertOrThrow
        // returns.
        values.put(TestITSQLiteHelper.COLUMN_TEST_IS_ACTIVE, test.isActive()?1:0);
        values.put(TestITSQLiteHelper.COLUMN_TEST_IS_PRE, test.isPreTestDesigned()?1:0);
        values.put(TestITSQLiteHelper.COLUMN_TEST_IS_POST, test.isPostTestDesigned()?1:0);
        // insertOrThrow throws an SQLException when the row cannot be inserted, instead of
        // returning -1.
        long insertId = database.insertOrThrow("test",
                null, values);
        // Reads the new row back, so the returned Test carries its assigned ID.
        Cursor cursor = database.query("test",
                allColumns, TestITSQLiteHelper.COLUMN_TEST_ID + " = " + insertId, null, null, null, null);
        cursor.moveToFirst();
        Test newTest = cursorToTest(cursor);
        cursor.close();
        return newTest;
    }

    /**
     * Parse values from Cursor to Test object
     *
     * @param cursor filed with data from given row
     * @return new test
     */
    private Test cursorToTest(Cursor cursor) {
        Test test = new Test();
        // Reads each value by its position in allColumns.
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
