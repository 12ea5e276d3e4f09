/*
 * Builds a table of callback conversation counts per queue and per time bucket from the cloud REST
 * API. getData first lists the active queues of the division given as tenant. It then pages
 * through conversation detail queries filtered to those queues and to the callback media type.
 * Each conversation's start and end are placed into half-hour buckets, or day buckets for P1D,
 * after a shift by Utils.getTimeZoneDiff. A row is keyed by queue id plus timeref: totali counts
 * conversations by start bucket and gestite by end bucket, and percGestite is derived at the end.
 * getData stores step and dt in fields that getBodyAPI2 and getFormattedInterval read, so the
 * instance holds the values of the last call.
 */
package com.obdelia.purecloud.bt.analisi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.mypurecloud.sdk.v2.ApiException;
import com.obdelia.purecloud.bt.performance.RT_BT_REP_002;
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

public class HT_BT_REP_004 {

	/**
	 * Set only by getData; getFormattedInterval reads both, so it relies on getData having run
	 * first.
	 */
	private GranularitySteps step;
	private DateTime dt;
	
	public HT_BT_REP_004_Table getData(String tenant, String token, GranularitySteps step, DateTime dt) 
		throws ClientNotAuthException, IOException, ApiException, ParseException, Exception {
		
		this.step = step;
		this.dt = dt;
		
		HT_BT_REP_004_Table table = new HT_BT_REP_004_Table();
		
		List<String> queuesId = new ArrayList<>();
		Map<String, String> queuesMap = new HashMap<>();
		
		try {
			
			// Reads a single page of up to 1000 active queues in the division given by tenant.
			// Names lose the "BT - " prefix, so "BT - Sales" is stored as "Sales".
			String api = "api/v2/routing/queues?pageSize=1000&pageNumber=1&active=true&divisionId=" + tenant;
			JsonArray code = callAPIpurecloudGET(api, token, "entities");
			
			for (JsonElement e: checkIfNull(code)) {
				String id = e.getAsJsonObject().get("id").getAsString();
				String name = e.getAsJsonObject().get("name").getAsString();
				queuesId.add(id);
				queuesMap.put(id, name.replace("BT - ", ""));
			}
			
			// With no queues the conversation query is never sent, which also avoids a body with
			// an empty predicate list.
			if (queuesId.isEmpty()) {
				return new HT_BT_REP_004_Table();
			}
			
			api = "api/v2/analytics/conversations/details/query";
			int pageNumber = 1;

			// Pages of 100 conversations are read until a page comes back empty. A non-200 status
			// throws from callAPIpurecloudPOST and ends getData.
			while(true) {

				try {
				
					String body = getBodyAPI2(queuesId, pageNumber);
					JsonArray results = callAPIpurecloudPOST(api, token, body, "conversations");
					
					if (results != null && results.size() == 0) {
						break; // esco a fine dati
					}
						
					for (JsonElement res: checkIfNull(results)) {
						
						// Any exception for one conversation is swallowed, so the conversation is
						// skipped silently. This covers a missing conversationStart, a time
						// without milliseconds that the pattern cannot parse, or no queueId at
						// all.
						try {						
							String conversationStart = res.getAsJsonObject().get("conversationStart").getAsString();
							JsonElement conversationEnd = res.getAsJsonObject().get("conversationEnd");
							
							// The T and Z are stripped and the text is parsed in the JVM default
							// time zone. The time is then shifted by getTimeZoneDiff hours and
							// snapped to its bucket start.
							Date start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(conversationStart.replaceAll("T", " ").replaceAll("Z", ""));					
							DateTime dtTmp = IntervalBoundariesStatica.getStartOfHalfH(
										new DateTime(start.getTime()).plusHours(Utils.getTimeZoneDiff()));
							// The half-hour bucket is always computed and then replaced by the day
							// bucket when step is P1D.
							if (step.equals(GranularitySteps.P1D)) {
								dtTmp = IntervalBoundariesStatica.getStartOfDay(
											new DateTime(start.getTime()).plusHours(Utils.getTimeZoneDiff()));
							}
							Timestamp tsStart = new Timestamp(dtTmp.getMillis());
								
							// Stays null while the conversation has no conversationEnd, which
							// selects the open-conversation branch below.
							Timestamp tsEnd = null;
							if (conversationEnd != null) {
								Date end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(conversationEnd.getAsString().replaceAll("T", " ").replaceAll("Z", ""));
								DateTime dtTmpEnd = IntervalBoundariesStatica.getStartOfHalfH(
										new DateTime(end.getTime()).plusHours(Utils.getTimeZoneDiff()));
								if (step.equals(GranularitySteps.P1D)) {
									dtTmpEnd = IntervalBoundariesStatica.getStartOfDay(
												new DateTime(end.getTime()).plusHours(Utils.getTimeZoneDiff()));
								}
								tsEnd = new Timestamp(dtTmpEnd.getMillis());
							}
							
							// Declared outside the segment loops, so it keeps the last non-null
							// queueId seen across all participants, sessions and segments.
							// Segments without a queueId reuse the previous one.
							JsonElement queueId = null;
							
							// An open conversation adds only to totali, at its start bucket.
							if (tsEnd == null) {
								
								// OK solo rec
								boolean found = false;
								
								JsonArray participants = res.getAsJsonObject().getAsJsonArray("participants");
								for (JsonElement participant: checkIfNull(participants)) {							
									JsonArray sessions = participant.getAsJsonObject().getAsJsonArray("sessions");
									for (JsonElement session: checkIfNull(sessions)) {
										JsonArray segments = session.getAsJsonObject().getAsJsonArray("segments");
										for (JsonElement segment: checkIfNull(segments)) {
											if (segment.getAsJsonObject().get("queueId") != null) {
												queueId = segment.getAsJsonObject().get("queueId");
											}
											if (queueId != null) {
												// A linear search for the row with this queue id and
												// start bucket. The found flag limits each
												// conversation to one increment, even though later
												// segments run the search again.
												for (HT_BT_REP_004_Row r: table) {
													if (!found && r.getId().equals(queueId.getAsString()) && r.getTimeref().equals(tsStart)) {
														r.setTotali(r.getTotali() + 1);
														found = true;
														break;
													}
												}
											}
										}
									}
								}
								
								// A null queueId here throws, and the per-conversation catch skips
								// the conversation. queuesMap.get gives a null name for a queue id
								// not in the listed queues.
								if (found == false) {
									HT_BT_REP_004_Row row = new HT_BT_REP_004_Row();
									row.setId(queueId.getAsString());
									row.setName(queuesMap.get(queueId.getAsString()));
									row.setTimeref(tsStart);
									row.setTotali(1);
									row.setGestite(0);
									table.add(row);
								}
								
							}
							else if (tsStart.equals(tsEnd)) {
								
								// OK start e end stesso intervallo
								boolean found = false;
								
								JsonArray participants = res.getAsJsonObject().getAsJsonArray("participants");
								for (JsonElement participant: checkIfNull(participants)) {							
									JsonArray sessions = participant.getAsJsonObject().getAsJsonArray("sessions");
									for (JsonElement session: checkIfNull(sessions)) {
										JsonArray segments = session.getAsJsonObject().getAsJsonArray("segments");
										for (JsonElement segment: checkIfNull(segments)) {
											if (segment.getAsJsonObject().get("queueId") != null) {
												queueId = segment.getAsJsonObject().get("queueId");
											}
											if (queueId != null) {
												for (HT_BT_REP_004_Row r: table) {
													if (!found && r.getId().equals(queueId.getAsString()) && r.getTimeref().equals(tsStart)) {
														r.setTotali(r.getTotali() + 1);
														r.setGestite(r.getGestite() + 1);
														found = true;
														break;
													}
												}
											}
										}
									}
								}
								
								if (found == false) {
									HT_BT_REP_004_Row row = new HT_BT_REP_004_Row();
									row.setId(queueId.getAsString());
									row.setName(queuesMap.get(queueId.getAsString()));
									row.setTimeref(tsStart);
									row.setTotali(1);
									row.setGestite(1);
									table.add(row);
								}
								
							}					
							else {

								// start e end su intervalli diversi
								boolean foundAperte = false;
								// Two flags let the start row and the end row each be updated once
								// during the same scan of the table. Because tsStart differs from
								// tsEnd, a row never matches both.
								boolean foundChiuse = false;
								
								JsonArray participants = res.getAsJsonObject().getAsJsonArray("participants");
								for (JsonElement participant: checkIfNull(participants)) {							
									JsonArray sessions = participant.getAsJsonObject().getAsJsonArray("sessions");
									for (JsonElement session: checkIfNull(sessions)) {
										JsonArray segments = session.getAsJsonObject().getAsJsonArray("segments");
										for (JsonElement segment: checkIfNull(segments)) {
											if (segment.getAsJsonObject().get("queueId") != null) {
												queueId = segment.getAsJsonObject().get("queueId");
											}
											if (queueId != null) {
												for (HT_BT_REP_004_Row r: table) {
													if (!foundAperte && r.getId().equals(queueId.getAsString()) && r.getTimeref().equals(tsStart)) {
														r.setTotali(r.getTotali() + 1);
														foundAperte = true;
													}
													else if (!foundChiuse && r.getId().equals(queueId.getAsString()) && r.getTimeref().equals(tsEnd)) {
														r.setGestite(r.getGestite() + 1);
														foundChiuse = true;
													}
												}
											}
										}
									}
								}
								
								// A missing start row is created with gestite left at 0, and a
								// missing end row below has totali left at 0. For example, a
								// conversation starting in the 09:30 bucket and ending in the
								// 10:00 bucket adds totali 1 to (queue, 09:30) and gestite 1 to
								// (queue, 10:00).
								if (foundAperte == false) {
									HT_BT_REP_004_Row row = new HT_BT_REP_004_Row();
									row.setId(queueId.getAsString());
									row.setName(queuesMap.get(queueId.getAsString()));
									row.setTimeref(tsStart);
									row.setTotali(1);
									table.add(row);
								}

								if (foundChiuse == false) {
									HT_BT_REP_004_Row row = new HT_BT_REP_004_Row();
									row.setId(queueId.getAsString());
									row.setName(queuesMap.get(queueId.getAsString()));
									row.setTimeref(tsEnd);
									row.setGestite(1);
									table.add(row);
								}
								
							}
							
						}
						catch (Exception e) {
						}
						
					}
					// Advanced only after the whole page has been processed; the next body asks
					// for the following page.
					pageNumber++;
										
				}
				catch (Exception e) {
					// Rethrows the same exception unchanged, so API or parse failures of a page
					// still reach the caller.
					throw e;
				}
				
			}
						
			// For example, gestite 3 and totali 4 gives 75.0. A row created only for an end bucket
			// has totali 0 and gets 0. Gestite 5 against totali 4 gives 125.0, since gestite
			// counts ends from earlier start buckets.
			for (HT_BT_REP_004_Row elem : table) {
				elem.setPercGestite(divide(elem.getGestite(), elem.getTotali())*100);
			}
			
		} catch (JsonSyntaxException | IOException | org.apache.http.ParseException e) {
			// Only these three exception types are logged to stderr; all are rethrown, and other
			// exceptions propagate without the log line.
			System.err.println(e.getMessage());
			throw e;
		}
		
		return table;
	}

