/*
 * Ordered list of Wd009Row filled by Wd009.getData, one per aggregate result.
 */
package com.obdelia.purecloud.sinergia.WD;

import java.util.ArrayList;

public class Wd009Table extends ArrayList<Wd009Row> {

    public Wd009Table() {

    }
}
