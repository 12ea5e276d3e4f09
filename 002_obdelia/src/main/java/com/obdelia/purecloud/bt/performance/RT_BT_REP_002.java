/*
 * Computes per-agent totals for the agents that BT_UsersInfo selects. getData seeds the table with
 * one row per agent. It then posts a user-aggregates query for presence time and a
 * conversation-aggregates query for talk and alert metrics, both over the interval from
 * getFormattedInterval and filtered to those agent ids. Each result is matched to its row by
 * userId and written through the setters, and agents without results keep zero values. No catch
 * surrounds the result parsing, so a malformed result aborts the whole call.
 */
package com.obdelia.purecloud.bt.performance;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obdelia.purecloud.client.IntervalBoundariesStatica;
import com.obdelia.purecloud.client.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.joda.time.DateTime;

public class RT_BT_REP_002 {

	public RT_BT_REP_002_Table getData(String tenant, String token) throws Exception {

		List<String> agentsId = new ArrayList<String>();
		Map<String, String> agents = new HashMap<String, String>();
		// Rows are created here in user order and are the only rows returned. Query results whose
		// userId is not in the table are ignored.
		RT_BT_REP_002_Table table = new RT_BT_REP_002_Table();

		BT_UsersInfo usersInfo = new BT_UsersInfo();
		BT_UsersInfo_Table users = usersInfo.getData(token);
		for(BT_UsersInfo_Row user : users){
			RT_BT_REP_002_Row row = new RT_BT_REP_002_Row();
			agentsId.add(user.getId());
			agents.put(user.getId(), user.getAgentName());
			row.setAgentId(user.getId());
			row.setAgente(user.getAgentName());
			table.add(row);
		}
		// With no agents, the method returns before either query body is built or posted.
		if(agentsId.isEmpty()) return new RT_BT_REP_002_Table();

		String api3 = "api/v2/analytics/users/aggregates/query";
		String body = getBodyAPI3(agentsId);
		JsonArray res3 = callAPIpurecloudPOST(api3, token, body, "results");
		// Both queries group by userId, so each result belongs to one agent, and that agent's
		// totals start from zero here.
		for(JsonElement e3 : checkIfNull(res3)){
			int totLogin = 0;
			int totCoda = 0;
			int totFuoriCoda = 0;

			String agentId = e3.getAsJsonObject().get("group").getAsJsonObject().get("userId").getAsString();		

			JsonArray datas = e3.getAsJsonObject().getAsJsonArray("data");
			for(JsonElement data : checkIfNull(datas)){
				JsonArray metrics = data.getAsJsonObject().getAsJsonArray("metrics");
				for(JsonElement metric : checkIfNull(metrics)){
					// Presence qualifiers split three ways: every non-OFFLINE sum counts as login,
					// ON_QUEUE also counts as queue, and the rest count as off-queue, so totLogin
					// equals totCoda plus totFuoriCoda. For example, ON_QUEUE 60000, one other
					// qualifier 30000 and OFFLINE 10000 give 90000, 60000 and 30000.
					if(metric.getAsJsonObject().get("metric").getAsString().equals("tSystemPresence")){
						String qualifier = metric.getAsJsonObject().get("qualifier").getAsString();
						if(!qualifier.equals("OFFLINE")) totLogin += metric.getAsJsonObject().get("stats").getAsJsonObject().get("sum").getAsLong();
						if(qualifier.equals("ON_QUEUE")) totCoda += metric.getAsJsonObject().get("stats").getAsJsonObject().get("sum").getAsLong();
						if(!qualifier.equals("ON_QUEUE") && !qualifier.equals("OFFLINE")) totFuoriCoda += metric.getAsJsonObject().get("stats").getAsJsonObject().get("sum").getAsLong();
					}
				}
			}
			// Linear search for the row with this agentId. Values are divided by 1000 when stored,
			// so the example above becomes 90, 60 and 30.
			for(int i=0; i<table.size(); i++){
				if(table.get(i).getAgentId().equals(agentId)){
					table.get(i).setTotLogin(totLogin/1000);
					table.get(i).setTotCoda(totCoda/1000);
					table.get(i).setTotFuoriCoda(totFuoriCoda/1000);
					break;
				}
			}
		}
		
		String api4 = "api/v2/analytics/conversations/aggregates/query";
		body = getBodyAPI4(agentsId);
		JsonArray res4 = callAPIpurecloudPOST(api4, token, body, "results");
		for(JsonElement e4 : checkIfNull(res4)){
			int totConv = 0;
			int avgConv = 0;
			int chRic = 0;
			int chGes = 0;
			
			String agentId = e4.getAsJsonObject().get("group").getAsJsonObject().get("userId").getAsString();		
			
			JsonArray datas = e4.getAsJsonObject().getAsJsonArray("data");
			for(JsonElement data : checkIfNull(datas)){
				JsonArray metrics = data.getAsJsonObject().getAsJsonArray("metrics");
				for(JsonElement metric : checkIfNull(metrics)){
					// tTalkComplete adds its sum to the talk total, sum/count to the average and
					// count to handled calls. tAlert adds its count to received calls, and any
					// other metric is ignored. For example, a sum of 300000 over a count of 3 adds
					// 300000, 100000 and 3.
					switch(metric.getAsJsonObject().get("metric").getAsString()){
						case "tTalkComplete" :
							long sum = metric.getAsJsonObject().get("stats").getAsJsonObject().get("sum").getAsLong();
							long count = metric.getAsJsonObject().get("stats").getAsJsonObject().get("count").getAsLong();
							totConv += sum;
							avgConv += (sum/count);
							chGes += count;
							break;
						case "tAlert" :
							chRic += metric.getAsJsonObject().get("stats").getAsJsonObject().get("count").getAsLong();
							break;
					}
				}
			}
			for(int i=0; i<table.size(); i++){
				if(table.get(i).getAgentId().equals(agentId)){
					// Time values are divided by 1000, so the example gives 300 and 100. The call
					// counts are stored as they are.
					table.get(i).setTmpTotConv(totConv/1000);
					table.get(i).setTmpMedioConv(avgConv/1000);
					table.get(i).setChRicevute(chRic);
					table.get(i).setChGestite(chGes);
					break;
				}
			}
		}

		return table;
	}

