/*
 * Ordered list of Service_Row entries, filled by Service.getDatas.
 */
package com.obdelia.purecloud.schedule;

import java.util.ArrayList;

public class Service_Table extends ArrayList<Service_Row> {
}
