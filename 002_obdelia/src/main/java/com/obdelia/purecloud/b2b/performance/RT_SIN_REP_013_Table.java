/*
 * An ArrayList of rows, one per kept queue, with nothing added.
 */
package com.obdelia.purecloud.b2b.performance;

import java.util.ArrayList;

public class RT_SIN_REP_013_Table extends ArrayList <RT_SIN_REP_013_Row>
{
}
