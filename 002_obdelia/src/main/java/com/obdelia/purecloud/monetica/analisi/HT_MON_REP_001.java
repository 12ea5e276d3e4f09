/*
 * Builds a per-user report of presence and routing-status time for one day, or for one month when
 * the step is P1M, from the analytics REST API. getData first loads the presence definitions,
 * mapping each id to its en_US label and noting which labels are Break or Busy. It then loads the
 * user list and sends one aggregate query for all users, which yields a row per user and state
 * with total time. Each row then gets a details query for minimum and maximum segment durations
 * and occurrence counts, after which break and busy presences are folded together and averages and
 * percentages are computed. getFormattedInterval and the body builders read the step and dt fields
 * that getData stores first.
 */
package com.obdelia.purecloud.monetica.analisi;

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
import com.obdelia.purecloud.monetica.performance.MON_UsersInfo;
import com.obdelia.purecloud.monetica.performance.MON_UsersInfo_Row;
import com.obdelia.purecloud.monetica.performance.MON_UsersInfo_Table;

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

public class HT_MON_REP_001 {
	
	/**
	 * Set at the start of getData and read later by getFormattedInterval, so the request bodies
	 * depend on the last call's arguments.
	 */
	private GranularitySteps step;
	private DateTime dt;
	
	/**
	 * Presence definition ids, compared against the keys of stati; the two break ids keep rows of
	 * their own in the merge instead of becoming Break.
	 */
	private final String COFFEBREAK= "b6a7c21c-0f8a-4dbc-8c6f-9e34fe774a97";
	private final String VIDEOTERMBREAK= "bd5a13bd-b81f-4d52-a772-96f5172205f4";
	/**
	 * Offline metrics are skipped both when the qualifier is this id and when it is the literal
	 * OFFLINE.
	 */
	private final String OFFLINE="ccf3c10a-aa2c-4845-8e8d-f59fa48c58e5";
	/**
	 * The only routing-status qualifiers kept from tAgentRoutingStatus; rows for any other routing
	 * status keep a null state and are dropped.
	 */
	private final String NOT_RESPONDING="NOT_RESPONDING";
	private final String INTERACTING="INTERACTING";
	
	
	/**
	 * Returns t2, one row per user and state after merging, with times in seconds. Non-200
	 * responses throw out of this method; JSON and HTTP parse errors are printed and thrown on.
	 */
	public HT_MON_REP_001_Table getData(String token, GranularitySteps step, DateTime dt) throws ClientNotAuthException, IOException, ApiException, ParseException, Exception {

		// Stored before anything else because getBodyAPI2, getBodyAPI3 and getFormattedInterval
		// read these fields rather than parameters.
		this.step = step;
		this.dt = dt;

		HT_MON_REP_001_Table result = new HT_MON_REP_001_Table();
		HT_MON_REP_001_Table t2 = new HT_MON_REP_001_Table();
		// stati maps a presence id to its en_US label, while breakList and busyList hold labels,
		// so a metric qualifier is checked against them through stati.get(qualifier).
		Map<String, String> stati = new HashMap<String,String>();
		List<String> usersId = new ArrayList<String>();
		Map<String, String> usersMap = new HashMap<String,String>();
		List<String> breakList = new ArrayList<String>();
		List<String> busyList = new ArrayList<String>();

		try {

			String api = "api/v2/presencedefinitions?pageSize=100";
			JsonArray entities = callAPIpurecloudGET(api, token, "entities");

			for (JsonElement e : checkIfNull(entities)) {
				String id = e.getAsJsonObject().get("id").getAsString();
				String name = e.getAsJsonObject().get("languageLabels").getAsJsonObject().get("en_US").getAsString();
				// A definition with an empty id or label stays out of stati, so a presence metric
				// qualified by it ends with a null state and is discarded at the row check below.
				if (!id.isEmpty() && !name.isEmpty()) {
					stati.put(id, name);
					if (e.getAsJsonObject().get("systemPresence").getAsString().equals("Break"))
						breakList.add(name);
					if (e.getAsJsonObject().get("systemPresence").getAsString().equals("Busy"))
						busyList.add(name);
				}
			}

			
			// Get user IDs and names
			MON_UsersInfo usersInfo = new MON_UsersInfo();
			MON_UsersInfo_Table users = usersInfo.getData(token);
			for (MON_UsersInfo_Row user : users) {
				usersId.add(user.getId());
				usersMap.put(user.getId(), user.getAgentName());
			}

			// Returns early because the aggregate query would otherwise carry an empty predicates
			// list.
			if (usersId.isEmpty()) {
				return new HT_MON_REP_001_Table();
			}
								

			api = "api/v2/analytics/users/aggregates/query";
			String body = getBodyAPI2(usersId);
			
			// The results are grouped by userId, one element per user, each with data buckets of
			// metrics qualified by presence id or routing status.
			JsonArray results = callAPIpurecloudPOST(api, token, body, "results");
			
			for (JsonElement res : checkIfNull(results)) {  // 1 elem per user
				String userId = res.getAsJsonObject().get("group").getAsJsonObject().get("userId").getAsString();
				
				JsonArray datas = res.getAsJsonObject().getAsJsonArray("data");
				
				for (JsonElement data : checkIfNull(datas)) {
					JsonArray metrics = data.getAsJsonObject().getAsJsonArray("metrics");
					for (JsonElement metric : checkIfNull(metrics)) {
						
						String qualifier = metric.getAsJsonObject().get("qualifier").getAsString();
						if (qualifier.equals(this.OFFLINE)) continue;
						if (qualifier.equals("OFFLINE")) continue;
						JsonObject stats = metric.getAsJsonObject().getAsJsonObject("stats");
						// A new row is made for each metric and qualifier, so a user gets one row
						// per presence state plus one per kept routing status.
						HT_MON_REP_001_Row row = new HT_MON_REP_001_Row();
						row.setId(userId);
						row.setName(usersMap.get(userId));
						// timeref is the start of the month for P1M and the start of the day
						// otherwise, matching the queried interval.
						if (step.equals(GranularitySteps.P1M)) 
							row.setTimeref(new Timestamp(IntervalBoundariesStatica.getStartOfMonth(this.dt).getMillis()));
						else 
							row.setTimeref(new Timestamp(IntervalBoundariesStatica.getStartOfDay(this.dt).getMillis()));
						
						switch (metric.getAsJsonObject().get("metric").getAsString()) {
						case ("tOrganizationPresence"):
							// The flags decide the merge later: pausa rows may become Break, and
							// occupato rows always become Busy.
							if (breakList.contains(stati.get(qualifier))) {
								row.setPausa(true);
							}
							if (busyList.contains(stati.get(qualifier))) {
								row.setOccupato(true);
							}
							row.setStato(stati.get(qualifier));
							// The sum arrives in milliseconds and is stored in seconds, e.g.
							// 5400000 becomes 5400.
							row.setTempoTotale((int) (stats.get("sum").getAsLong()/1000));
							break;
						case ("tAgentRoutingStatus"):
							if (qualifier.equals(INTERACTING) || qualifier.equals(NOT_RESPONDING) ) {
								row.setStato(qualifier);
								row.setTempoTotale((int) (stats.get("sum").getAsLong()/1000));
							}
							break;
						default:
							break;
						}
						// Rows whose state stayed null are discarded: other metrics, other routing
						// statuses, or presence ids missing from stati.
						if (row.getStato() != null)
							result.add(row);
					}
				}
				
				

			} 

			

			api = "api/v2/analytics/users/details/query";
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// One details query is sent per row, not per user, so a user with three states is
			// queried three times.
			for (HT_MON_REP_001_Row row : result) {
				body = getBodyAPI3(row.getId());
				
				JsonArray userDetails = callAPIpurecloudPOST(api, token, body, "userDetails");
				
				for (JsonElement userDetail : checkIfNull(userDetails)) {
					// Routing-status rows are matched against routingStatus segments, and presence
					// rows against primaryPresence segments by label.
					if (row.getStato().equalsIgnoreCase(INTERACTING) ||
						row.getStato().equalsIgnoreCase(NOT_RESPONDING) ) {
						JsonArray routingStatus = userDetail.getAsJsonObject().getAsJsonArray("routingStatus");
						for (JsonElement routing : checkIfNull(routingStatus)) {
							// An exception on one segment, such as a missing field or an
							// unparsable time, skips only that segment.
							try {
								String rStatus = routing.getAsJsonObject().get("routingStatus").getAsString();
								if (row.getStato().equalsIgnoreCase(rStatus)) {
									// Segments are clipped to the day of dt, or to its month when
									// the step is P1M, with bounds shifted by
									// Utils.getTimeZoneDiff() hours like the query interval. When
									// the window holds today, it ends now instead of at midnight.
									DateTime startDay = IntervalBoundariesStatica.getStartOfDayOrMonth(step, this.dt).minusHours(Utils.getTimeZoneDiff());
									DateTime endDay = IntervalBoundariesStatica.getEndOfDayOrMonth(step, this.dt).minusHours(Utils.getTimeZoneDiff());
									if(endDay.equals(IntervalBoundariesStatica.getEndOfDayOrMonth(step, DateTime.now()).minusHours(Utils.getTimeZoneDiff())))
										endDay = DateTime.now().minusHours(Utils.getTimeZoneDiff());
									
									// The first 19 characters give yyyy-MM-dd HH:mm:ss, which
									// drops fractional seconds and the zone suffix; sdf parses the
									// result in the JVM default zone.
									String startTime = routing.getAsJsonObject().get("startTime").getAsString().replace("T", " ").substring(0, 19);
									long start = sdf.parse(startTime).getTime();
									if(start < startDay.getMillis())
										start = startDay.getMillis();
									
									// A segment without an endTime is treated as still open and
									// runs to the end of the window.
									long end = endDay.getMillis();
									JsonElement tmp = routing.getAsJsonObject().get("endTime");
									if (tmp != null && !tmp.isJsonNull()) {	
										String endTime = tmp.getAsString().replace("T", " ").substring(0, 19);
										end = sdf.parse(endTime).getTime();	
									}
									if (end > endDay.getMillis())
										end = endDay.getMillis();
									// A segment lying wholly before or after the window ends up
									// with end before start after clamping, and is skipped.
									if (end < start)
										continue;

									// For example, a segment from 10:00:00 to 10:25:30 gives 1530
									// seconds.
									int durata = (int) (end - start) / 1000;

									// A minimum of 0 counts as not yet set, so the first duration
									// seeds it and a true zero is replaced by the next duration.
									if (row.getDurataMinima() > 0) {
										row.setDurataMinima(Integer.min(row.getDurataMinima(), durata));
									} else {
										row.setDurataMinima(durata);
									}
									row.setDurataMassima(Integer.max(row.getDurataMassima(), durata));

								}
							} catch (Exception e) {
							}
						}
					} else {
						JsonArray primaryPresence = userDetail.getAsJsonObject().getAsJsonArray("primaryPresence");
						for (JsonElement presence : checkIfNull(primaryPresence)) {
							try {
								String organizationPresenceId = presence.getAsJsonObject().get("organizationPresenceId").getAsString();
								// Presence segments carry ids, so each is translated through stati
								// and compared with the row's label.
								if (row.getStato().equals(stati.get(organizationPresenceId))) {

									DateTime startDay = IntervalBoundariesStatica.getStartOfDayOrMonth(step, this.dt).minusHours(Utils.getTimeZoneDiff());
									DateTime endDay = IntervalBoundariesStatica.getEndOfDayOrMonth(step, this.dt).minusHours(Utils.getTimeZoneDiff());
									if(endDay.equals(IntervalBoundariesStatica.getEndOfDayOrMonth(step, DateTime.now()).minusHours(Utils.getTimeZoneDiff())))
										endDay = DateTime.now().minusHours(Utils.getTimeZoneDiff());
									
									String startTime = presence.getAsJsonObject().get("startTime").getAsString().replace("T", " ").substring(0, 19);
									long start = sdf.parse(startTime).getTime();
									if(start < startDay.getMillis())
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

									if (row.getDurataMinima() > 0) {
										row.setDurataMinima(Integer.min(row.getDurataMinima(), durata));
									} else {
										row.setDurataMinima(durata);
									}
									row.setDurataMassima(Integer.max(row.getDurataMassima(), durata));

								}
							} catch (Exception e) {
							}
						}
					}

				}
				// A second POST with the same body reads the aggregations array, whose
				// termFrequency counts per presence id or routing status set occorrenze for the
				// matching state.
				JsonArray aggregations = callAPIpurecloudPOST(api, token, body, "aggregations");
				for (JsonElement data : checkIfNull(aggregations)) {
					if (data.getAsJsonObject().get("dimension").getAsString().equals("organizationPresenceId")) {
						JsonArray resultsAgg = data.getAsJsonObject().getAsJsonArray("results");
						for (JsonElement resOcc : checkIfNull(resultsAgg)) {

							String resOccValue = resOcc.getAsJsonObject().get("value").getAsString();
							if (row.getStato().equals(stati.get(resOccValue))) {
								row.setOccorrenze(resOcc.getAsJsonObject().get("count").getAsInt());								
							}
						}
					} else {
						if (data.getAsJsonObject().get("dimension").getAsString().equals("routingStatus")) {
							JsonArray resultsAgg = data.getAsJsonObject().getAsJsonArray("results");
							for (JsonElement resOcc : checkIfNull(resultsAgg)) {
								String resOccValue = resOcc.getAsJsonObject().get("value").getAsString();
								if (row.getStato().equals(resOccValue)) {
									row.setOccorrenze(resOcc.getAsJsonObject().get("count").getAsInt());
								}
							}
						}
					}
				}
			}			

		
			// MERGE DEGLI STATI DI PAUSA E OCCUPATO
			for (HT_MON_REP_001_Row r : result) {
				// insert stays true unless the row is absorbed into an earlier t2 row, in which
				// case only its sums survive.
				boolean insert=true;
				
				if (r.isPausa()) {					
					// Break presences other than the two listed ids are relabelled Break, so they
					// can merge into one row per user.
					if (!r.getStato().equals(stati.get(this.COFFEBREAK)) && !r.getStato().equals(stati.get(this.VIDEOTERMBREAK)))
						r.setStato("Break");
					// A relabelled Break adds its occurrences, time and durations to the earlier
					// Break row of the same user in t2, if there is one; each of the two listed
					// break presences stays a row of its own.
					for (int i=0;i<t2.size();i++) {
						if (t2.get(i).isPausa() && t2.get(i).getId().equals(r.getId()) && t2.get(i).getStato().equals(r.getStato())) {
							t2.get(i).setOccorrenze(r.getOccorrenze() + t2.get(i).getOccorrenze());
							t2.get(i).setTempoTotale(r.getTempoTotale() + t2.get(i).getTempoTotale());
							if (t2.get(i).getDurataMinima()>0) {
								t2.get(i).setDurataMinima(Integer.min(r.getDurataMinima(), t2.get(i).getDurataMinima()));
							} else {
								t2.get(i).setDurataMinima(r.getDurataMinima());
							}
							t2.get(i).setDurataMassima(Integer.max(r.getDurataMassima(), t2.get(i).getDurataMassima()));
							if (!r.getStato().equals(stati.get(this.COFFEBREAK)) && !r.getStato().equals(stati.get(this.VIDEOTERMBREAK)))
								insert=false;
						}
					}
				}
				if (r.isOccupato()) {					
					// All busy presences fold into one Busy row per user, with occurrences and
					// total time summed and the minimum and maximum durations combined.
					r.setStato("Busy");
					for (int i=0;i<t2.size();i++) {
						if (t2.get(i).isOccupato() && t2.get(i).getId().equals(r.getId())) {
							t2.get(i).setOccorrenze(r.getOccorrenze() + t2.get(i).getOccorrenze());
							t2.get(i).setTempoTotale(r.getTempoTotale() + t2.get(i).getTempoTotale());
							if (t2.get(i).getDurataMinima()>0) {
								t2.get(i).setDurataMinima(Integer.min(r.getDurataMinima(), t2.get(i).getDurataMinima()));
							} else {
								t2.get(i).setDurataMinima(r.getDurataMinima());
							}
							t2.get(i).setDurataMassima(Integer.max(r.getDurataMassima(), t2.get(i).getDurataMassima()));
							insert=false;
						}
					}
				}
				// A row that was not absorbed is added as it is, so the first row of each merged
				// group carries the combined totals.
				if (insert)
					t2.add(r);
			}

			// result is reused to collect the rows of t2 grouped in usersId order; these are the
			// same objects, so the averages and percentages set below show up in the returned t2.
			result = new HT_MON_REP_001_Table();

			for (String id : usersId) {
				int totalTime = 0;			
				int totalTimeBreak = 0;
				int totalTimeQueue = 0;
				
				for (HT_MON_REP_001_Row r : t2) {
					if (r.getId().equals(id)) {						
						// The average is total time over occurrences, e.g. 5400 over 3 gives 1800;
						// zero occurrences gives 0 through divide.
						r.setDurataMedia((int) divide(r.getTempoTotale(), r.getOccorrenze()));
						// Time is split into three groups per user: the two listed breaks, the
						// queue statuses, and every other state, including the merged Break and
						// Busy.
						if (r.getStato().equals(stati.get(this.COFFEBREAK)) || r.getStato().equals(stati.get(this.VIDEOTERMBREAK)) )
							totalTimeBreak += r.getTempoTotale();
						else 
							if (r.getStato().equals(NOT_RESPONDING) || r.getStato().equals(INTERACTING))	
								totalTimeQueue += r.getTempoTotale();
							else
								totalTime += r.getTempoTotale();
						
						
						result.add(r);						
					}
				}

				// percentuali sul totale del rispettivo gruppo di stati
				for (int i = 0; i < result.size(); i++) {
					// Listed breaks and queue statuses get their share of their own group's total
					// in percRelativa; other states get their share of totalTime in percTotale,
					// e.g. 1800 of 7200 gives 25.0.
					if (result.get(i).getId().equals(id)) {

						if (result.get(i).getStato().equals(stati.get(this.COFFEBREAK)) || result.get(i).getStato().equals(stati.get(this.VIDEOTERMBREAK)) )
							result.get(i).setPercRelativa((divide(result.get(i).getTempoTotale(), totalTimeBreak) * (float) 100.0)); // percentuale pause
						else
							if (result.get(i).getStato().equals(NOT_RESPONDING) || result.get(i).getStato().equals(INTERACTING))	
								result.get(i).setPercRelativa((divide(result.get(i).getTempoTotale(), totalTimeQueue) * (float) 100.0)); // percentuale coda
							else 
								result.get(i).setPercTotale((divide(result.get(i).getTempoTotale(), totalTime) * (float) 100.0));

					}
				}
			}

			

		} catch (JsonSyntaxException | IOException | org.apache.http.ParseException e) {
			// The error is printed and then rethrown, so the caller still receives it.
			System.err.println(e.getMessage());
			throw e;
		}		

		return t2;
	}
	

