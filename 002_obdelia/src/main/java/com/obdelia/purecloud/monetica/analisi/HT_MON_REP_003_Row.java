/*
 * Holds the labels and counters of one report row, which HT_MON_REP_003.getData fills, merges and
 * totals. Every field has a plain getter and setter with no checks. The class has no equals, so
 * list lookups match rows only by reference.
 */
package com.obdelia.purecloud.monetica.analisi;

import java.sql.Timestamp;

/**
 * One row per flow outcome id, outcome value and time slot. Counters start at 0 and strings start
 * null.
 */
public class HT_MON_REP_003_Row {

	/**
	 * Flow outcome id, null until a known outcome is read; rows still null are never added to the
	 * table.
	 */
	private String id;
	/**
	 * Description of the outcome, taken from the outcome lookup.
	 */
	private String name;
	/**
	 * Start of the half-hour or day slot of the conversation start.
	 */
	private Timestamp timeref;
	/**
	 * Set only in the final pass: the IVR counters for FAILURE rows, otherwise the IVR, operator
	 * and in-hours abandon counts.
	 */
	private int ricevute;
	/**
	 * Set only in the final pass as gestiteIVR plus gestiteOpr.
	 */
	private int gestite;
	private int gestiteIVR;
	private int gestiteOpr;
	private int abnInOrario;
	private int gestiteUnder30;
	private int gestiteOver30;
	private int abnFuoriOrario;
	private int abnUnder5;
	
	/**
	 * flowOutcomeValue is the row's outcome value; rispostaIVR is working state for the last
	 * conversation read. Both drive the IVR counters and are left out of toString.
	 */
	private String flowOutcomeValue;
	private String rispostaIVR;
	/**
	 * Counted only on FAILURE rows whose IVR answer is not SUCCESS, and added into abnInOrario in
	 * the final pass.
	 */
	private int abbandonateIVR;	
	
	/**
	 * One-line summary of labels and counters.
	 */
	@Override
	public String toString() {
		return  id + " | "+ name + ", timeref=" + timeref + ", ricevute=" + ricevute + ", gestite="
				+ gestite + ", gestiteIVR=" + gestiteIVR + ", gestiteOpr=" + gestiteOpr + ", abnInOrario="
				+ abnInOrario + ", gestiteUnder30=" + gestiteUnder30 + ", gestiteOver30=" + gestiteOver30
				+ ", abnFuoriOrario=" + abnFuoriOrario + ", abnUnder5=" + abnUnder5 + ", abbandonateIVR=" + abbandonateIVR;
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

	public int getRicevute() {
		return ricevute;
	}

	public void setRicevute(int ricevute) {
		this.ricevute = ricevute;
	}

	public int getGestite() {
		return gestite;
	}

	public void setGestite(int gestite) {
		this.gestite = gestite;
	}

	public int getGestiteIVR() {
		return gestiteIVR;
	}

	public void setGestiteIVR(int gestiteIVR) {
		this.gestiteIVR = gestiteIVR;
	}

	public int getGestiteOpr() {
		return gestiteOpr;
	}

	public void setGestiteOpr(int gestiteOpr) {
		this.gestiteOpr = gestiteOpr;
	}

	public int getAbnInOrario() {
		return abnInOrario;
	}

	public void setAbnInOrario(int abnInOrario) {
		this.abnInOrario = abnInOrario;
	}

	public int getGestiteUnder30() {
		return gestiteUnder30;
	}

	public void setGestiteUnder30(int gestiteUnder30) {
		this.gestiteUnder30 = gestiteUnder30;
	}

	public int getGestiteOver30() {
		return gestiteOver30;
	}

	public void setGestiteOver30(int gestiteOver30) {
		this.gestiteOver30 = gestiteOver30;
	}

	public int getAbnFuoriOrario() {
		return abnFuoriOrario;
	}

	public void setAbnFuoriOrario(int abnFuoriOrario) {
		this.abnFuoriOrario = abnFuoriOrario;
	}

	public int getAbnUnder5() {
		return abnUnder5;
	}

	public void setAbnUnder5(int abnUnder5) {
		this.abnUnder5 = abnUnder5;
	}

	public String getFlowOutcomeValue() {
		return flowOutcomeValue;
	}

	public void setFlowOutcomeValue(String flowOutcomeValue) {
		this.flowOutcomeValue = flowOutcomeValue;
	}

	public String getRispostaIVR() {
		return rispostaIVR;
	}

	public void setRispostaIVR(String rispostaIVR) {
		this.rispostaIVR = rispostaIVR;
	}

	public int getAbbandonateIVR() {
		return abbandonateIVR;
	}

	public void setAbbandonateIVR(int abbandonateIVR) {
		this.abbandonateIVR = abbandonateIVR;
	}	

	
}
