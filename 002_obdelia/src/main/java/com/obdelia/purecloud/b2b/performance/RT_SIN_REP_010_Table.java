/*
 * List type holding the rows that RT_SIN_REP_010.getData builds and returns.
 */
package com.obdelia.purecloud.b2b.performance;

import java.util.ArrayList;

public class RT_SIN_REP_010_Table extends ArrayList<RT_SIN_REP_010_Row> {

}
