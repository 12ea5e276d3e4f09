/*
 * Plain ArrayList of report rows, keeping insertion order and index access.
 */
package com.obdelia.purecloud.sigla.analisi;

import java.util.ArrayList;

public class HT_SIG_REP_001_Table extends ArrayList<HT_SIG_REP_001_Row>  {

}
