/*
 * Builds a per-day summary of callback conversations for one reporting interval. getData posts an
 * asynchronous conversation-details job whose filter matches a flow outcome, a wrap-up code and
 * nine outbound campaign ids, polls it until its state is FULFILLED, then reads its results page
 * by page. Each conversation's participants are walked by purpose (ivr, agent, customer) to decide
 * which counters of which day's row it raises, with checkIfExist keeping one row per start-of-day
 * timestamp. The cursor field is shared between getData and callAPIpurecloudGETcustom2, which
 * rewrites it on every page, and getFormattedInterval reads the step and dt fields that getData
 * sets first.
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
import java.util.LinkedHashMap;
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

public class HT_MON_REP_009 {
	
	/**
	 * Set by each getData call and read by getFormattedInterval while the request body is built.
	 */
	private GranularitySteps step;
	private DateTime dt;
	/**
	 * Paging cursor from the last results page; empty means there is no further page, and it is
	 * also how the first request is recognised.
	 */
	private String cursor = "";
	/**
	 * These ids are compared against flowOutcomeId and wrapUpCode values in the results; this
	 * first one also goes into the query filter in getBody.
	 */
	private String servizioClientiCartaBCC_CMB = "26115e4b-5a2c-48cb-968b-77e5e8391744";
	private String risoltoOK = "acc3e579-2d42-4350-bd67-ad7294192d7a";
	private String numeroERRATO = "3556a6a4-e6d6-42df-87dc-914cbebc298d";
	

	public HT_MON_REP_009() {
		
	}
	
	/**
	 * Returns an empty table when the job is still not FULFILLED after the polling attempts. Each
	 * unfulfilled poll sleeps 3 seconds, so that case takes about 30 seconds or more. A
	 * non-success HTTP status on any job call throws.
	 */
	public HT_MON_REP_009_Table getData(String tenant, String token, GranularitySteps step, DateTime dt) throws ClientNotAuthException, IOException, ApiException, ParseException, Exception {
		this.step = step;
		this.dt = dt;
		HT_MON_REP_009_Table table = new HT_MON_REP_009_Table();
		List<String> campaignList = new ArrayList<String>();
		// Its keys are the outbound campaign ids used both in the query filter and in the
		// agent-session check; insertion order fixes their order in the body.
		Map<String, String> campaignMap = new LinkedHashMap<String, String>();
		
		campaignMap.put("d3fcfab0-4a52-442e-b2a3-f5233f0f84e6", "Servizio CMB Prepagata");
		campaignMap.put("a17e6528-5f5f-4150-a9f5-5d6e586d18cb", "Servizio CMB Prepagata");
		campaignMap.put("4063af10-a007-4133-9187-a49f8b2b9670", "Servizio CMB Prepagata");
		campaignMap.put("a20ddace-3b57-477f-aab5-ae4c43b7b0c1", "Servizio CMB Saldo");
		campaignMap.put("3f6a372c-33f1-4618-8f0d-973a70bc648d", "Servizio CMB Saldo");
		campaignMap.put("efb9403a-e526-4135-ae7e-9034c5325e9e", "Servizio CMB Saldo");
		campaignMap.put("f71d2b56-f91b-40cb-ae65-19d022f92643", "Servizio CMB Bancomat");
		campaignMap.put("d9fe24b4-bc8f-4572-a5c7-4acd888697f0", "Servizio CMB Bancomat");
		campaignMap.put("74300d93-288b-4301-83bb-b894c4040966", "Servizio CMB Bancomat");
		
		for (Map.Entry<String, String> elem : campaignMap.entrySet()) {
			campaignList.add(elem.getKey());
		}
		
		try {
			String api = "api/v2/analytics/conversations/details/jobs";
			String body = getBody(campaignList);
			// The job runs asynchronously: the POST only returns its id, and results can be read
			// once a GET on the job reports FULFILLED.
			String jobId = callAPIpurecloudPOSTcustom(api, token, body, "jobId");
			api = "api/v2/analytics/conversations/details/jobs/" + jobId;
			boolean jobStatus = false;
			// poll the job state up to 10 times until it is fulfilled
			for(int i=0; i<10; i++) {
				jobStatus = callAPIpurecloudGETcustom(api, token, "state");
				if(jobStatus) {
					jobStatus = true;
					break;
				}
			}
			
			// When the job times out, an empty table is returned rather than partial data.
			if(!jobStatus) {
				return new HT_MON_REP_009_Table();
			}
			
			// The first request carries no cursor; each later one passes the cursor left by the
			// previous page, with at most 5000 conversations per page. The loop ends when a page
			// comes back without a cursor.
			do {
				if(cursor.isEmpty()) {
					api = "api/v2/analytics/conversations/details/jobs/" + jobId + "/results?pageSize=5000";
				} else {
					api = "api/v2/analytics/conversations/details/jobs/" + jobId + "/results?pageSize=5000&cursor=" + cursor;
				}

				JsonArray conversations = callAPIpurecloudGETcustom2(api, token, "conversations");
				for (JsonElement res : checkIfNull(conversations)) {
					// A conversation with missing fields or unparseable dates is logged and
					// skipped, but any counter it raised before the exception stays in the table.
					try {
						// Per-conversation flags: cmbCancellata comes from an IVR FAILURE outcome,
						// countAttempted counts customer nOutboundAttempted metrics, and answered
						// is set by any agent session with a tAnswered metric.
						boolean cmbCancellata = false;
						int countAttempted = 0;
						boolean answered = false;
						String originatingDirection = res.getAsJsonObject().get("originatingDirection").getAsString();
						// A fresh row per conversation. checkIfExist swaps it for the table row of
						// the day each count belongs to, so counters add up per day.
						HT_MON_REP_009_Row row = new HT_MON_REP_009_Row();
						// Guards totCMB, evase and numErrato, so a conversation raises at most one
						// of them: whichever condition is met first in participant order.
						boolean added = false;
						JsonElement conversationEnd = res.getAsJsonObject().get("conversationEnd");
						DateTime dataCreazione = null;
						DateTime dataCancellazione = null;
						DateTime endConv = null;
						
						// Keeps the first 19 characters of the ISO timestamp, dropping fractional
						// seconds and the zone suffix, swaps T for a space, parses it in the JVM
						// default zone and shifts it by Utils.getTimeZoneDiff() hours. The two
						// callback attributes below use the same conversion.
						if(conversationEnd != null) {
							 endConv = new DateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(conversationEnd.getAsString().substring( 0, 19 ).replaceAll( "T", " " ))).plusHours(Utils.getTimeZoneDiff());
						}
						
						JsonArray participants = res.getAsJsonObject().getAsJsonArray("participants");
						for (JsonElement participant : checkIfNull(participants)) {
							
							String purpose = participant.getAsJsonObject().get("purpose").getAsString();
							
							JsonElement attributes = participant.getAsJsonObject().get("attributes");
							
							if(attributes != null) {

								// A later participant carrying the same attribute overwrites the
								// value read from an earlier one.
								JsonElement creazioneStart = attributes.getAsJsonObject().get("DATA_CREAZIONE_CALLBACK");
								if(creazioneStart != null) {
									dataCreazione = new DateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(creazioneStart.getAsString().substring( 0, 19 ).replaceAll( "T", " " ))).plusHours(Utils.getTimeZoneDiff());
								}
								
								JsonElement cancellazioneStart = attributes.getAsJsonObject().get("DATA_CANCELLAZIONE_CALLBACK");
								if(cancellazioneStart != null) {
									dataCancellazione = new DateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(cancellazioneStart.getAsString().substring( 0, 19 ).replaceAll( "T", " " ))).plusHours(Utils.getTimeZoneDiff());
								}
								
							}
							
							JsonArray sessions = participant.getAsJsonObject().getAsJsonArray("sessions");
							for (JsonElement session : checkIfNull(sessions)) {
								
								JsonArray segments = session.getAsJsonObject().getAsJsonArray("segments");
								JsonArray metrics = session.getAsJsonObject().getAsJsonArray("metrics");
								
								// Sessions of any other purpose are ignored.
								switch(purpose) {
								
								case "ivr":
									JsonArray outcomes = session.getAsJsonObject().getAsJsonObject("flow").getAsJsonArray("outcomes");
									for (JsonElement outcome : checkIfNull(outcomes)) {
										String flowOutcomeId = outcome.getAsJsonObject().get("flowOutcomeId").getAsString();
										String flowOutcomeValue = outcome.getAsJsonObject().get("flowOutcomeValue").getAsString();
										// SUCCESS of the servizioClientiCartaBCC_CMB outcome
										// raises totCMB on the day of the callback creation time
										// read so far. FAILURE of the same outcome marks the
										// conversation for the cancellation count below, even when
										// a SUCCESS was already counted.
										if(!added && flowOutcomeId.equals(servizioClientiCartaBCC_CMB) && flowOutcomeValue.equals("SUCCESS")) {
											row = checkIfExist(table, new Timestamp(IntervalBoundariesStatica.getStartOfDay(dataCreazione).getMillis()));
											row.setTotCMB(row.getTotCMB() + 1);
											added = true;
										} else if(flowOutcomeId.equals(servizioClientiCartaBCC_CMB) && flowOutcomeValue.equals("FAILURE")) {
											cmbCancellata = true;
										}
									}
									break;
	
								case "agent":
									JsonElement outboundCampaignId = session.getAsJsonObject().get("outboundCampaignId");
									// Wrap-up codes are checked only for agent sessions of the
									// listed campaigns, on conversations that originated outbound.
									if(outboundCampaignId != null && campaignMap.containsKey(outboundCampaignId.getAsString())) {
										for (JsonElement segment : checkIfNull(segments)) {
											JsonElement wrapUpCode = segment.getAsJsonObject().get("wrapUpCode");
											if(originatingDirection.equals("outbound") && wrapUpCode != null) {
												// risoltoOK counts on the conversation's end day and
												// numeroERRATO on the creation day; the break stops
												// scanning this session's segments once one is
												// counted.
												if(!added && wrapUpCode.getAsString().equals(risoltoOK)) {
													row = checkIfExist(table, new Timestamp(IntervalBoundariesStatica.getStartOfDay(endConv).getMillis()));
													row.setEvase(row.getEvase() + 1);
													added = true;
													break;
												}
												if(!added && wrapUpCode.getAsString().equals(numeroERRATO)) {
													row = checkIfExist(table, new Timestamp(IntervalBoundariesStatica.getStartOfDay(dataCreazione).getMillis()));
													row.setNumErrato(row.getNumErrato() + 1);
													added = true;
													break;
												}
											}
										}
									}
									// tAnswered is looked for in every agent session, whatever its
									// campaign.
									for (JsonElement metric : checkIfNull(metrics)) {
										if(metric.getAsJsonObject().get("name").getAsString().equals("tAnswered")) {
											answered = true;
										}
									}
									break;
									
								case "customer":
									// Each nOutboundAttempted metric adds one attempt, summed
									// across all customer sessions of the conversation.
									for (JsonElement metric : checkIfNull(metrics)) {
										if(metric.getAsJsonObject().get("name").getAsString().equals("nOutboundAttempted")) {
											countAttempted++;
										}
									}
									break;
								
								default: break;
							
								}

							}
							
						}
						// Adds the seconds from callback creation to conversation end to the end
						// day's tmEvasione, independently of the counters above. For example,
						// creation at 10:00:00 and end at 10:05:30 give 330000 ms, stored as 330;
						// the int cast drops leftover milliseconds.
						if(dataCreazione != null && endConv != null) {
							row = checkIfExist(table, new Timestamp(IntervalBoundariesStatica.getStartOfDay(endConv).getMillis()));
							int temp = (int) ((endConv.getMillis() - dataCreazione.getMillis()) / 1000);
							row.setTmEvasione(row.getTmEvasione() + temp);
						}
						
						// A conversation counts as cancelled at most once. An IVR FAILURE counts
						// on the day of DATA_CANCELLAZIONE_CALLBACK; otherwise exactly five
						// attempts with no answered agent session count on the end day, so four or
						// six attempts don't count.
						if(cmbCancellata) {
							row = checkIfExist(table, new Timestamp(IntervalBoundariesStatica.getStartOfDay(dataCancellazione).getMillis()));
							row.setCancellate(row.getCancellate() + 1);
						} else if(countAttempted == 5 && !answered) {
							row = checkIfExist(table, new Timestamp(IntervalBoundariesStatica.getStartOfDay(endConv).getMillis()));
							row.setCancellate(row.getCancellate() + 1);
						}
						
					} catch (Exception e) {
						System.err.println(e.getMessage());
					}
				}
				
			} while(!cursor.isEmpty());

			// Computed from each day's final totals and clamped at zero. For example,
			// 5 - 2 - 1 - 3 = -1 is stored as 0.
			for(HT_MON_REP_009_Row row : table) {
				int nonEvaseTemp = row.getTotCMB() - row.getEvase() - row.getNumErrato() - row.getCancellate();
				if(nonEvaseTemp < 0) {
					row.setNonEvase(0);
				} else {
					row.setNonEvase(nonEvaseTemp);
				}
			}

			return table;
			
		} catch (JsonSyntaxException | IOException | org.apache.http.ParseException e) {
			// Only these exception types are logged here before being rethrown; others, such as
			// the status-code exceptions, propagate without being logged.
			System.err.println(e.getMessage());
			throw e;
		}
	}
	
	/**
	 * Returns the table row with an equal timeref, or a new row of that timeref added to the table
	 * when none matches, so that a row already counted keeps its day.
	 */
	private HT_MON_REP_009_Row checkIfExist(HT_MON_REP_009_Table table, Timestamp timeref) {
		for (HT_MON_REP_009_Row r : table) {
			// Timestamp.equals compares down to nanoseconds, so rows merge only for identical
			// start-of-day values; the scan is linear in the number of day rows.
			if(r.getTimeref().equals(timeref)) {
				return r;
			}
		}
		HT_MON_REP_009_Row row = new HT_MON_REP_009_Row();
		row.setTimeref(timeref);
		table.add(row);
		return row;
	}
	
	/**
	 * Turns an absent JSON array into an empty one, so the for-each loops over it run zero times
	 * instead of throwing.
	 */
	private JsonArray checkIfNull(JsonArray arr) {
		if(arr == null) {
			return new JsonArray();
		} else {
			return arr;
		}
	}

	/**
	 * Returns 0 when b is 0; for example, divide(7, 0) is 0 and divide(7, 2) is 3.5.
	 */
	private float divide(float a, int b) {
		if(b == 0) {
			return 0;
		} else {
			return (a / b);
		}

	}

	/**
	 * Serves as one polling step: it returns true only when the field named elem equals FULFILLED,
	 * and otherwise sleeps 3 seconds and returns false, which spaces out getData's attempts. A
	 * status other than 200 or 202 throws; each call opens and closes its own HTTP client.
	 */
	private boolean callAPIpurecloudGETcustom(String url, String token, String elem) throws IOException, Exception {
		String urlBase = "https://api.mypurecloud.ie/";
				
		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
		HttpGet request = new HttpGet(urlBase + url);
		request.setHeader("Content-Type", "application/json");
		request.setHeader("Authorization", "Bearer " + token);
		HttpResponse execute = client.execute(request);

		if (execute.getStatusLine().getStatusCode() == 200 || execute.getStatusLine().getStatusCode() == 202) {
			String responseStr = EntityUtils.toString(execute.getEntity());
			JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
			String state = jo.get(elem).getAsString();
			if(state.equals("FULFILLED")) {
				return true;
			}
			Thread.sleep(3000);
			return false;
		} else {
			throw new Exception(RT_BT_REP_002.class.getName() + " - API Exception callAPIpurecloudGETcustom status code " + execute.getStatusLine().getStatusCode());
		}
		}
	}

	/**
	 * Returns the array named elem, or an empty array when it is absent. It also stores the
	 * response cursor in the cursor field, clearing it when the response has none; getData's
	 * paging loop stops on that side effect. Only status 200 is accepted.
	 */
	private JsonArray callAPIpurecloudGETcustom2(String url, String token, String elem) throws IOException, Exception {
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
			JsonElement cursorTemp = jo.get("cursor");
			if(cursorTemp != null) {
				cursor = cursorTemp.getAsString();
			} else {
				cursor = "";
			}
			
			result = jo.getAsJsonArray(elem);
			if (result == null) {
				return new JsonArray();
			}
			return result;
		} else {
			throw new Exception(RT_BT_REP_002.class.getName() + " - API Exception callAPIpurecloudGETcustom2 status code " + execute.getStatusLine().getStatusCode());
		}
		}
	}
	
	/**
	 * Posts the JSON body and returns the array named elem, or an empty one when the field is
	 * missing; any status other than 200 throws.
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
			if (result == null) {
				return new JsonArray();
			}
			return result;
		} else {
			throw new Exception(RT_BT_REP_002.class.getName() + " - API Exception callAPIpurecloudPOST status code " + execute.getStatusLine().getStatusCode());
		}
		}
	}

	/**
	 * Posts the JSON body and returns the field named elem as a string, which getData uses to read
	 * the job id; 200 and 202 are accepted, and anything else throws.
	 */
	private String callAPIpurecloudPOSTcustom(String url, String token, String body, String elem) throws IOException, Exception {
		String result = "";
		String urlBase = "https://api.mypurecloud.ie/";
				
		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
		HttpPost request = new HttpPost(urlBase + url);
		request.addHeader("Content-Type", "application/json");
		request.addHeader("Authorization", "Bearer " + token);
		request.setEntity(new StringEntity(body));
		HttpResponse execute = client.execute(request);

		if (execute.getStatusLine().getStatusCode() == 200 || execute.getStatusLine().getStatusCode() == 202) {
			String responseStr = EntityUtils.toString(execute.getEntity());
			JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
			result = jo.get(elem).getAsString();
			return result;
		} else {
			throw new Exception(RT_BT_REP_002.class.getName() + " - API Exception callAPIpurecloudPOSTcustom status code " + execute.getStatusLine().getStatusCode());
		}
		}
	}

	/**
	 * Builds the job query by string concatenation: the interval from getFormattedInterval, newest
	 * first by conversationStart, and one or-group of segment predicates matching the flow outcome
	 * id, the OUTBOUND-INVALID-PHONE-NUMBER wrap-up code and each campaign id.
	 */
	private String getBody(List<String> campaignList) {
		
		String outboundCampaignId = ""; 
		
		for(int i=0; i<campaignList.size();i++) {
			outboundCampaignId += "{   \"type\": \"dimension\",   \"dimension\": \"outboundCampaignId\",   \"operator\": \"matches\",   \"value\": \"" + campaignList.get(i) + "\"   } ";
			// A comma follows every campaign predicate except the last, so three ids give a, b, c
			// and a single id gives no comma.
			if(campaignList.size() > 1 && i != campaignList.size()-1) {
				outboundCampaignId += ", ";
			} 
		}

		return "{  \"interval\": \"" + getFormattedInterval() + "\",  \"order\": \"desc\",  \"orderBy\": \"conversationStart\",  "
			+ "\"segmentFilters\": [    {      \"type\": \"or\",      \"predicates\": [        {          \"type\": \"dimension\",          "
			+ "\"dimension\": \"flowOutcomeId\",          \"operator\": \"matches\",          "
			+ "\"value\": \"" + servizioClientiCartaBCC_CMB + "\"        },        {          \"type\": \"dimension\",          \"dimension\": \"wrapUpCode\",          "
			+ "\"operator\": \"matches\",          \"value\": \"OUTBOUND-INVALID-PHONE-NUMBER\"        },"
			+ outboundCampaignId
			+ "      ]    }  ]}";
	}


	/**
	 * Formats start/end with a literal Z in the JVM default zone, after moving the local day
	 * bounds back by Utils.getTimeZoneDiff() hours. It reads the step and dt fields set by
	 * getData.
	 */
	public String getFormattedInterval() {
		String formattedInterval = null;
		 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		 DateTime startDate = IntervalBoundariesStatica.getStartOfDay(dt).minusHours(Utils.getTimeZoneDiff());
		 DateTime endDate = IntervalBoundariesStatica.getEndOfDay(dt).minusHours(Utils.getTimeZoneDiff());
		
		// For P1D the window runs from the start of dt minus 4 days to the end of dt minus 2 days;
		// for example, with dt on day 10 it spans days 6 through 8. Any other step covers dt's own
		// day.
		if(this.step.equals(GranularitySteps.P1D)) {
			startDate = IntervalBoundariesStatica.getStartOfDay(dt.minusDays(4)).minusHours(Utils.getTimeZoneDiff());
			endDate = IntervalBoundariesStatica.getEndOfDay(dt.minusDays(2)).minusHours(Utils.getTimeZoneDiff());
		}
		 
		formattedInterval = sdf.format(new Date(startDate.getMillis())).concat("/".concat(sdf.format(new Date(endDate.getMillis()))));
		return formattedInterval;
	}
	
}
