/*
 * Builds a report table of call counters for one fixed queue id, grouped by conversation start
 * time. getData stores step and dt in fields and fetches the division's active queues to get their
 * names. It then pages through the conversation-details query, whose body getBody builds from
 * getFormattedInterval and those fields. Each conversation finds or creates the row for its (queue
 * id, time bucket) pair and adds metric counts from its acd, agent and ivr sessions. Conversations
 * sent to an external number, or that fail to parse, add nothing. The two HTTP helpers return the
 * named array of a 200 response and throw on any other status.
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

public class HT_MON_REP_007 {

	/**
	 * Set by getData and read by getFormattedInterval through getBody, so getData has to assign
	 * both before it builds the first page request; step also chooses the bucket size for each
	 * conversation.
	 */
	private GranularitySteps step;
	private DateTime dt;

	/**
	 * Returns an empty table when the division has no active queues. JSON or IO errors are
	 * printed and thrown on. A non-200 on the queue call propagates.
	 */
	public HT_MON_REP_007_Table getData(String tenant, String token, GranularitySteps step, DateTime dt) throws ClientNotAuthException, IOException, ApiException, ParseException, Exception{

		this.step = step;
		this.dt = dt;

		HT_MON_REP_007_Table table = new HT_MON_REP_007_Table();
		// queuesId only serves the emptiness check below. queuesMap maps each active queue id to
		// its name with every "MON - " occurrence removed, so "MON - Cards" becomes "Cards".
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
			// Only the first page of up to 1000 queues is requested. A response without entities
			// yields an empty array, which ends getData with an empty table.
			code = callAPIpurecloudGET(api, token, "entities");
			for(JsonElement e1 : checkIfNull(code)) {
				id = e1.getAsJsonObject().get("id").getAsString();
				name = e1.getAsJsonObject().get("name").getAsString();
				queuesId.add(id);
				queuesMap.put(id, name.replace("MON - ", ""));
			}	
			
			if(queuesId.isEmpty()) {
				return new HT_MON_REP_007_Table();
			}
			
			// chiamo l'api di recupero conversation dettaglio
			api = "api/v2/analytics/conversations/details/query";
			
			// Pages are requested from 1 upward, 100 conversations each. The loop ends only on an
			// empty conversations array, which the POST helper also returns when the key is
			// absent, or on an exception. For example, 230 matching conversations take pages 1, 2
			// and 3, and the loop stops on the empty page 4.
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
				// Any exception while handling one conversation, such as a missing field or a
				// start string shorter than 19 characters, reaches the catch at the end of this
				// block and drops only that conversation.
				for(JsonElement res : checkIfNull(results)){
					
					try {
						
						boolean skipConversation = false;
						
						HT_MON_REP_007_Row row = new HT_MON_REP_007_Row();
						
						// If conversationEnd is absent, get returns null and the getAsString call
						// on it throws, so the catch below skips the conversation.
						String conversationStart = res.getAsJsonObject().get("conversationStart").getAsString();
						// scarto le conversazioni senza conversationEnd
						res.getAsJsonObject().get("conversationEnd").getAsString();
						//Creo la data di inizio conversazione
						Date start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(conversationStart.substring(0, 19).replaceAll("T", " "));
						//Creo la data di inizio di ciascuna mezz'ora
						DateTime dtTmp =  IntervalBoundariesStatica.getStartOfHalfH(new DateTime(start.getTime()).plusHours(Utils.getTimeZoneDiff()));
						// The start keeps its first 19 characters, date and time to the second
						// with T replaced by a space, so any fraction and zone suffix are dropped.
						// It is parsed in the JVM default time zone and shifted forward by
						// Utils.getTimeZoneDiff() hours, the reverse of the shift in
						// getFormattedInterval. The result goes to getStartOfHalfH, or to
						// getStartOfDay when step is P1D.
						if(step.equals(GranularitySteps.P1D))
							dtTmp =  IntervalBoundariesStatica.getStartOfDay(new DateTime(start.getTime()).plusHours(Utils.getTimeZoneDiff()));
						//Timestamp di riferimento della riga
						Timestamp tsStart = new Timestamp(dtTmp.getMillis());

						// Every counted conversation is booked to this one id, whichever queues
						// were fetched above; the row name is null if this id is not among the
						// active queues.
						String queueId = "c6db56f4-ecfa-4657-9e6d-68b3b2c1ae2d";
						row.setId(queueId);
						row.setName(queuesMap.get(queueId));
						row.setTimeref(tsStart);
						
						// Reuses a table row with the same id and bucket timestamp, so
						// conversations in one bucket add up on a single row. Otherwise the new
						// row stays outside the table until the add check below. The scan is
						// linear in the table size.
						for(HT_MON_REP_007_Row r : table) {
							if(r.getId().equals(row.getId()) && r.getTimeref().equals(row.getTimeref())) {
								row = r;
								break;
							}
						}
						
						JsonArray participants = res.getAsJsonObject().getAsJsonArray("participants");
						// Checked before any counting, so a transferred conversation adds nothing
						// even when it landed on a row already in the table.
						skipConversation = hasNumberTransfer(participants);
						for(JsonElement participant : checkIfNull(participants)) {
							
							// Set by hasNumberTransfer when a session was transferred to an external
							// number. The whole conversation is then kept out of the add below.
							if(skipConversation) {
								break;
							}

							// considero solo i partecipanti acd, agent e ivr
							String purpose = participant.getAsJsonObject().get("purpose").getAsString();
							if(purpose.equals("acd") || purpose.equals("agent") || purpose.equals("ivr")) {

								JsonArray sessions = participant.getAsJsonObject().getAsJsonArray("sessions");
								for(JsonElement session : checkIfNull(sessions)) {
									
									JsonArray metrics = session.getAsJsonObject().getAsJsonArray("metrics");
									for(JsonElement metric : checkIfNull(metrics)) {

										// Each counter grows by one per matching metric entry, not
										// per conversation: two acd sessions that both report
										// nOffered add 2 to offerte.
										switch (metric.getAsJsonObject().get("name").getAsString()) {
											case "nOffered":
												row.setOfferte(row.getOfferte()+1);
												break;
											case "tAnswered":
												row.setGestite(row.getGestite()+1);
												// The split includes the bound: a value of 30000
												// counts as under30, and 30001 counts as over30.
												if(metric.getAsJsonObject().get("value").getAsInt()<=30000)
													row.setGestiteUnder30(row.getGestiteUnder30()+1);
												else
													row.setGestiteOver30(row.getGestiteOver30()+1);
												break;
											case "tAbandon":
												row.setAbnInOrario(row.getAbnInOrario()+1);
												// Strictly below 10000: a value of 9999 counts in
												// abnUnder10, while 10000 counts only in
												// abnInOrario.
												if(metric.getAsJsonObject().get("value").getAsInt()<10000) {
													row.setAbnUnder10(row.getAbnUnder10()+1);
												}
												break;
											default:
												break;
										}
									}
								}
							}
						}
						// aggiungo alla tabella SE E SOLO SE:
						// viene offerta ALMENO UNA CHIAMATA
						// conversazione gestita totalmente nell'ambito del tenant
						if(row.getId()!=null && row.getOfferte()>0 && !skipConversation && !table.contains(row)) {
							// contains compares by identity because the row class does not
							// override equals, so this only stops a row taken from the table from
							// being added twice. A fresh row with no nOffered entry is never
							// added.
							table.add(row);
						}
					} catch (Exception e) {
						continue;
					}
				}
				pageNumber++; 
			}while(true);
		}catch(JsonSyntaxException | IOException | org.apache.http.ParseException e) {
			// Errors from the paging calls are thrown on inside the loop and pass by here too.
			System.err.println(e.getMessage());
			// Only these three types are printed; a plain Exception, as thrown for a non-200
			// status, leaves getData without reaching this handler.
			throw e;
		}


		// Rows are in the order in which each bucket was first added.
		return table;

	}

	/**
	 * Lets the for-each loops treat an absent JSON array as empty instead of throwing
	 * NullPointerException.
	 */
	private JsonArray checkIfNull(JsonArray arr) {
		if(arr==null) {
			return new JsonArray();
		}
		return arr;
	}

	/**
	 * Tells whether an acd, agent or ivr session was transferred to an external number.
	 */
	private boolean hasNumberTransfer(JsonArray participants) {
		// Returns on the first match. Sessions without a flow object or without transferType are
		// passed over. A participant without purpose throws, which makes getData drop the
		// conversation.
		for(JsonElement participant : checkIfNull(participants)) {
			String purpose = participant.getAsJsonObject().get("purpose").getAsString();
			if(purpose.equals("acd") || purpose.equals("agent") || purpose.equals("ivr")) {
				for(JsonElement session : checkIfNull(participant.getAsJsonObject().getAsJsonArray("sessions"))) {
					JsonObject flow = session.getAsJsonObject().getAsJsonObject("flow");
					if(flow!=null) {
						JsonElement transferType = flow.get("transferType");
						if(transferType!=null && transferType.getAsString().equals("NUMBER"))
							return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns 0 instead of dividing when b is 0: divide(5, 2) is 2.5 and divide(5, 0) is 0.
	 */
	private float divide(float a, int b) {
		if (b==0)
			return (float) 0;
		else
			return a/b;
	}

	/**
	 * Opens a new HTTP client per call, closed by try-with-resources on both return and throw. A
	 * 200 returns the array under elem, or an empty array if that key is absent; any other status
	 * throws a plain Exception carrying the status code.
	 */
	private JsonArray callAPIpurecloudGET(String url, String token,  String elem) throws IOException, Exception{
		JsonArray result = new JsonArray();
		String urlBase =  "https://api.mypurecloud.ie/";

		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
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
		throw new Exception(RT_BT_REP_002.class.getName() + " - API Exception callAPIpurecloudGET status code " + execute.getStatusLine().getStatusCode());
		}
	}

	/**
	 * Works like the GET helper but sends body as the request entity. The paging loop in getData
	 * relies on the empty-array return to stop.
	 */
	private JsonArray callAPIpurecloudPOST(String url, String token, String body, String elem) throws IOException, Exception{
		JsonArray result = new JsonArray();
		String urlBase =  "https://api.mypurecloud.ie/";

		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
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
		throw new Exception(RT_BT_REP_002.class.getName() + " - API Exception callAPIpurecloudPOST status code " + execute.getStatusLine().getStatusCode());
		}
	}

	/**
	 * Every page repeats the same interval, ascending conversationStart order and dnis filter, and
	 * changes only pageNumber. The two predicates are joined with or, so a match on either listed
	 * dnis qualifies.
	 */
	private String getBody(int pageNumber) {
		return "{ \"interval\": \""+getFormattedInterval()+"\", \"order\": \"asc\", \"orderBy\": \"conversationStart\", "
				+ "\"paging\": {  \"pageSize\": 100,  \"pageNumber\": "+pageNumber+" }, "
						+ "\"segmentFilters\": [  {   \"type\": \"or\",   \"predicates\": [    {     \"type\": \"dimension\",     \"dimension\": \"dnis\",     \"operator\": \"matches\",     \"value\": \"tel:+390600000001\"    },    {     \"type\": \"dimension\",     \"dimension\": \"dnis\",     \"operator\": \"matches\",     \"value\": \"tel:+390600000002\"    }   ]  } ]"
						+ "}";
	}

	/**
	 * Builds the "start/end" query window from the getStartOfDay and getEndOfDay bounds of dt, or
	 * the month bounds under P1D. Each bound is shifted back by Utils.getTimeZoneDiff() hours. It
	 * reads the step and dt fields, so getData must set them first. The pattern writes a literal Z
	 * but formats in the JVM default time zone.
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
