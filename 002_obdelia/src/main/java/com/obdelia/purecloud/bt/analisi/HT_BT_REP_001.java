/*
 * Builds a per-agent report of how long each user spent in each presence or routing state over one
 * day, or over one month when the step is P1M. getData drives everything: it reads presence
 * definitions by GET, fetches users through BT_UsersInfo, posts an aggregates query for per-state
 * totals, then posts a details query per row to find shortest and longest segments and occurrence
 * counts. Rows are then merged into generic Break and Busy rows and given averages and
 * percentages. The step and dt fields, set by getData, feed getFormattedInterval, which every
 * query body uses for its time window.
 */
package com.obdelia.purecloud.bt.analisi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.mypurecloud.sdk.v2.ApiException;
import com.obdelia.purecloud.bt.performance.BT_UsersInfo;
import com.obdelia.purecloud.bt.performance.BT_UsersInfo_Row;
import com.obdelia.purecloud.bt.performance.BT_UsersInfo_Table;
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

public class HT_BT_REP_001 {
	/**
	 * Set at the start of getData and read by getFormattedInterval; both are null until getData
	 * runs.
	 */
	private GranularitySteps step;
	private DateTime dt;
	
	/**
	 * Presence definition ids that are looked up in stati; their labels mark the named breaks,
	 * which keep rows of their own and form their own percentage bucket.
	 */
	private final String COFFEBREAK			= "b6a7c21c-0f8a-4dbc-8c6f-9e34fe774a97";
	private final String VIDEOTERMBREAK		= "bd5a13bd-b81f-4d52-a772-96f5172205f4";
	private final String OFFLINE			= "ccf3c10a-aa2c-4845-8e8d-f59fa48c58e5";
	/**
	 * Routing-status qualifiers kept from tAgentRoutingStatus; their rows are measured on
	 * routingStatus segments and form the queue bucket in the totals.
	 */
	private final String NOT_RESPONDING		= "NOT_RESPONDING";
	private final String INTERACTING		= "INTERACTING";
	
	public HT_BT_REP_001() { }
	
