/*
 * Builds a same-day, per-queue voice report from the PureCloud REST API through a chain of HTTP
 * calls in getData. The active queues of the given division come first, and their IDs feed an
 * aggregate query that creates one row per queue. An observation query then adds live counts to
 * those rows or appends new ones, and two paged conversation-detail queries increment counters on
 * the finished rows. The helper methods assemble each JSON body as a string, and the three dated
 * queries share the day window from getFormattedInterval. Each GET or POST helper opens its own
 * HTTP client, requires status 200 and returns one named array from the response.
 */
package com.obdelia.purecloud.sigla.performance;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.mypurecloud.sdk.v2.ApiException;
import com.obdelia.purecloud.bt.performance.RT_BT_REP_002;
import com.obdelia.purecloud.client.ClientNotAuthException;
import com.obdelia.purecloud.client.IntervalBoundariesStatica;
import com.obdelia.purecloud.client.Utils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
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

public class RT_SIG_REP_002 {

	// wrap-up code counted as "dissuase"
	private static final String DISSUASE = "c98bd98a-e572-40cb-b458-6b8fe9c42b02";

	/**
	 * Hard-coded queue IDs, checked only after the table is built and in this order; a queue in
	 * none of these lists gets no setType call.
	 */
	List<String> inboundList = Arrays.asList("1d32e17f-7ea1-4f65-9606-5abbde23c9fb", "2bc36f48-99c5-47dd-88a5-edaf5b67a862");
	List<String> outboundList = Arrays.asList("435bb727-4332-40fb-828c-c0a3faefa841", "309cd795-3410-42d5-afb2-a4819d87e998",
			"072687f3-8556-4c95-8d00-4870866999ea", "d46cf977-30b9-4126-b62d-4900d829b30f");
	List<String> smsList = Arrays.asList("cad77a75-0b29-42e9-bbf3-d3c3c64eb060", "d085af2e-8d70-45df-9e16-4418adff8e97");
	List<String> emailList = Arrays.asList("41d8259a-b407-4064-a26f-10868ece02db", "df4a245d-57eb-4af0-ac4b-07a1ddd4d7a2");
	List<String> whatsappList = Arrays.asList("99aaaf60-03c2-4486-b450-55132ad17957");
	List<String> altroList = Arrays.asList("0140abe6-e3ac-4275-9267-f80ce898584e");

