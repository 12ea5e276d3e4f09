/*
 * Builds a table of voice-conversation rows for one division by calling the REST API over HTTP
 * with a bearer token. getData first fetches the division's active queues, dropping any whose name
 * contains CALLBACK. It then pages through active users to map ids to names, and finally pages
 * through a conversation-details query filtered on the kept queue ids. getBody and
 * getFormattedInterval read the step and dt fields that getData sets first, so getData must run
 * before them. Each conversation with an agent participant becomes one row holding caller, called
 * party, queue and timestamped wrap-up notes.
 */
package com.obdelia.purecloud.callRecording;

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

public class Recording_in_out {
	/**
	 * Set at the start of getData and read later by getFormattedInterval; overlapping getData
	 * calls on one instance overwrite each other's values.
	 */
	private GranularitySteps step;
	private DateTime dt;
	
	public Recording_in_out_Table getData(String tenant, String token, GranularitySteps step, DateTime dt)
			throws	ClientNotAuthException,
					IOException,
					ApiException,
					Exception {
		this.step = step;
		this.dt = dt;
		Recording_in_out_Table result = new Recording_in_out_Table();
		List<String> queuesId = new ArrayList<>();
		Map<String, String> queuesMap = new HashMap<String, String>();
		// A single page of up to 1000 queues is read, and the tenant string is appended as the
		// divisionId value.
		String api = "api/v2/routing/queues?pageSize=1000&pageNumber=1&active=true&divisionId=";
		JsonArray code = callAPIpurecloudGET(api+tenant, token, "entities");

		for (JsonElement e1 : checkIfNull(code)) {
			String id = e1.getAsJsonObject().get("id").getAsString();
			String name = e1.getAsJsonObject().get("name").getAsString();
			if (!name.toUpperCase().contains("CALLBACK")) {
				queuesId.add(id);
				// The map keeps the queue name with any "BT - " prefix removed; the row's queue
				// column later uses this name.
				queuesMap.put(id, name.replace("BT - ", ""));
			}
		}
		// With no queues, getBody would produce an empty predicates list, so an empty table is
		// returned before any further calls.
		if (queuesId.isEmpty())
			return result;

		Map<String, String> usersMap = new HashMap<String, String>();
		String url = "api/v2/users?pageSize=1000&expand=routingStatus,presence&state=active";
		JsonArray users = new JsonArray();
		// Pages are requested until one comes back empty; a non-200 status throws out of getData,
		// because this loop has no retry.
		for (int userPage = 1; ; userPage++) {
			JsonArray usersPage = callAPIpurecloudGET(url + "&pageNumber=" + userPage, token, "entities");
			if (usersPage == null || usersPage.size() == 0) break;
			users.addAll(usersPage);
		}

		for (JsonElement user : checkIfNull(users)) {
			String userId = user.getAsJsonObject().get("id").getAsString();
			String userName = user.getAsJsonObject().get("name").getAsString();
			usersMap.put(userId, userName);
		}

		url = "api/v2/analytics/conversations/details/query";
		int pageNumber = 1;
		int counError = 0;
		// The loop ends only by returning on an empty page or by rethrowing. counError is never
		// reset, so failures add up across all pages. A failed page is retried because pageNumber
		// is not advanced; after 21 failures the count is 21, and the 22nd failure sees 21 > 20
		// and rethrows.
		while (true) {
			try {
				String body = getBody(pageNumber, queuesId);
				JsonArray results = callAPIpurecloudPOST(url, token, body, "conversations");
				if (results != null && results.size() == 0)
					return result;
				for (JsonElement res : checkIfNull(results)) {
					// Any exception from one conversation, such as a missing purpose or queueId
					// field, drops only that conversation; paging goes on.
					try {
						Recording_in_out_Row row = new Recording_in_out_Row();
						row.setId(res.getAsJsonObject().get("conversationId").getAsString());
						String conversationStart = res.getAsJsonObject().get("conversationStart").getAsString();
						JsonElement conversationEnd = res.getAsJsonObject().get("conversationEnd");
						// "T" and "Z" are stripped so the pattern matches, for example
						// "10:15:30.123Z" becomes "10:15:30.123". The parse uses the JVM default
						// zone, and the result is then shifted by Utils.getTimeZoneDiff hours.
						Date start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
								.parse(conversationStart.replaceAll("T", " ").replaceAll("Z", ""));
						row.setInizio(
								new Timestamp(new DateTime(start.getTime()).plusHours(Utils.getTimeZoneDiff()).getMillis()));
						// When conversationEnd is missing, fine stays unset.
						if (conversationEnd != null) {
							Date end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
									.parse(conversationEnd.getAsString().replaceAll("T", " ").replaceAll("Z", ""));
							row.setFine(new Timestamp(new DateTime(end.getTime()).plusHours(Utils.getTimeZoneDiff()).getMillis()));
						}
						List<String> chiamanti = new ArrayList<>();
						List<String> chiamati = new ArrayList<>();
						List<String> note = new ArrayList<>();

						// Only conversations with at least one agent participant that has a userId
						// are added to the table.
						boolean purposeAgent = false;
						JsonArray partecipants = res.getAsJsonObject().getAsJsonArray("participants");
						for (JsonElement partecipant : checkIfNull(partecipants)) {
							JsonElement userId = partecipant.getAsJsonObject().get("userId");
							String purpose = partecipant.getAsJsonObject().get("purpose").getAsString();
							if (purpose.equals("agent") && userId != null) {
								purposeAgent = true;
								JsonArray sessions = partecipant.getAsJsonObject().getAsJsonArray("sessions");
								for (JsonElement session : checkIfNull(sessions)) {
									if(session.getAsJsonObject().get("mediaType").getAsString().equals("voice")) {
										JsonElement chiamato = session.getAsJsonObject().get("dnis");
										JsonElement ani = session.getAsJsonObject().get("ani");
										JsonElement direction = session.getAsJsonObject().get("direction");
	
										// Inbound sessions make ani the caller and the agent's
										// name the called party. Outbound sessions make the agent
										// the caller and dnis the called party. The type is
										// overwritten per session, so the last voice session
										// decides it.
										if (direction != null && direction.getAsString().equals("inbound")) {
											row.setType("inbound");
											// ani is read without its 4-character prefix
											if (ani != null) {
												if (!chiamanti.contains(ani.getAsString().substring(4))) {
													chiamanti.add(ani.getAsString().substring(4));
												}
											}
											if (chiamato != null) {
												// The agent name falls back to the raw userId when
												// the user was not in the active-users list.
												if (!chiamati.contains(usersMap.getOrDefault(userId.getAsString(), userId.getAsString()))) {
													chiamati.add(usersMap.getOrDefault(userId.getAsString(), userId.getAsString()));
												}
											}
										} else if (direction != null && direction.getAsString().equals("outbound")) {
											row.setType("outbound");
											if (!chiamanti.contains(usersMap.getOrDefault(userId.getAsString(), userId.getAsString()))) {
												chiamanti.add(usersMap.getOrDefault(userId.getAsString(), userId.getAsString()));
											}
											if (chiamato != null && !chiamati.contains(chiamato.getAsString())) {
												chiamati.add(chiamato.getAsString());
											}
										}
	
										// Each segment overwrites coda, so the last segment's
										// queue wins; a queue outside queuesMap yields an empty
										// string.
										JsonArray segments = session.getAsJsonObject().getAsJsonArray("segments");
										for (JsonElement segment : checkIfNull(segments)) {
											String queueId = segment.getAsJsonObject().get("queueId").getAsString();
											row.setCoda(queuesMap.getOrDefault(queueId, ""));
											JsonElement wrapUpNote = segment.getAsJsonObject().get("wrapUpNote");
											if (wrapUpNote != null) {
												String segmentStart = segment.getAsJsonObject().get("segmentStart").getAsString();
												Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(segmentStart.replaceAll("T", " ").replaceAll("Z", ""));
												// Joda's ISO toString, with "T" replaced and then
												// cut to 16 characters, gives a "yyyy-MM-dd HH:mm"
												// prefix for the note.
												segmentStart = new DateTime(d.getTime()).plusHours(Utils.getTimeZoneDiff()).toString().replace("T", " ").substring(0, 16);
												String nota = wrapUpNote.getAsString();
												note.add("[" + segmentStart + "] " + nota);
											}
										}
									}
								}
							}
						}
						if (purposeAgent) {
							// The contains checks above keep duplicates out, so each distinct
							// party appears once in the " ; "-joined text.
							row.setChiamante(String.join(" ; ", chiamanti));
							row.setChiamato(String.join(" ; ", chiamati));
							row.setNote(String.join(" ; ", note));
							result.add(row);
						}
					} catch (Exception e) {
					}
				}
				pageNumber++;
			} catch (Exception e) {
				if (counError > 20)
					throw e;
				counError++;
				e.printStackTrace();
			}
		}
	}

