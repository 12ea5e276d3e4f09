package com.obdelia.purecloud.bt.performance;

/**
 * Live state of one user, in the shape of RT_SIN_REP_009_Row.
 */
public class RT_BT_REP_001_Row extends com.obdelia.purecloud.b2b.performance.RT_SIN_REP_009_Row {
}
