package cz.melderio.cvut.testit.activities;

import static cz.melderio.cvut.testit.TestSupport.openNext;
import static cz.melderio.cvut.testit.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import cz.melderio.cvut.testit.R;
import cz.melderio.cvut.testit.database.DevicesDataSource;
import cz.melderio.cvut.testit.database.TestsDataSource;
import cz.melderio.cvut.testit.fragments.TestDevicesListFragment;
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

	private final Context app = RuntimeEnvironment.getApplication();
	private long testId;

	@Before
	public void storeActiveTest() {
		TestsDataSource src = new TestsDataSource(app);
		src.open();
		var test = new cz.melderio.cvut.testit.model.Test();
		test.setName("Shop");
		test.setDate("1. 1. 2025");
		test.setApplication("Shop app");
		testId = src.createTest(test).getId();
		src.setAllTestsPassive();
		src.setActiveTest(testId);
		src.close();
	}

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

	private static Device device(String name, long testId) {
		Device device = new Device();
		device.setName(name);
		device.setIp("10.0.0.1");
		device.setLogin("admin");
		device.setPassword("secret");
		device.setTestId(testId);
		return device;
	}

	private static ListView devicesTab(TestActivity activity) {
		((ViewPager) activity.findViewById(R.id.test_pager)).setCurrentItem(4);
		ListView[] list = new ListView[1];
		until(() -> {
			for (Fragment tab : activity.getSupportFragmentManager().getFragments()) {
				if (tab instanceof TestDevicesListFragment
						&& ((TestDevicesListFragment) tab).getListAdapter() != null) {
					list[0] = ((TestDevicesListFragment) tab).getListView();
				}
			}
			return list[0] != null;
		});
		return list[0];
	}

	private static List<Object> rows(ListView list) {
		List<Object> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(list.getAdapter().getItem(i));
		}
		return rows;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private DeviceActivity openDevice() {
		TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
		ListView list = devicesTab(activity);
		list.performItemClick(list.getChildAt(0), 0, 0);
		return openNext(activity, DeviceActivity.class);
	}

	private static void fill(NewDeviceActivity form, String name, String ip, String password) {
		((TextView) form.findViewById(R.id.new_device_name)).setText(name);
		((TextView) form.findViewById(R.id.new_device_ip)).setText(ip);
		((TextView) form.findViewById(R.id.new_device_password)).setText(password);
		form.findViewById(R.id.new_device_save).performClick();
	}

	@Test
	public void devicesTabListsTheActiveTestsDevices() {
		stored(device("Tablet", testId), device("Phone", testId), device("Kiosk", testId + 1));
		TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.test_pager);
		assertEquals("Devices", pager.getAdapter().getPageTitle(4));
		assertEquals(Arrays.asList("Tablet", "Phone"), rows(devicesTab(activity)));
	}

	@Test
	public void addActionOnDevicesTabStoresTheDeviceForTheActiveTest() {
		var screen = Robolectric.buildActivity(TestActivity.class).setup();
		TestActivity activity = screen.get();
		devicesTab(activity);
		shadowOf(activity).clickMenuItem(R.id.action_add);
		NewDeviceActivity form = openNext(activity, NewDeviceActivity.class);
		assertFalse(form.getIntent().hasExtra("device"));
		fill(form, "Phone", "10.0.0.9", "pin");
		screen.pause().stop();
		shadowOf(activity).receiveResult(form.getIntent(), shadowOf(form).getResultCode(),
				shadowOf(form).getResultIntent());
		screen.restart().resume();

		assertEquals(Arrays.asList("Phone"), rows(devicesTab(activity)));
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
		device.findViewById(R.id.device_edit).performClick();
		NewDeviceActivity form = openNext(device, NewDeviceActivity.class);
		assertEquals("Tablet", text(form, R.id.new_device_name));
		fill(form, "Tablet 2", "10.0.0.2", "new");
		shadowOf(device).receiveResult(form.getIntent(), shadowOf(form).getResultCode(),
				shadowOf(form).getResultIntent());
		assertEquals("Tablet 2", text(device, R.id.device_name));
		assertEquals("new", text(device, R.id.device_password));

		DeviceActivity again = openDevice();
		assertEquals("Tablet 2", text(again, R.id.device_name));
		assertEquals("10.0.0.2", text(again, R.id.device_ip));
		assertEquals("admin", text(again, R.id.device_login));
	}
}
