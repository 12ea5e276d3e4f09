/*
 * A named ArrayList of report rows, used for both per-queue and per-flusso results.
 */
package com.obdelia.purecloud.sinergia.sinrep005ticket;

import java.util.ArrayList;

public class SinRep005TicketTable extends ArrayList<SinRep005TicketRow>{
	
}
