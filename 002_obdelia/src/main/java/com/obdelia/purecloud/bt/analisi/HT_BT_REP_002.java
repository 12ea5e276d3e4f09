/*
 * Builds a per-agent, per-interval summary of presence time and call handling for one day, or for
 * a whole month when the step is P1D, by querying two analytics aggregate endpoints and merging
 * their results. getData loads the users through BT_UsersInfo. It then posts a presence query
 * built by getBodyAPI3 and a conversation query built by getBodyAPI4, both covering every user id
 * over the interval from getFormattedInterval. Presence rows seed the table, and conversation rows
 * are merged into them by agent id and timestamp through addUniqueRow. getTotal then appends one
 * TOTALE row per timestamp. The step and dt fields are written at the start of getData and read by
 * the body and interval builders, so those helpers only make sense after getData has stored them.
 */
package com.obdelia.purecloud.bt.analisi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obdelia.purecloud.bt.performance.BT_UsersInfo;
import com.obdelia.purecloud.bt.performance.BT_UsersInfo_Row;
import com.obdelia.purecloud.bt.performance.BT_UsersInfo_Table;
import com.obdelia.purecloud.client.GranularitySteps;
import com.obdelia.purecloud.client.IntervalBoundariesStatica;
import com.obdelia.purecloud.client.Utils;

import java.io.IOException;
import java.sql.Timestamp;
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

/**
 * Sintesi per Utente
 *
 */
public class HT_BT_REP_002 {
	
	/**
	 * Granularity of the request in progress. It picks the bucket size sent in both bodies,
	 * whether timestamps are shifted, and whether the interval spans a day or a month.
	 */
	private GranularitySteps step;
	/**
	 * Reference date of the request in progress, from which getFormattedInterval derives the query
	 * interval.
	 */
	private DateTime dt;

