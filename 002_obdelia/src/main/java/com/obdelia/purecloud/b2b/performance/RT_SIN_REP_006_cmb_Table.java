package com.obdelia.purecloud.b2b.performance;

import java.util.ArrayList;

/**
 * List of report rows, one per campaign, as getData returns them.
 */
public class RT_SIN_REP_006_cmb_Table extends ArrayList<RT_SIN_REP_006_cmb_Row> {

}