	/**
	 * Returns t2, the merged rows, or an empty table when there are no users. JSON, IO and HTTP
	 * parse errors are printed and thrown on; a non-200 response throws and propagates.
	 */
	public HT_BT_REP_001_Table getData(String tenant, String token, GranularitySteps step, DateTime dt) throws ClientNotAuthException, IOException, ApiException, ParseException, Exception {
		this.step = step;
		this.dt = dt;
		HT_BT_REP_001_Table result = new HT_BT_REP_001_Table();
		HT_BT_REP_001_Table t2 = new HT_BT_REP_001_Table();
		// stati maps presence id to its en_US label; breakList and busyList collect the labels
		// whose systemPresence is Break or Busy, so a row's flags are decided by its label.
		Map<String, String> stati = new HashMap<String, String>();
		List<String> usersId = new ArrayList<String>();
		Map<String, String> usersMap = new HashMap<String, String>();
		List<String> breakList = new ArrayList<String>();
		List<String> busyList = new ArrayList<String>();
		
		try {
			// step 1: retrieve stati
			String apiStati = "api/v2/presencedefinitions?pageSize=100";
			JsonArray entities2 = callAPIpurecloudGET(apiStati, token, "entities");
			for (JsonElement e1 : checkIfNull(entities2)) {
				String id = e1.getAsJsonObject().get("id").getAsString();
				String name = e1.getAsJsonObject().get("languageLabels").getAsJsonObject().get("en_US").getAsString();
				// A definition with an empty id or label is skipped and never enters stati or
				// either list.
				if (!id.isEmpty() && !name.isEmpty()) {
					stati.put(id, name);
					if (e1.getAsJsonObject().get("systemPresence").getAsString().equals("Break"))
						breakList.add(name);
					if (e1.getAsJsonObject().get("systemPresence").getAsString().equals("Busy"))
						busyList.add(name);
				}
			}
		
			
			// step 2: retrieve utenti
			BT_UsersInfo usersInfo = new BT_UsersInfo();
			BT_UsersInfo_Table users = usersInfo.getData(token);
			for (BT_UsersInfo_Row user : users) {
				usersId.add(user.getId());
				usersMap.put(user.getId(), user.getAgentName());
			}
			// With no users no query is sent and an empty table comes back.
			if (usersId.isEmpty())
				return new HT_BT_REP_001_Table();
			// step 3: retrieve aggregates
			String api = "api/v2/analytics/users/aggregates/query";
			String body = getBodyAPI2(usersId);
			JsonArray results = callAPIpurecloudPOST(api, token, body, "results");
			for (JsonElement res : checkIfNull(results)) {
				String userId = res.getAsJsonObject().get("group").getAsJsonObject().get("userId").getAsString();
				JsonArray datas = res.getAsJsonObject().getAsJsonArray("data");
				for (JsonElement data : checkIfNull(datas)) {
					JsonArray metrics = data.getAsJsonObject().getAsJsonArray("metrics");
					for (JsonElement metric : checkIfNull(metrics)) {
						String qualifier = metric.getAsJsonObject().get("qualifier").getAsString();
						// Offline time is dropped whether it arrives as the OFFLINE presence id or
						// as the routing-status qualifier OFFLINE.
						if (qualifier.equals(OFFLINE) || qualifier.equals("OFFLINE"))
							continue;
						JsonObject stats =  metric.getAsJsonObject().getAsJsonObject("stats");
						HT_BT_REP_001_Row row = new HT_BT_REP_001_Row();
						row.setId(userId);
						row.setName(usersMap.get(userId));
						// Each row is stamped with the start of the reported month for P1M,
						// otherwise with the start of the day of dt.
						if (step.equals(GranularitySteps.P1M))
							row.setTimeref(new Timestamp(IntervalBoundariesStatica.getStartOfMonth(dt).getMillis()));
						else
							row.setTimeref(new Timestamp(IntervalBoundariesStatica.getStartOfDay(dt).getMillis()));
						// A presence metric takes the qualifier's label as its state; a routing
						// metric is kept only for INTERACTING and NOT_RESPONDING. sum is in
						// milliseconds, so 90500 becomes 90 seconds.
						switch (metric.getAsJsonObject().get("metric").getAsString()) {
							case "tOrganizationPresence" :
								if (breakList.contains(stati.get(qualifier)))
									row.setPausa(true);
								if (busyList.contains(stati.get(qualifier)))
									row.setOccupato(true);
								row.setStato(stati.get(qualifier));
								row.setTempoTotale((int) (stats.get("sum").getAsLong() / 1000));
								break;
							case "tAgentRoutingStatus" :
								if (qualifier.equals(INTERACTING) || qualifier.equals(NOT_RESPONDING)) {
									row.setStato(qualifier);
									row.setTempoTotale((int) (stats.get("sum").getAsLong() / 1000));
								}
						}
						// Rows left with no state, such as other routing statuses or presence ids
						// missing from stati, are dropped.
						if (row.getStato() != null)
							result.add(row);
					}
				}
			}
			// step 4: retrieve details
			api = "api/v2/analytics/users/details/query";
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			for (HT_BT_REP_001_Row row : result) {
				body = getBodyAPI3(row.getId());
				// Detail segments are matched to a row by state, so each row sends its own query;
				// a user with three states is queried three times.
				JsonArray userDetails = callAPIpurecloudPOST(api, token, body, "userDetails");
				for (JsonElement userDetail : checkIfNull(userDetails)) {
					// check routingStatus
					if (row.getStato().equalsIgnoreCase(INTERACTING) || row.getStato().equalsIgnoreCase(NOT_RESPONDING)) {
						// Queue rows are measured on routingStatus segments; all other rows use
						// the primaryPresence segments in the else branch.
						JsonArray routingStatus = userDetail.getAsJsonObject().getAsJsonArray("routingStatus");
						for (JsonElement routing : checkIfNull(routingStatus)) {
							// A failure while reading or parsing one segment skips only that
							// segment.
							try {
								String rStatus = routing.getAsJsonObject().get("routingStatus").getAsString();
								if (row.getStato().equalsIgnoreCase(rStatus)) {
									// The window is the day of dt, or its month when step is P1M,
									// shifted back by getTimeZoneDiff hours, as in the query
									// interval.
									DateTime startDay = IntervalBoundariesStatica.getStartOfDayOrMonth(step, dt).minusHours(Utils.getTimeZoneDiff());
									DateTime endDay = IntervalBoundariesStatica.getEndOfDayOrMonth(step, dt).minusHours(Utils.getTimeZoneDiff());
									// When the window is the current day or month, an open segment
									// with no endTime is counted up to now instead of to its end.
									if (endDay.equals(IntervalBoundariesStatica.getEndOfDayOrMonth(step, DateTime.now()).minusHours(Utils.getTimeZoneDiff())))
										endDay = DateTime.now().minusHours(Utils.getTimeZoneDiff());
									// The first 19 characters, with T replaced by a space, fit the
									// sdf pattern, so fractions and zone suffix are cut and the
									// text is parsed in the JVM default time zone.
									String startTime = routing.getAsJsonObject().get("startTime").getAsString().replace("T", " ").substring(0, 19); 
									long start = sdf.parse(startTime).getTime();
									// Segments are clipped to the window: one starting before it
									// counts from the window start, one ending after it counts to
									// the window end, and one left with end before start is
									// skipped.
									if (start < startDay.getMillis())
										start = startDay.getMillis();
									long end = endDay.getMillis();
									JsonElement tmp = routing.getAsJsonObject().get("endTime");
									if (tmp != null && !tmp.isJsonNull()) {
										String endTime = tmp.getAsString().replace("T", " ").substring(0, 19);
										end = sdf.parse(endTime).getTime();
									}
									if (end > endDay.getMillis())
										end = endDay.getMillis();
									if (end < start)
										continue;
									// Duration in seconds, e.g. 10:00:00 to 10:05:30 gives 330. A
									// minimum of 0 means none measured yet, so the first duration
									// sets it and later ones keep the smaller.
									int durata = (int) (end - start) / 1000;
									if (row.getDurataMinima() > 0)
										row.setDurataMinima(Integer.min(row.getDurataMinima(), durata));
									else
										row.setDurataMinima(durata);
									row.setDurataMassima(Integer.max(row.getDurataMassima(), durata));
								}
							} catch(Exception ex) { }
						}
					} else {
						// check primaryPresence
						JsonArray primaryPresence = userDetail.getAsJsonObject().getAsJsonArray("primaryPresence");
						for (JsonElement presence : checkIfNull(primaryPresence)) {
							try {
								String organizationPresenceId = presence.getAsJsonObject().get("organizationPresenceId").getAsString();
								// Presence segments carry a definition id, so a segment matches
								// when that id's label equals the row's state; clipping and
								// min/max then work as in the routing branch.
								if (row.getStato().equals(stati.get(organizationPresenceId))) {
									DateTime startDay = IntervalBoundariesStatica.getStartOfDayOrMonth(step, dt).minusHours(Utils.getTimeZoneDiff());
									DateTime endDay = IntervalBoundariesStatica.getEndOfDayOrMonth(step, dt).minusHours(Utils.getTimeZoneDiff());
									if (endDay.equals(IntervalBoundariesStatica.getEndOfDayOrMonth(step, DateTime.now()).minusHours(Utils.getTimeZoneDiff())))
										endDay = DateTime.now().minusHours(Utils.getTimeZoneDiff());
									String startTime = presence.getAsJsonObject().get("startTime").getAsString().replace("T", " ").substring(0, 19); 
									long start = sdf.parse(startTime).getTime();
									if (start < startDay.getMillis())
										start = startDay.getMillis();
									long end = endDay.getMillis();
									JsonElement tmp = presence.getAsJsonObject().get("endTime");
									if (tmp != null && !tmp.isJsonNull()) {
										String endTime = tmp.getAsString().replace("T", " ").substring(0, 19);
										end = sdf.parse(endTime).getTime();
									}
									if (end > endDay.getMillis())
										end = endDay.getMillis();
									if (end < start)
										continue;
									int durata = (int) (end - start) / 1000;
									if (row.getDurataMinima() > 0)
										row.setDurataMinima(Integer.min(row.getDurataMinima(), durata));
									else
										row.setDurataMinima(durata);
									row.setDurataMassima(Integer.max(row.getDurataMassima(), durata));
								}
							} catch(Exception ex) { }
						}
					}
				}
				
				// A second request with the same body reads the aggregations array; the bucket
				// whose value matches the row's state gives its occurrence count, via the stati
				// label for presence ids and directly for routing statuses.
				JsonArray aggregations = callAPIpurecloudPOST(api, token, body, "aggregations");
				for (JsonElement data3 : checkIfNull(aggregations)) {
					if (data3.getAsJsonObject().get("dimension").getAsString().equals("organizationPresenceId")) {
						JsonArray resultsAgg = data3.getAsJsonObject().getAsJsonArray("results");
						for (JsonElement resOcc : checkIfNull(resultsAgg)) {
							String resOccValue = resOcc.getAsJsonObject().get("value").getAsString();
							if (row.getStato().equals(stati.get(resOccValue))) {
								row.setOccorrenze(resOcc.getAsJsonObject().get("count").getAsInt());
							}
						}
					} else if (data3.getAsJsonObject().get("dimension").getAsString().equals("routingStatus")) {
						JsonArray resultsAgg = data3.getAsJsonObject().getAsJsonArray("results");
						for (JsonElement resOcc : checkIfNull(resultsAgg)) {
							String resOccValue = resOcc.getAsJsonObject().get("value").getAsString();
							if (row.getStato().equals(resOccValue)) {
								row.setOccorrenze(resOcc.getAsJsonObject().get("count").getAsInt());
							}
						}
					}
				}
			}
			/*
			 * start elaborating t2
			 */
			for (HT_BT_REP_001_Row r : result) {
				// Rows are folded into t2 in result order, so the first row of a kind for a user
				// becomes the one that later rows of that kind are added into.
				boolean insert = true;
				// Break rows other than the two named breaks are renamed Break before the search,
				// so all generic breaks of one user end on one row.
				if (r.isPausa()) {
					if (!r.getStato().equals(stati.get(COFFEBREAK)) && !r.getStato().equals(stati.get(VIDEOTERMBREAK)))
						r.setStato("Break");
					// A generic break's count and time are added into the earlier "Break" row of the
					// same user in t2, if there is one; the named breaks keep rows of their own.
					for (int i = 0; i < t2.size(); i++) {
						if (t2.get(i).isPausa() && t2.get(i).getId().equals(r.getId()) && t2.get(i).getStato().equals(r.getStato())) {
							t2.get(i).setOccorrenze(r.getOccorrenze() + t2.get(i).getOccorrenze());
							t2.get(i).setTempoTotale(r.getTempoTotale() + t2.get(i).getTempoTotale());
							if (t2.get(i).getDurataMinima() > 0)
								t2.get(i).setDurataMinima(Integer.min(r.getDurataMinima(), t2.get(i).getDurataMinima()));
							else
								t2.get(i).setDurataMinima(r.getDurataMinima());
							t2.get(i).setDurataMassima(Integer.max(r.getDurataMassima(), t2.get(i).getDurataMassima()));
							if (r.getStato().equals(stati.get(COFFEBREAK)) || r.getStato().equals(stati.get(VIDEOTERMBREAK)))
								insert = true;
							else
								insert = false;
						}
					}
				}
				// Every busy label of a user collapses into one Busy row, e.g. one label with 600
				// s in 2 and another with 300 s in 1 give Busy with 900 s in 3.
				if (r.isOccupato()) {
					// Busy rows are merged on count, total time, minimum and maximum.
					r.setStato("Busy");
					for (int i = 0; i < t2.size(); i++) {
						if (t2.get(i).isOccupato() && t2.get(i).getId().equals(r.getId())) {
							t2.get(i).setOccorrenze(r.getOccorrenze() + t2.get(i).getOccorrenze());
							t2.get(i).setTempoTotale(r.getTempoTotale() + t2.get(i).getTempoTotale());
							if (t2.get(i).getDurataMinima() > 0)
								t2.get(i).setDurataMinima(Integer.min(r.getDurataMinima(), t2.get(i).getDurataMinima()));
							else
								t2.get(i).setDurataMinima(r.getDurataMinima());
							t2.get(i).setDurataMassima(Integer.max(r.getDurataMassima(), t2.get(i).getDurataMassima()));
							insert = false;
						}
					}
				}
				// A row merged into an earlier one is left out of t2.
				if (insert)
					t2.add(r);
			}
			/*
			 * create totals
			 */
			result = new HT_BT_REP_001_Table();
			// result is rebuilt user by user from t2 in usersId order; it holds the same row
			// objects as t2, so averages and percentages set here show in the t2 that is returned.
			for (String id : usersId) {
				// Each user's time splits into three buckets: the named breaks, the queue states
				// INTERACTING and NOT_RESPONDING, and everything else.
				int totalTime = 0, totalTimeBreak = 0, totalTimeQueue = 0;
				for (HT_BT_REP_001_Row r : t2) {
					if (r.getId().equals(id)) {
						// Average segment length is total over count, truncated, e.g. 600 s in 4
						// gives 150; a count of 0 gives 0 through divide.
						r.setDurataMedia((int) divide(r.getTempoTotale(), r.getOccorrenze()));
						if (r.getStato().equals(stati.get(COFFEBREAK)) || r.getStato().equals(stati.get(VIDEOTERMBREAK)))
							totalTimeBreak += r.getTempoTotale();
						else if (r.getStato().equals(NOT_RESPONDING) || r.getStato().equals(INTERACTING))
							totalTimeQueue += r.getTempoTotale();
						else
							totalTime += r.getTempoTotale();
						result.add(r);
					}
				}
					
				// Named breaks and queue states get percRelativa within their own bucket, other
				// rows get percTotale, e.g. Available 3600 s and Busy 1800 s make 5400 s, so
				// Available gets about 66.7.
				for (int i = 0; i < result.size(); i++) {
					if (result.get(i).getId().equals(id)) {
						if (result.get(i).getStato().equals(stati.get(COFFEBREAK)) || result.get(i).getStato().equals(stati.get(VIDEOTERMBREAK)))
							result.get(i).setPercRelativa(divide(result.get(i).getTempoTotale(), totalTimeBreak) * 100);
						else if (result.get(i).getStato().equals(NOT_RESPONDING) || result.get(i).getStato().equals(INTERACTING))
							result.get(i).setPercRelativa(divide(result.get(i).getTempoTotale(), totalTimeQueue) * 100);
						else
							result.get(i).setPercTotale(divide(result.get(i).getTempoTotale(), totalTime) * 100);
					}
				}
			}
			
		} catch (JsonSyntaxException | IOException | org.apache.http.ParseException e) {
			System.err.println(e.getMessage());
			throw e;
		}
		return t2;
	}
	
