package cz.melderio.cvut.testit;

import static cz.melderio.cvut.testit.TestSupport.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import cz.melderio.cvut.testit.activities.TestsListActivity;
import cz.melderio.cvut.testit.database.EventTypeDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private int generalMarkers() {
		EventTypeDataSource src = new EventTypeDataSource(RuntimeEnvironment.getApplication());
		src.open();
		int count = src.getGeneralEventTypes().size();
		src.close();
		return count;
	}

	@Test
	public void firstStartSeedsMarkersOnceAndOffersTheWaysToGetATest() {
		TestsListActivity activity = Robolectric.buildActivity(TestsListActivity.class).setup().get();
		until(() -> ((ListView) activity.findViewById(R.id.test_list)).getAdapter() != null);
		assertEquals(11, generalMarkers());

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("How do you want to get a test?", shadowOf(dialog).getTitle().toString());
		assertArrayEquals(new CharSequence[] { "Download a test", "Create a new test" },
				shadowOf(dialog).getItems());

		Robolectric.buildActivity(TestsListActivity.class).setup();
		assertEquals(11, generalMarkers());
	}
}
