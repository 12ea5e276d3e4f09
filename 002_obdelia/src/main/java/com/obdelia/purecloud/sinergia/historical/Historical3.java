/*
 * Builds a one-day contact-centre report per flow and interval by combining PureCloud queue
 * aggregates with ticket counts from Dynamics. getData first stores step and date in fields, and
 * getFormattedInterval, getBodyAPI2 and getTicketsN read them later, so those helpers only work
 * after getData has set them. It lists a division's active queues and posts one aggregates query
 * for them. It then folds each queue's interval records into rows keyed by flow id and interval,
 * and merges the rows of queues in the same flow through groupByFlusso. Four Dynamics ticket
 * counts are joined onto matching rows, a FLUSS00 total row is added per interval, and
 * computeStatistics finishes the table.
 */
package com.obdelia.purecloud.sinergia.historical;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.mypurecloud.sdk.v2.ApiException;
import com.obdelia.dynamics.Dynamics;
import com.obdelia.purecloud.client.ClientNotAuthException;
import com.obdelia.purecloud.client.GranularitySteps;
import com.obdelia.purecloud.client.IntervalBoundariesStatica;
import com.obdelia.purecloud.client.Utils;
import com.obdelia.purecloud.sinergia.utils.FlussiCode;
import com.obdelia.purecloud.sinergia.utils.Flusso;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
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

public class Historical3 {

	/**
	 * Granularity of the current getData call; it selects the interval shifts, the midnight
	 * truncation of ticket times and the granularity text sent in the query body.
	 */
	private GranularitySteps step = null;

	/**
	 * Reference day of the current getData call; getFormattedInterval dereferences it, so it must
	 * be set before that method runs.
	 */
	private Date date = null;

