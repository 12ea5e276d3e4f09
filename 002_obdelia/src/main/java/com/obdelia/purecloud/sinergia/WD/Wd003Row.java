package com.obdelia.purecloud.sinergia.WD;

/**
 * Offered calls of one queue, in the shape of Wd004Row.
 */
public class Wd003Row extends Wd004Row {
}
