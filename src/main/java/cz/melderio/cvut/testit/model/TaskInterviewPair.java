package cz.melderio.cvut.testit.model;

import java.io.Serializable;

/**
 * A participant's pre-task and post-task interview texts.
 */
public class TaskInterviewPair implements Serializable {

	private static final long serialVersionUID = 4410368204196137528L;
	private long id;
	private String preTaskInterview;
	private String postTaskInterview;
	private long participantId;

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getPreTaskInterview() {
		return preTaskInterview;
	}
	public void setPreTaskInterview(String preTaskInterview) {
		this.preTaskInterview = preTaskInterview;
	}
	public String getPostTaskInterview() {
		return postTaskInterview;
	}
	public void setPostTaskInterview(String postTaskInterview) {
		this.postTaskInterview = postTaskInterview;
	}
	public long getParticipantId() {
		return participantId;
	}
	public void setParticipantId(long participantId) {
		this.participantId = participantId;
	}
}