	/**
	 * Returns the per-agent rows first, followed by the total rows. It returns an empty table when
	 * no users are found. It throws when either POST answers with a status other than 200, or when
	 * an interval start cannot be parsed.
	 */
	public HT_BT_REP_002_Table getData(String tenant, String token, GranularitySteps step, DateTime dt) throws Exception {
		
		// These must be stored before any body is built, because getBodyAPI3, getBodyAPI4 and
		// getFormattedInterval read the fields rather than parameters.
		this.step = step;
		this.dt = dt;
		List<String> agentsId = new ArrayList<String>();
		Map<String, String> agents = new HashMap<String, String>();
		HT_BT_REP_002_Table table = new HT_BT_REP_002_Table();
		
		
		BT_UsersInfo usersInfo = new BT_UsersInfo();
		BT_UsersInfo_Table users = usersInfo.getData(token);
		for (BT_UsersInfo_Row user : users) {
			agentsId.add(user.getId());
			agents.put(user.getId(), user.getAgentName());
		}
		// With no ids the OR filter would have an empty predicate list, so the method returns
		// early without calling either endpoint.
		if(agentsId.isEmpty()) {
			return new HT_BT_REP_002_Table();
		}
		
		String api3 = "api/v2/analytics/users/aggregates/query";
		String body = getBodyAPI3(agentsId);
		JsonArray res3 = callAPIpurecloudPOST(api3, token, body, "results");
		for(JsonElement e3:checkIfNull(res3)) {
			
			// Each result is one userId group. Its data array holds one entry per granularity
			// bucket, and the agent name comes from the map filled above.
			String agentId = e3.getAsJsonObject().get("group").getAsJsonObject().get("userId").getAsString();
			JsonArray datas = e3.getAsJsonObject().getAsJsonArray("data");
			for (JsonElement data : checkIfNull(datas)) {
				
				HT_BT_REP_002_Row row = new HT_BT_REP_002_Row();
				row.setAgentId(agentId);
				row.setAgente(agents.get(agentId));
				// Keeps only the start half of the start/end interval string and replaces T with a
				// space and drops Z. SimpleDateFormat then parses the leading date and time in the
				// JVM default zone.
				String interval = data.getAsJsonObject().get("interval").getAsString().split("/")[0].replace("T", " ").replace("Z", "");
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date parsedDate = dateFormat.parse(interval);
				Timestamp timestamp = new Timestamp(new DateTime(parsedDate.getTime()).getMillis());
				// Only half-hour buckets are moved by Utils.getTimeZoneDiff hours; daily buckets
				// keep the parsed start unchanged.
				if(step.equals(GranularitySteps.PT30M)) {
					timestamp = new Timestamp(new DateTime(parsedDate.getTime()).plusHours(Utils.getTimeZoneDiff()).getMillis()); //TODO fuso orario
				}
				row.setTs(timestamp);
				JsonArray metrics = data.getAsJsonObject().getAsJsonArray("metrics");
				
				for(JsonElement metric : checkIfNull(metrics)) {
					// Presence sums arrive in milliseconds and are cut to whole seconds per
					// metric, so 1500 ms adds 1 s. Every non-OFFLINE qualifier adds to totLogin
					// and to exactly one of totCoda (ON_QUEUE) or totFuoriCoda (others). As a
					// result totLogin always equals totCoda plus totFuoriCoda.
					if(metric.getAsJsonObject().get("metric").getAsString().equals("tSystemPresence")) {
						String qualifier = metric.getAsJsonObject().get("qualifier").getAsString();
						if(!qualifier.equals("OFFLINE")) {
							row.setTotLogin(row.getTotLogin() + metric.getAsJsonObject().get("stats").getAsJsonObject().get("sum").getAsInt()/1000);
						}
						if(qualifier.equals("ON_QUEUE")) {
							row.setTotCoda(row.getTotCoda() + metric.getAsJsonObject().get("stats").getAsJsonObject().get("sum").getAsInt()/1000);
						}
						if(!qualifier.equals("ON_QUEUE") && !qualifier.equals("OFFLINE")) {
							row.setTotFuoriCoda(row.getTotFuoriCoda() + metric.getAsJsonObject().get("stats").getAsJsonObject().get("sum").getAsInt()/1000);
						}
					}
				}
				// Buckets with no logged seconds, such as OFFLINE only or no presence metric, are
				// not added.
				if(row.getTotLogin()>0) {
					table.add(row);
				}
			}
		}

		String api4 = "api/v2/analytics/conversations/aggregates/query";
		body = getBodyAPI4(agentsId);
		JsonArray res4 = callAPIpurecloudPOST(api4, token, body, "results");
		for(JsonElement e4:checkIfNull(res4)) {
			
			String agentId = e4.getAsJsonObject().get("group").getAsJsonObject().get("userId").getAsString();
			JsonArray datas = e4.getAsJsonObject().getAsJsonArray("data");
			for (JsonElement data : checkIfNull(datas)) {
				HT_BT_REP_002_Row row = new HT_BT_REP_002_Row();
				row.setAgentId(agentId);
				row.setAgente(agents.get(agentId));
				String interval = data.getAsJsonObject().get("interval").getAsString().split("/")[0].replace("T", " ").replace("Z", "");
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date parsedDate = dateFormat.parse(interval);
				Timestamp timestamp = new Timestamp(new DateTime(parsedDate.getTime()).getMillis());
				if(step.equals(GranularitySteps.PT30M)) {
					timestamp = new Timestamp(new DateTime(parsedDate.getTime()).plusHours(Utils.getTimeZoneDiff()).getMillis());
				}
				row.setTs(timestamp);
				JsonArray metrics = data.getAsJsonObject().getAsJsonArray("metrics");
				// tTalkComplete gives total talk seconds, handled count and an integer average.
				// For example, a sum of 95000 ms over a count of 3 gives 95 s total and
				// 95000/3/1000 = 31 s average. tAlert supplies the received count.
				for(JsonElement metric : checkIfNull(metrics)) {
					switch (metric.getAsJsonObject().get("metric").getAsString()) {
						case "tTalkComplete":
							int sum = metric.getAsJsonObject().get("stats").getAsJsonObject().get("sum").getAsInt();
							int count = metric.getAsJsonObject().get("stats").getAsJsonObject().get("count").getAsInt();
							row.setTmpTotConv(sum/1000);
							row.setTmpMedioConv(sum/count/1000);
							row.setChGestite(count);
							break;
						case "tAlert":
							row.setChRicevute(metric.getAsJsonObject().get("stats").getAsJsonObject().get("count").getAsInt());
							break;
					}
				}
				// Merges into the presence row with the same agent and timestamp when one exists.
				// Otherwise the row is appended, so an agent with calls but no logged presence
				// still appears.
				addUniqueRow(table, row);
			}
		}
		
		// Totals are built from the merged per-agent rows and placed after all of them.
		table.addAll(getTotal(table));
		return table;
	}
	
