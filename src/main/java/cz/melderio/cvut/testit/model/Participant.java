package cz.melderio.cvut.testit.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Participant implements Serializable {

	private static final long serialVersionUID = -1592374925021693457L;
	private long id;
	private String name;
	private String date;
	private String birthDate;
	private String preTestInterview;
	private String postTestInterview;
	private String description;
	private long testId;
	/**
	 * Every logged event of the participant, whatever its task; never null.
	 */
	private ArrayList<Event> events = new ArrayList<Event>();

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getBirthDate() {
		return birthDate;
	}
	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
	}
	public String getPreTestInterview() {
		return preTestInterview;
	}
	public void setPreTestInterview(String preTestInterview) {
		this.preTestInterview = preTestInterview;
	}
	public String getPostTestInterview() {
		return postTestInterview;
	}
	public void setPostTestInterview(String postTestInterview) {
		this.postTestInterview = postTestInterview;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public long getTestId() {
		return testId;
	}
	public void setTestId(long testId) {
		this.testId = testId;
	}
	public ArrayList<Event> getAllEvents() {
		return events;
	}
	/**
	 * @param taskId id of the task
	 * @return the participant's events of that task, in the order they were logged
	 */
	public ArrayList<Event> getEvents(long taskId) {
		ArrayList<Event> taskEvents = new ArrayList<Event>();
		for (Event event : events) {
			if (event.getTaskId() == taskId) {
				taskEvents.add(event);
			}
		}
		return taskEvents;
	}
}
