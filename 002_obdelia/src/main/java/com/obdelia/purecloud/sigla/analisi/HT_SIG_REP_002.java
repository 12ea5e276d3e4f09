/*
 * Builds a queue report from the PureCloud analytics API for the day of dt, or for its whole month
 * when the granularity is daily. A GET lists the division's active queues. A POST aggregates query
 * over those queues returns per-interval counts and durations, and each interval becomes a row.
 * Paged POSTs to the details query then count conversations that carry one wrap-up code against
 * each row's queue. Both query bodies use the interval from getFormattedInterval, which reads the
 * step and dt fields that getData stores first. Last, a row's type is relabeled when its queue id
 * is in one of the fixed lists.
 */
package com.obdelia.purecloud.sigla.analisi;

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
import java.util.Arrays;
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

public class HT_SIG_REP_002 {
	/**
	 * Passed to getBodyDetails as the wrap-up code filter for the details query.
	 */
	private static final String DISSUASE = "c98bd98a-e572-40cb-b458-6b8fe9c42b02"; // WRAPUP: Dissuase
	
	/**
	 * Queue ids whose rows get a fixed type label at the end of getData. The lists are checked in
	 * the order declared here, inbound first, so an id in two lists takes the earlier label.
	 */
	List<String> inboundList = Arrays.asList("1d32e17f-7ea1-4f65-9606-5abbde23c9fb", "2bc36f48-99c5-47dd-88a5-edaf5b67a862");
	List<String> outboundList = Arrays.asList("435bb727-4332-40fb-828c-c0a3faefa841", "309cd795-3410-42d5-afb2-a4819d87e998");
	List<String> smsList = Arrays.asList("cad77a75-0b29-42e9-bbf3-d3c3c64eb060", "d085af2e-8d70-45df-9e16-4418adff8e97");
	List<String> emailList = Arrays.asList("41d8259a-b407-4064-a26f-10868ece02db");
	List<String> whatsappList = Arrays.asList("99aaaf60-03c2-4486-b450-55132ad17957");
	List<String> altroList = Arrays.asList("0140abe6-e3ac-4275-9267-f80ce898584e");
	
	/**
	 * Set at the start of getData and read by getBody and getFormattedInterval, so calling
	 * getFormattedInterval before getData fails on a null step.
	 */
	private GranularitySteps step;
	private DateTime dt;

