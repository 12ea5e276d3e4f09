/*
 * Builds a table of handled-conversation counts for each queue and time interval, split by wrap-up
 * code, from the PureCloud REST API. getData first reads the division's active queues and leaves
 * out callback ones. It then reads wrap-up codes matching B2B*, leaving out RITORNO ones, and
 * posts an aggregates query whose body comes from getBodyAPI3 and getFormattedInterval. Those two
 * read the step and dt fields, which getData sets before building the body, so they need getData
 * to have set them first. Each returned data point becomes a row, and getTotal then appends one
 * TOTALE row per timestamp.
 */
package com.obdelia.purecloud.b2b.analisi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.mypurecloud.sdk.v2.ApiException;
import com.obdelia.purecloud.b2b.performance.RT_SIN_REP_010;
import com.obdelia.purecloud.client.ClientNotAuthException;
import com.obdelia.purecloud.client.GranularitySteps;
import com.obdelia.purecloud.client.IntervalBoundariesStatica;
import com.obdelia.purecloud.client.Utils;

import java.io.IOException;
import java.sql.Timestamp;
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

public class HT_SIN_REP_013 {

	/**
	 * Set on each getData call and read later by getBodyAPI3 for the granularity and by
	 * getFormattedInterval for the range; an instance keeps the values from its most recent call.
	 */
	private GranularitySteps step;
	private DateTime dt;

	/**
	 * Returns the queue rows followed by the TOTALE rows. It returns an empty table, with no
	 * totals, when no non-callback queue is found. Non-200 responses surface as the Exception
	 * thrown by the call helpers.
	 */
	public HT_SIN_REP_013_Table getData(String tenant, String token, GranularitySteps step, DateTime dt)
			throws ClientNotAuthException, IOException, ApiException, ParseException, Exception {

		this.step = step;
		this.dt = dt;
		HT_SIN_REP_013_Table table = new HT_SIN_REP_013_Table();

		// queuesMap is the lookup that filters results and supplies row names, while queuesId only
		// decides the early empty return.
		List<String> queuesId = new ArrayList<String>();
		Map<String, String> queuesMap = new HashMap<String, String>();
		List<String> wrapUpId = new ArrayList<String>();
		Map<String, String> wrapUpMap = new HashMap<String, String>();
		String api, body;
		JsonArray code, wrapUp, results, datas, metrics;
		JsonObject stats;

		try {
			// Otteniamo la lista delle code del tenant richiesto
			api = "api/v2/routing/queues?pageSize=1000&pageNumber=1&active=true&divisionId=";
			code = callAPIpurecloudGET(api + tenant, token, "entities");
			for (JsonElement queueElem : checkIfNull(code)) {
				String id = queueElem.getAsJsonObject().get("id").getAsString();
				String name = queueElem.getAsJsonObject().get("name").getAsString();
				// The CALLBACK check ignores case, and the "B2B - " prefix is stripped so row
				// names are shorter.
				if (!name.toUpperCase().contains("CALLBACK")) {
					queuesId.add(id);
					queuesMap.put(id, name.replace("B2B - ", ""));
				}
			}
			// Returning here skips both later API calls.
			if (queuesId.isEmpty())
				return new HT_SIN_REP_013_Table();

			// Otteniamo la lista dei wrapup B2B
			api = "api/v2/routing/wrapupcodes?name=B2B*";
			wrapUp = callAPIpurecloudGET(api, token, "entities");
			for (JsonElement wrapUpElem : checkIfNull(wrapUp)) {
				String id = wrapUpElem.getAsJsonObject().get("id").getAsString();
				String name = wrapUpElem.getAsJsonObject().get("name").getAsString();
				// Codes whose upper-cased name contains RITORNO never enter the query filter, so
				// their counts are not requested.
				if (!name.toUpperCase().contains("RITORNO")) {
					wrapUpId.add(id);
					wrapUpMap.put(id, name.replace("B2B - ", ""));
				}
			}

			// Otteniamo i dati relativi al numero di conversazioni totali per ogni
			// wrapup di ogni coda
			api = "api/v2/analytics/conversations/aggregates/query";
			body = getBodyAPI3(wrapUpId);
			results = callAPIpurecloudPOST(api, token, body, "results");

			for (JsonElement result : checkIfNull(results)) {
				// get(...).getAsString() on a missing group field throws outside the inner try, so
				// such a result ends getData instead of being skipped.
				String queueId = result.getAsJsonObject().getAsJsonObject("group").get("queueId").getAsString();

				// Drops results for queues absent from queuesMap, such as callback queues or
				// queues beyond the first page.
				if (queuesMap.get(queueId) == null)
					continue;

				String wrapUpCode = result.getAsJsonObject().getAsJsonObject("group").get("wrapUpCode").getAsString();

				// Each data element is one time bucket of the requested granularity and yields its
				// own row.
				datas = result.getAsJsonObject().getAsJsonArray("data");
				for (JsonElement data : checkIfNull(datas)) {
					try {
						HT_SIN_REP_013_Row row = new HT_SIN_REP_013_Row();
						row.setId(queueId);
						row.setName(queuesMap.get(queueId));
						// Keeps the text before "/", swaps the ISO T for a space and drops Z so
						// the pattern can parse it, then adds Utils.getTimeZoneDiff() hours,
						// reversing the shift in getFormattedInterval; with a diff of 2, a 22:00
						// start becomes 00:00.
						String interval = data.getAsJsonObject().get("interval").getAsString().split("/")[0]
								.replace("T", " ").replace("Z", "");
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						java.util.Date parsedDate = dateFormat.parse(interval);
						Timestamp timestamp = new Timestamp(
								new DateTime(parsedDate.getTime()).plusHours(Utils.getTimeZoneDiff()).getMillis());
						row.setTimeref(timestamp);

						metrics = data.getAsJsonObject().getAsJsonArray("metrics");
						// Only the tHandle count is used, and it goes into the one counter chosen
						// by the wrap-up id. An id matching no case leaves every counter at zero,
						// but the row is still added.
						for (JsonElement metricElem : checkIfNull(metrics)) {
							String metric = metricElem.getAsJsonObject().get("metric").getAsString();
							stats = metricElem.getAsJsonObject().getAsJsonObject("stats");
							if (metric.equals("tHandle")) {
								int count = stats.getAsJsonObject().get("count").getAsInt();

								// Settiamo i vari contatori in base al wraup
								switch (wrapUpCode) {
								case "72551b71-01b5-4ebd-b20d-656ea949543f":
									row.setCmbRischedulate(count);
									break;
								case "fbccaffa-64df-4577-97d7-0115e7825eda":
									row.setDissuase(count);
									break;
								case "bd9ff52b-4054-4e26-acc4-df6726907fdb":
									row.setGestite(count);
									break;
								case "58f19b7b-8e97-4c7a-9d80-d2ba3922f040":
									row.setGestiteNonConsegnate(count);
									break;
								case "4d0a1240-5f61-4b20-ad94-d1e4c076c105":
									row.setInviatoMessaggio(count);
									break;
								case "1e8f65e2-6f45-48ea-bbfe-ee50b24081de":
									row.setTrasferita(count);
									break;
								case "b5ad80a7-a497-431a-ad61-20505ac9f137":
									row.setTrasferitaBackOffice(count);
									break;
								case "95e94859-aabc-461a-9f96-45ada821c68b":
									row.setTrasferitaTesoreria(count);
									break;
								default:
									break;
								}
							}
						}

						// Rows are added per queue, wrap-up code and interval, so one queue and
						// interval can give several rows, each with one counter set. Only getTotal
						// merges them, and only into the TOTALE rows.
						table.add(row);

					} catch (Exception ex) {
						continue;
					}
				}
			}

		} catch (JsonSyntaxException | IOException | org.apache.http.ParseException e) {
			System.err.println(e.getMessage());
			throw e;
		}

		// creo la riga per il totale tra tutte le queue
		table.addAll(getTotal(table));
		return table;
	}

