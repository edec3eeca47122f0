/*
 * Robolectric tests of the devices page of the test screen: listing only the active test's
 * devices, adding one through the form, showing a device's details and editing it. Before each
 * test an active test is stored and its id kept, so the devices seeded through DevicesDataSource
 * can belong to it or to another test. Each test drives TestActivity on pager page 4 and catches
 * the screen it starts with openNext, then checks the visible text and, where needed, reads the
 * stored rows back.
 */
package cz.melderio.cvut.testit.activities;

import static cz.melderio.cvut.testit.TestSupport.answer;
import static cz.melderio.cvut.testit.TestSupport.click;
import static cz.melderio.cvut.testit.TestSupport.openNext;
import static cz.melderio.cvut.testit.TestSupport.storeTest;
import static cz.melderio.cvut.testit.TestSupport.tab;
import static cz.melderio.cvut.testit.TestSupport.text;
import static cz.melderio.cvut.testit.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import cz.melderio.cvut.testit.R;
import cz.melderio.cvut.testit.database.DevicesDataSource;
import cz.melderio.cvut.testit.model.Device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

	/**
	 * Application context that every DevicesDataSource in these tests opens against.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Id of the active test stored before each test; devices created with it must show on the tab,
	 * and devices with any other id must not.
	 */
	private long testId;

	@Before
	public void storeActiveTest() {
		testId = storeTest(true).getId();
	}

	/**
	 * Opens a data source, inserts the given devices in order, then reads back every device of the
	 * active test and closes the source. Called with no arguments, as in the add test, it only
	 * reads what is already stored.
	 */
	private List<Device> stored(Device... devices) {
		DevicesDataSource src = new DevicesDataSource(app);
		src.open();
		for (Device device : devices) {
			src.createDevice(device);
		}
		List<Device> all = src.getAllTestsDevices(testId);
		src.close();
		return all;
	}

	/**
	 * Fixed ip, login and password give the details and edit tests known values to compare
	 * against.
	 */
	private static Device device(String name, long testId) {
		Device device = new Device();
		device.setName(name);
		device.setIp("10.0.0.1");
		device.setLogin("admin");
		device.setPassword("secret");
		device.setTestId(testId);
		return device;
	}

	/**
	 * Collects the adapter's items by index; the assertions compare them with lists of name
	 * strings, so they pass only when each item equals its device's name.
	 */
	private static List<Object> rows(ListView list) {
		List<Object> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(list.getAdapter().getItem(i));
		}
		return rows;
	}

	/**
	 * Builds a fresh TestActivity and clicks the first visible row of the devices page. A device
	 * must already be stored, or getChildAt(0) has no row to click.
	 */
	private DeviceActivity openDevice() {
		TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
		ListView list = tab(activity, 4);
		list.performItemClick(list.getChildAt(0), 0, 0);
		return openNext(activity, DeviceActivity.class);
	}

	/**
	 * Sets name, ip and password but never the login, so an edit keeps the stored login, as the
	 * last test checks.
	 */
	private static void fill(NewDeviceActivity form, String name, String ip, String password) {
		type(form, R.id.new_device_name, name);
		type(form, R.id.new_device_ip, ip);
		type(form, R.id.new_device_password, password);
		click(form, R.id.new_device_save);
	}

	@Test
	public void devicesTabListsTheActiveTestsDevices() {
		// The Kiosk device uses testId + 1, so it belongs to another test and must be left off the
		// list.
		stored(device("Tablet", testId), device("Phone", testId), device("Kiosk", testId + 1));
		TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.test_pager);
		assertEquals("Devices", pager.getAdapter().getPageTitle(4));
		assertEquals(Arrays.asList("Tablet", "Phone"), rows(tab(activity, 4)));
	}

	@Test
	public void addActionOnDevicesTabStoresTheDeviceForTheActiveTest() {
		var screen = Robolectric.buildActivity(TestActivity.class).setup();
		TestActivity activity = screen.get();
		tab(activity, 4);
		shadowOf(activity).clickMenuItem(R.id.action_add);
		NewDeviceActivity form = openNext(activity, NewDeviceActivity.class);
		// The form must be started without a "device" extra when it is opened from the add action.
		assertFalse(form.getIntent().hasExtra("device"));
		fill(form, "Phone", "10.0.0.9", "pin");
		// The activity is paused and stopped while the form is open and is restarted before the
		// result arrives. The result is delivered before resume, which is the order a real return
		// from the form follows.
		screen.pause().stop().restart();
		answer(activity, form);
		screen.resume();

		assertEquals(Arrays.asList("Phone"), rows(tab(activity, 4)));
		// Calling stored() with no devices only reads back what the form saved.
		assertEquals("10.0.0.9", stored().get(0).getIp());
	}

	@Test
	public void tappingADeviceShowsItsDetails() {
		stored(device("Tablet", testId));
		DeviceActivity device = openDevice();
		assertEquals(Arrays.asList("Tablet", "10.0.0.1", "admin", "secret"),
				Arrays.asList(text(device, R.id.device_name), text(device, R.id.device_ip),
						text(device, R.id.device_login), text(device, R.id.device_password)));
	}

	@Test
	public void editedDeviceIsShownAndKept() {
		stored(device("Tablet", testId));
		DeviceActivity device = openDevice();
		click(device, R.id.device_edit);
		NewDeviceActivity form = openNext(device, NewDeviceActivity.class);
		assertEquals("Tablet", text(form, R.id.new_device_name));
		fill(form, "Tablet 2", "10.0.0.2", "new");
		// Delivers the form's result to the open device screen, which must show the new values
		// without being reopened.
		answer(device, form);
		assertEquals("Tablet 2", text(device, R.id.device_name));
		assertEquals("new", text(device, R.id.device_password));

		// A new TestActivity reads from the database again, so this checks that the edit was
		// stored and that the untouched login is still "admin".
		DeviceActivity again = openDevice();
		assertEquals("Tablet 2", text(again, R.id.device_name));
		assertEquals("10.0.0.2", text(again, R.id.device_ip));
		assertEquals("admin", text(again, R.id.device_login));
	}
}