	/**
	 * Gson's getAsJsonArray returns null for a missing member, so this turns an absent array into
	 * zero loop iterations.
	 */
	private JsonArray checkIfNull(JsonArray arr) {
		if (arr == null) {
			return new JsonArray();
		}
		return arr;
	}

	/**
	 * Float division with a zero divisor mapped to 0 rather than NaN or Infinity.
	 */
	private float divide(float a, int b) {
		if (b == 0) {
			return 0;
		}
		return a / b;
	}
	
	/**
	 * A new HTTP client is built per call and closed by try-with-resources. Any status other than
	 * 200 throws an Exception whose message carries the RT_BT_REP_002 class name. On 200 it
	 * returns the named array, or an empty one when that member is absent.
	 */
	private JsonArray callAPIpurecloudGET(String url, String token, String elem) 
			throws IOException, Exception {
						
		JsonArray result = new JsonArray();
		
		String urlBase = "https://api.mypurecloud.ie/";
		
		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
		HttpGet request = new HttpGet(urlBase + url);
		request.setHeader("Content-Type", "application/json");			
		request.setHeader("Authorization", "Bearer " + token);			
		HttpResponse execute = client.execute(request);

		if(execute.getStatusLine().getStatusCode() == 200){
			String responseStr = EntityUtils.toString(execute.getEntity());
			JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
			result = jo.getAsJsonArray(elem);
			if (result == null) {
				return new JsonArray(); 
			}
			return result;					
		}
		
		throw new Exception(RT_BT_REP_002.class.getName() + " - API Exception callAPIpurecloudGET status code " + execute.getStatusLine().getStatusCode());
		}
	}

	/**
	 * Same flow as the GET call, but it sends the JSON body as the request entity.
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
		
		if(execute.getStatusLine().getStatusCode() == 200){
			String responseStr = EntityUtils.toString(execute.getEntity());
			JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
			result = jo.getAsJsonArray(elem);
			if (result == null) {
				return new JsonArray(); 
			}
			return result;
		}
		
		throw new Exception(RT_BT_REP_002.class.getName() + " - API Exception callAPIpurecloudPOST status code " + execute.getStatusLine().getStatusCode());
		}
	}
	
	/**
	 * Builds the conversation query as a string: one "matches" queueId predicate per queue, OR-ed
	 * together and AND-ed with mediaType callback. Results are ordered ascending by
	 * conversationStart, 100 per page, over the interval from getFormattedInterval. Queue ids are
	 * inserted without escaping.
	 */
	private String getBodyAPI2(List<String> queuesId, int pageNumber) {
		
		String predicates = "";
		for (int i = 0; i < queuesId.size(); i++) {
			predicates +=
					"{"
					+ "   \"type\": \"dimension\","
					+ "   \"dimension\": \"queueId\","
					+ "   \"operator\": \"matches\","
					+ "   \"value\": \"" + queuesId.get(i) + "\""
					+ "   } ";
			// Adds a separator only between items: with three ids, it is added after i=0 and i=1
			// but not after i=2.
			if (queuesId.size() > 1 && i != queuesId.size()-1) {
				predicates += ", ";
			}
		}
		return
		"{ \"interval\": \"" + getFormattedInterval() + "\","
		+ " \"order\": \"asc\","
		+ " \"orderBy\": \"conversationStart\","
		+ " \"paging\": {"
		+ "  \"pageSize\": 100,"
		+ "  \"pageNumber\": " + pageNumber
		+ " },"
		+ " \"segmentFilters\": ["
		+ "  {"
		+ "   \"type\": \"and\","
		+ "   \"clauses\": ["
		+ "    {"
		+ "     \"type\": \"or\","
		+ "     \"predicates\": ["
		+ predicates
		+ "     ]"
		+ "    }"
		+ "   ],"
		+ "   \"predicates\": ["
		+ "    {"
		+ "     \"type\": \"dimension\","
		+ "     \"dimension\": \"mediaType\","
		+ "     \"operator\": \"matches\","
		+ "     \"value\": \"callback\""
		+ "    }"
		+ "   ]"
		+ "  } ]"
		+ "}"
		;
	}

	/**
	 * Formats "start/end" for dt's day, or dt's month when step is P1D. Both ends are shifted back
	 * by getTimeZoneDiff hours, the reverse of the shift applied to conversation times. With a
	 * diff of 2, a boundary at 00:00 is sent as 22:00 of the previous day. The Z is a literal
	 * while the formatter uses the JVM default zone.
	 */
	public String getFormattedInterval() {
		String formattedInterval = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		DateTime startDate = IntervalBoundariesStatica.getStartOfDay(dt).minusHours(Utils.getTimeZoneDiff());
		DateTime endDate = IntervalBoundariesStatica.getEndOfDay(dt).minusHours(Utils.getTimeZoneDiff());
		if (step.equals(GranularitySteps.P1D)) {
			startDate = IntervalBoundariesStatica.getStartOfMonth(dt).minusHours(Utils.getTimeZoneDiff());
			endDate = IntervalBoundariesStatica.getEndOfMonth(dt).minusHours(Utils.getTimeZoneDiff());
		}
		formattedInterval = sdf.format(new Date(startDate.getMillis())).concat("/".concat(sdf.format(new Date(endDate.getMillis()))));
		return formattedInterval;		
	}	
	
}
