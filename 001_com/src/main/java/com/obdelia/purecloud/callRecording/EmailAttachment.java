/*
 * Holds one email attachment, set once in the constructor and read through getters.
 * EmailTranscript keys these by attachmentId, and its refineLinks swaps each "cid:" reference to
 * that id for contentPath.
 */
package com.obdelia.purecloud.callRecording;

/**
 * An attachment of an email: its name, download path, type, id and length.
 */
public class EmailAttachment {

	private String name;
	private String contentPath;
	private String contentType;
	private String attachmentId;
	/**
	 * Boxed, so a length can be left null.
	 */
	private Integer contentLength;

	public EmailAttachment(String name, String contentPath, String contentType, String attachmentId, Integer contentLength) {
		this.name = name;
		this.contentPath = contentPath;
		this.contentType = contentType;
		this.attachmentId = attachmentId;
		this.contentLength = contentLength;
	}

	public String getName() {
		return name;
	}

	public String getContentPath() {
		return contentPath;
	}

	public String getContentType() {
		return contentType;
	}

	public String getAttachmentId() {
		return attachmentId;
	}

	public Integer getContentLength() {
		return contentLength;
	}
}
