/*
 * Builds a table of agents with their queues and areas for one tenant division. getQuery1Data
 * fetches active users through UsersApi and keeps those whose division id equals the tenant. For
 * each one it calls getQueuesStatus, which asks the API for that user's queues and folds them into
 * a QueuesStatus. That object holds queue names and queue ids as two parallel " - "-joined
 * strings. The ids are then mapped to area names through QueuesAndAreas.AREAS, and the distinct
 * areas become the row's area text.
 */
package com.obdelia.purecloud.queries;

import com.mypurecloud.sdk.v2.ApiException;
import com.mypurecloud.sdk.v2.api.UsersApi;
import com.mypurecloud.sdk.v2.model.User;
import com.mypurecloud.sdk.v2.model.UserEntityListing;
import com.mypurecloud.sdk.v2.model.UserQueue;
import com.mypurecloud.sdk.v2.model.UserQueueEntityListing;
import com.obdelia.purecloud.client.Area;
import com.obdelia.purecloud.client.Client;
import com.obdelia.purecloud.client.ClientNotAuthException;
import com.obdelia.purecloud.client.QueuesAndAreas;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class UserQueues {

	private final String OVERFLOW = "Overflow";

	public Query1Table getQuery1Data(String tenant)
			throws ClientNotAuthException, IOException, ApiException {
		Query1Table table = new Query1Table();
		
		UsersApi userApi = new UsersApi();
		
		UserEntityListing userEntities = userApi.getUsers(1000, null, null,
				null, Arrays.asList("routingStatus,presence"), "active");
		
		List<User> users = Client.getAllActiveUsers(userApi, userEntities, Arrays.asList("routingStatus,presence"));

		for (User u : users) {
			// Users of other divisions are skipped entirely, so the table holds only the tenant's
			// agents.
			if (u.getDivision().getId().equals(tenant)) {
				Query1Row row = new Query1Row();
				row.setAgentName(u.getName());
				row.setId(u.getId());
				QueuesStatus qs = getQueuesStatus(u, userApi, tenant);
				if (qs.getQueues() != null) {
					
					
					row.setQueueName(qs.getQueues());
					
					// Splitting on the same " - " separator that addQueue used gives the ids back
					// in the order their names were joined.
					String[] queues=qs.getId().split(" - ");
					List<String> areas=new ArrayList<String>();
					if(queues.length>0){
						Map<String, Area> areaList=QueuesAndAreas.AREAS;
						for (int i = 0; i < queues.length; i++) {
							String areaName=areaList.get(queues[i]).getAreaName();
							// Several queues can share an area; only the first occurrence is kept,
							// so the areas stay in first-seen order.
							if(!areas.contains(areaName)){
								areas.add(areaName);
							}
						}
					}
					
					// Joins the distinct areas with " - ", for example [A, B] becomes "A - B",
					// while a single area stays "A".
					String areasTemp="";
					for (int i = 0; i < areas.size(); i++) {
						if(areas.size()==1){
							areasTemp=areas.get(i);
						}else{
							if(i==areas.size()-1){
								areasTemp=areasTemp+areas.get(i);
							}else{
								areasTemp=areasTemp+areas.get(i)+" - ";
							}
						}
						row.setAreaName(areasTemp);
					}
				}
				// Rows with no area, or whose area is "CLEAR", get area "Z" and lose the "BCCSI -
				// " prefix in their queue names.
				if(row.getAreaName()==null||row.getAreaName().equals("CLEAR")){
					row.setAreaName("Z");
					if(row.getQueueName()!=null)row.setQueueName(row.getQueueName().replace("BCCSI - ", ""));
				}
				table.add(row);
			}
		}
		return table;
	}

	private QueuesStatus getQueuesStatus(User u, UsersApi userApi, String tenant)
			throws ClientNotAuthException, ApiException, IOException {
		QueuesStatus qs = new QueuesStatus();

		List<String> divs = Arrays.asList(tenant);

		UserQueueEntityListing qList = userApi.getUserQueues(u.getId(), null, 
				null, true, divs);

		List<UserQueue> queues = qList.getEntities();
		if (queues != null) {
			for (UserQueue uq : queues) {
				qs.addQueue(uq.getName(),uq.getId());
			}
		}
		return qs;
	}

	/**
	 * Collects a user's queues as two strings whose entries line up one to one: names in queues
	 * and ids in id.
	 */
	private class QueuesStatus {

		private String queues = null;
		private String id=null;

		public String getQueues() {
			return queues;
		}

		public String getId(){
			return id;
		}
		
		public void addQueue(String queue,String id) {
			// Null names and names starting with OVERFLOW are dropped together with their id,
			// which keeps the two lists aligned.
			if (queue != null && !queue.startsWith(OVERFLOW)) {
				if (queues == null) {
					queues = queue;
					this.id=id;
				} else {
					queues = queues + " - " + queue;
					this.id=this.id+" - "+id;
				}
			}
		}
	}
}
