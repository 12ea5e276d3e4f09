/*
 * Builds a per-flusso ticket report for one tenant. getQuery1Data lists the tenant's routing
 * queues and keeps those mapped in FlussiCode.FLUSSI. For each kept queue it asks Dynamics for
 * today's open and handled ticket counts. groupByFlusso then merges the rows that share a flusso
 * id. The Dynamics token pair is cached on the instance until its expiry passes.
 */
package com.obdelia.purecloud.sinergia.sinrep005ticket;

import com.mypurecloud.sdk.v2.ApiException;
import com.mypurecloud.sdk.v2.api.RoutingApi;
import com.mypurecloud.sdk.v2.model.Queue;
import com.mypurecloud.sdk.v2.model.QueueEntityListing;
import com.obdelia.dynamics.AuthenticationToken;
import com.obdelia.dynamics.Dynamics;
import com.obdelia.purecloud.client.ClientNotAuthException;
import com.obdelia.purecloud.client.IntervalBoundariesStatica;
import com.obdelia.purecloud.client.Utils;
import com.obdelia.purecloud.sinergia.utils.FlussiCode;
import com.obdelia.purecloud.sinergia.utils.Flusso;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.joda.time.DateTime;

public class SinRep005Ticket {
	
	/**
	 * Token pair from AuthenticationToken. Slot 0 holds the expiry tested below, and the whole
	 * array goes to each Dynamics call.
	 */
	private String[] dynamicsToken = new String[2];
	
	public SinRep005Ticket() {
	}

	public SinRep005TicketTable getQuery1Data(String tenant) throws ClientNotAuthException, IOException, ApiException, Exception {

		// Slot 0 must parse as a long of epoch milliseconds. A new token pair is fetched on first
		// use and whenever that time has passed.
		if (dynamicsToken[0] == null || Long.valueOf(dynamicsToken[0]) <= System.currentTimeMillis())
			dynamicsToken = AuthenticationToken.getAccessTokenFromUserCredentials();

		RoutingApi routingApi = new RoutingApi();

		// The tenant string is the only division id used to filter the queue listing.
		List<String> divs = Arrays.asList(tenant);

		SinRep005TicketTable result = new SinRep005TicketTable();

		QueueEntityListing queueEntityList = routingApi.getRoutingQueues(1000, null, null, null, true, divs);
		List<Queue> queueList = queueEntityList.getEntities();

		for (Queue q : queueList) {

			SinRep005TicketRow row = new SinRep005TicketRow();

			// A queue with no entry in FLUSSI is left out.
			Flusso f = FlussiCode.FLUSSI.get(q.getId());
			if (f == null)
				continue;

			row.setId(f.getFlussoId());
			row.setQueueName(f.getFlussoName());

			Dynamics d = new Dynamics();
			// The window is today's start and end moved back by Utils.getTimeZoneDiff() hours.
			// With a difference of 2 and a start of 00:00, the query starts at 22:00 the day
			// before.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Integer tkAperti = d.getSROpenQ_Global(dynamicsToken, f.getFlussoName(), sdf.format(new Date(IntervalBoundariesStatica.getStartOfDay(DateTime.now())
					.minusHours(Utils.getTimeZoneDiff()).getMillis())), sdf.format(new Date(IntervalBoundariesStatica.getEndOfDay(DateTime.now())
					.minusHours(Utils.getTimeZoneDiff()).getMillis())));
			
			Integer tkGestiti = d.getSRGestitiQ_Global(dynamicsToken, f.getFlussoName(), sdf.format(new Date(IntervalBoundariesStatica.getStartOfDay(DateTime.now())
					.minusHours(Utils.getTimeZoneDiff()).getMillis())), sdf.format(new Date(IntervalBoundariesStatica.getEndOfDay(DateTime.now())
					.minusHours(Utils.getTimeZoneDiff()).getMillis())));			

			// Unboxing throws NullPointerException if Dynamics returns null.
			row.setTkAperti(tkAperti);
			row.setTkGestiti(tkGestiti);

			result.add(row);
		}

		// Several queues can share a flusso, so rows are merged into one per flusso id.
		result = groupByFlusso(result);

		return result;

	}

	/**
	 * Groups rows by id in a HashMap, so output order is not input order. Each group is folded
	 * with SinRep005TicketRow.aggregate, starting from a fresh row.
	 */
	private SinRep005TicketTable groupByFlusso(SinRep005TicketTable byQueue) {

		SinRep005TicketTable byFlusso = new SinRep005TicketTable();

		byQueue.stream().collect(Collectors.groupingBy(f -> f.getId())).forEach((k, o) -> {

			SinRep005TicketRow q2 = o.stream().reduce(new SinRep005TicketRow(), SinRep005TicketRow::aggregate);

			byFlusso.add(q2);

		});

		return byFlusso;
	}
}
