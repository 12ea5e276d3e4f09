/*
 * Builds a per-agent, per-interval contact-center report for one day. It loads the users, then
 * runs three aggregate queries against the conversations aggregates endpoint: calls to fixed dnis
 * values, outbound callbacks, then not-responding calls. All three results are merged into one row
 * per user and interval start. Ticket counts from the Dynamics class are added by user and
 * timestamp, then averages, percentages and per-division total rows are appended. getData must run
 * first because it stores step and date in fields that getFormattedInterval and the three body
 * builders read, and it fills usersDivision for groupTotal.
 */
package com.obdelia.purecloud.sinergia.historical;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mypurecloud.sdk.v2.ApiException;
import com.obdelia.dynamics.Dynamics;
import com.obdelia.purecloud.client.ClientNotAuthException;
import com.obdelia.purecloud.client.GranularitySteps;
import com.obdelia.purecloud.client.IntervalBoundariesStatica;
import com.obdelia.purecloud.client.Utils;
import com.obdelia.purecloud.sinergia.extra.UsersInfo;
import com.obdelia.purecloud.sinergia.extra.UsersInfo_Row;
import com.obdelia.purecloud.sinergia.extra.UsersInfo_Table;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.joda.time.DateTime;

public class Historical1 
{
	/**
	 * Granularity of the current request; written by getData and read by getFormattedInterval, the
	 * body builders and the PT30M interval shift.
	 */
	private GranularitySteps step;
	/**
	 * Day the report covers; it is only set by getData, so calling getFormattedInterval before
	 * that throws a NullPointerException.
	 */
	private Date date;
	
	/**
	 * Maps a user id to the area returned by UsersInfo; filled by getData and read by groupTotal,
	 * it is never cleared, so entries from earlier calls on the same instance stay.
	 */
	private Map<String, String> usersDivision = new HashMap<>();
	
