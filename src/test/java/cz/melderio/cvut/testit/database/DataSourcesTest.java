/*
 * Robolectric tests of the SQLite data sources, which call them directly with no screens involved.
 * Every source is opened on the Robolectric application before each test and stays open until the
 * test ends. Each test assumes it starts with empty tables. The builder helpers only assemble
 * model objects; only test() inserts anything, and every other test stores its rows explicitly.
 * Native graphics mode gives real Bitmap pixels, so stored images can be compared pixel by pixel.
 */
package cz.melderio.cvut.testit.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.Color;

import cz.melderio.cvut.testit.model.Device;
import cz.melderio.cvut.testit.model.Event;
import cz.melderio.cvut.testit.model.EventType;
import cz.melderio.cvut.testit.model.Participant;
import cz.melderio.cvut.testit.model.Task;
import cz.melderio.cvut.testit.model.TaskInterviewPair;
import cz.melderio.cvut.testit.model.Test;

import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DataSourcesTest {

	private TestsDataSource tests;
	private TasksDataSource tasks;
	private ParticipantsDataSource participants;
	private EventTypeDataSource types;
	private DevicesDataSource devices;
	private LogDataSource log;

	@Before
	public void open() {
		Context context = RuntimeEnvironment.getApplication();
		tests = new TestsDataSource(context);
		tests.open();
		tasks = new TasksDataSource(context);
		tasks.open();
		participants = new ParticipantsDataSource(context);
		participants.open();
		types = new EventTypeDataSource(context);
		types.open();
		devices = new DevicesDataSource(context);
		devices.open();
		log = new LogDataSource(context);
		log.open();
	}

	/**
	 * Inserts the test at once and returns what createTest returns, which the tests use as the row
	 * carrying its id.
	 */
	private Test test(String name) {
		Test test = new Test();
		test.setName(name);
		test.setDate("2026-12-01");
		test.setApplication("Web shop");
		return tests.createTest(test);
	}

	/**
	 * Test id 4 is often used with no test stored under it, so these tables are expected to accept
	 * rows whose test does not exist.
	 */
	private Task task(String name, long testId) {
		Task task = new Task();
		task.setName(name);
		task.setDescription("Pay for a book");
		task.setTestId(testId);
		return task;
	}

	private Participant participant(String name, long testId) {
		Participant p = new Participant();
		p.setName(name);
		p.setDate("2026-12-02");
		p.setBirthDate("1990-01-01");
		p.setPreTestInterview("pre");
		p.setPostTestInterview("post");
		p.setDescription("left-handed");
		p.setTestId(testId);
		return p;
	}

	private Device device(String name, long testId) {
		Device d = new Device();
		d.setName(name);
		d.setIp("10.0.0.5");
		d.setLogin("tester");
		d.setPassword("secret");
		d.setTestId(testId);
		return d;
	}

	private EventType type(String name, long testId) {
		EventType type = new EventType();
		type.setName(name);
		type.setTestId(testId);
		return type;
	}

	@org.junit.Test
	public void testsAreStoredUpdatedDeletedAndOnlyOneIsActive() {
		Test first = test("Checkout");
		Test second = test("Search");
		// Makes first active, clears every test, then makes second active. Only second must be
		// active afterwards, and getAllTests lists the tests in insertion order.
		tests.setActiveTest(first.getId());
		tests.setAllTestsPassive();
		tests.setActiveTest(second.getId());
		assertEquals(List.of(false, true), tests.getAllTests().stream().map(Test::isActive).toList());
		assertEquals(second.getId(), tests.getActiveTest().getId());

		second.setName("Search again");
		assertEquals("Search again", tests.updateTest(second).getName());
		assertEquals("Search again", tests.getTest(second.getId()).getName());
		// The first delete reports true. The second finds no row and reports false.
		assertTrue(tests.deleteTest(second));
		assertFalse(tests.deleteTest(second));
		assertEquals(1, tests.getAllTests().size());
	}

	@org.junit.Test
	public void anUpgradeLeavesEmptyTablesReadyForUse() {
		test("Checkout");
		TestITSQLiteHelper helper = new TestITSQLiteHelper(RuntimeEnvironment.getApplication());
		// An upgrade from version 1 to 2 must drop the stored test and leave tables that still
		// accept new inserts.
		helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
		helper.close();
		assertTrue(tests.getAllTests().isEmpty());
		assertEquals("Search", test("Search").getName());
	}

	@org.junit.Test
	public void activeTestCarriesItsPartsAndTheGeneralMarkersGetTestNoMarkers() {
		// Inserts the general markers. Both assertions below fix their number at 11.
		TestITSQLiteHelper.initGeneralMarkers(types);
		assertEquals(11, types.getGeneralEventTypes().size());
		long id = test("Checkout").getId();
		tasks.createTask(task("Pay", id));
		Participant p = participants.createParticipant(participant("Anna", id));
		devices.createDevice(device("Tablet", id));
		types.createEventType(type("Lost", id));
		Event event = new Event();
		event.setParticipantsId(p.getId());
		log.createParticipantsEvent(event);
		tests.setActiveTest(id);

		// getActiveTest returns the test with its parts and all 11 general markers attached. Its
		// own event types hold only "Lost", not the general ones.
		Test active = tests.getActiveTest();
		assertEquals(1, active.getTasks().size());
		assertEquals(1, active.getParticipants().get(0).getAllEvents().size());
		assertEquals("Tablet", active.getDevices().get(0).getName());
		assertEquals("Lost", active.getEventTypes().get(0).getName());
		assertEquals(11, active.getGeneralEvents().size());
		// getTest by id also loads the test's own types, but leaves the general events null.
		Test byId = tests.getTest(id);
		assertEquals(1, byId.getEventTypes().size());
		assertNull(byId.getGeneralEvents());
	}

	@org.junit.Test
	public void taskKeepsItsPictureAndIsUpdatedAndDeleted() {
		// A 3×2 bitmap with one red pixel checks that the image survives storage with its exact
		// pixels and its size.
		Bitmap picture = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
		picture.setPixel(1, 1, Color.RED);
		Task task = task("Pay", 4);
		task.setImage(picture);
		task.setDesignedPostTask(true);
		tasks.createTask(task);

		Task stored = tasks.getAllTestsTasks(4).get(0);
		assertEquals(Color.RED, stored.getImage().getPixel(1, 1));
		assertEquals(3, stored.getImage().getWidth());
		assertTrue(stored.isDesignedPostTask());
		stored.setName("Pay by card");
		tasks.updateTask(stored);
		assertEquals("Pay by card", tasks.getAllTestsTasks(4).get(0).getName());
		assertTrue(tasks.deleteTask(stored));
		assertFalse(tasks.deleteTask(stored));
		assertTrue(tasks.getAllTestsTasks(4).isEmpty());
	}

	@org.junit.Test
	public void couchBaseSourceKeepsTestsInSqliteToo() {
		TestsDataSourceCouchBase couch = new TestsDataSourceCouchBase(RuntimeEnvironment.getApplication());
		couch.open();
		TestITSQLiteHelper.initGeneralMarkers(types);
		Test first = test("Checkout");
		// Passes the test that is already stored; the result is kept as a second test with its own
		// id.
		Test second = couch.createTest(first);
		couch.setActiveTest(first.getId());
		couch.setAllTestsPassive();
		couch.setActiveTest(second.getId());
		assertEquals(List.of(false, true), couch.getAllTests().stream().map(Test::isActive).toList());
		// The Couchbase-backed source follows the same rules as the SQLite one: only the active
		// test carries the general markers.
		assertEquals(11, couch.getActiveTest().getGeneralEvents().size());
		assertNull(couch.getTest(second.getId()).getGeneralEvents());
		second.setName("Search");
		assertEquals("Search", couch.updateTest(second).getName());
		assertTrue(couch.deleteTest(second));
		assertFalse(couch.deleteTest(second));
		couch.close();
	}

	@org.junit.Test
	public void participantCarriesItsLoggedEventsAndIsUpdatedAndDeleted() {
		Participant p = participants.createParticipant(participant("Anna", 4));
		Event event = new Event();
		event.setImage(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
		// A timestamp with a milliseconds part checks that the date is stored as a full long.
		event.setDate(1767225600123L);
		event.setTaskId(9);
		event.setEventId(3);
		event.setParticipantsId(p.getId());
		log.createParticipantsEvent(event);
		Event logged = log.getParticipantsEvents(p.getId()).get(0);
		// The image is compared as raw bytes, not pixels, so the stored encoding must round-trip
		// exactly.
		assertArrayEquals(event.getImageBytes(), logged.getImageBytes());
		assertEquals(1767225600123L, logged.getDate());
		assertEquals(3, logged.getEventId());

		Participant loaded = participants.getAllTestsParticipants(4).get(0);
		// getEvents filters the participant's logged events by task id: task 9 matches the one
		// event and task 8 matches none.
		assertEquals(1, loaded.getEvents(9).size());
		assertTrue(loaded.getEvents(8).isEmpty());
		loaded.setName("Anna B.");
		participants.updateParticipant(loaded);
		assertEquals("Anna B.", participants.getParticipant(p.getId()).getName());
		assertTrue(participants.deleteParticipant(p));
		assertFalse(participants.deleteParticipant(p));
	}

	@org.junit.Test
	public void eventTypesOfATestApartFromTheGeneralOnes() {
		EventType own = types.createEventType(type("Lost", 4));
		// A general type is saved with test id 0. It must show up only in getGeneralEventTypes and
		// never among test 4's own types.
		EventType general = type("Bug", 0);
		general.setGeneral(true);
		types.createEventType(general);
		assertEquals("Lost", types.getAllTestsEvents(4).get(0).getName());
		assertEquals("Bug", types.getGeneralEventTypes().get(0).getName());
		assertEquals(1, types.getGeneralEventTypes().size());

		own.setPictureNeeded(true);
		assertTrue(types.updateEventType(own).isPictureNeeded());
		assertTrue(types.deleteEventType(own));
		assertFalse(types.deleteEventType(own));
		assertTrue(types.getAllTestsEvents(4).isEmpty());
	}

	@org.junit.Test
	public void devicesOfATestAreStoredAndUpdated() {
		Device device = devices.createDevice(device("Tablet", 4));
		// A device on test 5 checks that getAllTestsDevices(4) filters by test id.
		devices.createDevice(device("Phone", 5));
		device.setIp("10.0.0.6");
		devices.updateDevice(device);
		List<Device> stored = devices.getAllTestsDevices(4);
		assertEquals(1, stored.size());
		assertEquals("10.0.0.6", stored.get(0).getIp());
		assertEquals("Tablet", stored.get(0).getName());
	}

	@org.junit.Test
	public void taskInterviewsAreSetPerParticipant() {
		TaskInterviewsDataSource interviews = new TaskInterviewsDataSource(RuntimeEnvironment.getApplication());
		interviews.open();
		// Both participants start with empty interviews. The setters, keyed by participant id,
		// must change only participant 2.
		for (long participant : new long[] { 2, 3 }) {
			TaskInterviewPair pair = new TaskInterviewPair();
			pair.setPreTaskInterview("");
			pair.setPostTaskInterview("");
			pair.setParticipantId(participant);
			interviews.createPair(pair);
		}
		interviews.setPreTaskInterview(2, "Expects a cart");
		interviews.setPostTaskInterview(2, "Found it slow");
		TaskInterviewPair pair = interviews.getParticipantsTaskInterviews(2);
		assertEquals("Expects a cart", pair.getPreTaskInterview());
		assertEquals("Found it slow", pair.getPostTaskInterview());
		assertEquals("", interviews.getParticipantsTaskInterviews(3).getPreTaskInterview());
	}

	@org.junit.Test
	public void aMissingNameIsRefused() {
		// Every create must throw SQLException for a null name. test(null) fails inside
		// createTest.
		assertThrows(SQLException.class, () -> test(null));
		assertThrows(SQLException.class, () -> tasks.createTask(task(null, 4)));
		assertThrows(SQLException.class, () -> participants.createParticipant(participant(null, 4)));
		assertThrows(SQLException.class, () -> types.createEventType(type(null, 4)));
		assertThrows(SQLException.class, () -> devices.createDevice(device(null, 4)));
	}
}
