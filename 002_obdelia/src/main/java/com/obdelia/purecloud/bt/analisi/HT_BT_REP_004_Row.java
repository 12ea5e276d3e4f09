package com.obdelia.purecloud.bt.analisi;

/**
 * Callbacks opened (totali) and closed (gestite) per queue and interval, in the shape of
 * RT_BT_REP_004_Row.
 */
public class HT_BT_REP_004_Row extends com.obdelia.purecloud.bt.performance.RT_BT_REP_004_Row {
}
