/*
 * Builds a per-user report of presence and routing-state time for one day, or for one month when
 * the step is P1M, from Genesys Cloud analytics. getData first loads the presence definitions into
 * an id-to-label map and reads the user list. It then makes one aggregate query for total time per
 * state and, for each resulting row, detail queries for minimum and maximum segment length and
 * occurrence counts. It then merges break and busy rows, computes averages and percentages, and
 * returns the merged table. The step and dt fields are set by getData and read by
 * getFormattedInterval, which builds the query interval for every request body.
 */
package com.obdelia.purecloud.b2b.analisi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.mypurecloud.sdk.v2.ApiException;
import com.obdelia.purecloud.b2b.extra.UsersInfo;
import com.obdelia.purecloud.b2b.extra.UsersInfo_Row;
import com.obdelia.purecloud.b2b.extra.UsersInfo_Table;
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

public class HT_SIN_REP_009 {

	/**
	 * Set at the start of each getData call and read by getFormattedInterval, so every request
	 * body in one run uses the same window.
	 */
	private GranularitySteps step;
	private DateTime dt;
	/**
	 * Compared by label rather than id: later checks use stati.get on these ids, so if a
	 * definition is not loaded the lookup gives null and no row matches it.
	 */
	private final String COFFEBREAK = "b6a7c21c-0f8a-4dbc-8c6f-9e34fe774a97"; //Coffee Break
	private final String VIDEOTERMBREAK = "bd5a13bd-b81f-4d52-a772-96f5172205f4"; //Videoterminale
	private final String OFFLINE = "ccf3c10a-aa2c-4845-8e8d-f59fa48c58e5"; //Offline
	/**
	 * Routing-status qualifiers; only these two routing states become rows, and they are counted
	 * apart from presence time in the totals.
	 */
	private final String NOT_RESPONDING = "NOT_RESPONDING";
	private final String INTERACTING = "INTERACTING";

