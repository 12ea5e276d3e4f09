/*
 * Builds a per-agent, per-interval report of presence seconds and voice conversation figures for
 * one day, or for one month at daily granularity. getData loads the users, then sends two
 * aggregate POST queries, one for user presence and one for conversations. It turns each returned
 * interval into a row and merges conversation rows into presence rows that share the agent and
 * timestamp. It then appends one total row per timestamp. getData stores step and dt in fields
 * that the body builders and getFormattedInterval read, so concurrent getData calls on one
 * instance would overwrite each other's values.
 */
package com.obdelia.purecloud.monetica.analisi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obdelia.purecloud.client.GranularitySteps;
import com.obdelia.purecloud.client.IntervalBoundariesStatica;
import com.obdelia.purecloud.client.Utils;
import com.obdelia.purecloud.monetica.performance.MON_UsersInfo;
import com.obdelia.purecloud.monetica.performance.MON_UsersInfo_Row;
import com.obdelia.purecloud.monetica.performance.MON_UsersInfo_Table;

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

public class HT_MON_REP_002 {

	/**
	 * Dialled numbers used only in the conversation query, as an OR filter on the dnis dimension.
	 */
	private final List<String> DNIS = Arrays.asList("tel:+395550000001","tel:+395550000002","tel:+395550000003","tel:+395550000004","tel:+395550000005","tel:+395550000006");
	/**
	 * Set by getData and read by getBodyAPI3, getBodyAPI4 and getFormattedInterval; it is null
	 * until getData has run.
	 */
	private GranularitySteps step;
	private DateTime dt;