	/**
	 * Returns one row per flow and interval plus one FLUSS00 total per interval. Errors from the
	 * HTTP calls propagate, while a single malformed analytics record is skipped silently.
	 */
	public Historical3Table getData(String tenant, String token, GranularitySteps step, Date date, String[] dynamicsToken)
			throws ClientNotAuthException, IOException, ApiException, ParseException, Exception {
		this.step = step;
		this.date = date;
		Historical3Table table = new Historical3Table();
		Historical3Table ticketsAperti = new Historical3Table();
		Historical3Table ticketsApertiMano = new Historical3Table();
		Historical3Table ticketsGestiti = new Historical3Table();
		Historical3Table ticketsGestitiAllaPrima = new Historical3Table();
		List<String> queuesId = new ArrayList<String>();

		try {
			// Only the first page of at most 1000 active queues of the division passed as tenant
			// is requested.
			String url = "api/v2/routing/queues?pageSize=1000&pageNumber=1&active=true&divisionId=";
			JsonArray arr1 = callAPI1purecloud(url + tenant, token);

			for (JsonElement e1 : checkIfNull(arr1)) {
				queuesId.add(e1.getAsJsonObject().get("id").getAsString());
			}

			url = "api/v2/analytics/conversations/aggregates/query";
			// The query groups by direction and queueId, so one queue can yield several result
			// groups.
			JsonArray arr2 = callAPI2purecloud(url, token, queuesId);

			for (JsonElement e2 : checkIfNull(arr2)) {
				JsonArray arr3 = e2.getAsJsonObject().getAsJsonArray("data");

				for (JsonElement e3 : checkIfNull(arr3)) {
					// A failure inside one record, such as a queueId missing from FLUSSI that
					// leaves f null, drops just that record.
					try {
						Historical3Row row = new Historical3Row();

						// Riconosco il Flusso del record ed estraggo l'ID e il Nome
						Flusso f = FlussiCode.FLUSSI
								.get(e2.getAsJsonObject().get("group").getAsJsonObject().get("queueId").getAsString());

						// Estraggo il timeref come timestamp/joda
						String[] temp = e3.getAsJsonObject().get("interval").getAsString().split("/");
						// The interval start, for example one ending T08:30:00.000Z, loses T and Z
						// and is parsed in the JVM zone; parse stops after the seconds, so the
						// milliseconds are ignored.
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date parsedDate = dateFormat.parse(temp[0].replace("T", " ").replace("Z", ""));
						DateTime dt = new DateTime(parsedDate.getTime());
						// For PT30M the query interval was moved back by getTimeZoneDiff hours, so
						// the start is moved forward again: with a difference of 2, 06:30 becomes
						// 08:30.
						if ( step.equals(GranularitySteps.PT30M)) {
							dt = new DateTime(parsedDate.getTime()).plusHours(Utils.getTimeZoneDiff());
						}
						Timestamp timestamp = new Timestamp(dt.getMillis());

						// The id set next joins the flow id and the Timestamp text, giving an id
						// such as F1_<day> 08:30:00.0; grouping uses this id, and the timeref is
						// later parsed back out of it.
						row.setTimeref(timestamp);

						// Setto l'ID e il nome del Flusso nella Row
						row.setId(f.getFlussoId() + "_" + row.getTimeref());
						row.setName(f.getFlussoName());
						// This further shift lasts only until the timeref is rebuilt from the id
						// after grouping.
						if (step.equals(GranularitySteps.PT30M)) {
						row.setTimeref( new Timestamp(new DateTime(timestamp.getTime()).plusHours(Utils.getTimeZoneDiff()).getMillis()));
						}
						// The same flow and interval recur once per direction and per queue of the
						// flow, so an earlier row with the same id is reused and the metrics below
						// accumulate on it.
						for (Historical3Row r : table) {
							if (r.getId().equals(row.getId())) {
								row = r;
							}
						}

						// Ciclo sulle metriche da estrarre e le assegno
						JsonArray arr4 = e3.getAsJsonObject().getAsJsonArray("metrics");
						// Counts and sums add up across records. The maximum wait keeps the larger
						// value.
						for (JsonElement e4 : checkIfNull(arr4)) {
							String metric = e4.getAsJsonObject().get("metric").getAsString();
							JsonObject stats = e4.getAsJsonObject().getAsJsonObject("stats");

							// Metric names match the metrics list in getBodyAPI2; any other name
							// is ignored.
							switch (metric) {
							case "nOffered":
								row.addTotOffered(stats.get("count").getAsInt());
								break;
							case "tAbandon":
								row.addSumABB((long) stats.get("sum").getAsDouble());
								row.addTotABB((long) stats.get("count").getAsDouble());
								break;
							case "tFlowOut":
								row.addTotFlowOut(stats.get("count").getAsInt());
								break;
							// tAnswered feeds both the handle counters and the answered counters
							// with the same count and sum.
							case "tAnswered":
								row.addTotHandle(stats.get("count").getAsInt());
								row.addSumHandle(stats.get("sum").getAsInt());
								row.addSumAnswered((long) stats.get("sum").getAsDouble());
								row.addTotAnswered((long) stats.get("count").getAsDouble());
								break;
							case "tTalkComplete":
								row.addTotTalk((long) stats.get("count").getAsDouble());
								row.addSumTalk((long) stats.get("sum").getAsDouble());
								break;
							case "tAcw":
								row.addTotACW((long) stats.get("count").getAsDouble());
								row.addSumACW((long) stats.get("sum").getAsDouble());
								break;
							case "tWait":
								row.addTotAttesa(stats.get("count").getAsInt());
								row.addSumAttesa(stats.get("sum").getAsInt());
								row.setTempMaxATT(Long.max(row.getTempMaxATT(), (long) stats.get("max").getAsDouble()));
								break;
							default:
								break;
							}
						}
						// Ciclo sulle views da estrarre e le assegno
						JsonArray arr5 = e3.getAsJsonObject().getAsJsonArray("views");
						for (JsonElement e5 : checkIfNull(arr5)) {

							String name = e5.getAsJsonObject().get("name").getAsString();
							JsonObject stats = e5.getAsJsonObject().getAsJsonObject("stats");

							// View names must equal the names defined in getBodyAPI2's views,
							// otherwise their counts fall to default and are lost.
							switch (name) {
							case "Abbandonate dopo 7 secondi":
								row.addAD7S(stats.get("count").getAsInt());
								break;
							case "Risposte entro 30 secondi":
								row.addRE30S(stats.get("count").getAsInt());
								break;
							default:
								break;
							}
						}
						table.add(row);
					} catch (Exception e) {
					}
				}
			}

		} catch (JsonSyntaxException | IOException | org.apache.http.ParseException e) {
			// Only JSON, IO and HTTP parse errors are printed before being rethrown; the generic
			// Exception for a non-200 status passes straight out.
			System.err.println(e.getMessage());
			throw e;
		}

		// Rows sharing an id, meaning the same flow and interval, collapse into one row.
		table = groupByFlusso(table);


		// Splits the id back into flow id and timeref; Timestamp.valueOf accepts the second part
		// because Timestamp.toString produced it.
		for (Historical3Row r : table) {
			String[] arr = r.getId().split("_");
			if (arr.length > 0) {
				r.setId(arr[0]);
				r.setTimeref(Timestamp.valueOf(arr[1]));
			}
		}

		Dynamics d = new Dynamics();
		// The ticket window is written as UTC text. It covers the reference day, or for P1D the
		// previous day's start through the reference day's end, in which case day is also set to
		// false.
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		sdf2.setTimeZone(TimeZone.getTimeZone("UTC"));
		String from = sdf2.format(new Date(IntervalBoundariesStatica.getStartOfDay(new DateTime(date.getTime())).getMillis()));
		String to = sdf2.format(new Date(IntervalBoundariesStatica.getEndOfDay(new DateTime(date.getTime())).getMillis()));
		boolean day = true;
		if (step.equals(GranularitySteps.P1D)){
			from = sdf2.format(new Date(IntervalBoundariesStatica.getStartOfDay(new DateTime(date.getTime())).minusDays(1).getMillis()));
			to = sdf2.format(new Date(IntervalBoundariesStatica.getEndOfDay(new DateTime(date.getTime())).getMillis()));
			day =false;
		}

		// Each distinct flow name is mapped once to a Dynamics queue name, and nameToQueueNames
		// reverses that mapping so matches can be filed under the flow name.
		List<String> queueNamesForDynamics = new ArrayList<>();
		List<String> queueNames = new ArrayList<>();
		Map<String, String> nameToQueueNames = new HashMap<>();

		for(Historical3Row r : table){
			if (!queueNames.contains(r.getName())){
				queueNames.add(r.getName());
				queueNamesForDynamics.add(d.getDynamicsQueueNameA(r.getName()));
				nameToQueueNames.put(d.getDynamicsQueueNameA(r.getName()), r.getName());
			}
		}
		String url = "cap_livellos?$select=cap_livelloid,cap_name,cap_numerolivello&$expand=owningteam($select=name)&$filter=cap_tipologiaservicerequest eq 809020005";
		JsonArray arr = d.callAPI(dynamicsToken, url);

		Map<String, List<String>> codeid = new HashMap<String, List<String>>();
		for(int i = 0; i < arr.size(); i++){
			JsonObject obj = arr.get(i).getAsJsonObject();
			if(d.checkForProperty(obj, "cap_name")){
				String name = obj.get("cap_name").getAsString();
				// A record named Blocco token otp is kept only when it has the single
				// cap_numerolivello value tested below; records with other names skip this check.
				if(d.checkForProperty(obj, "cap_numerolivello") && name.equals("Blocco token otp")){
					Integer numerolivello = obj.get("cap_numerolivello").getAsInt();
					if(numerolivello != 809020001){
						continue;
					}
				}
				// A record is kept only when its name is one of the mapped queue names and its
				// owning team's name contains one of the three Sinergia labels.
				if(queueNamesForDynamics.contains(name) && d.checkForProperty(obj, "owningteam")){
					JsonObject obj1 = obj.getAsJsonObject("owningteam");
					if(d.checkForProperty(obj1, "name") && d.checkForProperty(obj1, "teamid")){
						String ownname = obj1.get("name").getAsString();
						if(ownname.contains("Sinergia - 1 Livello") || ownname.contains("Sinergia - Bucap") || ownname.contains("Sinergia - Eng")){
							// The value stored is cap_livelloid; codeid collects, per flow name,
							// the distinct level ids that the four ticket queries receive.
							String teamid = obj.get("cap_livelloid").getAsString();
							List<String> temp = codeid.getOrDefault(nameToQueueNames.get(name), new ArrayList<String>());
							if(!temp.contains(teamid)){
								temp.add(teamid);
							}
							codeid.put(nameToQueueNames.get(name), temp);
						}
					}
				}
			}
		}

		String relaxBankingId = d.getRelaxBankingId(dynamicsToken);
		String relaxSelfServiceId = d.getRelaxSelfServiceId(dynamicsToken);
		// Each map's keys have the form name@timeref, which getTicketsN splits.
		Map<String, Integer> TicketAperti = d.getSROpenQN2_Histo(dynamicsToken, codeid, from, to, day, relaxBankingId, relaxSelfServiceId);
		Map<String, Integer> TicketGestiti = d.getSRGestitiQN2_Histo(dynamicsToken, codeid, from, to, day, relaxBankingId);
		Map<String, Integer> TicketRisoltiPrima = d.getSRResolvedFirstQN2_Histo(dynamicsToken,codeid, from, to, day, relaxBankingId);
		Map<String, Integer> TicketApertiMano = d.getSROpenByHandQ(dynamicsToken,codeid, from, to, day, relaxBankingId);

		// Type codes 1 to 4 choose which ticket counter each produced row fills.
		ticketsAperti = getTicketsN(table, ticketsAperti, TicketAperti, 1);
		ticketsApertiMano = getTicketsN(table, ticketsApertiMano, TicketApertiMano, 4);
		ticketsGestiti = getTicketsN(table,ticketsGestiti, TicketGestiti, 2);
		ticketsGestitiAllaPrima = getTicketsN(table,ticketsGestitiAllaPrima, TicketRisoltiPrima, 3);

		// Each ticket row adds its count to every table row with equal id and timeref. Unmatched
		// rows are appended instead, so later loops can match them too, and a flow with tickets
		// but no calls still ends up in one row holding all four counts.
		for(Historical3Row aperti : ticketsAperti){
			boolean find = false;
			int count = 0;
			for (Historical3Row r : table) {
				if (r.getId().equals(aperti.getId()) && r.getTimeref().equals(aperti.getTimeref())) {
					table.get(count).addTkAperti(aperti.getTkAperti());
					find = true;
				}
				count++;
			}
			if (!find){
				table.add(aperti);
			}
		}
		for(Historical3Row apertiMano : ticketsApertiMano){
			boolean find = false;
			int count = 0;
			for (Historical3Row r : table) {
				if (r.getId().equals(apertiMano.getId()) && r.getTimeref().equals(apertiMano.getTimeref())) {
					table.get(count).addTkApertiMano(apertiMano.getTkApertiMano());
					find = true;
				}
				count++;
			}
			if (!find){
				table.add(apertiMano);
			}
		}

		for(Historical3Row gestiti : ticketsGestiti){
			boolean find = false;
			int count = 0;
			for (Historical3Row r : table) {
				if (r.getId().equals(gestiti.getId()) && r.getTimeref().equals(gestiti.getTimeref())) {
					table.get(count).addTkGestiti(gestiti.getTkGestiti());
					find = true;
				}
				count++;
			}
			if (!find){
				table.add(gestiti);
			}
		}
		for(Historical3Row gestitiAllaPrima : ticketsGestitiAllaPrima){
			boolean find = false;
			int count = 0;
			for (Historical3Row r : table) {
				if (r.getId().equals(gestitiAllaPrima.getId()) && r.getTimeref().equals(gestitiAllaPrima.getTimeref())) {
					table.get(count).addTkRisoltiAllaPrima(gestitiAllaPrima.getTkRisoltiAllaPrima());
					find = true;
				}
				count++;
			}
			if (!find){
				table.add(gestitiAllaPrima);
			}
		}

		// The copy is consumed pass by pass. Each pass drops FLUSSO1 rows, takes the first
		// remaining timeref and sums every row with that timeref into one total. Example: A and B
		// at 10:00, FLUSSO1 at 10:00 and A at 10:30 give a 10:00 total of A plus B, then a 10:30
		// total equal to A.
		Historical3Table table_mirror = (Historical3Table) table.clone();
		while(table_mirror.size() > 0){
			boolean first = true;
			Historical3Row tot = new Historical3Row();
			Historical3Row r = new Historical3Row();
			for (int i = 0; i < table_mirror.size(); i++) {
				r = table_mirror.get(i);
				if (r.getId().equals(FlussiCode.FLUSSO1.getFlussoId())) {
					// Decrementing i after remove compensates for the shift of later elements, so
					// no row is skipped.
					table_mirror.remove(i);
					i--;
				} else {
					if (first){
						first = false;
						tot.setTimeref(r.getTimeref());
					}
					if (tot.getTimeref().equals(r.getTimeref())){
						tot.addAD7S(r.getAD7S());
						tot.addRE30S(r.getRE30S());
						tot.addSumABB(r.getSumABB());
						tot.addSumACW(r.getSumACW());
						tot.addSumAnswered(r.getSumAnswered());
						tot.addSumHandle(r.getSumHandle());
						tot.addSumAttesa(r.getSumAttesa());
						tot.addSumTalk(r.getSumTalk());
						tot.addTkAperti(r.getTkAperti());
						tot.addTkApertiMano(r.getTkApertiMano());
						tot.addTkGestiti(r.getTkGestiti());
						tot.addTkRisoltiAllaPrima(r.getTkRisoltiAllaPrima());
						tot.addTotABB(r.getTotABB());
						tot.addTotACW(r.getTotACW());
						tot.addTotAnswered(r.getTotAnswered());
						tot.addTotHandle(r.getTotHandle());
						tot.addTotAttesa(r.getTotAttesa());
						tot.addTotFlowOut(r.getTotFlowOut());
						tot.addTotOffered(r.getTotOffered());
						tot.addTotTalk(r.getTotTalk());
						tot.setTempMaxATT(Long.max(tot.getTempMaxATT(),r.getTempMaxATT()));
						table_mirror.remove(i);
						i--;
					}
				}
			}
			// first stays true only when a pass met nothing but FLUSSO1 rows, and then no total is
			// added. Totals go into table, not into the copy, so they are never summed again.
			if(!first) {
				tot.setId(FlussiCode.FLUSS00.getFlussoId());
				tot.setName(FlussiCode.FLUSS00.getFlussoName());

				table.add(tot);
			}
		}

		// Runs after the totals are added, so FLUSS00 rows are included.
		table.computeStatistics();

		return table;
	}

