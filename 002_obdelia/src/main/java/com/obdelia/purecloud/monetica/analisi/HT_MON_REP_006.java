/*
 * Builds a report of call counts per queue and per time slot from the PureCloud REST API, plus a
 * "Totale" row for each slot. getData first fetches the division's active routing queues by GET.
 * It then pages through conversation detail queries by POST, using a body from getBody and
 * getFormattedInterval. Those two read the step and dt fields, so they depend on getData having
 * set them first. Each page is scanned twice: the first pass counts queue metrics into rows keyed
 * by queue id and slot, and the second counts IVR entries and out-of-hours abandons into the
 * slot's total row. After the last page, queue counts are added into the total row of the same
 * slot.
 */
package com.obdelia.purecloud.monetica.analisi;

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

public class HT_MON_REP_006 {
	/**
	 * Holds the step and dt of the latest getData call, so that getBody and getFormattedInterval
	 * can build the query interval without parameters.
	 */
	private GranularitySteps step;
	private DateTime dt;

	/**
	 * tenant is sent as the queue divisionId. The method returns an empty table when that division
	 * has no active queues, so no conversation query is made.
	 */
	public HT_MON_REP_006_Table	getData(String tenant, String token, GranularitySteps step, DateTime dt) throws ClientNotAuthException, IOException, ApiException, ParseException, Exception {
		this.step = step;
		this.dt = dt;
		JsonElement queueId = null;
		
		HT_MON_REP_006_Table 	table 		= new HT_MON_REP_006_Table(); 
		List<String> 			queuesId 	= new ArrayList<String>();
		Map<String, String> 	queuesMap 	= new  HashMap<String, String>();
		
		try {
			// Only the first page of up to 1000 queues is read. A segment naming a queue outside
			// this list still gets a row, but with a null name from queuesMap.
			String api = "api/v2/routing/queues?pageSize=1000&pageNumber=1&active=true&divisionId="+tenant;
			JsonArray code;
			code = callAPIpurecloudGET(api, token, "entities");
			for(JsonElement e1 : checkIfNull(code)) {
				String id = e1.getAsJsonObject().get("id").getAsString();
				String name = e1.getAsJsonObject().get("name").getAsString();
				queuesId.add(id);
				// The map value is the display name with every "MON - " substring removed.
				queuesMap.put(id, name.replace("MON - ", ""));
			}
			if(queuesId.isEmpty())
				return new HT_MON_REP_006_Table();
				
			// ANALYTICS
			api = "api/v2/analytics/conversations/details/query";
			
			// Paging is 1-based, matching the pageNumber sent in getBody.
			int pageNumber = 1;
			
			// Paging stops at the first empty page. Any failure on a page, including a non-200,
			// is passed on to the caller.
			while(true) { // ciclo le pagine delle chiamate
				try {
					
					String body = getBody(pageNumber);
					
					JsonArray results = callAPIpurecloudPOST(api, token, body, "conversations");
					// Stopping needs an empty page, so a last page holding fewer than 100
					// conversations still costs one more request.
					if(results != null && results.size() == 0)
						break;
					
					// CONTROLLO ID CODA
					for(JsonElement res: checkIfNull(results)) { // ciclo chiamate
						try {
							HT_MON_REP_006_Row row = new HT_MON_REP_006_Row();
							String conversationStart = res.getAsJsonObject().get("conversationStart").getAsString();
							// throws for conversations without an end, which are then skipped
							res.getAsJsonObject().get("conversationEnd").getAsString();
							// Only the first 19 characters are parsed, which drops fractional
							// seconds and any zone suffix. The text is read in the JVM's default
							// zone and then shifted by getTimeZoneDiff hours; for example,
							// 10:47:12 with a diff of 1 becomes 11:47:12 before it is snapped to a
							// half-hour slot.
							Date start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(conversationStart.substring(0, 19).replaceAll("T", " "));
							DateTime dtTmp = IntervalBoundariesStatica.getStartOfHalfH(new DateTime(start.getTime()).plusHours(Utils.getTimeZoneDiff()));
							if(step.equals(GranularitySteps.P1D))
								dtTmp = IntervalBoundariesStatica.getStartOfDay(new DateTime(start.getTime()).plusHours(Utils.getTimeZoneDiff()));
							Timestamp tsStart = new Timestamp(dtTmp.getMillis());
							row.setTimeref(tsStart);
							
							JsonArray participants = res.getAsJsonObject().getAsJsonArray("participants");
							for(JsonElement participant: checkIfNull(participants)) { 
								String purpose = participant.getAsJsonObject().get("purpose").getAsString();
								// Only acd and agent participants feed the per-queue counters;
								// every other purpose is left to the total pass below.
								if(!purpose.equals("acd") && !purpose.equals("agent"))
									continue;
								JsonArray sessions = participant.getAsJsonObject().getAsJsonArray("sessions");
								for(JsonElement session: checkIfNull(sessions)) {
									JsonArray segments = session.getAsJsonObject().getAsJsonArray("segments");
									for(JsonElement segment: checkIfNull(segments)) {
										queueId = segment.getAsJsonObject().get("queueId"); 
										if(queueId != null) 
										{
											// If the current row is already stored and this
											// segment names another queue, a fresh row with the
											// same slot is started, so the stored row keeps its
											// id. contains compares by identity, because the row
											// class does not override equals.
											if(table.contains(row) && !row.getId().equals(queueId.getAsString())) {
												HT_MON_REP_006_Row next = new HT_MON_REP_006_Row();
												next.setTimeref(row.getTimeref());
												row = next;
											}
											row.setId(queueId.getAsString());
											row.setName(queuesMap.get(queueId.getAsString()));
											// This reuses an existing row for the same queue and
											// slot, so counts from several conversations add up in
											// one row. The search is a linear scan of the whole
											// table.
											for(HT_MON_REP_006_Row r : table) {
												if(r.getId().equals(row.getId()) && r.getTimeref().equals(row.getTimeref())) {
													row = r;
													break;
												}
											}
										}
									}
									
									// Metrics go to whichever row is current after the segment
									// scan. A session with no queueId segment adds to the row left
									// by earlier sessions, or to a row that is never stored if
									// none had an id.
									JsonArray metrics = session.getAsJsonObject().getAsJsonArray("metrics");
									for(JsonElement metric: checkIfNull(metrics)) {
										switch (metric.getAsJsonObject().get("name").getAsString()) {
											case "nOffered":
												row.setOfferte(row.getOfferte() + 1);
												break;
											case "tAnswered":
												row.setGestite(row.getGestite() + 1);
												// A value of exactly 20000 still counts as under 20.
												if(metric.getAsJsonObject().get("value").getAsInt() <= 20000)
													row.setGestiteUnder20(row.getGestiteUnder20() + 1);
												else
													row.setGestiteOver20(row.getGestiteOver20() + 1);
												break;
											case "tAbandon":
												row.setAbnInOrario(row.getAbnInOrario() + 1);
												break;
											default:
												break;
										}
									}
								}
							}
							// Rows that never got a queue id are dropped, and the identity check
							// keeps a reused row from being added twice.
							if (row.getId() != null && !table.contains(row))
								table.add(row);
						} catch(Exception ex) {
						}
					}
					
					// TOTALE
					for(JsonElement res: checkIfNull(results)) { // ciclo chiamate
						try {
							HT_MON_REP_006_Row row 	= new HT_MON_REP_006_Row();
							String conversationStart = res.getAsJsonObject().get("conversationStart").getAsString();
							// throws for conversations without an end, which are then skipped
							res.getAsJsonObject().get("conversationEnd").getAsString();
							Date start 				= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(conversationStart.substring(0, 19).replaceAll("T", " "));
							DateTime dtTmp 			= IntervalBoundariesStatica.getStartOfHalfH(new DateTime(start.getTime()).plusHours(Utils.getTimeZoneDiff()));
							if(step.equals(GranularitySteps.P1D))
								dtTmp = IntervalBoundariesStatica.getStartOfDay(new DateTime(start.getTime()).plusHours(Utils.getTimeZoneDiff()));
							Timestamp tsStart = new Timestamp(dtTmp.getMillis());
							row.setId("Totale");
							row.setName("TOTALE");
							row.setTimeref(tsStart);
							
							// This finds the existing total row for the slot, so every
							// conversation in that slot adds to the same object.
							for(HT_MON_REP_006_Row r : table) {
								if(r.getId().equals(row.getId()) && r.getTimeref().equals(row.getTimeref())) {
									row = r;
									break;
								}
							}
							
							JsonArray participants = res.getAsJsonObject().getAsJsonArray("participants");
							for(JsonElement participant: checkIfNull(participants)) { 
								String purpose = participant.getAsJsonObject().get("purpose").getAsString();
								if(purpose.equals("ivr")) {
									JsonArray sessions = participant.getAsJsonObject().getAsJsonArray("sessions");
									for(JsonElement session: checkIfNull(sessions)) {
										// The flag is reset for each IVR session, so a peer
										// disconnect in one session does not mark another.
										boolean checkAbnFuoriOrario = false;
						                JsonArray segments = session.getAsJsonObject().getAsJsonArray("segments"); 
						                for(JsonElement segment: checkIfNull(segments)) {
						                	JsonElement disconnectType = segment.getAsJsonObject().get("disconnectType");
						                	if (disconnectType != null && disconnectType.getAsString().equals("peer"))
						                		checkAbnFuoriOrario = true;
						                }
										JsonArray metrics = session.getAsJsonObject().getAsJsonArray("metrics");
										for(JsonElement metric: checkIfNull(metrics)) {
											switch (metric.getAsJsonObject().get("name").getAsString()) {
												// Each tIvr metric adds one entry, so a session
												// carrying it twice counts twice.
												case "tIvr":
													row.setEntrate(row.getEntrate() + 1);
													break;
												default:
													break;
											}
										}
										// A session without a flow object throws here. The
										// conversation is then skipped, but entries already
										// counted for it remain.
										String flowName = session.getAsJsonObject().getAsJsonObject("flow").get("flowName").getAsString();
										// The flow name must match exactly, case included, for an
										// abandon to count as out of hours.
										if(checkAbnFuoriOrario && flowName.equals("HELP DESK - ORARIO DI CHIUSURA"))
											row.setAbnFuoriOrario(row.getAbnFuoriOrario() + 1);
									}
								}
							}
							if (row.getId() != null && !table.contains(row))
								table.add(row);
							
						} catch(Exception ex) {
						}
					}
					pageNumber++;
				} catch(Exception ex) {
					throw ex;
				}		
			}
		} catch (JsonSyntaxException | IOException | org.apache.http.ParseException e) {
			System.err.println(e.getMessage());
			throw e;
		}

		// Each total row gets the sums of offered, answered, in-hours abandon and the two answered
		// splits from every queue row with an equal timeref. Its entries and out-of-hours counts
		// come only from the IVR pass.
		for(HT_MON_REP_006_Row elem1 : table) {
			if(elem1.getId().equals("Totale")) {
				for(HT_MON_REP_006_Row elem2 : table) {
					if(!elem2.getId().equals("Totale") && elem1.getTimeref().equals(elem2.getTimeref())) {
						elem1.setOfferte(elem1.getOfferte() + elem2.getOfferte());
						elem1.setGestite(elem1.getGestite() + elem2.getGestite());
						elem1.setAbnInOrario(elem1.getAbnInOrario() + elem2.getAbnInOrario());
						elem1.setGestiteUnder20(elem1.getGestiteUnder20() + elem2.getGestiteUnder20());
						elem1.setGestiteOver20(elem1.getGestiteOver20() + elem2.getGestiteOver20());
					}
				}
			}
		}
		
		return table;
	}
	
	
	/**
	 * Returning an empty array lets the loops above skip missing fields instead of failing on
	 * them.
	 */
	private JsonArray checkIfNull(JsonArray arr) {
		if(arr == null)
			return new JsonArray();
		return arr;
	}
	
