/*
 * Builds a per-queue report for the current day from a contact-center analytics REST API, using a
 * bearer token. getData lists the active queues of one division and drops any queue whose name
 * contains CALLBACK. It then sends two conversation aggregate queries and one queue observation
 * query, whose JSON bodies come from the getBody helpers, and merges each result into the row with
 * the same queue id. Last, it pages through conversation details for two wrap-up codes and adds
 * per-queue counts. Both HTTP helpers return the named JSON array, or an empty one when it is
 * absent.
 */
package com.obdelia.purecloud.bt.performance;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.mypurecloud.sdk.v2.ApiException;
import com.obdelia.purecloud.client.ClientNotAuthException;
import com.obdelia.purecloud.client.IntervalBoundariesStatica;
import com.obdelia.purecloud.client.Utils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.joda.time.DateTime;

public class RT_BT_REP_003 {

	/**
	 * Wrap-up code ids passed to getBodyAPI4 as the wrapUpCode filter value; matches for DISSUASE
	 * feed setTotDissuase and matches for OVERFLOW feed setTotOverflow.
	 */
	private static final String DISSUASE = "7c0b26b2-fb21-4b36-aff7-3c27d264012e";
	private static final String OVERFLOW = "b5ad80a7-a497-431a-ad61-20505ac9f137";

