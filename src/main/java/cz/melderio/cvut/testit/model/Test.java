/*
 * Serializable model of a test: its name, application, date, an active flag and pre- and post-test
 * design flags, plus lists of participants, tasks, event types and devices. Three constructors
 * fill it. The empty one starts the lists as empty lists. One reads the map stored under the
 * "test" property of a Couchbase Lite document. The JSON one reads only the scalar fields and
 * leaves the lists empty.
 */
package cz.melderio.cvut.testit.model;

import com.couchbase.lite.Document;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Test implements  Serializable, ChildTestType {

	private static final long serialVersionUID = 6890473167104204466L;
	@SerializedName("id")
	private int id;
	private String name;
	private String application;
	private String date;
	private boolean active=false;
	private boolean preTestDesigned=false;
	private boolean postTestDesigned=false;
	
	private ArrayList<Participant> participants;
	private ArrayList<Task> tasks;
	private ArrayList<EventType> events;
	/**
	 * No constructor sets this list, so it stays null until setGeneralEvents is called.
	 */
	private ArrayList<EventType> generalEvents;
	
	private ArrayList<Device> devices;;
	
	/**
	 * Starts participants, tasks, event types and devices as empty lists so their getters return
	 * non-null, but generalEvents is left null.
	 */
	public Test(){
		participants = new ArrayList<Participant>();
		tasks = new ArrayList<Task>();
		events = new ArrayList<EventType>();
		devices = new ArrayList<Device>();
		
	}
	/**
	 * The "test" property must be a LinkedHashMap, or the cast throws ClassCastException. The
	 * active, id, preTestDesigned and postTestDesigned values must be present, since a null
	 * Boolean or Integer throws NullPointerException when unboxed for the primitive setters.
	 */
	@SuppressWarnings("unchecked")
	public Test(Document doc){
		LinkedHashMap<String, Object> map = (LinkedHashMap<String, Object>) doc.getProperty("test");
		
		// The lists are taken from the map as they stand, and the generic casts are unchecked, so
		// element types are not verified here.
		setTasks((ArrayList<Task>) map.get("tasks"));
		setApplication((String)map.get("application"));
		setDate((String)map.get("date"));
		setDevices((ArrayList<Device>) map.get("devices"));
		setParticipants((ArrayList<Participant>)map.get("participants"));
		setName((String)map.get("name"));
		setActive((Boolean)map.get("active"));
		setId((Integer) map.get("id"));
		setPreTestDesigned((Boolean)map.get("preTestDesigned"));
		setPostTestDesigned((Boolean)map.get("postTestDesigned"));
		setEventTypes((ArrayList<EventType>)map.get("eventTypes"));
		
		
	}
	/**
	 * Reads a test as the server sends it, under the keys Test(Document) reads; a missing key
	 * throws JSONException.
	 */
	public Test(JSONObject doc) throws JSONException {
		// Runs the empty constructor first so the list fields, which this JSON form does not
		// supply, start as empty lists rather than null.
		this();
		setId(doc.getInt("id"));
		setName(doc.getString("name"));
		setApplication(doc.getString("application"));
		setDate(doc.getString("date"));
		setActive(doc.getBoolean("active"));
		setPreTestDesigned(doc.getBoolean("preTestDesigned"));
		setPostTestDesigned(doc.getBoolean("postTestDesigned"));
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getApplication() {
		return application;
	}
	public void setApplication(String application) {
		this.application = application;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public ArrayList<Participant> getParticipants() {
		return participants;
	}
	public void setParticipants(ArrayList<Participant> participants) {
		this.participants = participants;
	}
	public ArrayList<Task> getTasks() {
		return tasks;
	}
	public void setTasks(ArrayList<Task> tasks) {
		this.tasks = tasks;
	}
	
	
	/**
	 * Returns the events field, the same list set by setEventTypes and filled from the
	 * "eventTypes" key of a document.
	 */
	public ArrayList<EventType> getEventTypes() {
		return events;
	}
	public void setEventTypes(ArrayList<EventType> events) {
		this.events = events;
	}

	public ArrayList<Device> getDevices() {
		return devices;
	}

	public void setDevices(ArrayList<Device> devices) {
		this.devices = devices;
	}
	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isPreTestDesigned() {
		return preTestDesigned;
	}

	public void setPreTestDesigned(boolean preTestDesigned) {
		this.preTestDesigned = preTestDesigned;
	}

	public boolean isPostTestDesigned() {
		return postTestDesigned;
	}

	public void setPostTestDesigned(boolean postTestDesigned) {
		this.postTestDesigned = postTestDesigned;
	}
	/**
	 * Shows only name and date, so a test named Pilot with no date prints "Name Pilot date null".
	 */
	@Override
	public String toString(){
		return "Name "+ name + " date " + date;
	}
	public ArrayList<EventType> getGeneralEvents() {
		return generalEvents;
	}
	public void setGeneralEvents(ArrayList<EventType> generalEvents) {
		this.generalEvents = generalEvents;
	}
}
