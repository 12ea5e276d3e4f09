/*
 * Builds a report table of IVR and queue counters for one fixed queue id, grouped by conversation
 * start time. getData stores step and dt in fields, fetches active queue names for the division,
 * then pages through the conversation-details query built by getBody from getFormattedInterval.
 * Each conversation's acd, agent and ivr sessions add metric counts to the row for its (queue id,
 * bucket) pair. A session that ended with a peer disconnect inside one named flow adds to
 * abnFuoriOrario. A row is kept for every conversation that parses, whatever its counts.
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

public class HT_MON_REP_008 {


	/**
	 * Set by getData and read by getFormattedInterval through getBody, so both must be assigned
	 * before the first page body is built; step also picks the bucket size per conversation.
	 */
	private GranularitySteps step;
	private DateTime dt;

	/**
	 * Returns an empty table when the division has no active queues. JSON or IO errors are
	 * printed and thrown on. A non-200 on the queue call propagates.
	 */
	public HT_MON_REP_008_Table getData(String tenant, String token, GranularitySteps step, DateTime dt) throws ClientNotAuthException, IOException, ApiException, ParseException, Exception{

		this.step = step;
		this.dt = dt;

		HT_MON_REP_008_Table table = new HT_MON_REP_008_Table();
		// queuesId only decides whether to go on; queuesMap maps each id to its name with every
		// "MON - " occurrence removed.
		List<String> queuesId = new ArrayList<String>();
		Map<String, String> queuesMap = new HashMap<String, String>();

		String api = null;
		JsonArray code = null;
		JsonArray results = null;
		int pageNumber = 1;
		String id = null;
		String name = null;
		
		try {

			// Recupero le code attive della divisione
			api = "api/v2/routing/queues?pageSize=1000&pageNumber=1&active=true&divisionId="+tenant;
			// Only the first page of up to 1000 queues is read. A missing entities key gives an
			// empty array, which ends getData with an empty table.
			code = callAPIpurecloudGET(api, token, "entities");
			for(JsonElement e1 : checkIfNull(code)) {
				id = e1.getAsJsonObject().get("id").getAsString();
				name = e1.getAsJsonObject().get("name").getAsString();
				queuesId.add(id);
				queuesMap.put(id, name.replace("MON - ", ""));
			}	
			
			if(queuesId.isEmpty()) {
				return new HT_MON_REP_008_Table();
			}
			
			// chiamo l'api di recupero conversation dettaglio
			api = "api/v2/analytics/conversations/details/query";
			
			// Pages run from 1 upward, 100 conversations each, until an empty conversations array
			// comes back or a call throws. For example, 150 matching conversations take pages 1
			// and 2 and stop on page 3.
			do{
				try {
					String body = getBody(pageNumber);
					results = callAPIpurecloudPOST(api, token, body,  "conversations");
				} catch (Exception e) {
					// in caso di errore passo l'eccezione al chiamante
					throw e;
				}
				if(results!=null && results.size()==0) {
					break;
				}
				// An exception on one conversation, such as a missing field, a short start string
				// or a flow without flowName, goes to the catch below and drops only that
				// conversation.
				for(JsonElement res : checkIfNull(results)){
					
					try {

						HT_MON_REP_008_Row row = new HT_MON_REP_008_Row();
						
						// A missing conversationEnd makes the getAsString call on it throw, which
						// sends the conversation to the catch below.
						String conversationStart = res.getAsJsonObject().get("conversationStart").getAsString();
						// scarto le conversazioni senza conversationEnd
						res.getAsJsonObject().get("conversationEnd").getAsString();
						//Creo la data di inizio conversazione
						Date start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(conversationStart.substring(0, 19).replaceAll("T", " "));
						//Creo la data di inizio di ciascuna mezz'ora
						DateTime dtTmp =  IntervalBoundariesStatica.getStartOfHalfH(new DateTime(start.getTime()).plusHours(Utils.getTimeZoneDiff()));
						// The start is cut to 19 characters and parsed in the JVM default time
						// zone, shifted forward by Utils.getTimeZoneDiff() hours to undo the shift
						// in getFormattedInterval, then passed to getStartOfHalfH, or to
						// getStartOfDay under P1D.
						if(step.equals(GranularitySteps.P1D))
							dtTmp =  IntervalBoundariesStatica.getStartOfDay(new DateTime(start.getTime()).plusHours(Utils.getTimeZoneDiff()));
						//Timestamp di riferimento della riga
						Timestamp tsStart = new Timestamp(dtTmp.getMillis());

						// All conversations are booked to this one id; its name is null if the id
						// is not among the active queues.
						String queueId = "0e9be847-bc05-42e5-a4e1-68689bdd626a";
						row.setId(queueId);
						row.setName(queuesMap.get(queueId));
						row.setTimeref(tsStart);
						
						// Reuses the table row with the same id and bucket timestamp so counts
						// accumulate; the scan is linear in the table size.
						for(HT_MON_REP_008_Row r : table) {
							if(r.getId().equals(row.getId()) && r.getTimeref().equals(row.getTimeref())) {
								row = r;
								break;
							}
						}
						
						JsonArray participants = res.getAsJsonObject().getAsJsonArray("participants");
						for(JsonElement participant : checkIfNull(participants)) {

							// considero solo i partecipanti ivr, acd e agent
							String purpose = participant.getAsJsonObject().get("purpose").getAsString();
							if(purpose.equals("ivr") || purpose.equals("acd") || purpose.equals("agent")) {

								JsonArray sessions = participant.getAsJsonObject().getAsJsonArray("sessions");
								for(JsonElement session : checkIfNull(sessions)) {
									// Reset for each session, so a peer disconnect in one session
									// cannot mark another; any one segment with disconnectType
									// peer sets it.
									boolean checkAbnFuoriOrario = false;
									JsonArray segments = session.getAsJsonObject().getAsJsonArray("segments");
									for(JsonElement segment : checkIfNull(segments)) {
										JsonElement disconnectType = segment.getAsJsonObject().get("disconnectType");
										if(disconnectType!=null && disconnectType.getAsString().equals("peer")) {
											checkAbnFuoriOrario = true;
										}
									}
									
									JsonArray metrics = session.getAsJsonObject().getAsJsonArray("metrics");
									for(JsonElement metric : checkIfNull(metrics)) {

										// Counters grow by one per matching metric entry: an ivr
										// session and an acd session that each report tIvr add 2
										// to entrate.
										switch (metric.getAsJsonObject().get("name").getAsString()) {
											case "tIvr":
												row.setEntrate(row.getEntrate()+1);
												break;
											case "nOffered":
												row.setOfferte(row.getOfferte()+1);
												break;
											case "tAnswered":
												row.setGestite(row.getGestite()+1);
												// The bound is included: a value of 20000 counts as
												// under20, and 20001 counts as over20.
												if(metric.getAsJsonObject().get("value").getAsInt()<=20000)
													row.setGestiteUnder20(row.getGestiteUnder20()+1);
												else
													row.setGestiteOver20(row.getGestiteOver20()+1);
												break;
											case "tAbandon":
												row.setAbnInOrario(row.getAbnInOrario()+1);
												break;
											default:
												break;
										}
									}
									
									// A flow object must carry flowName, or the getAsString call
									// throws and the whole conversation is dropped. abnFuoriOrario
									// grows only when the session's flag is set and the flow name
									// equals the fixed name exactly.
									JsonObject flow = session.getAsJsonObject().getAsJsonObject("flow");
									if(flow!=null) {
										String flowName = flow.get("flowName").getAsString();
										if(checkAbnFuoriOrario && flowName.equals("CASH ADVANCE - ORARIO DI CHIUSURA")) {
											row.setAbnFuoriOrario(row.getAbnFuoriOrario()+1);
										}
									}
								}
							}
						}
						// There is no count check, so a conversation that matched no metric still
						// adds a row. The contains test stops a row found by the lookup above from
						// being added a second time.
						if(row.getId()!=null  && !table.contains(row)) {
							table.add(row);
						}
					} catch (Exception e) {
						continue;
					}
				}
				pageNumber++; 
			}while(true);
		}catch(JsonSyntaxException | IOException | org.apache.http.ParseException e) {
			// Only these three types are printed; a plain Exception, as thrown for a non-200
			// status, leaves getData without reaching this handler.
			System.err.println(e.getMessage());
			throw e;
		}

		return table;

	}

	/**
	 * Lets the for-each loops treat an absent JSON array as empty.
	 */
	private JsonArray checkIfNull(JsonArray arr) {
		if(arr==null) {
			return new JsonArray();
		}
		return arr;
	}

	/**
	 * Returns 0 for a zero divisor: divide(7, 2) is 3.5 and divide(7, 0) is 0.
	 */
	private float divide(float a, int b) {
		if (b==0)
			return (float) 0;
		else
			return a/b;
	}

	/**
	 * Builds a client per call and closes it in finally. A 200 returns the array under elem, or an
	 * empty one if absent. Any other status consumes the response entity, then throws a plain
	 * Exception carrying the status code.
	 */
	private JsonArray callAPIpurecloudGET(String url, String token,  String elem) throws IOException, Exception{
		JsonArray result = new JsonArray();
		String urlBase =  "https://api.mypurecloud.ie/";

		CloseableHttpClient client = HttpClientBuilder.create().build();
		try {
			HttpGet request = new HttpGet(urlBase + url);
			request.setHeader("Content-Type", "application/json");
			request.setHeader("Authorization", "Bearer "+ token);
			HttpResponse execute = client.execute(request);
			if(execute.getStatusLine().getStatusCode()==200) {
				String responseStr = EntityUtils.toString(execute.getEntity());
				JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
				result = jo.getAsJsonArray(elem);
				if(result==null)
					return new JsonArray();
				return result;
			}
			EntityUtils.consume(execute.getEntity());
			throw new Exception(RT_BT_REP_002.class.getName() + " - API Exception callAPIpurecloudGET status code " + execute.getStatusLine().getStatusCode());
		} finally {
			client.close();
		}
	}

	/**
	 * Works like the GET helper but posts body as the entity; getData's paging stops on the empty
	 * array this returns.
	 */
	private JsonArray callAPIpurecloudPOST(String url, String token, String body, String elem) throws IOException, Exception{
		JsonArray result = new JsonArray();
		String urlBase =  "https://api.mypurecloud.ie/";

		CloseableHttpClient client = HttpClientBuilder.create().build();
		try {
			HttpPost request = new HttpPost(urlBase + url);
			request.addHeader("Content-Type", "application/json");
			request.addHeader("Authorization", "Bearer "+ token);
			request.setEntity(new StringEntity(body));
			HttpResponse execute = client.execute(request);
			if(execute.getStatusLine().getStatusCode()==200) {
				String responseStr = EntityUtils.toString(execute.getEntity());
				JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
				result = jo.getAsJsonArray(elem);
				if(result==null)
					return new JsonArray();
				return result;
			}
			EntityUtils.consume(execute.getEntity());
			throw new Exception(RT_BT_REP_002.class.getName() + " - API Exception callAPIpurecloudPOST status code " + execute.getStatusLine().getStatusCode());
		} finally {
			client.close();
		}
	}

	/**
	 * Same page request for every call except pageNumber: the query window, ascending
	 * conversationStart order and a single dnis predicate.
	 */
	private String getBody(int pageNumber) {
		return "{ \"interval\": \""+getFormattedInterval()+"\", \"order\": \"asc\", \"orderBy\": \"conversationStart\", "
				+ "\"paging\": {  \"pageSize\": 100,  \"pageNumber\": "+pageNumber+" }, "
						+ "\"segmentFilters\": [  {   \"type\": \"or\",   \"predicates\": [    {     \"type\": \"dimension\",     \"dimension\": \"dnis\",     \"operator\": \"matches\",     \"value\": \"tel:+390600000003\"    }   ]  } ]"
						+ "}";
	}

	/**
	 * Builds the "start/end" window from the getStartOfDay and getEndOfDay bounds of dt, or the
	 * month bounds under P1D, each shifted back by Utils.getTimeZoneDiff() hours. It reads step
	 * and dt, so getData must set them first. The literal Z is written although formatting uses
	 * the JVM default zone.
	 */
	public String getFormattedInterval() {

		String formattedInterval = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		DateTime startDate, endDate;

		startDate = IntervalBoundariesStatica.getStartOfDay(dt).minusHours(Utils.getTimeZoneDiff());
		endDate = IntervalBoundariesStatica.getEndOfDay(dt).minusHours(Utils.getTimeZoneDiff());	
		if(step.equals(GranularitySteps.P1D)) {
			startDate = IntervalBoundariesStatica.getStartOfMonth(dt).minusHours(Utils.getTimeZoneDiff());
			endDate = IntervalBoundariesStatica.getEndOfMonth(dt).minusHours(Utils.getTimeZoneDiff());
		}

		formattedInterval = sdf.format(new Date(startDate.getMillis())).concat("/"+sdf.format(new Date(endDate.getMillis()))); 

		return formattedInterval;

	}

}
