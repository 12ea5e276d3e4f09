/*
 * Builds the list of users who belong to one fixed group by reading every user from the users REST
 * API, page by page, with a bearer token. getData gathers all pages through callAPIpurecloud. It
 * then maps each user to a row with id, name, email, area and a joined skill list, and keeps only
 * rows whose area is non-empty. checkIfNull lets the loops treat absent arrays as empty. A non-200
 * reply aborts the whole read, while a user with a missing field is dropped on its own.
 */
package com.obdelia.purecloud.monetica.performance;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

public class MON_UsersInfo {
	
	/**
	 * Group id compared against each user's groups; a match sets the area to MONETICA.
	 */
	private final String MONETICA = "22453d9b-11c0-4b30-b7a7-bd510be5cf5c";
	
	public MON_UsersInfo_Table getData(String token) throws Exception
	{
		
		MON_UsersInfo_Table result = new MON_UsersInfo_Table();
		
		// Pages of at most 10000 users are read until an empty one.
		String api = "api/v2/users?pageSize=10000&expand=routingStatus%2Cpresence%2Cgroups%2Cskills";
		JsonArray entities1 = new JsonArray();
		// The loop stops on the first empty page, so with 23,000 users it fetches pages 1 to 3 and
		// stops after the empty page 4. A non-200 status throws out of getData instead.
		for (int userPage = 1; ; userPage++) {
			JsonArray usersPage = callAPIpurecloud(api + "&pageNumber=" + userPage, token, "entities");
			if (usersPage == null || usersPage.size() == 0) break;
			entities1.addAll(usersPage);
		}

		for (JsonElement e1 : checkIfNull(entities1))
		{			
			try
			{
				MON_UsersInfo_Row row = new MON_UsersInfo_Row();
				// Gson returns null for an absent member, so a missing id, name or email raises a
				// NullPointerException that the catch below turns into a skipped user.
				row.setId(e1.getAsJsonObject().get("id").getAsString());
				row.setAgentName(e1.getAsJsonObject().get("name").getAsString());
				row.setEmail(e1.getAsJsonObject().get("email").getAsString());
	            JsonArray groups = e1.getAsJsonObject().getAsJsonArray("groups");
	            for (JsonElement group : checkIfNull(groups)) 
	            {
	            	String groupId = group.getAsJsonObject().get("id").getAsString();
	            	
	            	if (groupId.equals(MONETICA))
	            		row.setArea("MONETICA");
	            }	
	            
	            JsonArray skills = e1.getAsJsonObject().getAsJsonArray("skills");
	            List<String> skillList = new ArrayList<String>();
	            for (JsonElement skill : checkIfNull(skills)) 
	            {
	            	String str = skill.getAsJsonObject().get("name").getAsString();
	            	skillList.add(str);
	            }	
	            // Skill names are joined with " ; ", so skills A and B give "A ; B", and no skills
	            // give an empty string.
	            row.setSkills(String.join(" ; ", skillList));
	            
	            // Only the group match above assigns an area here, so only users of that group are
	            // kept.
	            if (!row.getArea().isEmpty())
	            {
	            	result.add(row);
	            }
			}
			catch (Exception e)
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
     * Sends one GET with a fresh client that is closed after the call. A 200 reply yields the
     * named top-level array, or an empty array when that member is absent.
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
            // Any status other than 200, including other 2xx codes, throws with the class name and
            // the code.
            throw new Exception(MON_UsersInfo.class.getName() + " - API Exception callAPIpurecloud status code " + execute.getStatusLine().getStatusCode());
        }
        }
    }
}
