/*
 * Ordered list of report rows that getData fills and getTotal sums.
 */
package com.obdelia.purecloud.b2b.analisi;

import java.util.ArrayList;

public class HT_SIN_REP_013_Table extends ArrayList<HT_SIN_REP_013_Row> {

}
