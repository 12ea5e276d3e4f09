/*
 * List of Query3Row results, one per queue, in fetch order.
 */
package com.obdelia.purecloud.queries;

import java.util.ArrayList;

public class Query3Table extends ArrayList<Query3Row>{

}
