/*
 * Ordered list type holding the status rows built by RT_MON_REP_001.getData.
 */
package com.obdelia.purecloud.monetica.performance;

import java.util.ArrayList;

public class RT_MON_REP_001_Table extends ArrayList<RT_MON_REP_001_Row> {}
