/*
 * Fetches all users from the REST API with routing status, presence, groups and skills expanded,
 * and keeps only members of the CRA_Brendola group. getData pages through callAPIpurecloud until a
 * page comes back empty. It then turns each user into a BT_UsersInfo_Row with id, name, email,
 * area and a joined skill list. RT_BT_REP_001 and RT_BT_REP_002 call getData first to decide which
 * agents they report on.
 */
package com.obdelia.purecloud.bt.performance;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

public class BT_UsersInfo {
	
	/**
	 * Group id tested against every group of every user. A match is the only thing that sets an
	 * area, so users outside this group get no area from this class.
	 */
	private final String CRA_Brendola = "d92b6f4b-5447-4162-b8cd-2834d923765e";
	
	public BT_UsersInfo_Table getData(String token) throws Exception{
		
		BT_UsersInfo_Table result = new BT_UsersInfo_Table();
		
		String api = "api/v2/users?pageSize=10000&expand=routingStatus%2Cpresence%2Cgroups%2Cskills";
		// Pages are read until an empty one. %2C is an encoded comma in the expand list.
		JsonArray entities1 = new JsonArray();
		for (int userPage = 1; ; userPage++) {
			JsonArray usersPage = callAPIpurecloud(api + "&pageNumber=" + userPage, token, "entities");
			if (usersPage == null || usersPage.size() == 0) break;
			entities1.addAll(usersPage);
		}
		// A user without id, name or email makes the field access throw. The empty catch below
		// then drops only that user, and the loop goes on with the next one.
		for(JsonElement e1 : checkIfNull(entities1)){
			try{
				BT_UsersInfo_Row row = new BT_UsersInfo_Row();
				row.setId(e1.getAsJsonObject().get("id").getAsString());
				row.setAgentName(e1.getAsJsonObject().get("name").getAsString());
				row.setEmail(e1.getAsJsonObject().get("email").getAsString());
				JsonArray groups = e1.getAsJsonObject().getAsJsonArray("groups");
				for(JsonElement group : checkIfNull(groups)){
					String groupId = group.getAsJsonObject().get("id").getAsString();
					if(groupId.equals(CRA_Brendola)) row.setArea("CRA BRENDOLA");
				}
				JsonArray skills = e1.getAsJsonObject().getAsJsonArray("skills");
				List<String> skillList = new ArrayList<String>();
				for(JsonElement skill : checkIfNull(skills)){
					String str = skill.getAsJsonObject().get("name").getAsString();
					skillList.add(str);
				}
				// Only rows with a non-empty area reach the table. Skill names are joined with " ;
				// ", so skills A and B give "A ; B", and no skills give an empty string.
				if(!row.getArea().isEmpty()){
					row.setSkills(String.join(" ; ", skillList));
					result.add(row);
				}
			}catch(Exception e){
			}
		}
		return result;
	}
	
	/**
	 * Returns an empty array for null, so a loop over an absent JSON field runs zero times instead
	 * of throwing.
	 */
	private JsonArray checkIfNull(JsonArray arr){
		if(arr == null){
			return new JsonArray();
		}
		return arr;
	}
	
	/**
	 * Sends one GET with the bearer token and returns the array under key elem of the top-level
	 * JSON object. Any status other than 200 throws with that code, and the finally block closes
	 * the client on both paths.
	 */
	private JsonArray callAPIpurecloud(String url, String token, String elem) throws IOException, Exception{
		
		JsonArray result = new JsonArray();
		
		String urlBase = "https://api.mypurecloud.ie/";
		
		CloseableHttpClient client = HttpClientBuilder.create().build();
		try{
		HttpGet request = new HttpGet(urlBase + url);
		request.setHeader("Content-Type","application/json");
		request.setHeader("Authorization", "Bearer " + token);
		HttpResponse execute = client.execute(request);
		if(execute.getStatusLine().getStatusCode()==200){
			String responseStr = EntityUtils.toString(execute.getEntity());
			JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
			result = jo.getAsJsonArray(elem);
			// A missing key yields an empty array, which is also what ends the paging loop in
			// getData.
			if(result == null) result = new JsonArray(); 
			return result;
		}
		else{
			throw new Exception(BT_UsersInfo.class.getName() + " - API Exception callAPIpurecloud status code " + execute.getStatusLine().getStatusCode());
		}
		}finally{
			client.close();
		}
	}

}