	/**
	 * The result holds agent rows in order of first appearance, followed by the total rows. Any
	 * non-200 response or unparseable interval start propagates as an exception, and no partial
	 * table is returned.
	 */
	public HT_MON_REP_002_Table getData(String token, GranularitySteps step, DateTime dt) throws Exception{
		this.step = step;
		this.dt   = dt;

		List<String> agentsId  		= new ArrayList<>();
		Map<String, String> agents  = new HashMap<>();
		HT_MON_REP_002_Row row 		= new HT_MON_REP_002_Row();
		HT_MON_REP_002_Table table  = new HT_MON_REP_002_Table();

		MON_UsersInfo usersInfo	= new MON_UsersInfo();
		MON_UsersInfo_Table users = usersInfo.getData(token);
		for (MON_UsersInfo_Row user : users) {
			agentsId.add(user.getId());
			agents.put(user.getId(), user.getAgentName());
		}

		// With no users, no query is sent, so a request with an empty predicates array is never
		// built.
		if(agentsId.isEmpty()) return new HT_MON_REP_002_Table();

		//Rest API 3
		String api3  = "api/v2/analytics/users/aggregates/query";
		String body  = this.getBodyAPI3(agentsId);
		JsonArray res3 = this.callAPIpurecloudPOST(api3, token, body, "results");
		for (JsonElement e3 : checkIfNull(res3)) {

			// Each result group is expected to carry group.userId; the agent name comes from the
			// map filled above and is null for an id not in the user list.
			String agentId = e3.getAsJsonObject().get("group").getAsJsonObject().get("userId").getAsString();

			//Dettaglio agente
			JsonArray datas = e3.getAsJsonObject().getAsJsonArray("data");
			for (JsonElement data : checkIfNull(datas)) {
				row = new HT_MON_REP_002_Row();
				row.setAgentId(agentId);
				row.setAgente(agents.get(agentId));;
				// Takes the start of the "start/end" interval, puts a space in place of T and
				// drops Z so the text fits the pattern below. DateFormat.parse(String) ignores
				// trailing text such as fractional seconds, and it reads the clock time in the JVM
				// default zone.
				String interval = data.getAsJsonObject().get("interval").getAsString().split("/")[0].replace("T", " ").replace("Z", "");
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date parsedDate     = dateFormat.parse(interval);
				Timestamp timestamp = new java.sql.Timestamp(new DateTime(parsedDate.getTime()).getMillis());

				//con 30 minuti devo aggiungere la differenza di timezone
				if(step.equals(GranularitySteps.PT30M)){
					timestamp = new java.sql.Timestamp(new DateTime(parsedDate.getTime()).plusHours(Utils.getTimeZoneDiff()).getMillis());
				}

				row.setTs(timestamp);

				//Dettaglio metriche
				JsonArray metrics = data.getAsJsonObject().getAsJsonArray("metrics");
				for (JsonElement metric : checkIfNull(metrics)) {
					// Each tSystemPresence qualifier's sum is in milliseconds and is cut to whole
					// seconds by integer division. Anything not OFFLINE counts as login, and
					// ON_QUEUE goes to coda while the rest goes to fuori coda. For example,
					// ON_QUEUE at 90500 ms and another qualifier at 30000 ms give login 120, coda
					// 90 and fuori coda 30.
					if(metric.getAsJsonObject().get("metric").getAsString().equals("tSystemPresence")){
						String qualifier = metric.getAsJsonObject().get("qualifier").getAsString();
						if(!qualifier.equals("OFFLINE"))row.setTotLogin(row.getTotLogin() + metric.getAsJsonObject().get("stats").getAsJsonObject().get("sum").getAsInt()/1000);
						if(qualifier.equals("ON_QUEUE"))row.setTotCoda(row.getTotCoda() + metric.getAsJsonObject().get("stats").getAsJsonObject().get("sum").getAsInt()/1000);
						if(!qualifier.equals("ON_QUEUE") && !qualifier.equals("OFFLINE")) row.setTotFuoriCoda(row.getTotFuoriCoda() + metric.getAsJsonObject().get("stats").getAsJsonObject().get("sum").getAsInt()/1000);
						
					}

				}

				//Inserisco  
				if(row.getTotLogin() > 0) 
					table.add(row);


			}
		}

		//Rest API 4      		
		String api4  = "api/v2/analytics/conversations/aggregates/query";
		body  = this.getBodyAPI4(agentsId);
		JsonArray res4 = callAPIpurecloudPOST(api4, token, body, "results");

		for (JsonElement e4 : checkIfNull(res4)) {

			String agentId = e4.getAsJsonObject().get("group").getAsJsonObject().get("userId").getAsString();

			//Dettaglio agente
			JsonArray datas = e4.getAsJsonObject().getAsJsonArray("data");
			// The conversation pass mirrors the presence pass, building a fresh row for each
			// interval with the same timestamp rule, so that its ts can match a presence row
			// exactly.
			for (JsonElement data : checkIfNull(datas)) {;
			row = new HT_MON_REP_002_Row();
			row.setAgentId(agentId);
			row.setAgente(agents.get(agentId));;
			String interval = data.getAsJsonObject().get("interval").getAsString().split("/")[0].replace("T", " ").replace("Z", "");
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date parsedDate     = dateFormat.parse(interval);
			Timestamp timestamp = new java.sql.Timestamp(new DateTime(parsedDate.getTime()).getMillis());

			//con 30 minuti devo aggiungere la differenza di timezone
			if(step.equals(GranularitySteps.PT30M))
				timestamp = new java.sql.Timestamp(new DateTime(parsedDate.getTime()).plusHours(Utils.getTimeZoneDiff()).getMillis());				
			row.setTs(timestamp);
			//Dettaglio metriche
			JsonArray metrics = data.getAsJsonObject().getAsJsonArray("metrics");
			for (JsonElement metric : checkIfNull(metrics)) {
				
				int sum;
				// Other metric names are ignored. Each metric overwrites its fields rather than
				// adding to them, because this row is new for the interval.
				switch (metric.getAsJsonObject().get("metric").getAsString()) {
				case "tTalkComplete":
					
					// For tTalkComplete the sum is in milliseconds and the count is the number of
					// handled conversations. For example, a sum of 125000 over 2 gives a total of
					// 125 s and an average of 62 s by integer division.
					sum = metric.getAsJsonObject().get("stats").getAsJsonObject().get("sum").getAsInt();
					int count = metric.getAsJsonObject().get("stats").getAsJsonObject().get("count").getAsInt();
					row.setTmpTotConv(sum/1000);
					row.setTmpMedioConv(sum/count/1000);
					row.setChGestite(count);
					break;
				case "tAlert":
					
					// For tAlert only the count is used, as the number of received conversations.
					sum = metric.getAsJsonObject().get("stats").getAsJsonObject().get("count").getAsInt();
					row.setChRicevute(sum);
					
					break;
				default:
					break;
					}
					
				}
				// Merges into the presence row with the same agent and ts, or appends the row when
				// there is none. Because the presence row's average is 0, the summed tmpMedioConv
				// stays the conversation average.
				this.addUniqueRow(table, row);
			} 
		}

		//Totale
		table.addAll(this.getTotal(table));		
		return table;
	}

