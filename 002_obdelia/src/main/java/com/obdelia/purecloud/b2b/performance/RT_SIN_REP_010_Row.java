/*
 * Holds one agent's line of the RT_SIN_REP_010 report: identity, joined skills, a timestamp and
 * seven figures that getData fills. The time fields hold seconds and the call fields hold counts.
 * toString renders the times through Utils.tFormat and prints the counts as they are.
 */
package com.obdelia.purecloud.b2b.performance;

import com.obdelia.purecloud.client.Utils;

import java.sql.Timestamp;

public class RT_SIN_REP_010_Row {

	/**
	 * Set by getData from getStartOfHalfH of the current time, and null until then.
	 */
	private Timestamp ts = null;
	private String agentId = null;
	private String agente = null;
	private String skill = null;
	/**
	 * All figures start at 0, so an agent missing from an analytics result keeps zeros in those
	 * fields.
	 */
	private int totLogin = 0;
	private int totCoda = 0;
	private int totFuoriCoda = 0;
	private int tmpTotConv = 0;
	private int tmpMedioConv = 0;
	private int chRicevute = 0;
	private int chGestite = 0;

	@Override
	public String toString() {
		return ts + " | " + agente + ", totLogin=" + Utils.tFormat(totLogin) + ", totCoda=" + Utils.tFormat(totCoda)
				+ ", totFuoriCoda=" + Utils.tFormat(totFuoriCoda) + ", tmpTotConv=" + Utils.tFormat(tmpTotConv)
				+ ", tmpMedioConv=" + Utils.tFormat(tmpMedioConv) + ", chRicevute=" + chRicevute + ", chGestite="
				+ chGestite + ", skill=" + skill;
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

	public String getSkill() {
		return skill;
	}

	public void setSkill(String skill) {
		this.skill = skill;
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
