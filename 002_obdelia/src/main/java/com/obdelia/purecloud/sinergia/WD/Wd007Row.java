/*
 * A plain bean that carries one queue's id, its name and how many voice calls are waiting in it.
 */
package com.obdelia.purecloud.sinergia.WD;

/**
 * Voice calls waiting in one queue.
 */
public class Wd007Row {

	private String id;
	private String name;
	/**
	 * Starts at 0, so a row whose count is never set reads as no calls waiting.
	 */
	private int totChiamateInAttesaTypeVoice = 0;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getTotChiamateInAttesaTypeVoice() {
		return totChiamateInAttesaTypeVoice;
	}

	public void setTotChiamateInAttesaTypeVoice(int totChiamateInAttesaTypeVoice) {
		this.totChiamateInAttesaTypeVoice = totChiamateInAttesaTypeVoice;
	}
}
