/*
 * Builds a table of recorded voice conversations for the queues of one division, read from the
 * PureCloud REST API over plain HTTP with Gson parsing. getData first reads the division's active
 * queues, then pages through all active users to map ids to names. It then pages through the
 * analytics conversation-details query, 100 conversations at a time, using a body from getBody
 * whose time window comes from getFormattedInterval. Each conversation with an agent becomes one
 * row holding callers, called parties, queue and timestamped wrap-up notes, and callback queue
 * names are then folded into three labels. The step and dt fields are written by getData and read
 * while the body is built, so getFormattedInterval depends on an earlier getData call on the same
 * instance.
 */
package com.obdelia.purecloud.monetica.recording;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mypurecloud.sdk.v2.ApiException;
import com.obdelia.purecloud.client.ClientNotAuthException;
import com.obdelia.purecloud.client.GranularitySteps;
import com.obdelia.purecloud.client.IntervalBoundariesStatica;
import com.obdelia.purecloud.client.Utils;

import java.io.IOException;
import java.sql.Timestamp;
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

public class MON_Recording {
	
	private final List<String> DNIS = Arrays.asList("tel:+390000000001", "tel:+390000000002",
			"tel:+390000000003", "tel:+390000000004", "tel:+390000000005", "tel:+390000000006");
	
	/**
	 * Written at the start of each getData call and read later through getBody by
	 * getFormattedInterval, so they always hold the arguments of the latest call.
	 */
	private GranularitySteps step;
	private DateTime dt;
	
