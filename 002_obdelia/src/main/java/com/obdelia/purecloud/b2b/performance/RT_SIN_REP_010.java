/*
 * Builds a per-agent report for today. Agents come from UsersInfo, names and skills from the paged
 * users list, and two analytics aggregate queries fill presence times and voice call figures.
 * getData creates one row per agent first, then matches each analytics result to its row by user
 * id, so the rows must exist before the query results are merged. Both query bodies share the
 * interval from getFormattedInterval and an OR of userId predicates. Each HTTP call opens and
 * closes its own client, and a non-200 reply throws out of getData.
 */
package com.obdelia.purecloud.b2b.performance;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obdelia.purecloud.b2b.extra.UsersInfo;
import com.obdelia.purecloud.b2b.extra.UsersInfo_Row;
import com.obdelia.purecloud.b2b.extra.UsersInfo_Table;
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

public class RT_SIN_REP_010 {

	/**
	 * Row order follows the paged users list, only users also returned by UsersInfo get rows, and
	 * the figures stay 0 for agents absent from the analytics results.
	 */
	public RT_SIN_REP_010_Table getData(String tenant, String token) throws Exception {
		List<String> agentsId = new ArrayList<String>();
		Map<String, String> agents = new HashMap<String, String>();
		UsersInfo usersInfo = new UsersInfo();
		UsersInfo_Table users = usersInfo.getData(token);
		for (UsersInfo_Row user : users) {
			agentsId.add(user.getId());
			agents.put(user.getId(), user.getAgentName());
		}
		if (agentsId.isEmpty()) {
			return new RT_SIN_REP_010_Table();
		}

		RT_SIN_REP_010_Table table = new RT_SIN_REP_010_Table();

		// Pages of pageSize=999999 until an empty one. Only users listed by UsersInfo get a row.
		String api2 = "api/v2/users?pageSize=999999&expand=skills";
		JsonArray res2 = new JsonArray();
		// The loop ends on the first empty page; a page missing the entities key counts as empty.
		for (int userPage = 1; ; userPage++) {
			JsonArray usersPage = callAPIpurecloudGET(api2 + "&pageNumber=" + userPage, token, "entities");
			if (usersPage == null || usersPage.size() == 0) break;
			res2.addAll(usersPage);
		}
		for (JsonElement e2 : checkIfNull(res2)) {
			String agentId = e2.getAsJsonObject().get("id").getAsString();
			if (!agentsId.contains(agentId)) {
				continue;
			}
			RT_SIN_REP_010_Row row = new RT_SIN_REP_010_Row();
			String agentName = e2.getAsJsonObject().get("name").getAsString();
			row.setAgentId(agentId);
			row.setAgente(agentName);
			// DateTime.now() is read again for each row, and the timestamp is whatever
			// getStartOfHalfH returns for that instant.
			row.setTs(new Timestamp(IntervalBoundariesStatica.getStartOfHalfH(DateTime.now()).getMillis()));

			JsonArray skills = e2.getAsJsonObject().getAsJsonArray("skills");
			List<String> skillList = new ArrayList<String>();
			for (JsonElement skill : checkIfNull(skills)) {
				String str = skill.getAsJsonObject().get("name").getAsString();
				// Unlike RT_SIN_REP_009, names are kept whole with no prefix removed, then joined
				// with " ; ".
				skillList.add(str);
			}
			row.setSkill(String.join(" ; ", skillList));
			table.add(row);
		}

		if (agentsId.isEmpty()) {
			return new RT_SIN_REP_010_Table();
		}

		// API ANALYTICS
		// USERS/AGGREGATES/QUERY
		String api3 = "api/v2/analytics/users/aggregates/query";
		// All agent ids go into one request body, so the query grows with the agent count.
		String body = getBodyAPI3(agentsId);
		JsonArray res3 = callAPIpurecloudPOST(api3, token, body, "results");
		for (JsonElement e3 : checkIfNull(res3)) {
			int totLogin = 0;
			int totCoda = 0;
			int totFuoriCoda = 0;
			String agentId = e3.getAsJsonObject().get("group").getAsJsonObject().get("userId").getAsString();

			JsonArray datas = e3.getAsJsonObject().getAsJsonArray("data");
			for (JsonElement data : checkIfNull(datas)) {
				JsonArray metrics = data.getAsJsonObject().getAsJsonArray("metrics");
				for (JsonElement metric : checkIfNull(metrics)) {
					// Only tSystemPresence counts, and its qualifier splits it three ways:
					// everything but OFFLINE is login, ON_QUEUE is queue time and the rest is
					// off-queue time, so login equals queue plus off-queue. With ON_QUEUE 3600000,
					// AVAILABLE 600000 and OFFLINE 5000000 ms, the row gets 4200, 3600 and 600
					// seconds.
					if (metric.getAsJsonObject().get("metric").getAsString().equals("tSystemPresence")) {
						String qualifier = metric.getAsJsonObject().get("qualifier").getAsString();
						if (!qualifier.equals("OFFLINE")) {
							// The totals are int, so += narrows each long sum with no check, and a
							// total past Integer.MAX_VALUE ms, about 24.8 days, wraps.
							totLogin += metric.getAsJsonObject().get("stats").getAsJsonObject().get("sum").getAsLong();
						}
						if (qualifier.equals("ON_QUEUE")) {
							totCoda += metric.getAsJsonObject().get("stats").getAsJsonObject().get("sum").getAsLong();
						}
						if (!qualifier.equals("ON_QUEUE") && !qualifier.equals("OFFLINE")) {
							totFuoriCoda += metric.getAsJsonObject().get("stats").getAsJsonObject().get("sum")
									.getAsLong();
						}
					}
				}
			}
			// A linear search finds the row with this userId. A result with no matching row is
			// ignored, and the millisecond totals become whole seconds.
			for (int i = 0; i < table.size(); i++) {
				if (table.get(i).getAgentId().equals(agentId)) {
					table.get(i).setTotLogin(totLogin / 1000);
					table.get(i).setTotCoda(totCoda / 1000);
					table.get(i).setTotFuoriCoda(totFuoriCoda / 1000);
					break;
				}
			}
		}

		// CONVERSATIONS/AGGREGATES/QUERY
		String api4 = "api/v2/analytics/conversations/aggregates/query";
		body = getBodyAPI4(agentsId);
		JsonArray res4 = callAPIpurecloudPOST(api4, token, body, "results");
		for (JsonElement e4 : checkIfNull(res4)) {
			int totConv = 0;
			int avgConv = 0;
			int chRic = 0;
			int chGes = 0;
			String agentId = e4.getAsJsonObject().get("group").getAsJsonObject().get("userId").getAsString();
			JsonArray datas = e4.getAsJsonObject().getAsJsonArray("data");
			for (JsonElement data : checkIfNull(datas)) {
				JsonArray metrics = data.getAsJsonObject().getAsJsonArray("metrics");
				for (JsonElement metric : checkIfNull(metrics)) {
					// tTalkComplete gives talk time and the handled count, and tAlert gives the
					// received count; other metric names are ignored.
					switch (metric.getAsJsonObject().get("metric").getAsString()) {
					case "tTalkComplete":
						long sum = metric.getAsJsonObject().get("stats").getAsJsonObject().get("sum").getAsLong();
						long count = metric.getAsJsonObject().get("stats").getAsJsonObject().get("count").getAsLong();
						totConv += sum;
						// The division is integer and done per data entry: a sum of 600000 over a
						// count of 4 adds 150000, later stored as 150 s. Each data entry adds its
						// own quotient, and a count of 0 throws ArithmeticException, which nothing
						// here catches.
						avgConv += (sum / count);
						chGes += count;
						break;
					case "tAlert":
						chRic += metric.getAsJsonObject().get("stats").getAsJsonObject().get("count").getAsLong();
						break;
					}
				}
			}
			for (int i = 0; i < table.size(); i++) {
				if (table.get(i).getAgentId().equals(agentId)) {
					// Talk times move from milliseconds to seconds; the two counts are stored
					// unchanged.
					table.get(i).setTmpTotConv(totConv / 1000);
					table.get(i).setTmpMedioConv((avgConv / 1000));
					table.get(i).setChRicevute(chRic);
					table.get(i).setChGestite(chGes);
					break;
				}
			}
		}

		return table;
	}