	/**
	 * Gson returns null for an absent array member, and an empty array lets the caller's loops
	 * simply not run.
	 */
	private JsonArray checkIfNull(JsonArray arr) {
		if(arr==null) {
			return new JsonArray();
		}
		return arr;
	}
	
	/**
	 * Guards the average in getTotal against timestamps where no call was handled.
	 */
	private float divide(float a, int b) {
		return b==0? 0 : a/b;
	}

	/**
	 * Linear scan for the first row with equal agent id and Timestamp. A match is replaced at the
	 * same index by the field-wise sum from HT_BT_REP_002_Row.addRow, which keeps the row order
	 * stable. No match appends the row.
	 */
	private HT_BT_REP_002_Table addUniqueRow(HT_BT_REP_002_Table table, HT_BT_REP_002_Row row) {
		boolean find = false;
		int count = 0;
		for (HT_BT_REP_002_Row elem : table) {
			if (elem.getAgentId().equals(row.getAgentId()) && elem.getTs().equals(row.getTs())) {
				row = HT_BT_REP_002_Row.addRow(elem, row);
				find = true;
				break;
			}
			count++;
		}
		if (find) {
			table.remove(count);
			table.add(count, row);
		} else {
			table.add(row);
		}
		return table;
	}
	
	/**
	 * Groups rows by timestamp only. Each row becomes a TOTALE candidate copying its counters. If
	 * result already holds one for that timestamp, the two are summed and the candidate replaces
	 * it at the same index. For example, agents with 100 and 200 login seconds in one bucket give
	 * a single total of 300. Totals keep the order in which their timestamps first appear.
	 */
	private HT_BT_REP_002_Table getTotal(HT_BT_REP_002_Table list) {
		HT_BT_REP_002_Table result = new HT_BT_REP_002_Table();
		
		for(HT_BT_REP_002_Row elem1 : list) {
			HT_BT_REP_002_Row total = new HT_BT_REP_002_Row();
			total.setAgentId("Total");
			total.setAgente("TOTALE");
			total.setTs(elem1.getTs());
			total.setTotLogin(elem1.getTotLogin());
			total.setTotCoda(elem1.getTotCoda());
			total.setTotFuoriCoda(elem1.getTotFuoriCoda());
			total.setTmpTotConv(elem1.getTmpTotConv());
			total.setChRicevute(elem1.getChRicevute());
			total.setChGestite(elem1.getChGestite());
			
			boolean found = false;
			int i =0;
			for(HT_BT_REP_002_Row elem2 : result) {
				if(elem1.getTs().equals(elem2.getTs())) {
					total.setTotLogin(elem1.getTotLogin() + elem2.getTotLogin());
					total.setTotCoda(elem1.getTotCoda() + elem2.getTotCoda());
					total.setTotFuoriCoda(elem1.getTotFuoriCoda() + elem2.getTotFuoriCoda());
					total.setTmpTotConv(elem1.getTmpTotConv() + elem2.getTmpTotConv());
					total.setChRicevute(elem1.getChRicevute() + elem2.getChRicevute());
					total.setChGestite(elem1.getChGestite() + elem2.getChGestite());
					found = true;
					break;
				}
				i++;
			}
			if(found) {
				result.remove(i);
				result.add(i, total);
			}
			else {
				result.add(total);
			}
			
		}
		
		// The average is recomputed from summed talk seconds over summed handled calls rather than
		// from per-agent averages. For example, 90 s over 4 calls gives 22.5, which is truncated
		// to 22; with 0 calls it is 0.
		for(int i = 0; i<result.size(); i++) {
			result.get(i).setTmpMedioConv((int) divide(result.get(i).getTmpTotConv(), result.get(i).getChGestite()));
		}
		
		return result;
	}
	
