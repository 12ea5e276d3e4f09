package com.obdelia.purecloud.callRecording;

import java.sql.Timestamp;

/**
 * A chat message: its sender, its text and its local time.
 */
public class ChatTranscript {

	private String from;
	private String body;
	private Timestamp timeref;

	public ChatTranscript(String from, String body, Timestamp timeref) {
		this.from = from;
		this.body = body;
		this.timeref = timeref;
	}

	public String getFrom() {
		return from;
	}

	public String getBody() {
		return body;
	}

	public Timestamp getTimeref() {
		return timeref;
	}
}