	/**
	 * Lets loops iterate over JSON arrays that were absent, treating them as empty.
	 */
	private JsonArray checkIfNull(JsonArray arr) {
		if (arr == null)
			return new JsonArray();
		return arr;
	}

	/**
	 * Creates a new client per call and closes it in finally. A non-200 status drains the entity
	 * and throws with the status code. A missing element returns an empty array, which ends the
	 * user paging loop.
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
			} else {
				EntityUtils.consumeQuietly(execute.getEntity());
				throw new Exception(Recording_in_out.class.getName() + " - API Exception callAPIpurecloudGET status code " + execute.getStatusLine().getStatusCode());
			}
		} finally {
			client.close();
		}
		return result;
	}

	/**
	 * Works like the GET helper, but sends body as the request entity; the caller's error counter
	 * handles the exception thrown on a non-200 status.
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
			} else {
				throw new Exception(Recording_in_out.class.getName() + " - API Exception callAPIpurecloudPOST status code " + execute.getStatusLine().getStatusCode());
			}
		} finally {
			client.close();
		}
		return result;
	}

	/**
	 * Builds one matches predicate per queue id, with commas only between them; ids a and b give
	 * "{…a…} , {…b…}". The predicates are OR-ed, with 100 conversations per page, newest first.
	 */
	private String getBody(int pageNumber, List<String> queuesId) {
		String predicates = "";
		for (int i = 0; i < queuesId.size(); i++) {
			predicates += "{" + "   \"type\": \"dimension\"," + "   \"dimension\": \"queueId\","
					+ "   \"operator\": \"matches\"," + "   \"value\": \"" + queuesId.get(i) + "\"   } ";
			if (queuesId.size() > 1 && i != queuesId.size() - 1) {
				predicates += ", ";
			}
		}

		return "{ \"interval\": \""+getFormattedInterval()+"\", \"order\": \"desc\", \"orderBy\": \"conversationStart\", " + "\"paging\": { "
				+ " \"pageSize\": \"100\", " + " \"pageNumber\": " + pageNumber + " }, " + "\"segmentFilters\": [ "
				+ " {  " + " \"type\": \"or\", " + "  \"predicates\": [" + predicates + "   ]" + "  } " + "]"
				+ "}";
	}
	
	/**
	 * By default, the interval runs from the start to the end of dt's day, each moved back by
	 * getTimeZoneDiff hours; with a diff of 1, local midnight becomes 23:00 of the previous day.
	 * For P1D it instead covers the last seven days up to now. The 'Z' is a literal and formatting
	 * uses the JVM default zone.
	 */
	public String getFormattedInterval() {
		String formattedInterval = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		DateTime startDate = IntervalBoundariesStatica.getStartOfDay(dt).minusHours(Utils.getTimeZoneDiff());
		DateTime endDate = IntervalBoundariesStatica.getEndOfDay(dt).minusHours(Utils.getTimeZoneDiff());
		if(step.equals(GranularitySteps.P1D)) {
			startDate = DateTime.now().minusDays(7).minusHours(Utils.getTimeZoneDiff());
			endDate = DateTime.now().minusHours(Utils.getTimeZoneDiff());
		}
		formattedInterval = sdf.format(new Date(startDate.getMillis())).concat("/".concat(sdf.format(new Date(endDate.getMillis()))));
		return formattedInterval;
	}
}
