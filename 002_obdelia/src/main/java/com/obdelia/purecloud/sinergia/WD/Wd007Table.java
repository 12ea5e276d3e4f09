/*
 * Ordered list of Wd007Row filled by Wd007.getData, one entry per observation result.
 */
package com.obdelia.purecloud.sinergia.WD;

import java.util.ArrayList;

public class Wd007Table extends ArrayList<Wd007Row> {

    public Wd007Table() {

    }
}
