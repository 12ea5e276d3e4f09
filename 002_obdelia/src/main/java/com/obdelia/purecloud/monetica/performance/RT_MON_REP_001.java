/*
 * Builds a real-time status table for the users of the group found by MON_UsersInfo. getData first
 * maps presence definition ids to their en_US labels. It then rereads all users with routing
 * status and presence, and for each group member fills status, substatus, seconds in the current
 * state and joined skills. The presence label and the routing status together choose which of
 * three cases sets these fields. HTTP calls go through callAPIpurecloud, which throws on any
 * non-200 reply.
 */
package com.obdelia.purecloud.monetica.performance;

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

public class RT_MON_REP_001 {
	
	public RT_MON_REP_001_Table getData(String token) throws Exception
	{
		List<String> agentsId = new ArrayList<String>();
		Map<String, String> agents = new HashMap<String, String>();

		MON_UsersInfo usersInfo = new MON_UsersInfo();
		MON_UsersInfo_Table users = usersInfo.getData(token);
		for (MON_UsersInfo_Row user : users)
		{
			agentsId.add(user.getId());
			agents.put(user.getId(), user.getAgentName());
		}		

		// With no group members, no further calls are made and an empty table is returned.
		if (agentsId.isEmpty())
			return new RT_MON_REP_001_Table();
		
		Map<String, String> statusList = new HashMap<String, String>();
		RT_MON_REP_001_Table result = new RT_MON_REP_001_Table();
		
		String api2 = "api/v2/presencedefinitions";
		JsonArray entities2 = callAPIpurecloud(api2, token, "entities");

		// This loop is outside any try, so a definition without an en_US label throws out of
		// getData.
		for (JsonElement e1 : checkIfNull(entities2))
		{
			String id = e1.getAsJsonObject().get("id").getAsString();		
			String name = e1.getAsJsonObject().get("languageLabels").getAsJsonObject().get("en_US").getAsString();
			
			if (!id.isEmpty() && !name.isEmpty())
				statusList.put(id, name);
		}

		// Same paging as in MON_UsersInfo, but %2C%20 separates the expand values with a comma and
		// a space, and groups are not expanded.
		String api1 = "api/v2/users?pageSize=10000&expand=routingStatus%2C%20presence%2C%20skills";
		JsonArray entities1 = new JsonArray();
		for (int userPage = 1; ; userPage++) {
			JsonArray usersPage = callAPIpurecloud(api1 + "&pageNumber=" + userPage, token, "entities");
			if (usersPage == null || usersPage.size() == 0) break;
			entities1.addAll(usersPage);
		}

		for (JsonElement e1 : checkIfNull(entities1))
		{	
			try
			{
				String userId = e1.getAsJsonObject().get("id").getAsString();
				
				// List lookup, so the check is linear in the number of group members for each user
				// read.
				if (agentsId.contains(userId))
				{
					RT_MON_REP_001_Row row = new RT_MON_REP_001_Row();
					row.setId(userId);
					row.setAgentName(agents.get(userId));
					// These defaults are kept when no branch below matches, for example a routing
					// status other than OFF_QUEUE with a presence label other than On Queue;
					// statustime is then left unset.
					row.setSubstatus("Offline");
					row.setStatus("OFF_QUEUE");
					
		            String status = e1.getAsJsonObject().get("routingStatus").getAsJsonObject().get("status").getAsString();
		            String presenceDefinitionId = e1.getAsJsonObject().get("presence").getAsJsonObject().get("presenceDefinition").getAsJsonObject().get("id").getAsString();
		            
		            // A presence id missing from statusList makes get return null and equals
		            // throw, which skips the user through the catch.
		            if (status.equals("OFF_QUEUE") && statusList.get(presenceDefinitionId).equals("Offline"))
		            {
			            row.setStatus(status);
		            	row.setSubstatus(statusList.get(presenceDefinitionId));
			            // Offline users get no elapsed time.
			            row.setStatustime(0);
		            }
		            else if (status.equals("OFF_QUEUE") && !statusList.get(presenceDefinitionId).equals("Offline"))
		            {
		            	row.setStatus(status);
		            	row.setSubstatus(statusList.get(presenceDefinitionId));
			            String modifiedDate = e1.getAsJsonObject().get("presence").getAsJsonObject().get("modifiedDate").getAsString();
			            // The pattern treats Z as a literal, so the text is read in the JVM
			            // default time zone and then shifted by the Utils.getTimeZoneDiff() hours
			            // before the elapsed time is taken.
			            DateTime dt = new DateTime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").parse(modifiedDate).getTime())
	        					.plusHours(Utils.getTimeZoneDiff());
				        // The difference is held in milliseconds as a long. For example,
				        // 90,500 ms gives a statustime of 90 seconds.
				        long diff = System.currentTimeMillis() - dt.getMillis();
	        			row.setStatustime((int)(diff/1000));
		            }
		            else if (!status.equals("OFF_QUEUE") && statusList.get(presenceDefinitionId).equals("On Queue"))
		            {
		            	// Here the fields swap roles: status takes the presence label and
		            	// substatus takes the routing status.
		            	row.setStatus(statusList.get(presenceDefinitionId));
		            	row.setSubstatus(status);
			            // Elapsed time counts from the routing status start rather than the
			            // presence change; 300,000 ms since the shifted start gives 300.
			            String startTime = e1.getAsJsonObject().get("routingStatus").getAsJsonObject().get("startTime").getAsString();
			            DateTime dt = new DateTime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").parse(startTime).getTime())
	        					.plusHours(Utils.getTimeZoneDiff());
				        long diff = System.currentTimeMillis() - dt.getMillis();
	        			row.setStatustime((int)(diff/1000));
		            }
					
		            JsonArray skills = e1.getAsJsonObject().getAsJsonArray("skills");
		            List<String> skillList = new ArrayList<String>();
		            for (JsonElement skill : checkIfNull(skills)) 
		            {
		            	String str = skill.getAsJsonObject().get("name").getAsString();
		            	skillList.add(str);
		            }	
		            // Skill names are joined with " ; " as in MON_UsersInfo.
		            row.setSkill(String.join(" ; ", skillList));
		            
		            result.add(row);
				}
			}
			catch(Exception e)
			{
				// users with incomplete data are skipped
			}
        }
		
		return result;
	}
	
    private JsonArray checkIfNull(JsonArray arr) 
    {
        if (arr == null) {
            return new JsonArray();
        } else {
            return arr;
        }
    }
	
    /**
     * Same GET helper as in MON_UsersInfo: a fresh client per call, the named array or an empty
     * one on 200, and an exception naming this class otherwise.
     */
    private JsonArray callAPIpurecloud(String url, String token, String elem) throws IOException, Exception
    {
        JsonArray result = new JsonArray();
        
        String urlBase = "https://api.mypurecloud.ie/";
        try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
        HttpGet request = new HttpGet(urlBase + url);
        request.setHeader("Content-Type", "application/json");
        request.setHeader("Authorization", "Bearer " + token);
        HttpResponse execute = client.execute(request);
        if (execute.getStatusLine().getStatusCode() == 200) 
        {
            String responseStr = EntityUtils.toString(execute.getEntity());
            JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
            result = jo.getAsJsonArray(elem);
            if (result == null)
            	return new JsonArray();
            else
            	return result;
        } 
        else 
        {
            throw new Exception(RT_MON_REP_001.class.getName() + " - API Exception callAPIpurecloud status code " + execute.getStatusLine().getStatusCode());
        }
        }
    }
}
