/*
 * Produces per-agent presence and call-handling figures, bucketed by time, plus one total row per
 * time bucket. getData stores the granularity and reference date in fields that the body builders
 * and getFormattedInterval read, so they must be set before any request body is built. Agent ids
 * come from SIG_UsersInfo. One POST to the users aggregates endpoint yields presence rows, and a
 * second POST to the conversations aggregates endpoint yields talk and alert figures, which
 * addUniqueRow merges into the matching agent and time rows. getTotal then sums rows sharing a
 * timestamp, and those totals are appended after the agent rows.
 */
package com.obdelia.purecloud.sigla.analisi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obdelia.purecloud.client.GranularitySteps;
import com.obdelia.purecloud.client.IntervalBoundariesStatica;
import com.obdelia.purecloud.client.Utils;
import com.obdelia.purecloud.sigla.performance.SIG_UsersInfo;
import com.obdelia.purecloud.sigla.performance.SIG_UsersInfo_Row;
import com.obdelia.purecloud.sigla.performance.SIG_UsersInfo_Table;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.joda.time.DateTime;

public class HT_SIG_REP_001 {

	/**
	 * Set by getData and read by getBodyAPI3, getBodyAPI4, getFormattedInterval and the timestamp
	 * handling.
	 */
	private GranularitySteps step;
	private DateTime dt;