	/**
	 * tenant is sent as divisionId. JSON, IO and HTTP parse errors are printed and thrown on. Other
	 * exceptions, such as a non-200 status, reach the caller too.
	 */
	public RT_SIG_REP_002_Table getData(String tenant, String token)
			throws ClientNotAuthException, IOException, ApiException, ParseException, Exception {
		RT_SIG_REP_002_Table table = new RT_SIG_REP_002_Table();

		List<String> queuesId = new ArrayList<>();
		Map<String, String> queuesMap = new HashMap<String, String>();
		String api;
		String body;
		try {

			// Only page 1 is requested, so at most 1000 active queues of the division enter the
			// report.
			api = "api/v2/routing/queues?pageSize=1000&pageNumber=1&active=true&divisionId=" + tenant;
			JsonArray code = callAPIpurecloudGET(api, token, "entities");

			// Each entity must carry id and name; a missing one throws outside the narrow catch
			// below and reaches the caller.
			for (JsonElement e1 : checkIfNull(code)) {
				String id = e1.getAsJsonObject().get("id").getAsString();
				String name = e1.getAsJsonObject().get("name").getAsString();
				queuesId.add(id);
				queuesMap.put(id, name);
			}
			// With no queues the method stops before any POST, so the body builders never emit an
			// empty predicate list.
			if (queuesId.isEmpty())
				return new RT_SIG_REP_002_Table();

			api = "api/v2/analytics/conversations/aggregates/query";
			body = getBody(queuesId);

			JsonArray results = callAPIpurecloudPOST(api, token, body, "results");

			for (JsonElement result : checkIfNull(results)) {
				// The aggregate groups by queueId alone, so each queue yields one result and one row.
				String queueId = result.getAsJsonObject().getAsJsonObject("group").get("queueId").getAsString();
				RT_SIG_REP_002_Row row = new RT_SIG_REP_002_Row();
				row.setId(queueId);
				row.setName(queuesMap.get(queueId));
				JsonArray datas = result.getAsJsonObject().getAsJsonArray("data");
				for (JsonElement data : checkIfNull(datas)) {
					// A missing field in a bucket silently abandons the rest of that bucket, yet
					// the row is still added with whatever was set before the failure.
					try {
						JsonArray views = data.getAsJsonObject().getAsJsonArray("views");

						for (JsonElement view : checkIfNull(views)) {
							String name = view.getAsJsonObject().get("name").getAsString();
							JsonObject stats = view.getAsJsonObject().getAsJsonObject("stats");
							// These case labels must match the view names written in getBody
							// exactly, or these counts are never read.
							switch (name) {
							case "Risp. entro 20 sec":
								row.setRispMin20(stats.getAsJsonObject().get("count").getAsInt());
								break;
							case "Abband. entro 8 sec":
								row.setAbnPremature(stats.getAsJsonObject().get("count").getAsInt());
								break;
							default:
								break;
							}
						}

						JsonArray metrics = data.getAsJsonObject().getAsJsonArray("metrics");
						for (JsonElement metricElem : checkIfNull(metrics)) {
							String metric = metricElem.getAsJsonObject().get("metric").getAsString();
							JsonObject stats = metricElem.getAsJsonObject().getAsJsonObject("stats");
							switch (metric) {
							case "nOffered":
								row.setRicevute(stats.getAsJsonObject().get("count").getAsInt());
								break;
							case "tAnswered":
								// The API reports these durations as millisecond sums, the same
								// unit as the 20000 and 8000 view bounds, so each goes through
								// Utils.divide with 1000; tAnswered supplies both the answer time
								// and the handled count.
								row.setTmpRisposta(Utils.divide(stats.getAsJsonObject().get("sum").getAsInt(), 1000));
								row.setGestite(stats.getAsJsonObject().get("count").getAsInt());
								break;
							case "tAbandon":
								row.setAbbandonate(stats.getAsJsonObject().get("count").getAsInt());
								row.setTmpAbbandono(Utils.divide(stats.getAsJsonObject().get("sum").getAsInt(), 1000));
								break;
							case "tWait":
								row.setMaxAttesa(Utils.divide(stats.getAsJsonObject().get("max").getAsInt(), 1000));
								row.setTmpAttesa(Utils.divide(stats.getAsJsonObject().get("sum").getAsInt(), 1000));
								row.setCountAttesa(stats.getAsJsonObject().get("count").getAsInt());
								break;
							case "tTalkComplete":
								row.setTmpConv(Utils.divide(stats.getAsJsonObject().get("sum").getAsInt(), 1000));
								row.setCountConv(stats.getAsJsonObject().get("count").getAsInt());
								break;
							default:
								break;
							}
						}
					} catch (Exception e) {
					}
				}
				table.add(row);
			}

			// The observation body carries no interval, so these counts describe the queues'
			// current state rather than the day.
			api = "api/v2/analytics/queues/observations/query";
			body = getBodyRT(queuesId);

			results = callAPIpurecloudPOST(api, token, body, "results");

			for (JsonElement result : checkIfNull(results)) {
				String queueId = result.getAsJsonObject().getAsJsonObject("group").get("queueId").getAsString();

				RT_SIG_REP_002_Row row = new RT_SIG_REP_002_Row();
				row.setId(queueId);
				row.setName(queuesMap.get(queueId));

				// Searches the rows built so far for this queue, and index records the match's
				// position so it can go back in the same slot. On a match, row becomes the table's
				// own object, so the metrics below update it alongside the aggregate values it
				// already holds. A queue absent from the aggregate results gets a fresh row
				// instead.
				int index = 0;
				boolean found = false;
				for (RT_SIG_REP_002_Row r : table) {
					if (r.getId().equals(row.getId())) {
						// found
						row = r;
						found = true;
						break;
					}
					index++;
				}

				JsonArray datas = result.getAsJsonObject().getAsJsonArray("data");
				for (JsonElement data : checkIfNull(datas)) {
					try {
						String metric = data.getAsJsonObject().get("metric").getAsString();
						JsonObject stats = data.getAsJsonObject().getAsJsonObject("stats");

						switch (metric) {

						// Counts are taken only when the result group names mediaType voice; if
						// the group has no mediaType, the lookup throws, the catch below swallows
						// it and the metric is skipped.
						case "oInteracting":
							if (result.getAsJsonObject().getAsJsonObject("group").get("mediaType").getAsString().equals("voice"))
								row.setInGestione(stats.getAsJsonObject().get("count").getAsInt());
							break;

						case "oWaiting":
							if (result.getAsJsonObject().getAsJsonObject("group").get("mediaType").getAsString().equals("voice"))
								row.setInAttesa(stats.getAsJsonObject().get("count").getAsInt());
							break;

						default:
							break;
						}
					} catch (Exception e) {
					}
				}
				// Removing and re-adding at index puts the same object back in its slot, so the
				// row order from the aggregate pass is kept; unmatched queues go to the end.
				if (found) {
					table.remove(index);
					table.add(index, row);
				} else
					table.add(row);
			}

			// Both paged loops below post to this endpoint, 100 conversations per page.
			api = "api/v2/analytics/conversations/details/query";

			// DISSUASE
			int pageNumber = 1;
			// Pages advance from 1 until a page returns no conversations; the POST helper also
			// returns an empty array when the member is missing, which ends the loop too.
			for (;;) {
				// Any failure in this block outside the per-conversation try, including a failed
				// POST, is rethrown and ends getData.
				try {
					// The only filter is the wrap-up code, with no queue or division clause, so
					// conversations on queues outside the table are fetched but match no row.
					body = getBodyDetails(pageNumber, DISSUASE);

					results = callAPIpurecloudPOST(api, token, body, "conversations");

					if (results != null && results.size() == 0)
						break;

					// Every row scans every conversation on the page. The found flag counts a
					// conversation at most once per row however many segments carry that queue.
					for (RT_SIG_REP_002_Row row : table) {

						for (JsonElement res : checkIfNull(results)) {
							// A malformed conversation is skipped for this row only; the others on
							// the page are still counted.
							try {
								boolean found = false;
								JsonArray participants = res.getAsJsonObject().getAsJsonArray("participants");
								for (JsonElement participant : checkIfNull(participants)) {
									JsonArray sessions = participant.getAsJsonObject().getAsJsonArray("sessions");
									for (JsonElement session : checkIfNull(sessions)) {
										JsonArray segments = session.getAsJsonObject().getAsJsonArray("segments");
										for (JsonElement segment : checkIfNull(segments)) {
											JsonElement queueId = segment.getAsJsonObject().get("queueId");
											if (queueId != null && queueId.getAsString().equals(row.getId()) && !found) {
												row.setDissuase(row.getDissuase() + 1);
												found = true;
											}
										}
									}
								}
							} catch (Exception e) {
							}
						}

					}

					pageNumber++;
				} catch (Exception e) {
					throw e;
				}
			}

			// INACW
			pageNumber = 1;
			for (;;) {
				try {
					// Restricts segments to the report's queues and keeps only conversations with
					// no conversationEnd, newest first, so only ongoing conversations are
					// examined.
					body = getBodyDetailsACW(pageNumber, queuesId);

					results = callAPIpurecloudPOST(api, token, body, "conversations");

					if (results != null && results.size() == 0)
						break;

					// result --> conversations
					for (RT_SIG_REP_002_Row row : table) {
						for (JsonElement res : checkIfNull(results)) {
							try {
								boolean found = false;
								// foundTtalk and foundTacw accumulate over every agent session of
								// the conversation, while foundWrapup is reset for each segment
								// and so ends up describing only the last segment seen;
								// queueIdValue likewise keeps the last non-null queueId among
								// agent segments.
								boolean foundTtalk = false, foundTacw = false, foundWrapup = false;
								String queueIdValue = "";
								JsonArray participants = res.getAsJsonObject().getAsJsonArray("participants");
								for (JsonElement participant : checkIfNull(participants)) {
									// A participant without purpose throws here, which drops the
									// whole conversation for this row.
									String purpose = participant.getAsJsonObject().get("purpose").getAsString();
									if (purpose.equals("agent")) {
										JsonArray sessions = participant.getAsJsonObject().getAsJsonArray("sessions");
										for (JsonElement session : checkIfNull(sessions)) {
											JsonArray segments = session.getAsJsonObject().getAsJsonArray("segments");
											for (JsonElement segment : checkIfNull(segments)) {
												foundWrapup = false;
												JsonElement segmentType = segment.getAsJsonObject().get("segmentType");
												if (segmentType != null && segmentType.getAsString().equals("wrapup"))
													foundWrapup = true;
												JsonElement queueId = segment.getAsJsonObject().get("queueId");
												if (queueId != null)
													queueIdValue = queueId.getAsString();
											}
											JsonArray metrics = session.getAsJsonObject().getAsJsonArray("metrics");
											for (JsonElement metric : checkIfNull(metrics)) {
												String name = metric.getAsJsonObject().get("name").getAsString();
												if (name.equals("tTalk")) {
													foundTtalk = true;
												} else if (name.equals("tAcw")) {
													foundTacw = true;
												}
											}
										}
									}
								}

								// A conversation adds 1 to inACW when its last agent queue is this
								// row's, some agent session has a tTalk metric, none has tAcw, and
								// the last segment seen is not wrapup; for instance, agent
								// segments on this queue ending in a wrapup segment add nothing
								// even with tTalk present, while the same conversation ending in a
								// segment of another type adds 1.
								if (queueIdValue.equals(row.getId())) {
									if (foundTtalk && !foundTacw && !foundWrapup) {
										row.setInACW(row.getInACW() + 1);
									}
								}

							} catch (Exception e) {
							}
						}

					}
					pageNumber++;
				} catch (Exception e) {
					throw e;
				}
			}
		} catch (JsonSyntaxException | IOException | org.apache.http.ParseException e) {
			System.err.println(e.getMessage());
			throw e;
		}
		// Runs after all queries, so rows appended by the observation pass also get a type; the
		// first list containing the ID wins.
		for (RT_SIG_REP_002_Row elem : table) {
			if (inboundList.contains(elem.getId()))
				elem.setType("Inbound");
			else if (outboundList.contains(elem.getId()))
				elem.setType("Outbound");
			else if (smsList.contains(elem.getId()))
				elem.setType("SMS");
			else if (emailList.contains(elem.getId()))
				elem.setType("Email");
			else if (whatsappList.contains(elem.getId()))
				elem.setType("Whatsapp");
			else if (altroList.contains(elem.getId()))
				elem.setType("Altro");
		}
		return table;
	}
	
