/*
 * A plain list type that holds the rows getData returns.
 */
package com.obdelia.purecloud.b2b.extra;

import java.util.ArrayList;

public class UsersInfo_Table extends ArrayList<UsersInfo_Row> {

}
