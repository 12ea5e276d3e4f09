/*
 * An ArrayList of HT_MON_REP_008_Row that gives the row list a named type.
 */
package com.obdelia.purecloud.monetica.analisi;

import java.util.ArrayList;

public class HT_MON_REP_008_Table extends ArrayList<HT_MON_REP_008_Row> {

	public HT_MON_REP_008_Table() {
		super();
	}
	
}
