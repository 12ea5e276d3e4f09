/*
 * A plain ArrayList of Historical4Row records with no methods of its own.
 */
package com.obdelia.purecloud.sinergia.historical;

import java.util.ArrayList;

public class Historical4Table extends ArrayList<Historical4Row> {

    public Historical4Table() {
    }
}
