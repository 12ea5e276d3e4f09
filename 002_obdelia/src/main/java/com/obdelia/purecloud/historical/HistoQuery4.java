/*
 * Produces per-agent statistic rows for one period by reading every active user page by page over
 * HTTP, keeping those in one fixed group, and posting a conversation aggregate query filtered to
 * their ids. Each returned data point becomes a HistoQuery4Row with its agent name, interval start
 * and, for inbound voice, averaged times and a percentage. getData stores the granularity and date
 * in fields that the body builder and getFormattedInterval read, so those fields must be set
 * before the body is built. Both HTTP helpers send the token as a bearer header, return one named
 * array from the JSON reply or an empty one, and throw on any status other than 200.
 */
package com.obdelia.purecloud.historical;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.mypurecloud.sdk.v2.ApiException;
import com.obdelia.purecloud.client.ClientNotAuthException;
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
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.joda.time.DateTime;

public class HistoQuery4 {

	private String[] dynamicsToken;
	/**
	 * Set by getData and read by getFormattedInterval and the body builder; getFormattedInterval
	 * needs both set first.
	 */
	private GranularitySteps step;
	private Date date;

	private Map<String, Integer> tkApertiMap = new HashMap<String, Integer>();
	private Map<String, Integer> tkGestitiMap = new HashMap<String, Integer>();

	public HistoQuery4() {
		dynamicsToken = new String[2];
	}

	/**
	 * A JSON, IO or parse error is printed and thrown on. A non-200 response throws a plain
	 * Exception, which is not caught here and reaches the caller.
	 */
	public HistoQuery4Table getData(String tenant, String token, GranularitySteps step, Date date)
			throws ClientNotAuthException, IOException, ApiException, Exception {

		// Stored before getBodyAPI2a runs, since it reads them through getFormattedInterval.
		this.step = step;
		this.date = date;

		HistoQuery4Table result = new HistoQuery4Table();

		// The list keeps insertion order for the query predicates; the map turns ids in the
		// results back into names.
		List<String> usersId = new ArrayList<String>();
		Map<String, String> usersMap = new HashMap<String, String>();

		// Pages of at most 1000 active users are read until an empty one.
		String url = "api/v2/users?pageSize=1000&expand=routingStatus,presence,groups&state=active";

		try {
			JsonArray users = new JsonArray();
			// No upper bound on pages: the loop stops only at the first empty page, so each page
			// of up to 1000 users costs one request.
			for (int userPage = 1; ; userPage++) {
				JsonArray usersPage = callAPIpurecloudGET(url + "&pageNumber=" + userPage, token, "entities");
				if (usersPage == null || usersPage.size() == 0) break;
				users.addAll(usersPage);
			}

			// solo gli utenti appartenenti al gruppo indicato
			for (JsonElement user : checkIfNull(users)) {

				JsonArray groups = user.getAsJsonObject().getAsJsonArray("groups");
				// A user is kept once per matching group entry. With no match at all, the query is
				// sent with an empty or-predicate list.
				for (JsonElement group : checkIfNull(groups)) {
					if (group.getAsJsonObject().get("id").getAsString()
							.equals("6b0331d2-8e5c-4dd9-a3b5-698c373699d7")) {
						String userId = user.getAsJsonObject().get("id").getAsString();
						String userName = user.getAsJsonObject().get("name").getAsString();
						usersId.add(userId);
						usersMap.put(userId, userName);
					}
				}
			}

			url = "api/v2/analytics/conversations/aggregates/query";
			String body = getBodyAPI2a(usersId);
						
			JsonArray results = callAPIpurecloudPOST(url, token, body, "results");

			for (JsonElement res : checkIfNull(results)) {

				JsonObject group = res.getAsJsonObject().getAsJsonObject("group");
				// A userId missing from usersMap gives the row a null agent name.
				String userId = group.get("userId").getAsString();

				JsonArray datas = res.getAsJsonObject().getAsJsonArray("data");
				// One row per data point, whatever the media type or direction; rows outside
				// inbound voice keep the zero defaults for every metric.
				for (JsonElement data : checkIfNull(datas)) {

					HistoQuery4Row row = new HistoQuery4Row();

					row.setId(userId);
					row.setAgentName(usersMap.get(userId));

					// intervallo "inizio/fine": si usa l'inizio
					String[] temp = data.getAsJsonObject().get("interval").getAsString().split("/");
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					// T and Z are stripped so the local pattern can parse; DateFormat.parse stops
					// once the pattern is matched, so any trailing fraction after the seconds is
					// ignored.
					Date parsedDate = dateFormat.parse(temp[0].replace("T", " ").replace("Z", ""));
					DateTime dt = new DateTime(parsedDate.getTime());
					// Only half-hour steps are shifted forward by the time zone difference; other
					// granularities keep the parsed start.
					if (step.equals(GranularitySteps.PT30M)) {
						dt = new DateTime(parsedDate.getTime()).plusHours(Utils.getTimeZoneDiff());
					}
					Timestamp timestamp = new Timestamp(dt.getMillis());

					row.setInterval(timestamp);

					if (group.get("mediaType").getAsString().equals("voice")
							&& group.get("direction").getAsString().equals("inbound")) {

						// Floats so the ratio below is not cut by integer division.
						float countAlert = 0;
						float countNotResponding = 0;

						JsonArray metrics = data.getAsJsonObject().getAsJsonArray("metrics");
						for (JsonElement metric : checkIfNull(metrics)) {

							JsonObject stats = metric.getAsJsonObject().getAsJsonObject("stats");
							// Metrics not listed here are ignored and leave their field at zero.
							switch (metric.getAsJsonObject().get("metric").getAsString()) {
							case "tHandle":
								row.setInterazioniGestite(stats.get("count").getAsInt());
								// Integer average then integer division by 1000, so both steps
								// truncate: a sum of 125000 over a count of 4 gives 31250, then
								// 31.
								row.setTmpMedioGestione((stats.get("sum").getAsInt() / stats.get("count").getAsInt())/1000);
								break;
							case "tAnswered":
								row.setTmpMedioRisp((stats.get("sum").getAsInt() / stats.get("count").getAsInt())/1000);
								break;
							case "tTalkComplete":
								row.setTmpMedioConv((stats.get("sum").getAsInt() / stats.get("count").getAsInt())/1000);
								break;
							case "tAcw":
								row.setTmpMedioACW((stats.get("sum").getAsInt() / stats.get("count").getAsInt())/1000);
								break;
							case "tAlert":
								// Only the count is needed here, as the denominator of the
								// percentage.
								countAlert = stats.get("count").getAsFloat();
								break;
							case "tNotResponding":
								row.setTmpMedioAbn((stats.get("sum").getAsInt() / stats.get("count").getAsInt())/1000);
								// This count is the numerator of the percentage below.
								countNotResponding = stats.get("count").getAsFloat();
								break;
							}

						}

						// Calcolo percentuale
						if (countAlert > 0)
							row.setPercAbn((countNotResponding / countAlert) * 100);

					}

					result.add(row);
				}
			}

		} catch (JsonSyntaxException | IOException | ParseException | java.text.ParseException e) {
			System.err.println(e.getMessage());
			throw e;
		} 
		return result;
	}

