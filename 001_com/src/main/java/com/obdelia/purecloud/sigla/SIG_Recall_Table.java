/*
 * A plain ArrayList of SIG_Recall_Row that SIG_Recall.getData fills and returns.
 */
package com.obdelia.purecloud.sigla;

import java.util.ArrayList;

public class SIG_Recall_Table extends ArrayList<SIG_Recall_Row>{
    
    public SIG_Recall_Table() {
        super();
    }
    
}
