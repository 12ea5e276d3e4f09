package com.obdelia.purecloud.b2b.analisi;

/**
 * Queue KPIs of one interval, in the shape of HT_BT_REP_003_Row.
 */
public class HT_SIN_REP_006_Row extends com.obdelia.purecloud.bt.analisi.HT_BT_REP_003_Row {

	/**
	 * Keeps the most recent row, as the sibling rows' aggregate does.
	 */
	public HT_SIN_REP_006_Row aggregate(HT_SIN_REP_006_Row other) {
		return other;
	}
}
