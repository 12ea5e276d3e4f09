/*
 * Holds one report line for a user in one state, filled by Historical2. The time fields
 * (tempoTotale and the durata values) are in seconds. The pausa and occupato flags decide how rows
 * are merged.
 */
package com.obdelia.purecloud.sinergia.historical;

import com.obdelia.purecloud.client.Utils;

import java.sql.Timestamp;

public class Historical2Row {
	private String id = null;
	private String name = null;
	private String stato = null;
	private Timestamp timeref = null;
	private int occorrenze = 0;
	private int tempoTotale = 0;
	private int durataMedia = 0;
	/**
	 * Zero means no segment measured yet. The code that fills this field treats only values above
	 * zero as a real minimum.
	 */
	private int durataMinima = 0;
	private int durataMassima = 0;
	/**
	 * Only one of the two percentages is set: percTotale for general states, percRelativa for the
	 * break and routing-status buckets.
	 */
	private double percTotale = 0.0;
	private double percRelativa = 0.0;
	private boolean pausa=false;
	private boolean occupato=false;

	@Override
	public String toString() {
		// Formats the name, stato, timeref, occorrenze and the four times through Utils.tFormat.
		// The id, percentages and flags are left out.
		return "" + name +  ", stato=" + stato + ", timeref=" + timeref + ", occorrenze=" + occorrenze + ", tempoTotale=" + Utils.tFormat(tempoTotale) + ", durataMedia="
				+ Utils.tFormat(durataMedia) + ", durataMinima=" + Utils.tFormat(durataMinima) + ", durataMassima=" + Utils.tFormat(durataMassima);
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
}