	/**
	 * Returns the agent rows followed by the total rows, one agent row per user id and interval
	 * start. The three query passes must run in this order: the later passes look up rows the
	 * first pass created, and the last pass only updates rows that already exist.
	 */
	public Historical1Table getData(String tenant, String token, GranularitySteps step, Date date, String[] dynamicsToken) throws ClientNotAuthException, IOException, ApiException, Exception
	{
		this.step = step;
		this.date = date;
		
		List<String> usersId = new ArrayList<>();
		Map<String, String> usersMap = new HashMap<>();
		
		Historical1Table result = new Historical1Table();
		JsonArray results;
		
		// Any exception inside this block, including a non-200 reply from PureCloud or Dynamics,
		// is printed and thrown on to the caller.
		try 
		{
			// RECUPERO I DATI DEGLI UTENTI
			UsersInfo usersInfo = new UsersInfo();
			UsersInfo_Table usersInfoTable = usersInfo.getData(tenant, token);
			
			// usersMap supplies the agent name put on each row, and usersDivision is later read by
			// groupTotal to choose the rows of each division.
			for(UsersInfo_Row r : usersInfoTable) 
			{
				usersId.add(r.getId());
				usersMap.put(r.getId(), r.getAgentName());
				usersDivision.put(r.getId(), r.getArea()); // MAPPO DOPPIO
			}
			
			// With no users no query is sent, so the body builders never receive an empty list.
			if(usersId.isEmpty())
				return new Historical1Table();
			
			String body = getBodyAPI2a(usersId);
			String api = "api/v2/analytics/conversations/aggregates/query";
			// The first query covers calls to the four listed dnis values with answer, talk, ACW,
			// alert and handle metrics; a reply without a results array comes back as an empty
			// array.
			results = callAPIpurecloudPOST(api, token, body, "results");
			for(JsonElement res : checkIfNull(results))
			{
				// Because the request also groups by conversationId, several groups can share a
				// user and interval, and their metrics are summed into the same row.
				JsonObject group = res.getAsJsonObject().getAsJsonObject("group");
				String userId = group.get("userId").getAsString();
				
				JsonArray datas = res.getAsJsonObject().getAsJsonArray("data");
				for(JsonElement data : checkIfNull(datas))
				{
					boolean checkAnswered = false;
					int sumAlert = 0;
					int countAlert = 0;
					int min20 = 0;
					
					Historical1Row row = new Historical1Row();
					
					row.setId(userId);
					row.setAgentName(usersMap.get(userId));
										
					// Only the start of the "start/end" interval is kept; T becomes a space and Z
					// is dropped, so the pattern below parses it in the default time zone.
					String[] temp = data.getAsJsonObject().get("interval").getAsString().split("/");
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date parsedDate = dateFormat.parse(temp[0].replace("T", " ").replace("Z", ""));
					DateTime dt = new DateTime(parsedDate.getTime());
					// For PT30M the start is moved forward by Utils.getTimeZoneDiff() hours,
					// undoing the backward shift getFormattedInterval applied to the query
					// interval; other steps keep the parsed start.
					if(step.equals(GranularitySteps.PT30M))
					{
						dt = new DateTime(parsedDate.getTime()).plusHours(Utils.getTimeZoneDiff());
					}
					Timestamp timestamp = new Timestamp(dt.getMillis());
					
					row.setInterval(timestamp);
					
					// If a row for this user and interval already exists it is reused so the
					// counts add up; otherwise the fresh row is appended below.
					for(Historical1Row r : result)
					{
						if(r.getInterval().equals(row.getInterval()) && r.getId().equals(row.getId()))
							row = r;
					}
					
					// Only inbound contactCenter voice groups feed these counters; a group of
					// another kind leaves the row's counters untouched, though a new row is still
					// added.
					if(group.get("mediaType").getAsString().equals("voice") && group.get("direction").getAsString().equals("inbound") && group.get("interactionType").getAsString().equals("contactCenter"))// VOCE
					{
						JsonArray metrics = data.getAsJsonObject().getAsJsonArray("metrics");
						for(JsonElement metric : checkIfNull(metrics))
						{
							JsonObject stats = metric.getAsJsonObject().getAsJsonObject("stats");
							
							switch (metric.getAsJsonObject().get("metric").getAsString()) 
							{
							case "tAnswered":
								// Marks that this data element had answered calls; the alert
								// totals are moved into the answer columns only in that case.
								checkAnswered = true;
								row.setInterazioniGestite(row.getInterazioniGestite() + stats.get("count").getAsInt());
								break;
							case "tAlert":
								row.setOffered(row.getOffered() + stats.get("count").getAsInt());
								sumAlert += stats.get("sum").getAsInt();
								countAlert += stats.get("count").getAsInt();
								
								// Counts one per tAlert metric whose summed alert time is below
								// 30000 ms, that is 30 seconds; with conversation grouping this
								// counts conversations that alerted for less than 30 seconds.
								if(stats.get("sum").getAsInt() < 30000)
									min20++;
								break;
							case "tTalkComplete":
								row.setTmpConv(row.getTmpConv() + stats.get("sum").getAsInt());
								row.setCountConv(row.getCountConv() + stats.get("count").getAsInt());
								break;
							case "tAcw":
								// A sum of one hour (3600000 ms) or more is left out of both the
								// time and the count; tHandle below uses the same limit.
								if(stats.get("sum").getAsInt() < 3600000) {
									row.setTmpACW(row.getTmpACW() + stats.get("sum").getAsInt());
									row.setCountACW(row.getCountACW() + stats.get("count").getAsInt());									
								}
								break;
							case "tHandle":
								if(stats.get("sum").getAsInt() < 3600000) {
									row.setTmpGestione(row.getTmpGestione() + stats.get("sum").getAsInt());
									row.setCountGestione(row.getCountGestione() + stats.get("count").getAsInt());									
								}
								break;
							default:
								break;
							}
						}
						
						// Example: tAnswered count 1 and tAlert sum 12000 with count 1 add 12000
						// to tmpRisp, 1 to countRisp and 1 to chMin20; without tAnswered the alert
						// data only raises offered.
						if(checkAnswered) {
							row.setTmpRisp(row.getTmpRisp() + sumAlert);
							row.setCountRisp(row.getCountRisp() + countAlert);
							row.setChMin20(row.getChMin20() + min20);
						}
							
					}else if(group.get("mediaType").getAsString().equals("callback") && group.get("direction").getAsString().equals("outbound")) // CALLBACK 
					{
						// Outbound callback groups returned by the first query add their alert and
						// handle counts to the callback columns.
						JsonArray metrics = data.getAsJsonObject().getAsJsonArray("metrics");
						for(JsonElement metric : checkIfNull(metrics))
						{
							JsonObject stats = metric.getAsJsonObject().getAsJsonObject("stats");
							
							switch (metric.getAsJsonObject().get("metric").getAsString()) 
							{
							case "tAlert":
								row.setCallbackRicevute(row.getCallbackRicevute() + stats.get("count").getAsInt());
								break;
							case "tHandle":
								row.setCallbackGestite(row.getCallbackGestite() + stats.get("count").getAsInt());
								break;
							default:
								break;
							}
						}
					}
					
					// A reused row is already in the table, so only new rows are appended.
					if(!result.contains(row))						
						result.add(row);
				}
			}
			
			// CALLBACK RICEVUTE
			body = getBodyAPI2callback(usersId);
			
			// The second query uses the same endpoint with a body limited to outbound
			// contactCenter callbacks in one fixed division, grouped by user only.
			results = callAPIpurecloudPOST(api, token, body, "results");
			for(JsonElement res : checkIfNull(results))
			{
				JsonObject group = res.getAsJsonObject().getAsJsonObject("group");
				String userId = group.get("userId").getAsString();
				
				JsonArray datas = res.getAsJsonObject().getAsJsonArray("data");
				for(JsonElement data : checkIfNull(datas))
				{
					Historical1Row row = new Historical1Row();
					
					row.setId(userId);
					row.setAgentName(usersMap.get(userId));
										
					String[] temp = data.getAsJsonObject().get("interval").getAsString().split("/");
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date parsedDate = dateFormat.parse(temp[0].replace("T", " ").replace("Z", ""));
					DateTime dt = new DateTime(parsedDate.getTime());
					if(step.equals(GranularitySteps.PT30M))
					{
						dt = new DateTime(parsedDate.getTime()).plusHours(Utils.getTimeZoneDiff());
					}
					Timestamp timestamp = new Timestamp(dt.getMillis());
					
					row.setInterval(timestamp);
					
					// Rows are matched by user and interval as in the first pass, so callback
					// counts land on the same row as the voice counts.
					for(Historical1Row r : result)
					{
						if(r.getInterval().equals(row.getInterval()) && r.getId().equals(row.getId())) {
							row = r;
						}
					}
					
					JsonArray metrics = data.getAsJsonObject().getAsJsonArray("metrics");
					for(JsonElement metric : checkIfNull(metrics))
					{
						JsonObject stats = metric.getAsJsonObject().getAsJsonObject("stats");
						
						switch (metric.getAsJsonObject().get("metric").getAsString()) 
						{
						case "tAlert":
							row.setCallbackRicevute(row.getCallbackRicevute() + stats.get("count").getAsInt());
							break;
						case "tHandle":
							row.setCallbackGestite(stats.get("count").getAsInt());
							break;
						default:
							break;
						}
					}
					
					if(!result.contains(row))						
						result.add(row);
				}
			}
			
			// RICHIAMO PER RECUPERO ALTRI DATI
			body = getBodyAPI2b(usersId);
			// The third query asks only for tNotResponding on calls to the same dnis values,
			// restricted to contactCenter interactions with peer disconnects.
			results = callAPIpurecloudPOST(api, token, body, "results");
			for(JsonElement res : checkIfNull(results))
			{
				JsonObject group = res.getAsJsonObject().getAsJsonObject("group");
				String userId = group.get("userId").getAsString();
				
				
				JsonArray datas = res.getAsJsonObject().getAsJsonArray("data");
				for(JsonElement data : checkIfNull(datas))
				{
					Historical1Row row = new Historical1Row();
					
					row.setId(userId);
					row.setAgentName(usersMap.get(userId));
										
					String[] temp = data.getAsJsonObject().get("interval").getAsString().split("/");
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date parsedDate = dateFormat.parse(temp[0].replace("T", " ").replace("Z", ""));
					DateTime dt = new DateTime(parsedDate.getTime());
					if(step.equals(GranularitySteps.PT30M))
					{
						dt = new DateTime(parsedDate.getTime()).plusHours(Utils.getTimeZoneDiff());
					}
					Timestamp timestamp = new Timestamp(dt.getMillis());
					
					row.setInterval(timestamp);
					
					// index holds the position of the matching row so it can be removed and
					// appended after the update.
					int index = 0;
					boolean found = false;
					for(Historical1Row r : result)
					{
						if(r.getInterval().equals(row.getInterval()) && r.getId().equals(row.getId())) {
							row = r;
							found = true;
							break;
						}
						index++;
					}
					
					if(group.get("mediaType").getAsString().equals("voice") && group.get("direction").getAsString().equals("inbound"))
					{
						JsonArray metrics = data.getAsJsonObject().getAsJsonArray("metrics");
						for(JsonElement metric : checkIfNull(metrics))
						{
							JsonObject stats = metric.getAsJsonObject().getAsJsonObject("stats");
							
							switch (metric.getAsJsonObject().get("metric").getAsString()) 
							{
							case "tNotResponding":
								row.setTmpAbn(row.getTmpAbn() + stats.get("sum").getAsInt());
								row.setCountAbn(row.getCountAbn() + stats.get("count").getAsInt());
								break;
							default:
								break;
							}
						}	
						
					}
									
					// Only rows created by the earlier passes receive abandon data, and a group
					// with no matching row is dropped. A matched row is removed and appended, so
					// it moves to the end of the table.
					if(found) {
						result.remove(index);
						result.add(row);
					}
				}
			}
			
			// RISOLTO ENTRO LA PRIMA INTERAZIONE - RISOLTO ENTRO N2 - APERTO A CARICO DELL'1 - APERTI A CARICO DEL N2?
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			// The ticket window is written in UTC with a literal Z. For steps other than P1D it
			// spans the given day; for P1D it starts one day earlier.
			sdf2.setTimeZone(TimeZone.getTimeZone("UTC"));
			String from = sdf2.format(new Date(IntervalBoundariesStatica.getStartOfDay(new DateTime(date.getTime())).getMillis()));
			String to = sdf2.format(new Date(IntervalBoundariesStatica.getEndOfDay(new DateTime(date.getTime())).getMillis()));
			
			// day is passed to every Dynamics query and is false only for P1D.
			boolean day = true;
			
			if(step.equals(GranularitySteps.P1D))
			{
				from = sdf2.format(new Date(IntervalBoundariesStatica.getStartOfDay(new DateTime(date.getTime()))
						  .minusDays(1)
						  .getMillis()));
				to = sdf2.format(new Date(IntervalBoundariesStatica.getEndOfDay(new DateTime(date.getTime())).getMillis()));
				
				day = false;
			}
			
			Dynamics d = new Dynamics();
			String relaxBankingId = d.getRelaxBankingId(dynamicsToken); 
			
			Map<String, String> ids = new HashMap<>();
			List<String> idsdyn = new ArrayList<>();
			// Only system users that have a cap_userid are fetched; that property holds the user
			// id matched against usersId.
			String url = "systemusers?$select=cap_userid,fullname,systemuserid&$filter=cap_userid ne null";
			JsonArray arr = d.callAPI(dynamicsToken, url);
			for(int i =0; i<arr.size(); i++)
			{
				JsonObject obj = arr.get(i).getAsJsonObject();
				// ids maps the systemuserid to the user id, and idsdyn lists the systemuserids
				// sent to the ticket queries. Users lacking either property, or not in usersId,
				// are skipped.
				if(d.checkForProperty(obj, "cap_userid") && d.checkForProperty(obj, "systemuserid")) // PCID - DYN ID
				{
					String PCId = obj.get("cap_userid").getAsString();
					
					if(usersId.contains(PCId)) 
					{
						ids.put(obj.get("systemuserid").getAsString(), PCId);
						idsdyn.add(obj.get("systemuserid").getAsString());
					}
				}
			}
			
			Map<String, Integer> tkAperti = d.getSROpenAg(dynamicsToken, idsdyn, ids, from, to, day, relaxBankingId);
			
			Map<String, Map<String,Integer>> doubleMap = d.getSRResolvedAndFirstAgN2(dynamicsToken, idsdyn, ids, from, to, day, relaxBankingId);
			
			Map<String, Integer> tkAperti1 = d.getSROpenByHandAG(dynamicsToken, idsdyn, ids, from, to, day, relaxBankingId);
			
			// doubleMap must hold both "gestiti" and "risoltiprima"; if either were missing, its
			// loop below would throw on a null map.
			Map<String, Integer> tkGestiti = doubleMap.get("gestiti");
			Map<String, Integer> tkRisoltiAllaPrima = doubleMap.get("risoltiprima");
			
			// Each map key has the form "id@yyyy-MM-dd HH:mm:ss". A key sets its value on the row
			// with that id whose interval equals the parsed timestamp, so keys must use the same
			// local interval starts as the rows.
			for(int i=0; i<result.size(); i++) {
				
				for(Map.Entry<String, Integer> entry : tkAperti.entrySet())
				{ 
					String id = entry.getKey().split("@")[0];
					String tsStr = entry.getKey().split("@")[1];
					Timestamp ts = new Timestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(tsStr).getTime());
					
					if(result.get(i).getId().equals(id) && result.get(i).getInterval().equals(ts)) {
						result.get(i).setTkAperti(entry.getValue());
					}
				}
				
				for(Map.Entry<String, Integer> entry : tkGestiti.entrySet())
				{ 
					String id = entry.getKey().split("@")[0];
					String tsStr = entry.getKey().split("@")[1];
					Timestamp ts = new Timestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(tsStr).getTime());
					
					if(result.get(i).getId().equals(id) && result.get(i).getInterval().equals(ts)) {
						result.get(i).setTkGestiti(entry.getValue());
					}
				}
				
				for(Map.Entry<String, Integer> entry : tkRisoltiAllaPrima.entrySet())
				{ 
					String id = entry.getKey().split("@")[0];
					String tsStr = entry.getKey().split("@")[1];
					Timestamp ts = new Timestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(tsStr).getTime());
					
					if(result.get(i).getId().equals(id) && result.get(i).getInterval().equals(ts)) {
						result.get(i).setTkRisoltiPrima(entry.getValue());
						
					}
				}
				
