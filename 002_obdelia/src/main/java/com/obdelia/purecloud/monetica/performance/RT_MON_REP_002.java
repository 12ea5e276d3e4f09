/*
 * Builds today's per-agent totals for the users of the group found by MON_UsersInfo. getData first
 * creates one zeroed row per member, then runs two aggregate queries, both grouped by user over
 * the interval from getFormattedInterval. The user query on tSystemPresence fills login, on-queue
 * and off-queue seconds. The conversation query, limited to voice contact-center calls to the
 * numbers in DNIS, fills talk time and call counts. Results are matched to rows by agent id, so
 * members absent from a result keep zeros; getBodyAPI3 and getBodyAPI4 build the query bodies as
 * JSON strings.
 */
package com.obdelia.purecloud.monetica.performance;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obdelia.purecloud.client.IntervalBoundariesStatica;
import com.obdelia.purecloud.client.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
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

public class RT_MON_REP_002 {
	
	/**
	 * Dialed-number values OR-ed together in the conversation query filter.
	 */
	private final List<String> DNIS = Arrays.asList("tel:+395550100001", "tel:+395550100002", 
	  												"tel:+395550100003", "tel:+395550100004", 
	  												"tel:+395550100005", "tel:+395550100006");
	
	public RT_MON_REP_002_Table getData(String token) throws Exception
	{
		List<String> agentsId = new ArrayList<String>();
		Map<String, String> agents = new HashMap<String, String>();
		RT_MON_REP_002_Table table = new RT_MON_REP_002_Table();
		
		MON_UsersInfo usersInfo = new MON_UsersInfo();
		MON_UsersInfo_Table users = usersInfo.getData(token);
		// Rows are created in the order MON_UsersInfo returns users, with every metric at zero
		// until a result matches.
		for (MON_UsersInfo_Row user : users)
		{
			RT_MON_REP_002_Row row = new RT_MON_REP_002_Row();
			agentsId.add(user.getId());
			agents.put(user.getId(), user.getAgentName());
			row.setAgentId(user.getId());
			row.setAgente(user.getAgentName());
			table.add(row); 			
		}
		
		if (agentsId.isEmpty())
			return new RT_MON_REP_002_Table();

		String api3 = "api/v2/analytics/users/aggregates/query";
		String body = getBodyAPI3(agentsId);
		JsonArray res3 = callAPIpurecloudPOST(api3, token, body, "results");
		
		// Each result is one user group. None of this is inside a try, so a malformed entry throws
		// out of getData.
		for (JsonElement e3 : checkIfNull(res3))
		{
			
			int totLogin = 0;
			int totCoda = 0;
			int totFuoriCoda = 0;
			String agentId = e3.getAsJsonObject().get("group").getAsJsonObject().get("userId").getAsString();
			
            JsonArray datas = e3.getAsJsonObject().getAsJsonArray("data");
            for (JsonElement data : checkIfNull(datas))
            {
	            JsonArray metrics = data.getAsJsonObject().getAsJsonArray("metrics");
	            for (JsonElement metric : checkIfNull(metrics))
	            {
	            	// Each presence qualifier adds its sum in milliseconds to one or two totals:
	            	// anything but OFFLINE counts as login, ON_QUEUE also counts as on queue, and
	            	// the rest count as off queue, so totLogin equals totCoda plus totFuoriCoda.
	            	// For ON_QUEUE 3,600,000, another qualifier 600,000 and OFFLINE 1,000,000, the
	            	// row gets 4200, 3600 and 600 seconds.
	            	if (metric.getAsJsonObject().get("metric").getAsString().equals("tSystemPresence"))
	            	{
	            		String qualifier = metric.getAsJsonObject().get("qualifier").getAsString();
	            		if (!qualifier.equals("OFFLINE"))
	            			totLogin += metric.getAsJsonObject().get("stats").getAsJsonObject().get("sum").getAsLong();
	            		if (qualifier.equals("ON_QUEUE"))
	            			totCoda += metric.getAsJsonObject().get("stats").getAsJsonObject().get("sum").getAsLong();
	            		if (!qualifier.equals("ON_QUEUE") && !qualifier.equals("OFFLINE"))
	            			totFuoriCoda += metric.getAsJsonObject().get("stats").getAsJsonObject().get("sum").getAsLong();
	            	}
	            }		            	
            }
            
            // Linear search by agent id; results for ids not in the table are ignored.
            for (int i = 0; i < table.size(); i++)
            {
            	if (table.get(i).getAgentId().equals(agentId))
            	{
            		// Integer division turns milliseconds into whole seconds and drops the
            		// remainder.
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
		
		for (JsonElement e4 : checkIfNull(res4))
		{
			
			int totConv = 0;
			int avgConv = 0;
			int chRic = 0;
			int chGes = 0;
			String agentId = e4.getAsJsonObject().get("group").getAsJsonObject().get("userId").getAsString();
			
            JsonArray datas = e4.getAsJsonObject().getAsJsonArray("data");
            for (JsonElement data : checkIfNull(datas))
            {
	            JsonArray metrics = data.getAsJsonObject().getAsJsonArray("metrics");
	            for (JsonElement metric : checkIfNull(metrics))
	            {
	            	switch (metric.getAsJsonObject().get("metric").getAsString())
	            	{
		            	// Talk time sums across data buckets, and each bucket's average sum/count
		            	// is added to avgConv. One bucket with sum 600,000 and count 4 gives a
		            	// tmpMedioConv of 150 seconds, while two buckets add their averages. A
		            	// count of zero makes the long division throw.
		            	case "tTalkComplete":
		            		long sum = metric.getAsJsonObject().get("stats").getAsJsonObject().get("sum").getAsLong();
		            		long count = metric.getAsJsonObject().get("stats").getAsJsonObject().get("count").getAsLong();
		            		totConv += sum;
		            		avgConv += sum/count;
		            		chGes += count;
		            		break;
		            	case "tAlert":
		            		// Received counts come from the number of tAlert entries, and handled
		            		// counts from tTalkComplete above.
		            		chRic += metric.getAsJsonObject().get("stats").getAsJsonObject().get("count").getAsLong();
		            		break;
	            	}
	            }		            	
            }
            
            for (int i = 0; i < table.size(); i++)
            {
            	if (table.get(i).getAgentId().equals(agentId))
            	{
            		table.get(i).setTmpTotConv(totConv/1000);
            		table.get(i).setTmpMedioConv(avgConv/1000);
            		table.get(i).setChRicevute(chRic);
            		table.get(i).setChGestite(chGes);
            		
            		break;
            	}
            }
		}
            
        
        // Every group member has a row here, either filled or left at zero.
        return table;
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
     * GET counterpart of callAPIpurecloudPOST with the same reply handling.
     */
    private JsonArray callAPIpurecloudGET(String url, String token, String elem) throws IOException, Exception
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
            throw new Exception(RT_MON_REP_002.class.getName() + " - API Exception callAPIpurecloudGET status code " + execute.getStatusLine().getStatusCode());
        }
        }
    }
    
    /**
     * Posts the JSON body with a fresh client that is closed after the call. A 200 reply yields
     * the named top-level array, or an empty array when it is absent, and any other status throws
     * with this class name and the code.
     */
    private JsonArray callAPIpurecloudPOST(String url, String token, String body, String elem) throws IOException, Exception 
    {
        JsonArray result = new JsonArray();
        
        String urlBase = "https://api.mypurecloud.ie/";
        try (CloseableHttpClient client = HttpClientBuilder.create().build())
        {
            HttpPost request = new HttpPost(urlBase + url);
            request.addHeader("Content-Type", "application/json");
            request.addHeader("Authorization", "Bearer " + token);
            request.setEntity(new StringEntity(body));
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
                throw new Exception(RT_MON_REP_002.class.getName() + " - API Exception callAPIpurecloudPOST status code " + execute.getStatusLine().getStatusCode());
            }
        }
    }
    
