package com.obdelia.purecloud.b2b.performance;

import java.util.ArrayList;

/**
 * Plain ArrayList of report rows that adds no behaviour of its own.
 */
public class RT_SIN_REP_006_Table extends ArrayList<RT_SIN_REP_006_Row> {

}
