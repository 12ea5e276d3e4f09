/*
 * Ordered list of Historical1Row entries with no added behaviour.
 */
package com.obdelia.purecloud.sinergia.historical;

import java.util.ArrayList;

public class Historical1Table extends ArrayList<Historical1Row> {
  
}
