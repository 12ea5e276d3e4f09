/*
 * An ordered, mutable list of Historical2Row with no added behaviour.
 */
package com.obdelia.purecloud.sinergia.historical;

import java.util.ArrayList;

public class Historical2Table extends ArrayList<Historical2Row> {

}
