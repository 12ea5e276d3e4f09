/*
 * Named list type for RT_SIG_REP_002_Row entries, adding nothing to ArrayList.
 */
package com.obdelia.purecloud.sigla.performance;

import java.util.ArrayList;

public class RT_SIG_REP_002_Table extends ArrayList<RT_SIG_REP_002_Row>
{
}