	public HT_SIG_REP_001_Table getData(String token, GranularitySteps step, DateTime dt) throws Exception {

		this.step = step;
		this.dt = dt;

		List<String> agentsId = new ArrayList<>();
		Map<String, String> agents = new HashMap<>();
		HT_SIG_REP_001_Table table = new HT_SIG_REP_001_Table();

		SIG_UsersInfo usersInfo = new SIG_UsersInfo();
		SIG_UsersInfo_Table users = usersInfo.getData(token);
		for (SIG_UsersInfo_Row user : users) {
			agentsId.add(user.getId());
			agents.put(user.getId(), user.getAgentName());
		}

		// With no agents there are no predicates to filter on, so an empty table is returned
		// without calling the API.
		if (agentsId.isEmpty())
			return new HT_SIG_REP_001_Table();

		String api3 = "api/v2/analytics/users/aggregates/query";
		String body=getBodyAPI3(agentsId);
		JsonArray res3 = callAPIpurecloudPOST(api3, token, body, "results");

		// api/v2/analytics/users/aggregates/query
		for (JsonElement e3 : checkIfNull(res3)) {
			String agentId = e3.getAsJsonObject().get("group").getAsJsonObject().get("userId").getAsString();

			JsonArray datas = e3.getAsJsonObject().getAsJsonArray("data");
			for (JsonElement data : checkIfNull(datas)) {

				HT_SIG_REP_001_Row row = new HT_SIG_REP_001_Row();
				row.setAgentId(agentId);
				row.setAgente(agents.get(agentId));

				// Keeps only the start of the "start/end" interval and turns it into "yyyy-MM-dd
				// HH:mm:ss" by swapping T for a space and dropping Z. SimpleDateFormat then reads
				// it in the JVM's default zone.
				String interval = data.getAsJsonObject().get("interval").getAsString().split("/")[0].replace("T", " ")
						.replace("Z", "");
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date parsedDate = dateFormat.parse(interval);
				Timestamp timestamp = new Timestamp((new DateTime(parsedDate.getTime())).getMillis());
				
				// Only half-hour buckets are shifted forward by the local offset; daily buckets
				// keep the parsed start, matching the unshifted month interval used for P1D.
				if(step.equals(GranularitySteps.PT30M)){
					timestamp = new Timestamp((new DateTime(parsedDate.getTime())).plusHours(Utils.getTimeZoneDiff()).getMillis());
				}
				row.setTs(timestamp);

				JsonArray metrics = data.getAsJsonObject().getAsJsonArray("metrics");
				for (JsonElement metric : checkIfNull(metrics)) {
					// Presence sums arrive in milliseconds and are added in whole seconds. Every
					// non-OFFLINE qualifier counts as login time, ON_QUEUE also counts as queue
					// time, and the rest as off-queue time. For example ON_QUEUE 3600000 adds 3600
					// to totLogin and to totCoda.
					if (metric.getAsJsonObject().get("metric").getAsString().equals("tSystemPresence")) {
						String qualifier = metric.getAsJsonObject().get("qualifier").getAsString();
						if (!qualifier.equals("OFFLINE"))
							row.setTotLogin(row.getTotLogin()
									+ metric.getAsJsonObject().get("stats").getAsJsonObject().get("sum").getAsInt()
											/ 1000);
						if (qualifier.equals("ON_QUEUE"))
							row.setTotCoda(row.getTotCoda()
									+ metric.getAsJsonObject().get("stats").getAsJsonObject().get("sum").getAsInt()
											/ 1000);
						if (!qualifier.equals("ON_QUEUE") && !qualifier.equals("OFFLINE"))
							row.setTotFuoriCoda(row.getTotFuoriCoda()
									+ metric.getAsJsonObject().get("stats").getAsJsonObject().get("sum").getAsInt()
											/ 1000);
					}
				}
				// Buckets with no logged-in time are dropped here. Conversation figures for that
				// agent and time can still arrive later as a new row through addUniqueRow.
				if (row.getTotLogin() > 0)
					table.add(row);
			}
		}

		String api4 = "api/v2/analytics/conversations/aggregates/query";
		body=getBodyAPI4(agentsId);
		JsonArray res4 = callAPIpurecloudPOST(api4, token, body, "results");
		// api/v2/analytics/conversations/aggregates/query
		for (JsonElement e4 : checkIfNull(res4)) {
			String agentId = e4.getAsJsonObject().get("group").getAsJsonObject().get("userId").getAsString();
			JsonArray datas = e4.getAsJsonObject().getAsJsonArray("data");
			for (JsonElement data : checkIfNull(datas)) {

				HT_SIG_REP_001_Row row = new HT_SIG_REP_001_Row();
				row.setAgentId(agentId);
				row.setAgente(agents.get(agentId));

				String interval = data.getAsJsonObject().get("interval").getAsString().split("/")[0].replace("T", " ")
						.replace("Z", "");
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date parsedDate = dateFormat.parse(interval);
				Timestamp timestamp = new Timestamp((new DateTime(parsedDate.getTime())).getMillis());
				
				if(step.equals(GranularitySteps.PT30M)){
					timestamp = new Timestamp((new DateTime(parsedDate.getTime())).plusHours(Utils.getTimeZoneDiff()).getMillis());
				}
				row.setTs(timestamp);

				JsonArray metrics = data.getAsJsonObject().getAsJsonArray("metrics");
				for (JsonElement metric : checkIfNull(metrics)) {
					// Metrics other than tTalkComplete and tAlert are ignored.
					switch (metric.getAsJsonObject().get("metric").getAsString()) {
					case "tTalkComplete":
						int sum = metric.getAsJsonObject().get("stats").getAsJsonObject().get("sum").getAsInt();
						int count = metric.getAsJsonObject().get("stats").getAsJsonObject().get("count").getAsInt();
						// Integer division throughout: sum 125000 ms over count 2 gives tmpTotConv
						// 125 and tmpMedioConv 62.
						row.setTmpTotConv(sum / 1000);
						row.setTmpMedioConv(sum / count / 1000);
						row.setChGestite(count);
						break;
					case "tAlert":
						row.setChRicevute(metric.getAsJsonObject().get("stats").getAsJsonObject().get("count")
								.getAsInt());
						break;
					}
				}
				
				// Merges with the presence row for the same agent and timestamp if one exists,
				// otherwise appends.
				addUniqueRow(table, row);
				
			}
		}

		// Totals are computed from the agent rows only and then added after them, so they are not
		// counted twice.
		table.addAll(getTotal(table));
		return table;

	}

