/*
 * Carries either one agent's id, name, status and substatus, filled through setters after the
 * no-argument constructor, or the six summary counters set by the int constructor. RT_BETFLAG_001
 * uses the first kind while classifying users and returns only one row of the second kind. Fields
 * of the kind not in use stay null or zero.
 */
package com.obdelia.betflag.performance;

public class RT_BETFLAG_001_Row {
	
	private String agentName = null;
	private String id = null; 				// ID
	private String status = null;
	private String substatus = null;
	private int loggati;
	private int disponibili;
	private int inCoda;
	private int inPausa;
	private int inChiamata;
	private int occupato;
	
	public RT_BETFLAG_001_Row() {
		super();
	}
	
	/**
	 * Argument order is loggati, disponibili, inCoda, inPausa, inChiamata, occupato, with inPausa
	 * before inChiamata; a caller that swaps these two stores each count in the other's field.
	 */
	public RT_BETFLAG_001_Row(int loggati, int disponibili, int inCoda, int inPausa, int inChiamata, int occupato){
		super();
		this.loggati = loggati;
		this.disponibili = disponibili;
		this.inCoda = inCoda;
		this.inPausa = inPausa;
		this.inChiamata = inChiamata;
		this.occupato = occupato;
	}

	@Override
	public String toString() {
		// The id comes first without a label, the other fields follow as name=value pairs, and
		// unset strings print as "null".
		return id 
				+ " agentName=" + agentName 
				+ ", status=" + status 
				+ ", substatus=" + substatus
				+ ", loggati=" + loggati 
				+ ", disponibili=" + disponibili 
				+ ", inCoda=" + inCoda
				+ ", inPausa=" + inPausa
				+ ", inChiamata=" + inChiamata
				+ ", occupato=" + occupato;
	}

	public String getAgentName() {
		return agentName;
	}

	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSubstatus() {
		return substatus;
	}

	public void setSubstatus(String substatus) {
		this.substatus = substatus;
	}

	public int getLoggati() {
		return loggati;
	}

	public void setLoggati(int loggati) {
		this.loggati = loggati;
	}

	public int getDisponibili() {
		return disponibili;
	}

	public void setDisponibili(int disponibili) {
		this.disponibili = disponibili;
	}

	public int getInCoda() {
		return inCoda;
	}

	public void setInCoda(int inCoda) {
		this.inCoda = inCoda;
	}

	public int getInPausa() {
		return inPausa;
	}

	public void setInPausa(int inPausa) {
		this.inPausa = inPausa;
	}

	public int getInChiamata() {
		return inChiamata;
	}

	public void setInChiamata(int inChiamata) {
		this.inChiamata = inChiamata;
	}

	public int getOccupato() {
		return occupato;
	}

	public void setOccupato(int occupato) {
		this.occupato = occupato;
	}

}
