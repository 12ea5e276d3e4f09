/*
 * Builds a per-user presence and routing-status report for one day or one month from the PureCloud
 * REST API. getData first maps presence definition ids to their English labels and notes which
 * ones are Break or Busy. It then reads the user list from UsersInfo and asks the users aggregates
 * query for the time spent in each state. Next it walks the paged users details query for minimum
 * and maximum segment lengths, and sends one details query per row for occurrence counts. Break
 * and busy rows are then merged per user, and averages and percentages are filled in, all over the
 * interval that getFormattedInterval derives from the step and date fields.
 */
package com.obdelia.purecloud.sinergia.historical;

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
import com.obdelia.purecloud.sinergia.extra.UsersInfo;
import com.obdelia.purecloud.sinergia.extra.UsersInfo_Row;
import com.obdelia.purecloud.sinergia.extra.UsersInfo_Table;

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

public class Historical2 {
	/**
	 * Each getData call overwrites these two fields, and getFormattedInterval reads them for every
	 * request body.
	 */
	private GranularitySteps step;
	private Date date;

	/**
	 * Presence definition ids. The code looks them up in stati to get the labels that are kept
	 * apart from the generic "Break" row and counted in the break bucket.
	 */
	private final String COFFEBREAK = "b6a7c21c-0f8a-4dbc-8c6f-9e34fe774a97";
	private final String VIDEOTERMBREAK = "bd5a13bd-b81f-4d52-a772-96f5172205f4";
	private final String OFFLINE = "ccf3c10a-aa2c-4845-8e8d-f59fa48c58e5";
	/**
	 * Routing status values kept from tAgentRoutingStatus. These are the only routing statuses
	 * that become rows.
	 */
	private final String NOT_RESPONDING = "NOT_RESPONDING";
	private final String INTERACTING = "INTERACTING";
	
