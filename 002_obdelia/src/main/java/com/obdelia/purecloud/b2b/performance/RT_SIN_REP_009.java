/*
 * Builds a live snapshot of agent states. It maps presence definition ids to their en_US labels,
 * takes the agent list from UsersInfo, then reads every page of users with routing status,
 * presence and skills expanded. Each listed user becomes a row whose status, substatus and seconds
 * in state come from comparing the routing status with the presence label, plus a joined skill
 * list. HTTP goes through callAPIpurecloud, which opens and closes its own client per request, so
 * calls share no connection state. A non-200 reply or a malformed presence definition makes
 * getData throw, while a malformed user entry only drops that user.
 */
package com.obdelia.purecloud.b2b.performance;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obdelia.purecloud.b2b.extra.UsersInfo;
import com.obdelia.purecloud.b2b.extra.UsersInfo_Row;
import com.obdelia.purecloud.b2b.extra.UsersInfo_Table;
import com.obdelia.purecloud.client.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.joda.time.DateTime;

public class RT_SIN_REP_009 {

	/**
	 * The result holds rows only for users that appear both in UsersInfo and in the paged users
	 * list, in the order of the paged list.
	 */
	public RT_SIN_REP_009_Table getData(String tenant, String token) throws Exception {
		Map<String, String> statusList = new HashMap<String, String>();
		RT_SIN_REP_009_Table result = new RT_SIN_REP_009_Table();

		String api2 = "api/v2/presencedefinitions";
		JsonArray entities2 = callAPIpurecloud(api2, token, "entities");
		// Entries with an empty id or label are dropped, and a later entry with the same id
		// replaces the earlier one. A missing languageLabels or en_US field throws here, outside
		// any catch.
		for (JsonElement e1 : checkIfNull(entities2)) {
			String id = e1.getAsJsonObject().get("id").getAsString();
			String t = e1.getAsJsonObject().get("languageLabels").getAsJsonObject().get("en_US").getAsString();
			if (!id.isEmpty() && !t.isEmpty()) {
				statusList.put(id, t);
			}
		}

		List<String> agentsId = new ArrayList<String>();
		Map<String, String> agents = new HashMap<String, String>();
		UsersInfo usersInfo = new UsersInfo();
		UsersInfo_Table users = usersInfo.getData(token);
		for (UsersInfo_Row user : users) {
			agentsId.add(user.getId());
			agents.put(user.getId(), user.getAgentName());
		}
		// With no agents no row could match, so the user pages are not requested at all.
		if (agentsId.isEmpty()) {
			return new RT_SIN_REP_009_Table();
		}

		// Pages of pageSize=10000 are read until an empty one. The expand list must
		// keep routingStatus, presence and skills, since the loop below reads all three.
		String api1 = "api/v2/users?pageSize=10000&expand=routingStatus%2C%20presence%2C%20skills";
		JsonArray entities1 = new JsonArray();
		for (int userPage = 1; ; userPage++) {
			JsonArray usersPage = callAPIpurecloud(api1 + "&pageNumber=" + userPage, token, "entities");
			// callAPIpurecloud turns a missing entities key into an empty array, so the loop ends
			// on the first empty page, while a non-200 page throws out of getData.
			if (usersPage == null || usersPage.size() == 0) break;
			entities1.addAll(usersPage);
		}
		for (JsonElement e1 : checkIfNull(entities1)) {
			try {
				String userId = e1.getAsJsonObject().get("id").getAsString();
				// agentsId is a List, so each contains check is a linear scan over all agent ids.
				if (agentsId.contains(userId)) {
					RT_SIN_REP_009_Row row = new RT_SIN_REP_009_Row();
					row.setId(userId);
					row.setAgentName(e1.getAsJsonObject().get("name").getAsString());
					// These defaults stay when no branch below matches, for example a routing
					// status other than OFF_QUEUE with a presence label other than On Queue.
					row.setSubstatus("Offline");
					row.setStatus("OFF_QUEUE");
					String status = e1.getAsJsonObject().get("routingStatus").getAsJsonObject().get("status").getAsString();
					String presenceDefinitionId = e1.getAsJsonObject().get("presence").getAsJsonObject().get("presenceDefinition").getAsJsonObject().get("id").getAsString();
					// An unknown presence id makes statusList.get return null, and the resulting
					// NullPointerException lands in the catch below, so the user gets no row.
					if (status.equals("OFF_QUEUE") && statusList.get(presenceDefinitionId).equals("Offline")) {
						row.setStatus(status);
						row.setSubstatus(statusList.get(presenceDefinitionId));
						row.setStatustime(0);
					} else if (status.equals("OFF_QUEUE") && !statusList.get(presenceDefinitionId).equals("Offline")) {
						row.setStatus(status);
						row.setSubstatus(statusList.get(presenceDefinitionId));
						String modifiedDate = e1.getAsJsonObject().get("presence").getAsJsonObject().get("modifiedDate").getAsString();
						// The literal 'Z' is not read as UTC. The text is parsed in the JVM
						// default zone and then moved by Utils.getTimeZoneDiff() hours. The
						// millisecond gap stays a long until it is turned into seconds. For
						// example, 90500 ms gives 90 s.
						DateTime dt = new DateTime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").parse(modifiedDate).getTime()).plusHours(Utils.getTimeZoneDiff());	
						long diff =System.currentTimeMillis()-dt.getMillis();
						row.setStatustime((int)(diff/1000));
					} else if (!status.equals("OFF_QUEUE") && statusList.get(presenceDefinitionId).equals("On Queue")) {
						row.setStatus(statusList.get(presenceDefinitionId));
						row.setSubstatus(status);
						
						String startTime = e1.getAsJsonObject().get("routingStatus").getAsJsonObject().get("startTime").getAsString();
						
						// Same parsing and zone shift as the OFF_QUEUE branch above.
						DateTime dt = new DateTime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").parse(startTime).getTime()).plusHours(Utils.getTimeZoneDiff());	
						long diff =System.currentTimeMillis()-dt.getMillis();
						row.setStatustime((int)(diff/1000));
					}
					// Skill names lose a "B2B - " prefix wherever it occurs and are joined with "
					// ; ", so B2B - Sales and Support give "Sales ; Support"; a user with no
					// skills gets an empty string.
					JsonArray skills = e1.getAsJsonObject().getAsJsonArray("skills");
					List<String> skillList = new ArrayList<String>();
					for (JsonElement skill : checkIfNull(skills)) {
						String str = skill.getAsJsonObject().get("name").getAsString();
						skillList.add(str.replace("B2B - ", ""));
					}
					row.setSkill(String.join(" ; ", skillList));
					result.add(row);
				}
			}catch (Exception e) {
				// users with incomplete data are skipped
			}
		}

		return result;
	}

