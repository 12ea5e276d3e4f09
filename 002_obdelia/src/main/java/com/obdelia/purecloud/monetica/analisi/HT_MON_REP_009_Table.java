/*
 * An ordered list of daily rows; getData appends each day when it first meets it.
 */
package com.obdelia.purecloud.monetica.analisi;

import java.util.ArrayList;

public class HT_MON_REP_009_Table extends ArrayList<HT_MON_REP_009_Row> {

	public HT_MON_REP_009_Table() {
		super();
	}
	
}
