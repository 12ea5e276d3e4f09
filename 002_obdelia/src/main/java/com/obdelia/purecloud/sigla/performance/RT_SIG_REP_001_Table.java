/*
 * Names a growable list of RT_SIG_REP_001_Row with no added behavior.
 */
package com.obdelia.purecloud.sigla.performance;

import java.util.ArrayList;

public class RT_SIG_REP_001_Table extends ArrayList<RT_SIG_REP_001_Row> {

}