	/**
	 * Returns 0 instead of dividing by zero, so a group with no time yields 0 percent and a row
	 * with no occurrences a 0 average.
	 */
	private float divide(float a, int b) {
		if (b == 0)
			return 0;
		return a / b;
	}

	/**
	 * Lets the loops iterate over a missing array as if it were empty.
	 */
	private JsonArray checkIfNull(JsonArray arr) {
		if (arr == null)
			return new JsonArray();
		return arr;
	}

	/**
	 * Sends a bearer-token GET to the fixed base address plus url and returns the named array of
	 * the JSON reply, or an empty array when the key is absent. Any status other than 200 throws,
	 * and the client is closed after each call.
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
		}

		throw new Exception(HT_MON_REP_001.class.getName() + " - API Exception callAPIpurecloudGET status code " + execute.getStatusLine().getStatusCode());
		}
	}

	/**
	 * Same as the GET helper but posts body as the request entity; the caller sends a JSON string
	 * and reads one named array from the reply.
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
		}
		throw new Exception(HT_MON_REP_001.class.getName() + " - API Exception callAPIpurecloudPOST status code " + execute.getStatusLine().getStatusCode());
		}
	}
	
	/**
	 * Builds the aggregate query: tOrganizationPresence and tAgentRoutingStatus grouped by userId
	 * over the report interval, with one userId predicate per user joined by or.
	 */
	private String getBodyAPI2 (List<String> usersId) {
		String predicates="";
		for (int i=0;i<usersId.size();i++) {
			predicates += "{ "
				    + "  \"type\": \"dimension\", "
				    + "  \"dimension\": \"userId\", "
				    + "  \"operator\": \"matches\", "
				    + "  \"value\": \"" + usersId.get(i) + "\" "
				    + "  } ";
			
			// Commas go only between predicates: with three ids, after the first and the second,
			// and with one id, none.
			if (usersId.size()>1) {
				if (i!=usersId.size()-1) 
					predicates+=", ";
			}								
		}

		return "{ \"interval\": \"" + getFormattedInterval() + "\", "
		    + "\"groupBy\": [  \"userId\" ], "
		    + "\"filter\": {  "
		    + "\"type\": \"or\",  "
		    + "\"predicates\": [" + predicates + "  ] },  "
		    + "\"metrics\": [  \"tOrganizationPresence\",  \"tAgentRoutingStatus\" ] "
		    + "}";
	}
	
