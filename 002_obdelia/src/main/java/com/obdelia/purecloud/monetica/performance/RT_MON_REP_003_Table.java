/*
 * A plain ArrayList of RT_MON_REP_003_Row values that adds no behaviour.
 */
package com.obdelia.purecloud.monetica.performance;

import java.util.ArrayList;

public class RT_MON_REP_003_Table extends ArrayList<RT_MON_REP_003_Row> {

}
