/*
 * Holds one report line: the agent id and name (or the Total marker), the interval start, presence
 * seconds, conversation seconds and counts. addRow merges two lines for the same agent and
 * interval.
 */
package com.obdelia.purecloud.monetica.analisi;

import com.obdelia.purecloud.client.Utils;

import java.sql.Timestamp;

public class HT_MON_REP_002_Row{
	private Timestamp ts 			= null;
	private String agentId 			= null;
	private String agente 			= null;
	private int totLogin 			= 0;
	private int totCoda 			= 0;
	private int totFuoriCoda 		= 0;
	private int tmpTotConv 			= 0;
	private int tmpMedioConv 		= 0;
	private int chRicevute 			= 0;
	private int chGestite 			= 0;
	
	
	/**
	 * Keeps the identity and timestamp of row1 and sums every numeric field, including the
	 * average, into a new row. Neither input is changed.
	 */
	public static HT_MON_REP_002_Row addRow(HT_MON_REP_002_Row row1, HT_MON_REP_002_Row row2){
		HT_MON_REP_002_Row result = new HT_MON_REP_002_Row();
		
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
	}
	
	
	@Override
	public String toString() {
		// The time fields are passed through Utils.tFormat, while the conversation counts are
		// printed as plain numbers.
		return 	ts + " | " + agente +
				", totLogin=" + Utils.tFormat(totLogin) + 
				", totCoda=" + Utils.tFormat(totCoda) + 
				", totFuoriCoda=" + Utils.tFormat(totFuoriCoda) + 
				", tmpTotConv=" + Utils.tFormat(tmpTotConv) + 
				", tmpMedioConv=" + Utils.tFormat(tmpMedioConv) + 
				", chRicevute=" + chRicevute + 
				", chGestite=" + chGestite;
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
