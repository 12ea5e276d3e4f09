/*
 * Ordered list type holding the user rows returned by MON_UsersInfo.getData.
 */
package com.obdelia.purecloud.monetica.performance;

import java.util.ArrayList;

public class MON_UsersInfo_Table extends ArrayList<MON_UsersInfo_Row> {}