	/**
	 * Lets the loops iterate over a possibly absent JSON array as if it were empty.
	 */
	private JsonArray checkIfNull(JsonArray arr) {
		if (arr == null)
			return new JsonArray();
		return arr;
	}

	/**
	 * Sends an authenticated GET to the fixed base URL plus url and returns the array under elem
	 * from the JSON reply, or an empty array if that key is absent.
	 */
	private JsonArray callAPIpurecloud(String url, String token, String elem) throws IOException, Exception {
		JsonArray result = new JsonArray();
		String urlBase = "https://api.mypurecloud.ie/";

		CloseableHttpClient client = HttpClientBuilder.create().build();
		try {
		HttpGet request = new HttpGet(urlBase + url);

		request.setHeader("Content-Type", "application/json");
		request.setHeader("Authorization", "Bearer " + token);

		HttpResponse execute = client.execute(request);
		// Only status 200 is accepted; any other code drains the body and raises an Exception
		// carrying the code.
		if (execute.getStatusLine().getStatusCode() == 200) {
			String responseStr = EntityUtils.toString(execute.getEntity());
			JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
			result = jo.getAsJsonArray(elem);
			if (result == null)
				return new JsonArray();
			return result;
		}
		EntityUtils.consume(execute.getEntity());
		throw new Exception(RT_SIN_REP_009.class.getName() + " - API Exception callAPIpurecloud status code "
				+ execute.getStatusLine().getStatusCode());
		} finally {
			// Closing in finally frees the client on every path, including the throw above.
			client.close();
		}
	}
}