	/**
	 * Groups rows by ts alone, whatever the agent, and sums every count and time except the
	 * average. The average is recomputed afterwards from the summed figures, because averages
	 * cannot be added. Result order follows the first appearance of each ts.
	 */
	private  HT_MON_REP_002_Table getTotal(HT_MON_REP_002_Table list){
		
		HT_MON_REP_002_Table result = new HT_MON_REP_002_Table();
		for (HT_MON_REP_002_Row elem1 : list) {
			HT_MON_REP_002_Row total = new HT_MON_REP_002_Row();
			total.setAgentId("Total");
			total.setAgente("TOTALE");
			total.setTs(elem1.getTs());
			total.setTotLogin(elem1.getTotLogin());
			total.setTotCoda(elem1.getTotCoda());
			total.setTotFuoriCoda(elem1.getTotFuoriCoda());
			total.setTmpTotConv(elem1.getTmpTotConv());
			total.setChRicevute(elem1.getChRicevute());
			total.setChGestite(elem1.getChGestite());

			boolean found 	= false;
			int i 			= 0;
			// When a ts is already present, elem2 holds the running sum for that ts, so adding
			// elem1 to it accumulates across agents.
			for (HT_MON_REP_002_Row elem2 : result) {
				if(elem1.getTs().equals(elem2.getTs())){
					//somma valori
					total.setTotLogin(elem1.getTotLogin() + elem2.getTotLogin());
					total.setTotCoda(elem1.getTotCoda() + elem2.getTotCoda());
					total.setTotFuoriCoda(elem1.getTotFuoriCoda() + elem2.getTotFuoriCoda());
					total.setTmpTotConv(elem1.getTmpTotConv() + elem2.getTmpTotConv());
					total.setChRicevute(elem1.getChRicevute() + elem2.getChRicevute());
					total.setChGestite(elem1.getChGestite() + elem2.getChGestite());
					
					found = true;
					break;
				}
				i++;
			}

			//Inserisco
			if(found){
				// Replacing at index i keeps each timestamp at the position where it first
				// appeared.
				result.remove(i);
				result.add(i, total);
			}else{
				result.add(total);
			}
		}
		
		//tempo medio conversazione
		for (int i = 0; i < result.size(); i++) {
			// For example, agents with talk time 120 and 60 over 2 and 1 conversations give a
			// total of 180 / 3 = 60. divide returns 0 when there are no handled conversations, and
			// the cast drops any fraction.
			result.get(i).setTmpMedioConv((int)this.divide(result.get(i).getTmpTotConv(), result.get(i).getChGestite()));
		}
		return result;
	}




	//METODI UTILI


	private JsonArray checkIfNull(JsonArray arr){
		// Lets the loops treat a missing JSON array as empty instead of failing on null.
		if(arr == null) return new JsonArray();
		return arr;
	}

	/**
	 * Returns 0 for a zero divisor, so intervals without conversations get a zero average.
	 */
	private float divide(float a, int b){
		if(b == 0) return 0;
		return a/b;
	}

