package com.obdelia.purecloud.extra;

/**
 * A row of the SMS data table: key, Active, Code (comma-separated message codes) and the message text.
 */
public class PureCloudSMS_Row {

	private String key;
	private boolean active = false;
	private String code;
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

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