	/**
	 * Builds one row per distinct timestamp, summing every agent row at that time. For example two
	 * agents with totLogin 100 and 200 at the same time give a total of 300. The average is
	 * recomputed at the end rather than summed.
	 */
	private HT_SIG_REP_001_Table getTotal(HT_SIG_REP_001_Table list) {

		HT_SIG_REP_001_Table result = new HT_SIG_REP_001_Table();

		for (HT_SIG_REP_001_Row elem1 : list) {

			HT_SIG_REP_001_Row total = new HT_SIG_REP_001_Row();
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
			int i = 0;
			// i ends at the index of the matching total, or at the list size when none matches.
			for (HT_SIG_REP_001_Row elem2 : result) {
				if (elem1.getTs().equals(elem2.getTs())) {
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

			// Replacing at the same index keeps the totals in the order their timestamps first
			// appeared.
			if (found) {
				result.remove(i);
				result.add(i, total);
			}
			else
				result.add(total);
		}
		
		// Average talk time per handled call, in seconds, truncated to int; buckets with zero
		// handled calls get 0 through divide.
		for(int i=0; i<result.size(); i++)		
			result.get(i).setTmpMedioConv((int)divide(result.get(i).getTmpTotConv(), result.get(i).getChGestite()));
			
		return result;
	}

	/**
	 * Lets the loops iterate over absent JSON arrays as if they were empty.
	 */
	private JsonArray checkIfNull(JsonArray arr) {
		if (arr == null)
			return new JsonArray();
		return arr;
	}

	private float divide(float dividend, int divisor){
		if(divisor==0)
			return 0;
		return dividend / divisor;
	}

	/**
	 * Matches on agent id and timestamp. A match is replaced in place by the summed row from
	 * addRow, so the table keeps its order.
	 */
	private HT_SIG_REP_001_Table addUniqueRow(HT_SIG_REP_001_Table table, HT_SIG_REP_001_Row row) {
		boolean find = false;
		int count = 0;
		for (HT_SIG_REP_001_Row elem : table) {
			if (elem.getAgentId().equals(row.getAgentId()) && elem.getTs().equals(row.getTs())) {
				row = HT_SIG_REP_001_Row.addRow(elem, row);
				find = true;
				break;
			}
			count++;
		}
		if (find) {
			table.remove(count);
			table.add(count, row);
		} else
			table.add(row);
		return table;
	}

	private JsonArray callAPIpurecloudGET(String url, String token, String elem) throws IOException, Exception {

		JsonArray result = new JsonArray();
		String urlBase = "https://api.mypurecloud.de/";

		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
		HttpGet request = new HttpGet(urlBase + url);
		request.setHeader("Content-Type", "application/json");
		request.setHeader("Authorization", "Bearer " + token);
		HttpResponse execute = client.execute(request);
		if (execute.getStatusLine().getStatusCode() == 200) {
			String responseStr = EntityUtils.toString(execute.getEntity(), Consts.UTF_8);
			JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);

			result = jo.getAsJsonArray(elem);
			if (result == null)
				return new JsonArray();
			return result;
		} else
			throw new Exception(HT_SIG_REP_001.class.getName() + " - API Exception callAPIpurecloudGET status code "
					+ execute.getStatusLine().getStatusCode());
		}
	}

