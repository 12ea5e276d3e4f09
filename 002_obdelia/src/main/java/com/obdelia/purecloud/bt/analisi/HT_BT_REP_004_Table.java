/*
 * Names a list of HT_BT_REP_004_Row rows; it adds nothing to ArrayList.
 */
package com.obdelia.purecloud.bt.analisi;

import java.util.ArrayList;

public class HT_BT_REP_004_Table extends ArrayList<HT_BT_REP_004_Row> {}