	/**
	 * For each input row it scans result linearly for a row with an equal timeref and adds all
	 * eight counters into it, or starts a new TOTALE row. For example, rows (A, t1, gestite 3),
	 * (B, t1, gestite 2) and (A, t2, dissuase 1) give TOTALE t1 with gestite 5 and TOTALE t2 with
	 * dissuase 1.
	 */
	private HT_SIN_REP_013_Table getTotal(HT_SIN_REP_013_Table list) {
		HT_SIN_REP_013_Table result = new HT_SIN_REP_013_Table();
		for (HT_SIN_REP_013_Row elem1 : list) {
			HT_SIN_REP_013_Row tmp = new HT_SIN_REP_013_Row();
			int index = 0;
			boolean found = false;
			for (HT_SIN_REP_013_Row elem2 : result) {
				// Timestamp.equals compares exact instants, so rows from the same interval text
				// match.
				if (elem1.getTimeref().equals(elem2.getTimeref())) {
					tmp = elem2;
					found = true;
					break;
				}
				index++;
			}
			tmp.setId("Totale");
			tmp.setName("TOTALE");
			tmp.setTimeref(elem1.getTimeref());
			tmp.setCmbRischedulate(tmp.getCmbRischedulate() + elem1.getCmbRischedulate());
			tmp.setDissuase(tmp.getDissuase() + elem1.getDissuase());
			tmp.setGestite(tmp.getGestite() + elem1.getGestite());
			tmp.setGestiteNonConsegnate(tmp.getGestiteNonConsegnate() + elem1.getGestiteNonConsegnate());
			tmp.setInviatoMessaggio(tmp.getInviatoMessaggio() + elem1.getInviatoMessaggio());
			tmp.setTrasferita(tmp.getTrasferita() + elem1.getTrasferita());
			tmp.setTrasferitaBackOffice(tmp.getTrasferitaBackOffice() + elem1.getTrasferitaBackOffice());
			tmp.setTrasferitaTesoreria(tmp.getTrasferitaTesoreria() + elem1.getTrasferitaTesoreria());

			// When found, tmp is the very object already stored at index, so remove then add puts
			// it back in the same position.
			if (found) {
				result.remove(index);
				result.add(index, tmp);
			} else
				result.add(tmp);
		}
		return result;
	}

