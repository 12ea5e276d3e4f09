/*
 * List type for the Wd004Row entries that Wd004.getData returns.
 */
package com.obdelia.purecloud.sinergia.WD;

import java.util.ArrayList;

public class Wd004Table extends ArrayList<Wd004Row>{


}
