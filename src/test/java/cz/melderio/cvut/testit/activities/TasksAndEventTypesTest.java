/*
 * Robolectric tests of the tasks page (pager page 1) and the event types page (page 2) of the test
 * screen. They cover adding tasks with a picture picked from the gallery, viewing and editing
 * tasks, adding event types with a picture flag, editing and deleting them, and refusing to edit
 * the general markers. Before each test the general markers are created and an active test is
 * stored. The controller is kept so tests can cycle the screen's lifecycle and make it reload its
 * lists. The model class Test is imported, so JUnit's annotation is written fully qualified.
 */
package cz.melderio.cvut.testit.activities;

import static cz.melderio.cvut.testit.TestSupport.answer;
import static cz.melderio.cvut.testit.TestSupport.check;
import static cz.melderio.cvut.testit.TestSupport.click;
import static cz.melderio.cvut.testit.TestSupport.nextStarted;
import static cz.melderio.cvut.testit.TestSupport.openNext;
import static cz.melderio.cvut.testit.TestSupport.storeTest;
import static cz.melderio.cvut.testit.TestSupport.tab;
import static cz.melderio.cvut.testit.TestSupport.text;
import static cz.melderio.cvut.testit.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.ListView;

import cz.melderio.cvut.testit.R;
import cz.melderio.cvut.testit.database.EventTypeDataSource;
import cz.melderio.cvut.testit.database.TasksDataSource;
import cz.melderio.cvut.testit.database.TestITSQLiteHelper;
import cz.melderio.cvut.testit.model.EventType;
import cz.melderio.cvut.testit.model.Task;
import cz.melderio.cvut.testit.model.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TasksAndEventTypesTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private Test test;
	/**
	 * Set by open(); add() needs it, so open() must run first.
	 */
	private ActivityController<TestActivity> controller;

	@Before
	public void storeActiveTest() {
		EventTypeDataSource markers = new EventTypeDataSource(app);
		markers.open();
		TestITSQLiteHelper.initGeneralMarkers(markers);
		markers.close();
		test = storeTest(true);
	}

	private void open() {
		controller = Robolectric.buildActivity(TestActivity.class).setup();
	}

	/**
	 * Switches the pager to the page, triggers the toolbar's add action and returns the form that
	 * the action started.
	 */
	private <T extends Activity> T add(int tab, Class<T> form) {
		((ViewPager) controller.get().findViewById(R.id.test_pager)).setCurrentItem(tab);
		((Toolbar) controller.get().findViewById(R.id.tool_bar)).getMenu().performIdentifierAction(R.id.action_add, 0);
		return openNext(controller.get(), form);
	}

	/**
	 * Answers the form's image pick request with a PNG of the given width and height 3, registered
	 * under a content URI ending in that width. Different widths (7, 9, and 5 for a stored task)
	 * show which picture was saved.
	 */
	private static void pick(Activity form, int width) {
		click(form, R.id.new_task_add_image);
		Intent request = nextStarted(form);
		assertEquals(Intent.ACTION_PICK, request.getAction());
		Bitmap picture = Bitmap.createBitmap(width, 3, Bitmap.Config.ARGB_8888);
		var png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://media/external/images/media/" + width);
		shadowOf(form.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(form).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
	}

	private List<Task> tasks() {
		TasksDataSource src = new TasksDataSource(app);
		src.open();
		List<Task> tasks = src.getAllTestsTasks(test.getId());
		src.close();
		return tasks;
	}

	private List<EventType> eventTypes() {
		EventTypeDataSource src = new EventTypeDataSource(app);
		src.open();
		List<EventType> types = src.getAllTestsEvents(test.getId());
		src.close();
		return types;
	}

	/**
	 * Stores a task designed as a pre-task with a 5x3 picture, so its screen should show "Yes" for
	 * pre and "No" for post.
	 */
	private Task storeTask() {
		Task task = new Task();
		task.setName("Log in");
		task.setDescription("As a guest");
		task.setDesignedPreTask(true);
		task.setImage(Bitmap.createBitmap(5, 3, Bitmap.Config.ARGB_8888));
		task.setTestId(test.getId());
		TasksDataSource src = new TasksDataSource(app);
		src.open();
		task = src.createTask(task);
		src.close();
		return task;
	}

	@org.junit.Test
	public void addedTaskIsStoredWithItsPictureAndListed() {
		open();
		NewTaskActivity form = add(1, NewTaskActivity.class);
		type(form, R.id.new_task_name, "Pay");
		type(form, R.id.new_task_description, "By card");
		check(form, R.id.new_task_post, true);
		pick(form, 7);
		click(form, R.id.new_task_save);
		assertTrue(form.isFinishing());

		Task task = tasks().get(0);
		assertEquals("By card", task.getDescription());
		assertTrue(task.isDesignedPostTask());
		assertEquals(7, task.getImage().getWidth());

		// Saving an empty form must add nothing, so the task count stays at 1.
		form = add(1, NewTaskActivity.class);
		click(form, R.id.new_task_save);
		assertEquals(1, tasks().size());

		// Cycling the lifecycle makes the tasks page show the stored task.
		controller.pause().stop().restart().resume();
		assertEquals("Pay", tab(controller.get(), 1).getItemAtPosition(0));
	}

	@org.junit.Test
	public void taskScreenShowsTheTaskAndTheEditResult() {
		Task task = storeTask();
		open();
		tab(controller.get(), 1).performItemClick(null, 0, 0);
		TaskActivity screen = openNext(controller.get(), TaskActivity.class);
		assertEquals("Log in", text(screen, R.id.task_name));
		assertEquals("As a guest", text(screen, R.id.task_description));
		ImageView image = (ImageView) screen.findViewById(R.id.task_image);
		assertEquals(5, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		assertEquals("Yes", text(screen, R.id.task_pre));
		assertEquals("No", text(screen, R.id.task_post));

		click(screen, R.id.task_edit);
		NewTaskActivity form = openNext(screen, NewTaskActivity.class);
		type(form, R.id.new_task_description, "As admin");
		check(form, R.id.new_task_pre, false);
		click(form, R.id.new_task_save);
		// Delivers the form's result, and the task screen must show the edited values.
		answer(screen, form);
		assertEquals("As admin", text(screen, R.id.task_description));
		assertEquals("No", text(screen, R.id.task_pre));

		Task stored = tasks().get(0);
		assertEquals(task.getId(), stored.getId());
		// Editing without picking a picture keeps the original 5-pixel-wide image and the same id.
		assertEquals(5, stored.getImage().getWidth());
	}

	@org.junit.Test
	public void editWithANewPictureUpdatesTheSameTask() {
		Task task = storeTask();
		// Started directly with the task and test extras, so saving updates that task.
		NewTaskActivity form = Robolectric.buildActivity(NewTaskActivity.class,
				new Intent(app, NewTaskActivity.class).putExtra("task", task).putExtra("test", test)).setup().get();
		pick(form, 9);
		type(form, R.id.new_task_name, "Sign in");
		click(form, R.id.new_task_save);

		Task stored = tasks().get(0);
		// Still one task with the same id, so the save updated the task rather than inserting a
		// new one.
		assertEquals(1, tasks().size());
		assertEquals(task.getId(), stored.getId());
		assertEquals("Sign in", stored.getName());
		assertEquals(9, stored.getImage().getWidth());
	}

	@org.junit.Test
	public void addedEventTypeIsStoredAndListedBeforeTheMarkers() {
		open();
		NewEventTypeActivity form = add(2, NewEventTypeActivity.class);
		// Saving with no name keeps the form open and stores nothing.
		click(form, R.id.new_event_type_save);
		assertFalse(form.isFinishing());
		assertTrue(eventTypes().isEmpty());

		type(form, R.id.new_event_type_name, "Crash");
		check(form, R.id.new_event_type_picture, true);
		click(form, R.id.new_event_type_save);
		assertTrue(form.isFinishing());
		assertTrue(eventTypes().get(0).isPictureNeeded());

		controller.pause().stop().restart().resume();
		ListView list = tab(controller.get(), 2);
		// Crash plus the general markers make 12 rows; custom types are listed before the markers.
		assertEquals(12, list.getCount());
		assertEquals("Crash", list.getItemAtPosition(0));
		assertEquals("Usability problem", list.getItemAtPosition(1));
		// Row 1 is a general marker; clicking it shows a toast and starts no screen.
		list.performItemClick(null, 1, 1);
		assertEquals("Unable to edit default markers", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}

	@org.junit.Test
	public void eventTypeScreenShowsItsEditAndDeletes() {
		EventType crash = new EventType();
		crash.setName("Crash");
		crash.setTestId(test.getId());
		EventTypeDataSource src = new EventTypeDataSource(app);
		src.open();
		src.createEventType(crash);
		src.close();
		open();
		// Row 0 is Crash, because custom types come before the markers.
		tab(controller.get(), 2).performItemClick(null, 0, 0);
		EventTypeActivity screen = openNext(controller.get(), EventTypeActivity.class);
		assertEquals("Crash", text(screen, R.id.event_type_name));
		assertEquals("No", text(screen, R.id.event_type_picture));

		click(screen, R.id.event_type_edit);
		NewEventTypeActivity form = openNext(screen, NewEventTypeActivity.class);
		type(form, R.id.new_event_type_name, "Freeze");
		check(form, R.id.new_event_type_picture, true);
		click(form, R.id.new_event_type_save);
		answer(screen, form);
		assertEquals("Freeze", text(screen, R.id.event_type_name));
		assertEquals("Yes", text(screen, R.id.event_type_picture));
		assertEquals("Freeze", eventTypes().get(0).getName());

		((Toolbar) screen.findViewById(R.id.tool_bar)).getMenu().performIdentifierAction(R.id.action_event_type_delete, 0);
		// The delete action on the type's screen removes it from storage.
		assertTrue(eventTypes().isEmpty());
	}
}
