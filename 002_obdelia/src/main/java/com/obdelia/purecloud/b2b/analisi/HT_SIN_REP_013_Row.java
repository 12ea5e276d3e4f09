/*
 * Holds one interval's handled counts for a queue, or the summed TOTALE row, with one int counter
 * per tracked wrap-up code. getData creates rows and sets one counter from the matching code's
 * tHandle count, and getTotal builds new rows adding all eight counters of rows sharing a timeref.
 */
package com.obdelia.purecloud.b2b.analisi;

import java.sql.Timestamp;

public class HT_SIN_REP_013_Row {

	/**
	 * Prints name, timeref and the eight counters, but not id.
	 */
	@Override
	public String toString() {
		return name + " | " + timeref + ", cmbRischedulate=" + cmbRischedulate + ", dissuase=" + dissuase
				+ ", gestite=" + gestite + ", gestiteNonConsegnate=" + gestiteNonConsegnate + ", inviatoMessaggio="
				+ inviatoMessaggio + ", trasferita=" + trasferita + ", trasferitaBackOffice=" + trasferitaBackOffice
				+ ", trasferitaTesoreria=" + trasferitaTesoreria;
	}

	/**
	 * Queue id from the aggregate group, or "Totale" on rows from getTotal.
	 */
	private String id;
	/**
	 * Queue name with "B2B - " removed, or "TOTALE".
	 */
	private String name;
	/**
	 * Interval start after adding Utils.getTimeZoneDiff() hours; getTotal groups rows by equality
	 * of this value.
	 */
	private Timestamp timeref;
	/**
	 * Counters start at 0, and a queue row usually has at most one of them nonzero.
	 */
	private int cmbRischedulate;
	private int dissuase;
	private int gestite;
	private int gestiteNonConsegnate;
	private int inviatoMessaggio;
	private int trasferita;
	private int trasferitaBackOffice;
	private int trasferitaTesoreria;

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

	public int getCmbRischedulate() {
		return cmbRischedulate;
	}

	public void setCmbRischedulate(int cmbRischedulate) {
		this.cmbRischedulate = cmbRischedulate;
	}

	public int getDissuase() {
		return dissuase;
	}

	public void setDissuase(int dissuase) {
		this.dissuase = dissuase;
	}

	public int getGestite() {
		return gestite;
	}

	public void setGestite(int gestite) {
		this.gestite = gestite;
	}

	public int getGestiteNonConsegnate() {
		return gestiteNonConsegnate;
	}

	public void setGestiteNonConsegnate(int gestiteNonConsegnate) {
		this.gestiteNonConsegnate = gestiteNonConsegnate;
	}

	public int getInviatoMessaggio() {
		return inviatoMessaggio;
	}

	public void setInviatoMessaggio(int inviatoMessaggio) {
		this.inviatoMessaggio = inviatoMessaggio;
	}

	public int getTrasferita() {
		return trasferita;
	}

	public void setTrasferita(int trasferita) {
		this.trasferita = trasferita;
	}

	public int getTrasferitaBackOffice() {
		return trasferitaBackOffice;
	}

	public void setTrasferitaBackOffice(int trasferitaBackOffice) {
		this.trasferitaBackOffice = trasferitaBackOffice;
	}

	public int getTrasferitaTesoreria() {
		return trasferitaTesoreria;
	}

	public void setTrasferitaTesoreria(int trasferitaTesoreria) {
		this.trasferitaTesoreria = trasferitaTesoreria;
	}

}