	private JsonArray checkIfNull(JsonArray arr){
		if(arr == null){
			return new JsonArray();
		}
		return arr;
	}

	/**
	 * GET counterpart of callAPIpurecloudPOST, with the same 200 check and the same empty-array
	 * fallback.
	 */
	private JsonArray callAPIpurecloudGET(String url, String token, String elem) throws IOException, Exception{

		JsonArray result = new JsonArray();

		String urlBase = "https://api.mypurecloud.ie/";

		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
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
			throw new Exception(RT_BT_REP_002.class.getName() + " - API Exception callAPIpurecloudGET status code " + execute.getStatusLine().getStatusCode());
		}
		}
	}

	/**
	 * Posts body as the request entity with a JSON content type and the bearer token. Returns the
	 * array under elem of the top-level response object, or an empty one if the key is absent.
	 */
	private JsonArray callAPIpurecloudPOST(String url, String token, String body, String elem) throws IOException, Exception{

		JsonArray result = new JsonArray();

		String urlBase = "https://api.mypurecloud.ie/";

		CloseableHttpClient client = HttpClientBuilder.create().build();
		try{
		HttpPost request = new HttpPost(urlBase + url);
		request.addHeader("Content-Type", "application/json");
		request.addHeader("Authorization", "Bearer " + token);
		request.setEntity(new StringEntity(body));
		HttpResponse execute = client.execute(request);
		if(execute.getStatusLine().getStatusCode()==200){
			String responseStr = EntityUtils.toString(execute.getEntity());
			JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
			result = jo.getAsJsonArray(elem);
			if(result == null) result = new JsonArray();
			return result;
		}
		else{
			// The error entity is consumed before throwing so the connection is released. The
			// finally block then closes the client.
			EntityUtils.consume(execute.getEntity());
			throw new Exception(RT_BT_REP_002.class.getName() + " - API Exception callAPIpurecloudPOST status code " + execute.getStatusLine().getStatusCode());
		}
		}
		finally{
			client.close();
		}
	}

	/**
	 * Builds the users-aggregates query: one userId dimension predicate per id, joined under an
	 * "or" filter and grouped by userId, asking only for tSystemPresence over
	 * getFormattedInterval.
	 */
	private String getBodyAPI3(List<String> usersId) {
		String predicates = "";
		for(int i=0; i<usersId.size(); i++){
			predicates += "{   " +
	        "\"type\": \"dimension\",   " +
	        "\"dimension\": \"userId\",   " +
	        "\"operator\": \"matches\",   " +
	        "\"value\": \"" + usersId.get(i) + "\"   " +
	        "} ";
			// A separator follows every predicate but the last, so ids a, b, c give "{a} , {b} ,
			// {c} ", and a single id gets none.
			if(usersId.size()>1 && i!=usersId.size()-1) predicates += ", ";
		}

		String body = "{ " +
		"\"interval\": \"" + getFormattedInterval() + "\", " + 
		" \"groupBy\": [       \"userId\"   ], " +
		" \"filter\": {       " +
		"\"type\": \"or\",       " +
		"\"predicates\": [ " + 
		predicates + 
		"      ]  }, " +
		" \"metrics\": [       " +
		"\"tSystemPresence\"  ] }";

		return body;
	}

	/**
	 * Conversation query: the "or" over user ids sits in a clause, combined under "and" with fixed
	 * predicates requiring interactionType contactCenter, mediaType voice and the given dnis. It
	 * asks for tTalkComplete and tAlert, grouped by userId.
	 */
	private String getBodyAPI4(List<String> users) {
		String predicates = "";
		for(int i=0; i<users.size(); i++){
			predicates += "{   " +
	        "\"type\": \"dimension\",   " +
	        "\"dimension\": \"userId\",   " +
	        "\"operator\": \"matches\",   " +
	        "\"value\": \"" + users.get(i) + "\"   " +
	        "} ";
			if(users.size()>1 && i!=users.size()-1) predicates += ", ";
		}

		String body = "{" +
				"  \"interval\": \"" + getFormattedInterval() + "\"," + 
				"  \"groupBy\": [" + 
				"   \"userId\"" + 
				"  ]," + 
				"  \"filter\": {" + 
				"   \"type\": \"and\"," + 
				"   \"clauses\": [" + 
				"    {" + 
				"     \"type\": \"or\"," + 
				"     \"predicates\": [ " +
				predicates + 
				"    ]" + 
				"    }" + 
				"   ]," + 
				"   \"predicates\": [" + 
				"    {" + 
				"     \"type\": \"dimension\"," + 
				"     \"dimension\": \"interactionType\"," + 
				"     \"operator\": \"matches\"," + 
				"     \"value\": \"contactCenter\"" + 
				"    }," + 
				"    {" + 
				"     \"type\": \"dimension\"," + 
				"     \"dimension\": \"mediaType\"," + 
				"     \"operator\": \"matches\"," + 
				"     \"value\": \"voice\"" + 
				"    }," +
				"    {" +
				"    \"type\": \"dimension\"," + 
				"    \"dimension\": \"dnis\"," + 
				"    \"operator\": \"matches\"," + 
				"    \"value\": \"tel:+390000000000\"" + 
				"   }" +
				"  ]" + 
				"  }," + 
				"  \"views\": []," + 
				"  \"metrics\": [" + 
				"  \"tTalkComplete\"," + 
				"  \"tAlert\"" + 
				" ]" + 
				"  }";

		return body;

	}
	
	/**
	 * Returns "start/end" in the pattern below. Start is
	 * IntervalBoundariesStatica.getStartOfDay(now) and end is the current time, and each is moved
	 * back by Utils.getTimeZoneDiff() hours, the opposite of the plusHours shift RT_BT_REP_001
	 * applies after parsing.
	 */
	private String getFormattedInterval() {
		String formattedInterval = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		DateTime startDate = IntervalBoundariesStatica.getStartOfDay(DateTime.now()).minusHours(Utils.getTimeZoneDiff());
		DateTime endDate = DateTime.now().minusHours(Utils.getTimeZoneDiff());
		// The inner concat builds "/" followed by end first, and that string is then appended to
		// start.
		formattedInterval = sdf.format(new Date(startDate.getMillis())).concat("/"
				.concat(sdf.format(new Date(endDate.getMillis()))));
		return formattedInterval;
	}

}
