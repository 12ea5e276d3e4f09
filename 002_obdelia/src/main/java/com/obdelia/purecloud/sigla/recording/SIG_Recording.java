/*
 * Builds a table of finished voice and callback conversations from the PureCloud REST API. getData
 * first loads lookup maps over GET: campaign and queue names filtered by the division id passed as
 * tenant, and names of active users. It then pages through the analytics conversation-details
 * query over POST and turns each conversation's participants, sessions, segments and metrics into
 * one row. The query interval comes from the step and dt fields, which getData stores before
 * paging, so getBody and getFormattedInterval depend on getData having set them. Both HTTP helpers
 * open a fresh client for each call and throw on any status other than 200.
 */
package com.obdelia.purecloud.sigla.recording;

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

import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.joda.time.DateTime;

public class SIG_Recording {

	/**
	 * Granularity passed to getData; P1D switches the query interval to the last seven days up to
	 * now.
	 */
	private GranularitySteps step;
	/**
	 * Reference day for every interval except P1D; getData sets it before any query body is built.
	 */
	private DateTime dt;
	
	/**
	 * Lookup or paging errors are printed here and thrown on to the caller.
	 */
	public SIG_Recording_Table getData(String tenant, String token, GranularitySteps step, DateTime dt) 
			throws ClientNotAuthException, IOException, ApiException, Exception {	
		
		// Both must be stored before getBody runs, because getFormattedInterval reads them and
		// dereferences step.
		this.step = step;
		this.dt = dt;

		SIG_Recording_Table result = new SIG_Recording_Table();

		
		try {
			
			Map<String, String> campaignMaps = new HashMap<>();
			// One request for up to 1000 campaigns, with no further pages fetched; the text
			// "Campagna " is removed wherever it appears in a name.
			String api = "api/v2/outbound/campaigns?pageSize=1000&divisionId="+tenant;

			JsonArray campaigns = this.callAPIpurecloudGET(api, token, "entities");
			for (JsonElement campaign : this.checkIfNull(campaigns)) {
				String id = campaign.getAsJsonObject().get("id").getAsString();
				String name = campaign.getAsJsonObject().get("name").getAsString();
				campaignMaps.put(id, name.replace("Campagna ", ""));
			}


			List<String> queuesId = new ArrayList<>();
			Map<String, String> queuesMap = new HashMap<>();

			// Only the first page of up to 1000 active queues is read, and "BT - " is stripped
			// from their names.
			api = "api/v2/routing/queues?pageSize=1000&pageNumber=1&active=true&divisionId=";
			JsonArray code = this.callAPIpurecloudGET(api + tenant, token, "entities");
			for (JsonElement coda : this.checkIfNull(code)) {
				String id = coda.getAsJsonObject().get("id").getAsString();
				String name = coda.getAsJsonObject().get("name").getAsString();
				queuesId.add(id);
				queuesMap.put(id, name.replace("BT - ", ""));
			}

			Map<String, String> usersMap = new HashMap<>();

			api = "api/v2/users?pageSize=1000&expand=routingStatus,presence&state=active";
			JsonArray users = new JsonArray();
			// Users are paged until a page comes back empty. callAPIpurecloudGET returns an empty
			// array rather than null when the member is absent, so the size check ends the loop,
			// while a failed request throws out of getData.
			for (int userPage = 1; ; userPage++) {
				JsonArray usersPage = this.callAPIpurecloudGET(api + "&pageNumber=" + userPage, token, "entities");
				if (usersPage == null || usersPage.size() == 0) break;
				users.addAll(usersPage);
			}
			// Users missing from this map, such as inactive ones, later appear by their raw userId
			// through getOrDefault.
			for (JsonElement user : this.checkIfNull(users)) {
				String userId = user.getAsJsonObject().get("id").getAsString();
				String userName = user.getAsJsonObject().get("name").getAsString();
				usersMap.put(userId, userName);
			}

			api = "api/v2/analytics/conversations/details/query";
			int pageNumber = 1;
			int counError = 0;
			
			// Pages of 100 conversations are requested until one comes back empty. A page that
			// fails leaves pageNumber unchanged, so the same page is requested again.
			while (true) {

				try {
					String body = this.getBody(pageNumber);
					JsonArray results = this.callAPIpurecloudPOST(api, token, body, "conversations");
					// A null result falls through to checkIfNull and just advances the page; only
					// an empty, non-null array stops paging.
					if (results != null && results.size() == 0)
						break;

					for (JsonElement res : this.checkIfNull(results)) {
						// Each conversation is parsed on its own, so a missing field in one only
						// prints the error and the loop moves on to the next conversation.
						try {

							SIG_Recording_Row row = new SIG_Recording_Row();

							row.setId(res.getAsJsonObject().get("conversationId").getAsString());

							String conversationStart = res.getAsJsonObject().get("conversationStart").getAsString();
							JsonElement conversationEnd = res.getAsJsonObject().get("conversationEnd");

							// The pattern has no milliseconds, and SimpleDateFormat.parse stops
							// once the pattern is matched, so a fraction such as ".123" after the
							// seconds is ignored. The time is then moved by the hour offset from
							// Utils.getTimeZoneDiff.
							Date start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(conversationStart.replaceAll("T", " ").replaceAll("Z", ""));
							row.setInizio(new Timestamp(new DateTime(start.getTime()).plusHours(Utils.getTimeZoneDiff()).getMillis()));
	
							// fine stays null on the row when the conversation carries no end.
							if (conversationEnd != null) {
								Date end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(conversationEnd.getAsString().replaceAll("T", " ").replaceAll("Z", ""));
								row.setFine(new Timestamp(new DateTime(end.getTime()).plusHours(Utils.getTimeZoneDiff()).getMillis()));
							}
	

							String originatingDirection = res.getAsJsonObject().get("originatingDirection").getAsString();
							row.setType(originatingDirection);

							long tTalkValue = 0;
							List<String> chiamanti = new ArrayList<String>();
							List<String> chiamati = new ArrayList<String>();
							List<String> note = new ArrayList<String>();
														
							// Set when any agent or user participant has a userId; a conversation
							// with neither is never added to the result.
							boolean purposeAgent = false;
							
							JsonArray partecipants = res.getAsJsonObject().getAsJsonArray("participants");
							for (JsonElement partecipant : this.checkIfNull(partecipants)) {
								
								JsonElement userId = partecipant.getAsJsonObject().get("userId");
								
								String purpose = partecipant.getAsJsonObject().get("purpose").getAsString();
								// For each voice session, agent participants supply the queue,
								// wrap-up notes and talk time, and, depending on direction, the
								// caller and callee entries.
								if (purpose.equals("agent") && userId != null) {
									purposeAgent = true;
									
									JsonArray sessions = partecipant.getAsJsonObject().getAsJsonArray("sessions");
									for (JsonElement session : this.checkIfNull(sessions)) {

										if (session.getAsJsonObject().get("mediaType").getAsString().equals("voice")) {

											JsonArray segments = session.getAsJsonObject().getAsJsonArray("segments");
											for (JsonElement segment : this.checkIfNull(segments)) {
												String queueId = segment.getAsJsonObject().get("queueId").getAsString();
												// Overwritten for every segment, so the queue of the
												// last segment read wins; an unknown id gives an
												// empty string.
												row.setCoda(queuesMap.getOrDefault(queueId, ""));

												JsonElement wrapUpNote = segment.getAsJsonObject().get("wrapUpNote");
												if (wrapUpNote != null) {
													String segmentStart = segment.getAsJsonObject().get("segmentStart").getAsString();
													Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(segmentStart.replaceAll("T", " ").replaceAll("Z", ""));
													// Joda's toString gives ISO text with milliseconds
													// and offset. Replacing T and keeping 16 characters
													// leaves "yyyy-MM-dd HH:mm", so a shifted time of
													// 09:05:33.120 ends as "... 09:05".
													segmentStart = new DateTime(d.getTime()).plusHours(Utils.getTimeZoneDiff()).toString().replace("T", " ").substring(0, 16);
													
													String nota = wrapUpNote.getAsString();
													note.add("["+segmentStart+"] "+nota);
												}
											}

											boolean tTalk = false;
											JsonArray metrics = session.getAsJsonObject().getAsJsonArray("metrics");
											for (JsonElement metric : this.checkIfNull(metrics)) {
												String name = metric.getAsJsonObject().get("name").getAsString();
												if (name.equals("tTalk")) {
													tTalk = true;
													// tTalk values from every voice session of every
													// agent and user participant are summed into one
													// total for the row's duration.
													tTalkValue += metric.getAsJsonObject().get("value").getAsLong();
												}
											}

											String chiamato = "";											
											if (session.getAsJsonObject().get("dnis") != null) {
												chiamato = session.getAsJsonObject().get("dnis").getAsString();
												// Only the part before the first ';' is kept, so
												// "X;param" becomes "X".
												if (chiamato.contains(";")) 
													chiamato = chiamato.split(";")[0];
											}
											
											JsonElement ani = session.getAsJsonObject().get("ani");
											if (originatingDirection.equals("inbound")) {
												// substring(4) drops the first four characters of
												// ani, the length of a scheme prefix like "sip:".
												// The contains checks keep each entry only once.
												if (ani != null && !chiamanti.contains(ani.getAsString().substring(4)))
													chiamanti.add(ani.getAsString().substring(4));

												if (tTalk && chiamato != null && !chiamati.contains(usersMap.getOrDefault(userId.getAsString(), userId.getAsString())))
													chiamati.add(usersMap.getOrDefault(userId.getAsString(), userId.getAsString()));
											} else if (originatingDirection.equals("outbound")) {
												// Outbound: the agent who talked is the caller, and
												// the dialed dnis is the callee.
												if (tTalk && !chiamanti.contains(usersMap.getOrDefault(userId.getAsString(), userId.getAsString()))) 
													chiamanti.add(usersMap.getOrDefault(userId.getAsString(), userId.getAsString()));
												
												if (chiamato != null && !chiamati.contains(chiamato)) 
													chiamati.add(chiamato);
											}

										}
									}
								} else if (purpose.equals("user") && userId != null) {
									// User participants count the same as agents for adding the
									// row, but they contribute no queue or notes.
									purposeAgent = true;
									
									JsonArray sessions = partecipant.getAsJsonObject().getAsJsonArray("sessions");
									for (JsonElement session : this.checkIfNull(sessions)) {

										if (session.getAsJsonObject().get("mediaType").getAsString().equals("voice")) {
											boolean tTalk = false;
											JsonArray metrics = session.getAsJsonObject().getAsJsonArray("metrics");
											for (JsonElement metric : this.checkIfNull(metrics)) {
												String name = metric.getAsJsonObject().get("name").getAsString();
												if (name.equals("tTalk")) {
													tTalk = true;
													tTalkValue += metric.getAsJsonObject().get("value").getAsLong();
												}
											}
											
											String chiamato = "";
											
											if (session.getAsJsonObject().get("dnis") != null) {
												chiamato = session.getAsJsonObject().get("dnis").getAsString();
												if (chiamato.contains(";")) 
													chiamato = chiamato.split(";")[0];
											}
											
											JsonElement ani = session.getAsJsonObject().get("ani");
											
											// When both ani and dnis are SIP addresses, the
											// session adds no caller or callee, although its talk
											// time has already been counted above.
											if (ani != null && ani.getAsString().startsWith("sip:") && chiamato.startsWith("sip:")) {
												; // non deve comparare nei sip call
											} else {
												if (originatingDirection.equals("inbound")) {
													if (ani != null && !chiamanti.contains(ani.getAsString().substring(4)))
														chiamanti.add(ani.getAsString().substring(4));
													if (tTalk && !chiamati.contains(usersMap.getOrDefault(userId.getAsString(), userId.getAsString())))
														chiamati.add(usersMap.getOrDefault(userId.getAsString(), userId.getAsString()));
												} else if (originatingDirection.equals("outbound")) {
													if (tTalk && !chiamanti.contains(usersMap.getOrDefault(userId.getAsString(), userId.getAsString()))) 
														chiamanti.add(usersMap.getOrDefault(userId.getAsString(), userId.getAsString()));

													if (!chiamati.contains(chiamato)) 
														chiamati.add(chiamato);
												}
											}
										}
									}
								} else if (purpose.equals("customer") && originatingDirection.equals("outbound")) {
									JsonArray sessions = partecipant.getAsJsonObject().getAsJsonArray("sessions");
									for (JsonElement session : this.checkIfNull(sessions)) {
										JsonElement outboundCampaignId = session.getAsJsonObject().get("outboundCampaignId");
										if (outboundCampaignId != null)
											row.setCampagna(campaignMaps.getOrDefault(outboundCampaignId.getAsString(), ""));
									}
								}		
							}
							
							if(purposeAgent) {
								// Entries are joined with " ; ", so two callees A and B become "A
								// ; B".
								row.setChiamante(String.join(" ; ", chiamanti));
								row.setChiamato(String.join(" ; ", chiamati));
								row.setNote(String.join(" ; ", note));
								result.add(row);
							}
							// This runs after the row is added and still takes effect, because the
							// table holds the same row object. The summed tTalk values go through
							// Utils.divide by 1000, so sessions of 30000 and 35000 give 65000
							// before dividing.
							row.setDurata(Utils.divide(tTalkValue, 1000));
							
						} catch (Exception e) {
							System.out.println(e.toString());
						}
					}

					// The page number advances only when the request and the page-level loop
					// finished without throwing.
					pageNumber++;
					
				} catch (Exception e) {
					
					// The counter is never reset and is shared by all pages, so the loop gives up
					// on the 22nd failed request overall and passes its exception on.
					if(counError > 20)
						throw e;
					
					counError++;
					e.printStackTrace();
				}
				
			}

		} catch (Exception e) {
			System.err.println(e.toString());
			throw e;
		}

		return result;
	}
	