	/**
	 * Order matters. The first aggregate query creates the rows, and the later queries and the
	 * wrap-up counts only add to them. A non-200 response throws a plain Exception, which
	 * propagates. JSON, IO and HTTP parse errors are printed and thrown on.
	 */
	public RT_BT_REP_003_Table getData(String tenant, String token) throws ClientNotAuthException, IOException, ApiException, ParseException, Exception {
		
		// Rows accumulate here in the order the first aggregate query returns them; later phases
		// find a row again by a linear scan on its id.
		RT_BT_REP_003_Table table = new RT_BT_REP_003_Table();
		List<String> queuesId = new ArrayList<String>();
		// Maps queue id to display name with the "BT - " prefix removed, so "BT - Sales" is shown
		// as "Sales".
		Map<String, String> queuesMap = new HashMap<>();
		try {
			// The tenant argument is appended as the divisionId filter; only page 1 with up to
			// 1000 queues is requested.
			String api = "api/v2/routing/queues?pageSize=1000&pageNumber=1&active=true&divisionId=";
			
			JsonArray code = callAPIpurecloudGET(api+tenant, token, "entities");
			for(JsonElement e:checkIfNull(code)) {
				String id = e.getAsJsonObject().get("id").getAsString();
				String name = e.getAsJsonObject().get("name").getAsString();
				// The name is upper-cased before the check, so "BT - Callback" is skipped just
				// like "BT - CALLBACK".
				if(!name.toUpperCase().contains("CALLBACK")) {
					queuesId.add(id);
					queuesMap.put(id, name.replace("BT - ", ""));
				}
			}
			
			// With no queues left, a fresh empty table is returned and no analytics POST is sent.
			if(queuesId.isEmpty())
				return new RT_BT_REP_003_Table();
			
			api = "api/v2/analytics/conversations/aggregates/query";
			String body = getBodyAPI2a(queuesId);
			JsonArray results = callAPIpurecloudPOST(api, token, body, "results");
			for(JsonElement result:checkIfNull(results)) {
				// This lookup is outside the inner try, so a result without group.queueId throws
				// out of getData.
				String queueId = result.getAsJsonObject().getAsJsonObject("group").get("queueId").getAsString();
				
				RT_BT_REP_003_Row row = new RT_BT_REP_003_Row();
				row.setId(queueId);
				row.setName(queuesMap.get(queueId));
				
				JsonArray datas = result.getAsJsonObject().getAsJsonArray("data");
				for(JsonElement data:checkIfNull(datas)) {
					try {
						JsonArray views = data.getAsJsonObject().getAsJsonArray("views");
						for(JsonElement view:checkIfNull(views)) {
							String name = view.getAsJsonObject().get("name").getAsString();
							JsonObject stats = view.getAsJsonObject().getAsJsonObject("stats");
							
							// Matches the rangeBound view defined in getBodyAPI2a, which counts
							// answers with tAnswered in [0, 20000) ms.
							switch(name) {
								case "Risposte entro 20 secondi":
									row.setTotGestiteMin20(stats.getAsJsonObject().get("count").getAsInt());
									break;
							}
						}
						
						// Views are read before metrics within the same data entry, so
						// getTotGestiteMin20 already holds the under-20-second count when
						// tAnswered computes the percentage.
						JsonArray metrics = data.getAsJsonObject().getAsJsonArray("metrics");
						for(JsonElement metricElem:checkIfNull(metrics)) {
							String metric = metricElem.getAsJsonObject().get("metric").getAsString();
							JsonObject stats = metricElem.getAsJsonObject().getAsJsonObject("stats");
							long sum = 0; 
							long count = 0;
							long max = 0;
							
							switch(metric) {
								case "nOffered":
									count = stats.getAsJsonObject().get("count").getAsLong();
									row.setTotRicevute((int) count);
									break;
									
								case "tAnswered":
									sum = stats.getAsJsonObject().get("sum").getAsLong();
									count = stats.getAsJsonObject().get("count").getAsLong();
									
									row.setTotGestite((int) count);
									// Example: 45 answered within 20 s out of 60 answered gives 45
									// / 60 * 100 = 75.0.
									row.setPercLDS((float) row.getTotGestiteMin20() / (float) count * 100);
									// The API sums durations in milliseconds; integer division
									// truncates twice, e.g. sum 95000 over count 4 gives 23750 ms,
									// then 23 seconds.
									row.setTmRisposta((int) ((sum / count) / 1000));
									break;
									
								case "tWait":
									sum = stats.getAsJsonObject().get("sum").getAsLong();
									count = stats.getAsJsonObject().get("count").getAsLong();
									max = stats.getAsJsonObject().get("max").getAsLong();
									
									row.setTmAttesa((int) ((sum / count) / 1000));
									// The maximum wait is converted from ms to whole seconds by
									// truncation, e.g. 61999 becomes 61.
									row.setMaxAttesa((int) (max / 1000));
									break;

								case "tAbandon":
									sum = stats.getAsJsonObject().get("sum").getAsLong();
									count = stats.getAsJsonObject().get("count").getAsLong();
									
									// Same average-and-truncate conversion as tAnswered, applied
									// to abandon time; tTalkComplete below does it for
									// conversation time.
									row.setTmAbbandono((int) ((sum / count) / 1000));
									break;
									
								case "tTalkComplete":
									sum = stats.getAsJsonObject().get("sum").getAsLong();
									count = stats.getAsJsonObject().get("count").getAsLong();
									
									row.setTmConv((int) ((sum / count) / 1000));
									break;
							}
						}
					} catch(Exception e) {
						
					}
				}
				table.add(row);
			}
			
			api = "api/v2/analytics/conversations/aggregates/query";
			// Same queue filter as the first query, plus disconnectType peer, with two views that
			// split abandons at 5 seconds.
			body = getBodyAPI2b(queuesId);
			results = callAPIpurecloudPOST(api, token, body, "results");
			for(JsonElement result:checkIfNull(results)) {
				String queueId = result.getAsJsonObject().getAsJsonObject("group").get("queueId").getAsString();
				
				RT_BT_REP_003_Row row = new RT_BT_REP_003_Row();
				row.setId(queueId);
				row.setName(queuesMap.get(queueId));
				
				// After the scan, index is the position of the matching row; when nothing matches,
				// found stays false and the new row is appended instead.
				int index = 0;
				boolean found = false;
				for(RT_BT_REP_003_Row r:table) {
					if(r.getId().equals(row.getId())) {
						row = r;
						found = true;
						break;
					}
					index++;
				}
				
				JsonArray datas = result.getAsJsonObject().getAsJsonArray("data");
				for(JsonElement data:checkIfNull(datas)) {
					try {
						JsonArray views = data.getAsJsonObject().getAsJsonArray("views");
						for(JsonElement view:checkIfNull(views)) {
							String name = view.getAsJsonObject().get("name").getAsString();
							JsonObject stats = view.getAsJsonObject().getAsJsonObject("stats");
							
							switch(name) {
								case "Abbandonate prima 5 secondi":
									row.setTotAbbUnder5(stats.getAsJsonObject().get("count").getAsInt());
									// The same under-5-second count is written to both fields;
									// likewise the over-5-second count below fills both
									// totAbbOver5 and totAbbandonate.
									row.setTotAbbPremature(stats.getAsJsonObject().get("count").getAsInt());
									break;
									
								case "Abbandonate dopo 5 secondi":
									row.setTotAbbOver5(stats.getAsJsonObject().get("count").getAsInt());
									row.setTotAbbandonate(stats.getAsJsonObject().get("count").getAsInt());
									break;
							}
						}
					} catch(Exception e) {
						
					}
				}
				
				// Percentages use totRicevute from the first query and are set only when it is
				// above zero; e.g. 3 abandons over 5 s out of 60 received gives 5.0.
				if(row.getTotRicevute() > 0) {
					row.setPercAbbPremature((float) row.getTotAbbUnder5() / (float) row.getTotRicevute() * 100);
					row.setPercAbbandonate((float) row.getTotAbbOver5() / (float) row.getTotRicevute() * 100);
				}
				
				// Putting the row back at its own index keeps the table in first-query order, with
				// queues first seen here appended at the end.
				if(found) {
					table.remove(index);
					table.add(index, row);
				} else {
					table.add(row);
				}
			}

			api = "api/v2/analytics/queues/observations/query";
			// The observation body has no interval, so it returns current queue state rather than
			// today's totals.
			body = getBodyAPI3(queuesId);
			results = callAPIpurecloudPOST(api, token, body, "results");
			for(JsonElement result:checkIfNull(results)) {
				String queueId = result.getAsJsonObject().getAsJsonObject("group").get("queueId").getAsString();
				
				RT_BT_REP_003_Row row = new RT_BT_REP_003_Row();
				row.setId(queueId);
				row.setName(queuesMap.get(queueId));
				
				int index = 0;
				boolean found = false;
				for(RT_BT_REP_003_Row r:table) {
					if(r.getId().equals(row.getId())) {
						row = r;
						found = true;
						break;
					}
					index++;
				}
				
				JsonArray datas = result.getAsJsonObject().getAsJsonArray("data");
				for(JsonElement data:checkIfNull(datas)) {
					try {
						String metric = data.getAsJsonObject().get("metric").getAsString();
						JsonObject stats = data.getAsJsonObject().getAsJsonObject("stats");
						int count = 0;
					
						switch(metric) {
							case "oInteracting":
								// Counts are taken only from result groups whose mediaType is
								// voice; a group without mediaType throws here and the entry is
								// skipped by the catch.
								if(result.getAsJsonObject().getAsJsonObject("group").get("mediaType").getAsString().equals("voice")) {
									count = stats.getAsJsonObject().get("count").getAsInt();
									row.setTotInGestione(count);
								}
								break;
									
							case "oWaiting":
								if(result.getAsJsonObject().getAsJsonObject("group").get("mediaType").getAsString().equals("voice")) {
									count = stats.getAsJsonObject().get("count").getAsInt();
									row.setTotInAttesa(count);
								}
								
								// The observation list is read whatever the media type, because
								// this loop sits outside the voice check; it exists because
								// getBodyAPI3 asks for oWaiting detail metrics.
								JsonArray observations = data.getAsJsonObject().getAsJsonArray("observations");
								for(JsonElement observation:checkIfNull(observations)) {
							    	// Keeps the first 19 characters after replacing T with a
							    	// space, i.e. the yyyy-MM-dd HH:mm:ss part, dropping fractions
							    	// of a second and the zone suffix.
							    	String observationDate = observation.getAsJsonObject().get("observationDate").getAsString().replace("T", " ").substring(0, 19);
							    	
							    	// SimpleDateFormat parses in the JVM default time zone, which
							    	// is why Utils.getTimeZoneDiff hours are added before taking
							    	// the difference.
							    	Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(observationDate); 
							    	
							    	// seconds elapsed since the observation, corrected by the time zone offset
							    	int diff =   Utils.divide(
							    			System.currentTimeMillis() - new DateTime(d.getTime()).plusHours(Utils.getTimeZoneDiff()).getMillis()
							    		, 1000);
							    	
							    	// Keeps the longest wait across all observations and earlier
							    	// results; waits of 30 s and 95 s leave 95.
							    	row.setMaxAttesaRT(Integer.max(row.getMaxAttesaRT(), diff));
								}
								
								break;
						}
					} catch(Exception e) {
						
					}
				}

				// Same reinsertion as the second query, so row order is still that of the first
				// query.
				if(found) {
					table.remove(index);
					table.add(index, row);
				} else {
					table.add(row);
				}
			}

			// pages through the conversations with the given wrap-up code and counts them once per queue
			api = "api/v2/analytics/conversations/details/query";
			// Pages of 100 conversations are requested until an empty page comes back. An
			// exception ends the loop and is thrown on to the caller.
			int pageNumber = 1;
			while(true) {
				try {
					// Each page re-evaluates getFormattedInterval and asks for the next 100
					// conversations matching the DISSUASE wrap-up code.
					body = getBodyAPI4(pageNumber, DISSUASE);
					results = callAPIpurecloudPOST(api, token, body, "conversations");
					// The helpers return an empty array, not null, when the response has no
					// conversations, so an empty page ends the loop.
					if(results != null && results.size() == 0)
						break;
					
					// Rows are the outer loop, so every conversation on the page is scanned once
					// per queue row.
					for(RT_BT_REP_003_Row row:table) {
						for(JsonElement res:checkIfNull(results)) {
							try {
								// The flag is reset for each conversation, so a conversation adds
								// at most 1 per queue; one with two segments in queue A and one in
								// queue B adds 1 to A and 1 to B.
								boolean found = false;
								JsonArray participants = res.getAsJsonObject().getAsJsonArray("participants");
								for(JsonElement participant:checkIfNull(participants)) {
									JsonArray sessions = participant.getAsJsonObject().getAsJsonArray("sessions");
									for(JsonElement session:checkIfNull(sessions)) {
										JsonArray segments = session.getAsJsonObject().getAsJsonArray("segments");
										for(JsonElement segment:checkIfNull(segments)) {
											JsonElement queueId = segment.getAsJsonObject().get("queueId");
											if(queueId != null) {
												// After the first match the scan keeps running over
												// the remaining segments; the flag only blocks
												// further increments.
												if(queueId.getAsString().equals(row.getId()) && !found) {
													row.setTotDissuase(row.getTotDissuase()+1);
													found = true;
												}
											}
										}
									}
								}
							} catch(Exception e) {
								
							}
						}
					}
					
					// Reached only after a non-empty page, so the next request moves on by one
					// page.
					pageNumber++;
				} catch(Exception e) {
					throw e;
				}
			}

			api = "api/v2/analytics/conversations/details/query";
			pageNumber = 1;
			while(true) {
				try {
					// Same paging and once-per-queue counting as the loop above, this time for the
					// OVERFLOW wrap-up code and totOverflow.
					body = getBodyAPI4(pageNumber, OVERFLOW);
					results = callAPIpurecloudPOST(api, token, body, "conversations");
					if(results != null && results.size() == 0)
						break;
					
					for(RT_BT_REP_003_Row row:table) {
						for(JsonElement res:checkIfNull(results)) {
							try {
								boolean found = false;
								JsonArray participants = res.getAsJsonObject().getAsJsonArray("participants");
								for(JsonElement participant:checkIfNull(participants)) {
									JsonArray sessions = participant.getAsJsonObject().getAsJsonArray("sessions");
									for(JsonElement session:checkIfNull(sessions)) {
										JsonArray segments = session.getAsJsonObject().getAsJsonArray("segments");
										for(JsonElement segment:checkIfNull(segments)) {
											JsonElement queueId = segment.getAsJsonObject().get("queueId");
											if(queueId != null) {
												if(queueId.getAsString().equals(row.getId()) && !found) {
													row.setTotOverflow(row.getTotOverflow()+1);
													found = true;
												}
											}
										}
									}
								}
							} catch(Exception e) {
								
							}
						}
					}
					
					pageNumber++;
				} catch(Exception e) {
					throw e;
				}
			}
			
			
		} catch (JsonSyntaxException | IOException | org.apache.http.ParseException e) {
			// Other exception types, including the non-200 Exception from the HTTP helpers, pass
			// by this catch.
			System.err.println(e.getMessage());
			throw e;
		}
		
		return table;
	}

