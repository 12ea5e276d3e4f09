/*
 * Builds a report table of call counters per flow outcome and time slot from the cloud platform's
 * REST API. getData first makes one GET for flow outcomes that match a name filter, keeping each
 * id with its description, and returns an empty table if none match. It then pages through the
 * conversation details query by POST, using a body from getBody and getFormattedInterval, and
 * folds each ended conversation's ivr, acd and agent sessions into rows. A final pass over the
 * table derives the total counters. getData sets the dt and step fields, which
 * getFormattedInterval reads, so they must be set before any body is built.
 */
package com.obdelia.purecloud.monetica.analisi;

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
import java.util.Arrays;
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

public class HT_MON_REP_003 {

	private final List<String> DNIS = Arrays.asList("tel:+390600000001", "tel:+390600000002", "tel:+390600000003", "tel:+390600000004", "tel:+390600000005", "tel:+390600000006");
			
	/**
	 * Set at the start of each getData call and read by getFormattedInterval when a page body is
	 * built, so an instance holds the state of the last query.
	 */
	private DateTime dt;
	private GranularitySteps step;

	/**
	 * HTTP, status and JSON errors on the outcome or page requests reach the caller, while an
	 * error inside one conversation drops only that conversation.
	 */
	public HT_MON_REP_003_Table getData(String tenant, String token, GranularitySteps step, DateTime dt)
			throws ClientNotAuthException, IOException, ApiException, ParseException, Exception {
		
		this.step = step;
		this.dt = dt;
		
		HT_MON_REP_003_Table table = new HT_MON_REP_003_Table();

		List<String> outcomeIds = new ArrayList<String>();
		Map<String, String> outcomeMaps = new HashMap<String, String>();

		try {
			// A single request of up to 1000 outcomes; only ids returned here can give a row its
			// id.
			String api = "api/v2/flows/outcomes?pageSize=1000&nameOrDescription=Servizio%20Clienti%20Carta%20BCC";
			JsonArray code = callAPIpurecloudGET(api, token, "entities");
			
			for (JsonElement e1 : checkIfNull(code)) {
			
				String id = e1.getAsJsonObject().get("id").getAsString();
				String description = e1.getAsJsonObject().get("description").getAsString();
				outcomeIds.add(id);
				outcomeMaps.put(id, description);
			}
					
			// Without known outcome ids no row could get an id, and rows without one are never
			// added.
			if (outcomeIds.isEmpty()) return new HT_MON_REP_003_Table();
			
			api = "api/v2/analytics/conversations/details/query";
			int pageNumber = 1;
			
			// Paging stops on an empty page. Any exception from a page, such as a non-200 status,
			// is passed on to the caller.
			while (true) {
				try {
				
					String body = getBody(pageNumber);
					JsonArray results = callAPIpurecloudPOST(api, token, body, "conversations");
					
					// The POST helper returns an empty array rather than null when the member is
					// missing, so a page without conversations ends the loop.
					if (results!=null && results.size() == 0) break;
					for (JsonElement res : checkIfNull(results)) {
						try {

							HT_MON_REP_003_Row row = new HT_MON_REP_003_Row();
							// Holds the value of the marked outcome for the whole conversation,
							// since the outcome loop below resets the row's own copy on each
							// outcome.
							String rispostaIVR = "";
							
							String conversationStart = res.getAsJsonObject().get("conversationStart").getAsString();
							// Conversations without an end are skipped (throws and falls into the catch)
							res.getAsJsonObject().get("conversationEnd").getAsString();
	
							SimpleDateFormat frm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							// Only the first 19 characters are parsed, so milliseconds and any
							// zone suffix are dropped and the text is read in the JVM default time
							// zone.
							java.util.Date start = frm.parse(conversationStart.substring(0, 19).replaceAll("T", " "));

							// The start is shifted by Utils.getTimeZoneDiff() hours, the opposite
							// of the shift applied to the query interval, then cut to the start of
							// its half hour, or to the start of its day for P1D.
							DateTime dtTmp = IntervalBoundariesStatica.getStartOfHalfH(new DateTime(start.getTime())
									.plusHours(Utils.getTimeZoneDiff()));
							
				            if(step.equals(GranularitySteps.P1D)) {
				            	dtTmp = IntervalBoundariesStatica.getStartOfDay(new DateTime(start.getTime())
										.plusHours(Utils.getTimeZoneDiff()));
				            }
							
							Timestamp tsStart = new Timestamp(dtTmp.getMillis());
							row.setTimeref(tsStart);

							JsonArray participants = res.getAsJsonObject().getAsJsonArray("participants");
							for (JsonElement participant : checkIfNull(participants)) {

								String purpose = participant.getAsJsonObject().get("purpose").getAsString();

								// Other participant purposes add nothing to any counter.
								if (!purpose.equals("ivr") && !purpose.equals("acd") && !purpose.equals("agent"))
									continue;

								JsonArray sessions = participant.getAsJsonObject().getAsJsonArray("sessions");
								for (JsonElement session : checkIfNull(sessions)) {

									// True when any segment of this session ended with
									// disconnectType peer; used below together with the flow name.
									boolean checkAbnFuoriOrario = false; 
									JsonArray segments = session.getAsJsonObject().getAsJsonArray("segments");
									for (JsonElement segment : checkIfNull(segments)) {
										
										JsonElement disconnectType = segment.getAsJsonObject().get("disconnectType");

										if (disconnectType == null)
											continue;									

										if (disconnectType.getAsString().equals("peer"))
											checkAbnFuoriOrario = true;
									}
									
									JsonArray metrics = session.getAsJsonObject().getAsJsonArray("metrics");
									for (JsonElement metric : checkIfNull(metrics)) {	
										
										// tAnswered counts one handled call and splits it at
										// 30000, so a value of 30000 counts under 30 and 30001
										// over 30.
										switch (metric.getAsJsonObject().get("name").getAsString()) {
											case "tAnswered":
												row.setGestiteOpr(row.getGestiteOpr()+1);
												
												if(metric.getAsJsonObject().get("value").getAsInt()<=30000) {
													row.setGestiteUnder30(row.getGestiteUnder30()+1);
												} else {
													row.setGestiteOver30(row.getGestiteOver30()+1);
												}
												
												break;
											case "tAbandon":
												// Counts only when the row in hand already carries
												// SUCCESS from an outcome read in an earlier
												// session, since metrics are read before this
												// session's flow; while the value is still null the
												// call throws and the catch below drops the
												// conversation.
												if(!row.getFlowOutcomeValue().equals("SUCCESS"))
													break;
												
												row.setAbnInOrario(row.getAbnInOrario()+1);

												// A value of 5000 counts as under 5 and 5001 does
												// not.
												if(metric.getAsJsonObject().get("value").getAsInt()<=5000) { 
													row.setAbnUnder5(row.getAbnUnder5()+1);														
												}													

												break;
										}
									}

									// A session without a flow gives no outcome and no
									// out-of-hours count.
									JsonObject flow = session.getAsJsonObject().getAsJsonObject("flow");
									
									if (flow == null)
										continue;															

									String flowName = flow.get("flowName").getAsString();

									JsonArray outcomes = flow.getAsJsonObject().getAsJsonArray("outcomes");
									for (JsonElement outcome : checkIfNull(outcomes)) {
										
										row.setRispostaIVR("");
										
										String flowOutcomeId = outcome.getAsJsonObject().get("flowOutcomeId")
												.getAsString();
										String flowOutcomeValue = outcome.getAsJsonObject().get("flowOutcomeValue")
												.getAsString();

										// Rows are keyed by outcome id, outcome value and time
										// slot, so conversations in the same slot with the same
										// outcome add to one row.
										if (outcomeMaps.containsKey(flowOutcomeId)) {
											
											// A row already in the table keeps its id; a further
											// outcome starts from a new row in the same slot.
											if (table.contains(row)) {
												HT_MON_REP_003_Row fresh = new HT_MON_REP_003_Row();
												fresh.setTimeref(row.getTimeref());
												row = fresh;
											}
											
											row.setFlowOutcomeValue("");
											
											row.setId(flowOutcomeId);
											row.setName(outcomeMaps.get(flowOutcomeId));
											
											// Reuse the existing row for the same outcome, value and time slot
											for(HT_MON_REP_003_Row r : table) {
												if(r.getId().equals((row.getId())) && r.getTimeref().equals(row.getTimeref())
														&& r.getFlowOutcomeValue().equals(flowOutcomeValue)) {
													// Counters gathered on the row in hand move into the
													// stored row, and row then points at the stored row
													// so later counts land there.
													addCounters(r, row);
													row=r;
													break;
												}
											}
									
											row.setFlowOutcomeValue(flowOutcomeValue);

											row.setRispostaIVR("");
										}
										
										// The value of this one outcome id is taken as the IVR
										// answer used for the FAILURE split below.
										if(flowOutcomeId.equals("3f59c2ae-0ac5-47de-bba1-c30aa55cef2f")) {
											row.setRispostaIVR(flowOutcomeValue);
											rispostaIVR = flowOutcomeValue;
										}										
									}
									
									// Counted on the row of the conversation's outcome and time slot.
									if(checkAbnFuoriOrario && flowName.contains("ORARIO DI CHIUSURA")) {
										row.setAbnFuoriOrario(row.getAbnFuoriOrario()+1);
									}
									
								}
								
							}
							
							// Restores the IVR answer kept for the conversation, since each
							// outcome loop cleared the row's copy.
							row.setRispostaIVR(rispostaIVR);
							// On a FAILURE row an IVR answer of SUCCESS counts as handled by the
							// IVR, and any other value, including an empty one, counts as
							// abandoned in the IVR.
							if(row.getFlowOutcomeValue().equals("FAILURE")) {
								if(row.getRispostaIVR().equals("SUCCESS")) {
									row.setGestiteIVR(row.getGestiteIVR()+1);
								} else {
									row.setAbbandonateIVR(row.getAbbandonateIVR()+1);
								}
							}

							// Rows that never matched a known outcome have a null id and are
							// dropped; contains compares rows by reference, because the row class
							// does not override equals.
							if (row.getId()!=null && !table.contains(row)) {
								table.add(row);
							}
						} catch (Exception e) {
						}
					}
					
					pageNumber+=1;
					
				} catch (Exception e1) {
					throw e1;
				}
			}
			
		} catch (JsonSyntaxException | IOException | org.apache.http.ParseException e) {
			// Only these types are logged here, while a non-200 status, thrown as a plain
			// Exception, reaches the caller without a log line.
			System.err.println(e.getMessage());
			throw e;
		}
		
		// For example, a FAILURE row with gestiteIVR 2 and abbandonateIVR 1 gets ricevute 3, and
		// any other row with gestiteIVR 0, gestiteOpr 4 and abnInOrario 1 gets ricevute 5.
		for(HT_MON_REP_003_Row r : table) {
			
			if(r.getFlowOutcomeValue().equals("FAILURE")) {
				r.setRicevute(r.getGestiteIVR() + r.getAbbandonateIVR());
			} else {
				r.setRicevute(r.getGestiteIVR() + r.getGestiteOpr() + r.getAbnInOrario());
			}
			
			// Must run after ricevute is set, or abandons in the IVR would count twice in rows
			// other than FAILURE.
			r.setAbnInOrario(r.getAbnInOrario() + r.getAbbandonateIVR());
			
			r.setGestite(r.getGestiteIVR() + r.getGestiteOpr());
		}
		
		return table;
	}

