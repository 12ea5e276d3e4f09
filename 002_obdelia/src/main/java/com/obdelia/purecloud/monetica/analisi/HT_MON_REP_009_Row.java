/*
 * Holds one day's counters for HT_MON_REP_009. getData finds or creates the row by timeref, adds
 * to totCMB, evase, numErrato, tmEvasione and cancellate, and sets nonEvase last from those
 * totals.
 */
package com.obdelia.purecloud.monetica.analisi;

import java.sql.Timestamp;

public class HT_MON_REP_009_Row {
	
	private String id;
	private String name;
	/**
	 * Start of the day the counters belong to; checkIfExist matches rows on it with equals.
	 */
	private Timestamp timeref;
	private int totCMB;
	private int evase;
	private int nonEvase;
	private int numErrato;
	/**
	 * Sum over the day's conversations of the seconds from callback creation to conversation end,
	 * not an average.
	 */
	private int tmEvasione;
	private int cancellate;

	public HT_MON_REP_009_Row() {
	}

	/**
	 * Leaves out id and name.
	 */
	@Override
	public String toString() {
		return timeref + ", totCMB=" + totCMB
				+ ", evase=" + evase + ", nonEvase=" + nonEvase + ", numErrato=" + numErrato + ", tmEvasione=" + tmEvasione + ", cancellate=" + cancellate;
	}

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

	public Timestamp getTimeref() {
		return timeref;
	}

	public void setTimeref(Timestamp timeref) {
		this.timeref = timeref;
	}

	public int getTotCMB() {
		return totCMB;
	}

	public void setTotCMB(int totCMB) {
		this.totCMB = totCMB;
	}

	public int getEvase() {
		return evase;
	}

	public void setEvase(int evase) {
		this.evase = evase;
	}

	public int getNonEvase() {
		return nonEvase;
	}

	public void setNonEvase(int nonEvase) {
		this.nonEvase = nonEvase;
	}

	public int getNumErrato() {
		return numErrato;
	}

	public void setNumErrato(int numErrato) {
		this.numErrato = numErrato;
	}

	public int getTmEvasione() {
		return tmEvasione;
	}

	public void setTmEvasione(int tmEvasione) {
		this.tmEvasione = tmEvasione;
	}

	public int getCancellate() {
		return cancellate;
	}

	public void setCancellate(int cancellate) {
		this.cancellate = cancellate;
	}

}
