/*
 * List of BT_UsersInfo_Row, built and returned by BT_UsersInfo.getData.
 */
package com.obdelia.purecloud.bt.performance;

import java.util.ArrayList;

public class BT_UsersInfo_Table extends ArrayList<BT_UsersInfo_Row> {

}
