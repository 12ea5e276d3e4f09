package com.obdelia.purecloud.b2b.analisi;

import java.util.ArrayList;

/**
 * Queue KPI rows per interval.
 */
public class HT_SIN_REP_006_Table extends ArrayList<HT_SIN_REP_006_Row> {

}
