/*
 * List of RT_BT_REP_002_Row, seeded and returned by RT_BT_REP_002.getData.
 */
package com.obdelia.purecloud.bt.performance;

import java.util.ArrayList;

public class RT_BT_REP_002_Table extends ArrayList<RT_BT_REP_002_Row> {

}
