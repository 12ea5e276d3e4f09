package com.obdelia.purecloud.bt.analisi;

import java.util.ArrayList;

/**
 * Sintesi per Utente
 *
 */
public class HT_BT_REP_002_Table extends ArrayList<HT_BT_REP_002_Row> {
}
