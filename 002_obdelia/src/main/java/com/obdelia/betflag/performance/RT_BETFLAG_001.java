/*
 * Reports a real-time agent summary. It maps presence definition ids to their en_US labels, reads
 * every page of users with routing status and presence expanded, and gives each user not in
 * idsToSkip a status and substatus built from those two values. It then counts agents per category
 * and returns a new table holding a single row with the six counts, so the per-agent rows never
 * leave the method.
 */
package com.obdelia.betflag.performance;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

public class RT_BETFLAG_001 {

	/**
	 * Users whose id is in this list are left out of every count.
	 */
	List<String> idsToSkip = Arrays.asList("c5bbcc21-9d8b-47bc-949c-bf95d5ea0a07",
											"4e58c9ab-eb47-4839-828d-2310b1d325ab",
											"83842418-2572-433d-92d8-87ea6553552d",
											"3a7e74f9-9f89-4e7d-8d07-09dea5e6b82e",
											"d6adf01f-2b3a-4e8a-b71b-abc80d2df0a1");

	public RT_BETFLAG_001_Table getData(String tenant, String token) throws Exception {
		RT_BETFLAG_001_Table result = new RT_BETFLAG_001_Table(); // contiene gli agenti, stati e sottostati
		// 1. Recupero lista sottostati
		Map<String, String> statusList = new HashMap<>();
		String api2 = "api/v2/presencedefinitions";
		JsonArray entities2 = callAPIpurecloud(api2, token, "entities");
		for(JsonElement e1: checkIfNull(entities2)) {
			String id = e1.getAsJsonObject().get("id").getAsString();
			// Any exception in this loop, such as a definition without an en_US label, is not
			// caught and ends getData; definitions with an empty id or label are left out of the
			// map.
			String name = e1.getAsJsonObject().get("languageLabels").getAsJsonObject().get("en_US").getAsString();
			if(!id.isEmpty() && !name.isEmpty())
				statusList.put(id, name);
		}
		// 2. Recupero lista utenti
		String api1 = "api/v2/users?pageSize=10000&expand=routingStatus%2C%20presence%2C%20skills";
		JsonArray entities1 = new JsonArray();
		// Users are read one page at a time from page 1 until a page comes back empty, and all
		// pages are joined before any user is processed.
		for (int userPage = 1; ; userPage++) {
			JsonArray usersPage = callAPIpurecloud(api1 + "&pageNumber=" + userPage, token, "entities");
			if (usersPage == null || usersPage.size() == 0) break;
			entities1.addAll(usersPage);
		}
		for(JsonElement e1: checkIfNull(entities1)) {
			// A user with a missing field, or whose presence id has no label in the map, throws
			// here and is dropped without a row.
			try {
				String id = e1.getAsJsonObject().get("id").getAsString();
				if(idsToSkip.contains(id))
					continue;
				RT_BETFLAG_001_Row row = new RT_BETFLAG_001_Row();
				row.setId(id);
				row.setAgentName(e1.getAsJsonObject().get("name").getAsString());
				String routingStatus = e1.getAsJsonObject().get("routingStatus").getAsJsonObject().get("status").getAsString();
				String presenceDefinitionId = e1.getAsJsonObject().get("presence").getAsJsonObject().get("presenceDefinition").getAsJsonObject().get("id").getAsString();
				/**
				 * Stato OFF_QUEUE o INTERACTING con presenza "Offline": l'agente viene considerato OFF_QUEUE / Offline
				 */
				if((routingStatus.equals("OFF_QUEUE") || routingStatus.equals("INTERACTING")) && statusList.get(presenceDefinitionId).equals("Offline")){
					row.setStatus("OFF_QUEUE");
					row.setSubstatus("Offline");	
				} else if(routingStatus.equals("OFF_QUEUE") && !statusList.get(presenceDefinitionId).equals("Offline")) {
					row.setStatus(routingStatus);
					row.setSubstatus(statusList.get(presenceDefinitionId));	
				} else if (!routingStatus.equals("OFF_QUEUE") && statusList.get(presenceDefinitionId).equals("On Queue")) {
					row.setStatus(statusList.get(presenceDefinitionId));
					row.setSubstatus(routingStatus);	
				} else if(!routingStatus.equals("OFF_QUEUE")) {
					row.setStatus(statusList.get(presenceDefinitionId));
					row.setSubstatus(routingStatus);					
				}
				result.add(row);
			} catch (Exception e) {
			}
		}
		
		/* 3. 
		 * - Loggati si calcola sommando tutti tranne quelli in sottostato Offline
		 * - sottostato Available 									disponibili
		 * - sottostato INTERACTING e COMMUNICATING 				In chiamata
		 * - stato On Queue											In coda
		 * - sottostato Away | Break | Meal							In pausa
		 * - sottostato Busy | Meeting | Training					Occupato
		 */
		int loggati = 0;
		int disponibili = 0;
		int inCoda = 0;
		int inChiamata = 0;
		int inPausa = 0;
		int occupato = 0;
		// Loggati counts every row not Offline on its own; the other counters are exclusive and
		// the first matching test wins, so an agent with On Queue/INTERACTING counts as
		// inChiamata, not inCoda.
		for(RT_BETFLAG_001_Row elem: result) {
			if(!elem.getSubstatus().equals("Offline"))
				loggati++;
			if(elem.getSubstatus().equals("Available"))
				disponibili++;
			else if(elem.getSubstatus().equals("INTERACTING") || elem.getSubstatus().equals("COMMUNICATING"))
				inChiamata ++;
			else if(elem.getStatus().equals("On Queue"))
				inCoda++;
			else if(elem.getSubstatus().equals("Away") || elem.getSubstatus().equals("Break") || elem.getSubstatus().equals("Meal"))
				inPausa++;
			else if(elem.getSubstatus().equals("Busy") || elem.getSubstatus().equals("Meeting") || elem.getSubstatus().equals("Training"))
				occupato++;
		}
		// The per-agent table is discarded and replaced by the single summary row.
		result = new RT_BETFLAG_001_Table();
		result.add(new RT_BETFLAG_001_Row(loggati, disponibili, inCoda, inPausa, inChiamata, occupato));
		
		return result;
	}

	/**
	 * Verifica che array non sia null
	 */
	private JsonArray checkIfNull(JsonArray arr) {
		if(arr == null)
			return new JsonArray();			
		return arr;
	}

	private JsonArray callAPIpurecloud(String url, String token, String elem) throws IOException, Exception {
		JsonArray result = new JsonArray();
		String urlBase = "https://api.mypurecloud.de/";
		// A new client is built per call and closed in finally, whether the request succeeds or
		// throws.
		CloseableHttpClient client = HttpClientBuilder.create().build();
		try {
		HttpGet request = new HttpGet(urlBase + url);
		request.setHeader("Content-Type", "application/json");
		request.setHeader("Authorization", "Bearer "+token);
		HttpResponse execute = client.execute(request);
		if(execute.getStatusLine().getStatusCode() == 200){
			String responseStr = EntityUtils.toString(execute.getEntity());
			JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
			// A missing key gives null, returned as an empty array, which also ends the user
			// paging loop.
			result = jo.getAsJsonArray(elem);
			if(result == null)
				return new JsonArray();	
			return result;
		} else{
			throw new Exception(RT_BETFLAG_001.class.getName() + " - API Exception callAPIpurecloud status code " + execute.getStatusLine().getStatusCode());
		}
		} finally {
			client.close();
		}
	}

}