	/**
	 * Lets the loops run zero times when an array is absent.
	 */
	private JsonArray checkIfNull(JsonArray arr) {
		if (arr == null)
			return new JsonArray();
		else
			return arr;
	}

	/**
	 * Opens a new client per call, closed by try-with-resources, and returns the array under elem,
	 * or an empty array if the key is absent. A non-200 status throws a plain Exception carrying
	 * the code, without reading the body.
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
			// A body that is not a JSON object makes Gson throw JsonSyntaxException, which getData
			// logs and rethrows.
			JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
			result = jo.getAsJsonArray(elem);
			if (result == null) {
				return new JsonArray();
			}
			return result;
		} else {
			throw new Exception(RT_SIN_REP_010.class.getName() + " - API Exception callAPIpurecloudGET status code "
					+ execute.getStatusLine().getStatusCode());
		}
		}
	}

	/**
	 * Same contract as the GET helper, except that body is sent as the request entity.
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
			if (result == null) {
				return new JsonArray();
			}
			return result;
		} else {
			throw new Exception(RT_SIN_REP_010.class.getName() + " - API Exception callAPIpurecloudPOST status code "
					+ execute.getStatusLine().getStatusCode());
		}
		}
	}

	/**
	 * Builds the query JSON by string concatenation. The filter is an AND of two ORs: dnis matches
	 * one of four fixed numbers, and wrapUpCode matches any of the given ids, inserted unescaped.
	 * A comma follows each predicate but the last, so ids [a, b] give "{...a...} , {...b...} ".
	 * The groupBy keys are the two group fields getData reads, and granularity comes from
	 * step.getValue().
	 */
	private String getBodyAPI3(List<String> wrapUpId) {
		String predicates = "";
		for (int i = 0; i < wrapUpId.size(); i++) {
			predicates = predicates + "" + "{" + "   \"type\": \"dimension\"," + "   \"dimension\": \"wrapUpCode\","
					+ "   \"operator\": \"matches\"," + "   \"value\": \"" + wrapUpId.get(i) + "\"" + "   } ";

			if (wrapUpId.size() > 1 && i != wrapUpId.size() - 1) {
				predicates = predicates + ", ";
			}
		}
		return "{ " + "\"interval\": \"" + getFormattedInterval()
				+ "\", \"groupBy\": [  \"wrapUpCode\",  \"queueId\" ], \"granularity\": \"" + step.getValue()
				+ "\",  \"filter\": {  \"type\": \"and\",  \"clauses\": [" + "   {"
				+ "    \"type\": \"or\",    \"predicates\": [" + "     {"
				+ "      \"type\": \"dimension\"," + "      \"dimension\": \"dnis\","
				+ "      \"operator\": \"matches\"," + "      \"value\": \"tel:+390000000010\"" + "     },"
				+ "     {" + "      \"type\": \"dimension\"," + "      \"dimension\": \"dnis\","
				+ "      \"operator\": \"matches\"," + "      \"value\": \"tel:+390000000012\"" + "     },"
				+ "     {" + "      \"type\": \"dimension\"," + "      \"dimension\": \"dnis\","
				+ "      \"operator\": \"matches\"," + "      \"value\": \"tel:+390000000013\"" + "     },"
				+ "     {" + "      \"type\": \"dimension\"," + "      \"dimension\": \"dnis\","
				+ "      \"operator\": \"matches\"," + "      \"value\": \"tel:+390000000011\"" + "     }"
				+ "    ]" + "   }," + "   {" + "    \"type\": \"or\",    \"predicates\": [" + predicates + "    ]"
				+ "   }" + "  ]" + " }," + " \"views\": [],"
				+ " \"metrics\": [  \"tHandle\" ]}";

	}

	/**
	 * Returns "start/end" for the query. Both bounds from IntervalBoundariesStatica are shifted
	 * back by Utils.getTimeZoneDiff() hours, so with a diff of 2 a 00:00 bound becomes 22:00 of
	 * the day before. P1D also moves the start three days earlier. It needs step and dt set by
	 * getData.
	 */
	public String getFormattedInterval() {

		String formattedInterval = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

		DateTime startDate = IntervalBoundariesStatica.getStartOfDay(dt).minusHours(Utils.getTimeZoneDiff());
		DateTime endDate = IntervalBoundariesStatica.getEndOfDay(dt).minusHours(Utils.getTimeZoneDiff());

		if (step.equals(GranularitySteps.P1D)) {
			startDate = startDate.minusDays(3);
		}

		formattedInterval = sdf.format(new Date(startDate.getMillis()))
				.concat("/".concat(sdf.format(new Date(endDate.getMillis()))));

		return formattedInterval;
	}
}
