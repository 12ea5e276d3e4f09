/*
 * List of user rows that getData fills and returns, with no added behaviour.
 */
package com.obdelia.purecloud.sinergia.extra;

import java.util.ArrayList;

public class UsersInfo_Table extends ArrayList<UsersInfo_Row> {
  
}
