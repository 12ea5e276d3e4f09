package com.obdelia.purecloud.bt.analisi;

import com.obdelia.purecloud.client.Utils;

import java.sql.Timestamp;

/**
 * Sintesi per Utente
 * 
 * COUNT = tempi (sommare, non è ammessa la media)
 * tAlert = canali ricevuti (COUNT) tAlert 
 * tTalkComplete = canali gestiti (COUNT) tTalkComplete 
 * tTalkComplete = tempo totale conversazione (SUM) tTalkComplete TOT tempo conversazione (secondi) e tempo medio conversazione (secondi)
 * tSystemPresence
 * 		con qualifier ON_QUEUE (SUM) Tempo in Coda (secondi)
 * 		con qualifier !OFFLINE && !ON_QUEUE (SUM) Tempo Fuori Coda (secondi)
 * 		con qualifier !OFFLINE (SUM) Tempo Totale (secondi)
 * 
 *
 */
public class HT_BT_REP_002_Row {
	/**
	 * ts plus agentId identify a row. Tot and tmp fields hold seconds, and the ch fields hold
	 * counts of channels.
	 */
	private Timestamp ts = null;
	private String agentId = null;
	private String agente = null;
	/**
	 * Counters start at zero, so a row filled from only one query still sums correctly in addRow.
	 */
	private int totLogin = 0;
	private int totCoda = 0;
	private int totFuoriCoda = 0;
	private int tmpTotConv = 0;
	private int tmpMedioConv = 0;
	private int chRicevute = 0;
	private int chGestite = 0;
	
	/**
	 * Sums two rows for the same agent and bucket. Identity fields (agentId, agente, ts) are taken
	 * from row1 only, and every counter is added field by field.
	 */
	public static HT_BT_REP_002_Row addRow(HT_BT_REP_002_Row row1, HT_BT_REP_002_Row row2) {
		
		HT_BT_REP_002_Row result = new HT_BT_REP_002_Row();
		
		result.setAgentId(row1.getAgentId());
		result.setAgente(row1.getAgente());
		result.setTs(row1.getTs());
		result.setTotLogin(row1.getTotLogin()+row2.getTotLogin());
		result.setTotCoda(row1.getTotCoda()+row2.getTotCoda());
		result.setTotFuoriCoda(row1.getTotFuoriCoda()+row2.getTotFuoriCoda());
		result.setTmpTotConv(row1.getTmpTotConv()+row2.getTmpTotConv());
		result.setTmpMedioConv(row1.getTmpMedioConv()+row2.getTmpMedioConv()); //TODO controllare
		result.setChRicevute(row1.getChRicevute()+row2.getChRicevute());
		result.setChGestite(row1.getChGestite()+row2.getChGestite());
		
		return result;
	}
	
	
	/**
	 * Time fields are rendered through Utils.tFormat, while channel counts are printed as raw
	 * numbers.
	 */
	@Override
	public String toString() {
		return ts+" | "+agente+", totLogin=" + Utils.tFormat(totLogin) + ", totCoda=" + Utils.tFormat(totCoda) + ", totFuoriCoda=" + Utils.tFormat(totFuoriCoda) + ", tmpTotConv=" + Utils.tFormat(tmpTotConv) + ", tmpMedioConv="	+ Utils.tFormat(tmpMedioConv) +", chRicevute=" + chRicevute + ", chGestite=" + chGestite;
	}

	/**
	 * @return the ts
	 */
	public Timestamp getTs() {
		return ts;
	}

	/**
	 * @param ts
	 *            the ts to set
	 */
	public void setTs(Timestamp ts) {
		this.ts = ts;
	}

	/**
	 * @return the agentId
	 */
	public String getAgentId() {
		return agentId;
	}

	/**
	 * @param agentId
	 *            the agentId to set
	 */
	public void setAgentId(String agentId) {
		this.agentId = agentId;
	}

	/**
	 * @return the agente
	 */
	public String getAgente() {
		return agente;
	}

	/**
	 * @param agente
	 *            the agente to set
	 */
	public void setAgente(String agente) {
		this.agente = agente;
	}

	/**
	 * @return the totLogin
	 */
	public int getTotLogin() {
		return totLogin;
	}

	/**
	 * @param totLogin
	 *            the totLogin to set
	 */
	public void setTotLogin(int totLogin) {
		this.totLogin = totLogin;
	}

	/**
	 * @return the totCoda
	 */
	public int getTotCoda() {
		return totCoda;
	}

	/**
	 * @param totCoda
	 *            the totCoda to set
	 */
	public void setTotCoda(int totCoda) {
		this.totCoda = totCoda;
	}

	/**
	 * @return the totFuoriCoda
	 */
	public int getTotFuoriCoda() {
		return totFuoriCoda;
	}

	/**
	 * @param totFuoriCoda
	 *            the totFuoriCoda to set
	 */
	public void setTotFuoriCoda(int totFuoriCoda) {
		this.totFuoriCoda = totFuoriCoda;
	}

	/**
	 * @return the tmpTotConv
	 */
	public int getTmpTotConv() {
		return tmpTotConv;
	}

	/**
	 * @param tmpTotConv
	 *            the tmpTotConv to set
	 */
	public void setTmpTotConv(int tmpTotConv) {
		this.tmpTotConv = tmpTotConv;
	}

	/**
	 * @return the tmpMedioConv
	 */
	public int getTmpMedioConv() {
		return tmpMedioConv;
	}

	/**
	 * @param tmpMedioConv
	 *            the tmpMedioConv to set
	 */
	public void setTmpMedioConv(int tmpMedioConv) {
		this.tmpMedioConv = tmpMedioConv;
	}

	/**
	 * @return the chRicevute
	 */
	public int getChRicevute() {
		return chRicevute;
	}

	/**
	 * @param chRicevute
	 *            the chRicevute to set
	 */
	public void setChRicevute(int chRicevute) {
		this.chRicevute = chRicevute;
	}

	/**
	 * @return the chGestite
	 */
	public int getChGestite() {
		return chGestite;
	}

	/**
	 * @param chGestite
	 *            the chGestite to set
	 */
	public void setChGestite(int chGestite) {
		this.chGestite = chGestite;
	}

}
