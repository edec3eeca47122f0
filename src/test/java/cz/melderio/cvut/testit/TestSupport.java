package cz.melderio.cvut.testit;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * What the screen tests share: waiting for the app's background work, and handing an Intent on
 * to the next screen as a device does, with its extras as copies.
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
}
