/*
 * Produces the same per-user status table as Query1WD for one division, except that queue names
 * are looked up only for users whose presence is On Queue. Off-queue users always get a null queue
 * name. getQuery1Data walks the active users, and getQueuesStatus fetches and joins each on-queue
 * user's queue names through QueuesStatus.
 */
package com.obdelia.purecloud.queries;

import com.mypurecloud.sdk.v2.ApiException;
import com.mypurecloud.sdk.v2.api.UsersApi;
import com.mypurecloud.sdk.v2.model.User;
import com.mypurecloud.sdk.v2.model.UserEntityListing;
import com.mypurecloud.sdk.v2.model.UserQueue;
import com.mypurecloud.sdk.v2.model.UserQueueEntityListing;
import com.obdelia.purecloud.client.Client;
import com.obdelia.purecloud.client.ClientNotAuthException;
import com.obdelia.purecloud.client.Presence;
import com.obdelia.purecloud.client.RoutingStatus;
import com.obdelia.purecloud.client.Utils;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class Query1old {
	
	private final String LOGOFF = "Logoff";
	private final String OVERFLOW = "Overflow";
	private final String ONQUEUE = "On Queue";
	
	public Query1old() {
	}
	
	/**
	 * Gives one row per active user whose division id equals tenant. Every page of users, 1000 a
	 * page, is read.
	 */
	public Query1Table getQuery1Data(String tenant) throws ClientNotAuthException, IOException, ApiException {
		Query1Table table = new Query1Table();

		UsersApi userApi = new UsersApi();
		UserEntityListing userEntities = userApi.getUsers(1000, null, null, null, Arrays.asList("routingStatus,presence"), "active");
		
		List<User> users = Client.getAllActiveUsers(userApi, userEntities, Arrays.asList("routingStatus,presence"));
		for(User u : users) {
			// Only users whose division id equals the tenant string produce a row.
			if(u.getDivision().getId().equals(tenant)) {
				Query1Row row = new Query1Row();
				
				// Off-queue users never trigger a queue request. Offline ones show Logoff with no
				// duration; the others show their presence, timed from the presence modified date.
				if(u.getRoutingStatus().getStatus().name().equals(RoutingStatus.OFF_QUEUE.getName())) {
					if(u.getPresence().getPresenceDefinition().getSystemPresence().equals(Presence.OFFLINE.getName())) {
						row.setStatus(LOGOFF);
						row.setQueueName(null);
						row.setDuration(null);
					}
					else {
						row.setStatus(u.getPresence().getPresenceDefinition().getSystemPresence());
						row.setQueueName(null);
						row.setDuration(Utils.getTimeInStatus(u.getPresence().getModifiedDate()));
					}
				}
				else if(u.getPresence().getPresenceDefinition().getSystemPresence().equals(ONQUEUE)) {
					// Each on-queue user costs one extra user-queues request, whose joined names
					// become the queue name.
					row.setStatus(u.getRoutingStatus().getStatus().name());
					QueuesStatus qs = getQueuesStatus(u, userApi, tenant);
					row.setQueueName(qs.getQueues());
					row.setDuration(Utils.getTimeInStatus(u.getRoutingStatus().getStartTime()));
				}
				
				// Rows from neither branch keep whatever status, queue name and duration Query1Row
				// starts with.
				row.setAgentName(u.getName());
				row.setId(u.getId());
				row.setStartTime(u.getRoutingStatus().getStartTime());
				row.setSystemPresence(u.getPresence().getPresenceDefinition().getSystemPresence());
				row.setModifiedDate(u.getPresence().getModifiedDate());
				
				table.add(row);
			}
		}

		return table;
	}
	
	/**
	 * Joins accepted queue names with " - " and stays null when nothing is accepted.
	 */
	private class QueuesStatus {
		private String queues = null; 
		
		public String getQueues() {
			return queues;
		}
		
		public void addQueue(String queue) {
			// Skips null names and any name starting with Overflow: Billing followed by Overflow
			// East gives just "Billing".
			if(queue != null && !queue.startsWith(OVERFLOW)) {
				if(queues == null)
					queues = queue;
				else
					queues += " - " + queue;
			}
		}
	}
	
	/**
	 * One request per call, limited to the tenant division and to the first page, since page size
	 * and number are null; a null entity list leaves the queues null.
	 */
	private QueuesStatus getQueuesStatus(User u, UsersApi userApi, String tenant) throws ClientNotAuthException, ApiException, IOException {
		QueuesStatus qs = new QueuesStatus();
		List<String> divs = Arrays.asList(tenant);
		UserQueueEntityListing qList = userApi.getUserQueues(u.getId(), null, null, true, divs);
		
		List<UserQueue> queues = qList.getEntities();
		if(queues != null) {
			for(UserQueue uq : queues) {
				qs.addQueue(uq.getName());
			}
		}
		
		return qs;
	}
}
