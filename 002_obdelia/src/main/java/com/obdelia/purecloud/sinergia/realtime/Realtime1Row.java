/*
 * Holds one agent's row of the realtime table as Realtime1.getQuery1Data fills it. Identity and
 * state come from the user listing, time and count figures from the analytics queries, and ticket
 * counts from Dynamics. Time fields start as "00:00:00" and counts as 0, so an agent with no data
 * in a query still shows a value.
 */
package com.obdelia.purecloud.sinergia.realtime;

public class Realtime1Row {

		
	private String agentName = null;
	private String id = null;
	private String status = null;
	private String substate = null;
	/**
	 * Kept when getQuery1Data finds no start time for the agent's current state.
	 */
	private String duration = "00:00:00";
	/**
	 * Set from the summed non-OFFLINE presence milliseconds, formatted by Utils.tFormat.
	 */
	private String totTempoLavorato = "00:00:00";
	private long totGestiteVoce = 0;
	/**
	 * The name starts with a capital letter, and its setter assigns the field without using this.
	 */
	private String TempoMedioConv = "00:00:00";
	private long callbackRicevute = 0;
	private long callbackGestite = 0;
	/**
	 * tkAperti and tkGestiti are matched to the row by its platform id.
	 */
	private int tkAperti = 0;
	private int tkLavorati = 0;
	private int tkGestiti = 0;
	private int tkRisoltiPrima = 0;
	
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

	public String getSubstate() {
		return substate;
	}

	public void setSubstate(String substate) {
		this.substate = substate;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getTotTempoLavorato() {
		return totTempoLavorato;
	}

	public void setTotTempoLavorato(String totTempoLavorato) {
		this.totTempoLavorato = totTempoLavorato;
	}

	public long getTotGestiteVoce() {
		return totGestiteVoce;
	}

	public void setTotGestiteVoce(long totGestiteVoce) {
		this.totGestiteVoce = totGestiteVoce;
	}

	public String getTempoMedioConv() {
		return TempoMedioConv;
	}

	public void setTempoMedioConv(String tempoMedioConv) {
		TempoMedioConv = tempoMedioConv;
	}

	public long getCallbackRicevute() {
		return callbackRicevute;
	}

	public void setCallbackRicevute(long callbackRicevute) {
		this.callbackRicevute = callbackRicevute;
	}

	public long getCallbackGestite() {
		return callbackGestite;
	}

	public void setCallbackGestite(long callbackGestite) {
		this.callbackGestite = callbackGestite;
	}

	public int getTkAperti() {
		return tkAperti;
	}

	public void setTkAperti(int tkAperti) {
		this.tkAperti = tkAperti;
	}

	public int getTkLavorati() {
		return tkLavorati;
	}

	public void setTkLavorati(int tkLavorati) {
		this.tkLavorati = tkLavorati;
	}

	public int getTkGestiti() {
		return tkGestiti;
	}

	public void setTkGestiti(int tkGestiti) {
		this.tkGestiti = tkGestiti;
	}

	public int getTkRisoltiPrima() {
		return tkRisoltiPrima;
	}

	public void setTkRisoltiPrima(int tkRisoltiPrima) {
		this.tkRisoltiPrima = tkRisoltiPrima;
	}

	/**
	 * The text leaves out id, tkLavorati and tkRisoltiPrima and starts with the bare agent name.
	 */
	@Override
	public String toString() {
		return agentName + ", status=" + status + ", substate=" + substate
				+ ", duration=" + duration + ", totTempoLavorato=" + totTempoLavorato + ", totGestiteVoce=" + totGestiteVoce
				+ ", TempoMedioConv=" + TempoMedioConv + ", callbackRicevute=" + callbackRicevute + ", callbackGestite="
				+ callbackGestite + ", tkAperti=" + tkAperti + ", tkGestiti=" + tkGestiti;
	}
	
}
