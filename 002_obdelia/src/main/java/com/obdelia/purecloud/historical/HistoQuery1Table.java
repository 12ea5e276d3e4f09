/*
 * Plain ArrayList of HistoQuery1Row, one row per matching group membership.
 */
package com.obdelia.purecloud.historical;

import java.util.ArrayList;

public class HistoQuery1Table extends ArrayList<HistoQuery1Row> {
	
}
