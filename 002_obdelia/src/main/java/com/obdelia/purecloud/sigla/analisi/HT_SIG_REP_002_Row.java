/*
 * Holds one report line: a queue's id and name, the interval start, and the counts and durations
 * that getData reads from the aggregates and details queries. Every field is set through a plain
 * setter, so numbers left unset stay zero and references left unset stay null.
 */
package com.obdelia.purecloud.sigla.analisi;

import java.sql.Timestamp;

public class HT_SIG_REP_002_Row {
	/**
	 * Queue id; getData also matches it against conversation segments and the fixed type lists.
	 */
	private String id;
	private String name;
	/**
	 * Interval start after getData adds Utils.getTimeZoneDiff() hours to the API value.
	 */
	private Timestamp timeref;
//	@prop: totale OFFERTE
	private int ricevute;
	/**
	 * Count taken from tAnswered.
	 */
	private int gestite;
	/**
	 * Count taken from tAbandon.
	 */
	private int abbandonate;
//	@prop: WRAPUP: Dissuase
	private int dissuase;
//	@prop: Abband. entro 8 sec
	private int abnPremature;
//	@prop: tWait
	private int maxAttesa;
	/**
	 * Total wait, the tWait sum divided by 1000.
	 */
	private int tmpAttesa;
	/**
	 * Number of waits, the tWait count.
	 */
	private int countAttesa;
//	@prop: tAnswered
	private int tmpRisposta;
//	@prop: tAbandon TOTALE
	private int tmpAbbandono;
//	@prop: tTalkComplete
	private int tmpConv;
	/**
	 * Number of completed talks, the tTalkComplete count.
	 */
	private int countConv;
//	@prop: Risp. entro 20 sec
	private int rispMin20;
	//@prop: Tipologia Coda
	private String type;
	
	@Override
	public String toString() {
		// Joins id and name with a bar, then lists the other fields as name=value pairs.
		return id + " | " + name + ", timeref=" + timeref + ", ricevute=" + ricevute + ", gestite=" + gestite + ", abbandonate="
				+ abbandonate + ", dissuase=" + dissuase + ", abnPremature=" + abnPremature + ", maxAttesa=" + maxAttesa + ", tmpAttesa=" + tmpAttesa + ", countAttesa=" + countAttesa + ", tmpAbbandono=" + tmpAbbandono + ", tmpConv="
				+ tmpConv + ", countConv=" + countConv + ", rispMin20=" + rispMin20 + ", type=" + type;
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

	public int getTmpRisposta() {
		return tmpRisposta;
	}

	public void setTmpRisposta(int tmpRisposta) {
		this.tmpRisposta = tmpRisposta;
	}

	public int getAbbandonate() {
		return abbandonate;
	}

	public void setAbbandonate(int abbandonate) {
		this.abbandonate = abbandonate;
	}

	public int getDissuase() {
		return dissuase;
	}

	/**
	 * getData increments it through a get and set pair, so the value is a running count.
	 */
	public void setDissuase(int dissuase) {
		this.dissuase = dissuase;
	}

	public int getAbnPremature() {
		return abnPremature;
	}

	public void setAbnPremature(int abnPremature) {
		this.abnPremature = abnPremature;
	}

	public int getMaxAttesa() {
		return maxAttesa;
	}

	public void setMaxAttesa(int maxAttesa) {
		this.maxAttesa = maxAttesa;
	}

	public int getTmpAttesa() {
		return tmpAttesa;
	}

	public void setTmpAttesa(int tmpAttesa) {
		this.tmpAttesa = tmpAttesa;
	}

	public int getCountAttesa() {
		return countAttesa;
	}

	public void setCountAttesa(int countAttesa) {
		this.countAttesa = countAttesa;
	}

	public int getTmpAbbandono() {
		return tmpAbbandono;
	}

	public void setTmpAbbandono(int tmpAbbandono) {
		this.tmpAbbandono = tmpAbbandono;
	}

	public int getTmpConv() {
		return tmpConv;
	}

	public void setTmpConv(int tmpConv) {
		this.tmpConv = tmpConv;
	}

	public int getCountConv() {
		return countConv;
	}

	public void setCountConv(int countConv) {
		this.countConv = countConv;
	}

	public int getRispMin20() {
		return rispMin20;
	}

	public void setRispMin20(int rispMin20) {
		this.rispMin20 = rispMin20;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