	/**
	 * Turns a Dynamics map into rows: the key name@timeref gives the flow name and the time, and
	 * the value gives the count. The timeref must parse as yyyy-MM-dd HH:mm:ss even for P1D, where
	 * it is then cut to midnight to match daily rows. The id comes from FlussoIDFromName and
	 * becomes the text null for an unknown name.
	 */
	private Historical3Table getTicketsN(Historical3Table result, Historical3Table tickets, Map<String, Integer> ticketsMap, int tkType)
			throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		int ticket = 0;
		for (Map.Entry<String, Integer> entry : ticketsMap.entrySet()) {
			String name = entry.getKey().split("@")[0];
			String timeref = entry.getKey().split("@")[1];
			ticket = entry.getValue();

			DateTime tmp = new DateTime(sdf.parse(timeref).getTime());
			if (step.equals(GranularitySteps.P1D)){
				String[] tmpTimeref = timeref.split(" ");
				timeref = tmpTimeref[0] + " 00:00:00";
				tmp = new DateTime(sdf.parse(timeref).getTime());
			}

			Timestamp interval = new Timestamp(tmp.getMillis());

			Historical3Row tmpRow = new Historical3Row();
			tmpRow.setName(name);
			tmpRow.setId(String.valueOf(FlussiCode.FlussoIDFromName.get(name)));
			tmpRow.setTimeref(interval);
			if (tkType == 1) {
				tmpRow.setTkAperti(ticket);
			} else if (tkType == 2) {
				tmpRow.setTkGestiti(ticket);
			} else if (tkType == 3) {
				tmpRow.setTkRisoltiAllaPrima(ticket);
			} else if (tkType == 4) {
				tmpRow.setTkApertiMano(ticket);
			}
			tickets.add(tmpRow);
		}

