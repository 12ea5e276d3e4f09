/*
 * Typed list of HT_SIN_REP_009_Row entries that adds nothing beyond ArrayList.
 */
package com.obdelia.purecloud.b2b.analisi;

import java.util.ArrayList;

public class HT_SIN_REP_009_Table extends ArrayList<HT_SIN_REP_009_Row>{
}