	/**
	 * step and date are stored on the instance because getFormattedInterval reads them, so this
	 * must run before any request body is built. The returned table is t2, the merged rows. JSON,
	 * IO and HTTP parse errors are printed and thrown on. Non-200 responses propagate.
	 */
	public Historical2Table getData(String tenant, String token, GranularitySteps step, Date date) throws ClientNotAuthException, IOException, ApiException, ParseException, Exception {
		this.step = step;
		this.date = date;
		Historical2Table result = new Historical2Table();
		Historical2Table t2 = new Historical2Table();
		// stati maps a presence id to its en_US label. Rows store and compare labels, not ids, so
		// definitions that share a label end up in one row.
		Map<String,String> stati = new HashMap<>();
		List<String> usersId = new ArrayList<>();
		Map<String,String> usersMap = new HashMap<>();
		List<String> breakList = new ArrayList<>();
		List<String> busyList = new ArrayList<>();
			
		try {
			
			String apiStati = "api/v2/presencedefinitions?pageSize=100";
			JsonArray entities2 = callAPIpurecloudGET(apiStati, token, "entities");
			for (JsonElement e1 : checkIfNull(entities2)) {
				String id = e1.getAsJsonObject().get("id").getAsString();
				String name = e1.getAsJsonObject().get("languageLabels").getAsJsonObject().get("en_US").getAsString();
				if(!id.isEmpty() && !name.isEmpty()) {
					stati.put(id, name);
					// Break and Busy are listed by label so that rows, which hold labels, can be
					// flagged later.
					if(e1.getAsJsonObject().get("systemPresence").getAsString().equals("Break")) {
						breakList.add(name);
					}
					if(e1.getAsJsonObject().get("systemPresence").getAsString().equals("Busy")) {
						busyList.add(name);
					}
				}
			}
	
			
			UsersInfo usersInfo = new UsersInfo();
			UsersInfo_Table usersInfoTable = usersInfo.getData(tenant, token);
						
			for (UsersInfo_Row r : usersInfoTable) {
				usersId.add(r.getId());
				usersMap.put(r.getId(), r.getAgentName());
			}
			
			// With no users no analytics request is sent, because the OR filter would have no
			// predicates.
			if(usersId.isEmpty()) {
				return new Historical2Table();
			}
			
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
						// Offline time never becomes a row. Both the configured offline id and the
						// literal qualifier are skipped.
						if(!qualifier.equals(OFFLINE) && !qualifier.equals("OFFLINE")) { 
							JsonObject stats = metric.getAsJsonObject().getAsJsonObject("stats");
							
							Historical2Row row = new Historical2Row();
							row.setId(userId);
							row.setName(usersMap.get(userId));
		
							// For P1M, timeref is the start of the month; for every other step it
							// is the start of the day.
							if(step.equals(GranularitySteps.P1M)) {
								row.setTimeref(new Timestamp(IntervalBoundariesStatica.getStartOfMonth(new DateTime(date.getTime())).getMillis()));
							} else {
								row.setTimeref(new Timestamp(IntervalBoundariesStatica.getStartOfDay(new DateTime(date.getTime())).getMillis()));
							}
		
							switch (metric.getAsJsonObject().get("metric").getAsString()) {
							case "tOrganizationPresence":
									
								// qualifier is a presence id here, so its label decides the pausa
								// and occupato flags.
								if(breakList.contains(stati.get(qualifier))) {
									row.setPausa(true);
								}
								
								if(busyList.contains(stati.get(qualifier))) {
									row.setOccupato(true);
								}
								row.setStato(stati.get(qualifier));
								// The sum is divided by 1000 and truncated, so 125400 becomes 125
								// seconds, the same unit as the segment durations below.
								row.setTempoTotale((int) (stats.get("sum").getAsLong()/1000));
								break;
							case "tAgentRoutingStatus":
								// For any other routing status, stato stays null and the check
								// below drops the row.
								if(qualifier.equals(INTERACTING) || qualifier.equals(NOT_RESPONDING)) {
									row.setStato(qualifier);
									row.setTempoTotale((int) (stats.get("sum").getAsLong()/1000));
								}
								break;
							}
							if(row.getStato()!=null) {
								result.add(row);
							}
						}
					}
				}
			}
			api = "api/v2/analytics/users/details/query";
	
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			int pageNumber = 1;
			
			// The loop ends only when a page returns an empty userDetails array. A missing element
			// also counts as empty. Any exception is passed on to the caller.
			while(true) {
				try {
					
					body = getBodyAPI3(usersId, pageNumber);
					
					JsonArray userDetails = callAPIpurecloudPOST(api, token, body, "userDetails");
					if(userDetails != null && userDetails.size() == 0) {
						break;
					}
					// Each user detail is checked against every row. The user-id match happens per
					// segment, inside the inner loops.
					for (JsonElement userDetail : checkIfNull(userDetails)) {
			
						String userId = userDetail.getAsJsonObject().get("userId").getAsString();
						
						for (Historical2Row row : result) {
							// Routing-status rows are measured on routingStatus segments; presence
							// rows are measured on primaryPresence segments, matched by label.
							if(row.getStato().equalsIgnoreCase("INTERACTING") || row.getStato().equalsIgnoreCase("NOT_RESPONDING")) {
								JsonArray routingStatus = userDetail.getAsJsonObject().getAsJsonArray("routingStatus");
								for (JsonElement routing : checkIfNull(routingStatus)) {
									try {
										String rStatus = routing.getAsJsonObject().get("routingStatus").getAsString();
										if(row.getId().equals(userId) && row.getStato().equalsIgnoreCase(rStatus)) {
											
											// Cutting to 19 characters drops the fraction and
											// zone, so "…T08:00:00.000Z" parses as "… 08:00:00" in
											// the default time zone. Both ends are parsed the same
											// way.
											String startTime = routing.getAsJsonObject().get("startTime").getAsString().replace("T", " ").substring(0, 19);
											JsonElement endTime = routing.getAsJsonObject().get("endTime");
											long start = sdf.parse(startTime).getTime();
											
											// A segment without endTime, still open, adds nothing.
											// Example: 10:00:00 to 10:05:30 gives a durata of 330.
											if(endTime != null) {
												long end = sdf.parse(endTime.getAsString().replace("T", " ").substring(0, 19)).getTime();
												int durata = (int) ((end - start) / 1000);
												// A durataMinima of 0 means no value yet, so the
												// first duration is taken as it is and later ones
												// take the minimum.
												if(row.getDurataMinima() > 0) {
													row.setDurataMinima(Integer.min(row.getDurataMinima(), durata));
												} else {
													row.setDurataMinima(durata);
												}
												row.setDurataMassima(Integer.max(row.getDurataMassima(), durata));
											}
										}
									} catch (Exception e) {}
								}
							} else {
								JsonArray primaryPresence = userDetail.getAsJsonObject().getAsJsonArray("primaryPresence");
								for (JsonElement presence : checkIfNull(primaryPresence)) {
									try {
										String organizationPresenceId = presence.getAsJsonObject().get("organizationPresenceId").getAsString();
										if(row.getId().equals(userId) && row.getStato().equals((stati.get(organizationPresenceId)))) {
											
											String startTime = presence.getAsJsonObject().get("startTime").getAsString().replace("T", " ").substring(0, 19);
											JsonElement endTime = presence.getAsJsonObject().get("endTime");
											long start = sdf.parse(startTime).getTime();
											if(endTime != null) {
												long end = sdf.parse(endTime.getAsString().replace("T", " ").substring(0, 19)).getTime();
												int durata = (int) ((end - start) / 1000);
												if(row.getDurataMinima() > 0) {
													row.setDurataMinima(Integer.min(row.getDurataMinima(), durata));
												} else {
													row.setDurataMinima(durata);
												}
												row.setDurataMassima(Integer.max(row.getDurataMassima(), durata));
											}
										}
									} catch (Exception e) {}
								}
							}
						}
					}
					pageNumber++;
				} catch (Exception e) {
					throw e;
				}
			}
			
			for (Historical2Row row : result) {
										
				// One single-user, first-page details request per row is used only to read the
				// termFrequency aggregation counts.
				body = getBodyAPI3(row.getId());
				
				JsonArray aggregations = callAPIpurecloudPOST(api, token, body, "aggregations");
				for (JsonElement data2 : checkIfNull(aggregations)) {
	
					if(data2.getAsJsonObject().get("dimension").getAsString().equals("organizationPresenceId")) {
						JsonArray resultsAgg = data2.getAsJsonObject().getAsJsonArray("results");
						for (JsonElement resOcc : checkIfNull(resultsAgg)) {
	
							// Presence aggregation values are presence ids, compared through their
							// labels. Routing-status values are compared directly. When several
							// values match, the later one overwrites the count.
							String resOccValue = resOcc.getAsJsonObject().get("value").getAsString();
							
							if(row.getStato().equals(stati.get(resOccValue))) {
								row.setOccorrenze(resOcc.getAsJsonObject().get("count").getAsInt());
							}
						}
					} else if(data2.getAsJsonObject().get("dimension").getAsString().equals("routingStatus")) {
						JsonArray resultsAgg = data2.getAsJsonObject().getAsJsonArray("results");
						for (JsonElement resOcc : checkIfNull(resultsAgg)) {
	
							String resOccValue = resOcc.getAsJsonObject().get("value").getAsString();
							
							if(row.getStato().equals(resOccValue)) {
								row.setOccorrenze(resOcc.getAsJsonObject().get("count").getAsInt());
							}
						}
					}
				}
			}
						
			// The earlier pausa row of a user with the same label and the first occupato row of a
			// user absorb later rows of the same kind. Absorbing sums occurrences and total time. For pausa it also
			// combines min and max; for Busy it does not.
			for (Historical2Row r : result) {
				
				boolean insert = true;
				
				if(r.isPausa()) {
					
					// Break labels other than the two configured ones are renamed "Break", so that
					// they fold into one row per user. Example: 300 and 200 seconds become one
					// Break row of 500.
					if(!r.getStato().equals(stati.get(COFFEBREAK)) && !r.getStato().equals(stati.get(VIDEOTERMBREAK))) {
						r.setStato("Break");
					}
	
					// Only the earlier row of the same user with the same label absorbs it.
					for (int i = 0; i < t2.size(); i++) {
						if(t2.get(i).isPausa() && t2.get(i).getId().equals(r.getId()) && t2.get(i).getStato().equals(r.getStato())) {
							t2.get(i).setOccorrenze(r.getOccorrenze() + t2.get(i).getOccorrenze());
							t2.get(i).setTempoTotale(r.getTempoTotale() + t2.get(i).getTempoTotale());

							if(t2.get(i).getDurataMinima() > 0) {
								t2.get(i).setDurataMinima(Integer.min(r.getDurataMinima(), t2.get(i).getDurataMinima()));
							} else {
								t2.get(i).setDurataMinima(r.getDurataMinima());
							}
							t2.get(i).setDurataMassima(Integer.max(r.getDurataMassima(), t2.get(i).getDurataMassima()));
								
							if(r.getStato().equals(stati.get(COFFEBREAK)) || r.getStato().equals(stati.get(VIDEOTERMBREAK))) {
								
							} else {
								insert = false;
							}
						}
					}
				}
				
				if(r.isOccupato()) {
					
					// Every busy label becomes "Busy" and is folded into the user's first busy
					// row, whatever its original label.
					r.setStato("Busy");
					
					for (int i = 0; i < t2.size(); i++) {
						if(t2.get(i).isOccupato() && t2.get(i).getId().equals(r.getId())) {
							t2.get(i).setOccorrenze(r.getOccorrenze() + t2.get(i).getOccorrenze());
							t2.get(i).setTempoTotale(r.getTempoTotale() + t2.get(i).getTempoTotale());
							if(t2.get(i).getDurataMinima() > 0) {
								t2.get(i).setDurataMinima(Integer.min(r.getDurataMinima(), t2.get(i).getDurataMinima()));
							} else {
								t2.get(i).setDurataMinima(r.getDurataMinima());
							}
							t2.get(i).setDurataMassima(Integer.max(r.getDurataMassima(), t2.get(i).getDurataMassima()));
							
							insert = false;
						}
					}
				}

				if(insert) {
					t2.add(r);
				}
			}
			
			// result is rebuilt in usersId order from the same row objects held by t2, so the
			// values set through result also appear in the returned t2.
			result = new Historical2Table();
			
			for (String id : usersId) {
				int totalTime = 0;
				int totalTimeBreak = 0;
				int totalTimeQueue = 0;
				
				for (Historical2Row r : t2) {
					
					if(r.getId().equals(id)) {
						
						// The average is truncated: 500 seconds over 3 occurrences gives 166. With
						// zero occurrences divide returns 0.
						r.setDurataMedia((int) divide(r.getTempoTotale(), r.getOccorrenze()));
						
						// Each row's time falls in one of three buckets: the two configured break
						// labels, the two routing statuses, or everything else, which includes
						// "Break" and "Busy".
						if(r.getStato().equals(stati.get(COFFEBREAK)) || r.getStato().equals(stati.get(VIDEOTERMBREAK))) {
							totalTimeBreak = totalTimeBreak + r.getTempoTotale();
						}else if(r.getStato().equals(NOT_RESPONDING) || r.getStato().equals(INTERACTING)) {
							totalTimeQueue = totalTimeQueue + r.getTempoTotale();
						}else {
							totalTime = totalTime + r.getTempoTotale();
						}
						
						result.add(r);
					}
				}
				
				// The configured breaks and the routing statuses get a share of their own bucket
				// in percRelativa; other rows get percTotale. Example: 600 and 200 seconds give 75
				// and 25.
				for (int i = 0; i < result.size(); i++) {
					
					if(result.get(i).getId().equals(id)) {
						
						if(result.get(i).getStato().equals(stati.get(COFFEBREAK)) || result.get(i).getStato().equals(stati.get(VIDEOTERMBREAK))) {						
							result.get(i).setPercRelativa(divide(result.get(i).getTempoTotale(), totalTimeBreak)*100);
						}else if(result.get(i).getStato().equals(NOT_RESPONDING) || result.get(i).getStato().equals(INTERACTING)) {
							result.get(i).setPercRelativa(divide(result.get(i).getTempoTotale(), totalTimeQueue)*100);
						}else {
							result.get(i).setPercTotale(divide(result.get(i).getTempoTotale(), totalTime)*100);
						}
					}
				}
			}
			
			// t2 keeps insertion order, not the per-user order of result, but its rows carry the
			// computed fields.
			return t2;
				
		} catch (JsonSyntaxException | IOException | org.apache.http.ParseException e) {
			System.err.println(e.getMessage());
			throw e;
		}
		
	}
	
	/**
	 * A divisor of zero returns 0, so a user with no time in a bucket gets 0 percent rather than a
	 * failure.
	 */
	private float divide(float a, int b) {
		if(b == 0) {
			return 0;
		}
		return a/(float)b;
	}
	/**
	 * Lets the loops run zero times when a JSON array is missing.
	 */
	private JsonArray checkIfNull(JsonArray arr) {
		if(arr == null) {
			return new JsonArray();
		}
		return arr;
	}
	
	/**
	 * Sends an authenticated GET and returns the named top-level array, or an empty array if that
	 * array is absent. Any status other than 200 throws an exception that includes the status
	 * code. The try-with-resources block closes the client after each call.
	 */
	private JsonArray callAPIpurecloudGET(String url, String token, String elem) throws IOException, Exception {
		JsonArray result = new JsonArray();

		String urlBase = "https://api.mypurecloud.ie/";
		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
		HttpGet request = new HttpGet(urlBase+url);
		request.setHeader("Content-Type", "application/json");
		request.setHeader("Authorization", "Bearer "+token);

		HttpResponse execute = client.execute(request);

		if (execute.getStatusLine().getStatusCode() == 200) {
			String responseStr = EntityUtils.toString(execute.getEntity());
			JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
			result = jo.getAsJsonArray(elem);
			
			if(result == null) {
				return new JsonArray();
			}			
		}else {
			throw new Exception(Historical2.class.getName() + " - API Exception callAPIpurecloudGET status code " + execute.getStatusLine().getStatusCode());
		}
		return result;
		}
	}
	
	/**
	 * Same contract as callAPIpurecloudGET, but for a POST that sends body as the JSON entity.
	 */
	private JsonArray callAPIpurecloudPOST(String url, String token, String body, String elem) throws IOException, Exception {
		JsonArray result = new JsonArray();

		String urlBase = "https://api.mypurecloud.ie/";
		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
		HttpPost request = new HttpPost(urlBase+url);
		request.addHeader("Content-Type", "application/json");
		request.addHeader("Authorization", "Bearer "+token);
		request.setEntity(new StringEntity(body));

		HttpResponse execute = client.execute(request);

		if (execute.getStatusLine().getStatusCode() == 200) {
			String responseStr = EntityUtils.toString(execute.getEntity());
			JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
			result = jo.getAsJsonArray(elem);
			
			if(result == null) {
				return new JsonArray();
			}
		} else {
			throw new Exception(Historical2.class.getName() + " - API Exception callAPIpurecloudPOST status code " + execute.getStatusLine().getStatusCode());
		}
		return result;
		}
	}
	
	/**
	 * Builds the aggregates query body for all users in one OR filter. Predicates are comma-joined
	 * only between items, so ids a and b give "{…a…} , {…b…}".
	 */
	private String getBodyAPI2(List<String> usersId) {
		
		String predicates = "";
		for (int i = 0; i < usersId.size(); i++) {
			predicates += "{   \"type\": \"dimension\",   \"dimension\": \"userId\",   \"operator\": \"matches\",   \"value\": \"" + usersId.get(i)+ "\"   } ";
			if(usersId.size() > 1 && i != usersId.size() - 1) {
				predicates += ", ";
			}
		}
				
		return "{ "
				+ "\"interval\": \"" + getFormattedInterval() + "\", "
				+ "\"groupBy\": [  "
				+ "\"userId\" ], "
				+ "\"filter\": {  "
				+ "\"type\": \"or\",  "
				+ "\"predicates\": ["
						+ predicates
				+ "  ] "
				+ "},"
				+ "  \"metrics\": [ "
				+ " \"tOrganizationPresence\","
				+ "  \"tAgentRoutingStatus\" ] "
				+ "}";
	}

	/**
	 * Builds the details query body for one page of up to 100 user details. It uses the same OR
	 * filter and asks for termFrequency aggregations on presence and routing status.
	 */
	private String getBodyAPI3(List<String> usersId, int page) {
		
		String predicates = "";
		for (int i = 0; i < usersId.size(); i++) {
			predicates += "{   \"type\": \"dimension\",   \"dimension\": \"userId\",   \"operator\": \"matches\",   \"value\": \"" + usersId.get(i)+ "\"   } ";
			if(usersId.size() > 1 && i != usersId.size() - 1) {
				predicates += ", ";
			}
		}
		
		return "{ \"interval\": \"" + getFormattedInterval() + "\", "
				+ "\"groupBy\": [  \"userId\" ],"
				+ " \"order\": \"asc\", \"paging\": {  "
				+ "\"pageSize\": \"100\",  "
				+ "\"pageNumber\": \"" + page + "\""
				+ " }, \"userFilters\": [ "
				+ " {   \"type\": \"or\",   \"predicates\": [" + predicates
				+ "   ]  }"
				+ " ], \"presenceAggregations\": [  {   \"type\": \"termFrequency\",   \"dimension\": \"organizationPresenceId\",   \"size\": \"100\"  } ], "
				+ "\"routingStatusAggregations\": [  {   \"type\": \"termFrequency\",   \"dimension\": \"routingStatus\",   \"size\": \"100\"  } ]"
				+ "}";
	}
	
	/**
	 * Builds a details body filtered to a single user, always page 1. getData only reads its
	 * aggregations.
	 */
	private String getBodyAPI3(String userId) {
				
		return "{ \"interval\": \"" + getFormattedInterval()
				+ "\", \"order\": \"asc\", \"paging\": {  \"pageSize\": \"100\",  \"pageNumber\": \"1\" }, \"userFilters\": [  {   \"type\": \"or\",   \"predicates\": [ "
				+ "   {     "
				+ "\"type\": \"dimension\","
				+ "     \"dimension\": \"userId\","
				+ "     \"operator\": \"matches\","
				+ "     \"value\": \"" + userId + "\""
				+ "    }   ]  } ], "
				+ "\"presenceAggregations\": ["
				+ "  {   \"type\": \"termFrequency\",   \"dimension\": \"organizationPresenceId\",   \"size\": \"100\"  }"
				+ " ], \"routingStatusAggregations\": [ "
				+ " {   \"type\": \"termFrequency\",   \"dimension\": \"routingStatus\",   \"size\": \"100\"  } ]}";
	}

	/**
	 * Interval strings carry a literal 'Z' but are formatted in the default time zone. A day is
	 * shifted back by Utils.getTimeZoneDiff() hours, so with a diff of 2, local midnight becomes
	 * 22:00 of the previous day. A month is shifted the same way.
	 */
	public String getFormattedInterval() {
		String formattedInterval = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		// Day bounds are computed first and are replaced by month bounds only when the step is
		// P1M.
		DateTime startDate = IntervalBoundariesStatica.getStartOfDay(new DateTime(date.getTime())).minusHours(Utils.getTimeZoneDiff());
		DateTime endDate = IntervalBoundariesStatica.getEndOfDay(new DateTime(date.getTime())).minusHours(Utils.getTimeZoneDiff());
		
		if(step.equals(GranularitySteps.P1M)) {
			startDate = IntervalBoundariesStatica.getStartOfMonth(new DateTime(date.getTime())).minusHours(Utils.getTimeZoneDiff());
			endDate = IntervalBoundariesStatica.getEndOfMonth(new DateTime(date.getTime())).minusHours(Utils.getTimeZoneDiff());
		}
		// The result has the form "start/end", the interval form that both query bodies embed.
		formattedInterval = sdf.format(new Date(startDate.getMillis())).concat(("/").concat(sdf.format(new Date(endDate.getMillis()))));		

		return formattedInterval;
	}
}
