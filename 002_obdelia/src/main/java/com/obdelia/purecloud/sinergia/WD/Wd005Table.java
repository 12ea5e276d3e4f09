/*
 * List type for the Wd005Row entries that Wd005.getData returns.
 */
package com.obdelia.purecloud.sinergia.WD;

import java.util.ArrayList;

public class Wd005Table extends ArrayList<Wd005Row>{


}
