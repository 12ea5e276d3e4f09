/*
 * Holds one agent's line of the RT_BT_REP_002 report: the agent's identity plus presence
 * durations, talk times and call counts, all filled through setters by RT_BT_REP_002.getData.
 */
package com.obdelia.purecloud.bt.performance;

import com.obdelia.purecloud.client.Utils;

import java.sql.Timestamp;

public class RT_BT_REP_002_Row {
	
	/**
	 * Printed first by toString. It stays null until setTs is called.
	 */
	private Timestamp ts = null;
	/**
	 * Key that RT_BT_REP_002.getData matches against the userId of each query result.
	 */
	private String agentId = null;
	private String agente = null;
	/**
	 * Duration fields are stored after getData divides them by 1000. They stay 0 for an agent with
	 * no aggregate result.
	 */
	private int totLogin = 0;
	private int totCoda = 0;
	private int totFuoriCoda = 0;
	private int tmpTotConv = 0;
	private int tmpMedioConv = 0;
	private int chRicevute = 0;
	private int chGestite = 0;
	
	/**
	 * Duration fields are formatted through Utils.tFormat, while the two call counts are printed
	 * as plain integers.
	 */
	public String toString(){
		return ts + " | " + agente +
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
