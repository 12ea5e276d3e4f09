/*
 * A list of Chart1Row that adds nothing to ArrayList; it only gives the row list its own type.
 */
package com.obdelia.purecloud.charts;

import java.util.ArrayList;

public class Chart1Table extends ArrayList<Chart1Row> {

    public Chart1Table() {
    }

}