				for(Map.Entry<String, Integer> entry : tkAperti1.entrySet())
				{ 
					String id = entry.getKey().split("@")[0];
					String tsStr = entry.getKey().split("@")[1];
					Timestamp ts = new Timestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(tsStr).getTime());
					
					if(result.get(i).getId().equals(id) && result.get(i).getInterval().equals(ts)) {
						result.get(i).setTkApertiMano(entry.getValue());
						
					}
				}
			}			
			
		} catch (Exception e) {
			System.out.println("Eccezione: " + e.getMessage());
			throw e;
		}
		
		// Averages are computed only after all passes, from the summed values. Each millisecond
		// sum is divided by count times 1000, so 90000 ms over 3 handled calls gives 30 seconds
		// before Utils.tFormat formats it.
		for(Historical1Row elem : result)
		{
			elem.setTmpMedioRisp(Utils.tFormat(Utils.divide(elem.getTmpRisp(), elem.getInterazioniGestite()*1000)));
			elem.setTmpMedioAbn(Utils.tFormat(Utils.divide(elem.getTmpAbn(), elem.getCountAbn()*1000)));
			// Example: 2 abandoned calls out of 8 offered give 0.25, times 100, so 25.
			elem.setPercAbn((Utils.divide((float)elem.getCountAbn(), elem.getOffered())*100));
			elem.setTmpMedioConv(Utils.tFormat(Utils.divide(elem.getTmpConv(), elem.getCountConv()*1000)));
			elem.setTmpMedioACW(Utils.tFormat(Utils.divide(elem.getTmpACW(), elem.getCountACW()*1000)));
			elem.setTmpMedioGestione(Utils.tFormat(Utils.divide(elem.getTmpGestione(), elem.getCountGestione()*1000)));
			// The 30-second share is taken over handled interactions, not over offered ones.
			elem.setPercSLAmin20(Utils.divide((float)elem.getChMin20(), elem.getInterazioniGestite())*100);
		}
		
		// Totals are built from the agent rows only, before any total row is added to result. Each
		// total's averages come from its own sums, not from the agent averages.
		Historical1Table total = groupTotal(result, "TOTALE");
		Historical1Table totalSinergia = groupTotal(result, "SINERGIA");
		Historical1Table totalBucap = groupTotal(result, "BUCAP");
		Historical1Table totalCovisian = groupTotal(result, "COVISIAN");
		
		result.addAll(total);
		result.addAll(totalSinergia);
		result.addAll(totalBucap);
		result.addAll(totalCovisian);
		
		return result;
	}
	
	/**
	 * Returns one row per interval, summing the rows whose user area equals division, or all rows
	 * for TOTALE. If a row's id has no area in usersDivision, the lookup throws; the catch prints
	 * it and that row stays out of the total.
	 */
	private Historical1Table groupTotal(Historical1Table list, String division)
	{
		Historical1Table result = new Historical1Table();

		for(Historical1Row elem1 : list)
		{
			try {
				Historical1Row row = new Historical1Row();
				// TOTALE takes every row; the other names require the row's area to match, and
				// non-matching rows are skipped by continue.
				if(division.equals("TOTALE")) {
					row.setId("Totale");
					row.setAgentName("TOTALE");
				}
				else if(division.equals("SINERGIA") && usersDivision.get(elem1.getId()).equals("SINERGIA"))
				{
					row.setId("TotaleSinergia");
					row.setAgentName("TOTALE_SINERGIA");
				}
				else if(division.equals("BUCAP") && usersDivision.get(elem1.getId()).equals("BUCAP")) {
					row.setId("TotaleBucap");
					row.setAgentName("TOTALE_BUCAP");
				}
				else if(division.equals("COVISIAN") && usersDivision.get(elem1.getId()).equals("COVISIAN")){
					row.setId("TotaleCovisian");
					row.setAgentName("TOTALE_COVISIAN");
				}
				else
					continue;
				
				row.setInterval(elem1.getInterval());
				
				boolean found = false;
				int index = 0;
				// Looks for the running total of this interval. When found, a new row holds that
				// total plus elem1 and replaces it; for example, rows with offered 4 and 6 at the
				// same interval give a total of 10.
				for(Historical1Row elem2 : result)
				{
					try {
						if(row.getInterval().equals(elem2.getInterval()))
						{
							row.setOffered(elem1.getOffered() + elem2.getOffered());
							row.setInterazioniGestite(elem1.getInterazioniGestite() + elem2.getInterazioniGestite());
							row.setTmpRisp(elem1.getTmpRisp() + elem2.getTmpRisp());
							row.setCountRisp(elem1.getCountRisp() + elem2.getCountRisp());
							row.setTmpAbn(elem1.getTmpAbn() + elem2.getTmpAbn());
							row.setCountAbn(elem1.getCountAbn() + elem2.getCountAbn());
							row.setTmpConv(elem1.getTmpConv() + elem2.getTmpConv());
							row.setCountConv(elem1.getCountConv() + elem2.getCountConv());
							row.setTmpGestione(elem1.getTmpGestione() + elem2.getTmpGestione());
							row.setCountGestione(elem1.getCountGestione() + elem2.getCountGestione());
							row.setTmpACW(elem1.getTmpACW() + elem2.getTmpACW());
							row.setCountACW(elem1.getCountACW() + elem2.getCountACW());
							row.setChMin20(elem1.getChMin20() + elem2.getChMin20());
							row.setCallbackGestite(elem1.getCallbackGestite() + elem2.getCallbackGestite());
							row.setCallbackRicevute(elem1.getCallbackRicevute() + elem2.getCallbackRicevute());
							
							row.setTkAperti(elem1.getTkAperti() + elem2.getTkAperti());
							row.setTkGestiti(elem1.getTkGestiti() + elem2.getTkGestiti());
							row.setTkRisoltiPrima(elem1.getTkRisoltiPrima() + elem2.getTkRisoltiPrima());
							row.setTkApertiMano(elem1.getTkApertiMano() + elem2.getTkApertiMano());
							
							found = true;
							break;
						}
						index++;
						
					} catch (Exception e) {
						System.err.println(e.toString());
					}
				}
				
				// Replacing by index keeps a single total per interval, but moves the updated
				// total to the end of the list.
				if(found) {
					result.remove(index);
					result.add(row);
				}
				else
				{
					// First row seen for this interval: its values are copied as the starting
					// total.
					row.setOffered(elem1.getOffered());
					row.setInterazioniGestite(elem1.getInterazioniGestite());
					row.setTmpRisp(elem1.getTmpRisp());
					row.setCountRisp(elem1.getCountRisp());
					row.setTmpAbn(elem1.getTmpAbn());
					row.setCountAbn(elem1.getCountAbn());
					row.setTmpConv(elem1.getTmpConv());
					row.setCountConv(elem1.getCountConv());
					row.setTmpGestione(elem1.getTmpGestione());
					row.setCountGestione(elem1.getCountGestione());
					row.setTmpACW(elem1.getTmpACW());
					row.setCountACW(elem1.getCountACW());
					row.setChMin20(elem1.getChMin20());
					row.setCallbackGestite(elem1.getCallbackGestite());
					row.setCallbackRicevute(elem1.getCallbackRicevute());
					
					row.setTkAperti(elem1.getTkAperti());
					row.setTkGestiti(elem1.getTkGestiti());
					row.setTkRisoltiPrima(elem1.getTkRisoltiPrima());
					row.setTkApertiMano(elem1.getTkApertiMano());
					
					result.add(row);
				}
			} catch (Exception e) {
				System.err.println(e.toString());
			}
		}
		 
		// Averages and percentages are recomputed from the summed totals, in the same way as for
		// the agent rows.
		for(int i=0; i<result.size(); i++)
		{
			result.get(i).setTmpMedioRisp(Utils.tFormat(Utils.divide(result.get(i).getTmpRisp(), result.get(i).getInterazioniGestite()*1000)));
			result.get(i).setTmpMedioAbn(Utils.tFormat(Utils.divide(result.get(i).getTmpAbn(), result.get(i).getCountAbn()*1000)));
			result.get(i).setPercAbn((Utils.divide((float)result.get(i).getCountAbn(), result.get(i).getOffered())*100));
			result.get(i).setTmpMedioConv(Utils.tFormat(Utils.divide(result.get(i).getTmpConv(), result.get(i).getCountConv()*1000)));
			result.get(i).setTmpMedioACW(Utils.tFormat(Utils.divide(result.get(i).getTmpACW(), result.get(i).getCountACW()*1000)));
			result.get(i).setTmpMedioGestione(Utils.tFormat(Utils.divide(result.get(i).getTmpGestione(), result.get(i).getCountGestione()*1000)));
			result.get(i).setPercSLAmin20(Utils.divide((float)result.get(i).getChMin20(), result.get(i).getInterazioniGestite())*100);
		}
		
		return result;
	}
	
	/**
	 * Returns a divided by b, or 0 when b is 0, so an empty count yields 0 instead of infinity or
	 * NaN.
	 */
	private float divide(float a, int b)
	{
		if(b==0)
			return 0;
		
		return a/b;
	}
	
	/**
	 * Lets loops run over a missing JSON array as if it were empty.
	 */
	private JsonArray checkIfNull(JsonArray arr)
	{
		if(arr == null)
			return new JsonArray();
		
		return arr;
	}

	/**
	 * Sends a GET to the regional API base with the bearer token and returns the named array of
	 * the JSON reply, or an empty array if the reply lacks that member. Any status other than 200
	 * throws with the status code.
	 */
	private JsonArray callAPIpurecloudGET(String url, String token, String elem) throws IOException, Exception
	{
		JsonArray result = new JsonArray();
		String urlBase = "https://api.mypurecloud.ie/";
		
		// try-with-resources closes the client after the call, so each request builds and closes
		// its own client.
		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
        HttpGet request = new HttpGet(urlBase + url);
        request.setHeader("Content-Type", "application/json");
        request.setHeader("Authorization", "Bearer " + token);
        HttpResponse execute = client.execute(request);
        
        if(execute.getStatusLine().getStatusCode() == 200)
        {
			String responseStr = EntityUtils.toString(execute.getEntity());
	        JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
	        result = jo.getAsJsonArray(elem);
	        if(result == null)
	        	return new JsonArray();
	        
	        return result;
        }
		
		throw new Exception(Historical1.class.getName() + " - API Exception callAPIpurecloudGET status code " + execute.getStatusLine().getStatusCode());
		}
	}
	
	/**
	 * POSTs the given body as JSON to the regional API base with the bearer token. It returns the
	 * named array of the reply, or an empty array when the member is absent.
	 */
	private JsonArray callAPIpurecloudPOST(String url, String token, String body, String elem) throws IOException, Exception
	{
		JsonArray result = new JsonArray();
		String urlBase = "https://api.mypurecloud.ie/";
		
		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
        HttpPost request = new HttpPost(urlBase + url);
        request.addHeader("Content-Type", "application/json");
        request.addHeader("Authorization", "Bearer " + token);        
        request.setEntity(new StringEntity(body));
        
        HttpResponse execute = client.execute(request);
        
        // Only 200 counts as success; any other status, including other 2xx codes, throws with the
        // code in the message, and getData passes that exception on.
        if(execute.getStatusLine().getStatusCode() == 200)
        {
			String responseStr = EntityUtils.toString(execute.getEntity());
			
	        JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
	        result = jo.getAsJsonArray(elem);
	        if(result == null)
	        	return new JsonArray();
	        
	        return result;
        }
		
		throw new Exception(Historical1.class.getName() + " - API Exception callAPIpurecloudPOST status code " + execute.getStatusLine().getStatusCode());
		}
	}
	
	/**
	 * Builds the first query. It takes the interval from getFormattedInterval and the granularity
	 * from step, and groups by user, media type, interaction type, conversation and direction. It
	 * filters to the listed users and the four fixed dnis values and requests the answer, talk,
	 * ACW, alert and handle metrics.
	 */
	private String getBodyAPI2a(List<String> usersId)
	{
		String predicates = "";
		// Joins one userId predicate per user with commas: three ids give "p1 , p2 , p3", and a
		// single id gives no comma.
		for(int i=0; i<usersId.size(); i++)
		{
			predicates += "{   \"type\": \"dimension\",   \"dimension\": \"userId\",   \"operator\": \"matches\",   \"value\": \"" + usersId.get(i) + "\"   } ";
			
			if(usersId.size() > 1)
				if(i != usersId.size()-1)
					predicates += ", ";
		}
		
		// Ids are inserted as they are, without JSON escaping, so the body is valid only while ids
		// contain no quote characters.
		String body = 
		"{"
		+"  \"interval\": \""+ getFormattedInterval() +"\","
		+"  \"granularity\": \""+ step +"\","
		+"  \"groupBy\": ["
		+"    \"userId\","
		+"    \"mediaType\","
		+"    \"interactionType\","
		+"    \"conversationId\","
		+"    \"direction\""
		+"  ],"
		+"  \"filter\": {"
		+"    \"type\": \"and\","
		+"    \"clauses\": ["
		+"      {"
		+"        \"type\": \"or\","
		+"        \"predicates\": ["+ predicates+
		"        ]"
		+"      },"
		+"      {"
		+"         \"type\": \"or\","
		+"         \"predicates\": ["
		+"           {"
		+"             \"type\": \"dimension\","
		+"             \"dimension\": \"dnis\","
		+"             \"operator\": \"matches\","
		+"             \"value\": \"tel:+390000000001\""
		+"           },"
		+"           {"
		+"             \"type\": \"dimension\","
		+"             \"dimension\": \"dnis\","
		+"             \"operator\": \"matches\","
		+"             \"value\": \"tel:+390000000002\""
		+"           },"
		+"           {"
		+"             \"type\": \"dimension\","
		+"             \"dimension\": \"dnis\","
		+"             \"operator\": \"matches\","
		+"             \"value\": \"tel:+390000000003\""
		+"           },"
		+"           {"
		+"             \"type\": \"dimension\","
		+"             \"dimension\": \"dnis\","
		+"             \"operator\": \"matches\","
		+"             \"value\": \"tel:+390000000004\""
		+"           }"
		+"         ]"
		+"       }"
		+"     ]"
		+"  },"
		+"  \"views\": ["
		+"    {"
		+"      \"name\": \"Risposte entro 30 sec\","
		+"      \"target\": \"tAlert\","
		+"      \"function\": \"rangeBound\","
		+"      \"range\": {"
		+"        \"gte\": \"0\","
		+"        \"lt\": \"30000\""
		+"      }"
		+"    }"
		+"  ],"
		+"  \"metrics\": ["
		+"  \"tAnswered\","
		+"  \"tTalkComplete\","
		+"  \"tAcw\","
		+"  \"tAlert\","
		+"  \"tHandle\" ]"
		+" }";
				
		return body;
	}
	
	/**
	 * Builds the third query: the same user and dnis clauses, grouped by user, media type and
	 * direction, with predicates for contactCenter interactions and peer disconnects, and only the
	 * tNotResponding metric.
	 */
	private String getBodyAPI2b(List<String> usersId)
	{
		String predicates = "";
		for(int i=0; i<usersId.size(); i++)
		{
			predicates += "{   \"type\": \"dimension\",   \"dimension\": \"userId\",   \"operator\": \"matches\",   \"value\": \"" + usersId.get(i) + "\"   } ";
			
			if(usersId.size() > 1)
				if(i != usersId.size()-1)
					predicates += ", ";
		}
		
		String body =
			"{"
			+" \"interval\": \"" + getFormattedInterval() + "\","
			+"\"granularity\": \"" + step + "\","
			+" \"groupBy\": [ "
			+" \"userId\","
			+"  \"mediaType\","
			+"  \"direction\" ],"
			+" \"filter\": { "
			+" \"type\": \"and\", "
			+" \"clauses\": [ "
			+"  { "
			+"   \"type\": \"or\", "
			+"   \"predicates\": ["
			+ predicates
			+"    ] "
			+"  }, "
			+"     { "
			+"        \"type\": \"or\", "
			+"        \"predicates\": [ "
			+"          { "
			+"            \"type\": \"dimension\", "
			+"            \"dimension\": \"dnis\", "
			+"            \"operator\": \"matches\", "
			+"            \"value\": \"tel:+390000000001\" "
			+"          }, "
			+"          { "
			+"            \"type\": \"dimension\", "
			+"            \"dimension\": \"dnis\", "
			+"            \"operator\": \"matches\", "
			+"            \"value\": \"tel:+390000000002\" "
			+"          }, "
			+"          { "
			+"            \"type\": \"dimension\", "
			+"            \"dimension\": \"dnis\", "
			+"            \"operator\": \"matches\", "
			+"            \"value\": \"tel:+390000000003\" "
			+"          }, "
			+"          { "
			+"            \"type\": \"dimension\", "
			+"            \"dimension\": \"dnis\", "
			+"            \"operator\": \"matches\", "
			+"            \"value\": \"tel:+390000000004\" "
			+"          } "
			+"        ] "
			+"      } "
			+"    ], "
			+" \"predicates\": [ "
			+"  { "
			+"   \"type\": \"dimension\", "
			+"   \"dimension\": \"interactionType\", "
			+"   \"operator\": \"matches\", "
			+"   \"value\": \"contactCenter\" "
			+"  }, "
			+"  { "
			+"   \"type\": \"dimension\", "
			+"   \"dimension\": \"disconnectType\", "
			+"   \"operator\": \"matches\", "
			+"   \"value\": \"peer\" "
			+"  } "
			+" ] "
			+"},  "
			+"\"metrics\": [ "
			+" \"tNotResponding\""
			+" ] }";

		return body;
	}
	
	/**
	 * Builds the second query: grouped by user only, filtered to the listed users and to outbound
	 * contactCenter callbacks in one fixed division id, requesting tAlert and tHandle.
	 */
	private String getBodyAPI2callback(List<String> usersId)
	{
		String predicates = "";
		for(int i=0; i<usersId.size(); i++)
		{
			predicates += "{   \"type\": \"dimension\",   \"dimension\": \"userId\",   \"operator\": \"matches\",   \"value\": \"" + usersId.get(i) + "\"   } ";
			
			if(usersId.size() > 1)
				if(i != usersId.size()-1)
					predicates += ", ";
		}
			
		String body =
				"{"
				+"  \"interval\": \"" + getFormattedInterval() + "\","
				+"  \"granularity\": \"" + step + "\","
				+" \"groupBy\": [ "
				+" \"userId\" ],"
				+" \"filter\": { "
				+" \"type\": \"and\", "
				+" \"clauses\": [ "
				+"  { "
				+"   \"type\": \"or\", "
				+"   \"predicates\": ["
				+ predicates
				+"    ] "
				+"  }, "
				+"  { "
				+"   \"type\": \"and\", "
				+"   \"predicates\": [ "
				+"    { "
				+"     \"type\": \"dimension\", "
				+"     \"dimension\": \"direction\", "
				+"     \"operator\": \"matches\", "
				+"     \"value\": \"outbound\" "
				+"    }, "
				+"    { "
				+"     \"type\": \"dimension\", "
				+"     \"dimension\": \"divisionId\", "
				+"     \"operator\": \"matches\", "
				+"     \"value\": \"b070400e-2a42-4798-88ad-264d40cf9885\" "
				+"    }, "
				+"    { "
				+"     \"type\": \"dimension\", "
				+"     \"dimension\": \"mediaType\", "
				+"     \"operator\": \"matches\", "
				+"     \"value\": \"callback\" "
				+"    }, "
				+"    { "
				+"     \"type\": \"dimension\", "
				+"     \"dimension\": \"interactionType\", "
				+"     \"operator\": \"matches\", "
				+"     \"value\": \"contactCenter\" "
				+"    } "
				+"   ] "
				+"  } "
				+" ] "
				+"}, "
				+"\"views\": [], "
				+"\"metrics\": ["
				+"  \"tAlert\","
				+"  \"tHandle\" ]"
				+"}";
		
		return body;
	}
	
	/******************************************
	 method used to get start and end date ready to be used for purecloud api filters
	 @return string with the formatted interval
	 ******************************************/
	public String getFormattedInterval() 
	{
		// For steps other than P1D, the start and end of the given day are moved back by
		// Utils.getTimeZoneDiff() hours; with a difference of 2, local 00:00 becomes 22:00 of the
		// day before. For P1D the interval runs from the previous day's start to the end of the
		// given day, with no shift.
		String formattedInterval = null;
		
		// The pattern writes a literal Z but formats in the default time zone, so the shift above
		// is what aligns the values with UTC.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		DateTime startDate = IntervalBoundariesStatica.getStartOfDay(new DateTime(date.getTime())).minusHours(Utils.getTimeZoneDiff());
		DateTime endDate = IntervalBoundariesStatica.getEndOfDay(new DateTime(date.getTime())).minusHours(Utils.getTimeZoneDiff());
		
		if(step.equals(GranularitySteps.P1D))
		{
			startDate = IntervalBoundariesStatica.getStartOfDay(new DateTime(date.getTime()).minusDays(1));
			endDate = IntervalBoundariesStatica.getEndOfDay(new DateTime(date.getTime()));
		}
		
		formattedInterval = sdf.format(new Date(startDate.getMillis())) + "/" + sdf.format(new Date(endDate.getMillis()));
		
		return formattedInterval;
	}

}
