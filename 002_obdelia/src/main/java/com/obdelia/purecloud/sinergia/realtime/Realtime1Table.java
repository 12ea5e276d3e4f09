/*
 * A list of Realtime1Row rows that getQuery1Data fills and returns.
 */
package com.obdelia.purecloud.sinergia.realtime;

import java.util.ArrayList;

public class Realtime1Table extends ArrayList<Realtime1Row> {

}
