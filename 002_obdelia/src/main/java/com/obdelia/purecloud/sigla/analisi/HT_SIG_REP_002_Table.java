/*
 * A plain ArrayList of rows, kept in the order getData adds them.
 */
package com.obdelia.purecloud.sigla.analisi;

import java.util.ArrayList;

public class HT_SIG_REP_002_Table extends ArrayList<HT_SIG_REP_002_Row>{

	
}
