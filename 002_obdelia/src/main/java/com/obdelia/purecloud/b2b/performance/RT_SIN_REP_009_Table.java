/*
 * List type holding the rows that RT_SIN_REP_009.getData returns.
 */
package com.obdelia.purecloud.b2b.performance;

import java.util.ArrayList;

public class RT_SIN_REP_009_Table extends ArrayList<RT_SIN_REP_009_Row> {

}
