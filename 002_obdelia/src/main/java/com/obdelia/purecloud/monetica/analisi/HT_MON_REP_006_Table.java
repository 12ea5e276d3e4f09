/*
 * Ordered list of report rows, whose lookups match rows by identity.
 */
package com.obdelia.purecloud.monetica.analisi;

import java.util.ArrayList;

public class HT_MON_REP_006_Table extends ArrayList<HT_MON_REP_006_Row>{
}
