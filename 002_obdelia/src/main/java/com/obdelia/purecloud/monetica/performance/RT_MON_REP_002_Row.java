/*
 * Holds one agent's totals for RT_MON_REP_002, as durations in whole seconds and two call counts,
 * with toString giving a one-line summary.
 */
package com.obdelia.purecloud.monetica.performance;

import com.obdelia.purecloud.client.Utils;

import java.sql.Timestamp;

public class RT_MON_REP_002_Row {
	
	/**
	 * Printed first by toString, and stays null unless setTs is called.
	 */
	private Timestamp ts = null;
	private String agentId = null;
	private String agente = null;
	/**
	 * Duration fields hold seconds as set by RT_MON_REP_002, and start at zero for agents without
	 * results.
	 */
	private int totLogin = 0;
	private int totCoda = 0;
	private int totFuoriCoda = 0;
	private int tmpTotConv = 0;
	private int tmpMedioConv = 0;
	/**
	 * Call counts, taken from the tAlert and tTalkComplete entries.
	 */
	private int chRicevute = 0;
	private int chGestite = 0;
		
	/**
	 * Durations pass through Utils.tFormat while counts print as plain numbers; the agent id is
	 * not included.
	 */
	@Override
	public String toString()
	{
		return ts 
				+ " | "
				+ this.agente
				+ ", totLogin="
				+ Utils.tFormat(this.totLogin)
				+ ", totCoda="
				+ Utils.tFormat(this.totCoda)
				+ ", totFuoriCoda="
				+ Utils.tFormat(this.totFuoriCoda)
				+ ", tmpTotConv="
				+ Utils.tFormat(this.tmpTotConv)
				+ ", tmpMedioConv="
				+ Utils.tFormat(this.tmpMedioConv)
				+ ", chRicevute="
				+ this.chRicevute
				+ ", chGestite="
				+ this.chGestite;
	}

	public Timestamp getTs() {
		return ts;
	}


	public void setTs(Timestamp ts) {
		this.ts = ts;
	}


	public String getAgentId() {
		return agentId;
	}


	public void setAgentId(String agentId) {
		this.agentId = agentId;
	}


	public String getAgente() {
		return agente;
	}


	public void setAgente(String agente) {
		this.agente = agente;
	}


	public int getTotLogin() {
		return totLogin;
	}


	public void setTotLogin(int totLogin) {
		this.totLogin = totLogin;
	}


	public int getTotCoda() {
		return totCoda;
	}


	public void setTotCoda(int totCoda) {
		this.totCoda = totCoda;
	}


	public int getTotFuoriCoda() {
		return totFuoriCoda;
	}


	public void setTotFuoriCoda(int totFuoriCoda) {
		this.totFuoriCoda = totFuoriCoda;
	}


	public int getTmpTotConv() {
		return tmpTotConv;
	}


	public void setTmpTotConv(int tmpTotConv) {
		this.tmpTotConv = tmpTotConv;
	}


	public int getTmpMedioConv() {
		return tmpMedioConv;
	}


	public void setTmpMedioConv(int tmpMedioConv) {
		this.tmpMedioConv = tmpMedioConv;
	}


	public int getChRicevute() {
		return chRicevute;
	}


	public void setChRicevute(int chRicevute) {
		this.chRicevute = chRicevute;
	}


	public int getChGestite() {
		return chGestite;
	}


	public void setChGestite(int chGestite) {
		this.chGestite = chGestite;
	}
}
