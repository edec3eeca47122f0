package cz.melderio.cvut.testit.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

public class Task implements Serializable {

	private static final long serialVersionUID = -3301964519288750176L;
	private long id;
	private String name;
	private String description;
	/**
	 * The picture is kept as PNG bytes, what the blob column stores and what travels in an Intent;
	 * a Bitmap is not Serializable.
	 */
	private byte[] imageBytes;
	private boolean designedPreTask;
	private boolean designedPostTask;
	private long testId;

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
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	/**
	 * @return the picture decoded from its bytes, or null when the task has none
	 */
	public Bitmap getImage() {
		return imageBytes == null ? null : BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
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
	public boolean isDesignedPreTask() {
		return designedPreTask;
	}
	public void setDesignedPreTask(boolean designedPreTask) {
		this.designedPreTask = designedPreTask;
	}
	public boolean isDesignedPostTask() {
		return designedPostTask;
	}
	public void setDesignedPostTask(boolean designedPostTask) {
		this.designedPostTask = designedPostTask;
	}
	public long getTestId() {
		return testId;
	}
	public void setTestId(long testId) {
		this.testId = testId;
	}
}
