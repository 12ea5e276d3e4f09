package com.obdelia.purecloud.sinergia.extra;

/**
 * A user of the tenant, in the shape of BT_UsersInfo_Row.
 */
public class UsersInfo_Row extends com.obdelia.purecloud.bt.performance.BT_UsersInfo_Row {
}
