/*
 * Builds a per-agent, per-interval report of presence and voice-call figures from two aggregate
 * analytics queries, covering one day, or one month at daily granularity. getData first loads the
 * users, then stores step and dt in fields that getBodyAPI3, getBodyAPI4 and getFormattedInterval
 * read, so those helpers only work after getData has set them. Presence results create rows, and
 * only rows with login time are kept; conversation results are merged into them by agent and
 * timestamp through addUniqueRow. Finally getTotal appends one TOTALE row per timestamp; all
 * durations are whole seconds cut from the API's milliseconds.
 */
package com.obdelia.purecloud.b2b.analisi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obdelia.purecloud.b2b.extra.UsersInfo;
import com.obdelia.purecloud.b2b.extra.UsersInfo_Row;
import com.obdelia.purecloud.b2b.extra.UsersInfo_Table;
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

public class HT_SIN_REP_010 {

	/**
	 * Granularity of the current getData call; it is read by both body builders, the timestamp
	 * shift and the choice of interval.
	 */
	private GranularitySteps step;
	/**
	 * Reference day for the query interval; each getData call overwrites it, so concurrent calls
	 * on one instance would overwrite each other's value.
	 */
	private DateTime dt;

	/**
	 * Returns the per-agent rows followed by the TOTALE rows; a non-200 reply or unparsable
	 * interval text ends the call with an exception and no table is returned.
	 */
	public HT_SIN_REP_010_Table getData(String tenant, String token, GranularitySteps step, DateTime dt)
			throws Exception {

		this.step = step;
		this.dt = dt;

		// agentsId keeps the user order for the query filters; agents maps each id to the display
		// name copied onto the rows.
		List<String> agentsId = new ArrayList<String>();
		Map<String, String> agents = new HashMap<String, String>();
		HT_SIN_REP_010_Table table = new HT_SIN_REP_010_Table();
		HT_SIN_REP_010_Row row;
		SimpleDateFormat dateFormat;
		Date parsedDate;

		UsersInfo usersInfo = new UsersInfo();
		UsersInfo_Table users = usersInfo.getData(token);
		for (UsersInfo_Row user : users) {
			agentsId.add(user.getId());
			agents.put(user.getId(), user.getAgentName());
		}

		// With no users there are no filter predicates to send, so both queries are skipped and an
		// empty table is returned.
		if (agentsId.isEmpty())
			return new HT_SIN_REP_010_Table();

		// API3 ----------------------------------------------------------------------------------------------------------------------------------------
		// API3 ----------------------------------------------------------------------------------------------------------------------------------------
		// API3 ----------------------------------------------------------------------------------------------------------------------------------------
		// API3 ----------------------------------------------------------------------------------------------------------------------------------------
		// API3 ----------------------------------------------------------------------------------------------------------------------------------------
		String api3 = "api/v2/analytics/users/aggregates/query"; // Query Aggregate users

		String body = this.getBodyAPI3(agentsId);

		// Only the top-level "results" array is used; a 200 reply without it yields an empty array
		// and therefore no rows.
		JsonArray res3 = this.callAPIpurecloudPOST(api3, token, body, "results");

		for (JsonElement e3 : this.checkIfNull(res3)) {

			// Each result group is one user because the body groups by userId; each data entry
			// below is one time bucket of that user.
			String agentId = e3.getAsJsonObject().get("group").getAsJsonObject().get("userId").getAsString();

			JsonArray datas = e3.getAsJsonObject().getAsJsonArray("data");
			for (JsonElement data : this.checkIfNull(datas)) {

				// A fresh row per bucket, so each row holds exactly one agent and one interval.
				row = new HT_SIN_REP_010_Row();

				row.setAgentId(agentId);
				row.setAgente(agents.get(agentId));

				// con granularità a 30 minuti l'orario viene riportato al fuso locale
				String interval = data.getAsJsonObject().get("interval").getAsString().split("/")[0].replace("T", " ")
						.replace("Z", "");
				// Only the interval start before "/" is used; the pattern has no milliseconds and
				// parse(String) ignores the trailing fraction. The text is read in the JVM default
				// zone, so the clock time sent by the API is kept unchanged.
				dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				parsedDate = dateFormat.parse(interval);
				Timestamp timestamp = new java.sql.Timestamp(new DateTime(parsedDate.getTime()).getMillis());
				// At 30-minute granularity the clock time is moved forward by
				// Utils.getTimeZoneDiff() hours; other steps keep the clock time as sent.
				if (this.step.equals(GranularitySteps.PT30M))
					timestamp = new java.sql.Timestamp(
							new DateTime(parsedDate.getTime()).plusHours(Utils.getTimeZoneDiff()).getMillis());

				row.setTs(timestamp);

				JsonArray metrics = data.getAsJsonObject().getAsJsonArray("metrics");
				for (JsonElement metric : this.checkIfNull(metrics)) {

					// Only tSystemPresence is read; each qualifier's sum is in milliseconds and is
					// divided by 1000 separately, so sums of 1500 and 2500 give 1 + 2 = 3 seconds,
					// not 4.
					if (metric.getAsJsonObject().get("metric").getAsString().equals("tSystemPresence")) {
						String qualifier = metric.getAsJsonObject().get("qualifier").getAsString();

						// Every qualifier except OFFLINE counts as logged-in time, and falls into
						// exactly one of totCoda (ON_QUEUE) or totFuoriCoda (the rest), so
						// totLogin equals totCoda plus totFuoriCoda.
						if (!qualifier.equals("OFFLINE"))
							row.setTotLogin(row.getTotLogin()
									+ metric.getAsJsonObject().get("stats").getAsJsonObject().get("sum").getAsInt() / 1000);

						if (qualifier.equals("ON_QUEUE"))
							row.setTotCoda(row.getTotCoda()
									+ metric.getAsJsonObject().get("stats").getAsJsonObject().get("sum").getAsInt() / 1000);

						if (!qualifier.equals("ON_QUEUE") && !qualifier.equals("OFFLINE"))
							row.setTotFuoriCoda(row.getTotFuoriCoda()
									+ metric.getAsJsonObject().get("stats").getAsJsonObject().get("sum").getAsInt() / 1000);
					}
				} // metrics

				// Buckets with no logged-in time are dropped; conversation data for such a bucket
				// later creates its own row with totLogin 0.
				if (row.getTotLogin() > 0)
					table.add(row);
			} // data
		} // e3

		// API4 ----------------------------------------------------------------------------------------------------------------------------------------
		// API4 ----------------------------------------------------------------------------------------------------------------------------------------
		// API4 ----------------------------------------------------------------------------------------------------------------------------------------
		// API4 ----------------------------------------------------------------------------------------------------------------------------------------
		// API4 ----------------------------------------------------------------------------------------------------------------------------------------
		String api4 = "api/v2/analytics/conversations/aggregates/query"; // Query Aggregate interactions

		// The second query reuses the same step and dt, so both queries cover the same interval
		// and the same buckets.
		body = this.getBodyAPI4(agentsId);

		JsonArray res4 = this.callAPIpurecloudPOST(api4, token, body, "results");

		for (JsonElement e4 : this.checkIfNull(res4)) {

			// Groups are again one per user because this body also groups by userId.
			String agentId = e4.getAsJsonObject().get("group").getAsJsonObject().get("userId").getAsString();

			JsonArray datas = e4.getAsJsonObject().getAsJsonArray("data");
			for (JsonElement data : this.checkIfNull(datas)) {

				row = new HT_SIN_REP_010_Row();

				row.setAgentId(agentId);
				row.setAgente(agents.get(agentId));

				// con granularità a 30 minuti l'orario viene riportato al fuso locale
				String interval = data.getAsJsonObject().get("interval").getAsString().split("/")[0].replace("T", " ")
						.replace("Z", "");
				dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				parsedDate = dateFormat.parse(interval);
				// Timestamps are derived exactly as for presence; addUniqueRow relies on this to
				// match rows from the two queries with Timestamp.equals.
				Timestamp timestamp = new java.sql.Timestamp(new DateTime(parsedDate.getTime()).getMillis());
				if (this.step.equals(GranularitySteps.PT30M))
					timestamp = new java.sql.Timestamp(
							new DateTime(parsedDate.getTime()).plusHours(Utils.getTimeZoneDiff()).getMillis());
				row.setTs(timestamp);

				JsonArray metrics = data.getAsJsonObject().getAsJsonArray("metrics");
				for (JsonElement metric : this.checkIfNull(metrics)) {

					switch (metric.getAsJsonObject().get("metric").getAsString()) {
					// Sum is in milliseconds and count is the number of completed talks; sum
					// 300000 with count 4 gives tmpTotConv 300 and tmpMedioConv (300000 / 4) /
					// 1000 = 75, using integer division at each step.
					case "tTalkComplete":
						int sum = metric.getAsJsonObject().get("stats").getAsJsonObject().get("sum").getAsInt();
						int count = metric.getAsJsonObject().get("stats").getAsJsonObject().get("count").getAsInt();
						row.setTmpTotConv(sum / 1000);
						row.setTmpMedioConv((sum / count) / 1000);
						row.setChGestite(count);
						break;
					// tAlert contributes only its count, which is stored as received calls.
					case "tAlert":
						row.setChRicevute(metric.getAsJsonObject().get("stats").getAsJsonObject().get("count").getAsInt());
						break;
					}
				} // metrics
				// Merges into the presence row with the same agent and timestamp if there is one,
				// otherwise appends this row.
				this.addUniqueRow(table, row);
			} // data
		} // e4

		// Totals are computed over the whole table, including rows that came only from
		// conversation data, and are appended after all agent rows.
		table.addAll(this.getTotal(table));

		return table;

	} // getData

