package cz.melderio.cvut.testit.activities;

import static cz.melderio.cvut.testit.TestSupport.openNext;
import static cz.melderio.cvut.testit.TestSupport.text;
import static cz.melderio.cvut.testit.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import cz.melderio.cvut.testit.R;
import cz.melderio.cvut.testit.database.TestsDataSource;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServerDownloadTest {

	/**
	 * Stopped after each test so port 8080 is free for the next one.
	 */
	private HttpServer server;

	@After
	public void stop() {
		if (server != null) {
			server.stop(0);
		}
	}

	/**
	 * Builds a fresh row view from the adapter for the given adapter position, so the check does
	 * not depend on which rows are laid out.
	 */
	private String row(ListView list, int position, int field) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(field)).getText().toString();
	}

	@Test
	public void theServersTestsShowInTheList() throws Exception {
		byte[] body = ("[{\"id\":101,\"name\":\"Checkout flow\",\"application\":\"Web shop\",\"date\":\"2026-11-02\","
				+ "\"active\":false,\"preTestDesigned\":true,\"postTestDesigned\":false},"
				+ "{\"id\":102,\"name\":\"First start\",\"application\":\"Bank app\",\"date\":\"2026-11-20\","
				+ "\"active\":false,\"preTestDesigned\":false,\"postTestDesigned\":true}]")
				.getBytes(StandardCharsets.UTF_8);
		// Starts with no permits, so each request waits until the test releases one. tryAcquire's
		// result is ignored, so after 5 seconds the response is sent anyway.
		Semaphore storedShown = new Semaphore(0);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
		server.createContext("/test", exchange -> {
			try {
				storedShown.tryAcquire(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				// Restores the interrupt flag and still sends the response.
				Thread.currentThread().interrupt();
			}
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();

		TestsListActivity activity = Robolectric.buildActivity(TestsListActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.test_list);
		// Waits for the list built from stored tests before letting the server answer.
		until(() -> list.getAdapter() != null);
		storedShown.release();
		until(() -> list.getAdapter().getCount() == 2);
		assertEquals("Checkout flow", row(list, 0, R.id.test_list_name));
		assertEquals("2026-11-02", row(list, 0, R.id.test_list_date));
		assertEquals("First start", row(list, 1, R.id.test_list_name));
		assertEquals("2026-11-20", row(list, 1, R.id.test_list_date));

		// Opens the second server test, "First start", which must also be stored and made the
		// active test.
		list.performItemClick(list.getChildAt(1), 1, 1);
		until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		TestActivity test = openNext(activity, TestActivity.class);
		assertEquals("First start", test.getSupportActionBar().getTitle());
		((ViewPager) test.findViewById(R.id.test_pager)).setCurrentItem(3);
		until(() -> test.findViewById(R.id.test_date) != null && text(test, R.id.test_date).length() > 0);
		assertEquals("Bank app", text(test, R.id.test_name));
		assertEquals("2026-11-20", text(test, R.id.test_date));

		// A later launch lists the stored copy and the server's rows; the same server row opens that copy.
		TestsDataSource source = new TestsDataSource(activity);
		source.open();
		// Keeps the id of the copy stored by the first click.
		int stored = source.getActiveTest().getId();
		source.close();
		TestsListActivity later = Robolectric.buildActivity(TestsListActivity.class).setup().get();
		ListView laterList = (ListView) later.findViewById(R.id.test_list);
		// On a later launch the stored copy is listed alone until the server answers.
		until(() -> laterList.getAdapter() != null && laterList.getAdapter().getCount() == 1);
		storedShown.release();
		// After the release, the list shows the two server rows in server order.
		until(() -> laterList.getAdapter().getCount() == 2 && "Checkout flow".equals(row(laterList, 0, R.id.test_list_name)));
		laterList.performItemClick(laterList.getChildAt(1), 1, 1);
		until(() -> shadowOf(later).peekNextStartedActivity() != null);
		source.open();
		// Clicking the same server row again must not store a duplicate, and the active test stays
		// the first copy.
		assertEquals(1, source.getAllTests().size());
		assertEquals(stored, source.getActiveTest().getId());
		source.close();
	}

	@Test
	public void withoutTheServerTheErrorToastShows() {
		Robolectric.buildActivity(TestsListActivity.class).setup();
		// With nothing listening on the port, the request fails and the activity shows the error
		// toast.
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Server error occured"));
	}
}
