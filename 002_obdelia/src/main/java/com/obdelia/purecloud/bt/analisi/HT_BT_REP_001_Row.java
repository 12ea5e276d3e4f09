/*
 * Holds one report row: a user, a state and the times measured for it in seconds, with the flags
 * and percentages that HT_BT_REP_001 fills in.
 */
package com.obdelia.purecloud.bt.analisi;

import com.obdelia.purecloud.client.Utils;

import java.sql.Timestamp;

public class HT_BT_REP_001_Row {
	private String id = null;
	private String name = null;
	private String stato = null;
	private Timestamp timeref = null;
	/**
	 * Number of segments in the state, taken from the details query buckets and summed when rows
	 * are merged.
	 */
	private int occorrenze = 0;
	private int tempoTotale = 0; //in seconds
	private int tempoTotaleBreak = 0;
	private int tempoTotaleBusy = 0;
	private int durataMedia = 0; //in seconds
	/**
	 * 0 means no segment measured yet; HT_BT_REP_001 then stores the first duration instead of
	 * taking the minimum.
	 */
	private int durataMinima = 0; //in seconds
	private int durataMassima = 0; //in seconds
	/**
	 * percTotale is the share of the user's time outside the named breaks and queue states;
	 * percRelativa is the share within the named-break or queue bucket; both are percentages.
	 */
	private double percTotale = 0;
	private double percRelativa = 0;
	/**
	 * Set when the state's presence definition has a Break or Busy system presence; these flags
	 * decide which rows are merged into Break and Busy rows.
	 */
	private boolean pausa = false;
	private boolean occupato = false;
	
	public HT_BT_REP_001_Row() { }
	
	/**
	 * Prints durations through Utils.tFormat and leaves out id and the break and busy totals.
	 */
	@Override
	public String toString() {
		return name + ", stato=" + stato + ", timeref=" + timeref + ", occorrenze=" + occorrenze + ", tempoTotale="
				+ Utils.tFormat(tempoTotale) + ", durataMedia=" + Utils.tFormat(durataMedia) + 
				", durataMinima=" + Utils.tFormat(durataMinima) + ", durataMassima=" + Utils.tFormat(durataMassima) 
				+ ", percTotale=" + percTotale + ", percRelativa=" + percRelativa;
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

	public String getStato() {
		return stato;
	}

	public void setStato(String stato) {
		this.stato = stato;
	}

	public Timestamp getTimeref() {
		return timeref;
	}

	public void setTimeref(Timestamp timeref) {
		this.timeref = timeref;
	}

	public int getOccorrenze() {
		return occorrenze;
	}

	public void setOccorrenze(int occorrenze) {
		this.occorrenze = occorrenze;
	}

	public int getTempoTotale() {
		return tempoTotale;
	}

	public void setTempoTotale(int tempoTotale) {
		this.tempoTotale = tempoTotale;
	}
	
	public int getDurataMedia() {
		return durataMedia;
	}

	public void setDurataMedia(int durataMedia) {
		this.durataMedia = durataMedia;
	}

	public int getDurataMinima() {
		return durataMinima;
	}

	public void setDurataMinima(int durataMinima) {
		this.durataMinima = durataMinima;
	}

	public int getDurataMassima() {
		return durataMassima;
	}

	public void setDurataMassima(int durataMassima) {
		this.durataMassima = durataMassima;
	}

	public double getPercTotale() {
		return percTotale;
	}

	public void setPercTotale(double percTotale) {
		this.percTotale = percTotale;
	}

	public double getPercRelativa() {
		return percRelativa;
	}

	public void setPercRelativa(double percRelativa) {
		this.percRelativa = percRelativa;
	}

	public boolean isPausa() {
		return pausa;
	}

	public void setPausa(boolean pausa) {
		this.pausa = pausa;
	}

	public boolean isOccupato() {
		return occupato;
	}

	public void setOccupato(boolean occupato) {
		this.occupato = occupato;
	}

	public int getTempoTotaleBreak() {
		return tempoTotaleBreak;
	}

	public void setTempoTotaleBreak(int tempoTotaleBreak) {
		this.tempoTotaleBreak = tempoTotaleBreak;
	}

	public int getTempoTotaleBusy() {
		return tempoTotaleBusy;
	}

	public void setTempoTotaleBusy(int tempoTotaleBusy) {
		this.tempoTotaleBusy = tempoTotaleBusy;
	}
	
	
}
