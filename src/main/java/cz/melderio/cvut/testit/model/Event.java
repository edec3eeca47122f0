package cz.melderio.cvut.testit.model;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

/**
 * One logged occurrence of an event type for a participant during a task.
 */
public class Event implements Serializable {

	private static final long serialVersionUID = 7720915663214089415L;
	private long id;
	private String description;
	/**
	 * The picture as PNG bytes, as the log's blob column stores it.
	 */
	private byte[] imageBytes;
	/**
	 * Time in milliseconds since the epoch.
	 */
	private long date;
	private long eventId;
	private long taskId;
	private long participantsId;

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setImage(Bitmap image) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 100, out);
		imageBytes = out.toByteArray();
	}
	public byte[] getImageBytes() {
		return imageBytes;
	}
	public void setImageBytes(byte[] imageBytes) {
		this.imageBytes = imageBytes;
	}
	public long getDate() {
		return date;
	}
	public void setDate(long date) {
		this.date = date;
	}
	public long getEventId() {
		return eventId;
	}
	public void setEventId(long eventId) {
		this.eventId = eventId;
	}
	public long getTaskId() {
		return taskId;
	}
	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}
	public long getParticipantsId() {
		return participantsId;
	}
	public void setParticipantsId(long participantsId) {
		this.participantsId = participantsId;
	}
}
