/*
 * Robolectric tests that drive the test-list, new-test form, test-detail and new-device screens
 * through their real layouts and check which screen each action starts. Activities are built with
 * Robolectric controllers and driven by the TestSupport helpers. Results are checked in three
 * places: started intents, the text of views, and the rows the screens wrote to SQLite, which
 * stored reads back through TestsDataSource. Loading is asynchronous, so each check that depends
 * on loaded data first waits with until. Controller calls such as pause and resume are made in the
 * order a user leaving and returning would cause them.
 */
package cz.melderio.cvut.testit.activities;

import static cz.melderio.cvut.testit.TestSupport.check;
import static cz.melderio.cvut.testit.TestSupport.click;
import static cz.melderio.cvut.testit.TestSupport.nextStarted;
import static cz.melderio.cvut.testit.TestSupport.openNext;
import static cz.melderio.cvut.testit.TestSupport.storeTest;
import static cz.melderio.cvut.testit.TestSupport.text;
import static cz.melderio.cvut.testit.TestSupport.type;
import static cz.melderio.cvut.testit.TestSupport.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Switch;

import cz.melderio.cvut.testit.R;
import cz.melderio.cvut.testit.database.TestsDataSource;
import cz.melderio.cvut.testit.model.Test;

import java.util.ArrayList;
import java.util.List;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class TestsScreensTest {

	/**
	 * Types into the three form fields. In the edit test the form opens already filled, and the
	 * later assertions expect the typed values to take the place of the old ones.
	 */
	private static void fill(Activity form, String name, String application, String date) {
		type(form, R.id.new_test_name, name);
		type(form, R.id.new_test_application, application);
		type(form, R.id.new_test_date, date);
	}

	/**
	 * Opens a separate TestsDataSource on the same Robolectric application, so it reads exactly
	 * what the activities saved. It closes that source before returning.
	 */
	private static List<Test> stored() {
		TestsDataSource src = new TestsDataSource(RuntimeEnvironment.getApplication());
		src.open();
		List<Test> tests = src.getAllTests();
		src.close();
		return tests;
	}

	@org.junit.Test
	public void pickMethodDialogAndAddButtonLeadToTheirScreens() {
		TestsListActivity list = Robolectric.buildActivity(TestsListActivity.class).setup().get();
		// Setting up the list raises a dialog for picking a method, so the test waits for it
		// before using it.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();

		// Item 0 must open a second, separate dialog that offers Cancel and Sign in.
		shadowOf(pick).clickOnItem(0);
		AlertDialog signin = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(signin != pick && signin.isShowing());
		assertEquals("Cancel", signin.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		Button button = signin.getButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Sign in", button.getText().toString());
		button.performClick();
		// Runs the work queued on the main looper so the dialog is dismissed before isShowing is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(signin.isShowing());
		// Sign in only closes its dialog and starts no screen.
		assertNull(shadowOf(list).getNextStartedActivity());

		// The pick dialog can still be used after the sign-in dialog has closed. Item 1 and the
		// add button must both open the new-test form.
		shadowOf(pick).clickOnItem(1);
		assertEquals(NewTestActivity.class.getName(), nextStarted(list).getComponent().getClassName());
		click(list, R.id.test_list_add);
		assertEquals(NewTestActivity.class.getName(), nextStarted(list).getComponent().getClassName());
	}

	@org.junit.Test
	public void createdTestIsStoredAndListed() {
		ActivityController<TestsListActivity> controller = Robolectric.buildActivity(TestsListActivity.class).setup();
		TestsListActivity list = controller.get();
		ListView rows = (ListView) list.findViewById(R.id.test_list);
		// Waits for the first load so the count checked after resume comes from the new, reloaded
		// adapter.
		until(() -> rows.getAdapter() != null);
		click(list, R.id.test_list_add);
		NewTestActivity form = openNext(list, NewTestActivity.class);
		fill(form, "Checkout", "Shop", "1.5.2024");
		check(form, R.id.new_test_post, true);
		click(form, R.id.new_test_save);
		// A valid save finishes the form.
		assertTrue(form.isFinishing());

		// The new row appears only after the list comes back to the foreground, so the list is
		// expected to reload on resume.
		controller.pause().resume();
		until(() -> rows.getAdapter().getCount() == 1);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("Checkout", text(row, R.id.test_list_name));
		assertEquals("1.5.2024", text(row, R.id.test_list_date));
		// Only one test exists in this run, so row 0 is the one just saved. The pre switch was
		// never touched and therefore stays false.
		Test test = stored().get(0);
		assertEquals("Shop", test.getApplication());
		assertFalse(test.isPreTestDesigned());
		assertTrue(test.isPostTestDesigned());
	}

	@org.junit.Test
	public void emptyNameStoresNothingAndKeepsTheForm() {
		// Built on its own, with no intent, so the form starts empty as a new test.
		NewTestActivity form = Robolectric.buildActivity(NewTestActivity.class).setup().get();
		fill(form, "", "Shop", "1.5.2024");
		click(form, R.id.new_test_save);
		// With an empty name, save neither closes the form nor writes a row.
		assertFalse(form.isFinishing());
		assertTrue(stored().isEmpty());
	}

	@org.junit.Test
	public void upArrowGoesToTheParentScreen() {
		// Robolectric carries out no Up itself (the system would finish the screen and bring its
		// parent up): the arrow is taken, and its parent is the one the manifest names.
		ActionBarActivity[] forms = { Robolectric.buildActivity(NewTestActivity.class).setup().get(),
				Robolectric.buildActivity(NewDeviceActivity.class).setup().get() };
		// Each parent is paired by index with the form in forms.
		Class<?>[] parents = { TestsListActivity.class, TestActivity.class };
		for (int i = 0; i < forms.length; i++) {
			// clickMenuItem returns true only when the activity handled the home item.
			assertTrue(shadowOf(forms[i]).clickMenuItem(android.R.id.home));
			assertEquals(parents[i].getName(), forms[i].getSupportParentActivityIntent().getComponent().getClassName());
		}
	}

	@org.junit.Test
	public void tappedTestOpensWithItsTabsAndAddActions() {
		Test test = storeTest(false);
		TestsListActivity list = Robolectric.buildActivity(TestsListActivity.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.test_list);
		until(() -> rows.getAdapter() != null && rows.getCount() == 1);
		// The row id passed is the stored test's id, as the list would pass it.
		rows.performItemClick(null, 0, test.getId());
		// The next screen may be started asynchronously, so the test waits for the intent before
		// opening it.
		until(() -> shadowOf(list).peekNextStartedActivity() != null);
		TestActivity screen = openNext(list, TestActivity.class);

		Toolbar toolbar = (Toolbar) screen.findViewById(R.id.tool_bar);
		assertEquals("Checkout", toolbar.getTitle().toString());
		ViewPager pager = (ViewPager) screen.findViewById(R.id.test_pager);
		// Reads the page titles in page order. The assertion also fixes the number of tabs at
		// five.
		String[] titles = new String[pager.getAdapter().getCount()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = pager.getAdapter().getPageTitle(i).toString();
		}
		assertArrayEquals(new String[] { "Participants", "Tasks", "Events", "Info", "Devices" }, titles);

		Class<?>[] opened = { NewTaskActivity.class, NewEventTypeActivity.class };
		// Tab 1 (Tasks) and tab 2 (Events) map to opened[tab - 1]. Each started intent must carry
		// the whole Test, under the serializable extra "test".
		for (int tab = 1; tab <= 2; tab++) {
			pager.setCurrentItem(tab);
			toolbar.getMenu().performIdentifierAction(R.id.action_add, 0);
			var intent = nextStarted(screen);
			assertEquals(opened[tab - 1].getName(), intent.getComponent().getClassName());
			assertEquals(test.getId(), ((Test) intent.getSerializableExtra("test")).getId());
		}
		// On Info (tab 3) the add action starts nothing.
		pager.setCurrentItem(3);
		toolbar.getMenu().performIdentifierAction(R.id.action_add, 0);
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@org.junit.Test
	public void tabsStillLoadingWhenTheScreenIsLeftDoNotCrash() {
		storeTest(true);
		List<Runnable> loads = new ArrayList<>();
		// Collects the AsyncTask runnables instead of running them, so the tab loads started
		// during setup are still pending when the screen is destroyed.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		Robolectric.buildActivity(TestActivity.class).setup().pause().stop().destroy();
		assertFalse(loads.isEmpty());
		// Runs the loads only after destroy, then lets their results reach the main looper. The
		// test passes as long as nothing throws.
		loads.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@org.junit.Test
	public void infoTabShowsTheTestAndItsEditComesBackUpdated() {
		storeTest(true);
		// Built with no intent, so the screen must find its test by itself; storeTest(true) stores
		// that test first.
		ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).setup();
		TestActivity screen = controller.get();
		((ViewPager) screen.findViewById(R.id.test_pager)).setCurrentItem(3);
		// The pre field is filled only once the info tab has loaded, so its text is used as the
		// signal that loading is done.
		until(() -> screen.findViewById(R.id.test_pre) != null && text(screen, R.id.test_pre).length() > 0);
		// The field with the test_name id shows the application, "Shop". The name "Checkout"
		// appears in the toolbar and on the form.
		assertEquals("Shop", text(screen, R.id.test_name));
		assertEquals("1.5.2024", text(screen, R.id.test_date));
		assertEquals("Yes", text(screen, R.id.test_pre));
		assertEquals("No", text(screen, R.id.test_post));

		click(screen, R.id.test_edit);
		NewTestActivity form = openNext(screen, NewTestActivity.class);
		// The edit form opens already filled with the current test.
		assertEquals("Checkout", text(form, R.id.new_test_name));
		assertTrue(((Switch) form.findViewById(R.id.new_test_pre)).isChecked());
		fill(form, "Checkout 2", "Shop 2", "2.5.2024");
		check(form, R.id.new_test_post, true);
		click(form, R.id.new_test_save);
		assertTrue(form.isFinishing());
		// Saving an edit updates the existing row instead of adding a new one, so there is still
		// exactly one.
		assertEquals(1, stored().size());

		// Leaving and coming back through stop and restart makes the screen load the edited test
		// again.
		controller.pause().stop().restart().resume();
		until(() -> text(screen, R.id.test_name).equals("Shop 2"));
		assertEquals("2.5.2024", text(screen, R.id.test_date));
		assertEquals("Yes", text(screen, R.id.test_post));
		// The toolbar title follows the edited name, not the application.
		assertEquals("Checkout 2", ((Toolbar) screen.findViewById(R.id.tool_bar)).getTitle().toString());
	}
}
