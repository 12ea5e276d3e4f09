/*
 * Holds one interval of the table: an id and a name, the interval start used as the merge key, and
 * int counters and second totals filled by getData. The int fields start at 0, so the
 * caller-number and availability steps can add to them through a get and then a set. There is no
 * equals or hashCode override, so list lookups compare rows by identity, and getData relies on
 * this when it checks whether a row is new. toString renders both time totals through
 * Utils.tFormat.
 */
package com.obdelia.betflag.analisi;

import com.obdelia.purecloud.client.Utils;

import java.sql.Timestamp;

public class HT_BETFLAG_001_Row {
	
	private String name  = null;
	private String id    = null;
	/**
	 * getData finds the row for an interval by comparing this with Timestamp.equals, so two
	 * readings merge only if their Timestamps are equal.
	 */
	private Timestamp interval = null;
	private int agentiDisponibili;
	private int interazioniRicevute;
	private int interazioniGestite;
	/**
	 * Whole seconds, because getData stores a millisecond sum divided by 1000. The same holds for
	 * tmpGestione.
	 */
	private int tmpRisposta;
	private int tmpGestione;
	/**
	 * Number of tHandle entries behind the tmpGestione total.
	 */
	private int countGestione;
	private int numeriFissi;
	private int numeriCellulare;
	
	public HT_BETFLAG_001_Row() {};
	
	@Override
    public String toString() {
        return id+" | "+name+", interval=" + interval + ", agentiDisponibili=" + agentiDisponibili + ", interazioniRicevute=" 
    + interazioniRicevute + ", interazioniGestite=" + interazioniGestite + ", tmpRisposta=" +  Utils.tFormat(tmpRisposta) 
    + ", tmpGestione=" + Utils.tFormat(tmpGestione) +  ", numeriFissi=" + numeriFissi 
    + ", numeriCellulare=" + numeriCellulare;
    }

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Timestamp getInterval() {
		return interval;
	}

	public void setInterval(Timestamp interval) {
		this.interval = interval;
	}
	
	public int getAgentiDisponibili() {
		return agentiDisponibili;
	}

	public void setAgentiDisponibili(int agentiDisponibili) {
		this.agentiDisponibili = agentiDisponibili;
	}

	public int getInterazioniRicevute() {
		return interazioniRicevute;
	}

	public void setInterazioniRicevute(int interazioniRicevute) {
		this.interazioniRicevute = interazioniRicevute;
	}

	public int getInterazioniGestite() {
		return interazioniGestite;
	}

	public void setInterazioniGestite(int interazioniGestite) {
		this.interazioniGestite = interazioniGestite;
	}

	public int getTmpRisposta() {
		return tmpRisposta;
	}

	public void setTmpRisposta(int tmpRisposta) {
		this.tmpRisposta = tmpRisposta;
	}

	public int getTmpGestione() {
		return tmpGestione;
	}

	public void setTmpGestione(int tmpGestione) {
		this.tmpGestione = tmpGestione;
	}

	public int getNumeriFissi() {
		return numeriFissi;
	}

	public void setNumeriFissi(int numeriFissi) {
		this.numeriFissi = numeriFissi;
	}

	public int getNumeriCellulare() {
		return numeriCellulare;
	}

	public void setNumeriCellulare(int numeriCellulare) {
		this.numeriCellulare = numeriCellulare;
	}

	public int getCountGestione() {
		return countGestione;
	}

	public void setCountGestione(int countGestione) {
		this.countGestione = countGestione;
	}
	
}
