/*
 * Builds a per-queue report for one division from the PureCloud REST API and returns it as a table
 * of rows. getData lists the division's queues with a GET, then sends aggregate, observation and
 * paged conversation-detail POST queries. The JSON bodies for those queries come from the getBody
 * builders, and every query except the observation one uses the day interval from
 * getFormattedInterval. All requests go through the two call helpers, which open a fresh HTTP
 * client per request and return one named array from the response. The rows live in one local
 * table that each later step looks up and updates by queue id.
 */
package com.obdelia.purecloud.b2b.performance;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.mypurecloud.sdk.v2.ApiException;
import com.obdelia.purecloud.client.ClientNotAuthException;
import com.obdelia.purecloud.client.IntervalBoundariesStatica;
import com.obdelia.purecloud.client.Utils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.joda.time.DateTime;

/**
 * Holds no mutable fields, so getData keeps all of its state in locals and each call starts from
 * an empty table.
 */
public class RT_SIN_REP_006 {

	//wrap-up code: dissuase
	private static final String DISSUASE = "fbccaffa-64df-4577-97d7-0115e7825eda";
	//wrap-up code: overflow
	private static final String OVERFLOW = "b5ad80a7-a497-431a-ad61-20505ac9f137";
	//wrap-up code: cmb
	private static final String CMB = "4f2c1ef1-02e4-4714-8cc1-03b59462cdb2";

