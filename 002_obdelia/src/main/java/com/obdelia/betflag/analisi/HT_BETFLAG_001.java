/*
 * Builds a table of per-interval contact-centre figures from a remote REST analytics API, for one
 * day or, at P1D granularity, for a month. getData stores the step and date in fields and reads
 * all users through paged GET calls. It then posts three aggregate queries whose JSON bodies come
 * from the getBody methods and getFormattedInterval. Rows from the queue query are merged by
 * interval with the caller-number counts and with the per-user availability counts. The HTTP
 * helpers open a new client for each call, return the named array from a 200 reply and throw on
 * any other status.
 */
package com.obdelia.betflag.analisi;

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

public class HT_BETFLAG_001 {
	
    /**
     * Set by each getData call and read by getFormattedInterval and the getBody methods, so the
     * request bounds and granularity follow the latest call on this instance.
     */
    private GranularitySteps step;
    private DateTime date;
    
	
	/**
	 * The order of steps matters. Users are read first, and if none are found no analytics call is
	 * made. Query 2a creates the rows, and queries 2b and 3 add into rows with an equal interval.
	 * Any exception that escapes the inner handlers is printed and thrown on.
	 */
	public HT_BETFLAG_001_Table getData(String token, GranularitySteps step, DateTime date) throws ClientNotAuthException, IOException, ApiException, Exception {
		
		// Users whose id is in this list are left out of usersId and usersMap, so they are never
		// sent in the availability query.
		List<String> idsToSkip = Arrays.asList("c5bbcc21-9d8b-47bc-949c-bf95d5ea0a07", 
											   "4e58c9ab-eb47-4839-828d-2310b1d325ab", 
											   "83842418-2572-433d-92d8-87ea6553552d", 
											   "3a7e74f9-9f89-4e7d-8d07-09dea5e6b82e", 
											   "d6adf01f-2b3a-4e8a-b71b-abc80d2df0a1");
		
		this.step = step;
		this.date = date;
		List<String> usersId = new ArrayList<String>();
		Map<String, String> usersMap = new HashMap<String, String>();
		Map<String, String> queuesMap = new HashMap<String, String>();
		HT_BETFLAG_001_Table result = new HT_BETFLAG_001_Table(); // tabella con tutti i risultati
		
		try {
			String api = "api/v2/users?pageSize=10000&expand=routingStatus%2Cpresence%2Cgroups%2Cskills";
			// Pages of at most pageSize users are read until an empty one.
			JsonArray entities = new JsonArray(); // ottieni tutti gli utenti, esclusi quelli in idsToSkip
			// The loop has no upper bound. It ends on an empty page, or leaves through the
			// exception the GET helper throws on a non-200 status.
			for (int userPage = 1; ; userPage++) {
				JsonArray usersPage = callAPIpurecloudGET(api + "&pageNumber=" + userPage, token, "entities");
				if (usersPage == null || usersPage.size() == 0) break;
				entities.addAll(usersPage);
			}
			for ( JsonElement entitie : checkIfNull(entities) ) {
				// An entity without an id or a name throws here, and that ends the whole call
				// through the outer catch.
				String id = entitie.getAsJsonObject().get("id").getAsString();
				String name = entitie.getAsJsonObject().get("name").getAsString();
				if ( idsToSkip.contains(id) ) continue;
				usersId.add(id);
				usersMap.put(id, name);
			}
			
			if ( usersId.isEmpty() ) {  // controllo preventivo in modo da non fare alcuna operazione se non sono stati trovati utenti
				return new HT_BETFLAG_001_Table();
			}
			
			api = "api/v2/analytics/conversations/aggregates/query";
			
			// api 2a
			String body = getBodyAPI2a(Arrays.asList("3eb38c60-b2d0-4481-ba08-b9ba032c2bd0"));
			// Query 2a covers one queue. Each result carries its queueId in group and one data
			// entry per granularity interval.
			JsonArray results = callAPIpurecloudPOST(api, token, body, "results");
			for ( JsonElement res : checkIfNull(results) ) {
				String queueId = res.getAsJsonObject().getAsJsonObject("group").get("queueId").getAsString();
				JsonArray datas = res.getAsJsonObject().getAsJsonArray("data");
				for ( JsonElement data : checkIfNull(datas) ) {
					// A failure while reading one data entry, such as a missing interval or stats
					// field, is caught here, and that entry is skipped without adding a row.
					try {
						HT_BETFLAG_001_Row row = new HT_BETFLAG_001_Row(); 
						row.setId(queueId);
						row.setName("Betflag");
						// Keeps the start of the start/end interval, turns T into a space and
						// drops Z so the pattern below can parse it. parse stops after the
						// seconds, so a trailing fraction is ignored.
						String interval = data.getAsJsonObject().get("interval").getAsString().split("/")[0].replace("T", " ").replace("Z", "");
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date parsedDate = dateFormat.parse(interval);
						// The parsed value is read in the JVM default zone and moved forward by
						// Utils.getTimeZoneDiff() hours, the same hours getFormattedInterval
						// subtracts from the request bounds. P1D keeps the unshifted time,
						// matching its unshifted month bounds.
						Timestamp timestamp = new Timestamp(new DateTime(parsedDate.getTime()).plusHours(Utils.getTimeZoneDiff()).getMillis());
						if ( step.equals(GranularitySteps.P1D)) {
							timestamp = new Timestamp(new DateTime(parsedDate.getTime()).getMillis());
						}
						row.setInterval(timestamp);
						
						JsonArray metrics = data.getAsJsonObject().getAsJsonArray("metrics");
						for ( JsonElement metricElem : checkIfNull(metrics) ) {
							String metric = metricElem.getAsJsonObject().get("metric").getAsString();
							JsonObject stats = metricElem.getAsJsonObject().getAsJsonObject("stats");
							
							long sum = 0L; // durata totale in millisecondi
							long count = 0L;
							// Each metric sets only its own fields. A metric not in the switch is
							// ignored, and a repeated one overwrites the earlier value. The long
							// counts and sums are cast to int, which keeps only the low 32 bits if
							// a value exceeds the int range.
							switch ( metric ) {
								case "nOffered" : count = stats.getAsJsonObject().get("count").getAsLong(); 				row.setInterazioniRicevute((int) count);break;
								case "tAnswered": sum = stats.getAsJsonObject().get("sum").getAsLong();
												  // The division applies before the cast, so the sum
												  // is truncated to whole seconds. For example, 125500 ms
												  // becomes 125 s. This is a total, not an average.
												  count = stats.getAsJsonObject().get("count").getAsLong();					row.setInterazioniGestite((int) count); row.setTmpRisposta((int) (sum / 1000)); break;
								// The tHandle sum is truncated to whole seconds as for tAnswered
								// and goes to tmpGestione; its count goes to countGestione.
								case "tHandle"  : sum = stats.getAsJsonObject().get("sum").getAsLong();
												  count = stats.getAsJsonObject().get("count").getAsLong();					row.setTmpGestione((int) (sum / 1000)); row.setCountGestione((int) count); break;
							}
						}
						// Every readable 2a entry adds a new row, and these rows are the ones that
						// 2b and 3 later merge into.
						result.add(row);
					} catch (Exception e) {}
				}
			}
			
			// api 2b
			body = getBodyAPI2b(); 
			results = callAPIpurecloudPOST(api, token, body, "results");
			for ( JsonElement res : checkIfNull(results) ) {
				// This read sits outside the inner try, so a group without an ani aborts getData.
				// Results are grouped by ani, so one interval can appear once per caller number,
				// and each of these adds to the same merged row.
				String ani = res.getAsJsonObject().getAsJsonObject("group").get("ani").getAsString();
				JsonArray datas = res.getAsJsonObject().getAsJsonArray("data");
				for ( JsonElement data : checkIfNull(datas) ) {
					try {
						HT_BETFLAG_001_Row row = new HT_BETFLAG_001_Row(); 
						row.setId("3eb38c60-b2d0-4481-ba08-b9ba032c2bd0");
						row.setName("Betflag");
						String interval = data.getAsJsonObject().get("interval").getAsString().split("/")[0].replace("T", " ").replace("Z", "");
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date parsedDate = dateFormat.parse(interval);
						Timestamp timestamp = new Timestamp(new DateTime(parsedDate.getTime()).plusHours(Utils.getTimeZoneDiff()).getMillis());
						if ( step.equals(GranularitySteps.P1D)) {
							timestamp = new Timestamp(new DateTime(parsedDate.getTime()).getMillis());
						}
						row.setInterval(timestamp);
						// Scans all rows and keeps the last one whose Timestamp equals this
						// interval. If none matches, the new row stays and is added below.
						for ( HT_BETFLAG_001_Row r : result ) { // riutilizzo righe esistenti con lo stesso intervallo
							if ( r.getInterval().equals(row.getInterval()) ) {
								row = r;
							}
						}
						
						JsonArray metrics = data.getAsJsonObject().getAsJsonArray("metrics");
						for ( JsonElement metricElem : checkIfNull(metrics) ) {
							String metric = metricElem.getAsJsonObject().get("metric").getAsString();
							JsonObject stats = metricElem.getAsJsonObject().getAsJsonObject("stats");
							
							switch ( metric ) {
								// Sorts the tAcd count by ani prefix. For example, a count of 4
								// under an ani starting with tel:0 adds 4 to numeriFissi, under
								// tel:+44 it adds 4 to numeriCellulare, and an ani that does not
								// start with tel: is counted in neither.
								case "tAcd": int count = stats.getAsJsonObject().get("count").getAsInt();
											 if ( ani.startsWith("tel:+390") || ani.startsWith("tel:0")) {
												 row.setNumeriFissi(row.getNumeriFissi() + count); // tel:+390* o tel:0*
							                 } else if ( ani.startsWith("tel:") ) {
							                	 row.setNumeriCellulare(row.getNumeriCellulare() + count); // altri numeri tel:
							                 }
								 break;
							}
						}
						
						// Row has no equals override, so contains checks identity. It is true only
						// when the scan above swapped in an existing row; otherwise the new row is
						// added.
						if ( ! result.contains(row) ) {
							result.add(row);
						}
					} catch (Exception e) {}
				}
			}
			
			// api 3
			api = "api/v2/analytics/users/aggregates/query";
			body = getBodyAPI3(usersId);
			results = callAPIpurecloudPOST(api, token, body, "results");		
			for ( JsonElement res : checkIfNull(results) ) {
				JsonArray datas = res.getAsJsonObject().getAsJsonArray("data");
				// Unlike 2a and 2b, these entries have no per-entry try, so one malformed entry,
				// or a tSystemPresence metric without a qualifier, ends getData through the outer
				// catch.
				for ( JsonElement data : checkIfNull(datas) ) {
					HT_BETFLAG_001_Row row = new HT_BETFLAG_001_Row(); 
					row.setId("3eb38c60-b2d0-4481-ba08-b9ba032c2bd0");
					row.setName("Betflag");
					String[] temp = data.getAsJsonObject().get("interval").getAsString().split("/");
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date parsedDate = dateFormat.parse(temp[0].replace("T", " ").replace("Z", ""));
					DateTime dt = new DateTime(parsedDate.getTime());
					// Shifted like 2a and 2b, every step except P1D, so the rows merge.
					if ( ! step.equals(GranularitySteps.P1D) ) {
						 dt = new DateTime(parsedDate.getTime()).plusHours(Utils.getTimeZoneDiff());
					}
					Timestamp timestamp = new Timestamp(dt.getMillis());
					row.setInterval(timestamp);
					for ( HT_BETFLAG_001_Row r : result ) { // riutilizzo righe esistenti con lo stesso intervallo
						if ( r.getInterval().equals(row.getInterval()) ) {
							row = r;
						}
					}

					JsonArray metrics = data.getAsJsonObject().getAsJsonArray("metrics");
					// found stops the scan after the first tSystemPresence metric with an
					// AVAILABLE or ON_QUEUE qualifier, so each data entry adds at most 1. For
					// example, AVAILABLE followed by ON_QUEUE still adds only 1.
					boolean found = false;
					for ( JsonElement metric : checkIfNull(metrics) ) {
						if ( found == false ) {
							switch ( metric.getAsJsonObject().get("metric").getAsString() ) {
								case "tSystemPresence": String qualifier = metric.getAsJsonObject().get("qualifier").getAsString(); 
									                 if ( qualifier.equals("AVAILABLE") || qualifier.equals("ON_QUEUE") ) { // non considerare le interazioni
									                	 row.setAgentiDisponibili( row.getAgentiDisponibili() + 1 ); 
									                	 found = true; // uscire prima
									                 } break;
							}
						}
					}
					
					// A new row enters the table only if this entry counted an available agent, so
					// an interval with no 2a or 2b row and no available agent produces no row.
					if ( ! result.contains(row) && row.getAgentiDisponibili() > 0) {
						result.add(row);
					} 
				}	
			}
		
		} catch (Exception e) {
			// The message is printed and the same exception is rethrown, so callers see its
			// original type. Rows gathered so far are not returned.
			System.out.println("Eccezione: " + e.getMessage());
			throw e;
		}
		
		return result;
	}

	
	// Functions -----------------------------------------------------------------------------------------------------------------------------------------

