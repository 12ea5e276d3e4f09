/*
 * Holds one conversation's output: id, start and end timestamps, talk duration, queue, caller,
 * callee, notes, direction and campaign. The constructor sets every String field to empty, so a
 * field a conversation never fills reads as "", while timestamps stay null and durata stays 0.
 * toString prints all fields as one comma-separated line.
 */
package com.obdelia.purecloud.sigla.recording;

import java.sql.Timestamp;

public class SIG_Recording_Row {
	private String id;
	private Timestamp inizio;
	private Timestamp fine;
	/**
	 * Result of Utils.divide over the summed tTalk values divided by 1000.
	 */
	private int durata;
	private String coda;
	/**
	 * When there are several entries, they are joined with " ; ".
	 */
	private String chiamante;
	private String chiamato;
	private String note;
	/**
	 * The conversation's originatingDirection text, such as inbound or outbound.
	 */
	private String type;
	private String campagna;

	public SIG_Recording_Row() {
		this.id = "";
		this.coda = "";
		this.chiamante = "";
		this.chiamato = "";
		this.note = "";
		this.type = "";
		this.campagna = "";
	}
	
	@Override
	public String toString() {
		return id + ", inizio=" + inizio + ", fine=" + fine + ", durata=" + durata
				+ ", coda=" + coda + ", chiamante=" + chiamante + ", chiamato=" + chiamato + ", note=" + note + ", type=" + type + ", campagna=" + campagna;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Timestamp getInizio() {
		return inizio;
	}

	public void setInizio(Timestamp inizio) {
		this.inizio = inizio;
	}

	public Timestamp getFine() {
		return fine;
	}

	public void setFine(Timestamp fine) {
		this.fine = fine;
	}

	public int getDurata() {
		return durata;
	}

	public void setDurata(int durata) {
		this.durata = durata;
	}

	public String getCoda() {
		return coda;
	}

	public void setCoda(String coda) {
		this.coda = coda;
	}

	public String getChiamante() {
		return chiamante;
	}

	public void setChiamante(String chiamante) {
		this.chiamante = chiamante;
	}

	public String getChiamato() {
		return chiamato;
	}

	public void setChiamato(String chiamato) {
		this.chiamato = chiamato;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCampagna() {
		return campagna;
	}

	public void setCampagna(String campagna) {
		this.campagna = campagna;
	}


}
