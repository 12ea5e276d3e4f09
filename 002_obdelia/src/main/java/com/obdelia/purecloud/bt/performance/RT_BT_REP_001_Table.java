/*
 * List of RT_BT_REP_001_Row, filled and returned by RT_BT_REP_001.getData.
 */
package com.obdelia.purecloud.bt.performance;

import java.util.ArrayList;

public class RT_BT_REP_001_Table extends ArrayList<RT_BT_REP_001_Row> {

}
