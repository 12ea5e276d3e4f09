/*
 * A plain list of rows that getData fills and returns.
 */
package com.obdelia.betflag.analisi;

import java.util.ArrayList;

public class HT_BETFLAG_001_Table extends ArrayList<HT_BETFLAG_001_Row> {

}
