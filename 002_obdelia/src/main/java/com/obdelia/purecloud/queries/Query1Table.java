/*
 * List of Query1Row built by the getQuery1Data methods and returned to callers.
 */
package com.obdelia.purecloud.queries;

import java.util.ArrayList;

public class Query1Table extends ArrayList<Query1Row> {
	public Query1Table() {}
}
