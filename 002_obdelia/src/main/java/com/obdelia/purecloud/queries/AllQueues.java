/*
 * Pages through the routing queues of one division, sorted by name ascending, 100 a page, until
 * the last page the service reports has been fetched.
 */
package com.obdelia.purecloud.queries;

import com.mypurecloud.sdk.v2.ApiException;
import com.mypurecloud.sdk.v2.api.RoutingApi;
import com.mypurecloud.sdk.v2.model.QueueEntityListing;
import com.obdelia.purecloud.client.ClientNotAuthException;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class AllQueues {

	public AllQueues() {
	}
	
	public void getAllQueues(String tenant) throws ClientNotAuthException, IOException, ApiException {
		RoutingApi apiInstance = new RoutingApi();
		
		Integer pageSize = 100;
		Integer pageNumber = 1;
		String sortBy = "name";
		String sortOrder = "asc";
		String name = null;
		List<String> id = null;
		// The tenant string is passed as the only division id, so only that division's queues are
		// listed.
		List<String> divisionId = Arrays.asList(tenant); 
		
		boolean finish = false;

		try {
			while(!finish) {
				QueueEntityListing result = apiInstance.getRoutingQueuesDivisionviews(pageSize, pageNumber, sortBy, sortOrder, name, id, divisionId);
				result.getEntities();
				
				// Stops once the page just read is the last one: with a page count of 3, pages 1,
				// 2 and 3 are fetched.
				finish = pageNumber >= result.getPageCount();
				pageNumber++;
			}
		} catch (ApiException e) {
			// An API failure is logged to standard error with its stack trace and then rethrown to
			// the caller.
			System.err.println("Exception when calling RoutingApi#getRoutingQueuesDivisionviews");
			e.printStackTrace();
			throw e;
		}
	}
}
