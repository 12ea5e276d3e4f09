/*
 * List of rows that getData fills and returns, one per conversation.
 */
package com.obdelia.purecloud.monetica.recording;

import java.util.ArrayList;

public class MON_Recording_Table extends ArrayList<MON_Recording_Row> {

}
