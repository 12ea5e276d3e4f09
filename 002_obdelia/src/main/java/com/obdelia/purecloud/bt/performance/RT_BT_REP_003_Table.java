/*
 * An ArrayList of RT_BT_REP_003_Row that gives the report table its own type and adds no members.
 */
package com.obdelia.purecloud.bt.performance;

import java.util.ArrayList;

public class RT_BT_REP_003_Table extends ArrayList<RT_BT_REP_003_Row>{
}
