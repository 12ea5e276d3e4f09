/*
 * Fetches every user from the cloud API page by page with a bearer token and returns the users who
 * belong to one fixed group as rows holding id, name, email, area and joined skill names. getData
 * drives the work, calling callAPIpurecloud once per page to get that page's "entities" array.
 * checkIfNull turns null arrays into empty ones, so the loops over them simply run zero times. A
 * non-200 status on any page throws and aborts the whole fetch, while a parsing error inside one
 * user only drops that user.
 */
package com.obdelia.purecloud.sigla.performance;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

public class SIG_UsersInfo {
	/**
	 * Each group id on each user is compared against this value, and a match sets the user's area.
	 */
	private final String SIGLA = "af5b7a33-fd6d-41a8-afe4-4c5ba50c6233";
	
	public SIG_UsersInfo_Table getData(String token) throws Exception {
		SIG_UsersInfo_Table result = new SIG_UsersInfo_Table();
		
		// Pages are read until an empty one.
		String api = "api/v2/users?pageSize=10000&expand=routingStatus%2Cpresence%2Cgroups%2Cskills";
		JsonArray entities1 = new JsonArray();
		// Paging stops at the first null or empty page. For example, 2 users fit on page 1, page 2
		// comes back empty, and the loop ends after two requests.
		for (int userPage = 1; ; userPage++) {
			JsonArray usersPage = callAPIpurecloud(api + "&pageNumber=" + userPage, token,"entities");
			if (usersPage == null || usersPage.size() == 0) break;
			entities1.addAll(usersPage);
		}
		
		for(JsonElement e1 : checkIfNull(entities1)){
			try {
				SIG_UsersInfo_Row row = new SIG_UsersInfo_Row();
				
				// Gson returns null for an absent member, so a user missing id, name or email
				// fails with an exception here and is skipped.
				row.setId(e1.getAsJsonObject().get("id").getAsString());
				row.setAgentName(e1.getAsJsonObject().get("name").getAsString());
				row.setEmail(e1.getAsJsonObject().get("email").getAsString());
				
				JsonArray groups = e1.getAsJsonObject().getAsJsonArray("groups");
				for(JsonElement group : checkIfNull(groups)){
					String groupId = group.getAsJsonObject().get("id").getAsString();
					if(groupId.equals(SIGLA)){
						row.setArea("SIGLA CREDIT");
					}
				}
				
				JsonArray skills = e1.getAsJsonObject().getAsJsonArray("skills");			
				List<String> skillList = new ArrayList<String>();
				for(JsonElement skill : checkIfNull(skills)){
					String str = skill.getAsJsonObject().get("name").getAsString();
					skillList.add(str);
				}
				
				// Skill names are joined with " ; " in API order, and a user with no skills gets
				// an empty string.
				row.setSkills(String.join(" ; ", skillList));
				
				// Only rows whose area is non-empty are returned, and an exception raised by this
				// check also lands in the catch and skips the user.
				if(!row.getArea().isEmpty()){
					result.add(row);
				}
				
			}catch(Exception e){
				// user skipped
			}
		}
		
		return result;
	}
	
	private JsonArray checkIfNull(JsonArray arr){
		if(arr == null){
			return new JsonArray();
		}else{
			return arr;
		}
	}
	
	private JsonArray callAPIpurecloud(String url, String token, String elem) throws IOException, Exception{
		JsonArray result = new JsonArray();
		String urlBase = "https://api.mypurecloud.de/";

		// A new client is opened and closed for each page request.
		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
        HttpGet request = new HttpGet(urlBase + url);
        request.setHeader("Content-Type", "application/json");
        request.setHeader("Authorization", "Bearer " + token);

        HttpResponse execute = client.execute(request);
        
        if (execute.getStatusLine().getStatusCode() == 200) {
			String responseStr = EntityUtils.toString(execute.getEntity(), Consts.UTF_8);
			JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
			// An absent member yields null, which is turned into an empty array so the paging loop
			// ends.
			result = jo.getAsJsonArray(elem);
			
			if(result == null) return new JsonArray();
			      
			return result;
		}else {
			throw new Exception(SIG_UsersInfo.class.getName() + " - API Exception callAPIpurecloud status code " + execute.getStatusLine().getStatusCode());
		}
		}
	}
}
