/*
 * Robolectric tests of running a session with a participant: adding participants, logging events
 * from the event grid into a per-participant log file, asking for a picture for event types that
 * need one, relabelling logged rows in the task list, and the drawing screen. Setup stores an
 * active test, the general markers, three event types (Login without a picture, Screenshot and
 * Error with one), two tasks and the participant Alice. openRun opens Alice's ParticipantActivity
 * from the first row of page 0. Helpers tap rows with real touch events, fetch the camera question
 * dialog by its fragment tag and detect whether a view draws any path.
 */
package cz.melderio.cvut.testit.activities;

import static android.os.Looper.getMainLooper;
import static cz.melderio.cvut.testit.TestSupport.click;
import static cz.melderio.cvut.testit.TestSupport.openNext;
import static cz.melderio.cvut.testit.TestSupport.storeTest;
import static cz.melderio.cvut.testit.TestSupport.tab;
import static cz.melderio.cvut.testit.TestSupport.text;
import static cz.melderio.cvut.testit.TestSupport.type;
import static cz.melderio.cvut.testit.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cz.melderio.cvut.testit.DrawingActivity;
import cz.melderio.cvut.testit.R;
import cz.melderio.cvut.testit.database.EventTypeDataSource;
import cz.melderio.cvut.testit.database.LogDataSource;
import cz.melderio.cvut.testit.database.ParticipantsDataSource;
import cz.melderio.cvut.testit.database.TasksDataSource;
import cz.melderio.cvut.testit.database.TestITSQLiteHelper;
import cz.melderio.cvut.testit.dialogs.EventCameraDialogFragment;
import cz.melderio.cvut.testit.model.Event;
import cz.melderio.cvut.testit.model.EventType;
import cz.melderio.cvut.testit.model.Participant;
import cz.melderio.cvut.testit.model.Task;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ParticipantRunTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private long testId;
	/**
	 * Login needs no picture, so tapping it must log directly without asking for one.
	 */
	private EventType login;
	/**
	 * Error needs a picture; the picture test expects the stored event to point at its id.
	 */
	private EventType error;
	/**
	 * The task loop overwrites this on each pass, so it ends as the id of "Pay", the last task
	 * created.
	 */
	private long payId;
	private Participant alice;

	@Before
	public void storeActiveTest() {
		testId = storeTest(true).getId();
		EventTypeDataSource types = new EventTypeDataSource(app);
		types.open();
		// The markers are stored before the custom types. With the three types this gives the 14
		// grid cells that a later test counts.
		TestITSQLiteHelper.initGeneralMarkers(types);
		login = types.createEventType(eventType("Login", false));
		types.createEventType(eventType("Screenshot", true));
		error = types.createEventType(eventType("Error", true));
		types.close();
		TasksDataSource taskSrc = new TasksDataSource(app);
		taskSrc.open();
		for (String name : new String[] { "Sign up", "Pay" }) {
			Task task = new Task();
			task.setName(name);
			task.setDescription("");
			task.setTestId(testId);
			payId = taskSrc.createTask(task).getId();
		}
		taskSrc.close();
		alice = new Participant();
		alice.setName("Alice");
		alice.setDate("");
		alice.setBirthDate("");
		alice.setPreTestInterview("");
		alice.setPostTestInterview("");
		alice.setDescription("");
		alice.setTestId(testId);
		ParticipantsDataSource people = new ParticipantsDataSource(app);
		people.open();
		// Keeps the returned participant, because its id names the log file and keys the stored
		// events.
		alice = people.createParticipant(alice);
		people.close();
	}

	private EventType eventType(String name, boolean picture) {
		EventType type = new EventType();
		type.setName(name);
		type.setPictureNeeded(picture);
		type.setTestId(testId);
		return type;
	}

	/**
	 * Sends a down and then an up event at x 5, y row top + 5, so the ListView handles them as a
	 * real tap on that row. Advancing the main looper by one second lets the delayed click
	 * handling run. The position is a visible child index, not an adapter position, and the method
	 * returns the row view that was hit.
	 */
	private static View tap(ListView list, int position) {
		View row = list.getChildAt(position);
		MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, row.getY() + 5, 0);
		list.dispatchTouchEvent(touch);
		touch.setAction(MotionEvent.ACTION_UP);
		list.dispatchTouchEvent(touch);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		return row;
	}

	/**
	 * Tapping the first row of the participants page opens Alice, the only stored participant.
	 */
	private static ParticipantActivity openRun() {
		TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
		tap(tab(activity, 0), 0);
		return openNext(activity, ParticipantActivity.class);
	}

	/**
	 * Types the text and presses save, then returns the result intent the screen set, so the
	 * caller can deliver it where and when it chooses.
	 */
	private static Intent answer(EditTextActivity edit, String text) {
		type(edit, R.id.edit_text_edit, text);
		click(edit, R.id.edit_text_save);
		return shadowOf(edit).getResultIntent();
	}

	/**
	 * Clicking a grid cell of a type that needs a picture shows a dialog fragment tagged
	 * "camera_question". Idling the looper lets the fragment appear before it is looked up.
	 * Position 1 is Screenshot and position 2 is Error.
	 */
	private static AlertDialog askForPicture(ParticipantActivity run, int position) {
		((GridView) run.findViewById(R.id.participant_grid)).getChildAt(position).performClick();
		shadowOf(getMainLooper()).idle();
		return (AlertDialog) ((EventCameraDialogFragment) run.getFragmentManager()
				.findFragmentByTag("camera_question")).getDialog();
	}

	/**
	 * Draws the view into a Canvas that only records the bounds of each path it is given. The
	 * result is true when the last path drawn has a non-empty area, for example the stroke from
	 * (10,10) to (60,90) in the drawing test.
	 */
	private static boolean drawsALine(View canvas) {
		RectF line = new RectF();
		canvas.draw(new Canvas() {
			@Override
			public void drawPath(Path path, Paint paint) {
				path.computeBounds(line, true);
			}
		});
		return !line.isEmpty();
	}

	@Test
	public void addActionOnParticipantsTabStoresANamedParticipant() {
		var screen = Robolectric.buildActivity(TestActivity.class).setup();
		TestActivity activity = screen.get();
		tab(activity, 0);
		// The empty name comes first. The list ends with two rows, Alice and Bob, so the empty
		// entry must not be stored.
		for (String name : new String[] { "", "Bob" }) {
			shadowOf(activity).clickMenuItem(R.id.action_add);
			EditTextActivity edit = openNext(activity, EditTextActivity.class);
			Intent answer = answer(edit, name);
			screen.pause().stop().restart();
			// The result is delivered between restart and resume, as when the screen returns from
			// the editor.
			shadowOf(activity).receiveResult(edit.getIntent(), Activity.RESULT_OK, answer);
			screen.resume();
		}

		ListView list = tab(activity, 0);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Bob", list.getAdapter().getItem(1));
		ParticipantsDataSource people = new ParticipantsDataSource(app);
		people.open();
		// A newly added participant gets today's date in the default date format.
		assertEquals(SimpleDateFormat.getDateInstance().format(new Date()),
				people.getAllTestsParticipants(testId).get(1).getDate());
		people.close();
	}

	@Test
	public void tapOnAnEventLogsItForTheCurrentTask() throws Exception {
		ParticipantActivity run = openRun();
		GridView grid = (GridView) run.findViewById(R.id.participant_grid);
		// The 14 cells are the three custom types plus the general markers, with the custom types
		// first.
		assertEquals(14, grid.getAdapter().getCount());
		assertEquals("Login", ((TextView) grid.getChildAt(0)).getText());
		assertEquals("Usability problem", ((TextView) grid.getChildAt(3)).getText());
		ListView drawer = (ListView) run.findViewById(R.id.participant_drawer);
		assertEquals("Alice", text(drawer.getChildAt(0), R.id.content));
		assertEquals("Usability problem", text(drawer.getChildAt(4), R.id.content));

		// Login needs no picture, so the click logs at once and no camera question fragment
		// exists.
		grid.getChildAt(0).performClick();
		shadowOf(getMainLooper()).idle();
		assertNull(run.getFragmentManager().findFragmentByTag("camera_question"));
		// Tapping the second task row makes "Pay" the current task; before that, events are logged
		// against "Sign up".
		tap((ListView) run.findViewById(R.id.participant_tasks), 1);
		grid.getChildAt(0).performClick();

		// The log file in the app's files directory holds one JSON object per event, back to back,
		// so the tokener reads them in order.
		JSONTokener log = new JSONTokener(new String(Files.readAllBytes(
				new File(app.getFilesDir(), "participant" + alice.getId() + ".log").toPath())));
		JSONObject first = (JSONObject) log.nextValue();
		assertEquals("Login", first.getString("type"));
		assertEquals("Sign up", first.getString("task"));
		assertTrue(first.has("dateTime"));
		assertEquals("Pay", ((JSONObject) log.nextValue()).getString("task"));
	}

	@Test
	public void pictureIsStoredForTheTappedEventTypeEvenAfterACancel() {
		ParticipantActivity run = openRun();
		// Cancelling the Screenshot question and then confirming Error must tie the photo to
		// Error, not to the cancelled type.
		askForPicture(run, 1).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		askForPicture(run, 2).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		Intent camera = shadowOf(run).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Returns a fake 8x8 camera bitmap under the "data" extra.
		shadowOf(run).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));

		LogDataSource log = new LogDataSource(app);
		log.open();
		// Polls until the event with its picture has been written.
		until(() -> !log.getParticipantsEvents(alice.getId()).isEmpty());
		Event stored = log.getParticipantsEvents(alice.getId()).get(0);
		log.close();
		assertEquals(error.getId(), stored.getEventId());
		assertNotNull(stored.getImageBytes());
		ListView list = (ListView) run.findViewById(R.id.participant_tasks);
		// Tapping the first task row shows the logged event as the row below it, labelled with its
		// type name.
		tap(list, 0);
		assertEquals("Error", text(list.getChildAt(1), R.id.participant_interview_task));
	}

	@Test
	@Config(qualifiers = "h800dp")
	public void editedRowTextBecomesItsLabel() {
		LogDataSource log = new LogDataSource(app);
		log.open();
		// Twenty events for Pay alternate Login (even i) and Error (odd i).
		for (int i = 0; i < 20; i++) {
			Event event = new Event();
			event.setEventId((i % 2 == 0 ? login : error).getId());
			event.setTaskId(payId);
			event.setParticipantsId(alice.getId());
			log.createParticipantsEvent(event);
		}
		log.close();
		ParticipantActivity run = openRun();
		ListView list = (ListView) run.findViewById(R.id.participant_tasks);
		// Opens the Pay group, then scrolls far down and back so the rows are bound again from
		// recycled views before one is edited.
		tap(list, 1);
		list.scrollListBy(5000);
		list.scrollListBy(-5000);
		// Visible rows are Sign up (0), Pay (1), then Pay's children Login (2, i = 0) and Error
		// (3, i = 1). So row 3 is group 1, child 1, which the intent extras confirm.
		View row = tap(list, 3);

		EditTextActivity edit = openNext(run, EditTextActivity.class);
		assertEquals("Error", edit.getIntent().getStringExtra("text"));
		assertEquals(1, edit.getIntent().getIntExtra("groupPosition", -1));
		assertEquals(1, edit.getIntent().getIntExtra("childPosition", -1));
		shadowOf(run).receiveResult(edit.getIntent(), Activity.RESULT_OK, answer(edit, "Blurry"));
		assertEquals("Blurry", text(row, R.id.participant_interview_task));
		// The neighbouring row keeps its own label, so the edit relabels only the row that was
		// edited.
		assertEquals("Login", text(list.getChildAt(2), R.id.participant_interview_task));
	}

	@Test
	public void drawingFollowsTheFingerAndIsSavedToTheGallery() {
		ParticipantActivity run = openRun();
		// The neutral button of the picture question opens the drawing screen instead of the
		// camera.
		askForPicture(run, 1).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(getMainLooper()).idle();
		DrawingActivity drawing = openNext(run, DrawingActivity.class);
		assertNotNull(drawing.getActionBar());
		View canvas = drawing.findViewById(R.id.canvas);
		assertTrue(canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
		assertTrue(canvas.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 60, 90, 0)));
		assertTrue(drawsALine(canvas));
		// Clearing removes the drawn path, so nothing is drawn afterwards, and the screen stays
		// open.
		click(drawing, R.id.clear_drawing);
		assertFalse(drawsALine(canvas));
		assertFalse(drawing.isFinishing());

		click(drawing, R.id.save_drawing);
		assertEquals("Drawing saved to Gallery!", ShadowToast.getTextOfLatestToast());
		// Saving inserts the drawing into the external images collection and then finishes the
		// screen.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri());
		assertTrue(drawing.isFinishing());
		// A separate drawing screen checks that cancel finishes it.
		DrawingActivity other = Robolectric.buildActivity(DrawingActivity.class).setup().get();
		click(other, R.id.cancel_drawing);
		assertTrue(other.isFinishing());
	}
}
