/*
 * ArrayList of Chart2RowWD rows; it adds no members of its own.
 */
package com.obdelia.purecloud.charts;

import java.util.ArrayList;

public class Chart2TableWD extends ArrayList<Chart2RowWD> {
    
}
