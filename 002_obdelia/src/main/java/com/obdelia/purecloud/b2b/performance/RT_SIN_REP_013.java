/*
 * Produces a per-queue table of today's conversation counts, split by wrap-up code, for one
 * division. getData first lists the active queues, dropping any whose name contains CALLBACK, and
 * seeds one row per queue. It then lists the wrap-up codes matching B2B*, dropping RITORNO, and
 * posts an aggregate query built by getBodyAPI3 and getFormattedInterval. Each result group is
 * matched back to its queue row, and its tHandle count goes into the field chosen by the wrap-up
 * code id. Both HTTP helpers handle the bearer token, the status-200 check and a missing array the
 * same way, and each opens its own client per call.
 */
package com.obdelia.purecloud.b2b.performance;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.mypurecloud.sdk.v2.ApiException;
import com.obdelia.purecloud.client.ClientNotAuthException;
import com.obdelia.purecloud.client.IntervalBoundariesStatica;
import com.obdelia.purecloud.client.Utils;

import java.io.IOException;
import java.text.ParseException;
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

public class RT_SIN_REP_013 
{
	/**
	 * Builds one row per active queue in the division given by tenant whose name lacks CALLBACK,
	 * then fills the counts from today's conversation aggregate. Returns an empty table when no
	 * queue qualifies. JSON and IO errors are printed and thrown on. Non-200 responses throw out
	 * of this method.
	 */
	public RT_SIN_REP_013_Table getData(String tenant, String token) throws ClientNotAuthException, IOException, ApiException, ParseException, Exception
	{
		RT_SIN_REP_013_Table table = new RT_SIN_REP_013_Table();
		// queuesId keeps the API order for creating rows, while queuesMap supplies display names
		// and decides which aggregate groups are kept.
		List<String> queuesId = new ArrayList<String>();
		Map<String, String> queuesMap = new HashMap<String, String>();
		List<String> wrapUpId = new ArrayList<String>();
		Map<String, String> wrapUpMap = new HashMap<String, String>();
		try
		{
			String api = "api/v2/routing/queues?pageSize=1000&pageNumber=1&active=true&divisionId=";
			JsonArray code = callAPIpurecloudGET(api+tenant, token, "entities");
			for (JsonElement e1 : checkIfNull(code))
			{
				String id = e1.getAsJsonObject().get("id").getAsString();
				String name = e1.getAsJsonObject().get("name").getAsString();
				if(!name.toUpperCase().contains("CALLBACK"))
				{
					queuesId.add(id);
					// The stored name drops the "B2B - " prefix, so "B2B - X" becomes "X".
					queuesMap.put(id, name.replace("B2B - ", ""));
				}
			}
			// Returning here skips the wrap-up and aggregate calls entirely.
			if(queuesId.isEmpty())
				return (new RT_SIN_REP_013_Table());
			// Seeding rows before the query means every kept queue appears in the output even with
			// no conversations today, with all counts left at 0.
			for (String elem : queuesId)
			{
				RT_SIN_REP_013_Row row = new RT_SIN_REP_013_Row();
				row.setId(elem);
				row.setName(queuesMap.get(elem));
				table.add(row);
			}
			
			// IDs dei WrapUp Code B2B
			api = "api/v2/routing/wrapupcodes?name=B2B*";
			// Codes whose name contains RITORNO are left out of the query filter, so no groups
			// come back for them.
			JsonArray wrapUp = callAPIpurecloudGET(api, token, "entities");
			for (JsonElement e1 : checkIfNull(wrapUp))
			{
				String id = e1.getAsJsonObject().get("id").getAsString();
				String name = e1.getAsJsonObject().get("name").getAsString();
				if(!name.toUpperCase().contains("RITORNO"))
				{
					wrapUpId.add(id);
					wrapUpMap.put(id, name.replace("B2B - ", ""));
				}
			}
			
			// Estrazione API3
			api = "api/v2/analytics/conversations/aggregates/query";
			// With an empty wrapUpId the body's wrap-up predicate list is empty.
			String body = getBodyAPI3(wrapUpId);
			JsonArray results = callAPIpurecloudPOST(api, token, body, "results");
			for (JsonElement result : checkIfNull(results))
			{
				String queueId = result.getAsJsonObject().getAsJsonObject("group").get("queueId").getAsString();
				// Groups for queues not kept above, such as a CALLBACK queue, are skipped.
				if(queuesMap.get(queueId) == null)
					continue;
				String wrapUpCode = result.getAsJsonObject().getAsJsonObject("group").get("wrapUpCode").getAsString();
				RT_SIN_REP_013_Row row = new RT_SIN_REP_013_Row();
				row.setId(queueId);
				row.setName(queuesMap.get(queueId));
				
				// Cerca se esiste la riga
				for(RT_SIN_REP_013_Row elem : table)
				{
					if(elem.getId().equals(row.getId()))
						row = elem;
				}
				JsonArray datas = result.getAsJsonObject().getAsJsonArray("data");
				for (JsonElement data : checkIfNull(datas))
				{
					try
					{
						JsonArray metrics = data.getAsJsonObject().getAsJsonArray("metrics");
						for (JsonElement metricElem : checkIfNull(metrics))
						{
							String metric = metricElem.getAsJsonObject().get("metric").getAsString();
							JsonObject stats = metricElem.getAsJsonObject().getAsJsonObject("stats");
							// Only tHandle is read, and its stats count is the value stored.
							if(metric.equals("tHandle"))
							{
								int count = stats.getAsJsonObject().get("count").getAsInt();
					            // Setters overwrite, so if a group has several data entries the
					            // last count wins; an id not listed here leaves the row unchanged.
					            switch (wrapUpCode) 
						        {
									case "72551b71-01b5-4ebd-b20d-656ea949543f": row.setCmbRischedulate(count); break;
									case "fbccaffa-64df-4577-97d7-0115e7825eda": row.setDissuase(count); break;
									case "bd9ff52b-4054-4e26-acc4-df6726907fdb": row.setGestite(count); break;
									case "58f19b7b-8e97-4c7a-9d80-d2ba3922f040": row.setGestiteNonConsegnate(count); break;
									case "4d0a1240-5f61-4b20-ad94-d1e4c076c105": row.setInviatoMessaggio(count); break;
									case "1e8f65e2-6f45-48ea-bbfe-ee50b24081de": row.setTrasferita(count); break;
									case "b5ad80a7-a497-431a-ad61-20505ac9f137": row.setTrasferitaBackOffice(count); break;
									case "95e94859-aabc-461a-9f96-45ada821c68b": row.setTrasferitaTesoreria(count); break;
								}
							}
						}
					}
					catch(Exception e)
					{}
				}
				// Aggiunge la riga solo se non e' gia' presente
				if(!table.contains(row))
					table.add(row);
			}
		}
		catch (JsonSyntaxException | IOException | org.apache.http.ParseException e) 
		{
			System.err.println(e.getMessage());
			throw e;
		}
		
		return table;
	}
	
