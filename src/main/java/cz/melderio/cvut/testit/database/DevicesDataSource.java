/*
 * Reads and writes rows of the device table through a TestITSQLiteHelper, mapping each row to a
 * Device. open must run before any query or write, because it sets the database field that every
 * other method uses, and close releases the helper. Each write copies the Device's fields into
 * ContentValues and then reads a row back through cursorToDevice, which relies on the column order
 * in allColumns.
 */
package cz.melderio.cvut.testit.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cz.melderio.cvut.testit.model.Device;

import java.util.ArrayList;

public class DevicesDataSource {

	// Database fields
	private SQLiteDatabase database;
	private TestITSQLiteHelper dbHelper;
	/**
	 * Column order here fixes the indexes that cursorToDevice reads: 0 id, 1 name, 2 ip, 3 login,
	 * 4 password, 5 test. Reordering this array without changing those indexes would put values
	 * into the wrong fields.
	 */
	private String[] allColumns = { TestITSQLiteHelper.COLUMN_DEVICE_ID,
			TestITSQLiteHelper.COLUMN_DEVICE_NAME, TestITSQLiteHelper.COLUMN_DEVICE_IP,
			TestITSQLiteHelper.COLUMN_DEVICE_LOGIN, TestITSQLiteHelper.COLUMN_DEVICE_PASSWORD,
			TestITSQLiteHelper.COLUMN_DEVICE_TEST };

	public DevicesDataSource(Context context) {
		dbHelper = new TestITSQLiteHelper(context);
	}

	public void open() {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}
	
	
	 /**
	  * Returns every device whose test column equals id, or an empty list when none match. The id
	  * is written straight into the where clause, so for id 7 the selection becomes the test
	  * column followed by " = 7".
	  */
	 public ArrayList<Device> getAllTestsDevices(long id) {
	    ArrayList<Device> devices = new ArrayList<Device>();
	    Cursor cursor = database.query("device", allColumns, TestITSQLiteHelper.COLUMN_DEVICE_TEST + " = " + id, null, null, null, null);
	    cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
	      Device device = cursorToDevice(cursor);
	      devices.add(device);
	      cursor.moveToNext();
	    }
	    cursor.close();
	    return devices;
	  }

	 /**
	  * The id is not put into the values, so the database assigns it. insertOrThrow throws instead
	  * of returning -1 when the insert fails.
	  */
	 public Device createDevice(Device device) {
		 	ContentValues values = new ContentValues();    
		 	values.put(TestITSQLiteHelper.COLUMN_DEVICE_NAME, device.getName());
		    values.put(TestITSQLiteHelper.COLUMN_DEVICE_IP, device.getIp());
		    values.put(TestITSQLiteHelper.COLUMN_DEVICE_LOGIN, device.getLogin());
		    values.put(TestITSQLiteHelper.COLUMN_DEVICE_PASSWORD, device.getPassword());
		    values.put(TestITSQLiteHelper.COLUMN_DEVICE_TEST, device.getTestId()); 
		    long insertId = database.insertOrThrow("device", null,
		        values);
		    Cursor cursor = database.query("device",
		        allColumns, TestITSQLiteHelper.COLUMN_TEST_ID + " = " + insertId, null,
		        null, null, null);

		    cursor.moveToFirst();
		    Device newDevice = cursorToDevice(cursor);
		    cursor.close();
		    return newDevice;
		  }
	    
	    
	 /**
	  * Updates the device's row, found by its id, and returns the row as stored.
	  */
	 public Device updateDevice(Device device) {
		 	ContentValues values = new ContentValues();
		 	values.put(TestITSQLiteHelper.COLUMN_DEVICE_NAME, device.getName());
		    values.put(TestITSQLiteHelper.COLUMN_DEVICE_IP, device.getIp());
		    values.put(TestITSQLiteHelper.COLUMN_DEVICE_LOGIN, device.getLogin());
		    values.put(TestITSQLiteHelper.COLUMN_DEVICE_PASSWORD, device.getPassword());
		    values.put(TestITSQLiteHelper.COLUMN_DEVICE_TEST, device.getTestId());
		    // The id is bound as a selection argument for both the update and the re-read, so both
		    // match the same row.
		    String[] id = { String.valueOf(device.getId()) };
		    database.update("device", values,
		        TestITSQLiteHelper.COLUMN_DEVICE_ID + " = ?", id);
		    Cursor cursor = database.query("device",
		        allColumns, TestITSQLiteHelper.COLUMN_DEVICE_ID + " = ?", id,
		        null, null, null);

		    cursor.moveToFirst();
		    Device newDevice = cursorToDevice(cursor);
		    cursor.close();
		    return newDevice;
		  }

	  private Device cursorToDevice(Cursor cursor) {
	    Device device = new Device();
	    device.setId(cursor.getInt(0));
	    device.setName(cursor.getString(1));
	    device.setIp(cursor.getString(2));
	    device.setLogin(cursor.getString(3));
	    device.setPassword(cursor.getString(4));
	    device.setTestId(cursor.getInt(5));
	    return device;
	  }
	
}