	public MON_Recording_Table getData(String tenant, String token, GranularitySteps step, DateTime dt)
			throws ClientNotAuthException, IOException, ApiException, Exception {
		
		this.step = step;
		this.dt = dt;
		
		MON_Recording_Table result = new MON_Recording_Table();
		
		List<String> queuesId = new ArrayList<>();
		Map<String, String> queuesMap = new HashMap<String, String>();
		
		// A single page of up to 1000 active queues is read, with tenant appended as the division
		// id; names lose their "MON - " prefix before being used as display names.
		String api = "api/v2/routing/queues?pageSize=1000&pageNumber=1&active=true&divisionId=";
		JsonArray code = callAPIpurecloudGET(api + tenant, token, "entities");
		for(JsonElement e1 : checkIfNull(code)) {
			String id = e1.getAsJsonObject().get("id").getAsString();
			String name = e1.getAsJsonObject().get("name").getAsString();
			queuesId.add(id);
			queuesMap.put(id, name.replace("MON - ", ""));
		}
		
		// With no queues the body would carry an empty predicate list, so an empty table is
		// returned before any user or analytics call.
		if(queuesId.isEmpty()) {
			return result;
		}
		
		Map<String, String> usersMap = new HashMap<String, String>();
		
		String url = "api/v2/users?pageSize=1000&expand=routingStatus,presence&state=active";
		
		// All active users are mapped, 1000 a page. Any agent not found here is shown by raw
		// userId.
		JsonArray users = new JsonArray();
		for (int userPage = 1; ; userPage++) {
			JsonArray usersPage = callAPIpurecloudGET(url + "&pageNumber=" + userPage, token, "entities");
			if (usersPage == null || usersPage.size() == 0) break;
			users.addAll(usersPage);
		}
		
		for(JsonElement user : checkIfNull(users)) {
			String userId = user.getAsJsonObject().get("id").getAsString();
			String userName = user.getAsJsonObject().get("name").getAsString();
			usersMap.put(userId, userName);
		}
		
		url = "api/v2/analytics/conversations/details/query";
		
		// counError counts failures over all pages together and is never reset after a page
		// succeeds.
		int pageNumber = 1;
		int counError = 0;
		
		// A failed page is retried with the same page number. On the 22nd failure its exception
		// is passed on.
		while(true) {
			try {
				String body = getBody(pageNumber, queuesId);
				JsonArray results = callAPIpurecloudPOST(url, token, body, "conversations");
				// Paging stops only at the first empty page; until then pageNumber rises after
				// each page that succeeds.
				if(results != null && results.size() == 0) {
					break;
				}
				for(JsonElement res : checkIfNull(results)) {
					// An exception while reading one conversation, such as a missing field or an
					// unparsable date, drops only that conversation, and the page still counts as
					// read.
					try {
						MON_Recording_Row row = new MON_Recording_Row();
						
						row.setId(res.getAsJsonObject().get("conversationId").getAsString());
						
						String conversationStart = res.getAsJsonObject().get("conversationStart").getAsString();
						String originatingDirection = res.getAsJsonObject().get("originatingDirection").getAsString();
						JsonElement conversationEnd = res.getAsJsonObject().get("conversationEnd");
						
						// The API sends ISO instants ending in Z; removing T and Z lets this
						// pattern parse them, and getTimeZoneDiff hours are then added, so with a
						// diff of 2 a start of 08:00 UTC is stored as 10:00.
						Date start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(conversationStart.replaceAll("T", " ").replaceAll("Z", ""));
						row.setInizio(new Timestamp(new DateTime(start.getTime()).plusHours(Utils.getTimeZoneDiff()).getMillis()));
						
						// A conversation still in progress has no end, so fine stays unset.
						if(conversationEnd != null) {
							Date end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(conversationEnd.getAsString().replaceAll("T", " ").replaceAll("Z", ""));
							row.setFine(new Timestamp(new DateTime(end.getTime()).plusHours(Utils.getTimeZoneDiff()).getMillis()));
						}
						
						List<String> chiamanti = new ArrayList<>();
						List<String> chiamati = new ArrayList<>();
						List<String> note = new ArrayList<>();
						// Only conversations with at least one agent participant that carries a
						// userId are added to the table.
						boolean purposeAgent = false;
						
						JsonArray partecipants = res.getAsJsonObject().getAsJsonArray("participants");
						for(JsonElement partecipant : checkIfNull(partecipants)) {
							JsonElement userId = partecipant.getAsJsonObject().get("userId"); 
							String purpose = partecipant.getAsJsonObject().get("purpose").getAsString();
							if(purpose.equals("agent") && userId != null) {
								purposeAgent = true;
								JsonArray sessions = partecipant.getAsJsonObject().getAsJsonArray("sessions");
								for(JsonElement session : checkIfNull(sessions)) {
									if(session.getAsJsonObject().get("mediaType").getAsString().equals("voice")) {
										JsonElement chiamato = session.getAsJsonObject().get("dnis");
										JsonElement ani = session.getAsJsonObject().get("ani");
										session.getAsJsonObject().get("direction");
										// Inbound calls list customer ANIs as callers and agent
										// names as called parties; outbound calls list agent names
										// as callers and take the dialled numbers from customer
										// sessions further down. A value already in a list is not
										// added again.
										if(originatingDirection.equals("inbound")) {
											row.setType("inbound");
											// substring(4) drops the 4-character "tel:" prefix, so
											// "tel:" followed by a number keeps only the number.
											if(ani != null && !chiamanti.contains(ani.getAsString().substring(4))) {
												chiamanti.add(ani.getAsString().substring(4));
											}
											if(chiamato != null && !chiamati.contains(usersMap.getOrDefault(userId.getAsString(), userId.getAsString()))) {
												chiamati.add(usersMap.getOrDefault(userId.getAsString(), userId.getAsString()));
											}
										} else if(originatingDirection.equals("outbound")) {
											row.setType("outbound");
											if(!chiamanti.contains(usersMap.getOrDefault(userId.getAsString(), userId.getAsString()))) {
												chiamanti.add(usersMap.getOrDefault(userId.getAsString(), userId.getAsString()));
											}
										}
										JsonArray segments = session.getAsJsonObject().getAsJsonArray("segments");
										for(JsonElement segment : checkIfNull(segments)) {
											// Each segment overwrites coda, so the row keeps the
											// queue of the last voice segment read; a queue id
											// missing from queuesMap gives an empty string.
											String queueId = segment.getAsJsonObject().get("queueId").getAsString();
											row.setCoda(queuesMap.getOrDefault(queueId, ""));
											JsonElement wrapUpNote = segment.getAsJsonObject().get("wrapUpNote");
											if(wrapUpNote != null) {
												String segmentStart = segment.getAsJsonObject().get("segmentStart").getAsString();
												Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(segmentStart.replaceAll("T", " ").replaceAll("Z", ""));
												// Joda's toString gives ISO text; after the T
												// becomes a space, the first 16 characters are
												// "yyyy-MM-dd HH:mm", so a note reads "[yyyy-MM-dd
												// HH:mm] text".
												segmentStart = new DateTime(d.getTime()).plusHours(Utils.getTimeZoneDiff()).toString().replace("T", " ").substring(0, 16);
												String nota = wrapUpNote.getAsString();
												note.add("[" + segmentStart + "] " + nota);
											}
										}
									}
								}
							} else if(purpose.equals("customer") && originatingDirection.equals("outbound")) {
								// On outbound calls the customer sessions supply the dialled
								// numbers, stored as returned without removing any prefix.
								JsonArray sessions = partecipant.getAsJsonObject().getAsJsonArray("sessions");
								for(JsonElement session : checkIfNull(sessions)) {
									JsonElement chiamato = session.getAsJsonObject().get("dnis");
									if(chiamato != null && !chiamati.contains(chiamato.getAsString())) {
										chiamati.add(chiamato.getAsString());
									}
								}
							}
						}
						if(purposeAgent) {
							// Values are joined with " ; ", so callers A and B give "A ; B", and
							// an empty list gives an empty string.
							row.setChiamante(String.join(" ; ", chiamanti));
							row.setChiamato(String.join(" ; ", chiamati));
							row.setNote(String.join(" ; ", note));
							result.add(row);
						}	
					} catch(Exception e) {}
				}
				pageNumber++;
			} catch(Exception e) {
				if(counError > 20) {
					throw e;
				} else {
					counError++;
				}
				e.printStackTrace();
			}
		}
		
		// The first matching keyword wins in the order Prepagata, Saldo, Bancomat, so a callback
		// queue name containing both Prepagata and Saldo becomes "Servizio CMB Prepagata".
		for(MON_Recording_Row elem : result) {
			if(elem.getCoda().startsWith("Servizio CallBack - ") && elem.getCoda().contains("Prepagata")) {
				elem.setCoda("Servizio CMB Prepagata");
			} else if(elem.getCoda().startsWith("Servizio CallBack - ") && elem.getCoda().contains("Saldo")) {
				elem.setCoda("Servizio CMB Saldo");
			} else if(elem.getCoda().startsWith("Servizio CallBack - ") && elem.getCoda().contains("Bancomat")) {
				elem.setCoda("Servizio CMB Bancomat");
			} 
		}
		
		return result;
	}
	
