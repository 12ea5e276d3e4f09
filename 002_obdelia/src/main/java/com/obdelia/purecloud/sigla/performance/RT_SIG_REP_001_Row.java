/*
 * Holds one report row as a plain mutable bean: a Timestamp, four strings for the agent and its
 * state, and eight int counters, each read and written through its own getter and setter with no
 * checks or conversion. Strings start as null and counters as 0 until a setter runs. Nothing here
 * ties one field to another, so whoever fills the row must compute any derived figure.
 */
package com.obdelia.purecloud.sigla.performance;

import java.sql.Timestamp;

public class RT_SIG_REP_001_Row {

	/**
	 * Kept and exposed through getTs and setTs but left out of toString, so logged rows show no
	 * time.
	 */
	private Timestamp ts = null;
	private String agentId = null;
	private String agente = null;
	private String status = null;
	private String substatus = null;
	private int totLogin = 0;
	private int totCoda = 0;
	private int totFuoriCoda = 0;
	private int tmpTotConv = 0;
	private int tmpMedioConv = 0;
	private int chRicevute = 0;
	private int chGestite = 0;

	@Override
	public String toString() {
		// Prints agentId and agente joined by " | ", then every other field as name=value; a null
		// string prints as the word null.
		return this.agentId + " | " + this.agente + ", status=" + this.status + ", substatus=" + this.substatus
				+ ", totLogin=" + this.totLogin + ", totCoda=" + this.totCoda + ", totFuoriCoda=" + this.totFuoriCoda
				+ ", tmpTotConv=" + this.tmpTotConv + ", tmpMedioConv=" + this.tmpMedioConv + ", chRicevute="
				+ this.chRicevute + ", chGestite=" + this.chGestite;
	}

	public Timestamp getTs() {
		return this.ts;
	}

	public void setTs(Timestamp ts) {
		this.ts = ts;
	}

	public String getAgentId() {
		return this.agentId;
	}

	public void setAgentId(String agentId) {
		this.agentId = agentId;
	}

	public String getAgente() {
		return this.agente;
	}

	public void setAgente(String agente) {
		this.agente = agente;
	}

	public String getStatus() {
		return this.status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSubstatus() {
		return this.substatus;
	}

	public void setSubstatus(String substatus) {
		this.substatus = substatus;
	}

	public int getTotLogin() {
		return this.totLogin;
	}

	public void setTotLogin(int totLogin) {
		this.totLogin = totLogin;
	}

	public int getTotCoda() {
		return this.totCoda;
	}

	public void setTotCoda(int totCoda) {
		this.totCoda = totCoda;
	}

	public int getTotFuoriCoda() {
		return this.totFuoriCoda;
	}

	public void setTotFuoriCoda(int totFuoriCoda) {
		this.totFuoriCoda = totFuoriCoda;
	}

	public int getTmpTotConv() {
		return this.tmpTotConv;
	}

	public void setTmpTotConv(int tmpTotConv) {
		this.tmpTotConv = tmpTotConv;
	}

	public int getTmpMedioConv() {
		return this.tmpMedioConv;
	}

	public void setTmpMedioConv(int tmpMedioConv) {
		this.tmpMedioConv = tmpMedioConv;
	}

	public int getChRicevute() {
		return this.chRicevute;
	}

	public void setChRicevute(int chRicevute) {
		this.chRicevute = chRicevute;
	}

	public int getChGestite() {
		return this.chGestite;
	}

	public void setChGestite(int chGestite) {
		this.chGestite = chGestite;
	}

}
