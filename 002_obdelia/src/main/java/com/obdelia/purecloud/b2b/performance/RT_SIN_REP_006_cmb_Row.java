/*
 * Holds one row of the callback-campaign report: queue id and name, a timestamp, and counts with
 * matching float percentages, read and written only through getters and setters with no checks.
 * RT_SIN_REP_006_cmb.getData sets id, name, totali, gestite, daGestire and inGestione together
 * with their percentages. The remaining fields keep their Java defaults unless a caller sets them.
 */
package com.obdelia.purecloud.b2b.performance;

import java.sql.Timestamp;

public class RT_SIN_REP_006_cmb_Row {

	private String id;
	private String name;
	private Timestamp timeref;
	
	/**
	 * Base count of filtered contacts; gestite, daGestire and the percentages are derived from it
	 * by the caller, never by this class.
	 */
	private int totali;
	private int gestite;
	private float percGestite;
	/**
	 * getData sets this to totali minus gestite; it is not recomputed if either one changes later.
	 */
	private int daGestire;
	private float percDaGestire;
	private int inGestione;
	private float percInGestione;
	/**
	 * Neither this group of four nor timeref is used in any calculation here; toString prints the
	 * four but leaves timeref out.
	 */
	private int chiuseUnder4;
	private float percChiuseUnder4;
	private int chiuseUnder2;
	private float percChiuseUnder2;

	@Override
	public String toString() {
		return id + " | " + name + ", totali=" + totali + ", gestite=" + gestite + ", percGestite="
				+ percGestite + ", daGestire=" + daGestire + ", percDaGestire=" + percDaGestire + ", inGestione="
				+ inGestione + ", percInGestione=" + percInGestione + ", chiuseUnder4=" + chiuseUnder4
				+ ", percChiuseUnder4=" + percChiuseUnder4 + ", chiuseUnder2=" + chiuseUnder2 + ", percChiuseUnder2="
				+ percChiuseUnder2;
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

	public int getTotali() {
		return totali;
	}

	public void setTotali(int totali) {
		this.totali = totali;
	}

	public int getGestite() {
		return gestite;
	}

	public void setGestite(int gestite) {
		this.gestite = gestite;
	}

	public float getPercGestite() {
		return percGestite;
	}

	public void setPercGestite(float percGestite) {
		this.percGestite = percGestite;
	}

	public int getDaGestire() {
		return daGestire;
	}

	public void setDaGestire(int daGestire) {
		this.daGestire = daGestire;
	}

	public float getPercDaGestire() {
		return percDaGestire;
	}

	public void setPercDaGestire(float percDaGestire) {
		this.percDaGestire = percDaGestire;
	}

	public int getInGestione() {
		return inGestione;
	}

	public void setInGestione(int inGestione) {
		this.inGestione = inGestione;
	}

	public float getPercInGestione() {
		return percInGestione;
	}

	public void setPercInGestione(float percInGestione) {
		this.percInGestione = percInGestione;
	}

	public int getChiuseUnder4() {
		return chiuseUnder4;
	}

	public void setChiuseUnder4(int chiuseUnder4) {
		this.chiuseUnder4 = chiuseUnder4;
	}

	public float getPercChiuseUnder4() {
		return percChiuseUnder4;
	}

	public void setPercChiuseUnder4(float percChiuseUnder4) {
		this.percChiuseUnder4 = percChiuseUnder4;
	}

	public int getChiuseUnder2() {
		return chiuseUnder2;
	}

	public void setChiuseUnder2(int chiuseUnder2) {
		this.chiuseUnder2 = chiuseUnder2;
	}

	public float getPercChiuseUnder2() {
		return percChiuseUnder2;
	}

	public void setPercChiuseUnder2(float percChiuseUnder2) {
		this.percChiuseUnder2 = percChiuseUnder2;
	}

}