		return tickets;
	}

	public void print(String a) {
		System.out.println(a);
	}

	/**
	 * Lets the loops iterate over an absent JSON array as if it were empty.
	 */
	private JsonArray checkIfNull(JsonArray arr) {
		if (arr == null) {
			return new JsonArray();
		} else {
			return arr;
		}
	}

	/**
	 * GETs the path against the fixed regional base with the bearer token and returns the entities
	 * array, or an empty one if it is absent. Any status other than 200 throws, and the body is
	 * read before the client closes.
	 */
	private JsonArray callAPI1purecloud(String url, String token) throws IOException, Exception {
		JsonArray result = new JsonArray();
		HttpResponse execute = null;
		String urlBase = "https://api.mypurecloud.ie/";
		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
		HttpGet request = new HttpGet(urlBase + url);
		request.setHeader("Content-Type", "application/json");
		request.setHeader("Authorization", "Bearer " + token);
		execute = client.execute(request);
		if (execute.getStatusLine().getStatusCode() == 200) { // 200 indica OK
			String responseStr = EntityUtils.toString(execute.getEntity());
			JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
			result = jo.getAsJsonArray("entities");
			if (result == null) {
				return new JsonArray();
			}
			return result;
		} else {
			throw new Exception("API Exception Historical3 callAPI1purecloud status code "
					+ execute.getStatusLine().getStatusCode());
		}
		}
	}

	/**
	 * POSTs the aggregates query built by getBodyAPI2 and returns its results array, or an empty
	 * one if it is absent; any status other than 200 throws.
	 */
	private JsonArray callAPI2purecloud(String url, String token, List<String> queuesId) throws IOException, Exception {
		JsonArray result = new JsonArray();
		HttpResponse execute = null;
		String urlBase = "https://api.mypurecloud.ie/";
		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
		HttpPost request = new HttpPost(urlBase + url);
		request.setHeader("Content-Type", "application/json");
		request.setHeader("Authorization", "Bearer " + token);
		String body = getBodyAPI2(queuesId);
		request.setEntity(new StringEntity(body));
		execute = client.execute(request);
		if (execute.getStatusLine().getStatusCode() == 200) { // 200 indica OK
			String responseStr = EntityUtils.toString(execute.getEntity());
			JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
			result = jo.getAsJsonArray("results");
			if (result == null) {
				return new JsonArray();
			}
			return result;
		} else {
			throw new Exception("API Exception Historical3 callAPI2purecloud status code "
					+ execute.getStatusLine().getStatusCode());
		}
		}
	}

	/**
	 * Builds the query JSON by concatenation. A comma goes between queueId predicates but never
	 * after the last one, so three ids give p1, p2, p3, and no ids give an empty predicate list.
	 */
	private String getBodyAPI2(List<String> queuesId) {

		String predicates = "";
		for (int i = 0; i < queuesId.size(); i++) {
			predicates += "{   \"type\": \"dimension\",   \"dimension\": \"queueId\",   \"operator\": \"matches\",   \"value\": \""
					+ queuesId.get(i) + "\"   } ";

			if (queuesId.size() > 1 && i != queuesId.size() - 1) {
				predicates += ", ";
			}

		}

		// The filter combines with AND an OR over the queues and an OR over four dnis values, and
		// restricts results to contactCenter; step's text is sent as the granularity. The view
		// names and the seven metrics must stay in step with the switches in getData.
		return "{  \"interval\": \"" + getFormattedInterval() + "\",  \"granularity\": \"" + step + "\",  "
				+ "\"groupBy\": [   \"direction\",   \"queueId\"  "
				+ "],  \"filter\": {   \"type\": \"and\",   \"clauses\": [    {     \"type\": \"or\","
				+ "     \"predicates\": [ " + predicates + "    ]    },"
				+ "    {     \"type\": \"or\",     \"predicates\": [    {     \"type\": \"dimension\",     \"dimension\": \"dnis\",     \"operator\": \"matches\",     \"value\": \"tel:+390000000010\"    },    {     \"type\": \"dimension\",     \"dimension\": \"dnis\",     \"operator\": \"matches\",     \"value\": \"tel:+390000000011\"    },    {     \"type\": \"dimension\",     \"dimension\": \"dnis\",     \"operator\": \"matches\",     \"value\": \"tel:+390000000017\"    },    {     \"type\": \"dimension\",     \"dimension\": \"dnis\",     \"operator\": \"matches\",     \"value\": \"tel:+390000000018\"    }     ]    }   ],   \"predicates\": [    {     \"type\": \"dimension\",     \"dimension\": \"interactionType\",     \"operator\": \"matches\",     \"value\": \"contactCenter\"    }   ]  },  \"views\": [   {    \"name\": \"Risposte entro 30 secondi\",    \"target\": \"tAnswered\",    \"function\": \"rangeBound\",    \"range\": {     \"gte\": 0,     \"lt\": \"30000\"    }   },   {    \"name\": \"Abbandonate dopo 7 secondi\",    \"target\": \"tAbandon\",    \"function\": \"rangeBound\",    \"range\": {     \"gt\": \"7000\",     \"lt\": \"36000000\"    }   }  ],  \"metrics\": [  \"nOffered\",  \"tAbandon\",  \"tFlowOut\",  \"tAnswered\",  \"tTalkComplete\",  \"tAcw\",  \"tWait\" ] }";
	}

	/**
	 * Returns start/end for the query body; call it only after getData has set date and step.
	 */
	public String getFormattedInterval() {

		String formattedInterval = null;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

		// Day bounds move back by getTimeZoneDiff hours and are formatted in the JVM zone with a
		// literal Z. With a difference of 2, local midnight prints as 22:00:00.000Z of the
		// previous day, and getData moves the returned PT30M starts forward by the same amount.
		DateTime startDate = IntervalBoundariesStatica.getStartOfDay(new DateTime(date.getTime())).minusHours(Utils.getTimeZoneDiff());
		DateTime endDate = IntervalBoundariesStatica.getEndOfDay(new DateTime(date.getTime())).minusHours(Utils.getTimeZoneDiff());
		// For P1D the span covers the previous day and the reference day, without any shift,
		// matching the Dynamics window built in getData.
		if (step.equals(GranularitySteps.P1D)){
			startDate = IntervalBoundariesStatica.getStartOfDay(new DateTime(date.getTime()).minusDays(1));
			endDate = IntervalBoundariesStatica.getEndOfDay(new DateTime(date.getTime()));
		}

		formattedInterval = sdf.format(new Date(startDate.getMillis()))
				.concat("/".concat(sdf.format(new Date(endDate.getMillis()))));

		return formattedInterval;
	}

	/**
	 * Groups rows by id in a hash map, so the output order need not follow the input order, and
	 * folds each group with aggregate starting from an empty row.
	 */
	private Historical3Table groupByFlusso(Historical3Table byQueue) {

		Historical3Table byFlusso = new Historical3Table();

		byQueue.stream().collect(Collectors.groupingBy(f -> f.getId())).forEach((k, o) -> {
			Historical3Row q2 = o.stream().reduce(new Historical3Row(), Historical3Row::aggregate);
			byFlusso.add(q2);
		});

		return byFlusso;

	}

}
