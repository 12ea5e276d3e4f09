/*
 * Holds one row of counters for the RT_MON_REP_003 report: an id, a name, a java.sql.Timestamp
 * reference time, many int counters and one boolean flag, each reached through a plain getter and
 * setter pair. No setter checks its argument, so a caller can leave any field at its default or
 * store negative or null values. RT_MON_REP_003_Table collects these rows in a list. toString is
 * the only method that reads several fields together.
 */
package com.obdelia.purecloud.monetica.performance;

public class RT_MON_REP_003_Row {
	
	/**
	 * id is kept and exposed by getId and setId, but toString leaves it out, as it does timeref.
	 */
	private String id;
	private String name;
	/**
	 * Written fully qualified because this file has no imports, so java.sql.Timestamp is named in
	 * place wherever it appears.
	 */
	private java.sql.Timestamp timeref;
	/**
	 * The int counters start at 0 by Java default, so a counter never set reads as 0, not as
	 * missing.
	 */
	private int chiamateInCoda;
	private int tmRisposta;
	private int chiamateInConv;
	private int operatoriAttivi;
	private int operatoriNotResponding;
	private int operatoriInPausa;
	private int operatoriInPCM;
	private int chiamateEntrate;
	private int chiamateAbbandonate;
	private int chiamateAbbOver20;
	private int chiamateRispMin20;
	/**
	 * The explicit false matches the Java default, so a new row reports cmb=false in toString
	 * until setCmb(true) is called.
	 */
	private boolean cmb=false;
	private int risposte;
	private int abnPremature;
	private int cmbDaGestire;
	
	@Override
	public String toString() {
		// The string opens with the bare name value, with no label, then lists the counters in an
		// order that differs from the field order. A null name prints as "null" rather than
		// throwing.
		return name + ", chiamateInCoda=" + chiamateInCoda + ", tmRisposta="
				+ tmRisposta + ", chiamateInConv=" + chiamateInConv
				+ ", operatoriAttivi=" + operatoriAttivi
				+ ", operatoriNotResponding=" + operatoriNotResponding
				+ ", operatoriInPausa=" + operatoriInPausa
				+ ", operatoriInPCM=" + operatoriInPCM + ", chiamateEntrate="
				+ chiamateEntrate + ", chiamateAbbandonate"
				+ chiamateAbbandonate + ", abnPremature" + abnPremature + ", risposte" + risposte + ", chiamateAbbOver20=" + chiamateAbbOver20
				+ ", chiamateRispMin20=" +
				chiamateRispMin20 + ", cmb=" + cmb + ", cmbDaGestire=" +
				cmbDaGestire;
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
	public java.sql.Timestamp getTimeref() {
		return timeref;
	}
	public void setTimeref(java.sql.Timestamp timeref) {
		this.timeref = timeref;
	}
	public int getChiamateInCoda() {
		return chiamateInCoda;
	}
	public void setChiamateInCoda(int chiamateInCoda) {
		this.chiamateInCoda = chiamateInCoda;
	}
	public int getTmRisposta() {
		return tmRisposta;
	}
	public void setTmRisposta(int tmRisposta) {
		this.tmRisposta = tmRisposta;
	}
	public int getChiamateInConv() {
		return chiamateInConv;
	}
	public void setChiamateInConv(int chiamateInConv) {
		this.chiamateInConv = chiamateInConv;
	}
	public int getOperatoriAttivi() {
		return operatoriAttivi;
	}
	public void setOperatoriAttivi(int operatoriAttivi) {
		this.operatoriAttivi = operatoriAttivi;
	}
	public int getOperatoriNotResponding() {
		return operatoriNotResponding;
	}
	public void setOperatoriNotResponding(int operatoriNotResponding) {
		this.operatoriNotResponding = operatoriNotResponding;
	}
	public int getOperatoriInPausa() {
		return operatoriInPausa;
	}
	public void setOperatoriInPausa(int operatoriInPausa) {
		this.operatoriInPausa = operatoriInPausa;
	}
	public int getOperatoriInPCM() {
		return operatoriInPCM;
	}
	public void setOperatoriInPCM(int operatoriInPCM) {
		this.operatoriInPCM = operatoriInPCM;
	}
	public int getChiamateEntrate() {
		return chiamateEntrate;
	}
	public void setChiamateEntrate(int chiamateEntrate) {
		this.chiamateEntrate = chiamateEntrate;
	}
	public int getChiamateAbbandonate() {
		return chiamateAbbandonate;
	}
	public void setChiamateAbbandonate(int chiamateAbbandonate) {
		this.chiamateAbbandonate = chiamateAbbandonate;
	}
	public int getChiamateAbbOver20() {
		return chiamateAbbOver20;
	}
	public void setChiamateAbbOver20(int chiamateAbbOver20) {
		this.chiamateAbbOver20 = chiamateAbbOver20;
	}
	public int getChiamateRispMin20() {
		return chiamateRispMin20;
	}
	public void setChiamateRispMin20(int chiamateRispMin20) {
		this.chiamateRispMin20 = chiamateRispMin20;
	}
	/**
	 * Named isCmb, not getCmb, following the bean convention for a boolean property.
	 */
	public boolean isCmb() {
		return cmb;
	}
	public void setCmb(boolean cmb) {
		this.cmb = cmb;
	}
	public int getRisposte() {
		return risposte;
	}
	public void setRisposte(int risposte) {
		this.risposte = risposte;
	}
	public int getAbnPremature() {
		return abnPremature;
	}
	public void setAbnPremature(int abnPremature) {
		this.abnPremature = abnPremature;
	}
	public int getCmbDaGestire() {
		return cmbDaGestire;
	}
	public void setCmbDaGestire(int cmbDaGestire) {
		this.cmbDaGestire = cmbDaGestire;
	}

}
