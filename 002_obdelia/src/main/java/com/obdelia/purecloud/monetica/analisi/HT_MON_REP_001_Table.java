/*
 * A plain list of HT_MON_REP_001_Row entries that adds no behaviour of its own.
 */
package com.obdelia.purecloud.monetica.analisi;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class HT_MON_REP_001_Table extends ArrayList<HT_MON_REP_001_Row>{

}