	/**
	 * Builds one row per active, non-callback queue of the division passed as tenant. Step 2
	 * creates the rows, steps 3 and 4 merge into them by queue id, and step 5 increments counters
	 * on them, so the steps must stay in this order. JSON, IO and HTTP parse errors are printed
	 * and thrown on. A non-200 status propagates to the caller.
	 */
	public RT_SIN_REP_006_Table getData(String tenant, String token)
			throws ClientNotAuthException, IOException, ApiException, ParseException, Exception {

		// List-like table: later steps use add, remove(index), add(index, row), iteration and
		// stream on it, and the row order set in step 2 is kept by the later replace-in-place
		// logic.
		RT_SIN_REP_006_Table table = new RT_SIN_REP_006_Table();
		//list of all queues
		List<String> queuesId = new ArrayList<>();
		//map id-name of queue
		Map<String, String> queuesMap = new HashMap<>();

		// Only JSON syntax, IO and HTTP parse errors are printed by the catch at the end; other
		// exceptions, such as the status-code Exception from the call helpers or a
		// NullPointerException on a missing group field, leave getData without being printed.
		try {
			/*
			 * 1) get all active queues of the division (except callback queues)
			 * and for each queue get : ID; queueName
			 */
			String api = "api/v2/routing/queues?pageSize=1000&pageNumber=1&active=true&divisionId="+tenant;

			JsonArray code;
			// Only page 1 with pageSize 1000 is requested, so at most 1000 queues are read; a
			// response without "entities" yields an empty array.
			code = callAPIpurecloudGET(api, token, "entities");

			for(JsonElement queueJson : checkIfNull(code)) {
				String id = queueJson.getAsJsonObject().get("id").getAsString();
				String name = queueJson.getAsJsonObject().get("name").getAsString();
				// Case-insensitive substring test, so "B2B - Callback Sales" and "x-callback" are
				// both dropped.
				if(!name.toUpperCase().contains("CALLBACK")) {
					queuesId.add(id);
					// The id list drives every later query body, while the map supplies display
					// names with the "B2B - " prefix removed, for example "B2B - Vendite" becomes
					// "Vendite".
					queuesMap.put(id, name.replace("B2B - ", ""));
				}
			}
			//end 1

			if(queuesId.isEmpty()) {
				// With no queues the per-queue predicate list would be empty, so no query is sent
				// and an empty table comes back.
				return new RT_SIN_REP_006_Table();
			}

			/*
			 * 2) get totals, percLDS and average times
			 * 
			 * For each queue: numero totale ricevute, numero totale gestite
			 * e percLDS (gestite entro 20 secondi / gestite)
			 */
			api = "api/v2/analytics/conversations/aggregates/query";
			String body = getBodyAPI2a(queuesId);

			// Returns the "results" array, one entry per queue that has data, since the body
			// groups by queueId; queues without data get no row here.
			JsonArray results = callAPIpurecloudPOST(api, token, body, "results");

			for(JsonElement result : checkIfNull(results)) {

				// A result without group.queueId throws outside the per-data try, so it ends
				// getData instead of skipping the entry.
				String queueId = result.getAsJsonObject().getAsJsonObject("group").get("queueId").getAsString();

				RT_SIN_REP_006_Row row = new RT_SIN_REP_006_Row();
				row.setId(queueId);
				row.setName(queuesMap.get(queueId));

				// Each data entry carries views and metrics for one time bucket of the interval;
				// the values are set with setters rather than summed, so when several entries
				// exist the last one processed decides each value.
				JsonArray datas = result.getAsJsonObject().getAsJsonArray("data");

				for(JsonElement data : checkIfNull(datas)) {

					try {
						// Views are read before metrics on purpose: the tAnswered case below
						// divides the 20-second count stored here, so reversing the order would
						// compute percLDS from 0.
						JsonArray views = data.getAsJsonObject().getAsJsonArray("views");
						for(JsonElement view : checkIfNull(views)) {
							String name = view.getAsJsonObject().get("name").getAsString();
							JsonObject stats = view.getAsJsonObject().getAsJsonObject("stats");
							switch(name) {
							case "Risposte entro 20 secondi" :
								// Count of answered interactions whose answer time falls in the
								// view range [0, 20000) ms defined in getBodyAPI2a.
								row.setTotGestiteMin20(stats.getAsJsonObject().get("count").getAsInt());
								break;
							}
						}//end views

						JsonArray metrics = data.getAsJsonObject().getAsJsonArray("metrics");
						for(JsonElement metricElem : checkIfNull(metrics)) {
							String metric = metricElem.getAsJsonObject().get("metric").getAsString();
							JsonObject stats = metricElem.getAsJsonObject().getAsJsonObject("stats");
							
							// Reset for each metric; only the fields read by the matching case are
							// filled from stats.
							long sum=0, count=0, max=0;
							
							switch(metric) {
							case "nOffered":
								count = stats.getAsJsonObject().get("count").getAsLong();
								row.setTotRicevute((int) count);
								break;

								//totGestiteMin20
							case "tAnswered":
								sum = stats.getAsJsonObject().get("sum").getAsLong();//Tot tempo risposta
								count = stats.getAsJsonObject().get("count").getAsLong();//Tot conteggi
								row.setTotGestite((int) count);
								// The float cast makes this a float division: with 45 answered
								// under 20 s and count 50, 45f/50*100 gives 90.0.
								row.setPercLDS( (float) row.getTotGestiteMin20()/count*100);//gestite entro 20 secondi / gestite %
								// Times arrive in milliseconds and are truncated to whole seconds:
								// sum 250000 and count 50 give 5000 ms, which becomes 5. A count
								// of 0 throws ArithmeticException here, which the catch below
								// absorbs, so later metrics of that data entry are not read.
								row.setTmRisposta((int) (sum/count/1000));//Formula: tot tempo / tot conteggi
								break;

							case "tWait":
								sum = stats.getAsJsonObject().get("sum").getAsLong();
								count = stats.getAsJsonObject().get("count").getAsLong();
								max = stats.getAsJsonObject().get("max").getAsLong();
								// Average wait in seconds, truncated; the max is converted
								// separately from its millisecond value, so 61999 ms becomes 61.
								row.setTmAttesa((int) (sum/count/1000));
								row.setMaxAttesa((int) (max/1000));
								break;

							case "tAbandon": 
								sum = stats.getAsJsonObject().get("sum").getAsLong();
								count = stats.getAsJsonObject().get("count").getAsLong();
								row.setTmAbbandono((int) (sum/count/1000));
								break;

							// Average talk time, computed the same way as the other averages: sum
							// over count in milliseconds, then divided by 1000.
							case "tTalkComplete": //sum / count
								sum = stats.getAsJsonObject().get("sum").getAsLong();
								count = stats.getAsJsonObject().get("count").getAsLong();
								row.setTmConv((int) (sum/count/1000));
								break;
							}
						}
					} catch(Exception e) {}

				}//end data

				// The row is added even if every data entry failed, so each result queue still
				// appears with its id and name.
				table.add(row);
			}
			//end 2

			/*
			 * 3) Update abandon data
			 */
			api = "api/v2/analytics/conversations/aggregates/query";
			// Same queue and dnis filter as step 2, with an added disconnectType=peer predicate
			// and the abandon views split at 5000 ms.
			body = getBodyAPI2b(queuesId);

			results = callAPIpurecloudPOST(api, token, body, "results");

			for(JsonElement result : checkIfNull(results)) {

				String queueId = result.getAsJsonObject().getAsJsonObject("group").get("queueId").getAsString();

				// Placeholder row used only when the queue has no row yet from step 2; otherwise
				// the lookup below replaces it with the existing row.
				RT_SIN_REP_006_Row row = new RT_SIN_REP_006_Row();
				row.setId(queueId);
				row.setName(queuesMap.get(queueId));

				int index=0;
				boolean found=false;
				// Linear search by id; index ends at the matching position and is used only when
				// found is true.
				for(RT_SIN_REP_006_Row r : table) {
					if(r.getId().equals(row.getId())) {
						row = r;
						found=true;
						break;
					}
					index++;
				}

				JsonArray datas = result.getAsJsonObject().getAsJsonArray("data");

				for(JsonElement data : checkIfNull(datas)) {

					try {

						JsonArray views = data.getAsJsonObject().getAsJsonArray("views");
						for(JsonElement view : checkIfNull(views)) {
							String name = view.getAsJsonObject().get("name").getAsString();
							JsonObject stats = view.getAsJsonObject().getAsJsonObject("stats");
							switch(name) {
							case "Abbandonate prima 5 secondi" :
								// The same count fills two fields, so totAbbUnder5 and
								// totAbbPremature always agree after this step, as do totAbbOver5
								// and totAbbandonate below.
								row.setTotAbbUnder5(stats.getAsJsonObject().get("count").getAsInt());
								row.setTotAbbPremature(stats.getAsJsonObject().get("count").getAsInt());
								break;
							case "Abbandonate dopo 5 secondi" :
								row.setTotAbbOver5(stats.getAsJsonObject().get("count").getAsInt());
								row.setTotAbbandonate(stats.getAsJsonObject().get("count").getAsInt());
								break;
							}
						}//end views

					}catch(Exception e) {}

				}//end datas

				// Percentages depend on totRicevute from step 2; rows created in this step have 0
				// there and keep their default percentages. For example, 3 abandons under 5 s out
				// of 60 received gives 3/60*100 = 5.0.
				if(row.getTotRicevute() > 0)
				{
					row.setPercAbbPremature((float)row.getTotAbbUnder5() / (float)row.getTotRicevute() * 100);
					row.setPercAbbandonate((float)row.getTotAbbOver5() / (float)row.getTotRicevute() * 100);
				}

				// The found row is the same object as the table entry, so removing and re-adding
				// it at the same index keeps the order from step 2.
				if(found) {
					table.remove(index);
					table.add(index, row);
				} else {
					table.add(row);
				}
			}
			//end 3

			/*
			 * 4) update tot in gestione e tot in attesa
			 */
			api = "api/v2/analytics/queues/observations/query";
			// Observation query filtered only by queue id; it has no interval, so the counts are
			// taken at the moment of the call.
			body = getBodyAPI3(queuesId);

			results = callAPIpurecloudPOST(api, token, body, "results");

			for(JsonElement result : checkIfNull(results)) {

				// Each result is one group; the cases below read mediaType from that group, so
				// only results grouped as "voice" fill the counters.
				String queueId = result.getAsJsonObject().getAsJsonObject("group").get("queueId").getAsString();

				RT_SIN_REP_006_Row row = new RT_SIN_REP_006_Row();
				row.setId(queueId);
				row.setName(queuesMap.get(queueId));

				int index=0;
				boolean found=false;
				for(RT_SIN_REP_006_Row r : table) {
					if(r.getId().equals(row.getId())) {
						row = r;
						found=true;
						break;
					}
					index++;
				}

				JsonArray datas = result.getAsJsonObject().getAsJsonArray("data");

				for(JsonElement data : checkIfNull(datas)) {

					try {
						String metric = data.getAsJsonObject().get("metric").getAsString();
						JsonObject stats = data.getAsJsonObject().getAsJsonObject("stats");
						int count = 0;
						
						switch(metric) {
						
						case "oInteracting" : //voice only
							// A group without mediaType throws here, and the catch below skips
							// that data entry.
							if(result.getAsJsonObject().getAsJsonObject("group").get("mediaType").getAsString().equals("voice"))
							{
								count = stats.getAsJsonObject().get("count").getAsInt();
								// Number of voice interactions currently being handled in the
								// queue at the time of the query.
								row.setTotInGestione(count);
							}
							break;
							
						case "oWaiting" :
							if(result.getAsJsonObject().getAsJsonObject("group").get("mediaType").getAsString().equals("voice"))
							{
								count = stats.getAsJsonObject().get("count").getAsInt();
								row.setTotInAttesa(count);
							}
							break;
						}

					}catch(Exception e) {}

				}//end datas

				// Same in-place replacement as step 3, so row positions do not change.
				if(found) {
					table.remove(index);
					table.add(index, row);
				} else {
					table.add(row);
				}

			}
			//end 4

			/*
			 * 5) Update Dissuase, Overflow and ACW data by wrap-up code
			 */
			api = "api/v2/analytics/conversations/details/query";

			//dissuase
			int pageNumber=1;
			// Each pass fetches one page of 100 conversations with the given wrap-up code and
			// counts them per queue; the loop ends on the first empty page.
			while(true) { //pages until an empty result; on error the exception is passed on
				try {

					body = getBodyAPI4(pageNumber,DISSUASE);

					results = callAPIpurecloudPOST(api, token, body, "conversations");

					// A response without a "conversations" element also yields an empty array from
					// the helper, so it ends the loop the same way as an empty page.
					if(results!=null && results.size()==0) {//empty page: stop
						break;
					}

					// Rows are the outer loop so that found can be reset per conversation for each
					// row: a conversation with two segments in queue A and one in queue B adds 1
					// to A and 1 to B.
					for(RT_SIN_REP_006_Row row : table ) {

						for(JsonElement result : checkIfNull(results)) {

							try {

								boolean found = false;
								JsonArray participants = result.getAsJsonObject().getAsJsonArray("participants");
								for(JsonElement participant : checkIfNull(participants)) {
									JsonArray sessions = participant.getAsJsonObject().getAsJsonArray("sessions");
									for(JsonElement session : checkIfNull(sessions)) {

										JsonArray segments = session.getAsJsonObject().getAsJsonArray("segments");
										for(JsonElement segment : checkIfNull(segments)) {

											JsonElement queueId = segment.getAsJsonObject().get("queueId");
											// found limits each conversation to at most one
											// increment for the current row, however many of its
											// segments name that queue.
											if(queueId != null && queueId.getAsString().equals(row.getId()) && !found)
											{
												row.setTotDissuase(row.getTotDissuase()+1);
												found =true;
											}
										}
									}
								}//end participants

							}catch(Exception e) {}

						}
					}
					// Reached only when the page was processed without an escaping exception.
					// Otherwise the exception is passed on.
					pageNumber++;

				}catch(Exception e) {
					// Rethrows the same exception, so paging stops and the error leaves getData.
					throw e;
				}

			}

			//overflow
			pageNumber=1;
			// Same paging and counting as the previous loop, restarted at page 1 with the second
			// wrap-up code and feeding totOverflow.
			while(true) { //pages until an empty result; on error the exception is passed on
				try {

					body = getBodyAPI4(pageNumber,OVERFLOW);

					results = callAPIpurecloudPOST(api, token, body, "conversations");

					if(results!=null && results.size()==0) {//empty page: stop
						break;
					}

					for(RT_SIN_REP_006_Row row : table ) {

						for(JsonElement result : checkIfNull(results)) {

							try {

								boolean found = false;
								JsonArray participants = result.getAsJsonObject().getAsJsonArray("participants");
								for(JsonElement participant : checkIfNull(participants)) {
									JsonArray sessions = participant.getAsJsonObject().getAsJsonArray("sessions");
									for(JsonElement session : checkIfNull(sessions)) {

										JsonArray segments = session.getAsJsonObject().getAsJsonArray("segments");
										for(JsonElement segment : checkIfNull(segments)) {

											JsonElement queueId = segment.getAsJsonObject().get("queueId");
											if(queueId != null && queueId.getAsString().equals(row.getId()) && !found)
											{
												// Counted once per conversation that has at least
												// one segment in this row's queue.
												row.setTotOverflow(row.getTotOverflow()+1);
												found =true;
											}
										}
									}
								}//end participants

							}catch(Exception e) {}

						}
					}
					// Advances to the next page only after the current page has been processed for
					// every row.
					pageNumber++;

				}catch(Exception e) {
					throw e;
				}

			}

			//cmb
			pageNumber=1;
			// Third paging pass, restarted at page 1 with the CMB wrap-up code; its matches are
			// counted into totInACW.
			while(true) { //pages until an empty result; on error the exception is passed on
				try {

					body = getBodyAPI4(pageNumber,CMB);

					results = callAPIpurecloudPOST(api, token, body, "conversations");

					if(results!=null && results.size()==0) {//empty page: stop
						break;
					}

					for(RT_SIN_REP_006_Row row : table ) {

						for(JsonElement result : checkIfNull(results)) {

							try {

								boolean found = false;
								JsonArray participants = result.getAsJsonObject().getAsJsonArray("participants");
								for(JsonElement participant : checkIfNull(participants)) {
									JsonArray sessions = participant.getAsJsonObject().getAsJsonArray("sessions");
									for(JsonElement session : checkIfNull(sessions)) {

										JsonArray segments = session.getAsJsonObject().getAsJsonArray("segments");
										for(JsonElement segment : checkIfNull(segments)) {

											JsonElement queueId = segment.getAsJsonObject().get("queueId");
											if(queueId != null && queueId.getAsString().equals(row.getId()) && !found)
											{
												// The counter fed by the CMB wrap-up code is
												// totInACW, so a conversation with that code raises
												// the queue's ACW count by one.
												row.setTotInACW(row.getTotInACW()+1);
												found =true;
											}
										}
									}
								}//end participants

							}catch(Exception e) {}

						}
					}
					// Same page advance as the other two loops; pages are fetched in ascending
					// conversationStart order, so numbering stays stable within one run.
					pageNumber++;

				}catch(Exception e) {
					throw e;
				}

			}

			//end 5

		} catch (JsonSyntaxException | IOException | org.apache.http.ParseException  e ) {
			// Prints only the message and then rethrows the original exception, so callers still
			// see the failure type.
			System.err.println(e.getMessage());
			throw e;
		}

		// Rows are in the order of the step 2 results, with any queues first seen in steps 3 or 4
		// appended after them.
		return table;
	}