	/**
	 * Turns a missing JSON array into an empty one, so each for-each over optional members can run
	 * without a null check.
	 */
	private JsonArray checkIfNull(JsonArray arr) {

		if (arr == null)
			return new JsonArray();

		return arr;
	}

	/**
	 * GETs urlBase + api with the bearer token. On status 200 it returns the array under elem, or
	 * an empty array when the response has no such member; any other status throws an Exception
	 * naming the code. A new HTTP client is built and closed for every call.
	 */
	private JsonArray callAPIpurecloudGET(String api, String token, String elem) throws IOException, Exception {

		JsonArray result = new JsonArray();

		String urlBase = "https://api.mypurecloud.de/";

		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
		HttpGet request = new HttpGet(urlBase + api);
		request.setHeader("Content-Type", "application/json");
		request.setHeader("Authorization", "Bearer " + token);

		HttpResponse execute = client.execute(request);

		if (execute.getStatusLine().getStatusCode() == 200) {
			String responseStr = EntityUtils.toString(execute.getEntity(), Consts.UTF_8);

			JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
			result = jo.getAsJsonArray(elem);
			if(result == null) {
				return new JsonArray();
			}
			return result;
			
		} else {
			throw new Exception(SIG_Recording.class.getName() + " - API Exception callAPIpurecloudGET status code " + execute.getStatusLine().getStatusCode());
		}

		}
	}

	/**
	 * Works like callAPIpurecloudGET, but POSTs body as UTF-8 JSON; getData uses it for the
	 * analytics query.
	 */
	private JsonArray callAPIpurecloudPOST(String api, String token, String body, String elem) throws IOException, Exception {

		JsonArray result = new JsonArray();

		String urlBase = "https://api.mypurecloud.de/";

		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
		HttpPost request = new HttpPost(urlBase + api);
		request.addHeader("Content-Type", "application/json");
		request.addHeader("Authorization", "Bearer " + token);
		request.setEntity(new StringEntity(body, Consts.UTF_8));

		HttpResponse execute = client.execute(request);

		if (execute.getStatusLine().getStatusCode() == 200) {
			String responseStr = EntityUtils.toString(execute.getEntity(), Consts.UTF_8);

			JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
			result = jo.getAsJsonArray(elem);
			if(result == null) {
				return new JsonArray();
			}
			return result;
			
		} else {
			throw new Exception(SIG_Recording.class.getName() + " - API Exception callAPIpurecloudPOST status code " + execute.getStatusLine().getStatusCode());
		}

		}
	}
	
	/**
	 * Builds the analytics query by string concatenation: newest conversations first, 100 per
	 * page, segments with media type voice or callback, and only conversations that have a
	 * conversationEnd.
	 */
	private String getBody(int pageNumber) {
		String body = "{" + 
				"  \"interval\": \""+this.getFormattedInterval()+"\"," + 
				"  \"order\": \"desc\"," + 
				"  \"orderBy\": \"conversationStart\"," + 
				"  \"paging\": {" + 
				"    \"pageSize\": 100," + 
				"    \"pageNumber\": "+pageNumber+"" + 
				"  }," + 
				"  \"segmentFilters\": [" + 
				"    {" + 
				"      \"type\": \"or\"," + 
				"      \"predicates\": [" + 
				"        {" + 
				"          \"type\": \"dimension\"," + 
				"          \"dimension\": \"mediaType\"," + 
				"          \"operator\": \"matches\"," + 
				"          \"value\": \"voice\"" + 
				"        }," + 
				"        {" + 
				"          \"type\": \"dimension\"," + 
				"          \"dimension\": \"mediaType\"," + 
				"          \"operator\": \"matches\"," + 
				"          \"value\": \"callback\"" + 
				"        }" + 
				"      ]" + 
				"    }" + 
				"  ]," + 
				"  \"conversationFilters\": [" + 
				"    {" + 
				"      \"type\": \"or\"," + 
				"      \"predicates\": [" + 
				"        {" + 
				"          \"type\": \"dimension\"," + 
				"          \"dimension\": \"conversationEnd\"," + 
				"          \"operator\": \"exists\"," + 
				"          \"value\": null" + 
				"        }" + 
				"      ]" + 
				"    }" + 
				"  ]" + 
				"}";
		
		return body;
	}
	
	/**
	 * Returns "start/end" formatted with a literal Z. The range is the day of dt taken from
	 * IntervalBoundariesStatica, or for P1D the seven days up to now. Both ends are moved back by
	 * the Utils.getTimeZoneDiff hours that getData adds to the parsed conversation times.
	 */
	public String getFormattedInterval() {
		String formattedInterval = null;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		DateTime startDate = IntervalBoundariesStatica.getStartOfDay(this.dt).minusHours(Utils.getTimeZoneDiff());
		DateTime endDate = IntervalBoundariesStatica.getEndOfDay(this.dt).minusHours(Utils.getTimeZoneDiff());

		if (step.equals(GranularitySteps.P1D)) {
			startDate = DateTime.now().minusDays(7).minusHours(Utils.getTimeZoneDiff());
			endDate = DateTime.now().minusHours(Utils.getTimeZoneDiff());
		}

		formattedInterval = sdf.format(new Date(startDate.getMillis()))
				.concat("/".concat(sdf.format(new Date(endDate.getMillis()))));
		return formattedInterval;
	}
	
}
