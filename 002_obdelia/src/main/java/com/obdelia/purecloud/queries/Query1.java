/*
 * Builds a status table of active users who belong to one fixed group. Each user gets a display
 * status and a time in that status, both derived from routing status and system presence. Each
 * matching group entry adds one Query1Row to the table. The users come from
 * Client.getAllActiveUsers, seeded with a first page fetched here.
 */
package com.obdelia.purecloud.queries;

import com.mypurecloud.sdk.v2.ApiException;
import com.mypurecloud.sdk.v2.api.UsersApi;
import com.mypurecloud.sdk.v2.model.Group;
import com.mypurecloud.sdk.v2.model.User;
import com.mypurecloud.sdk.v2.model.UserEntityListing;
import com.obdelia.purecloud.client.Client;
import com.obdelia.purecloud.client.ClientNotAuthException;
import com.obdelia.purecloud.client.Presence;
import com.obdelia.purecloud.client.RoutingStatus;
import com.obdelia.purecloud.client.Utils;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class Query1 {
	
	/**
	 * Status shown for users who are off queue and offline.
	 */
	private final String LOGOFF = "Logoff";
	
	/**
	 * System presence text that marks a user as on queue.
	 */
	private final String ONQUEUE = "On Queue";
	
	public Query1() {
	}
	
	/**
	 * Builds one row for each pair of an active user and a matching group. Every page of users,
	 * 1000 a page, is read.
	 */
	public Query1Table getQuery1Data(String tenant) throws ClientNotAuthException, IOException, ApiException {
		Query1Table table = new Query1Table();

		UsersApi userApi = new UsersApi();
		// The expand list holds one string with three comma-separated names, and the same list is
		// passed on to getAllActiveUsers.
		UserEntityListing userEntities = userApi.getUsers(1000, null, null, null, Arrays.asList("routingStatus,presence,groups"), "active");
		
		List<User> users = Client.getAllActiveUsers(userApi, userEntities, Arrays.asList("routingStatus,presence,groups"));
		for(User u : users) {
			// Each group entry matching the fixed id adds its own row, so a user listed in that
			// group twice would yield two rows.
			for(Group group : u.getGroups()) {
				if(!group.getId().equals("6b0331d2-8e5c-4dd9-a3b5-698c373699d7")) continue;

				Query1Row row = new Query1Row();
				
				// Off queue: offline users show Logoff with no duration. Other presences show the
				// presence itself, with Idle renamed Standby, timed from the presence's modified
				// date.
				if(u.getRoutingStatus().getStatus().name().equals(RoutingStatus.OFF_QUEUE.getName())) {
					if(u.getPresence().getPresenceDefinition().getSystemPresence().equals(Presence.OFFLINE.getName())) {
						row.setStatus(LOGOFF);
						row.setDuration(null);
					}
					else {
						row.setStatus(u.getPresence().getPresenceDefinition().getSystemPresence());
						if(row.getStatus().equals("Idle"))
							row.setStatus("Standby");
						row.setDuration(Utils.getTimeInStatus(u.getPresence().getModifiedDate()));
					}
				}
				else if(u.getPresence().getPresenceDefinition().getSystemPresence().equals(ONQUEUE)) {
					// On queue: the status is the routing status enum name, timed from the routing
					// status start time.
					row.setStatus(u.getRoutingStatus().getStatus().name());
					// TODO come si prende il modifiedDate per routingStatus di un queue?
					row.setDuration(Utils.getTimeInStatus(u.getRoutingStatus().getStartTime()));
				}
				else {
					// Any other combination shows the presence but is still timed from the routing
					// start time.
					row.setStatus(u.getPresence().getPresenceDefinition().getSystemPresence());
					row.setDuration(Utils.getTimeInStatus(u.getRoutingStatus().getStartTime()));
				}
				
				// These fields are copied the same way whichever branch ran.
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
}