	/**
	 * Lets the loops run zero times when an array is absent.
	 */
	private JsonArray checkIfNull (JsonArray arr)
	{
		if(arr == null)
			return new JsonArray();
		return arr;
	}
	
	/**
	 * Builds a new client per call, closed by try-with-resources. On 200 it parses the body as a
	 * JSON object and returns the array named by elem, or an empty array if there is none. Any
	 * other status throws an Exception carrying the code.
	 */
	private JsonArray callAPIpurecloudGET(String url, String token, String elem) throws IOException, Exception
	{
		JsonArray result = new JsonArray();
		String urlBase = "https://api.mypurecloud.ie/";
		try (CloseableHttpClient client = HttpClientBuilder.create().build())
		{
		HttpGet request = new HttpGet(urlBase + url);
		request.setHeader("Content-Type", "application/json");
		request.setHeader("Authorization", "Bearer " + token);
		HttpResponse execute = client.execute(request);
		String responseStr = "";
		if (execute.getStatusLine().getStatusCode() == 200) 
		{
			responseStr = EntityUtils.toString(execute.getEntity());
			JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
			result = jo.getAsJsonArray(elem);
			if(result == null)
				return (new JsonArray());
			return result;
		} 
		else 
			throw new Exception(RT_SIN_REP_010.class.getName() + " - API Exception callAPIpurecloudGET status code " + execute.getStatusLine().getStatusCode());
		}
	}
	
