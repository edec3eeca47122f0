/*
 * Application-wide holder for shared services: one Volley request queue built at start-up, slots
 * for a Couchbase Lite manager and database that other code sets and reads, and the base server
 * URL returned by getServer.
 */
package cz.melderio.cvut.testit;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.couchbase.lite.Database;
import com.couchbase.lite.Manager;

public class TestItApplication extends Application {

	private static final String TAG = "Application";

	private static String SERVER = "http://localhost:8080/";

	private static final String DATABASE_NAME = "test-couch-db";
	private static Context mContext;
	private Manager manager;
	private Database db;
	private RequestQueue queue;

	@Override
	public void onCreate() {
		super.onCreate();
		// The queue is built once per process here, so every caller of getQueue shares one queue.
		queue = Volley.newRequestQueue(this);
	}

	public RequestQueue getQueue() {
		return queue;
	}

	public Manager getManager() {
		return manager;
	}

	public void setManager(Manager manager) {
		this.manager = manager;
	}

	public Database getDatabase() {
		return db;
	}

	public void setDatabase(Database db) {
		this.db = db;
	}

	public static String getServer() {
		return SERVER;
	}
}
