package com.obdelia.betflag.analisi;

import java.util.ArrayList;

/**
 * Rows per day and caller type, in insertion order.
 */
public class HT_BETFLAG_003_Table extends ArrayList<HT_BETFLAG_003_Row> {

}