	/**
	 * Finds, by linear search, the first row with the same agentId and ts, and combines the two
	 * with HT_MON_REP_002_Row.addRow. The combined row replaces the old one at the same index, or
	 * the new row is appended when none matches. The passed table is changed in place and
	 * returned.
	 */
	private HT_MON_REP_002_Table addUniqueRow(HT_MON_REP_002_Table table, HT_MON_REP_002_Row row){
		boolean find = false;
		int count 	 = 0;
		//Sommare le righe che sono con lo stesso UserId e date allo stesso livello
		for (HT_MON_REP_002_Row elem : table) {
			if(elem.getAgentId().equals(row.getAgentId()) &&
					elem.getTs().equals(row.getTs())){
				row = HT_MON_REP_002_Row.addRow(elem, row);
				find = true;
				break;
			}
			count++;
		}

		//Inserisco o sostituisco  riga
		if(find){
			table.remove(count);
			table.add(count, row);
		}else{
			table.add(row);
		}

		return table;
	}

	/**
	 * Sends a GET with the bearer token and returns the named array from the top-level JSON
	 * object. It returns an empty array when that key is absent and throws, with the status code,
	 * on any non-200 reply. The client is closed by try-with-resources.
	 */
	private JsonArray callAPIpurecloudGET(String url, String token, String elem) throws IOException, Exception{
		JsonArray result  = new JsonArray();
		String urlBase 		 = "https://api.mypurecloud.ie/";
		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
		HttpGet request     = new HttpGet(urlBase + url);
		request.setHeader("Content-Type", "application/json");
		request.setHeader("Authorization", "Bearer " + token);
		HttpResponse execute = client.execute(request);
		if(execute.getStatusLine().getStatusCode() == 200){
			String responseStr = EntityUtils.toString(execute.getEntity());
			JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
			result = jo.getAsJsonArray(elem);
			if(result == null) return new JsonArray();;
		}else throw new Exception(HT_MON_REP_002.class.getName() + " - API Exception callAPIpurecloudGET status code " + execute.getStatusLine().getStatusCode());
		return result;
		}
	}

	/**
	 * Same contract as the GET variant, but it posts the given JSON body. The finally block closes
	 * the client whether the call returns or throws.
	 */
	private JsonArray callAPIpurecloudPOST(String url, String token, String body, String elem) throws IOException, Exception{
		JsonArray result  = new JsonArray();
		String urlBase 		 = "https://api.mypurecloud.ie/";
		
		CloseableHttpClient client    = HttpClientBuilder.create().build();
		try{
		HttpPost request     = new HttpPost(urlBase + url);
		request.addHeader("Content-Type", "application/json");
	    request.addHeader("Authorization", "Bearer " + token);

	    request.setEntity(new StringEntity(body));
	    
		HttpResponse execute = client.execute(request);
		if(execute.getStatusLine().getStatusCode() == 200){
			String responseStr = EntityUtils.toString(execute.getEntity());
			JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
			result = jo.getAsJsonArray(elem);
			if(result == null) return new JsonArray();
		}else throw new Exception(HT_MON_REP_002.class.getName() + " - API Exception callAPIpurecloudPOST status code " + execute.getStatusLine().getStatusCode());
		}finally{
			client.close();
		}
		return result;
	}


	/**
	 * Builds the presence query: an OR of userId matches, one per id, over the report interval at
	 * the step's granularity, asking only for tSystemPresence. The ids are concatenated into the
	 * JSON text as they are.
	 */
	private String getBodyAPI3(List<String> usersId){
		//Predicate
		String predicates = "";
		for (int i = 0; i < usersId.size(); i++){
			predicates += "" 
					+ "{"
					+ "   \"type\": \"dimension\","
					+ "   \"dimension\": \"userId\","
					+ "   \"operator\": \"matches\","
					+ "   \"value\": \"" + usersId.get(i) + "\""
					+ "   } ";

			// Adds a comma after every predicate except the last, so a single id produces one
			// predicate with no comma.
			if(usersId.size() > 1 && i!=usersId.size()-1) predicates += ", ";
		}

		//Body
		String body = ""
				+ "{"
				+ " \"interval\": \"" + this.getFormattedInterval() + "\","
				+ "  \"groupBy\": ["
				+ "       \"userId\""
				+ "   ],"
				+ "  \"granularity\": \"" + step.getValue() + "\","
				+ "  \"filter\": {"
				+ "       \"type\": \"or\","
				+ "       \"predicates\": [ "
				+ predicates
				+ "      ]"
				+ "  },"
				+ "  \"metrics\": ["
				+ "       \"tSystemPresence\""
				+ "  ] "
				+ "}";

		return body;
	}

	/**
	 * Builds the conversation query. Its filter ANDs two OR groups, the agents' user ids and the
	 * DNIS list, with two predicates restricting results to contact-center voice interactions. It
	 * asks for the tAlert and tTalkComplete metrics.
	 */
	private String getBodyAPI4(List<String> usersId){
		//aggiungo il post dati
		//Predicate
		String predicates = "";
		for (int i = 0; i < usersId.size(); i++){
			predicates += "" 
					+ "{"
					+ "   \"type\": \"dimension\","
					+ "   \"dimension\": \"userId\","
					+ "   \"operator\": \"matches\","
					+ "   \"value\": \"" + usersId.get(i) + "\""
					+ "   } ";

			if(usersId.size() > 1 && i!=usersId.size()-1) predicates += ", ";
		}

		//clausole DNIS
		String dnis = "";
		for (int i = 0; i < DNIS.size(); i++){
			dnis += "" 
					+ "{"
					+ "   \"type\": \"dimension\","
					+ "   \"dimension\": \"dnis\","
					+ "   \"operator\": \"matches\","
					+ "   \"value\": \"" + DNIS.get(i) + "\""
					+ "   } ";
			// The same comma rule as for the user predicates, applied to the DNIS entries.
			if(DNIS.size() > 1 && i!=DNIS.size()-1) dnis += ", ";
		}


		//Body
		String body = "{ "
				+ " \"interval\": \"" + this.getFormattedInterval() + "\","
				+ "  \"groupBy\": [ "
				+ "  \"userId\""
				+ "  ],"
				+ "  \"granularity\": \"" + step.getValue() + "\","
				+ "  \"filter\": { "
				+ "  \"type\": \"and\","
				+ "   \"clauses\": [  "
				+ "  {  "
				+ "   \"type\": \"or\","
				+ "     \"predicates\": [ "
				+ predicates
				+ "    ]  "
				+ "  },  "
				+ " {"
				+ "    \"type\": \"or\","
				+ "    \"predicates\": ["
				+ dnis
				+ "    ]  "
				+ " } "
				+ " ], "
				+ "  \"predicates\": [ "
				+ "   {  "
				+ "   \"type\": \"dimension\","
				+ "     \"dimension\": \"interactionType\","
				+ "     \"operator\": \"matches\","
				+ "     \"value\": \"contactCenter\""
				+ "    },"
				+ "    {  "
				+ "   \"type\": \"dimension\","
				+ "     \"dimension\": \"mediaType\","
				+ "     \"operator\": \"matches\","
				+ "     \"value\": \"voice\""
				+ "    }"
				+ "  ]"
				+ "  }, "
				+ " \"views\": [], "
				+ "\"metrics\": ["
				+ "  \"tAlert\","
				+ "  \"tTalkComplete\""
				+ " ]"
				+ "}";
		return body;
	}

	/**
	 * Returns "start/end" formatted in the JVM default zone with a literal Z. The day bounds are
	 * shifted back by Utils.getTimeZoneDiff() hours, so when that diff equals the zone's offset
	 * from UTC, the text is the real UTC time of local midnight. For example, with a diff of 1 the
	 * day starts at 23:00 of the previous day. At P1D the month bounds are used unshifted.
	 */
	private String getFormattedInterval(){
		String formattedInterval = null;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		DateTime startDate = IntervalBoundariesStatica.getStartOfDay(dt).minusHours(Utils.getTimeZoneDiff());
		DateTime endDate   = IntervalBoundariesStatica.getEndOfDay(dt).minusHours(Utils.getTimeZoneDiff());
		if(step.equals(GranularitySteps.P1D)){
			startDate = IntervalBoundariesStatica.getStartOfMonth(dt);
			endDate   = IntervalBoundariesStatica.getEndOfMonth(dt);
		}

		formattedInterval = sdf.format(new Date(startDate.getMillis())).concat("/".concat(sdf.format(new Date(endDate.getMillis()))));

		return formattedInterval;
	}

}
