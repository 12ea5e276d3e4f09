/*
 * Holds one report line: an agent, or the TOTALE aggregate, at one interval timestamp, with
 * durations in whole seconds and call counts, all counters starting at 0.
 */
package com.obdelia.purecloud.b2b.analisi;

import com.obdelia.purecloud.client.Utils;

import java.sql.Timestamp;

public class HT_SIN_REP_010_Row {
	
	private Timestamp ts = null;
	private String agentId = null;
	private String agente = null;
	/**
	 * In presence rows totLogin is the sum of totCoda and totFuoriCoda.
	 */
	private int totLogin = 0;
	private int totCoda = 0;
	private int totFuoriCoda = 0;
	/**
	 * tmpTotConv is total completed talk time and tmpMedioConv its per-call average, both in
	 * seconds.
	 */
	private int tmpTotConv = 0;
	private int tmpMedioConv = 0;
	/**
	 * chRicevute is filled from the tAlert count and chGestite from the tTalkComplete count.
	 */
	private int chRicevute = 0;
	private int chGestite = 0;
	
	/**
	 * Merges two rows of the same agent and timestamp into a new row, leaving both inputs
	 * unchanged: identity fields come from row1, and every counter, tmpMedioConv included, is the
	 * plain sum rather than a recomputed value.
	 */
	public static HT_SIN_REP_010_Row addRow(HT_SIN_REP_010_Row row1, HT_SIN_REP_010_Row row2) {
		
		HT_SIN_REP_010_Row result = new HT_SIN_REP_010_Row();
		result.setAgentId(row1.getAgentId());
		result.setAgente(row1.getAgente());
		result.setTs(row1.getTs());
		
		result.setTotLogin(row1.getTotLogin() + row2.getTotLogin());
		result.setTotCoda(row1.getTotCoda() + row2.getTotCoda());
		result.setTotFuoriCoda(row1.getTotFuoriCoda() + row2.getTotFuoriCoda());
		result.setTmpTotConv(row1.getTmpTotConv() + row2.getTmpTotConv()); 
		result.setTmpMedioConv(row1.getTmpMedioConv() + row2.getTmpMedioConv());
		result.setChRicevute(row1.getChRicevute() + row2.getChRicevute());
		result.setChGestite(row1.getChGestite() + row2.getChGestite());

		return result;

	} // addRow
	
	/**
	 * One-line dump: durations are passed through Utils.tFormat, while counts are printed raw.
	 */
	@Override
	public String toString() {
		return this.ts + " | " +  this.agente + ", " 
				+ "totLogin=" + Utils.tFormat(this.totLogin) + ", " 
				+ "totCoda=" + Utils.tFormat(this.totCoda) + ", "
				+ "totFuoriCoda=" + Utils.tFormat(this.totFuoriCoda) + ", "
				+ "tmpTotConv=" + Utils.tFormat(this.tmpTotConv) + ", "
				+ "tmpMedioConv=" + Utils.tFormat(this.tmpMedioConv) + ", "
				+ "chRicevute=" + this.chRicevute + ", " 
				+ "chGestite=" + this.chGestite;
	} // toString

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