	/**
	 * Adds the counters gathered on a row before its outcome was known to the stored row.
	 */
	private void addCounters(HT_MON_REP_003_Row to, HT_MON_REP_003_Row from) {
		// gestiteIVR and abbandonateIVR are not carried over, because they are only counted after
		// the merge on the stored row, and the totals are set in the final pass.
		to.setGestiteOpr(to.getGestiteOpr() + from.getGestiteOpr());
		to.setGestiteUnder30(to.getGestiteUnder30() + from.getGestiteUnder30());
		to.setGestiteOver30(to.getGestiteOver30() + from.getGestiteOver30());
		to.setAbnInOrario(to.getAbnInOrario() + from.getAbnInOrario());
		to.setAbnUnder5(to.getAbnUnder5() + from.getAbnUnder5());
		to.setAbnFuoriOrario(to.getAbnFuoriOrario() + from.getAbnFuoriOrario());
	}

	/**
	 * Lets the loops run over arrays that are missing from the JSON as if they were empty.
	 */
	private JsonArray checkIfNull(JsonArray arr) {

		if (arr == null)
			return new JsonArray();
		return arr;
	}

	/**
	 * Builds a new client for each call and closes it in finally, also when it throws. On status
	 * 200 it returns the named array member, or an empty array when the member is missing, and any
	 * other status throws with the code in the message.
	 */
	private JsonArray callAPIpurecloudGET(String url, String token, String elem) throws IOException, Exception {

		JsonArray result = new JsonArray();
		String urlBase = "https://api.mypurecloud.ie/";
			
		CloseableHttpClient client = HttpClientBuilder.create().build();

		try {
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
			} else {

				throw new Exception(RT_SIN_REP_010.class.getName() + " - API Exception callAPIpurecloudGET status code "
						+ execute.getStatusLine().getStatusCode());
			}
		} finally {
			client.close();
		}
	}

	/**
	 * Works like the GET helper, sending the body as the request entity.
	 */
	private JsonArray callAPIpurecloudPOST(String url, String token, String body, String elem) throws IOException, Exception {

		JsonArray result = new JsonArray();
		String urlBase = "https://api.mypurecloud.ie/";
				
		CloseableHttpClient client = HttpClientBuilder.create().build();

		try {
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

			} else {
				throw new Exception(RT_SIN_REP_010.class.getName() + " - API Exception callAPIpurecloudPOST status code "
						+ execute.getStatusLine().getStatusCode());
			}
		} finally {
			client.close();
		}

	}

	/**
	 * Asks for pages of 100 conversations, newest start first, within the interval from
	 * getFormattedInterval and whose segments match any one of the dnis or transfer target
	 * predicates.
	 */
	private String getBody(int pageNumber) {
		return "{ \"interval\": \"" + getFormattedInterval() + "\", \"order\": "
				+ "\"desc\", \"orderBy\": \"conversationStart\", \"paging\": {  \"pageSize\": 100,  \"pageNumber\": "
				+ pageNumber + " }, \"segmentFilters\": [  {   \"type\": \"or\",   \"predicates\": [    {     \"type\": "
				+ "\"dimension\",     \"dimension\": \"dnis\",     \"operator\": \"matches\",     \"value\": \"tel:+390600000001\""
				+ "    },    {     \"type\": \"dimension\",     \"dimension\": \"transferTargetAddress\",     \"operator\": \"matches\",     \"value\": \"+390600000001\""
				+ "    },    {     \"type\": \"dimension\",     \"dimension\": \"transferTargetAddress\",     \"operator\": \"matches\",     \"value\": \"+390600000002\" "
				+ "   },    {     \"type\": \"dimension\",     \"dimension\": \"dnis\",     \"operator\": \"matches\","
				+ "     \"value\": \"tel:+390600000002\"    }   ]  } ]}";
	}

	/**
	 * Returns start and end of dt's day, each moved back by Utils.getTimeZoneDiff() hours and
	 * joined by a slash. With a diff of 2, midnight becomes 22:00 of the day before. Both are
	 * formatted in the JVM default zone with a literal Z appended.
	 */
	public String getFormattedInterval() {

		String formattedInterval = null;

      	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

      	DateTime startDate = IntervalBoundariesStatica.getStartOfDay(dt).minusHours(Utils.getTimeZoneDiff());
		DateTime endDate = IntervalBoundariesStatica.getEndOfDay(dt).minusHours(Utils.getTimeZoneDiff());
		                     
        // Daily granularity also queries the three days before, with rows then grouped by day.
        if(step.equals(GranularitySteps.P1D)) {
			startDate = startDate.minusDays(3);
        }
        
		formattedInterval = sdf.format(new Date(startDate.getMillis()))
				.concat("/".concat(sdf.format(new Date(endDate.getMillis()))));

		return formattedInterval;
	}

}