	/**
	 * Builds one row per user and presence or routing state for the day of dt, or for its month
	 * when step is P1M. The rows come back merged and carry averages and percentages. Returns an
	 * empty table when there are no users. On JSON or HTTP parse errors it prints the message and
	 * throws the error on.
	 */
	public HT_SIN_REP_009_Table getData(String tenant, String token, GranularitySteps step, DateTime dt) throws ClientNotAuthException, IOException, ApiException, ParseException, Exception {
		this.step = step;
		this.dt = dt;
		// t2 receives the merged rows and is the table actually returned; result first holds the
		// unmerged rows and is later reused to group rows per user.
		HT_SIN_REP_009_Table result = new HT_SIN_REP_009_Table();
		HT_SIN_REP_009_Table t2 = new HT_SIN_REP_009_Table();
		
		// stati maps presence id to its en_US label; breakList and busyList hold labels, so every
		// state check after this point compares labels, not ids.
		Map<String, String> stati = new HashMap<>();
		List<String> usersId = new ArrayList<>();
		Map<String, String> usersMap = new HashMap<>();
		List<String> breakList = new ArrayList<>();
		List<String> busyList = new ArrayList<>();
		
		try {
			//REPERIMENTO LISTA STATI
			String apiStati = "api/v2/presencedefinitions?pageSize=100";
			// Only the first page of up to 100 definitions is requested.
			JsonArray entities2 = callAPIpurecloudGET(apiStati, token, "entities");
			for(JsonElement e1 : checkIfNull(entities2)) {
				String id = e1.getAsJsonObject().get("id").getAsString();
				String name = e1.getAsJsonObject().get("languageLabels").getAsJsonObject().get("en_US").getAsString();
				if(!id.isEmpty() && !name.isEmpty()) {
					stati.put(id, name);
					// The system presence decides the grouping: a label whose system presence is
					// Break or Busy is later merged into the break or busy rows.
					if(e1.getAsJsonObject().get("systemPresence").getAsString().equals("Break")) breakList.add(name);
					if(e1.getAsJsonObject().get("systemPresence").getAsString().equals("Busy")) busyList.add(name);
				}
			}
			
			//REPERIMENTO AGENTI
			UsersInfo usersInfo = new UsersInfo();
			UsersInfo_Table users = usersInfo.getData(token);
			for(UsersInfo_Row user : users) {
				usersId.add(user.getId());
				usersMap.put(user.getId(), user.getAgentName());
			}
			// With no users the method returns before any analytics request is sent.
			if(usersId.isEmpty()) return new HT_SIN_REP_009_Table();
			
			//API 2 - reperimento dati tOrganizationPresence e tAgentRoutingStatus da analytics/users/aggregates/query
			String api = "api/v2/analytics/users/aggregates/query";
			// One aggregate query covers all users at once, grouped by userId, for both metrics.
			String body = getBodyAPI2(usersId);
			JsonArray results = callAPIpurecloudPOST(api, token, body, "results");
			for(JsonElement res : checkIfNull(results)) {
				String userId = res.getAsJsonObject().get("group").getAsJsonObject().get("userId").getAsString();
				JsonArray datas = res.getAsJsonObject().getAsJsonArray("data");
				for(JsonElement data : checkIfNull(datas)) {
					JsonArray metrics = data.getAsJsonObject().getAsJsonArray("metrics");
					for(JsonElement metric : checkIfNull(metrics)) {
						String qualifier = metric.getAsJsonObject().get("qualifier").getAsString();
						// The offline presence id and the OFFLINE routing status are both dropped,
						// so offline time never enters totals or percentages.
						if(qualifier.equals(OFFLINE) || qualifier.equals("OFFLINE")) continue; //skippo gli Offline
						JsonObject stats = metric.getAsJsonObject().getAsJsonObject("stats");
						HT_SIN_REP_009_Row row = new HT_SIN_REP_009_Row();
						row.setId(userId);
						row.setName(usersMap.get(userId));
						// Each row is stamped with the start of the day or month being reported,
						// not with the time of its data bucket.
						if(step.equals(GranularitySteps.P1M)) row.setTimeref(new Timestamp(IntervalBoundariesStatica.getStartOfMonth(this.dt).getMillis()));
						else row.setTimeref(new Timestamp(IntervalBoundariesStatica.getStartOfDay(this.dt).getMillis()));
						switch(metric.getAsJsonObject().get("metric").getAsString()) {
							case "tOrganizationPresence": //STATI
								if(breakList.contains(stati.get(qualifier))){
									row.setPausa(true);
								}
								if(busyList.contains(stati.get(qualifier))){
									row.setOccupato(true);
								}
								row.setStato(stati.get(qualifier));
								// The sum arrives in milliseconds and is stored in whole seconds,
								// for example 5400000 becomes 5400.
								row.setTempoTotale((int) (stats.get("sum").getAsLong()/1000));
								break;
							case "tAgentRoutingStatus": //SISTEMA
								// Other routing statuses leave stato null, so the check below
								// discards the row.
								if(qualifier.equals(INTERACTING) || qualifier.equals(NOT_RESPONDING)) {
									row.setStato(qualifier);
									row.setTempoTotale((int) (stats.get("sum").getAsLong()/1000));
								}
								break;
						}
						// A presence id missing from stati also gives a null stato, so such rows
						// are dropped too.
						if(row.getStato() != null) result.add(row);
					}
				}
			}
			
			//API 3 - durata minima/massima e occorrenze
			api = "api/v2/analytics/users/details/query";
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Each row triggers its own details query for its user, and a second one for
			// occurrences below, so a user with several rows is queried several times.
			for(HT_SIN_REP_009_Row row : result) {
				body = getBodyAPI3(row.getId());
				JsonArray userDetails = callAPIpurecloudPOST(api, token, body, "userDetails");
				for(JsonElement userDetail : checkIfNull(userDetails)) {
					//DURATA MINIMA/MASSIMA
					//SISTEMA
					if(row.getStato().equalsIgnoreCase(INTERACTING) || row.getStato().equalsIgnoreCase(NOT_RESPONDING)) {
						JsonArray routingStatus = userDetail.getAsJsonObject().getAsJsonArray("routingStatus");
						for(JsonElement routing : checkIfNull(routingStatus)) {
							try {
								String rStatus = routing.getAsJsonObject().get("routingStatus").getAsString();
								if(row.getStato().equalsIgnoreCase(rStatus)) {
									// Same hour shift as getFormattedInterval. If the window covers
									// today, it is cut at now so that open segments stop at the
									// present.
									DateTime startDay = IntervalBoundariesStatica.getStartOfDayOrMonth(step, this.dt).minusHours(Utils.getTimeZoneDiff());
									DateTime endDay = IntervalBoundariesStatica.getEndOfDayOrMonth(step, this.dt).minusHours(Utils.getTimeZoneDiff());
									if(endDay.equals(IntervalBoundariesStatica.getEndOfDayOrMonth(step, DateTime.now()).minusHours(Utils.getTimeZoneDiff())))
										endDay = DateTime.now().minusHours(Utils.getTimeZoneDiff());
									// Keeps the first 19 characters in the form "yyyy-MM-dd
									// HH:mm:ss", dropping fractions and the zone suffix so sdf can
									// parse it.
									String startTime = routing.getAsJsonObject().get("startTime").getAsString().replace("T", " ").substring(0, 19);
									long start = sdf.parse(startTime).getTime();
									// Segments that begin before the window are clipped to its
									// start; for example, a segment from 23:30 of the previous day
									// to 00:10 counts as 600 seconds.
									if(start < startDay.getMillis()) start = startDay.getMillis();
									long end = endDay.getMillis();
									JsonElement tmp = routing.getAsJsonObject().get("endTime");
									// A segment with no endTime is still open and runs to the
									// window end, or to now when the window covers the present.
									if(tmp!=null && !tmp.isJsonNull()) {
										String endTime = tmp.getAsString().replace("T", " ").substring(0, 19);
										end = sdf.parse(endTime).getTime();	
									}
									if (end > endDay.getMillis())
										end = endDay.getMillis();
									// A segment lying wholly after the clipped end would give a
									// negative length and is skipped.
									if (end < start)
										continue;
									int durata = (int) (end-start)/1000;
									// Zero means no minimum yet, so the first segment sets it;
									// segments of 120 and 45 seconds give minimum 45 and maximum
									// 120.
									if(row.getDurataMinima() > 0) row.setDurataMinima(Integer.min(row.getDurataMinima(), durata));
									else row.setDurataMinima(durata);
									row.setDurataMassima(Integer.max(row.getDurataMassima(), durata));
								}
							} catch(Exception e) { }
						}
						
					}
					else { //STATI
						JsonArray primaryPresence = userDetail.getAsJsonObject().getAsJsonArray("primaryPresence");
						for(JsonElement presence : checkIfNull(primaryPresence)) {
							try {
								String organizationPresenceId = presence.getAsJsonObject().get("organizationPresenceId").getAsString();
								// Any segment whose fields are missing or whose time fails to
								// parse throws into the empty catch and is skipped without
								// affecting the row.
								if(row.getStato().equals(stati.get(organizationPresenceId))) {
									DateTime startDay = IntervalBoundariesStatica.getStartOfDayOrMonth(step, this.dt).minusHours(Utils.getTimeZoneDiff());
									DateTime endDay = IntervalBoundariesStatica.getEndOfDayOrMonth(step, this.dt).minusHours(Utils.getTimeZoneDiff());
									if(endDay.equals(IntervalBoundariesStatica.getEndOfDayOrMonth(step, DateTime.now()).minusHours(Utils.getTimeZoneDiff())))
										endDay = DateTime.now().minusHours(Utils.getTimeZoneDiff());
									String startTime = presence.getAsJsonObject().get("startTime").getAsString().replace("T", " ").substring(0, 19);
									long start = sdf.parse(startTime).getTime();
									if(start < startDay.getMillis()) start = startDay.getMillis();
									long end = endDay.getMillis();
									JsonElement tmp = presence.getAsJsonObject().get("endTime");
									if(tmp!=null && !tmp.isJsonNull()) {
										String endTime = tmp.getAsString().replace("T", " ").substring(0, 19);
										end = sdf.parse(endTime).getTime();	
									}
									if (end > endDay.getMillis())
										end = endDay.getMillis();
									if (end < start)
										continue;
									int durata = (int) (end-start)/1000;
									if(row.getDurataMinima() > 0) row.setDurataMinima(Integer.min(row.getDurataMinima(), durata));
									else row.setDurataMinima(durata);
									row.setDurataMassima(Integer.max(row.getDurataMassima(), durata));
								}
							} catch(Exception e) { }
						}	
					}
				}
				//OCCORRENZE
				JsonArray aggregations = callAPIpurecloudPOST(api, token, body, "aggregations");
				// The same body as the details query is posted again to read its aggregations,
				// which hold per-state counts for this user.
				for(JsonElement data : checkIfNull(aggregations)) {
					// Presence counts are keyed by presence id and are translated through stati
					// before comparing with the row label.
					if(data.getAsJsonObject().get("dimension").getAsString().equals("organizationPresenceId")) { //STATI
						JsonArray resultsAgg = data.getAsJsonObject().getAsJsonArray("results");
						for(JsonElement resOcc : checkIfNull(resultsAgg)) {
							String resOccValue = resOcc.getAsJsonObject().get("value").getAsString();
							if(row.getStato().equals(stati.get(resOccValue))) 
								row.setOccorrenze(resOcc.getAsJsonObject().get("count").getAsInt());
						}
					}
					else if(data.getAsJsonObject().get("dimension").getAsString().equals("routingStatus")) { //SISTEMA
						JsonArray resultsAgg = data.getAsJsonObject().getAsJsonArray("results");
						for(JsonElement resOcc : checkIfNull(resultsAgg)) {
							String resOccValue = resOcc.getAsJsonObject().get("value").getAsString();
							if(row.getStato().equals(resOccValue)) 
								row.setOccorrenze(resOcc.getAsJsonObject().get("count").getAsInt());
						}
					}
				}
			}
			
			// Break states other than the two named breaks are renamed "Break", and each is added
			// into the earlier "Break" row of the same user in t2 when there is one.
			for(HT_SIN_REP_009_Row r : result) {
				//SOMMA TUTTI I BREAK
				boolean insert = true;
				// Rows are processed in result order, so a state merges only into a row already
				// copied into t2.
				if(r.isPausa()) {
					if(!r.getStato().equals(stati.get(COFFEBREAK)) && !r.getStato().equals(stati.get(VIDEOTERMBREAK))) r.setStato("Break");
					for(int i=0; i<t2.size(); i++) {
						if(t2.get(i).isPausa() && t2.get(i).getId().equals(r.getId()) && t2.get(i).getStato().equals(r.getStato())) {
							t2.get(i).setOccorrenze(r.getOccorrenze() + t2.get(i).getOccorrenze());
							t2.get(i).setTempoTotale(r.getTempoTotale() + t2.get(i).getTempoTotale());
							if(t2.get(i).getDurataMinima() > 0) t2.get(i).setDurataMinima(Integer.min(r.getDurataMinima(), t2.get(i).getDurataMinima()));
							else t2.get(i).setDurataMinima(r.getDurataMinima());
							t2.get(i).setDurataMassima(Integer.max(r.getDurataMassima(), t2.get(i).getDurataMassima()));
							if(!r.getStato().equals(stati.get(COFFEBREAK)) && !r.getStato().equals(stati.get(VIDEOTERMBREAK))) insert = false;
						}
					}
				}
				//SOMMA TUTTI GLI OCCUPATI
				if(r.isOccupato()) {
					// Every busy-type state is relabelled Busy and folded into the user's first
					// busy row, so each user keeps a single busy row.
					r.setStato("Busy");
					for(int i=0; i<t2.size(); i++) {
						if(t2.get(i).isOccupato() && t2.get(i).getId().equals(r.getId())) {
							t2.get(i).setOccorrenze(r.getOccorrenze() + t2.get(i).getOccorrenze());
							t2.get(i).setTempoTotale(r.getTempoTotale() + t2.get(i).getTempoTotale());
							if(t2.get(i).getDurataMinima() > 0) t2.get(i).setDurataMinima(Integer.min(r.getDurataMinima(), t2.get(i).getDurataMinima()));
							else t2.get(i).setDurataMinima(r.getDurataMinima());
							t2.get(i).setDurataMassima(Integer.max(r.getDurataMassima(), t2.get(i).getDurataMassima()));
							insert = false;
						}
					}
				}
				// Rows that were merged into an earlier row are not added; the earlier row now
				// holds their summed time and occurrences.
				if(insert) t2.add(r);
			}
			// result is rebuilt to group rows by user in usersId order; it holds the same row
			// objects as t2, so values set through result also appear in the returned table.
			result = new HT_SIN_REP_009_Table();
			for(String id : usersId) {
				//CALCOLO DURATA MEDIA
				//CALCOLO TOTALI E PERCENTUALI
				int totalTime = 0;
				int totalTimeBreak = 0;
				int totalTimeQueue = 0;
				for(HT_SIN_REP_009_Row r : t2) {
					if(r.getId().equals(id)) {
						// The average is total seconds over occurrences, truncated, for example
						// 5400 over 3 gives 1800; zero occurrences give 0 through divide.
						r.setDurataMedia( (int) divide(r.getTempoTotale(), r.getOccorrenze()) );
						// Three totals per user: time for the two named breaks, time for the two
						// routing states, and time for every other state, including the merged
						// Break and Busy rows.
						if(!r.getStato().equals(stati.get(COFFEBREAK)) && !r.getStato().equals(stati.get(VIDEOTERMBREAK))) {
							if(!r.getStato().equals(NOT_RESPONDING) && !r.getStato().equals(INTERACTING)) {
								totalTime += r.getTempoTotale();
							} else totalTimeQueue += r.getTempoTotale();
						} else totalTimeBreak += r.getTempoTotale();
						result.add(r);
					}
				}
				// The second pass needs the totals from the first pass, so the percentages cannot
				// be set in the same loop.
				for(int i=0; i<result.size(); i++) {
					if(result.get(i).getId().equals(id)) {
						if(!result.get(i).getStato().equals(stati.get(COFFEBREAK)) && !result.get(i).getStato().equals(stati.get(VIDEOTERMBREAK))) {
							if(!result.get(i).getStato().equals(NOT_RESPONDING) && !result.get(i).getStato().equals(INTERACTING)) {
								// For example Available at 3000 seconds and Busy at 1000 give a
								// total of 4000, so Busy gets percTotale 25.
								result.get(i).setPercTotale(divide(result.get(i).getTempoTotale(), totalTime) * 100);
							} else result.get(i).setPercRelativa(divide(result.get(i).getTempoTotale(), totalTimeQueue) * 100);
						} else result.get(i).setPercRelativa(divide(result.get(i).getTempoTotale(), totalTimeBreak) * 100);
					}
				}
			}
		}
		catch (JsonSyntaxException | IOException | org.apache.http.ParseException e) {
			// Only JSON, I/O and HTTP parse errors are printed here; a non-200 status arrives as a
			// plain Exception and passes through unprinted.
			System.err.println(e.getMessage());
			throw e;
		}
		// The merged table, whose rows carry the averages and percentages set above.
		return t2;
	}
	
