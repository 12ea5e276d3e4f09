package com.obdelia.purecloud.extra;

/**
 * A row of the chat data table: key, the outage flag (Disservizio_1) and its text (Descrizione_1).
 */
public class PureCloudChat_Row {

	private String key;
	private boolean active = false;
	private String text;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