	/**
	 * Details query for a single user, ascending, first page of 100 only, plus termFrequency
	 * aggregations over presence ids and routing statuses that feed occorrenze.
	 */
	private String getBodyAPI3 (String userId) {
	    return "{ \"interval\": \"" + getFormattedInterval() + "\", "
	    		+ "\"order\": \"asc\", "
	    		+ "\"paging\": {  \"pageSize\": \"100\",  \"pageNumber\": \"1\" }, "
	    		+ "\"userFilters\": [  {   \"type\": \"or\",   \"predicates\": [    {     \"type\": \"dimension\",     \"dimension\": \"userId\",     \"operator\": \"matches\",     \"value\": \""
	    		+ userId
	    		+ "\"    }   ]  } ], \"presenceAggregations\": [  {   \"type\": \"termFrequency\",   \"dimension\": \"organizationPresenceId\",   \"size\": \"100\"  } ], "
	    		+ "\"routingStatusAggregations\": [  {   \"type\": \"termFrequency\",   \"dimension\": \"routingStatus\",   \"size\": \"100\"  } ]"
	    		+ "}";
	}

	
	/**
	 * Returns start and end joined by a slash, covering the day of dt or its month for P1M, both
	 * moved back by Utils.getTimeZoneDiff() hours. The trailing Z is a literal, and the format
	 * uses the JVM default zone. It relies on step and dt already set by getData.
	 */
	public String getFormattedInterval() {
		String formattedInterval = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		
		DateTime startDate = IntervalBoundariesStatica.getStartOfDay(this.dt).minusHours(Utils.getTimeZoneDiff());
		DateTime endDate = IntervalBoundariesStatica.getEndOfDay(this.dt).minusHours(Utils.getTimeZoneDiff());
		if (this.step.equals(GranularitySteps.P1M)) {
			startDate = IntervalBoundariesStatica.getStartOfMonth(this.dt).minusHours(Utils.getTimeZoneDiff());
			endDate = IntervalBoundariesStatica.getEndOfMonth(this.dt).minusHours(Utils.getTimeZoneDiff());
		}
		
		formattedInterval = sdf.format(new Date(startDate.getMillis())).concat("/".concat(sdf.format(new Date(endDate.getMillis()))));
		return formattedInterval;
	}

	
}