	/**
	 * Division that returns 0 for a zero divisor, so users with no time or no occurrences get 0
	 * rather than a division error.
	 */
	private float divide(float a, int b) {
		if(b==0) return 0;
		return a / b;
	}
	
	/**
	 * Lets loops iterate over optional JSON arrays without separate null checks.
	 */
	private JsonArray checkIfNull(JsonArray arr) {
		if(arr==null) return new JsonArray();
		return arr;
	}

	/**
	 * Performs a GET with the bearer token and returns the named array from the top-level response
	 * object. The client is closed when the try block ends, after the body is read.
	 */
	private JsonArray callAPIpurecloudGET(String url, String token, String elem) throws IOException, Exception {
		JsonArray result = new JsonArray();
		String urlBase = "https://api.mypurecloud.ie/";
		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
		HttpGet request = new HttpGet(urlBase+url);
		request.setHeader("Content-Type", "application/json");
		request.setHeader("Authorization", "Bearer "+token);
		HttpResponse execute = client.execute(request);
		// Any status other than 200 throws an Exception naming the status; a 200 response without
		// the named array gives an empty array.
		if(execute.getStatusLine().getStatusCode() == 200) {
			String responseStr = EntityUtils.toString(execute.getEntity());
			JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
			result = jo.getAsJsonArray(elem);
			if(result==null) return new JsonArray();
			return result;
		}
		throw new Exception(HT_SIN_REP_009.class.getName() + " - API Exception callAPIpurecloudGET status code " + execute.getStatusLine().getStatusCode());
		}
	}

	/**
	 * Same contract as the GET helper, with the body sent as a string entity: a non-200 status
	 * throws, and a missing array gives an empty array.
	 */
	private JsonArray callAPIpurecloudPOST(String url, String token, String body, String elem) throws IOException, Exception{
		JsonArray result = new JsonArray();
		String urlBase = "https://api.mypurecloud.ie/";
		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
			HttpPost request = new HttpPost(urlBase+url);
			request.addHeader("Content-Type", "application/json");
			request.addHeader("Authorization", "Bearer "+token);
			request.setEntity(new StringEntity(body));
			HttpResponse execute = client.execute(request);
			if(execute.getStatusLine().getStatusCode() == 200) {
				String responseStr = EntityUtils.toString(execute.getEntity());
				JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
				result = jo.getAsJsonArray(elem);
				if(result==null) return new JsonArray();
				return result;
			}
			throw new Exception(HT_SIN_REP_009.class.getName() + " - API Exception callAPIpurecloudPOST status code " + execute.getStatusLine().getStatusCode());
		}
	}
	
	/**
	 * Builds an OR filter with one userId predicate per user, so three users give three predicates
	 * and two separating commas.
	 */
	private String getBodyAPI2(List<String> usersId) {
		String predicates = "";
		for(int i=0; i<usersId.size(); i++) {
			predicates += "{   \"type\": \"dimension\",   \"dimension\": \"userId\",   \"operator\": \"matches\",   \"value\": \""+usersId.get(i)+"\"   } ";
			if(usersId.size()>1 && i!=usersId.size()-1) predicates += ", ";
		}
		// Both metrics are requested in the same query, so one response carries presence time and
		// routing time for each user.
		return "{ \"interval\": \"" + getFormattedInterval() + "\", \"groupBy\": [  \"userId\" ], \"filter\": {  \"type\": \"or\",  \"predicates\": [" + predicates + "  ] },  \"metrics\": [  \"tOrganizationPresence\",  \"tAgentRoutingStatus\" ]}";
	}
	
	/**
	 * Requests the first page of up to 100 detail records in ascending order for one user. It also
	 * asks for term-frequency counts over presence id and routing status, each capped at 100
	 * values.
	 */
	private String getBodyAPI3(String userId) {
		return "{ \"interval\": \"" + getFormattedInterval() + "\", \"order\": \"asc\", \"paging\": {  \"pageSize\": \"100\",  \"pageNumber\": \"1\" }, \"userFilters\": [  {   \"type\": \"or\",   \"predicates\": [    {     \"type\": \"dimension\",     \"dimension\": \"userId\",     \"operator\": \"matches\",     \"value\": \""+userId+"\"    }   ]  } ], \"presenceAggregations\": [  {   \"type\": \"termFrequency\",   \"dimension\": \"organizationPresenceId\",   \"size\": \"100\"  } ], \"routingStatusAggregations\": [  {   \"type\": \"termFrequency\",   \"dimension\": \"routingStatus\",   \"size\": \"100\"  } ]}";
	}
	
	/**
	 * Reads step and dt as last set by getData and returns "start/end", with both ends shifted
	 * back by the configured hour difference.
	 */
	public String getFormattedInterval() {
		String formattedInterval = null;
		// Z is a literal here, so the zone suffix is fixed text while the digits follow the JVM
		// default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		DateTime startDate = IntervalBoundariesStatica.getStartOfDay(dt).minusHours(Utils.getTimeZoneDiff());
		DateTime endDate = IntervalBoundariesStatica.getEndOfDay(dt).minusHours(Utils.getTimeZoneDiff());
		// A P1M step replaces the day bounds with the bounds of the month containing dt.
		if(step.equals(GranularitySteps.P1M)) {
			startDate = IntervalBoundariesStatica.getStartOfMonth(dt).minusHours(Utils.getTimeZoneDiff());
			endDate = IntervalBoundariesStatica.getEndOfMonth(dt).minusHours(Utils.getTimeZoneDiff());
		}
		formattedInterval = sdf.format(new Date(startDate.getMillis())).concat("/".concat(sdf.format(new Date(endDate.getMillis()))));
		return formattedInterval;
	}
}
