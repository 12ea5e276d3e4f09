package com.obdelia.purecloud.callRecording;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An email of a conversation: sender, recipients, subject, html body, time and attachments by id.
 */
public class EmailTranscript {

	private String from;
	private String subject;
	private String body;
	private Timestamp timeref;
	private List<String> to = new ArrayList<>();
	private List<String> cc = new ArrayList<>();
	private List<String> ccn = new ArrayList<>();
	private Map<String, EmailAttachment> attachments = new LinkedHashMap<>();

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public Timestamp getTimeref() {
		return timeref;
	}

	public void setTimeref(Timestamp timeref) {
		this.timeref = timeref;
	}

	public List<String> getTo() {
		return to;
	}

	public List<String> getCc() {
		return cc;
	}

	public List<String> getCcn() {
		return ccn;
	}

	public Map<String, EmailAttachment> getAttachments() {
		return attachments;
	}

	/**
	 * Points the body's inline references to each attachment (cid:attachmentId) at the attachment's
	 * download path. Runs after the body and the attachments are set.
	 */
	public void refineLinks() {
		for (EmailAttachment attachment : attachments.values()) {
			body = body.replace("cid:" + attachment.getAttachmentId(), attachment.getContentPath());
		}
	}
}