    /**
     * Builds the user aggregate query: an OR of one userId dimension predicate per id, grouped by
     * userId, for tSystemPresence over today's interval. The ids are pasted into the JSON text as
     * they are.
     */
    private String getBodyAPI3(List<String> usersId)
    {
    	String predicates = "";
    	for (int i=0; i < usersId.size(); i++)
    	{
    		predicates += "{" + 
    				"   \"type\": \"dimension\"," + 
    				"   \"dimension\": \"userId\"," + 
    				"   \"operator\": \"matches\"," + 
    				"   \"value\": \"" + usersId.get(i) + "\"" + 
    				"   } ";
    		
    		// Adds a comma after every predicate but the last, so three ids give two separators
    		// and one id gives none.
    		if (usersId.size() > 1 && i != (usersId.size() - 1))
    			predicates += ", ";
    	}
    	
    	String body = "{" + 
    			" \"interval\": \"" + getFormattedInterval() +"\"," + 
    			"  \"groupBy\": [" + 
    			"       \"userId\"" + 
    			"   ]," + 
    			"  \"filter\": {" + 
    			    "       \"type\": \"or\"," + 
    			    "       \"predicates\": [ " + 
    			    			predicates +
    			    "      ]" + 
    			    "  }," + 
    			    "  \"metrics\": [" + 
    			    "       \"tSystemPresence\"" + 
    			    "  ]" + 
    			" }";
    	
    	return body;
    }
    