	/**
	 * Builds one row per queue, originating direction and interval from the aggregates query, then
	 * adds dissuase counts from the details query. A non-200 response on the queue list or
	 * aggregates call propagates; JSON and IO errors are printed and thrown on.
	 */
	public HT_SIG_REP_002_Table getData(String tenant, String token, GranularitySteps step, DateTime dt)
			throws ClientNotAuthException, IOException, ApiException, ParseException, Exception {
		this.step = step;
		this.dt = dt;
		
		HT_SIG_REP_002_Table table = new HT_SIG_REP_002_Table();
		List<String> queuesId = new ArrayList<String>();
		Map<String, String> queuesMap = new HashMap<String, String>();
		try {
			// Only the first page is read, so at most 1000 active queues of the division, given by
			// tenant, enter the report.
			String api = "api/v2/routing/queues?pageSize=1000&pageNumber=1&active=true&divisionId="+tenant;
			JsonArray code = callAPIpurecloudGET(api, token, "entities");

			// The id-to-name map fills each row's name; a queue id that is in the results but not
			// in this map leaves the name null.
			for (JsonElement e1 : checkIfNull(code)) {
				String id = e1.getAsJsonObject().get("id").getAsString();
				String name = e1.getAsJsonObject().get("name").getAsString();
				queuesId.add(id);
				queuesMap.put(id, name);
			}
			
			// With no queues the OR clause would have no predicates, so an empty table is returned
			// before any analytics call.
			if (queuesId.isEmpty()) return new HT_SIG_REP_002_Table();
			
			api = "api/v2/analytics/conversations/aggregates/query";
			String body = getBody(queuesId);
			// Each result is one group of queueId and originatingDirection, holding one data entry
			// per granularity interval.
			JsonArray results = callAPIpurecloudPOST(api, token, body, "results");
			for (JsonElement result : checkIfNull(results)) {
				String queueId = result.getAsJsonObject().getAsJsonObject("group").get("queueId").getAsString();
				String originatingDirection = result.getAsJsonObject().getAsJsonObject("group").get("originatingDirection").getAsString();
				
				JsonArray datas = result.getAsJsonObject().getAsJsonArray("data");
				for (JsonElement data : checkIfNull(datas)) {
					// Any exception while reading one data entry drops only that entry's row, and
					// the loop goes on to the next entry.
					try {
						HT_SIG_REP_002_Row row = new HT_SIG_REP_002_Row();
						row.setId(queueId);
						row.setName(queuesMap.get(queueId));
						
						// Keeps the interval start before the slash and turns the ISO form into
						// the pattern below by swapping T for a space and dropping Z. parse reads
						// from the start of the text, so anything after the seconds is ignored.
						String interval = data.getAsJsonObject().get("interval").getAsString().split("/")[0].replace("T", " ").replace("Z", "");
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						//Parsing the String
						Date parsedDate = dateFormat.parse(interval);
						// The start is moved forward Utils.getTimeZoneDiff() hours, the same
						// amount getFormattedInterval subtracts from the query bounds, which
						// undoes that shift.
						Timestamp timestamp = new java.sql.Timestamp(new DateTime(parsedDate.getTime()).plusHours(Utils.getTimeZoneDiff()).getMillis());
						row.setTimeref(timestamp);
						row.setType(originatingDirection);

						JsonArray views = data.getAsJsonObject().getAsJsonArray("views");
						for (JsonElement view : checkIfNull(views)) {
							String name = view.getAsJsonObject().get("name").getAsString();
							JsonObject stats = view.getAsJsonObject().getAsJsonObject("stats");
							
							// These names must match the view names in getBody exactly. A
							// rangeBound view's count is the number of its target's observations
							// inside the range, for example answers under 20000 ms.
							switch(name) {
							case "Risp. entro 20 sec": row.setRispMin20(stats.getAsJsonObject().get("count").getAsInt()); break;
							case "Abband. entro 8 sec": row.setAbnPremature(stats.getAsJsonObject().get("count").getAsInt()); break;
							}
						}
						
						JsonArray metrics = data.getAsJsonObject().getAsJsonArray("metrics");
						for (JsonElement metricElem : checkIfNull(metrics)) {
							String metric = metricElem.getAsJsonObject().get("metric").getAsString();
							JsonObject stats = metricElem.getAsJsonObject().getAsJsonObject("stats");
							
							// Durations arrive in milliseconds and are divided by 1000 through
							// Utils.divide; a metric missing from an interval leaves its fields at
							// zero.
							switch(metric) {
							case "nOffered": row.setRicevute(stats.getAsJsonObject().get("count").getAsInt()); break;
							// tAnswered gives both the handled count and the summed answer time; a
							// sum of 45000 with count 3 sets tmpRisposta from 45000 / 1000 and
							// gestite to 3.
							case "tAnswered": 
								row.setTmpRisposta(Utils.divide(stats.getAsJsonObject().get("sum").getAsInt(), 1000));
								row.setGestite(stats.getAsJsonObject().get("count").getAsInt());
								break;
							case "tAbandon": 
								row.setAbbandonate(stats.getAsJsonObject().get("count").getAsInt()); 
								row.setTmpAbbandono(Utils.divide(stats.getAsJsonObject().get("sum").getAsInt(), 1000));
								break;
							// tWait supplies the longest single wait, the total wait and the
							// number of waits.
							case "tWait":
								row.setMaxAttesa(Utils.divide(stats.getAsJsonObject().get("max").getAsInt(), 1000));
								row.setTmpAttesa(Utils.divide(stats.getAsJsonObject().get("sum").getAsInt(), 1000));
								row.setCountAttesa(stats.getAsJsonObject().get("count").getAsInt());
								break;
							case "tTalkComplete": 
								row.setTmpConv(Utils.divide(stats.getAsJsonObject().get("sum").getAsInt(), 1000));
								row.setCountConv(stats.getAsJsonObject().get("count").getAsInt());
								break;
							}
						}
						
						table.add(row);
					} catch(Exception e) {
					}
				}
			}
			
			api = "api/v2/analytics/conversations/details/query";
			// Pages start at 1 and grow by one. With pageSize 100, a run with 230 matching
			// conversations reads pages 1 to 3 and stops on the empty page 4.
			int pageNumber = 1;
			// a failed page ends the loop and its exception is passed on
			while (true) {
				try {
					body = getBodyDetails(pageNumber, DISSUASE);// WRAPUP: Dissuase
					results = callAPIpurecloudPOST(api, token, body, "conversations");
					// The POST helper returns an empty array, not null, when conversations is
					// missing, so a missing or empty list ends paging.
					if (results != null && results.size()==0) break; //fine dati
					
					// Each row whose id appears in any segment of a conversation gains one for
					// that conversation.
					for (HT_SIG_REP_002_Row row : table) {
						for (JsonElement res : checkIfNull(results)) {
							try {
								// each conversation counts at most once per queue
								boolean found = false;
								JsonArray participants = res.getAsJsonObject().getAsJsonArray("participants");
								for (JsonElement participant : checkIfNull(participants)) {
									JsonArray sessions = participant.getAsJsonObject().getAsJsonArray("sessions");
									for (JsonElement session : checkIfNull(sessions)) {
										JsonArray segments = session.getAsJsonObject().getAsJsonArray("segments");
										for (JsonElement segment : checkIfNull(segments)) {
											JsonElement queueId = segment.getAsJsonObject().get("queueId");
											// found is reset for every pair of row and
											// conversation, so a conversation with many segments
											// in one queue adds only one to that row.
											if (queueId != null && queueId.getAsString().equals(row.getId()) 
													&& found==false) {
												row.setDissuase(row.getDissuase()+1);
												found = true;
											}
										}
									}
								}
							} catch (Exception e) {
								
							}
						}
					}
					
					pageNumber ++;
				} catch (Exception e) {
					throw e;
				}
			}

		} catch (JsonSyntaxException | IOException | org.apache.http.ParseException e) {
			System.err.println(e.getMessage());
			throw e;
		}
		
		// After both queries, a row whose queue id is in a fixed list has its originatingDirection
		// type replaced by that list's label; other rows keep the direction.
		for (HT_SIG_REP_002_Row elem : table) {
			if (inboundList.contains(elem.getId())) {
				elem.setType("Inbound");
			} else if (outboundList.contains(elem.getId())) {
				elem.setType("Outbound");
			} else if (smsList.contains(elem.getId())) {
				elem.setType("SMS");
			} else if (emailList.contains(elem.getId())) {
				elem.setType("Email");
			} else if (whatsappList.contains(elem.getId())) {
				elem.setType("Whatsapp");
			} else if (altroList.contains(elem.getId())) {
				elem.setType("Altro");
			}
		}
		
		return table;
	}
	
