/*
 * A mutable row of report figures for one name and one timeref: totals, percentages, a maximum,
 * average times, and the extra counters totGestiteMin20, totAbbOver5 and totAbbUnder5. Alongside
 * them it holds working sums and counts (the tmp* and count* fields, plus cmbTotali and
 * cmbGestite) from which averages can be derived before being stored. Every field has a plain
 * getter and setter with no checks. toString prints name and timeref first, then the figures, and
 * includes the two cmb fields. aggregate does not merge field values.
 */
package com.obdelia.purecloud.bt.analisi;

import java.sql.Timestamp;

/**
 * Int and float fields start at 0 and object fields at null until set, so a freshly built row
 * prints zeros and "null" in toString.
 */
public class HT_BT_REP_003_Row {

	private String id;
	private String name;
	private Timestamp timeref;
	private int totRicevute;
	private int totGestite;
	private int totOverflow;
	private int totAbbandonate;
	/**
	 * Stored as float with no range check, so whatever the caller computes is kept as is, whether
	 * on a 0 to 100 scale or not.
	 */
	private float percAbbandonate;
	private int totDissuase;
	private int totAbbPremature;
	private float percAbbPremature;
	private int maxAttesa;
	private int tmRisposta;
	private int tmAttesa;
	private int tmAbbandono;
	private int tmConv;
	private float percLDS;

	/**
	 * These three counters have getters and setters but are not printed by toString.
	 */
	private int totGestiteMin20;
	private int totAbbOver5;
	private int totAbbUnder5;
	
	// per calcolo tmRisposta
	private int tmpRisposta;
	/**
	 * Each tmp* field pairs with a count* field, so an average can be computed as sum divided by
	 * count; a count of 0 must be handled by the caller.
	 */
	private int tmpAttesa;
	private int countAttesa;
	private int tmpAbb;
	private int countAbb;
	private int tmpConv;
	private int countConv;
	/**
	 * Printed by toString right after totGestite, although it is declared among the working
	 * fields.
	 */
	private int cmbTotali;
	private int cmbGestite;
	
	@Override
	public String toString() {
		return 
		name + " | " + timeref +
		", totRicevute=" + totRicevute +
		", totGestite=" + totGestite +
		", cmbTotali=" + cmbTotali +
		", cmbGestite=" + cmbGestite +
		", totOverflow=" + totOverflow +
		", totAbbandonate=" + totAbbandonate +
		", percAbbandonate=" + percAbbandonate +
		", totDissuase=" + totDissuase +
		", totAbbPremature=" + totAbbPremature +
		", percAbbPremature=" + percAbbPremature +
		", maxAttesa=" + maxAttesa +
		", tmRisposta=" + tmRisposta +
		", tmAttesa=" + tmAttesa +
		", tmAbbandono=" + tmAbbandono +
		", tmConv=" + tmConv +
		", percLDS=" + percLDS
		;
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

	public int getTotRicevute() {
		return totRicevute;
	}

	public void setTotRicevute(int totRicevute) {
		this.totRicevute = totRicevute;
	}

	public int getTotGestite() {
		return totGestite;
	}

	public void setTotGestite(int totGestite) {
		this.totGestite = totGestite;
	}

	public int getTotOverflow() {
		return totOverflow;
	}

	public void setTotOverflow(int totOverflow) {
		this.totOverflow = totOverflow;
	}

	public int getTotAbbandonate() {
		return totAbbandonate;
	}

	public void setTotAbbandonate(int totAbbandonate) {
		this.totAbbandonate = totAbbandonate;
	}

	public float getPercAbbandonate() {
		return percAbbandonate;
	}

	public void setPercAbbandonate(float percAbbandonate) {
		this.percAbbandonate = percAbbandonate;
	}

	public int getTotDissuase() {
		return totDissuase;
	}

	public void setTotDissuase(int totDissuase) {
		this.totDissuase = totDissuase;
	}

	public int getTotAbbPremature() {
		return totAbbPremature;
	}

	public void setTotAbbPremature(int totAbbPremature) {
		this.totAbbPremature = totAbbPremature;
	}

	public float getPercAbbPremature() {
		return percAbbPremature;
	}

	public void setPercAbbPremature(float percAbbPremature) {
		this.percAbbPremature = percAbbPremature;
	}

	public int getMaxAttesa() {
		return maxAttesa;
	}

	public void setMaxAttesa(int maxAttesa) {
		this.maxAttesa = maxAttesa;
	}

	public int getTmRisposta() {
		return tmRisposta;
	}

	public void setTmRisposta(int tmRisposta) {
		this.tmRisposta = tmRisposta;
	}

	public int getTmAttesa() {
		return tmAttesa;
	}

	public void setTmAttesa(int tmAttesa) {
		this.tmAttesa = tmAttesa;
	}

	public int getTmAbbandono() {
		return tmAbbandono;
	}

	public void setTmAbbandono(int tmAbbandono) {
		this.tmAbbandono = tmAbbandono;
	}

	public int getTmConv() {
		return tmConv;
	}

	public void setTmConv(int tmConv) {
		this.tmConv = tmConv;
	}

	public float getPercLDS() {
		return percLDS;
	}

	public void setPercLDS(float percLDS) {
		this.percLDS = percLDS;
	}

	public int getTotGestiteMin20() {
		return totGestiteMin20;
	}

	public void setTotGestiteMin20(int totGestiteMin20) {
		this.totGestiteMin20 = totGestiteMin20;
	}

	public int getTotAbbOver5() {
		return totAbbOver5;
	}

	public void setTotAbbOver5(int totAbbOver5) {
		this.totAbbOver5 = totAbbOver5;
	}

	public int getTotAbbUnder5() {
		return totAbbUnder5;
	}

	public void setTotAbbUnder5(int totAbbUnder5) {
		this.totAbbUnder5 = totAbbUnder5;
	}		
	
	public int getTmpRisposta() {
		return tmpRisposta;
	}

	public void setTmpRisposta(int tmpRisposta) {
		this.tmpRisposta = tmpRisposta;
	}

	public int getTmpAttesa() {
		return tmpAttesa;
	}

	public void setTmpAttesa(int tmpAttesa) {
		this.tmpAttesa = tmpAttesa;
	}

	public int getTmpAbb() {
		return tmpAbb;
	}

	public void setTmpAbb(int tmpAbb) {
		this.tmpAbb = tmpAbb;
	}

	public int getTmpConv() {
		return tmpConv;
	}

	public void setTmpConv(int tmpConv) {
		this.tmpConv = tmpConv;
	}

	public int getCountAttesa() {
		return countAttesa;
	}

	public void setCountAttesa(int countAttesa) {
		this.countAttesa = countAttesa;
	}

	public int getCountAbb() {
		return countAbb;
	}

	public void setCountAbb(int countAbb) {
		this.countAbb = countAbb;
	}

	public int getCountConv() {
		return countConv;
	}

	public void setCountConv(int countConv) {
		this.countConv = countConv;
	}	
	
	public int getCmbTotali() {
		return cmbTotali;
	}

	public void setCmbTotali(int cmbTotali) {
		this.cmbTotali = cmbTotali;
	}

	public int getCmbGestite() {
		return cmbGestite;
	}

	public void setCmbGestite(int cmbGestite) {
		this.cmbGestite = cmbGestite;
	}

	/**
	 * Returns the very object passed as second, not a copy; first is never read, so callers get
	 * that reference with its values unchanged.
	 */
	public static HT_BT_REP_003_Row aggregate(HT_BT_REP_003_Row first, HT_BT_REP_003_Row second) {
		
		HT_BT_REP_003_Row res = second;
		
		return res;
	}
	
}