	/**
	 * Turns a missing JSON array into an empty one, so the for-each loops skip it.
	 */
	private JsonArray checkIfNull(JsonArray arr) {

		if (arr == null)
			return new JsonArray();

		return arr;

	} // checkIfNull

	/**
	 * Float division that returns 0 for a zero divisor; getTotal casts the result to int, so 420
	 * over 6 gives 70 and 10 over 3 gives 3.
	 */
	private float divide(float a, int b) {

		if (b == 0)
			return 0;

		return a / b;
	}

	/**
	 * Linear scan on agentId and ts; count ends as the index of the match, so remove plus add at
	 * that index keeps the merged row in place. The returned table is the same instance that was
	 * passed in.
	 */
	private HT_SIN_REP_010_Table addUniqueRow(HT_SIN_REP_010_Table table, HT_SIN_REP_010_Row row) {

		// se esiste già una riga per lo stesso agente e intervallo, i dati vengono sommati e la riga sostituita
		boolean find = false;
		int count = 0;

		for (HT_SIN_REP_010_Row elem : table) {
			if (elem.getAgentId().equals(row.getAgentId()) && elem.getTs().equals(row.getTs())) {
				row = HT_SIN_REP_010_Row.addRow(elem, row);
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

	} // addUniqueRow

	/**
	 * Builds one TOTALE row per distinct timestamp, in order of first appearance; each input row
	 * is added onto the running total for its timestamp, and the new total replaces the old one at
	 * the same index.
	 */
	private HT_SIN_REP_010_Table getTotal(HT_SIN_REP_010_Table list) {

		HT_SIN_REP_010_Table result = new HT_SIN_REP_010_Table();
		HT_SIN_REP_010_Row total;

		for (HT_SIN_REP_010_Row elem1 : list) {

			total = new HT_SIN_REP_010_Row();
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
			// i counts the totals skipped before the match, so it ends as the index to replace.
			for (HT_SIN_REP_010_Row elem2 : result) {
				if (!elem1.getTs().equals(elem2.getTs())) {
					i += 1;
					continue;
				}
				total.setTotLogin(elem1.getTotLogin() + elem2.getTotLogin());
				total.setTotCoda(elem1.getTotCoda() + elem2.getTotCoda());
				total.setTotFuoriCoda(elem1.getTotFuoriCoda() + elem2.getTotFuoriCoda());
				total.setTmpTotConv(elem1.getTmpTotConv() + elem2.getTmpTotConv());
				total.setChRicevute(elem1.getChRicevute() + elem2.getChRicevute());
				total.setChGestite(elem1.getChGestite() + elem2.getChGestite());
				found = true;
				break;
			}

			if (found) {
				result.remove(i);
				result.add(i, total);
			} else {
				result.add(total);
			}
		} // elem1

		// Average talk time is recomputed from the summed total and the summed handled count
		// rather than added up; a total with no handled calls gets 0.
		for (int i = 0; i < result.size(); i += 1)
			result.get(i).setTmpMedioConv((int) this.divide(result.get(i).getTmpTotConv(), result.get(i).getChGestite()));

		return result;
	} // getTotal

	/**
	 * Sends a GET with the bearer token and returns the named top-level array of the JSON reply,
	 * or an empty array if it is absent; any status other than 200 raises an Exception carrying
	 * the code. Try-with-resources closes the client.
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
			if (result == null)
				return new JsonArray();
			else
				return result;
		} else
			throw new Exception(HT_SIN_REP_010.class.getName() + " - API Exception callAPIpurecloudGET status code "
					+ execute.getStatusLine().getStatusCode());

		}
	} // callAPIpurecloudGET

	/**
	 * Same contract as the GET variant but sends a JSON string body; the client is closed in
	 * finally on both the return path and the exception path.
	 */
	private JsonArray callAPIpurecloudPOST(String url, String token, String body, String elem)
			throws IOException, Exception {

		JsonArray result = new JsonArray();

		String urlBase = "https://api.mypurecloud.ie/";

		CloseableHttpClient client = HttpClientBuilder.create().build();

		HttpPost request = new HttpPost(urlBase + url);
		request.addHeader("Content-Type", "application/json");
		request.addHeader("Authorization", "Bearer " + token);
		request.setEntity(new StringEntity(body));

		try {
			HttpResponse execute = client.execute(request);

			if (execute.getStatusLine().getStatusCode() == 200) {
				String responseStr = EntityUtils.toString(execute.getEntity());
				JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
				result = jo.getAsJsonArray(elem);
				if (result == null)
					return new JsonArray();
				else
					return result;
			} else
				throw new Exception(HT_SIN_REP_010.class.getName() + " - API Exception callAPIpurecloudPOST status code "
						+ execute.getStatusLine().getStatusCode());
		} finally {
			client.close();
		}

	} // callAPIpurecloudPOST

	/**
	 * Builds the presence query body as raw JSON text: one userId dimension predicate per user
	 * joined into an "or" filter, grouped by userId at the current step's granularity, asking only
	 * for tSystemPresence.
	 */
	private String getBodyAPI3(List<String> usersId) {

		String predicates = "";
		for (int i = 0; i < usersId.size(); i += 1) {
			predicates += ("{   "
					+ "\"type\": \"dimension\",   "
					+ "\"dimension\": \"userId\",   "
					+ "\"operator\": \"matches\",   "
					+ "\"value\": \"" + usersId.get(i) + "\"   " + "} ");

			// A comma follows each predicate except the last and none is added for a single user,
			// so three ids give p1 , p2 , p3.
			if (usersId.size() > 1 && (i != usersId.size() - 1))
				predicates += ", ";
		} // usersId

		String body = "{ "
				+ "\"interval\": \"" + this.getFormattedInterval() + "\", "
				+ " \"groupBy\": [ "
				+ "      \"userId\"   "
				+ "],  \"granularity\": \"" + step.getValue() + "\", "
				+ " \"filter\": {       "
				+ "\"type\": \"or\",       "
				+ "\"predicates\": [ "
				+ predicates + "      ]  },  "
				+ "\"metrics\": [       \"tSystemPresence\"  ] " + "}";

		return body;

	} // getBodyAPI3

	/**
	 * Conversation query body: the same "or" list of users, combined by "and" with fixed
	 * predicates on interaction type, media type and dnis, asking for tTalkComplete and tAlert.
	 */
	private String getBodyAPI4(List<String> usersId) {

		String predicates = "";
		for (int i = 0; i < usersId.size(); i += 1) {
			predicates += ("{   "
					+ "\"type\": \"dimension\",   "
					+ "\"dimension\": \"userId\",   "
					+ "\"operator\": \"matches\",   "
					+ "\"value\": \"" + usersId.get(i) + "\"   " + "} ");

			// Same joining rule as in getBodyAPI3: commas only between predicates.
			if (usersId.size() > 1 && (i != usersId.size() - 1))
				predicates += ", ";
		} // usersId

		String body = "{  "
				+ "\"interval\": \"" + this.getFormattedInterval() + "\",  "
				+ "\"groupBy\": [ "
				+ "  \"userId\"  ],  "
				+ "\"granularity\": \"" + step.getValue() + "\",  "
				+ "\"filter\": {"
				+ "   \"type\": \"and\","
				+ "   \"clauses\": [ "
				+ "   {     "
				+ "\"type\": \"or\",     "
				+ "\"predicates\": [ "
				+ predicates + "    ]    }   ],   "
				+ "\"predicates\": [    {     \"type\": \"dimension\",     \"dimension\": \"interactionType\",     \"operator\": \"matches\",     "
				+ "\"value\": \"contactCenter\"    },"
				+ "    {     "
				+ "\"type\": \"dimension\","
				+ "     \"dimension\": \"mediaType\","
				+ "     \"operator\": \"matches\","
				+ "     \"value\": \"voice\"    },"
				+ "    {"
				+ "    \"type\": \"dimension\","
				+ "    \"dimension\": \"dnis\","
				+ "    \"operator\": \"matches\","
				+ "    \"value\": \"tel:+390100000000\""
				+ "   }   ]  },  \"views\": []," + "  \"metrics\": ["
				+ "  \"tTalkComplete\","
				+ "  \"tAlert\" ] }";

		return body;

	} // getBodyAPI4

	/**
	 * Returns "start/end" as two instants in the pattern below. Normally it spans dt's day with
	 * both ends moved back by Utils.getTimeZoneDiff() hours; at P1D it spans dt's month with no
	 * shift. The 'Z' is literal text and sdf formats in the JVM default zone, so the hour shift is
	 * the only offset applied.
	 */
	private String getFormattedInterval() {

		String formattedInterval = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		DateTime startDate = IntervalBoundariesStatica.getStartOfDay(dt).minusHours(Utils.getTimeZoneDiff());
		DateTime endDate = IntervalBoundariesStatica.getEndOfDay(dt).minusHours(Utils.getTimeZoneDiff());

		if (this.step.equals(GranularitySteps.P1D)) {
			startDate = IntervalBoundariesStatica.getStartOfMonth(dt);
			endDate = IntervalBoundariesStatica.getEndOfMonth(dt);
		}
		
		formattedInterval = sdf.format(new Date(startDate.getMillis()));
		formattedInterval = formattedInterval
				.concat("/".concat(sdf.format(new Date(endDate.getMillis()))));

		return formattedInterval;

	} // getFormattedInterval

} // class