	/**
	 * Gson's getAsJsonArray gives null for a missing member; returning an empty array lets the
	 * for-each loops skip absent sections instead of throwing.
	 */
	private JsonArray checkIfNull(JsonArray arr) {
		if(arr == null)
			return new JsonArray();
		
		return arr;
	}
	
	/**
	 * Opens a new HTTP client per call and closes it with try-with-resources. A 200 response is
	 * parsed with Gson and the array under elem is returned, or an empty array if that member is
	 * missing. Any other status throws a plain Exception that carries the status code.
	 */
	private JsonArray callAPIpurecloudGET(String url, String token, String elem) throws IOException, Exception {
		JsonArray result = new JsonArray();
		String urlBase = "https://api.mypurecloud.ie/";

		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {

			HttpGet request = new HttpGet(urlBase + url);
			request.setHeader("Content-Type", "application/json");
			request.setHeader("Authorization", "Bearer " + token);

			HttpResponse execute = client.execute(request);
			if(execute.getStatusLine().getStatusCode() == 200) {

				String responseStr = EntityUtils.toString(execute.getEntity());
				JsonObject jo =new Gson().fromJson(responseStr, JsonObject.class);
				result = jo.getAsJsonArray(elem);
				
				if(result == null)
					return new JsonArray();

				return result;
			}
			
			// The entity is consumed so the response is fully read before the exception is thrown.
			EntityUtils.consume(execute.getEntity());
			throw new Exception(RT_BT_REP_002.class.getName() + " - API Exception callAPIpurecloudGET status code " + execute.getStatusLine().getStatusCode());
		}
	}