	/**
	 * Any status other than 200 raises an exception carrying the code. On success the named
	 * top-level array is returned, or an empty array when the response has none.
	 */
	private JsonArray callAPIpurecloudPOST(String url, String token, String body, String elem)
			throws IOException, Exception {

		JsonArray result = new JsonArray();
		String urlBase = "https://api.mypurecloud.de/";

		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
		HttpPost request = new HttpPost(urlBase + url);
		request.addHeader("Content-Type", "application/json");
		request.addHeader("Authorization", "Bearer " + token);

		request.setEntity(new StringEntity(body));

		HttpResponse execute = client.execute(request);
		if (execute.getStatusLine().getStatusCode() == 200) {
			String responseStr = EntityUtils.toString(execute.getEntity(), Consts.UTF_8);
			JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
			result = jo.getAsJsonArray(elem);
			if (result == null)
				return new JsonArray();
			return result;
		} else
			throw new Exception(HT_SIG_REP_001.class.getName() + " - API Exception callAPIpurecloudPOST status code "
					+ execute.getStatusLine().getStatusCode());

		}
	}

	/**
	 * Builds one "matches" predicate per user id, separated by commas, for example ids a, b and c
	 * give "{a} , {b} , {c}". These are combined under an "or" filter, asking for tSystemPresence
	 * grouped by user at the chosen granularity.
	 */
	private String getBodyAPI3(List<String> usersId) {

		String predicates = "";
		for (int i = 0; i < usersId.size(); i++) {
			predicates += "{   \"type\": \"dimension\",   \"dimension\": \"userId\",   \"operator\": \"matches\",   \"value\": \""
					+ usersId.get(i) + "\"   } ";
			if (usersId.size() > 1 && i != usersId.size() - 1)
				predicates += ", ";
		}

		String body = "{ \"interval\": \"" + getFormattedInterval() + "\","
				+ "  \"groupBy\": [       \"userId\"   ]," + "  \"granularity\": \"" + step.getValue() +"\","
				+ "  \"filter\": {       \"type\": \"or\"," + "       \"predicates\": [ " + predicates
				+ "      ]  }," + "  \"metrics\": [       \"tSystemPresence\"  ] }";

		return body;
	}

	/**
	 * Same user predicates, wrapped in an "or" clause inside an "and" filter that also requires
	 * contactCenter interactions and voice media; requests tAlert and tTalkComplete per user.
	 */
	private String getBodyAPI4(List<String> usersId) {
		String predicates = "";
		for (int i = 0; i < usersId.size(); i++) {
			predicates += "{   \"type\": \"dimension\",   \"dimension\": \"userId\",   \"operator\": \"matches\",   \"value\": \""
					+ usersId.get(i) + "\"   } ";
			if (usersId.size() > 1 && i != usersId.size() - 1)
				predicates += ", ";
		}

		String body = "{  \"interval\": \"" + getFormattedInterval() + "\","
			+ "  \"groupBy\": [   \"userId\"  ],"
			+ "  \"granularity\": \"" + step.getValue() +"\","
			+ "  \"filter\": {   \"type\": \"and\",   \"clauses\": [    {     \"type\": \"or\",     \"predicates\": [ "
			+ predicates + "    ]    }  ]," + "   \"predicates\": [    {     \"type\": \"dimension\","
			+ "     \"dimension\": \"interactionType\",     \"operator\": \"matches\",     \"value\": \"contactCenter\"    },"
			+ "    {     \"type\": \"dimension\",     \"dimension\": \"mediaType\",     \"operator\": \"matches\",     \"value\": \"voice\"    }"
			+ "  ]" + "  }," + "  \"views\": [], " + "\"metrics\": [  \"tAlert\",  \"tTalkComplete\" ]" + "}";

		return body;
	}

	/**
	 * For non-daily steps the interval spans the reference day, moved back by the local offset so
	 * the request covers local midnight to local midnight. P1D instead spans the whole month with
	 * no offset.
	 */
	private String getFormattedInterval() {
		String formattedInterval = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

		DateTime startDate = IntervalBoundariesStatica.getStartOfDay(dt).minusHours(Utils.getTimeZoneDiff());
		DateTime endDate = IntervalBoundariesStatica.getEndOfDay(dt).minusHours(Utils.getTimeZoneDiff());

		if (step.equals(GranularitySteps.P1D)) {
			startDate = IntervalBoundariesStatica.getStartOfMonth(dt);
			endDate = IntervalBoundariesStatica.getEndOfMonth(dt);
		}

		formattedInterval = sdf.format(new Date(startDate.getMillis()))
				.concat("/".concat(sdf.format(new Date(endDate.getMillis()))));

		return formattedInterval;
	}

}
