package com.obdelia.purecloud.bt.analisi;

import java.util.ArrayList;

/**
 * Chiamate
 *
 */
public class HT_BT_REP_001_Table extends ArrayList<HT_BT_REP_001_Row> {
}