	/**
	 * Same contract as the GET helper, except that the JSON body is sent as the request entity.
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
			if(execute.getStatusLine().getStatusCode() == 200) {

				String responseStr = EntityUtils.toString(execute.getEntity());
				JsonObject jo =new Gson().fromJson(responseStr, JsonObject.class);
				result = jo.getAsJsonArray(elem);
				
				if(result == null)
					return new JsonArray();

				return result;
			}
			
			EntityUtils.consume(execute.getEntity());
			throw new Exception(RT_BT_REP_002.class.getName() + " - API Exception callAPIpurecloudPOST status code " + execute.getStatusLine().getStatusCode());
		}
	}
	
	/**
	 * Builds the first aggregate body as raw text: one queueId predicate per id, joined by commas,
	 * so ids a, b and c get a comma after a and after b only. The ids are inserted without
	 * escaping.
	 */
	private String getBodyAPI2a(List<String> queuesId) {
		String predicates = "";
		for(int i = 0; i < queuesId.size(); i++) {
			predicates += 	 "{"
					+ "   \"type\": \"dimension\","
					+ "   \"dimension\": \"queueId\","
					+ "   \"operator\": \"matches\","
					+ "   \"value\": \""+queuesId.get(i)+"\""
					+ "   } ";
					
			if(queuesId.size() > 1 && i != queuesId.size()-1)
				predicates += ", ";
		}
		
		// The filter ANDs the OR of queue ids with direction inbound and a fixed dnis value. It
		// asks for the 20-second answer view and the five metrics read by getData.
		return "{ \"interval\": \""+getFormattedInterval()+"\","
				+ " \"groupBy\": [ "
				+ " \"queueId\" ],"
				+ " \"filter\": { "
				+ " \"type\": \"and\","
				+ "  \"clauses\": ["
				+ "   {"
				+ "    \"type\": \"or\","
				+ "    \"predicates\": ["
				+ predicates
				+ "    ]"
				+ "   }"
				+ "  ],"
				+ "  \"predicates\": ["
				+ "   {"
				+ "    \"type\": \"dimension\","
				+ "    \"dimension\": \"direction\","
				+ "    \"operator\": \"matches\","
				+ "    \"value\": \"inbound\""
				+ "   },"
				+ "    {"
				+ "    \"type\": \"dimension\","
				+ "    \"dimension\": \"dnis\","
				+ "    \"operator\": \"matches\","
				+ "    \"value\": \"tel:+390600000000\""
				+ "   } "
				+ " ] "
				+ "}, \"views\": ["
				+ "  {"
				+ "   \"name\": \"Risposte entro 20 secondi\","
				+ "   \"target\": \"tAnswered\","
				+ "   \"function\": \"rangeBound\","
				+ "   \"range\": {"
				+ "    \"gte\": \"0\","
				+ "    \"lt\": \"20000\""
				+ "   }"
				+ "  } "
				+ "],"
				+ "  \"metrics\": ["
				+ "  \"nOffered\","
				+ "  \"tAnswered\","
				+ "  \"tWait\","
				+ "  \"tAbandon\","
				+ "  \"tTalkComplete\" ] }";
	}
	
