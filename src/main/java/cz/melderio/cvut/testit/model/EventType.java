/*
 * Serializable record of one event type: its id, name and stored test id, and flags for whether a
 * picture is needed and whether the event type is general.
 */
package cz.melderio.cvut.testit.model;

import java.io.Serializable;

public class EventType implements Serializable, ChildTestType {

	private static final long serialVersionUID = -5487614540346317844L;
	private boolean pictureNeeded;
	private long testId;
	private long id;
	private String name;
	private boolean general;
	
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
	public boolean isPictureNeeded() {
		return pictureNeeded;
	}
	public void setPictureNeeded(boolean picture) {
		this.pictureNeeded = picture;
	}
	/**
	 * Event types have no date, so this always returns null, and code reading a ChildTestType must
	 * allow for a null date.
	 */
	@Override
	public String getDate() {
		return null;
	}
	
	public long getTestId() {
		return testId;
	}
	
	public void setTestId(long testId) {
		this.testId = testId;
	}
	

	public boolean isGeneral() {
		return general;
	}
	

	public void setGeneral(boolean general) {
		this.general = general;
	}
}
