/*
 * List of group rows that Groups.getData fills in response order.
 */
package com.obdelia.purecloud.groups;

import java.util.ArrayList;

public class Groups_Table extends ArrayList<Groups_Row> {
}
