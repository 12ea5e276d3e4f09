/*
 * Ordered list of report rows, one per campaign result group.
 */
package com.obdelia.purecloud.sigla.analisi;

import java.util.ArrayList;

public class HT_SIG_REP_003_Table extends ArrayList<HT_SIG_REP_003_Row>{
    
}
