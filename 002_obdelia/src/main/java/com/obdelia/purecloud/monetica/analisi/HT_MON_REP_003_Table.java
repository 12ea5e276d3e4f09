/*
 * Plain list of report rows, returned by HT_MON_REP_003.getData.
 */
package com.obdelia.purecloud.monetica.analisi;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class HT_MON_REP_003_Table extends ArrayList<HT_MON_REP_003_Row> {

}