	/**
	 * Same queue predicates as getBodyAPI2a; the body below adds disconnectType peer and two
	 * tAbandon views split at 5000 ms: [0, 5000) and 5000 and above.
	 */
	private String getBodyAPI2b(List<String> queuesId) {
		String predicates = "";
		for(int i = 0; i < queuesId.size(); i++) {
			predicates += 	 "{"
					+ "   \"type\": \"dimension\","
					+ "   \"dimension\": \"queueId\","
					+ "   \"operator\": \"matches\","
					+ "   \"value\": \""+queuesId.get(i)+"\""
					+ "   } ";
					
			if(queuesId.size() > 1 && i != queuesId.size()-1)
				predicates += ", ";
		}
		
		return "{ \"interval\": \""+getFormattedInterval()+"\","
				+ " \"groupBy\": ["
				+ "  \"queueId\" ],"
				+ " \"filter\": {"
				+ "  \"type\": \"and\","
				+ "  \"clauses\": ["
				+ "   {"
				+ "    \"type\": \"or\","
				+ "    \"predicates\": ["
				+ predicates
				+ "    ]"
				+ "   }"
				+ "  ],"
				+ "  \"predicates\": ["
				+ "   {"
				+ "    \"type\": \"dimension\","
				+ "    \"dimension\": \"direction\","
				+ "    \"operator\": \"matches\","
				+ "    \"value\": \"inbound\""
				+ "   },"
				+ "   {"
				+ "    \"type\": \"dimension\","
				+ "    \"dimension\": \"disconnectType\","
				+ "    \"operator\": \"matches\","
				+ "    \"value\": \"peer\""
				+ "   },"
				+ "    {"
				+ "    \"type\": \"dimension\","
				+ "    \"dimension\": \"dnis\","
				+ "    \"operator\": \"matches\","
				+ "    \"value\": \"tel:+390600000000\""
				+ "   } "
				+ " ] "
				+ "}, \"views\": ["
				+ "  {"
				+ "   \"name\": \"Abbandonate dopo 5 secondi\","
				+ "   \"target\": \"tAbandon\","
				+ "   \"function\": \"rangeBound\","
				+ "   \"range\": {"
				+ "    \"gte\": \"5000\""
				+ "   }"
				+ "  }, "
				+ "  {"
				+ "   \"name\": \"Abbandonate prima 5 secondi\","
				+ "   \"target\": \"tAbandon\","
				+ "   \"function\": \"rangeBound\","
				+ "   \"range\": {"
				+ "    \"gte\": \"0\", "
				+ "    \"lt\": \"5000\""
				+ "   }"
				+ "  } "
				+ "],"
				+ " \"metrics\": ["
				+ "  \"tAbandon\" ]"
				+ "}";
	}

