/*
 * Plain ArrayList of report rows, adding no behavior of its own.
 */
package com.obdelia.purecloud.monetica.analisi;

import java.util.ArrayList;

public class HT_MON_REP_007_Table extends ArrayList<HT_MON_REP_007_Row> {

}