	/**
	 * Turns a missing JSON array into an empty one, so the loops over it run zero times.
	 */
	private JsonArray checkIfNull(JsonArray arr) {
		if(arr == null) {
			return new JsonArray();
		}
		return arr;
	}

	/**
	 * Sends an authenticated GET and returns the array under key elem, or an empty array when that
	 * key is absent; any status other than 200 throws. A new client is built for each call and
	 * closed in finally, also when the call throws.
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

		if(execute.getStatusLine().getStatusCode() == 200) {
			String responseStr = EntityUtils.toString(execute.getEntity());
			JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
			result = jo.getAsJsonArray(elem); 
			if(result == null) {
				return new JsonArray();
			} else {
				return result;
			}
		} else {
			throw new Exception(MON_Recording.class.getName() + " - API Exception callAPIpurecloudGET status code " + execute.getStatusLine().getStatusCode());
		}
		} finally {
			client.close();
		}

	}
	
	/**
	 * Works like the GET helper but posts body as the request entity; used for the paged analytics
	 * query.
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

		if(execute.getStatusLine().getStatusCode() == 200) {
			String responseStr = EntityUtils.toString(execute.getEntity());
			JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
			result = jo.getAsJsonArray(elem); 
			if(result == null) {
				return new JsonArray();
			} else {
				return result;
			}
		} else {
			throw new Exception(MON_Recording.class.getName() + " - API Exception callAPIpurecloudPOST status code " + execute.getStatusLine().getStatusCode());
		}
		} finally {
			client.close();
		}

	}
	
    /**
     * Asks for conversations in the getFormattedInterval window, newest start first, 100 per page,
     * keeping those with a segment whose queueId matches any given id. Commas go only between
     * predicates, so three ids give two commas and a single id gives none.
     */
    private String getBody(int pageNumber, List<String> queuesId) {
		String predicates = "";
		for(int i=0; i<queuesId.size(); i++) {
			predicates = predicates + 
			"{" +
			"   \"type\": \"dimension\"," +
		    "   \"dimension\": \"queueId\"," +
		    "   \"operator\": \"matches\"," +
		    "   \"value\": \"" + queuesId.get(i) + "\"" +
		    "   } ";
			if(queuesId.size() > 1 && i != queuesId.size() - 1) {
				predicates = predicates + ", ";
			}
		}
		return
				"{ \"interval\": \"" + getFormattedInterval() + "\"," +
						" \"order\": \"desc\"," +
						" \"orderBy\": \"conversationStart\"," +
						" \"paging\": {" +
						"  \"pageSize\": \"100\"," +
						"  \"pageNumber\": " + pageNumber +
						" }," +
						" \"segmentFilters\": [" +
						"  {" +
						"   \"type\": \"or\"," +
						"   \"predicates\": [" +
								predicates +
						"   ]" +
						"  }" +
						" ]}";
	}
	
	/**
	 * Returns "start/end" from dt's start and end of day, each moved back by getTimeZoneDiff
	 * hours, so with a diff of 1 the window opens one hour before dt's start of day. With step P1D
	 * the start moves back 7 more days, so the window covers the seven days before dt as well as
	 * dt itself.
	 */
	public String getFormattedInterval() {
		String formattedInterval = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		DateTime startDate = IntervalBoundariesStatica.getStartOfDay(dt).minusHours(Utils.getTimeZoneDiff());
		DateTime endDate = IntervalBoundariesStatica.getEndOfDay(dt).minusHours(Utils.getTimeZoneDiff());
		if(step.equals(GranularitySteps.P1D)) {
			startDate =  IntervalBoundariesStatica.getStartOfDay(dt).minusDays(7).minusHours(Utils.getTimeZoneDiff());
			endDate =  IntervalBoundariesStatica.getEndOfDay(dt).minusHours(Utils.getTimeZoneDiff());
		}
		formattedInterval = sdf.format(new Date(startDate.getMillis())).concat("/".concat(sdf.format(new Date(endDate.getMillis()))));
		return formattedInterval;
	}
	
}