	private float divide(float a, int b) {
		if(b == 0)
			return 0;
		else
			return a / b;
	}
	
	/**
	 * A new HTTP client is built per call and closed by try-with-resources. The call returns the
	 * named array from a 200 response, or an empty array if that field is absent, and throws on
	 * any other status.
	 */
	private JsonArray callAPIpurecloudGET(String url, String token, String elem) throws IOException, Exception {
		JsonArray result = new JsonArray(); 
		String urlBase = "https://api.mypurecloud.ie/";

		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
			HttpGet request = new HttpGet(urlBase + url);
			request.setHeader("Content-Type", "application/json");
			request.setHeader("Authorization", "Bearer " + token);
			
			HttpResponse execute 	= client.execute(request);
			int responseCode 		= execute.getStatusLine().getStatusCode();
			if(responseCode == 200) {
				String responseStr = EntityUtils.toString(execute.getEntity());
				JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
				result = jo.getAsJsonArray(elem);
				if(result == null)
					return new JsonArray();
				else
					return result;
			} else {
				EntityUtils.consumeQuietly(execute.getEntity());
				throw new Exception(RT_BT_REP_002.class.getName() + " - API Exception callAPIpurecloudGET status code " + responseCode);
			}
		}
	}

	/**
	 * This behaves like the GET helper but sends body as the request entity. A non-200 response
	 * throws without reading the entity.
	 */
	private JsonArray callAPIpurecloudPOST(String url, String token, String body, String elem) throws IOException, Exception {
		JsonArray result = new JsonArray(); 
		String urlBase = "https://api.mypurecloud.ie/";

		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
			HttpPost request = new HttpPost(urlBase + url);
			request.addHeader("Content-Type", "application/json");
			request.addHeader("Authorization", "Bearer "+token);
			request.setEntity(new StringEntity(body));

			HttpResponse execute 	= client.execute(request);
			int responseCode 		= execute.getStatusLine().getStatusCode();
			if(responseCode == 200) {
				String responseStr = EntityUtils.toString(execute.getEntity());
				JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
				result = jo.getAsJsonArray(elem);
				if(result == null)
					return new JsonArray();
				else
					return result;
			} else
				throw new Exception(RT_BT_REP_002.class.getName() + " - API Exception callAPIpurecloudPOST status code " + responseCode);
		}
	}
	
 	
 	/**
 	 * Each query asks for 100 conversations in ascending start order, within the interval from
 	 * getFormattedInterval. It is limited by a dnis match predicate.
 	 */
 	private String getBody(int pageNumber) {
 		return 	"{ "+
						"\"interval\": \""+getFormattedInterval()+"\", "+
						"\"order\": \"asc\", "+
						"\"orderBy\": \"conversationStart\", "+
						"\"paging\": {  \"pageSize\": 100,  \"pageNumber\": " +pageNumber+ " }, "+
						"\"segmentFilters\": [  {   \"type\": \"or\",   \"predicates\": [    {     \"type\": \"dimension\",     \"dimension\": \"dnis\",     \"operator\": \"matches\",     \"value\": \"tel:+390000000000\"    }   ]  } "+
						"]"+
					"}";
 	}
 	
 	/**
 	 * The window is one day, or for P1D one month, around dt. It is shifted back by
 	 * getTimeZoneDiff hours; for example, if getStartOfDay yields 00:00, a diff of 2 gives 22:00
 	 * of the previous day. The trailing Z is a literal, so times are written in the JVM's default
 	 * zone.
 	 */
 	public String getFormattedInterval() {
 		String formattedInterval = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		DateTime startDate = IntervalBoundariesStatica.getStartOfDay(dt).minusHours(Utils.getTimeZoneDiff());
		DateTime endDate = IntervalBoundariesStatica.getEndOfDay(dt).minusHours(Utils.getTimeZoneDiff());
		if(step.equals(GranularitySteps.P1D)) {
			startDate = IntervalBoundariesStatica.getStartOfMonth(dt).minusHours(Utils.getTimeZoneDiff());
			endDate = IntervalBoundariesStatica.getEndOfMonth(dt).minusHours(Utils.getTimeZoneDiff());
		}
 				
		formattedInterval = sdf.format(new Date(startDate.getMillis()))
								.concat("/".concat(sdf.format(new Date(endDate.getMillis()))));
		return formattedInterval;
	}
}