	/**
	 * Returns 0 instead of infinity or NaN when the count or total is 0.
	 */
	private float divide(float a, int b) {
		if (b == 0) return 0;
		return a/b;
	}
	
	/**
	 * Lets the loops treat an absent array as an empty one.
	 */
	private JsonArray checkIfNull(JsonArray arr) {
		if (arr == null) 
			return new JsonArray();
		return arr;
	}

	/**
	 * Each call builds its own HTTP client, closed by the try block; a 200 response is parsed and
	 * the array under elem returned, empty when absent, while any other status throws with the
	 * code in its message.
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
				return result;
			} else
				throw new Exception(HT_BT_REP_001.class.getName() + " - API Exception callAPIpurecloudGET status code " + execute.getStatusLine().getStatusCode());
		}
	}
	
	/**
	 * Same flow as the GET helper, with body sent as the JSON entity.
	 */
	private JsonArray callAPIpurecloudPOST(String url, String token, String body, String elem) throws IOException, Exception {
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
				return result;
			} else
				throw new Exception(HT_BT_REP_001.class.getName() + " - API Exception callAPIpurecloudPOST status code " + execute.getStatusLine().getStatusCode());
		}
	}

	/**
	 * Builds the aggregates query: one userId predicate per user inside an or filter, with a comma
	 * between neighbours but none after the last, grouped by userId with the presence and routing
	 * metrics.
	 */
	private String getBodyAPI2(List<String> usersId) {
		String predicates = "";
		for (int i = 0; i < usersId.size(); i++) {
			predicates += "{   \"type\": \"dimension\",   \"dimension\": \"userId\",   \"operator\": \"matches\",   \"value\": \"" + usersId.get(i) + "\"   } ";
			if (usersId.size() > 1 && i != usersId.size()-1)
				predicates += ", ";
		}
		return "{ \"interval\": \"" + getFormattedInterval() + "\", "
			 + "\"groupBy\": [  "
			 + "\"userId\" ], "
			 + "\"filter\": {  "
			 + "\"type\": \"or\",  "
			 + "\"predicates\": [" + predicates + "  ] },  "
			 + "\"metrics\": [  "
			 + "\"tOrganizationPresence\",  "
			 + "\"tAgentRoutingStatus\" ] }";
	}

	/**
	 * Builds the details query for one user: the first page of up to 100 records in ascending
	 * order, plus term-frequency buckets, up to 100 each, on presence id and routing status.
	 */
	private String getBodyAPI3(String userId) {
		return "{ \"interval\": \"" + getFormattedInterval() + "\", "
		+ "\"order\": \"asc\", "
		+ "\"paging\": {  \"pageSize\": \"100\",  \"pageNumber\": \"1\" }, "
		+ "\"userFilters\": [  {   \"type\": \"or\",   \"predicates\": ["
		+ "    {     \"type\": \"dimension\",     \"dimension\": \"userId\",     \"operator\": \"matches\",     "
		+ "\"value\": \"" + userId + "\"    }   ]  } ], "
		+ "\"presenceAggregations\": [  "
		+ "{   \"type\": \"termFrequency\",   \"dimension\": \"organizationPresenceId\",   \"size\": \"100\"  } ], "
		+ "\"routingStatusAggregations\": [  {   \"type\": \"termFrequency\",   \"dimension\": \"routingStatus\",   \"size\": \"100\"  } ]}";
	}

	/**
	 * Formats the query window as start/end, covering the day of dt or its month for P1M, both
	 * moved back by Utils.getTimeZoneDiff hours; it reads step and dt, so getData must have set
	 * them.
	 */
	public String getFormattedInterval() {
		String formattedInterval = null;		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		DateTime startDate = IntervalBoundariesStatica.getStartOfDay(dt).minusHours(Utils.getTimeZoneDiff());
		DateTime endDate = IntervalBoundariesStatica.getEndOfDay(dt).minusHours(Utils.getTimeZoneDiff());
		
		if (step.equals(GranularitySteps.P1M)) {
			startDate = IntervalBoundariesStatica.getStartOfMonth(dt).minusHours(Utils.getTimeZoneDiff());
			endDate = IntervalBoundariesStatica.getEndOfMonth(dt).minusHours(Utils.getTimeZoneDiff());
		}
		
		formattedInterval = sdf.format(new Date(startDate.getMillis())).concat("/".concat(sdf.format(new Date(endDate.getMillis()))));
		return formattedInterval;
	}
}
