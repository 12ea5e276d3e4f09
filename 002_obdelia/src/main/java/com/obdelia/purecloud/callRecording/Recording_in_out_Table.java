/*
 * Typed list of call-recording rows that getData fills and returns.
 */
package com.obdelia.purecloud.callRecording;

import java.util.ArrayList;

public class Recording_in_out_Table extends ArrayList<Recording_in_out_Row>{

}
