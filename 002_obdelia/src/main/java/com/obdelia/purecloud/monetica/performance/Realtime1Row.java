/*
 * Holds one agent's line in the live table that Realtime1 builds: identity, current state and
 * durations as preformatted strings, and call and callback counts as longs. The defaults are
 * "00:00:00" for time strings and 0 for counts. A row keeps these defaults whenever Realtime1
 * finds no start time or no matching metric for it. Realtime1Table collects the rows in the order
 * the users are processed.
 */
package com.obdelia.purecloud.monetica.performance;

public class Realtime1Row {
	
	private String agentName=null;
	private String id=null;
	/**
	 * Holds the system presence string, and substate holds the routing status enum name.
	 */
	private String status=null;
	private String substate=null;
	/**
	 * Stays "00:00:00" when the user's state gives Realtime1 no start time to measure from.
	 */
	private String duration="00:00:00";
	private String totTempoLavorato="00:00:00";
	/**
	 * Holds the THANDLE count from the inbound voice query. The callback fields below hold the
	 * THANDLE and TALERT counts from the outbound callback query.
	 */
	private long totGestiteVoce=0;
	/**
	 * The field name starts with a capital letter, so the setter assigns it without this and
	 * toString labels it TempoMedioConv.
	 */
	private String TempoMedioConv="00:00:00";
	private long callbackRicevute=0;
	private long callbackGestite=0;
	private int tkAperti=0;
	private int tkLavorati=0;
	private int tkGestiti=0;
	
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
	@Override
	public String toString() {
		return "Realtime1Row{" + "agentName=" + agentName + ", id=" + id + ", " +
				"status=" + status + ", substate=" + substate + ", duration=" + duration + ", totTempoLavorato=" + totTempoLavorato + ", totGestiteVoce=" + totGestiteVoce + ", " +
				"TempoMedioConv=" + TempoMedioConv + ", callbackRicevute=" + callbackRicevute + ", callbackGestite=" + callbackGestite + ", tkAperti=" + tkAperti + ", " +
				"tkLavorati=" + tkLavorati + ", tkGestiti=" + tkGestiti + '}';
	}

}
