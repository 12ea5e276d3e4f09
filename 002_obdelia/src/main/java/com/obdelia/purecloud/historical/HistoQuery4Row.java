package com.obdelia.purecloud.historical;

import java.sql.Timestamp;

/**
 * One row per user and bucket. As filled by HistoQuery4, the time fields are whole seconds.
 */
public class HistoQuery4Row {

	private String agentName = null;
	private String id = null;
	private Timestamp interval = null;
	private int interazioniGestite = 0;
	private int tmpMedioRisp = 0;
	private int tmpMedioAbn = 0;
	/**
	 * A percentage from 0 upward, left at 0 when the bucket had no alerts.
	 */
	private double percAbn = 0;
	private int tmpMedioConv = 0;
	private int tmpMedioACW = 0;
	private int tmpMedioGestione = 0;
	
	@Override
	public String toString() {
		// The id comes first, with no separator before "agentName=".
		return id + "agentName=" + agentName + ", interval=" + interval + ", interazioniGestite="
				+ interazioniGestite + ", tmpMedioRisp=" + tmpMedioRisp + ", tmpMedioAbn=" + tmpMedioAbn + ", percAbn="
				+ percAbn + ", tmpMedioConv=" + tmpMedioConv + ", tmpMedioACW=" + tmpMedioACW + ", tmpMedioGestione="
				+ tmpMedioGestione;  
	}

	/**
	 * @return the agentName
	 */
	public String getAgentName() {
		return agentName;
	}
	/**
	 * @param agentName the agentName to set
	 */
	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}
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
	 * @return the interval
	 */
	public Timestamp getInterval() {
		return interval;
	}
	/**
	 * @param interval the interval to set
	 */
	public void setInterval(Timestamp interval) {
		this.interval = interval;
	}
	/**
	 * @return the interazioniGestite
	 */
	public int getInterazioniGestite() {
		return interazioniGestite;
	}
	/**
	 * @param interazioniGestite the interazioniGestite to set
	 */
	public void setInterazioniGestite(int interazioniGestite) {
		this.interazioniGestite = interazioniGestite;
	}
	/**
	 * @return the tmpMedioRisp
	 */
	public int getTmpMedioRisp() {
		return tmpMedioRisp;
	}
	/**
	 * @param tmpMedioRisp the tmpMedioRisp to set
	 */
	public void setTmpMedioRisp(int tmpMedioRisp) {
		this.tmpMedioRisp = tmpMedioRisp;
	}
	/**
	 * @return the tmpMedioAbn
	 */
	public int getTmpMedioAbn() {
		return tmpMedioAbn;
	}
	/**
	 * @param tmpMedioAbn the tmpMedioAbn to set
	 */
	public void setTmpMedioAbn(int tmpMedioAbn) {
		this.tmpMedioAbn = tmpMedioAbn;
	}
	/**
	 * @return the percAbn
	 */
	public double getPercAbn() {
		return percAbn;
	}
	/**
	 * @param percAbn the percAbn to set
	 */
	public void setPercAbn(double percAbn) {
		this.percAbn = percAbn;
	}
	/**
	 * @return the tmpMedioConv
	 */
	public int getTmpMedioConv() {
		return tmpMedioConv;
	}
	/**
	 * @param tmpMedioConv the tmpMedioConv to set
	 */
	public void setTmpMedioConv(int tmpMedioConv) {
		this.tmpMedioConv = tmpMedioConv;
	}
	/**
	 * @return the tmpMedioACW
	 */
	public int getTmpMedioACW() {
		return tmpMedioACW;
	}
	/**
	 * @param tmpMedioACW the tmpMedioACW to set
	 */
	public void setTmpMedioACW(int tmpMedioACW) {
		this.tmpMedioACW = tmpMedioACW;
	}
	/**
	 * @return the tmpMedioGestione
	 */
	public int getTmpMedioGestione() {
		return tmpMedioGestione;
	}
	/**
	 * @param tmpMedioGestione the tmpMedioGestione to set
	 */
	public void setTmpMedioGestione(int tmpMedioGestione) {
		this.tmpMedioGestione = tmpMedioGestione;
	}
	
	
}
