/*
 * ArrayList of Chart2Row; Chart2OldWA fills it per queue, then per area.
 */
package com.obdelia.purecloud.charts;

import java.util.ArrayList;

public class Chart2Table extends ArrayList<Chart2Row> {
}