	private int divide(float a, int b) {
		// A zero divisor gives 0 instead of a float infinity or NaN. Otherwise the quotient is
		// rounded half up; for example, 7 / 2 = 3.5 gives 4.
		if ( b == 0 ) return 0;
		float res = a / b;
		return Math.round(res);
	}
	
	private JsonArray checkIfNull( JsonArray arr ) {
		// Lets the loops in getData run zero times on a missing array instead of failing on null.
		if ( arr == null ) return new JsonArray();
		else return arr;
	}
	
	
	// API 2 (inteventi ricevuti \ gestiti, durata media di risposta \ gestione)
	
	private JsonArray callAPIpurecloudGET(String url, String token, String elem) throws IOException, Exception {
		
		JsonArray result = new JsonArray();
		
		String urlBase = "https://api.mypurecloud.de/";
		// A new client is built for each request and closed by try-with-resources when the method
		// returns or throws.
		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
		HttpGet request = new HttpGet(urlBase + url);
		request.setHeader("Content-Type", "application/json");
		request.setHeader("Authorization", "Bearer " + token); 
		HttpResponse execute = client.execute(request);
		// Only status 200 is accepted. Any other code, including other 2xx codes, becomes an
		// Exception that carries the code and ends getData.
		if ( execute.getStatusLine().getStatusCode() == 200 ) {
			String responseStr = EntityUtils.toString(execute.getEntity());
			JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
			// Returns the array under the member named by elem, or an empty array when the reply
			// has no such member.
			result = jo.getAsJsonArray(elem);
			if ( result == null ) return new JsonArray();
			else return result;
		} else {
			throw new Exception(HT_BETFLAG_001.class.getName() + " - API Exception callAPIpurecloudGET status code " + execute.getStatusLine().getStatusCode());
		}
		}
		
	}
	
	private JsonArray callAPIpurecloudPOST(String url, String token, String body, String elem) throws IOException, Exception {
		
		JsonArray result = new JsonArray();
		
		String urlBase = "https://api.mypurecloud.de/";
		// Same flow as the GET helper, with body sent unchanged as the request entity.
		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
		HttpPost request = new HttpPost(urlBase + url);
		request.addHeader("Content-Type", "application/json");
		request.addHeader("Authorization", "Bearer " + token);
		request.setEntity(new StringEntity(body));
		HttpResponse execute = client.execute(request);
		if ( execute.getStatusLine().getStatusCode() == 200 ) {
			String responseStr = EntityUtils.toString(execute.getEntity());
			JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
			result = jo.getAsJsonArray(elem);
			if ( result == null ) return new JsonArray();
			else return result;
		} else {
			throw new Exception(HT_BETFLAG_001.class.getName() + " - API Exception callAPIpurecloudPOST status code " + execute.getStatusLine().getStatusCode());
		}
		}
		
	}
	 
	private String getBodyAPI2a( List<String> queuesId ) {
		
		String predicates = "";
		for( int i = 0; i < queuesId.size(); i++ ) {
			// Each id becomes a queueId match predicate, and a comma follows every predicate but
			// the last. For example, three ids give p0, p1, p2, and a single id gives one
			// predicate with no comma.
			predicates += "{   \"type\": \"dimension\",   \"dimension\": \"queueId\",   \"operator\": \"matches\",   \"value\": \"" + queuesId.get(i) + "\"   } ";
			if ( queuesId.size() > 1 && i != queuesId.size() - 1 ) {
				predicates += ", ";
			}
		}
		
		// Joins the queue predicates under an or clause inside an and filter that also requires
		// inbound direction. It adds a view that buckets tAnswered from 0 to under 20000 ms and
		// asks for nOffered, tAnswered and tHandle at the step's granularity.
		return "{ \"interval\": \"" + getFormattedInterval() + "\", \"groupBy\": [  \"queueId\" ], \"granularity\": \"" + step.getValue()
		+ "\",  \"filter\": {  \"type\": \"and\",  \"clauses\": [   {    \"type\": \"or\",    \"predicates\": ["
		+ predicates 
	    +	  "    ]   }  ],  \"predicates\": [   {    \"type\": \"dimension\",    \"dimension\": \"direction\",    " +
		"\"operator\": \"matches\",    \"value\": \"inbound\"   }  ] }, \"views\": "
		+ "[  {   \"name\": \"Risposte entro 20 secondi\",   \"target\": \"tAnswered\",   \"function\": \"rangeBound\",   " +
		"\"range\": {    \"gte\": \"0\",    \"lt\": \"20000\"   }  } ], " +
		" \"metrics\": [  \"nOffered\",  \"tAnswered\",  \"tHandle\" ]}";
		
	}
	
	private String getBodyAPI2b() {
		
		// Asks for tAcd grouped by ani for the fixed queue and for contactCenter interactions,
		// over the same interval as 2a so that the intervals can merge.
		return "{ \"interval\": \"" + getFormattedInterval() + "\", \"granularity\": \"" + step.getValue()
		+ "\",  \"groupBy\": [   \"ani\"   ]," +
		" \"filter\": {  \"type\": \"and\",  \"predicates\": [   {    \"type\": \"dimension\",    \"dimension\": \"interactionType\",    " +
		"\"operator\": \"matches\",    \"value\": \"contactCenter\"   },   " +
		"{    \"type\": \"dimension\",    \"dimension\": \"queueId\",    \"operator\": \"matches\",    \"value\": \"3eb38c60-b2d0-4481-ba08-b9ba032c2bd0\"   }  ] }, \"views\": [], \"metrics\": [  \"tAcd\" ]}";
		
	}
	
	
	// API 3 (disponibilita agenti)
	
	private String getBodyAPI3( List<String> usersId ) {
		
		String predicates = "";
		for( int i = 0; i < usersId.size(); i++ ) {
			// Same joining as in getBodyAPI2a, with one userId predicate per user, so the body
			// grows with each user.
			predicates += "{   \"type\": \"dimension\",   \"dimension\": \"userId\",   \"operator\": \"matches\",   \"value\": \"" + usersId.get(i) + "\"   } ";
			if ( usersId.size() > 1 && i != usersId.size() - 1 ) {
				predicates += ", ";
			}
		}
		
		// Asks for tSystemPresence grouped by userId over the interval from getFormattedInterval.
		return "{  \"interval\": \"" + getFormattedInterval() + "\",  \"granularity\": \"" + step + 
				"\", \"groupBy\": [  \"userId\" ]," +
				" \"filter\": {  \"type\": \"or\",  \"predicates\": [" + predicates + "  ] }," +
				" \"metrics\": [  \"tSystemPresence\" ]}"; 
				
	}


	/**
	 * Requires getData to have set date and step first. Outside P1D the range runs from the start
	 * to the end of date's day, each moved back by Utils.getTimeZoneDiff() hours, which getData
	 * adds back to each reply interval. P1D spans date's month without a shift.
	 */
	public String getFormattedInterval() {
		
		String formattedInterval = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		DateTime startDate = IntervalBoundariesStatica.getStartOfDay(date).minusHours(Utils.getTimeZoneDiff());
		DateTime endDate   = IntervalBoundariesStatica.getEndOfDay(date).minusHours(Utils.getTimeZoneDiff());
		if ( step.equals(GranularitySteps.P1D)) {
			startDate = IntervalBoundariesStatica.getStartOfMonth(date);
			endDate = IntervalBoundariesStatica.getEndOfMonth(date);
		}
		// Formats both bounds in the JVM default zone with a literal Z and joins them as
		// start/end, the form sent in every query body.
		formattedInterval = sdf.format(new Date(startDate.getMillis())).concat("/".concat(sdf.format(new Date(endDate.getMillis()))));
		return formattedInterval;
		
	}
	
	
}