	/**
	 * Observation body: the queue predicates sit under an OR clause and there is no interval.
	 * detailMetrics oWaiting makes the response carry the per-conversation observations read in
	 * getData.
	 */
	private String getBodyAPI3(List<String> queuesId) {
		String predicates = "";
		for(int i = 0; i < queuesId.size(); i++) {
			predicates += 	 "{"
					+ "   \"type\": \"dimension\","
					+ "   \"dimension\": \"queueId\","
					+ "   \"operator\": \"matches\","
					+ "   \"value\": \""+queuesId.get(i)+"\""
					+ "   } ";
					
			if(queuesId.size() > 1 && i != queuesId.size()-1)
				predicates += ", ";
		}
		
		return "{"
				+ " \"groupBy\": [ "
				+ " \"queueId\" ], "
				+ "\"filter\": { "
				+ " \"type\": \"or\", "
				+ " \"clauses\": [ "
				+ "  {"
				+ "    \"type\": \"or\","
				+ "    \"predicates\": ["
				+ predicates
				+ "    ]"
				+ "   }"
				+ "  ] "
				+ "}, \"metrics\": ["
				+ "  \"oInteracting\","
				+ "  \"oWaiting\" ],"
				+ " \"detailMetrics\": ["
				+ "   \"oWaiting\" "
				+ "]"
				+ "}";
	}
	
