/*
 * Typed ArrayList of HistoQuery4Row that HistoQuery4.getData fills and returns.
 */
package com.obdelia.purecloud.historical;

import java.util.ArrayList;

public class HistoQuery4Table extends ArrayList<HistoQuery4Row> {

}