	/**
	 * getAsJsonArray returns null for an absent member, so every loop passes its array through
	 * here to iterate nothing instead of throwing.
	 */
	private JsonArray checkIfNull(JsonArray arr) {
		if (arr == null)
			return new JsonArray();
		return arr;
	}

	// API Purecloud with path - GET
	private JsonArray callAPIpurecloudGET(String url, String token, String elem) throws IOException, Exception {
		JsonArray result = new JsonArray();
		String urlBase = "https://api.mypurecloud.de/";
		// Each call gets a fresh client, closed by try-with-resources whether the method returns
		// or throws, including on the non-200 path.
		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {

		HttpGet request = new HttpGet(urlBase + url);
		request.setHeader("Content-Type", "application/json");
		request.setHeader("Authorization", "Bearer " + token);

		HttpResponse execute = client.execute(request);
		// check response status
		if (execute.getStatusLine().getStatusCode() == 200) {
			// Only status 200 reads the body; any other code throws a plain Exception whose
			// message names RT_BT_REP_002 and the status code.
			String responseStr = EntityUtils.toString(execute.getEntity(), Consts.UTF_8);
			JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);

			result = jo.getAsJsonArray(elem);
			if (result == null)
				return new JsonArray();
			return result;
		} else {
			throw new Exception(RT_BT_REP_002.class.getName() + " - API Exception callAPIpurecloudGET status code "
					+ execute.getStatusLine().getStatusCode());
		}
		}
	}

	// API Purecloud with path - POST
	private JsonArray callAPIpurecloudPOST(String url, String token, String body, String elem)
			throws IOException, Exception {
		JsonArray result = new JsonArray();
		String urlBase = "https://api.mypurecloud.de/";
		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {

		HttpPost request = new HttpPost(urlBase + url);
		request.addHeader("Content-Type", "application/json");
		request.addHeader("Authorization", "Bearer " + token);
		// StringEntity built from a String alone encodes with HttpClient's default ISO-8859-1
		// charset, while the response is read as UTF-8.
		request.setEntity(new StringEntity(body));

		HttpResponse execute = client.execute(request);
		// check response status
		if (execute.getStatusLine().getStatusCode() == 200) {
			String responseStr = EntityUtils.toString(execute.getEntity(), Consts.UTF_8);
			JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);

			result = jo.getAsJsonArray(elem);
			if (result == null)
				return new JsonArray();
			return result;
		} else {
			throw new Exception(RT_BT_REP_002.class.getName() + " - API Exception callAPIpurecloudPOST status code "
					+ execute.getStatusLine().getStatusCode());
		}
		}
	}

	// Query Body
	private String getBody(List<String> queuesId) {
		// Joins one queueId match per queue with commas and none after the last; for IDs a and b,
		// the list reads {..a..} , {..b..}. getBody ORs these inside an and-filter that also
		// requires mediaType voice.
		String predicates = "";
		for (int i = 0; i < queuesId.size(); i++) {
			predicates += "{" + "   \"type\": \"dimension\"," + "   \"dimension\": \"queueId\"," + "   \"operator\": \"matches\"," + "   \"value\": \""
					+ queuesId.get(i) + "\"" + "   } ";
			if (queuesId.size() > 1 && i != queuesId.size() - 1)
				predicates += ", ";
		}
		// The view names here are the exact strings getData switches on; each rangeBound view
		// counts values of its target that are at least 0 and below its bound.
		return "{" + "  \"interval\": \"" + getFormattedInterval() + "\"," + "  \"granularity\": \"P1D\"," + "  \"groupBy\": [" + "    \"queueId\""
				+ "  ]," + "  \"filter\": {" + "    \"type\": \"and\"," + "    \"clauses\": [" + "      {"
				+ "        \"type\": \"or\"," + "        \"predicates\": [" + predicates + "        ]" + "      }" + "    ]," + "    \"predicates\": ["
				+ "      {" + "        \"type\": \"dimension\"," + "        \"dimension\": \"mediaType\"," + "        \"operator\": \"matches\","
				+ "        \"value\": \"voice\"" + "      }" + "    ]" + "  }," + "  \"views\": [" + "    {" + "      \"name\": \"Risp. entro 20 sec\","
				+ "      \"target\": \"tAnswered\"," + "      \"function\": \"rangeBound\"," + "      \"range\": {" + "        \"gte\": 0,"
				+ "        \"lt\": \"20000\"" + "      }" + "    },"
				+ "    {" + "      \"name\": \"Abband. entro 8 sec\"," + "      \"target\": \"tAbandon\","
				+ "      \"function\": \"rangeBound\"," + "      \"range\": {" + "        \"gte\": 0,"
				+ "        \"lt\": \"8000\"" + "      }" + "    }" + "  ],"
				+ "  \"metrics\": [" + "    \"nOffered\"," + "    \"tAnswered\"," + "    \"tAbandon\","
				+ "    \"tWait\"," + "    \"tTalkComplete\"" + "  ]" + "}";
	}

	// Query Body Real Time
	private String getBodyRT(List<String> queuesId) {
		// Builds the same queueId list as getBody but with no interval or mediaType filter; the
		// single or-clause sits under an or-filter.
		String predicates = "";
		for (int i = 0; i < queuesId.size(); i++) {
			predicates += "{" + "   \"type\": \"dimension\"," + "   \"dimension\": \"queueId\"," + "   \"operator\": \"matches\"," + "   \"value\": \""
					+ queuesId.get(i) + "\"" + "   } ";
			if (queuesId.size() > 1 && i != queuesId.size() - 1)
				predicates += ", ";
		}
		return "{ \"groupBy\": [" + "  \"queueId\"" + " ], " + "\"filter\": {" + "  \"type\": \"or\"," + "  \"clauses\": [" + "   {"
				+ "    \"type\": \"or\"," + "    \"predicates\": [" + predicates + "    ]" + "   }" + "  ]" + " }, " + "\"metrics\": [" + "  \"oInteracting\","
				+ "  \"oWaiting\"" + " ]" + "}";
	}

	// Query Body Details
	private String getBodyDetails(int pageNumber, String wrapUpCode) {
		// Pages ascend by conversationStart, 100 per page, with the wrap-up code as the only
		// segment filter.
		return "{ \"interval\": \"" + getFormattedInterval() + "\", " + "\"order\": \"asc\", " + "\"orderBy\": \"conversationStart\", " + "\"paging\": {"
				+ "  \"pageSize\": 100," + "  \"pageNumber\": " + pageNumber + " }, " + "\"segmentFilters\": [" + "  {" + "   \"type\": \"and\","
				+ "   \"predicates\": [" + "    {" + "     \"type\": \"dimension\"," + "     \"dimension\": \"wrapUpCode\","
				+ "     \"operator\": \"matches\"," + "     \"value\": \"" + wrapUpCode + "\"" + "    }" + "   ]" + "  }" + " ]" + "}";
	}

	// Query Body Details ACW
	private String getBodyDetailsACW(int pageNumber, List<String> queuesId) {
		// Same queueId predicate list as getBody, nested as one or-clause inside an and-type
		// segment filter.
		String predicates = "";
		for (int i = 0; i < queuesId.size(); i++) {
			predicates += "{" + "   \"type\": \"dimension\"," + "   \"dimension\": \"queueId\"," + "   \"operator\": \"matches\"," + "   \"value\": \""
					+ queuesId.get(i) + "\"" + "   } ";
			if (queuesId.size() > 1 && i != queuesId.size() - 1)
				predicates += ", ";
		}
		// Pages newest first and, through the conversationEnd notExists filter, returns only
		// conversations that have not ended; pageSize is sent as the string 100.
		return "{ \"interval\": \"" + getFormattedInterval() + "\", " + "\"order\": \"desc\", " + "\"orderBy\": \"conversationStart\", " + "\"paging\": {"
				+ "  \"pageSize\": \"100\"," + "  \"pageNumber\": " + pageNumber + " }, " + "\"segmentFilters\": [" + "  {" + "   \"type\": \"and\","
				+ "   \"clauses\": [" + "    {" + "     \"type\": \"or\"," + "     \"predicates\": [" + predicates + "     ]" + "    }" + "   ]" + "  }"
				+ " ], " + "\"conversationFilters\": [" + "  {" + "   \"type\": \"or\"," + "   \"predicates\": [" + "    {"
				+ "     \"type\": \"dimension\"," + "     \"dimension\": \"conversationEnd\"," + "     \"operator\": \"notExists\","
				+ "     \"value\": null" + "    }" + "   ]" + "  }" + " ]" + "}";
	}

	// Ex. format "2013-01-01T00:00:00.000Z/2013-01-01T23:59:59.999Z"
	public String getFormattedInterval() {
		String formattedInterval = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		// The hours from Utils.getTimeZoneDiff shift both day boundaries because SimpleDateFormat
		// prints in the JVM's default zone and the Z is only a literal; with a diff of 2 and a
		// start of day at 00:00, the start prints as 22:00:00.000Z of the previous day.
		DateTime startDate = IntervalBoundariesStatica.getStartOfDay(new DateTime()).minusHours(Utils.getTimeZoneDiff());
		DateTime endDate = IntervalBoundariesStatica.getEndOfDay(new DateTime()).minusHours(Utils.getTimeZoneDiff());

		formattedInterval = sdf.format(new Date(startDate.getMillis())).concat("/".concat(sdf.format(new Date(endDate.getMillis()))));
		return formattedInterval;
	}

}
