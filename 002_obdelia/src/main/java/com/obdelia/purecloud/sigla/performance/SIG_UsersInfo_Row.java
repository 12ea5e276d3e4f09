package com.obdelia.purecloud.sigla.performance;

/**
 * A user of the tenant, in the shape of BT_UsersInfo_Row.
 */
public class SIG_UsersInfo_Row extends com.obdelia.purecloud.bt.performance.BT_UsersInfo_Row {
}
