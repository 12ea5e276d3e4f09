package com.obdelia.purecloud.b2b.analisi;

import com.obdelia.purecloud.client.Utils;

import java.sql.Timestamp;

/**
 * One row per user and state for the report. All times are whole seconds. stato holds a presence
 * label, a routing status, or "Break" or "Busy".
 */
public class HT_SIN_REP_009_Row {
	
	private String id = null;
	private String name = null;
	private String stato = null;
	private Timestamp timeref = null;
	private int occorrenze = 0;
	private int tempoTotale = 0;
	private int tempoTotaleBreak = 0;
	private int tempoTotaleBusy = 0;
	private int durataMedia = 0;
	/**
	 * 0 means no duration has been measured yet, and callers treat it as unset.
	 */
	private int durataMinima = 0;
	private int durataMassima = 0;
	/**
	 * A row gets either percTotale or percRelativa, depending on its state group. The other stays
	 * 0.
	 */
	private double percTotale = 0;
	private double percRelativa = 0;
	/**
	 * Set from the presence definition's systemPresence, Break or Busy.
	 */
	private boolean pausa = false;
	private boolean occupato = false;

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the stato
	 */
	public String getStato() {
		return stato;
	}
	/**
	 * @param stato the stato to set
	 */
	public void setStato(String stato) {
		this.stato = stato;
	}
	/**
	 * @return the timeref
	 */
	public Timestamp getTimeref() {
		return timeref;
	}
	/**
	 * @param timeref the timeref to set
	 */
	public void setTimeref(Timestamp timeref) {
		this.timeref = timeref;
	}
	/**
	 * @return the occorrenze
	 */
	public int getOccorrenze() {
		return occorrenze;
	}
	/**
	 * @param occorrenze the occorrenze to set
	 */
	public void setOccorrenze(int occorrenze) {
		this.occorrenze = occorrenze;
	}
	/**
	 * @return the tempoTotale
	 */
	public int getTempoTotale() {
		return tempoTotale;
	}
	/**
	 * @param tempoTotale the tempoTotale to set
	 */
	public void setTempoTotale(int tempoTotale) {
		this.tempoTotale = tempoTotale;
	}
	/**
	 * @return the durataMedia
	 */
	public int getDurataMedia() {
		return durataMedia;
	}
	/**
	 * @param durataMedia the durataMedia to set
	 */
	public void setDurataMedia(int durataMedia) {
		this.durataMedia = durataMedia;
	}
	/**
	 * @return the durataMinima
	 */
	public int getDurataMinima() {
		return durataMinima;
	}
	/**
	 * @param durataMinima the durataMinima to set
	 */
	public void setDurataMinima(int durataMinima) {
		this.durataMinima = durataMinima;
	}
	/**
	 * @return the durataMassima
	 */
	public int getDurataMassima() {
		return durataMassima;
	}
	/**
	 * @param durataMassima the durataMassima to set
	 */
	public void setDurataMassima(int durataMassima) {
		this.durataMassima = durataMassima;
	}
	/**
	 * @return the percTotale
	 */
	public double getPercTotale() {
		return percTotale;
	}
	/**
	 * @param percTotale the percTotale to set
	 */
	public void setPercTotale(double percTotale) {
		this.percTotale = percTotale;
	}
	/**
	 * @return the percRelativa
	 */
	public double getPercRelativa() {
		return percRelativa;
	}
	/**
	 * @param percRelativa the percRelativa to set
	 */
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
	
	/**
	 * @return the tempoTotaleBreak
	 */
	public int getTempoTotaleBreak() {
		return tempoTotaleBreak;
	}
	/**
	 * @param tempoTotaleBreak the tempoTotaleBreak to set
	 */
	public void setTempoTotaleBreak(int tempoTotaleBreak) {
		this.tempoTotaleBreak = tempoTotaleBreak;
	}
	/**
	 * @return the tempoTotaleBusy
	 */
	public int getTempoTotaleBusy() {
		return tempoTotaleBusy;
	}
	/**
	 * @param tempoTotaleBusy the tempoTotaleBusy to set
	 */
	public void setTempoTotaleBusy(int tempoTotaleBusy) {
		this.tempoTotaleBusy = tempoTotaleBusy;
	}
	@Override
	public String toString() {
		// Durations are formatted with Utils.tFormat. id is not included.
		return name + ", stato=" + stato + ", timeref=" + timeref + ", occorrenze=" + occorrenze + ", tempoTotale="
				+ Utils.tFormat(tempoTotale) + ", durataMedia=" + Utils.tFormat(durataMedia) + ", durataMinima=" + Utils.tFormat(durataMinima)
				+ ", durataMassima=" + Utils.tFormat(durataMassima) + ", percTotale=" + percTotale + ", percRelativa=" + percRelativa;
	}
}
