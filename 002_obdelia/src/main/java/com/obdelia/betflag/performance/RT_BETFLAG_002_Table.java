/*
 * Ordered list of queue rows, which RT_BETFLAG_002 updates in place by index.
 */
package com.obdelia.betflag.performance;

import java.util.ArrayList;

public class RT_BETFLAG_002_Table extends ArrayList<RT_BETFLAG_002_Row> {
}
