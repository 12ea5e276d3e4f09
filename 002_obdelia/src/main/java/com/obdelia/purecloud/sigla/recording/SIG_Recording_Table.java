/*
 * A plain ArrayList of rows, which getData fills and returns.
 */
package com.obdelia.purecloud.sigla.recording;

import java.util.ArrayList;

public class SIG_Recording_Table extends ArrayList<SIG_Recording_Row> {
	public SIG_Recording_Table() {		
	}
}
