/*
 * List type for the Wd003Row entries that Wd003.getData returns.
 */
package com.obdelia.purecloud.sinergia.WD;

import java.util.ArrayList;

public class Wd003Table extends ArrayList<Wd003Row> {


}