    /**
     * Builds the conversation query, which asks for tAlert and tTalkComplete grouped by userId.
     * The filter ANDs an OR over the user ids with an OR over the DNIS values, and its own
     * predicates add interactionType contactCenter and mediaType voice.
     */
    private String getBodyAPI4(List<String> usersId)
    {
    	String predicates = "";
    	for (int i=0; i < usersId.size(); i++)
    	{
    		predicates += "{" + 
    				"   \"type\": \"dimension\"," + 
    				"   \"dimension\": \"userId\"," + 
    				"   \"operator\": \"matches\"," + 
    				"   \"value\": \"" + usersId.get(i) + "\"" + 
    				"   } ";
    		
    		if (usersId.size() > 1 && i != (usersId.size() - 1))
    			predicates += ", ";
    	}
    	
    	String dnis = "";
    	for (int i=0; i < DNIS.size(); i++)
    	{
    		dnis += "{" + 
    				"   \"type\": \"dimension\"," + 
    				"   \"dimension\": \"dnis\"," + 
    				"   \"operator\": \"matches\"," + 
    				"   \"value\": \"" + DNIS.get(i) + "\"" + 
    				"   } ";
    		
    		// Same separator rule as for the user predicates.
    		if (DNIS.size() > 1 && i != (DNIS.size() - 1))
    			dnis += ", ";
    	}    
    	
    	String body = "{" + 
    			"  \"interval\": \"" + getFormattedInterval() +"\"," + 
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
    			"    }," + 
    			"   {" + 
    			"    \"type\": \"or\"," + 
    			"    \"predicates\": [" + 
    			    dnis +
    			"    ]" + 
    			"   }" + 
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
    			"    }" + 
    			"  ]" + 
    			"  }," + 
    			"  \"views\": []," + 
    			" \"metrics\": [" + 
    			"  \"tAlert\"," + 
    			"  \"tTalkComplete\"" + 
    			" ]" + 
    			" }";
    	
    	return body;
    } 
    
	/**
	 * Returns start/end from the start of today to now, with both ends moved back by the
	 * Utils.getTimeZoneDiff() hours and formatted in the JVM default zone with a literal Z. An
	 * offset of 2 moves both ends two hours earlier.
	 */
	private String getFormattedInterval()
	{
		String formattedInterval = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		DateTime startDate = IntervalBoundariesStatica.getStartOfDay(DateTime.now()).minusHours(Utils.getTimeZoneDiff());
		DateTime endDate = DateTime.now().minusHours(Utils.getTimeZoneDiff());
		formattedInterval = sdf.format(new Date(startDate.getMillis())).concat("/".concat(sdf.format(new Date(endDate.getMillis()))));
		return formattedInterval;
	}    
}
