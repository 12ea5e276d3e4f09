/*
 * Ordered list type holding the per-agent rows built by RT_MON_REP_002.getData.
 */
package com.obdelia.purecloud.monetica.performance;

import java.util.ArrayList;

public class RT_MON_REP_002_Table extends ArrayList<RT_MON_REP_002_Row> {}
