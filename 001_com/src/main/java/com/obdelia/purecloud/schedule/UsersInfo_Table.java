/*
 * A list of UsersInfo_Row entries, which getUsers returns sorted by name.
 */
package com.obdelia.purecloud.schedule;

import java.util.ArrayList;

public class UsersInfo_Table extends ArrayList<UsersInfo_Row> {

}
