/*
 * Builds a live status snapshot for the agents that BT_UsersInfo selects. getData first takes
 * their ids and names, then maps each presence definition id to its en_US label. It then pages
 * through all users again with routing status, presence and skills expanded. For each selected
 * agent it derives a status, a substatus and the seconds spent in that state, and adds a joined
 * skill list. With no selected agents it returns an empty table before any further request is
 * made.
 */
package com.obdelia.purecloud.bt.performance;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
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

public class RT_BT_REP_001 {

	public RT_BT_REP_001_Table getData(String tenant, String token) throws Exception {
		
		List<String> agentsId = new ArrayList<String>();
		// agentsId drives the membership test below, and agents supplies each row's name, so names
		// come from BT_UsersInfo and not from the second user read.
		Map<String, String> agents = new HashMap<String, String>();
		BT_UsersInfo usersInfo = new BT_UsersInfo();
		BT_UsersInfo_Table users = usersInfo.getData(token);
		for(BT_UsersInfo_Row user : users){
			agentsId.add(user.getId());
			agents.put(user.getId(), user.getAgentName());
		}
		if(agentsId.isEmpty()) return new RT_BT_REP_001_Table();
		
		Map<String, String> statusList = new HashMap<String, String>();
		RT_BT_REP_001_Table result = new RT_BT_REP_001_Table();
		
		String api2 = "api/v2/presencedefinitions";
		// Presence ids map to their en_US label. The exact labels "Offline" and "On Queue" decide
		// the branches further down, and entries with an empty id or label are left out.
		JsonArray entities2 = callAPIpurecloud(api2, token, "entities");
		for(JsonElement e1 : checkIfNull(entities2)){
			String id = e1.getAsJsonObject().get("id").getAsString();
			String name = e1.getAsJsonObject().get("languageLabels").getAsJsonObject().get("en_US").getAsString();
			if(!id.isEmpty() && !name.isEmpty()) statusList.put(id, name);
		}

		// Paged the same way as in BT_UsersInfo. Here %2C%20 encodes a comma followed by a space
		// between the expand values.
		String api1 = "api/v2/users?pageSize=10000&expand=routingStatus%2C%20presence%2C%20skills";
		JsonArray entities1 = new JsonArray();
		for (int userPage = 1; ; userPage++) {
			JsonArray usersPage = callAPIpurecloud(api1 + "&pageNumber=" + userPage, token, "entities");
			if (usersPage == null || usersPage.size() == 0) break;
			entities1.addAll(usersPage);
		}
		for(JsonElement e1 : checkIfNull(entities1)){
			// An exception for one user drops only that user. For example, a presence id absent
			// from statusList gives a null label, and the equals call on it throws.
			try{
				String userId = e1.getAsJsonObject().get("id").getAsString();
				if(agentsId.contains(userId)){
					RT_BT_REP_001_Row row = new RT_BT_REP_001_Row();
					row.setId(userId);
					row.setAgentName(agents.get(userId));
					// These defaults stay when no branch below matches, that is, a routing status
					// other than OFF_QUEUE with a presence label other than "On Queue". In that
					// case statustime is not set.
					row.setSubstatus("Offline");
					row.setStatus("OFF_QUEUE");
					String status = e1.getAsJsonObject().get("routingStatus").getAsJsonObject().get("status").getAsString();
					String presenceDefinitionId = e1.getAsJsonObject().get("presence").getAsJsonObject().get("presenceDefinition").getAsJsonObject().get("id").getAsString();
					if(status.equals("OFF_QUEUE") && statusList.get(presenceDefinitionId).equals("Offline")){
						row.setStatus(status);
						row.setSubstatus(statusList.get(presenceDefinitionId));
						row.setStatustime(0);
					}
					else if(status.equals("OFF_QUEUE") && !statusList.get(presenceDefinitionId).equals("Offline")){
						row.setStatus(status);
						row.setSubstatus(statusList.get(presenceDefinitionId));
						String modifiedDate = e1.getAsJsonObject().get("presence").getAsJsonObject().get("modifiedDate").getAsString();
						// The quoted 'Z' is matched as a literal, so the string is parsed in the
						// JVM default zone. plusHours(Utils.getTimeZoneDiff()) shifts the result
						// before its difference to now is taken.
						DateTime dt = new DateTime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").parse(modifiedDate).getTime()).plusHours(Utils.getTimeZoneDiff());
						// The elapsed ms stay a long and are cast to int only after diff/1000 gives
						// seconds, e.g. 95000 ms becomes 95.
						long diff = System.currentTimeMillis() - dt.getMillis();
						row.setStatustime((int)(diff/1000));
					}
					else if(!status.equals("OFF_QUEUE") && statusList.get(presenceDefinitionId).equals("On Queue")){
						row.setStatus(statusList.get(presenceDefinitionId));
						row.setSubstatus(status);
						String startTime = e1.getAsJsonObject().get("routingStatus").getAsJsonObject().get("startTime").getAsString();
						DateTime dt = new DateTime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").parse(startTime).getTime()).plusHours(Utils.getTimeZoneDiff());
						long diff = System.currentTimeMillis() - dt.getMillis();
						row.setStatustime((int)(diff/1000));
					}
					JsonArray skills = e1.getAsJsonObject().getAsJsonArray("skills");
					List<String> skillList = new ArrayList<String>();
					for(JsonElement skill : checkIfNull(skills)){
						String str = skill.getAsJsonObject().get("name").getAsString();
						skillList.add(str);
					}
					// Same " ; " join as in BT_UsersInfo. This applies to every matched agent,
					// whichever status branch was taken.
					row.setSkill(String.join(" ; ", skillList));
					result.add(row);
				}
			}catch(Exception e){
			}
		}
		return result;
	}

	/**
	 * Null becomes an empty array, so absent entities or skills fields produce no rows or skills
	 * rather than an exception.
	 */
	private JsonArray checkIfNull(JsonArray arr){
		if(arr == null){
			return new JsonArray();
		}
		return arr;
	}

	/**
	 * Single GET with the bearer token that returns the array under elem, or an empty one if the
	 * key is absent, and throws on any status but 200. The try-with-resources closes the client on
	 * every path.
	 */
	private JsonArray callAPIpurecloud(String url, String token, String elem) throws IOException, Exception{

		JsonArray result = new JsonArray();

		String urlBase = "https://api.mypurecloud.ie/";

		try(CloseableHttpClient client = HttpClientBuilder.create().build()){
		HttpGet request = new HttpGet(urlBase + url);
		request.setHeader("Content-Type","application/json");
		request.setHeader("Authorization", "Bearer " + token);
		HttpResponse execute = client.execute(request);
		if(execute.getStatusLine().getStatusCode()==200){
			String responseStr = EntityUtils.toString(execute.getEntity());
			JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
			result = jo.getAsJsonArray(elem);
			if(result == null) result = new JsonArray(); 
			return result;
		}
		else{
			throw new Exception(RT_BT_REP_001.class.getName() + " - API Exception callAPIpurecloud status code " + execute.getStatusLine().getStatusCode());
		}
		}
	}

}