	/**
	 * Details query for today's interval, ordered by conversationStart ascending with 100 per
	 * page. Segments must match both the wrap-up code and the fixed dnis value.
	 */
	private String getBodyAPI4(int pageNumber, String wrapUpCode) {
		return "{ \"interval\": \""+getFormattedInterval()+"\","
				+ " \"order\": \"asc\","
				+ " \"orderBy\": \"conversationStart\","
				+ " \"paging\": { "
				+ " \"pageSize\": 100, "
				+ " \"pageNumber\": "+pageNumber+" },"
				+ " \"segmentFilters\": ["
				+ "  {"
				+ "   \"type\": \"and\","
				+ "   \"predicates\": ["
				+ "    {"
				+ "     \"type\": \"dimension\","
				+ "     \"dimension\": \"wrapUpCode\","
				+ "     \"operator\": \"matches\","
				+ "     \"value\": \""+wrapUpCode+"\" "
				+ "   },"
				+ "    {"
				+ "     \"type\": \"dimension\","
				+ "     \"dimension\": \"dnis\","
				+ "     \"operator\": \"matches\","
				+ "     \"value\": \"tel:+390600000000\" "
				+ "   }   ]"
				+ "  } ]"
				+ "}";
	}
	
	/**
	 * Returns today's start and end from IntervalBoundariesStatica, each moved back by
	 * Utils.getTimeZoneDiff hours. They are formatted with a literal Z suffix, so the text is
	 * shown as UTC while SimpleDateFormat still formats in the JVM default zone.
	 */
	public String getFormattedInterval() {
		String formattedInterval = null;
		
		SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		
		DateTime startDate = IntervalBoundariesStatica.getStartOfDay(new DateTime()).minusHours(Utils.getTimeZoneDiff());
		DateTime endDate = IntervalBoundariesStatica.getEndOfDay(new DateTime()).minusHours(Utils.getTimeZoneDiff());

		// es: <inizio>/<fine>, entrambi nel formato yyyy-MM-dd'T'HH:mm:ss.SSS'Z'
		formattedInterval = sdf.format(new Date(startDate.getMillis())).concat("/".concat(sdf.format(new Date(endDate.getMillis()))));
		
		return formattedInterval;
	}

	/**
	 * Groups rows by id and folds each group into a fresh row with RT_BT_REP_003_Row::aggregate;
	 * groupingBy yields a HashMap, so the output order does not follow the input order.
	 */
	private RT_BT_REP_003_Table groupByFlusso(RT_BT_REP_003_Table byQueue) {
		RT_BT_REP_003_Table byFlusso = new RT_BT_REP_003_Table();
		
    	byQueue.stream()
		.collect(
				Collectors.groupingBy(
					f -> f.getId()
				))
			.forEach((k, o) -> {
				RT_BT_REP_003_Row q2 = o.stream().reduce(new RT_BT_REP_003_Row(), RT_BT_REP_003_Row::aggregate);
				byFlusso.add(q2);
	   		});
    	
    	return byFlusso;
	}
	
}
