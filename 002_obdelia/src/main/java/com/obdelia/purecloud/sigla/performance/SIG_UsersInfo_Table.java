/*
 * Named list type for SIG_UsersInfo_Row entries, adding nothing to ArrayList.
 */
package com.obdelia.purecloud.sigla.performance;

import java.util.ArrayList;

public class SIG_UsersInfo_Table extends ArrayList<SIG_UsersInfo_Row> 
{
}
