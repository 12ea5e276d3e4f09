/*
 * Builds a per-day call summary for one day from remote REST APIs. It first fetches the active
 * routing queues and returns an empty table if there are none, then pages through the conversation
 * detail query for that day and turns each finished conversation into a row keyed by end day and
 * call type. addUnique merges rows with the same key, so the returned table holds one row per day
 * and type, with a call count and summed seconds. getData stores the day in a field that getBody
 * reads through getFormattedInterval, so getData must set it before any query body is built. Both
 * HTTP helpers return the named JSON array or an empty one, and throw on any status other than
 * 200.
 */
package com.obdelia.betflag.analisi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.mypurecloud.sdk.v2.ApiException;
import com.obdelia.purecloud.b2b.performance.RT_SIN_REP_010;
import com.obdelia.purecloud.client.ClientNotAuthException;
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

public class HT_BETFLAG_003_old {

	/**
	 * Set at the start of getData and read by getFormattedInterval, so every page query uses the
	 * day last passed to getData.
	 */
	private DateTime dt;

	public HT_BETFLAG_003_old() {

	}
	
	/**
	 * Entry point
	 * 
	 * @throws ClientNotAuthException
	 * @throws IOException
	 * @throws ApiException
	 * @throws ParseException
	 * @throws Exception
	 */
	public HT_BETFLAG_003_Table getData(String token, DateTime dt) throws ClientNotAuthException, IOException, ApiException, ParseException, Exception {
		this.dt = dt;
		HT_BETFLAG_003_Table table = new HT_BETFLAG_003_Table();
		List<String> queuesId = new ArrayList<>();
		Map<String, String> queuesMap = new HashMap<>();
		/*
		 * 1. Recupero lista code
		 */
		try {
			// Reads one page of up to 1000 active queues; if it yields none, the check below
			// returns an empty table without querying conversations.
			String api = "api/v2/routing/queues?pageSize=1000&pageNumber=1&active=true";
			JsonArray code = callAPIpurecloudGET(api, token, "entities");
			for (JsonElement e1 : checkIfNull(code)) {
				String id = e1.getAsJsonObject().get("id").getAsString();
				String name = e1.getAsJsonObject().get("name").getAsString();
				queuesId.add(id);
				queuesMap.put(id, name);
			}
			if (queuesId.isEmpty())
				return new HT_BETFLAG_003_Table();			
			/*
			 * 2. Chiamata POST alla api analytics/conversations/details/query
			 */
			api = "api/v2/analytics/conversations/details/query";
			int pageNumber = 1;
			// Pages are requested from 1 upward, 100 conversations each as set in getBody, and the
			// loop ends at the first page that comes back empty; an HTTP error throws out of the
			// loop instead.
			while(true){
				try {
					String body = getBody(pageNumber);
					JsonArray results = callAPIpurecloudPOST(api, token, body, "conversations");
					if(results != null && results.size() == 0)  break;

					for (JsonElement res : checkIfNull(results)) {
						// Any exception while reading one conversation, such as a missing field or
						// an unparseable timestamp, is swallowed here, so only that conversation
						// is skipped and the rest of the page still counts.
						try {
							HT_BETFLAG_003_Row row = new HT_BETFLAG_003_Row();
							
							/**
							 * verifico conversationEnd == null
							 */
							
							if (res.getAsJsonObject().get("conversationEnd") == null)
								continue;
							
							String conversationStart = res.getAsJsonObject().get("conversationStart").getAsString();
							// The ISO text is brought to the "yyyy-MM-dd HH:mm:ss.SSS" form by
							// replacing T with a space and dropping Z, then parsed in the
							// formatter's default time zone.
							Date start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(conversationStart.replaceAll("T", " ").replaceAll("Z", ""));
							
							String conversationEnd = res.getAsJsonObject().get("conversationEnd").getAsString();
							Date end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(conversationEnd.replaceAll("T", " ").replaceAll("Z", ""));
		
							// The row's day comes from the end time, not the start, moved forward
							// by Utils.getTimeZoneDiff() hours before
							// IntervalBoundariesStatica.getStartOfDay; this is the reverse of the
							// shift applied in getFormattedInterval.
							DateTime dtTemp = IntervalBoundariesStatica.getStartOfDay(new DateTime(end.getTime()).plusHours(Utils.getTimeZoneDiff()));
							
							Timestamp ts = new Timestamp(dtTemp.getMillis()); 
							row.setTimeref(ts);
							
							String originatingDirection = res.getAsJsonObject().get("originatingDirection").getAsString();
							
							// Flags are gathered over every session of every participant, so more
							// than one can be true; the assignments below then run in order and
							// the last true flag wins, e.g. a call with one "sip:" session and one
							// "tel:+390" session ends up as Anonimi.
							if(originatingDirection.equals("inbound")) {
								boolean cellulari = false;
								boolean numeriFissi = false;
								boolean anonimi = false;
								// Starts true and stays true only when no participant has purpose
								// "customer".
								boolean interne = true;
								int totOre = 0;
								JsonArray participants = res.getAsJsonObject().getAsJsonArray("participants");
								for(JsonElement participant: checkIfNull(participants)) {
									if(participant.getAsJsonObject().get("purpose").getAsString().equals("customer"))
										interne = false;
									JsonArray sessions = participant.getAsJsonObject().getAsJsonArray("sessions");
									for(JsonElement session: checkIfNull(sessions)) {
										// The prefix of the caller number picks the flag: "sip:"
										// sets anonimi, "tel:+390" or "tel:0" sets numeriFissi,
										// and any other "tel:" sets cellulari; a session without
										// an ani field throws, and the whole conversation is
										// skipped.
										String ani = session.getAsJsonObject().get("ani").getAsString();
										
										if(ani.startsWith("sip:"))
											anonimi = true;
										else if(ani.startsWith("tel:+390") || ani.startsWith("tel:0"))
											numeriFissi = true;
										else if(ani.startsWith("tel:"))
											cellulari = true;

										JsonArray metrics = session.getAsJsonObject().getAsJsonArray("metrics");
										for(JsonElement metric: checkIfNull(metrics)) {
											// Only metrics named tHandle are summed, across all
											// sessions of all participants.
											if(metric.getAsJsonObject().get("name").getAsString().equals("tHandle"))
												totOre += metric.getAsJsonObject().get("value").getAsInt();
										}
									}
								}
		
								if(cellulari) {
									row.setTipologia("Cellulari");
									row.setTotChiamate(1);
									// Integer division by 1000 truncates, so a summed value of
									// 2500 is stored as 2.
									row.setTotOre(totOre/1000);
								}
								if(numeriFissi) {
									row.setTipologia("Numeri Fissi");
									row.setTotChiamate(1);
									row.setTotOre(totOre/1000);
								}
								if(interne) {
									// Internal calls also add the full conversation length, end
									// minus start in milliseconds; the compound assignment narrows
									// the long result back to int.
									totOre += end.getTime()-start.getTime();
									row.setTipologia("Interne");
									row.setTotChiamate(1);
									row.setTotOre(totOre/1000);
								}
								if(anonimi) {
									row.setTipologia("Anonimi");
									row.setTotChiamate(1);
									row.setTotOre(totOre/1000);
								}
							} else {
								// Every direction other than "inbound" is counted as Outbound,
								// using the same tHandle sum.
								int totOre = 0;
								JsonArray participants = res.getAsJsonObject().getAsJsonArray("participants");
								for(JsonElement participant: checkIfNull(participants)) {
									JsonArray sessions = participant.getAsJsonObject().getAsJsonArray("sessions");
									for(JsonElement session: checkIfNull(sessions)) {
										JsonArray metrics = session.getAsJsonObject().getAsJsonArray("metrics");
										for(JsonElement metric: checkIfNull(metrics)) {
											if(metric.getAsJsonObject().get("name").getAsString().equals("tHandle"))
												totOre += metric.getAsJsonObject().get("value").getAsInt();
										}
									}
								}
								row.setTipologia("Outbound");
								row.setTotChiamate(1);
								row.setTotOre(totOre/1000);
							}
							// addUnique mutates and returns the same table, so this assignment
							// keeps the same reference.
							table = addUnique(row, table);
						} catch (Exception e) {
						}						
					}
					pageNumber++;				
				} catch (Exception e) {
					// An error on a page request ends the whole run rather than skipping that
					// page.
					throw e;
				}
			}
		} catch (JsonSyntaxException | IOException | org.apache.http.ParseException e) {
			// These exceptions are logged here and passed on to the caller, like any other.
			System.err.println(e.getMessage());
			
			throw e;
		} 
		return table;
	}

