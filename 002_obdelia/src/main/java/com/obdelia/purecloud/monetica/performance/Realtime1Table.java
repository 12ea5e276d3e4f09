package com.obdelia.purecloud.monetica.performance;

import java.util.ArrayList;

/**
 * A plain ArrayList of Realtime1Row, filled by Realtime1.getQuery1Data.
 */
public class Realtime1Table extends ArrayList<Realtime1Row> {

}
