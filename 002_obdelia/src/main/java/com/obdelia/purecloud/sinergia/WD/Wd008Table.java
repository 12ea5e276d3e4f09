/*
 * Ordered list of Wd008Row, one per active user, filled by Wd008.getData.
 */
package com.obdelia.purecloud.sinergia.WD;

import java.util.ArrayList;

public class Wd008Table extends ArrayList<Wd008Row> {

    public Wd008Table() {

    }
}
