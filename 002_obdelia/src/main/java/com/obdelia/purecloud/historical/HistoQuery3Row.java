package com.obdelia.purecloud.historical;

import com.obdelia.purecloud.client.Utils;

import java.sql.Timestamp;

/**
 * Holds one output row. String flags start as "No" and counters at 0, so unset fields still print.
 */
public class HistoQuery3Row {

	private Timestamp data = null;
	private String numeroChiamante = null;
	private String agentiRaggiunti = null;
	private String agentiInConv = null;
	private String coda = null;
	private int durata = 0;		
	private int totaleInCoda = 0;
	private int totaleConv = 0;
	private int totaleGest = 0;
	/**
	 * These three flags hold text, not booleans, so callers must set the exact words they want
	 * shown.
	 */
	private String abbandonata = "No";
	private String trasfCieco = "No";
	private String trasfConsultaz = "No";
	private int numeroProposte = 0;
	
	@Override
	public String toString() {
		// Fields are joined with " | " in declaration order. Null strings print as "null", and the
		// four time fields go through Utils.tFormat.
		return data + " | " + numeroChiamante + " | " + agentiRaggiunti + " | "
				+ agentiInConv + " | " + coda + " | " + Utils.tFormat(durata) + " | " + Utils.tFormat(totaleInCoda)
				+ " | " + Utils.tFormat(totaleConv) + " | " + Utils.tFormat(totaleGest) + " | "
				+ abbandonata + " | " + trasfCieco + " | " + trasfConsultaz + " | " + numeroProposte;
	}

	/**
	 * @return the data
	 */
	public Timestamp getData() {
		return data;
	}

	/**
	 * @param data the data to set
	 */
	public void setData(Timestamp data) {
		this.data = data;
	}

	/**
	 * @return the numeroChiamante
	 */
	public String getNumeroChiamante() {
		return numeroChiamante;
	}

	/**
	 * @param numeroChiamante the numeroChiamante to set
	 */
	public void setNumeroChiamante(String numeroChiamante) {
		this.numeroChiamante = numeroChiamante;
	}

	/**
	 * @return the agentiRaggiunti
	 */
	public String getAgentiRaggiunti() {
		return agentiRaggiunti;
	}

	/**
	 * @param agentiRaggiunti the agentiRaggiunti to set
	 */
	public void setAgentiRaggiunti(String agentiRaggiunti) {
		this.agentiRaggiunti = agentiRaggiunti;
	}

	/**
	 * @return the agentiInConv
	 */
	public String getAgentiInConv() {
		return agentiInConv;
	}

	/**
	 * @param agentiInConv the agentiInConv to set
	 */
	public void setAgentiInConv(String agentiInConv) {
		this.agentiInConv = agentiInConv;
	}

	/**
	 * @return the coda
	 */
	public String getCoda() {
		return coda;
	}

	/**
	 * @param coda the coda to set
	 */
	public void setCoda(String coda) {
		this.coda = coda;
	}

	/**
	 * @return the durata
	 */
	public int getDurata() {
		return durata;
	}

	/**
	 * @param durata the durata to set
	 */
	public void setDurata(int durata) {
		this.durata = durata;
	}

	/**
	 * @return the totaleInCoda
	 */
	public int getTotaleInCoda() {
		return totaleInCoda;
	}

	/**
	 * @param totaleInCoda the totaleInCoda to set
	 */
	public void setTotaleInCoda(int totaleInCoda) {
		this.totaleInCoda = totaleInCoda;
	}

	/**
	 * @return the totaleConv
	 */
	public int getTotaleConv() {
		return totaleConv;
	}

	/**
	 * @param totaleConv the totaleConv to set
	 */
	public void setTotaleConv(int totaleConv) {
		this.totaleConv = totaleConv;
	}

	/**
	 * @return the totaleGest
	 */
	public int getTotaleGest() {
		return totaleGest;
	}

	/**
	 * @param totaleGest the totaleGest to set
	 */
	public void setTotaleGest(int totaleGest) {
		this.totaleGest = totaleGest;
	}

	/**
	 * @return the abbandonata
	 */
	public String getAbbandonata() {
		return abbandonata;
	}

	/**
	 * @param abbandonata the abbandonata to set
	 */
	public void setAbbandonata(String abbandonata) {
		this.abbandonata = abbandonata;
	}

	/**
	 * @return the trasfCieco
	 */
	public String getTrasfCieco() {
		return trasfCieco;
	}

	/**
	 * @param trasfCieco the trasfCieco to set
	 */
	public void setTrasfCieco(String trasfCieco) {
		this.trasfCieco = trasfCieco;
	}

	/**
	 * @return the trasfConsultaz
	 */
	public String getTrasfConsultaz() {
		return trasfConsultaz;
	}

	/**
	 * @param trasfConsultaz the trasfConsultaz to set
	 */
	public void setTrasfConsultaz(String trasfConsultaz) {
		this.trasfConsultaz = trasfConsultaz;
	}

	/**
	 * @return the numeroProposte
	 */
	public int getNumeroProposte() {
		return numeroProposte;
	}

	/**
	 * @param numeroProposte the numeroProposte to set
	 */
	public void setNumeroProposte(int numeroProposte) {
		this.numeroProposte = numeroProposte;
	}

}
