package cz.melderio.cvut.testit;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import cz.melderio.cvut.testit.activities.TestActivity;
import cz.melderio.cvut.testit.database.TestsDataSource;
import cz.melderio.cvut.testit.model.Test;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the screen tests share: waiting for the app's background work, handing an Intent on
 * to the next screen as a device does, with its extras as copies, and reading and filling views.
 */
public final class TestSupport {

	private TestSupport() {
	}

	/**
	 * Runs the main looper until done holds (AsyncTasks work on real threads), 10 s at most.
	 */
	public static void until(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("the app did not get there in 10 s");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * @return the Intent the activity started last, through a Parcel as a device hands it on
	 */
	public static Intent nextStarted(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull("no screen was started", intent);
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	/**
	 * Opens the screen the activity started last, as a device would.
	 */
	public static <T extends Activity> T openNext(Activity activity, Class<T> screen) {
		Intent intent = nextStarted(activity);
		if (!intent.getComponent().getClassName().equals(screen.getName())) {
			fail("started " + intent.getComponent().getClassName() + ", not " + screen.getName());
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Shows the tab at index of the test screen and waits until its list has loaded.
	 */
	public static ListView tab(TestActivity screen, int index) {
		((ViewPager) screen.findViewById(R.id.test_pager)).setCurrentItem(index);
		ListView[] list = new ListView[1];
		until(() -> {
			for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
				if (f instanceof ListFragment && f.isAdded() && f.getUserVisibleHint()
						&& ((ListFragment) f).getListAdapter() != null) {
					list[0] = ((ListFragment) f).getListView();
				}
			}
			return list[0] != null;
		});
		return list[0];
	}

	/**
	 * @return the text of the TextView with this id under root
	 */
	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * @return the text of the screen's TextView with this id
	 */
	public static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/**
	 * Types text into the form's field with this id.
	 */
	public static void type(Activity form, int id, String text) {
		((TextView) form.findViewById(id)).setText(text);
	}

	/**
	 * Clicks the screen's view with this id.
	 */
	public static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	/**
	 * Turns the form's switch with this id on or off.
	 */
	public static void check(Activity form, int id, boolean on) {
		((Switch) form.findViewById(id)).setChecked(on);
	}

	/**
	 * Hands the result the form finished with back to the screen that started it.
	 */
	public static void answer(Activity caller, Activity form) {
		shadowOf(caller).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
	}

	/**
	 * Stores the test "Checkout" of the application "Shop", dated 1.5.2024 and with a pre-test,
	 * and makes it the active test when active holds.
	 */
	public static Test storeTest(boolean active) {
		Test test = new Test();
		test.setName("Checkout");
		test.setApplication("Shop");
		test.setDate("1.5.2024");
		test.setPreTestDesigned(true);
		TestsDataSource src = new TestsDataSource(RuntimeEnvironment.getApplication());
		src.open();
		test = src.createTest(test);
		if (active) {
			src.setActiveTest(test.getId());
		}
		src.close();
		return test;
	}
}
