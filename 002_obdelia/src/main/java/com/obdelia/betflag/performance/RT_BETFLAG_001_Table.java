/*
 * A list of RT_BETFLAG_001_Row with no members of its own, built and returned by
 * RT_BETFLAG_001.getData.
 */
package com.obdelia.betflag.performance;

import java.util.ArrayList;

public class RT_BETFLAG_001_Table extends ArrayList<RT_BETFLAG_001_Row> {

}