	/**
	 * Same request and response handling as the POST variant but without a body. Here the client
	 * is closed by try-with-resources.
	 */
	private JsonArray callAPIpurecloudGET(String url, String token, String elem) throws IOException, Exception {
		JsonArray result = new JsonArray();
		String urlBase = "https://api.mypurecloud.ie/";
		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
		HttpGet request = new HttpGet(urlBase + url);
		request.setHeader("Content-Type", "application/json");
		request.setHeader("Authorization", "Bearer " + token);
		HttpResponse execute = client.execute(request);
		if (execute.getStatusLine().getStatusCode() == 200) {
			String responseStr = EntityUtils.toString(execute.getEntity());
			JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
			result = jo.getAsJsonArray(elem);
			if(result==null) {
				return new JsonArray();
			}
			return result;
		} else {
			throw new Exception(HT_BT_REP_002.class.getName() + " - API Exception callAPIpurecloudGET status code " + execute.getStatusLine().getStatusCode());
		}
		}
	}

	/**
	 * Sends the JSON body with a bearer token. On status 200 the response is parsed as an object
	 * and the named array is returned, or an empty one if it is absent. Any other status throws an
	 * Exception carrying the code. The finally block closes the client on both paths.
	 */
	private JsonArray callAPIpurecloudPOST(String url, String token, String body, String elem) throws IOException, Exception {
		JsonArray result = new JsonArray();
		String urlBase = "https://api.mypurecloud.ie/";
		CloseableHttpClient client = HttpClientBuilder.create().build();
		try {
		HttpPost request = new HttpPost(urlBase + url);
		request.addHeader("Content-Type", "application/json");
		request.addHeader("Authorization", "Bearer " + token);
		request.setEntity(new StringEntity(body));
		HttpResponse execute = client.execute(request);
		if (execute.getStatusLine().getStatusCode() == 200) {
			String responseStr = EntityUtils.toString(execute.getEntity());
			JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
			result = jo.getAsJsonArray(elem);
			if(result==null) {
				return new JsonArray();
			}
			return result;
		} else {
			throw new Exception(HT_BT_REP_002.class.getName() + " - API Exception callAPIpurecloudPOST status code " + execute.getStatusLine().getStatusCode());
		}
		} finally {
			client.close();
		}
	}
	
	/**
	 * Presence query: one userId matches predicate per user, joined inside an OR filter, grouped
	 * by userId at the step granularity, asking only for tSystemPresence.
	 */
	private String getBodyAPI3(List<String> usersId ) {
		String predicates = "";
		for(int i=0; i<usersId.size(); i++) {
			predicates +=   "{"
							+ "   \"type\": \"dimension\",   "
							+ "\"dimension\": \"userId\",   "
							+ "\"operator\": \"matches\",   "
							+ "\"value\": \""+usersId.get(i)+"\""
							+ "   } ";
			// A separator follows every predicate except the last, so ids a and b give two
			// predicates with one comma and a single id gives none.
			if(usersId.size()>1 && i!=usersId.size()-1) {
				predicates +=  ", ";
			}
		}
		String body = "{ \"interval\": \""+getFormattedInterval()+"\",  "
						+ "\"groupBy\": [       \"userId\"   ],  "
						+ "\"granularity\": \""+step.getValue()+"\",  "
						+ "\"filter\": {       \"type\": \"or\",       "
						+ "\"predicates\": [ "+ predicates +"      ]  },  "
						+ "\"metrics\": [       \"tSystemPresence\"  ] }";
		
		return body;
	}
	
	/**
	 * Conversation query: the same OR of user predicates, nested as a clause and ANDed with fixed
	 * predicates on interaction type, media type and dnis. It requests tTalkComplete and tAlert
	 * per userId.
	 */
	private String getBodyAPI4(List<String> usersId ) {
		String predicates = "";
		for(int i=0; i<usersId.size(); i++) {
			predicates +=   "{"
							+ "   \"type\": \"dimension\",   "
							+ "\"dimension\": \"userId\",   "
							+ "\"operator\": \"matches\",   "
							+ "\"value\": \""+usersId.get(i)+"\""
							+ "   } ";
			if(usersId.size()>1 && i!=usersId.size()-1) {
				predicates +=  ", ";
			}
		}
		String body = "{"
						+ "  \"interval\": \"" + getFormattedInterval() +"\","
						+ "  \"groupBy\": ["
						+ "   \"userId\""
						+ "  ],"
						+ "  \"granularity\": \""+step.getValue()+"\","
						+ "  \"filter\": {"
						+ "   \"type\": \"and\","
						+ "   \"clauses\": ["
						+ "    {"
						+ "     \"type\": \"or\","
						+ "     \"predicates\": [ "+ predicates +"    ]"
						+ "    }"
						+ "   ],"
						+ "   \"predicates\": ["
						+ "    {"
						+ "     \"type\": \"dimension\","
						+ "     \"dimension\": \"interactionType\","
						+ "     \"operator\": \"matches\","
						+ "     \"value\": \"contactCenter\""
						+ "    },"
						+ "    {"
						+ "     \"type\": \"dimension\","
						+ "     \"dimension\": \"mediaType\","
						+ "     \"operator\": \"matches\","
						+ "     \"value\": \"voice\""
						+ "    },"
						+ "    {"
						+ "    \"type\": \"dimension\","
						+ "    \"dimension\": \"dnis\","
						+ "    \"operator\": \"matches\","
						+ "    \"value\": \"tel:+390000000000\""
						+ "   }"
						+ "   ]"
						+ "  },"
						+ "  \"views\": [] ,"
						+ "  \"metrics\": ["
						+ "  \"tTalkComplete\","
						+ "  \"tAlert\""
						+ " ]"
						+ " }";
		
		return body;
	}
	
	/**
	 * Produces start/end as two timestamps formatted in the JVM default zone with a literal Z
	 * suffix. Day bounds are moved back by Utils.getTimeZoneDiff hours before formatting.
	 */
	private String getFormattedInterval() {

		String formattedInterval = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

		DateTime startDate = IntervalBoundariesStatica.getStartOfDay(dt).minusHours(Utils.getTimeZoneDiff());
		DateTime endDate = IntervalBoundariesStatica.getEndOfDay(dt).minusHours(Utils.getTimeZoneDiff());
		// Daily granularity covers the whole month of dt instead of its day, and these month
		// bounds are not shifted by the time zone difference.
		if(step.equals(GranularitySteps.P1D)) {
			startDate = IntervalBoundariesStatica.getStartOfMonth(dt);
			endDate = IntervalBoundariesStatica.getEndOfMonth(dt);
		}
		formattedInterval = sdf.format(new Date(startDate.getMillis())).concat("/".concat(sdf.format(new Date(endDate.getMillis()))));

		return formattedInterval;
	}

}