	/**
	 * Turns a missing array into an empty one so for-each loops simply do nothing instead of
	 * throwing.
	 */
	private JsonArray checkIfNull(JsonArray arr) {
		if(arr == null) {
			return new JsonArray();
		}
		return arr;
	}

	/**
	 * Sends an authenticated GET to the regional API host and returns the array found under elem
	 * in the JSON response.
	 */
	private JsonArray callAPIpurecloudGET(String url, String token, String elem) throws IOException, Exception {
		JsonArray result = new JsonArray();
		String urlBase = "https://api.mypurecloud.ie/";
		// try-with-resources closes the client after the body has been read into a string.
		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
		HttpGet request = new HttpGet(urlBase+url);
		request.setHeader("Content-Type", "application/json");
		request.setHeader("Authorization", "Bearer "+token);
		HttpResponse execute = client.execute(request);
		// Only status 200 is parsed; any other status becomes a plain Exception that carries the
		// code.
		if( execute.getStatusLine().getStatusCode() == 200) {

			String responseStr = EntityUtils.toString(execute.getEntity());

			Gson gson = new Gson();
			JsonObject jo = gson.fromJson(responseStr, JsonObject.class);
			// getAsJsonArray returns null when the key is absent, so that case is turned into an
			// empty array.
			result = jo.getAsJsonArray(elem);
			if(result == null)
			{
				return new JsonArray();
			}
			return result ;
		}else {
			throw new Exception(RT_SIN_REP_006.class.getName()+" - API Exception callAPIpurecloudGET status code "+execute.getStatusLine().getStatusCode());
		}
		}

	}

	/**
	 * Same flow as the GET helper but posts body as the JSON entity; callers read "results" for
	 * aggregate and observation queries and "conversations" for detail queries.
	 */
	private JsonArray callAPIpurecloudPOST(String url, String token, String body, String elem) throws IOException, Exception {
		JsonArray result = new JsonArray();
		
		String urlBase = "https://api.mypurecloud.ie/";
		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
		HttpPost request = new HttpPost(urlBase+url);
		request.addHeader("Content-Type", "application/json");
		request.addHeader("Authorization", "Bearer "+token);

		// StringEntity is built with its default charset here.
		request.setEntity(new StringEntity(body));

		HttpResponse execute = client.execute(request);
		if( execute.getStatusLine().getStatusCode() == 200) {
			String responseStr = EntityUtils.toString(execute.getEntity());
			Gson gson = new Gson();
			JsonObject jo = gson.fromJson(responseStr, JsonObject.class);
			
			result= jo.getAsJsonArray(elem);
			if(result == null)
			{
				return new JsonArray();
			}
			return result;
		}else {
			throw new Exception(RT_SIN_REP_006.class.getName()+" - API Exception "
					+ "callAPIpurecloudPOST status code "+execute.getStatusLine().getStatusCode());
		}
		}

	}

	/**
	 * Builds an aggregate query body: queue ids OR-ed, AND-ed with four dnis values, restricted to
	 * inbound, grouped by queueId, with one 20-second answer view and five metrics.
	 */
	private String getBodyAPI2a(List<String> queuesId) {
		String predicates = "";
		for(int i=0; i<queuesId.size();i++) {
			predicates +="{   \"type\": \"dimension\",   "
					+ "\"dimension\": \"queueId\",   "
					+ "\"operator\": \"matches\",   "
					+ "\"value\": \""+queuesId.get(i)+"\"   } ";
			// Adds a comma after every entry except the last; with ids a, b, c this gives "a-pred
			// , b-pred , c-pred" and with one id no comma.
			if(queuesId.size()>1 && i!=queuesId.size()-1) 
				predicates+=", ";

		}

		// The view name here must match the case label in getData exactly, otherwise the 20-second
		// count stays 0.
		return "{ "
				+ "\"interval\": \""+getFormattedInterval()+"\", "
				+ "\"groupBy\": [  \"queueId\" ], "
				+ "\"filter\": {  \"type\": \"and\",  "
				+ "\"clauses\": [   "
				+ "{    \"type\": \"or\",    "
				+ "\"predicates\": ["
				+ predicates
				+ "    ]   },  "
				+ "{    \"type\": \"or\",    "
				+ "\"predicates\": [   "
				+ "{    \"type\": \"dimension\",    \"dimension\": \"dnis\",    \"operator\": \"matches\",    \"value\": \"tel:+390600000000\"   },   "
				+ "{    \"type\": \"dimension\",    \"dimension\": \"dnis\",    \"operator\": \"matches\",    \"value\": \"tel:+390600000002\"   },   "
				+ "{    \"type\": \"dimension\",    \"dimension\": \"dnis\",    \"operator\": \"matches\",    \"value\": \"tel:+390600000003\"   },   "
				+ "{    \"type\": \"dimension\",    \"dimension\": \"dnis\",    \"operator\": \"matches\",    \"value\": \"tel:+390600000001\"   }    ] "
				+ "  }  ],  "
				+ "\"predicates\": [   {   "
				+ " \"type\": \"dimension\",    "
				+ "\"dimension\": \"direction\",    "
				+ "\"operator\": \"matches\",   "
				+ " \"value\": \"inbound\"   }  ] }, "
				+ "\"views\": [  {   \"name\": \"Risposte entro 20 secondi\",   \"target\": \"tAnswered\",   \"function\": \"rangeBound\",   \"range\": {    \"gte\": \"0\",    \"lt\": \"20000\"   }  } ], "
				+ " \"metrics\": [  \"nOffered\",  \"tAnswered\",  \"tWait\",  \"tAbandon\",  \"tTalkComplete\" ]}";
	}

	/**
	 * Same structure as getBodyAPI2a with an added disconnectType=peer predicate; the views split
	 * tAbandon at 5000 ms into gte 5000 and [0, 5000).
	 */
	private String getBodyAPI2b(List<String> queuesId) {
		String predicates = "";
		for(int i=0; i<queuesId.size();i++) {
			predicates +="{   \"type\": \"dimension\",   "
					+ "\"dimension\": \"queueId\",   "
					+ "\"operator\": \"matches\",   "
					+ "\"value\": \""+queuesId.get(i)+"\"   } ";
			// Same comma rule as in getBodyAPI2a.
			if(queuesId.size()>1 && i!=queuesId.size()-1) 
				predicates+=", ";

		}

		// Both view names must match the case labels in step 3 exactly.
		return "{ "
				+ "\"interval\": \""+getFormattedInterval()+"\", "
				+ "\"groupBy\": [  \"queueId\" ], "
				+ "\"filter\": {  \"type\": \"and\",  "
				+ "\"clauses\": [   "
				+ "{    \"type\": \"or\",    "
				+ "\"predicates\": ["
				+ predicates
				+ "    ]   },  "
				+ "{    \"type\": \"or\",    "
				+ "\"predicates\": [   "
				+ "{    \"type\": \"dimension\",    \"dimension\": \"dnis\",    \"operator\": \"matches\",    \"value\": \"tel:+390600000000\"   },   "
				+ "{    \"type\": \"dimension\",    \"dimension\": \"dnis\",    \"operator\": \"matches\",    \"value\": \"tel:+390600000002\"   },   "
				+ "{    \"type\": \"dimension\",    \"dimension\": \"dnis\",    \"operator\": \"matches\",    \"value\": \"tel:+390600000003\"   },   "
				+ "{    \"type\": \"dimension\",    \"dimension\": \"dnis\",    \"operator\": \"matches\",    \"value\": \"tel:+390600000001\"   }    ] "
				+ "  }  ],  "
				+ "\"predicates\": [   {   "
				+ " \"type\": \"dimension\",    "
				+ "\"dimension\": \"direction\",    "
				+ "\"operator\": \"matches\",   "
				+ " \"value\": \"inbound\"   },   "
				+ "{    \"type\": \"dimension\",    \"dimension\": \"disconnectType\",    \"operator\": \"matches\",    \"value\": \"peer\"   }  ] }, \"views\": [  "
				+ "{   \"name\": \"Abbandonate dopo 5 secondi\",   \"target\": \"tAbandon\",   \"function\": \"rangeBound\",   \"range\": {    \"gte\": \"5000\"   }  },   "
				+ "{   \"name\": \"Abbandonate prima 5 secondi\",   \"target\": \"tAbandon\",   \"function\": \"rangeBound\",   \"range\": {    \"gte\": \"0\", "
				+ "    \"lt\": \"5000\"   }  } ], \"metrics\": [  \"tAbandon\" ]}";
	}

	/**
	 * Observation query body: only the queue id predicates under an OR filter, grouped by queueId,
	 * with no interval.
	 */
	private String getBodyAPI3(List<String> queuesId) {
		String predicates = "";
		for(int i=0; i<queuesId.size();i++) {
			predicates +="{   \"type\": \"dimension\",   "
					+ "\"dimension\": \"queueId\",   "
					+ "\"operator\": \"matches\",   "
					+ "\"value\": \""+queuesId.get(i)+"\"   } ";
			// Comma after every predicate except the last, as in the other builders.
			if(queuesId.size()>1 && i!=queuesId.size()-1) 
				predicates+=", ";

		}

		return "{ "
				+ "\"groupBy\": [  \"queueId\" ], "
				+ "\"filter\": {  \"type\": \"or\",  "
				+ "\"clauses\": [   {    \"type\": \"or\",    \"predicates\": ["
				+ predicates
				+ "    ]   }  ] }, \"metrics\": [  \"oInteracting\",  \"oWaiting\",  \"oUserRoutingStatuses\" ]}";
	}

	/**
	 * Detail query body for one page: same day interval, 100 conversations per page ordered by
	 * conversationStart ascending, with segment filters requiring one of the four dnis values and
	 * the given wrap-up code.
	 */
	private String getBodyAPI4(int pageNumber, String wrapUpCode) {
		return "{ \"interval\": \""+getFormattedInterval()+"\", \"order\": \"asc\", \"orderBy\": \"conversationStart\", \"paging\": {  \"pageSize\": 100,  \"pageNumber\": "
				+pageNumber+" }, \"segmentFilters\": [  {   \"type\": \"and\",  \"clauses\": [   {    "
				+ "\"type\": \"or\",    \"predicates\": [   {    \"type\": \"dimension\",    \"dimension\": \"dnis\",    "
				+ "\"operator\": \"matches\",    \"value\": \"tel:+390600000000\"   },   {    \"type\": \"dimension\",    "
				+ "\"dimension\": \"dnis\",    \"operator\": \"matches\",    \"value\": \"tel:+390600000002\"   },   {    "
				+ "\"type\": \"dimension\",    \"dimension\": \"dnis\",    \"operator\": \"matches\",    \"value\": \"tel:+390600000003\"   },  "
				+ " {    \"type\": \"dimension\",    \"dimension\": \"dnis\",    \"operator\": \"matches\",    \"value\": \"tel:+390600000001\"   }   "
				+ " ]   }  ],   \"predicates\": [    {     \"type\": \"dimension\",     \"dimension\": \"wrapUpCode\",     \"operator\": \"matches\",     \"value\": \""+wrapUpCode+"\"   "
				+ " }   ]  } ]}";
	}

	/**
	 * Returns "start/end" for the day bounds of the current time, both shifted back by
	 * Utils.getTimeZoneDiff() hours; with a diff of 2, both ends move two hours earlier.
	 */
	public String getFormattedInterval() {

		String formattedInterval = null;
		// The 'Z' is a literal, and the pattern formats in the JVM's default time zone, so the
		// hour shift above is what sets the bounds that are sent.
		SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

		DateTime startDate = IntervalBoundariesStatica.getStartOfDay(new DateTime()).minusHours(Utils.getTimeZoneDiff());
		DateTime endDate = IntervalBoundariesStatica.getEndOfDay(new DateTime()).minusHours(Utils.getTimeZoneDiff());

		// Joins the two formatted bounds with a slash, giving the ISO-8601 interval form used in
		// the query bodies.
		formattedInterval = sdf.format(new Date(startDate.getMillis())).concat("/".concat(sdf.format(new Date(endDate.getMillis()))));

		return formattedInterval;
	}
	
	/**
	 * Merges rows that share an id into one row by folding them with
	 * RT_SIN_REP_006_Row::aggregate, starting from an empty row.
	 */
	private RT_SIN_REP_006_Table groupByFlusso(RT_SIN_REP_006_Table byQueue) {
		RT_SIN_REP_006_Table byFlusso = new RT_SIN_REP_006_Table();
		
		// groupingBy collects into a map keyed by id, so the output order follows that map and not
		// the input order.
		byQueue.stream()
	    .collect(Collectors.groupingBy(f -> f.getId() ))
	    .forEach((k, o) -> {
	    	// Each group is reduced left to right, so aggregate receives the running result first
	    	// and the next row of that id second.
	    	RT_SIN_REP_006_Row q2 = o.stream().reduce(new RT_SIN_REP_006_Row(), RT_SIN_REP_006_Row::aggregate);
	    	byFlusso.add(q2);
	    });
		
		return byFlusso;
	}

}