	/**
	 * Merges by linear search on timeref and tipologia: a match gets its call count raised by one
	 * and the new row's seconds added, otherwise the row is appended. For example, two Cellulari
	 * rows for the same day with 120 and 60 end as one row with count 2 and 180. Adding one
	 * instead of row.getTotChiamate() matches getData, where every new row has a count of 1.
	 */
	private HT_BETFLAG_003_Table addUnique(HT_BETFLAG_003_Row row, HT_BETFLAG_003_Table list) {

		boolean found = false;
		for (HT_BETFLAG_003_Row elem : list)
			if (elem.getTimeref().equals(row.getTimeref()) && elem.getTipologia().equals(row.getTipologia())) {
				elem.setTotChiamate(elem.getTotChiamate() + 1);
				elem.setTotOre(elem.getTotOre()+row.getTotOre());
				found = true;
				break;
			}
		if (!found)
			list.add(row);
		return list;
	}


	/**
	 * Verifica che array non sia null
	 */
	private JsonArray checkIfNull(JsonArray arr) {
		// Lets the for-each loops treat a missing array as empty instead of failing on null.
		if (arr == null)
			return new JsonArray();			
		return arr;
	}

	/**
	 * Invocazione API GET
	 * 
	 * @throws IOException
	 * @throws Exception
	 */
	private JsonArray callAPIpurecloudGET(String url, String token, String elem) throws IOException, Exception {
		JsonArray result = new JsonArray();
		String urlBase = "https://api.mypurecloud.de/";
		// A new client is built for each call and closed by try-with-resources, including when the
		// non-200 branch throws.
		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
		HttpGet request = new HttpGet(urlBase + url);
		request.setHeader("Content-Type", "application/json");
		request.setHeader("Authorization", "Bearer " + token);
		HttpResponse execute = client.execute(request);
		if (execute.getStatusLine().getStatusCode() == 200) {
			String responseStr = EntityUtils.toString(execute.getEntity());
			JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
			// A missing key gives null, which is returned as an empty array, so callers see no
			// entries rather than null.
			result = jo.getAsJsonArray(elem);
			if (result == null)
				return new JsonArray();
			return result;
		} else {
			// The message carries the RT_SIN_REP_010 class name and the HTTP status code.
			throw new Exception(RT_SIN_REP_010.class.getName() + " - API Exception callAPIpurecloudGET status code " + execute.getStatusLine().getStatusCode());
		}
		}
	}

	/**
	 * Invocazione API POST
	 * 
	 * @throws IOException
	 * @throws Exception
	 */
	private JsonArray callAPIpurecloudPOST(String url, String token, String body, String elem) throws IOException, Exception {
		JsonArray result = new JsonArray();
		String urlBase = "https://api.mypurecloud.de/";
		// Same pattern as callAPIpurecloudGET, but it POSTs the JSON text from getBody and closes
		// its own client the same way.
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
			if (result == null)
				return new JsonArray();
			return result;
		} else {
			throw new Exception(RT_SIN_REP_010.class.getName() + " - API Exception callAPIpurecloudPOST status code " + execute.getStatusLine().getStatusCode());
		}
		}
	}

	/**
	 * Costruzione body di input alla POST di analytics/conversations/details/query
	 */
	private String getBody(int pageNumber) {
		// The JSON is assembled by concatenation: the day interval from getFormattedInterval,
		// descending order on conversationStart, and 100 results per page at the given page
		// number.
		return "{ \"interval\": \"" + getFormattedInterval() + "\", \"order\": \"desc\", "
				+"\"orderBy\": \"conversationStart\", \"paging\": {  \"pageSize\": 100,  \"pageNumber\": " + pageNumber + " }}";
	}

	/**
	 * Formattazione intervallo per l'API api/v2/analytics/conversations/details/query
	 */
	public String getFormattedInterval() {
		String formattedInterval = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		// Start and end of the stored day are moved back by Utils.getTimeZoneDiff() hours and
		// written with the pattern's literal 'Z'; e.g. with a diff of 2 and a formatter in the
		// same zone as the DateTime, a start of 00:00 is sent as 22:00 of the previous day.
		DateTime startDate = IntervalBoundariesStatica.getStartOfDay(dt).minusHours(Utils.getTimeZoneDiff());
		DateTime endDate = IntervalBoundariesStatica.getEndOfDay(dt).minusHours(Utils.getTimeZoneDiff());
		formattedInterval = sdf.format(new Date(startDate.getMillis())).concat("/" + sdf.format(new Date(endDate.getMillis())));
		return formattedInterval;
	}

}
