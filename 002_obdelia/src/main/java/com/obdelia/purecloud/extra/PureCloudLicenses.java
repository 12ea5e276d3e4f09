/*
 * Counts users whose system presence is not offline, over all divisions or only one. The first
 * page of active users comes from UsersApi with routing status and presence expanded.
 * Client.getAllActiveUsers then collects the remaining pages. Each user not listed in skipUsers is
 * counted when their presence differs from Presence.OFFLINE's name.
 */
package com.obdelia.purecloud.extra;

import com.mypurecloud.sdk.v2.ApiException;
import com.mypurecloud.sdk.v2.api.UsersApi;
import com.mypurecloud.sdk.v2.model.User;
import com.mypurecloud.sdk.v2.model.UserEntityListing;
import com.obdelia.purecloud.client.Client;
import com.obdelia.purecloud.client.ClientNotAuthException;
import com.obdelia.purecloud.client.Presence;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class PureCloudLicenses {
	
	/**
	 * When tenant equals this value the division test is skipped; otherwise tenant is compared
	 * with the user's division id.
	 */
	private static final String ALL = "ALL";
	
	/**
	 * skipUsers must not be null. Every page of active users, 1000 a page, is examined.
	 */
	public int getActiveLicenses(String tenant, List<String> skipUsers) throws ClientNotAuthException, IOException, ApiException {
		int result = 0;
		
		//Prende info utenze
		UsersApi userApi = new UsersApi();

		UserEntityListing userEntities = userApi.getUsers(1000, null, null, null, 
				Arrays.asList(new String[]{"routingStatus,presence"}), "active");
			
		List<User> users = Client.getAllActiveUsers(userApi, userEntities, Arrays.asList(new String[]{"routingStatus,presence"}));
		
		for (User u:users) {//per ogni utente
			if (!skipUsers.contains(u.getId())) {
				//conta solo gli utenti non offline
				if (tenant.equals(ALL)) { 
						
					// A user whose system presence string equals Presence.OFFLINE.getName() is not
					// counted, and any other presence adds one. A null tenant throws when
					// tenant.equals is called above.
					if (!u.getPresence().getPresenceDefinition().getSystemPresence().equals(Presence.OFFLINE.getName())) {
						result++;
					}
					
				} else {
					if (u.getDivision().getId().equals(tenant)) {
						if (!u.getPresence().getPresenceDefinition().getSystemPresence().equals(Presence.OFFLINE.getName())) {
							result++;
						}						
					}
				
				}
			}						
		}
		
		return result;
	}

}