	private JsonArray checkIfNull(JsonArray arr) {
		if (arr == null)
			return new JsonArray();
		return arr;
	}

	private JsonArray callAPIpurecloudGET(String url, String token, String elem) throws IOException, Exception {
		JsonArray result = new JsonArray();
		String urlBase = "https://api.mypurecloud.ie/";

		// try-with-resources closes the client on every path, including the throw below.
		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
			HttpGet request = new HttpGet(urlBase + url);

			request.setHeader("Content-Type", "application/json");
			request.setHeader("Authorization", "Bearer " + token);

			HttpResponse execute = client.execute(request);
			// Only 200 is accepted: the elem array is returned, or an empty one if absent.
			// Otherwise the body is drained and an Exception names the status code.
			if (execute.getStatusLine().getStatusCode() == 200) {
				String responseStr = EntityUtils.toString(execute.getEntity());
				JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
				result = jo.getAsJsonArray(elem);
				if (result == null) {
					return new JsonArray();
				}
				return result;
			}
			EntityUtils.consume(execute.getEntity());

			throw new Exception(RT_SIN_REP_010.class.getName() + " - API Exception callAPIpurecloudGET status code "
					+ execute.getStatusLine().getStatusCode());
		}
	}

	private JsonArray callAPIpurecloudPOST(String url, String token, String body, String elem)
			throws IOException, Exception {
		JsonArray result = new JsonArray();
		String urlBase = "https://api.mypurecloud.ie/";

		// Same handling as the GET helper, with the JSON text from getBodyAPI3 or getBodyAPI4 as
		// the request body.
		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
			HttpPost request = new HttpPost(urlBase + url);

			request.addHeader("Content-Type", "application/json");
			request.addHeader("Authorization", "Bearer " + token);
			request.setEntity(new StringEntity(body));

			HttpResponse execute = client.execute(request);
			if (execute.getStatusLine().getStatusCode() == 200) {
				String responseStr = EntityUtils.toString(execute.getEntity());
				JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
				result = jo.getAsJsonArray(elem);
				if (result == null) {
					return new JsonArray();
				}
				return result;
			}
			EntityUtils.consume(execute.getEntity());
			throw new Exception(RT_SIN_REP_010.class.getName() + " - API Exception callAPIpurecloudPOST status code "
					+ execute.getStatusLine().getStatusCode());
		}
	}

	/**
	 * Builds one userId dimension predicate per id inside an OR filter, grouped by userId and
	 * asking only for tSystemPresence.
	 */
	private String getBodyAPI3(List<String> usersId) {
		String predicates = "";
		for (int i = 0; i < usersId.size(); i++) {
			predicates += "{   \"type\": \"dimension\",   \"dimension\": \"userId\",   \"operator\": \"matches\",   \"value\": \""
					+ usersId.get(i) + "\"   } ";
			// A comma follows every predicate except the last, so a single id gets none and ids a
			// and b give the a predicate, a comma, then the b predicate.
			if (usersId.size() > 1 && i != usersId.size() - 1) {
				predicates += ", ";
			}
		}

		String body = "{ \"interval\": \"" + getFormattedInterval()
				+ "\",  \"groupBy\": [       \"userId\"   ],  \"filter\": {       \"type\": \"or\",       \"predicates\": [ "
				+ predicates
				+ "      ]  },  \"metrics\": [       \"tSystemPresence\"  ] }";
		return body;
	}

	private String getBodyAPI4(List<String> usersId) {
		String predicates = "";
		for (int i = 0; i < usersId.size(); i++) {
			predicates += "{   \"type\": \"dimension\",   \"dimension\": \"userId\",   \"operator\": \"matches\",   \"value\": \""
					+ usersId.get(i) + "\"   } ";
			if (usersId.size() > 1 && i != usersId.size() - 1) {
				predicates += ", ";
			}
		}
		// The AND filter needs one of the listed users together with the contactCenter interaction
		// type, voice media and a fixed dnis value, and asks for tTalkComplete and tAlert per
		// user.
		String body = "{  \"interval\": \"" + getFormattedInterval()
				+ "\",  \"groupBy\": [   \"userId\"  ],  \"filter\": {   \"type\": \"and\",   \"clauses\": [    {     \"type\": \"or\",     \"predicates\": [ "
				+ predicates
				+ "    ]    }   ],   \"predicates\": [    {     \"type\": \"dimension\",     \"dimension\": \"interactionType\",     \"operator\": \"matches\",     \"value\": \"contactCenter\"    },    {     \"type\": \"dimension\",     \"dimension\": \"mediaType\",     \"operator\": \"matches\",     \"value\": \"voice\"    },    {    \"type\": \"dimension\",    \"dimension\": \"dnis\",    \"operator\": \"matches\",    \"value\": \"tel:+390000000000\"   }  ]  },  \"views\": [],  \"metrics\": [  \"tTalkComplete\",  \"tAlert\" ] }";
		return body;
	}

	// restituisce l'intervallo analizzato dal server
	private String getFormattedInterval() {
		String formattedInterval = null;
		// The 'Z' is a literal and sdf formats in the JVM default zone, so both times are first
		// shifted back by Utils.getTimeZoneDiff() hours. With a difference of 2, a local 10:30 end
		// is written as 08:30:00.000Z.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		DateTime startDate = IntervalBoundariesStatica.getStartOfDay(DateTime.now())
				.minusHours(Utils.getTimeZoneDiff());
		DateTime endDate = DateTime.now().minusHours(Utils.getTimeZoneDiff());
		// The two instants are joined as start/end, the form the interval field takes in both
		// query bodies.
		formattedInterval = sdf.format(new Date(startDate.getMillis()))
				.concat("/".concat(sdf.format(new Date(endDate.getMillis()))));
		return formattedInterval;
	}
}