	/**
	 * Same flow as the GET helper, with body sent as a StringEntity; a non-200 status throws, so
	 * getData stops before building rows from results.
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
		String responseStr = "";
		if (execute.getStatusLine().getStatusCode() == 200) 
		{
			responseStr = EntityUtils.toString(execute.getEntity());
			JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
			result = jo.getAsJsonArray(elem);
			if(result == null)
				return (new JsonArray());
			return result;
		} else 
			throw new Exception(RT_SIN_REP_010.class.getName() + " - API Exception callAPIpurecloudPOST status code " + execute.getStatusLine().getStatusCode());
		}
	}
	
	/**
	 * Emits one wrapUpCode "matches" predicate per id, then wraps them in a query over
	 * getFormattedInterval, grouped by wrapUpCode and queueId. The filter ANDs an OR over four
	 * dnis values with an OR over these predicates, and the query asks only for tHandle.
	 */
	private String getBodyAPI3(List<String> wrapUpId)
	{
		String predicates = "";
		for(int i = 0; i < wrapUpId.size(); i++)
		{
			predicates = predicates + "{"
					+ "   \"type\": \"dimension\","
					+ "   \"dimension\": \"wrapUpCode\","
					+ "   \"operator\": \"matches\","
					+ "   \"value\": \"" + wrapUpId.get(i) + "\""
					+ "   } ";
			// Puts a comma after every predicate but the last, so ids [a, b] give "{a} , {b} " and
			// a single id gets none.
			if(wrapUpId.size() > 1 && i != wrapUpId.size() - 1)
				predicates = predicates + ", ";
		}
		
		return "{ \"interval\": \"" + getFormattedInterval() + "\","
				+ " \"groupBy\": ["
				+ "  \"wrapUpCode\", "
				+ " \"queueId\" ],"
				+ " \"filter\": {"
				+ "  \"type\": \"and\","
				+ "  \"clauses\": [ "
				+ "  {"
				+ "    \"type\": \"or\","
				+ "    \"predicates\": ["
				+ "     {"
				+ "      \"type\": \"dimension\","
				+ "      \"dimension\": \"dnis\","
				+ "      \"operator\": \"matches\","
				+ "      \"value\": \"tel:+390100000000\""
				+ "     },"
				+ "     {"
				+ "      \"type\": \"dimension\","
				+ "      \"dimension\": \"dnis\","
				+ "      \"operator\": \"matches\","
				+ "      \"value\": \"tel:+390100000002\""
				+ "     },"
				+ "     {"
				+ "      \"type\": \"dimension\","
				+ "      \"dimension\": \"dnis\","
				+ "      \"operator\": \"matches\","
				+ "      \"value\": \"tel:+390100000003\""
				+ "     },"
				+ "     {"
				+ "      \"type\": \"dimension\","
				+ "      \"dimension\": \"dnis\","
				+ "      \"operator\": \"matches\","
				+ "      \"value\": \"tel:+390100000001\""
				+ "     }"
				+ "    ]"
				+ "   },   {"
				+ "    \"type\": \"or\","
				+ "    \"predicates\": [" +
				predicates +
				"    ]"
				+ "   } "
				+ " ] }, \"views\": [], \"metrics\": ["
				+ "  \"tHandle\" ]"
				+ "}";
	}
	
	/**
	 * Takes today's start and end of day from IntervalBoundariesStatica and shifts both back by
	 * Utils.getTimeZoneDiff() hours, so with a diff of 2 a 00:00 start becomes 22:00 of the
	 * previous day. SimpleDateFormat writes in the JVM's default zone and appends a literal Z.
	 */
	public String getFormattedInterval()
	{
		String formattedInterval = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		DateTime dTempStartDate = new DateTime();
		DateTime startDate = (IntervalBoundariesStatica.getStartOfDay(dTempStartDate)).minusHours(Utils.getTimeZoneDiff());
		
		DateTime dTempEndDate = new DateTime();
		DateTime endDate = (IntervalBoundariesStatica.getEndOfDay(dTempEndDate)).minusHours(Utils.getTimeZoneDiff());
				
		formattedInterval = sdf.format(new Date(startDate.getMillis())).
			concat("/".concat(sdf.format(new Date(endDate.getMillis()))));
					
		return formattedInterval;

	}
}
