/*
 * Holds one line of a report keyed by id and name, with a reference timestamp, integer counters,
 * float percentages and integer timing values, all set and read through plain getters and setters
 * with no checks. Unset fields keep Java defaults: null for id, name and timeref, 0 for the ints
 * and 0.0 for the floats. toString prints only part of the fields. The static aggregate picks one
 * of the two rows instead of combining them, so a caller that merges rows ends up with the later
 * row unchanged.
 */
package com.obdelia.purecloud.b2b.performance;

import java.sql.Timestamp;

/**
 * <b>
 * Descrizione della classe:
 * </b>
 * 
 * Oggetto di tipo "Row" popolato con il report.
 * 
 */
public class RT_SIN_REP_006_Row {

	/**
	 * Printed first by toString, ahead of the name; a null id prints as the text null.
	 */
	private String id;
	private String name;
	/**
	 * Carried alongside the counters but left out of toString, so it never shows in log output of
	 * a row.
	 */
	private Timestamp timeref;
	
	private int totRicevute;
	private int totGestite;
	private int totOverflow;
	private int totInGestione;
	private int totInAttesa;
	private int totInACW;
	private int totAbbandonate;
	/**
	 * Stored apart from totAbbandonate and never derived from it here, so a caller must set both
	 * in step with each other.
	 */
	private float percAbbandonate;
	private int totDissuase;
	private int totAbbPremature;
	private float percAbbPremature;
	private int maxAttesa;
	private int tmRisposta;
	private int tmAttesa;
	private int tmAbbandono;
	private int tmConv;
	private float percLDS;
	/**
	 * This field and the five below it are only stored and exposed through accessors; toString
	 * leaves all six out.
	 */
	private int totGestiteMin20;
	private int totAbbOver5;
	private int totAbbUnder5;
	private int acw;
	private int handle;

	@Override
	public String toString() {
		// Plain string concatenation; the floats print in Java's default float form, so an unset
		// percentage shows as 0.0 and 12.5 shows as 12.5.
		return id + " | " + name + ", totRicevute=" + totRicevute + ", totGestite=" + totGestite + ", totOverflow="
				+ totOverflow + ", totInGestione=" + totInGestione + ", totInAttesa=" + totInAttesa + ", totInACW="
				+ totInACW + ", totAbbandonate=" + totAbbandonate + ", percAbbandonate=" + percAbbandonate
				+ ", totDissuase=" + totDissuase + ", totAbbPremature=" + totAbbPremature + ", percAbbPremature="
				+ percAbbPremature + ", maxAttesa=" + maxAttesa + ", tmRisposta=" + tmRisposta + ", tmAttesa="
				+ tmAttesa + ", tmAbbandono=" + tmAbbandono + ", tmConv=" + tmConv + ", percLDS="
				+ percLDS;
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

	public int getTotRicevute() {
		return totRicevute;
	}

	public void setTotRicevute(int totRicevute) {
		this.totRicevute = totRicevute;
	}

	public int getTotGestite() {
		return totGestite;
	}

	public void setTotGestite(int totGestite) {
		this.totGestite = totGestite;
	}

	public int getTotOverflow() {
		return totOverflow;
	}

	public void setTotOverflow(int totOverflow) {
		this.totOverflow = totOverflow;
	}

	public int getTotInGestione() {
		return totInGestione;
	}

	public void setTotInGestione(int totInGestione) {
		this.totInGestione = totInGestione;
	}

	public int getTotInAttesa() {
		return totInAttesa;
	}

	public void setTotInAttesa(int totInAttesa) {
		this.totInAttesa = totInAttesa;
	}

	public int getTotInACW() {
		return totInACW;
	}

	public void setTotInACW(int totInACW) {
		this.totInACW = totInACW;
	}

	public int getTotAbbandonate() {
		return totAbbandonate;
	}

	public void setTotAbbandonate(int totAbbandonate) {
		this.totAbbandonate = totAbbandonate;
	}

	public float getPercAbbandonate() {
		return percAbbandonate;
	}

	public void setPercAbbandonate(float percAbbandonate) {
		this.percAbbandonate = percAbbandonate;
	}

	public int getTotDissuase() {
		return totDissuase;
	}

	public void setTotDissuase(int totDissuase) {
		this.totDissuase = totDissuase;
	}

	public int getTotAbbPremature() {
		return totAbbPremature;
	}

	public void setTotAbbPremature(int totAbbPremature) {
		this.totAbbPremature = totAbbPremature;
	}

	public float getPercAbbPremature() {
		return percAbbPremature;
	}

	public void setPercAbbPremature(float percAbbPremature) {
		this.percAbbPremature = percAbbPremature;
	}

	public int getMaxAttesa() {
		return maxAttesa;
	}

	public void setMaxAttesa(int maxAttesa) {
		this.maxAttesa = maxAttesa;
	}

	public int getTmRisposta() {
		return tmRisposta;
	}

	public void setTmRisposta(int tmRisposta) {
		this.tmRisposta = tmRisposta;
	}

	public int getTmAttesa() {
		return tmAttesa;
	}

	public void setTmAttesa(int tmAttesa) {
		this.tmAttesa = tmAttesa;
	}

	public int getTmAbbandono() {
		return tmAbbandono;
	}

	public void setTmAbbandono(int tmAbbandono) {
		this.tmAbbandono = tmAbbandono;
	}

	public int getTmConv() {
		return tmConv;
	}

	public void setTmConv(int tmConv) {
		this.tmConv = tmConv;
	}

	public float getPercLDS() {
		return percLDS;
	}

	public void setPercLDS(float percLDS) {
		this.percLDS = percLDS;
	}

	public int getTotGestiteMin20() {
		return totGestiteMin20;
	}

	public void setTotGestiteMin20(int totGestiteMin20) {
		this.totGestiteMin20 = totGestiteMin20;
	}

	public int getTotAbbOver5() {
		return totAbbOver5;
	}

	public void setTotAbbOver5(int totAbbOver5) {
		this.totAbbOver5 = totAbbOver5;
	}

	public int getTotAbbUnder5() {
		return totAbbUnder5;
	}

	public void setTotAbbUnder5(int totAbbUnder5) {
		this.totAbbUnder5 = totAbbUnder5;
	}

	public int getAcw() {
		return acw;
	}

	public void setAcw(int acw) {
		this.acw = acw;
	}

	public int getHandle() {
		return handle;
	}

	public void setHandle(int handle) {
		this.handle = handle;
	}

	// Keeps the most recent row (the second argument)
	public static RT_SIN_REP_006_Row aggregate(RT_SIN_REP_006_Row r2, RT_SIN_REP_006_Row r1) {		
		
		// The first parameter r2 is never read, so none of its values survive. The result is the
		// very instance passed as r1, not a copy, so later changes to the result also change r1.
		return r1;
	}

}
