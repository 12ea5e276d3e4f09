/*
 * Typed list of HT_SIN_REP_010_Row that HT_SIN_REP_010 fills and returns.
 */
package com.obdelia.purecloud.b2b.analisi;

import java.util.ArrayList;

public class HT_SIN_REP_010_Table extends ArrayList<HT_SIN_REP_010_Row>{
}
