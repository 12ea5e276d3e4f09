/*
 * An ArrayList of RT_BT_REP_004_Row that getData fills and returns.
 */
package com.obdelia.purecloud.bt.performance;

import java.util.ArrayList;

public class RT_BT_REP_004_Table  extends ArrayList<RT_BT_REP_004_Row>{
}