	/**
	 * Lets the loops run over an absent JSON array as if it were empty.
	 */
	private JsonArray checkIfNull(JsonArray arr) {
		if (arr == null)
			return new JsonArray();
		else
			return arr;
	}

	/**
	 * Opens a new client for each call, closed by try-with-resources, and reads the named array
	 * from the reply object, returning an empty array when that key is absent.
	 */
	private JsonArray callAPIpurecloudGET(String url, String token, String elem) throws IOException, Exception {

		JsonArray result = new JsonArray();

		String urlBase = "https://api.mypurecloud.ie/";

		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
		HttpGet request = new HttpGet(urlBase + url);
		request.setHeader("Content-Type", "application/json");
		request.setHeader("Authorization", "Bearer " + token);

		HttpResponse execute = client.execute(request);

		// Any other status, including other 2xx codes, ends in an Exception naming the code.
		if (execute.getStatusLine().getStatusCode() == 200) {

			String responseStr = EntityUtils.toString(execute.getEntity());
			JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);

			result = jo.getAsJsonArray(elem);

			if (result == null)
				return new JsonArray();
			else
				return result;

		} else {

			throw new Exception(HistoQuery4.class.getName() + " - API Exception callAPIpurecloudGET status code "
					+ execute.getStatusLine().getStatusCode());
		}
		}
	}

	/**
	 * Same flow as callAPIpurecloudGET, but sends body as the request entity with a POST.
	 */
	private JsonArray callAPIpurecloudPOST(String url, String token, String body, String elem)
			throws IOException, Exception {

		JsonArray result = new JsonArray();

		String urlBase = "https://api.mypurecloud.ie/";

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

			if (result == null)
				return new JsonArray();
			else
				return result;

		} else {

			throw new Exception(HistoQuery4.class.getName() + " - API Exception callAPIpurecloudPOST status code " + execute.getStatusLine().getStatusCode());
		}
		}

	}

	/**
	 * Builds the aggregate query JSON by string concatenation: one userId predicate per id, ORed
	 * together, ANDed with the interaction type filter, grouped by direction and userId, asking
	 * for the six metrics the switch in getData reads.
	 */
	private String getBodyAPI2a(List<String> usersId) {

		String predicates = "";
		for (int i = 0; i < usersId.size(); i++) {
			predicates += "{   \"type\": \"dimension\",   \"dimension\": \"userId\",   \"operator\": \"matches\",   \"value\": \""
					+ usersId.get(i) + "\"   } ";
			// Separates predicates with commas and leaves none after the last: ids a and b give
			// "{...a...}, {...b...}", and a single id gives no comma.
			if (usersId.size() > 1 && i != usersId.size() - 1)
				predicates += ", ";
		}

		// The granularity is written from step's string form, and the interval comes from
		// getFormattedInterval.
		String json = "{   \"interval\": \"" + getFormattedInterval() + "\",   \"granularity\": \"" + step + "\",   \"groupBy\": [     \"direction\",     \"userId\"   ],   \"filter\": {     \"type\": \"and\",     \"clauses\": [       {         \"type\": \"or\",         \"predicates\": [ " + predicates + "        ]       }     ],     \"predicates\": [       {         \"type\": \"dimension\",         \"dimension\": \"interactionType\",         \"operator\": \"matches\",         \"value\": \"contactCenter\"       }     ]   },   \"views\": [     {       \"name\": \"Risposte entro 20 sec\",       \"target\": \"tAnswered\",       \"function\": \"rangeBound\",       \"range\": {         \"gte\": \"0\",         \"lt\": \"20000\"       }     }   ],  \"metrics\": [  \"tAnswered\",  \"tTalkComplete\",  \"tAcw\",  \"tAlert\",  \"tNotResponding\",  \"tHandle\" ] }";

		return json;
	}

	private String getBodyAPI2b(List<String> usersId) {
		String predicates = "";
		for (int i = 0; i < usersId.size(); i++) {
			predicates += "{   \"type\": \"dimension\",   \"dimension\": \"userId\",   \"operator\": \"matches\",   \"value\": \""
					+ usersId.get(i) + "\"   } ";
			if (usersId.size() > 1 && i != usersId.size() - 1)
				predicates += ", ";
		}

		String json = "{   \"interval\": \"" + getFormattedInterval() + "\",   \"granularity\": \"" + step + "\",   \"groupBy\": [     \"direction\",     \"userId\"   ],   \"filter\": {     \"type\": \"and\",     \"clauses\": [       {         \"type\": \"or\",         \"predicates\": [ " + predicates + "        ]       }     ],     \"predicates\": [       {         \"type\": \"dimension\",         \"dimension\": \"interactionType\",         \"operator\": \"matches\",         \"value\": \"contactCenter\"       },       {         \"type\": \"dimension\",         \"dimension\": \"disconnectType\",         \"operator\": \"matches\",         \"value\": \"peer\"       }     ]   } }";

		return json;
	}

	/**
	 * Returns "start/end" for the query, formatted in the default time zone with a literal Z
	 * appended; it reads date and step, so getData must have set them first.
	 */
	public String getFormattedInterval() {

		String formattedInterval = null;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

		// The local day bounds are moved back by the time zone difference; with a difference of 2,
		// a day start at 00:00 becomes 22:00 of the day before.
		DateTime startDate = IntervalBoundariesStatica.getStartOfDay(new DateTime(date.getTime()))
				.minusHours(Utils.getTimeZoneDiff());

		DateTime endDate = IntervalBoundariesStatica.getEndOfDay(new DateTime(date.getTime()))
				.minusHours(Utils.getTimeZoneDiff());

		// For daily steps the whole month of date is used instead, and no hour shift is applied to
		// those bounds.
		if (step.equals(GranularitySteps.P1D)) {
			startDate = IntervalBoundariesStatica.getStartOfMonth(new DateTime(date.getTime()));
			endDate = IntervalBoundariesStatica.getEndOfMonth(new DateTime(date.getTime()));
		}

		formattedInterval = sdf.format(new Date(startDate.getMillis()))
				.concat("/".concat(sdf.format(new Date(endDate.getMillis()))));

		return formattedInterval;
	}

}