	/**
	 * Lets every loop over an optional JSON array treat a missing array as empty.
	 */
	private JsonArray checkIfNull(JsonArray arr) {
		if (arr==null) return new JsonArray();
		return arr;
	}

	/**
	 * Opens a new HTTP client for each call and closes it on exit. A 200 response is parsed and
	 * the named top-level array is returned, or an empty array if it is absent; any other status
	 * throws with the code in the message.
	 */
	private JsonArray callAPIpurecloudGET(String url, String token, String elem) throws IOException, Exception {
		JsonArray result = new JsonArray();
		String urlBase = "https://api.mypurecloud.de/";
		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
		HttpGet request = new HttpGet(urlBase + url);
		request.setHeader("Content-Type", "application/json");
		request.setHeader("Authorization", "Bearer " + token);

		HttpResponse execute = client.execute(request);

		if (execute.getStatusLine().getStatusCode() == 200) {
			String responseStr = EntityUtils.toString(execute.getEntity(), Consts.UTF_8);
			JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
			result = jo.getAsJsonArray(elem);
			if (result ==  null) return new JsonArray(); 
			return result;
		} else {
			throw new Exception(RT_BT_REP_002.class.getName() + " - API Exception callAPIpurecloudGET status code "
					+ execute.getStatusLine().getStatusCode());
		}
		}
	}

	/**
	 * Same flow as the GET helper, with the JSON body sent as the request entity.
	 */
	private JsonArray callAPIpurecloudPOST(String url, String token, String body, String elem) throws IOException, Exception {
		JsonArray result = new JsonArray();
		String urlBase = "https://api.mypurecloud.de/";
		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
		HttpPost request = new HttpPost(urlBase + url);
		request.addHeader("Content-Type", "application/json");
		request.addHeader("Authorization", "Bearer " + token);

		request.setEntity(new StringEntity(body));
		HttpResponse execute = client.execute(request);

		if (execute.getStatusLine().getStatusCode() == 200) {
			String responseStr = EntityUtils.toString(execute.getEntity(), Consts.UTF_8);
			JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
			result = jo.getAsJsonArray(elem);
			if (result ==  null) return new JsonArray(); 
			return result;
		} else {
			throw new Exception(RT_BT_REP_002.class.getName() + " - API Exception callAPIpurecloudPOST status code "
					+ execute.getStatusLine().getStatusCode());
		}
		}
	}

	/**
	 * For three ids the loop yields three queueId predicates joined as p0, p1, p2, with no comma
	 * after the last. They are OR-ed inside an AND that also requires mediaType voice.
	 */
	private String getBody(List<String> queuesId) {
		String predicates = "";
		for (int i = 0; i < queuesId.size(); i++) {
			predicates = predicates + "{   \"type\": \"dimension\",   \"dimension\": \"queueId\",   \"operator\": \"matches\",   \"value\": \""
					+ queuesId.get(i) + "\"   } ";
			if (queuesId.size() > 1 && i != queuesId.size() - 1)
				predicates = predicates + ", ";
		}

		// The granularity is the step's string form, and the metric and view names here are the
		// keys that getData switches on.
		return "{" + "  \"interval\": \"" + getFormattedInterval() + "\"," + "  \"granularity\": \""+step+"\"," + "  \"groupBy\": ["
				+ "    \"queueId\"," + "    \"originatingDirection\"" + "  ]," + "  \"filter\": {"
				+ "    \"type\": \"and\","
				+ "    \"clauses\": [      {        \"type\": \"or\",        \"predicates\": [" + predicates + "        ]      }"
				+ "    ],    \"predicates\": [" + "      {"
				+ "        \"type\": \"dimension\"," + "        \"dimension\": \"mediaType\"," + "        \"operator\": \"matches\","
				+ "        \"value\": \"voice\"" + "      }" + "    ]" + "  }," + "  \"views\": [" + "    {"
				+ "      \"name\": \"Risp. entro 20 sec\"," + "      \"target\": \"tAnswered\","
				+ "      \"function\": \"rangeBound\"," + "      \"range\": {" + "        \"gte\": 0," + "        \"lt\": \"20000\""
				+ "      }" + "    },"
				+ "    {" + "      \"name\": \"Abband. entro 8 sec\"," + "      \"target\": \"tAbandon\","
				+ "      \"function\": \"rangeBound\"," + "      \"range\": {" + "        \"gte\": 0,"
				+ "        \"lt\": \"8000\"" + "      }" + "    }" + "  ]," + "  \"metrics\": [" + "    \"nOffered\"," + "    \"tAnswered\","
				+ "    \"tAbandon\"," + "    \"tWait\"," + "    \"tHandle\"," + "    \"tTalkComplete\"," + "    \"tAcw\"" + "  ]"
				+ "}";
	}
	
	/**
	 * Requests 100 conversations per page in ascending start order, filtered to segments with the
	 * given wrap-up code, over the same interval as the aggregates query.
	 */
	private String getBodyDetails(int pageNumber, String wrapUpCode) {
		return "{ \"interval\": \"" + getFormattedInterval() + "\", \"order\": \"asc\", \"orderBy\": \"conversationStart\", "
				+ "\"paging\": { "
				+ " \"pageSize\": 100, "
				+ " \"pageNumber\": "+pageNumber+" }, "
				+ "\"segmentFilters\": [ "
				+ " {   \"type\": \"and\",   \"predicates\": [    {     \"type\": \"dimension\",     \"dimension\": \"wrapUpCode\",     \"operator\": \"matches\",     \"value\": \""
				+ wrapUpCode + "\"    }   ]  } ]}";
	}

	/**
	 * Spans the day of dt, or the whole month when step is P1D, with both bounds moved back
	 * Utils.getTimeZoneDiff() hours. The result is printed as start/end with a literal Z suffix;
	 * for example, a diff of 2 moves a midnight start to 22:00 of the day before.
	 */
	public String getFormattedInterval() {
		String formattedInterval = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		DateTime startDate = IntervalBoundariesStatica.getStartOfDay(dt).minusHours(Utils.getTimeZoneDiff());
		DateTime endDate = IntervalBoundariesStatica.getEndOfDay(dt).minusHours(Utils.getTimeZoneDiff());
		if (step.equals(GranularitySteps.P1D)) {
			startDate = IntervalBoundariesStatica.getStartOfMonth(dt).minusHours(Utils.getTimeZoneDiff());
			endDate = IntervalBoundariesStatica.getEndOfMonth(dt).minusHours(Utils.getTimeZoneDiff());
		}
		
		formattedInterval = sdf.format(new Date(startDate.getMillis())).concat("/".concat(sdf.format(new Date(endDate.getMillis()))));
		return formattedInterval;
	}
}
