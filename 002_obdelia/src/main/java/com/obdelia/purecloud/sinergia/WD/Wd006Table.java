/*
 * List type for the Wd006Row entries, total row last, that Wd006.getData returns.
 */
package com.obdelia.purecloud.sinergia.WD;

import java.util.ArrayList;

public class Wd006Table extends ArrayList<Wd006Row>{


}
