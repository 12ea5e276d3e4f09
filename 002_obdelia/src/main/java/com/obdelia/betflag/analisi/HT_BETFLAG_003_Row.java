/*
 * A mutable row totalling the calls of one day and caller type, with their handle time;
 * HT_BETFLAG_003_Table keeps rows in insertion order.
 */
package com.obdelia.betflag.analisi;

import java.sql.Timestamp;

/**
 * Calls of one day and caller type, with their handle time in seconds.
 */
public class HT_BETFLAG_003_Row {

	private Timestamp timeref;
	private String tipologia;
	private int totChiamate = 0;
	/**
	 * Both totals start at 0, so a row that is never filled reads as zero calls and zero time
	 * rather than as unset.
	 */
	private int totOre = 0;

	public Timestamp getTimeref() {
		return timeref;
	}

	public void setTimeref(Timestamp timeref) {
		this.timeref = timeref;
	}

	public String getTipologia() {
		return tipologia;
	}

	public void setTipologia(String tipologia) {
		this.tipologia = tipologia;
	}

	public int getTotChiamate() {
		return totChiamate;
	}

	public void setTotChiamate(int totChiamate) {
		this.totChiamate = totChiamate;
	}

	public int getTotOre() {
		return totOre;
	}

	public void setTotOre(int totOre) {
		this.totOre = totOre;
	}
}
