/*
 * A typed list of HistoQuery3Row, adding nothing to ArrayList.
 */
package com.obdelia.purecloud.historical;

import java.util.ArrayList;

public class HistoQuery3Table extends ArrayList<HistoQuery3Row> {

}
