/*
 * Ordered list of SinRep004TicketRow, one per matching agent, in insertion order.
 */
package com.obdelia.purecloud.sinergia.sinrep004ticket;

import java.util.ArrayList;

public class SinRep004TicketTable extends ArrayList<SinRep004TicketRow> {
}
