/*
 * Counts service requests held in a CRM reached through its OData Web API. The counts are grouped
 * per agent, per queue or level code, or per half-hour or day bucket. Each counting method builds
 * a query string and fetches rows with callAPI or callAPINew, then filters each row on lookup
 * fields and adds to a HashMap. callAPI reads one page relative to URLBASE. callAPINew takes an
 * absolute URL and returns the whole response, so callers can follow "@odata.nextLink" page by
 * page. Helper lookups such as getRelaxBankingId, getRelaxSelfServiceId, getOTPId and
 * getDynamicsQueueName turn names into the ids used in filters, and they run before the main
 * query. AllTicket and the add*MapTicket and groupByTimeref helpers merge count maps into one row
 * per time reference.
 */
package com.obdelia.dynamics;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obdelia.purecloud.client.IntervalBoundariesStatica;
import com.obdelia.purecloud.client.Utils;
import com.obdelia.purecloud.sinergia.utils.Agents;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.lang3.text.WordUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.joda.time.DateTime;

/**
 * Holds no state except the constant base URL. Every request builds and closes its own HTTP
 * client, and the token array is passed explicitly into each public method.
 */
public class Dynamics {
	
	/**
	 * Prefix for the relative query strings that callAPI takes. Methods that use callAPINew embed
	 * the same base inline because that method sends its URL unchanged.
	 */
	private final String URLBASE = "https://crm.example/api/data/v9.1/";

	/**
	 * The returned array is the dynamicsToken argument taken by every other method here. callAPI
	 * and callAPINew read element 1 as the bearer token.
	 */
	public static String[] getDynamicsToken(){
		return AuthenticationToken.getAccessTokenFromUserCredentials();
		  
	}
	
	/**
	 * Returns half-hour counts of one agent's resolutions for the product category where the
	 * incident's cap_numeroimpegnitelefonata is 1. It makes three requests in order: the product
	 * id, the agent's systemuserid looked up by cap_userid, then the resolutions that agent
	 * created between from and to. A null token, or a userId with no matching system user, gives
	 * an empty map.
	 */
	public Map<String, Integer> getSRResolvedFirstAg_Global(String[] dynamicsToken, String userId, String from, String to) throws Exception {
		String url = null;
		JsonArray arr = null;
		String Relax_Banking_id = "";
		Map<String, Integer> counts = new HashMap<>();
		
		if (dynamicsToken != null) {
			// getRelaxBankingId throws when the product is missing, so the method fails here
			// before the user lookup is sent.
			Relax_Banking_id = getRelaxBankingId(dynamicsToken);
			url = "systemusers?$select=systemuserid&$filter=cap_userid eq " + userId;
			arr = callAPI(dynamicsToken, url);
			String agentId;
			// Only the first matching system user is used. If there are none, the counts map stays
			// empty.
			if (arr.size() > 0) {
				agentId = arr.get(0).getAsJsonObject().get("systemuserid").getAsString();
				// The category filter sits inside $expand, so it narrows only the expanded
				// incident. Rows whose expanded incident comes back null are skipped at the
				// isJsonNull check below, and only incidents in the category reach the counter.
				url = "incidentresolutions?$select=_createdby_value,createdon,incidentid&$expand=incidentid($filter=_cap_categoriacarta_value eq " + Relax_Banking_id + ";$select=_cap_categoriacarta_value,cap_numeroimpegnitelefonata)&$filter=_createdby_value eq " + agentId
						+ " and createdon ge " + from + " and createdon le " + to;

				arr = callAPI(dynamicsToken, url);
				for (int i=0; i < arr.size(); i++) {
					JsonElement inci = arr.get(i).getAsJsonObject().get("incidentid");
					if (!inci.isJsonNull()) {
						// Builds the bucket key: the createdon instant goes through
						// getStartOfHalfH, is shifted by Utils.getTimeZoneDiff() hours, and
						// becomes the DateTime's ISO string. For example, if the bucket start is
						// 10:30 UTC and the diff is 1, the key is the ISO text for 11:30 in that
						// DateTime's zone.
						String startTime = IntervalBoundariesStatica.getStartOfHalfH(DateTime.parse(arr.get(i).getAsJsonObject().get("createdon").getAsString())).plusHours(Utils.getTimeZoneDiff()).toString();
						JsonElement capimpegnitelefonata_el = inci.getAsJsonObject().get("cap_numeroimpegnitelefonata");
						// A null field means the number of calls is unknown, and that resolution
						// is not counted. Only the exact value 1 passes the check below.
						if (!capimpegnitelefonata_el.isJsonNull()) {
							Integer capimpegnitelefonata = capimpegnitelefonata_el.getAsInt();
							if (capimpegnitelefonata != null && capimpegnitelefonata.equals(1)) {
								// The first hit for a bucket stores 1 and each later hit adds 1,
								// so no bucket in the map has a count of zero.
								if (counts.get(startTime) == null) {
									counts.put(startTime, 1);
								}
								else {
									counts.put(startTime, counts.get(startTime) + 1);
								}
							}
						}
					}
				}
			}
		}
		return counts;
	}
	
	/**
	 * Same three requests as getSRResolvedFirstAg_Global, but every resolution whose expanded
	 * incident survives the category filter is counted, whatever its phone-call number. The result
	 * is a map from half-hour key to count.
	 */
	public Map<String, Integer> getSRGestiteAg_Global(String[] dynamicsToken, String userId, String from, String to) throws Exception {
		String url = null;
		JsonArray arr = null;
		String Relax_Banking_id = "";
		Map<String, Integer> counts = new HashMap<>();

		if (dynamicsToken != null) {
			Relax_Banking_id = getRelaxBankingId(dynamicsToken);
			url = "systemusers?$select=systemuserid&$filter=cap_userid eq " + userId;
			arr = callAPI(dynamicsToken, url);
			String agentId;
			if (arr.size() > 0) {
				agentId = arr.get(0).getAsJsonObject().get("systemuserid").getAsString();
				url = "incidentresolutions?$select=_createdby_value,createdon,incidentid&$expand=incidentid($filter=_cap_categoriacarta_value eq " + Relax_Banking_id + ";$select=_cap_categoriacarta_value)&$filter=_createdby_value eq " + agentId + " and createdon ge " + from + " and createdon le "
						+ to;

				arr = callAPI(dynamicsToken, url);
				for (int i=0; i < arr.size(); i++) {
					JsonElement inci = arr.get(i).getAsJsonObject().get("incidentid");
					// A null incidentid means the nested $expand filter rejected the incident's
					// category, so the row is ignored.
					if (!inci.isJsonNull()) {
						String startTime = IntervalBoundariesStatica.getStartOfHalfH(DateTime.parse(arr.get(i).getAsJsonObject().get("createdon").getAsString())).plusHours(Utils.getTimeZoneDiff()).toString();
						if (counts.get(startTime) == null) {
							counts.put(startTime, 1);
						}
						else {
							counts.put(startTime, counts.get(startTime) + 1);
						}
					}
				}
			}
		}
		return counts;
	}
	
	/**
	 * Fetches a single page of all resolutions in the range and filters them by product category
	 * client-side. It returns two inner maps keyed by codeids key: "gestiti" holds every match and
	 * "risoltiprima" holds the matches whose phone-call number is 1. There is no break after a
	 * match, so a level-1 id listed under two keys is counted under both.
	 */
	public Map<String, Map<String, Integer>> getSRResolvedAndFirstQN2(String[] dynamicsToken, Map<String, List<String>> codeids, String from, String to, String relaxBankingId) throws IOException {
		String url = null;
		JsonArray arr = null;
		Map<String, Map<String, Integer>> result = new HashMap<>();
		String capliv1id;

		if (dynamicsToken != null){
			// The inner maps exist only when the token is non-null. With a null token the outer
			// map is empty, and get("gestiti") on it returns null.
			result.put("gestiti", new HashMap<String, Integer>());
			result.put("risoltiprima", new HashMap<String, Integer>());
			url = "incidentresolutions?$select=_createdby_value,createdon,_incidentid_value&$expand=incidentid($select=_cap_categoriacarta_value,_cap_livello1_value,cap_numeroimpegnitelefonata)&$filter=createdon ge " + from + " and createdon le " + to;
			arr = callAPI(dynamicsToken, url);
			
			for (int i=0; i<arr.size(); i++) {
				
				JsonObject obj = arr.get(i).getAsJsonObject().get("incidentid").getAsJsonObject();
				// Skips incidents that lack a category or a level-1 value, or whose category is
				// not relaxBankingId. checkForProperty treats a JSON null the same as a missing
				// key.
				if (!checkForProperty(obj, "_cap_categoriacarta_value") || !checkForProperty(obj, "_cap_livello1_value") || !obj.get("_cap_categoriacarta_value").getAsString().equals(relaxBankingId))
					continue;
				capliv1id = obj.get("_cap_livello1_value").getAsString();
				
				for (Entry<String, List<String>> entry : codeids.entrySet()){
					if (entry.getValue().contains(capliv1id)){
						// -1 is the marker for "no entry yet". Counts start at 1 and only grow, so
						// a stored value can never equal it.
						if (result.get("gestiti").getOrDefault(entry.getKey(), -1) == -1) {
							result.get("gestiti").put(entry.getKey(),1);
						}
						else {
							result.get("gestiti").put(entry.getKey(), result.get("gestiti").get(entry.getKey()) + 1);
						}
						
						// risoltiprima is a subset of gestiti for the same key: it is checked only
						// after the gestiti increment, and only when the field is present and
						// equals 1.
						if(checkForProperty(obj, "cap_numeroimpegnitelefonata") && obj.get("cap_numeroimpegnitelefonata").getAsInt() == 1){
							if (result.get("risoltiprima").getOrDefault(entry.getKey(), -1) == -1)
								result.get("risoltiprima").put(entry.getKey(), 1);
							else 
								result.get("risoltiprima").put(entry.getKey(), result.get("risoltiprima").get(entry.getKey()) + 1);
						}
					}
				}

			}
		}
		return result;
	
	}
	
	/**
	 * Single-page variant that counts only the resolutions whose incident has phone-call number 1.
	 * It has the same category filter and the same per-key tally as the risoltiprima half of
	 * getSRResolvedAndFirstQN2.
	 */
	public Map<String, Integer> getSRResolvedFirstQN2(String[] dynamicsToken, Map<String, List<String>> codeids, String from, String to, String relaxBankingId) throws IOException {
		String url = null;
		JsonArray arr = null;
		Map<String, Integer> result = new HashMap<>();
		String capliv1id;
		if (dynamicsToken != null) {
			url = "incidentresolutions?$select=_createdby_value,createdon,_incidentid_value&$expand=incidentid($select=_cap_categoriacarta_value,_cap_livello1_value,cap_numeroimpegnitelefonata)&$filter=createdon ge " + from + " and createdon le " + to;
			arr = callAPI(dynamicsToken, url);

			for (int i=0; i<arr.size(); i++) {
				
				JsonObject obj = arr.get(i).getAsJsonObject().get("incidentid").getAsJsonObject();
				// All filters are folded into one short-circuit test. The getAsInt call runs only
				// after checkForProperty confirms the field is present and not null.
				if (!checkForProperty(obj, "_cap_categoriacarta_value") || !checkForProperty(obj, "_cap_livello1_value") || !checkForProperty(obj, "cap_numeroimpegnitelefonata") || obj.get("cap_numeroimpegnitelefonata").getAsInt() != 1 || !obj.get("_cap_categoriacarta_value").getAsString().equals(relaxBankingId))
					continue;
				capliv1id = obj.get("_cap_livello1_value").getAsString();
				for (Entry<String, List<String>> entry : codeids.entrySet()){
					if (entry.getValue().contains(capliv1id)){
						if (result.getOrDefault(entry.getKey(), -1) == -1)
							result.put(entry.getKey(), 1);
						else 
							result.put(entry.getKey(), result.get(entry.getKey()) + 1);
					}
				}
			}
		}
		return result;
		
	}
	
	/**
	 * Paginated time histogram of first-call resolutions. Each key is "<codeids key>@<Timestamp>",
	 * for example "TRADING ONLINE@2021-03-04 10:30:00.0". When day is true the bucket is the half
	 * hour; when it is false the bucket is the day start.
	 */
	public Map<String, Integer> getSRResolvedFirstQN2_Histo(String[] dynamicsToken, Map<String, List<String>> codeids, String from, String to, boolean day, String relaxBankingId) throws IOException, ParseException {
		String url = null;
		JsonArray arr = null;
		Map<String, Integer> result = new HashMap<>();
		String capliv1id;
		
		if (dynamicsToken != null) {
			url = "https://crm.example/api/data/v9.1/incidentresolutions?$select=_createdby_value,createdon,_incidentid_value&$expand=incidentid($select=_cap_categoriacarta_value,_cap_livello1_value,_cap_livello2_value,cap_numeroimpegnitelefonata)&$filter=createdon ge " + from + " and createdon le " + to;
			// Loops until a response carries no "@odata.nextLink". Each pass replaces url with
			// that link, and counts accumulate in result across pages.
			boolean next = true;
			while (next){
			
				JsonObject res = callAPINew(dynamicsToken, url);
				arr = res.getAsJsonArray("value");
				
				int i;
				// The label lets the BLOCCO OTP branch skip the rest of the codeids entries and
				// move straight to the next resolution.
				l1: for (i=0; i<arr.size(); i++) {
					
					JsonObject obj = arr.get(i).getAsJsonObject().get("incidentid").getAsJsonObject();
					if (!checkForProperty(obj, "_cap_categoriacarta_value") || !checkForProperty(obj, "_cap_livello1_value") || !checkForProperty(obj, "cap_numeroimpegnitelefonata") || obj.get("cap_numeroimpegnitelefonata").getAsInt() != 1 || !obj.get("_cap_categoriacarta_value").getAsString().equals(relaxBankingId))
						continue;
					
					capliv1id = obj.get("_cap_livello1_value").getAsString();
		
					for (Entry<String, List<String>> entry : codeids.entrySet()){
						if (entry.getValue().contains(capliv1id)){
							
							// Keeps only the wall-clock part of createdon. "2021-03-04T10:47:12Z"
							// becomes "2021-03-04 10:47:12" after the T is replaced and the string
							// is cut to 19 characters. SimpleDateFormat then reads it in the JVM's
							// default zone, because the zone suffix has been dropped.
							String createdon = arr.get(i).getAsJsonObject().get("createdon").getAsString().replaceAll("T", " ").substring(0, 19);
							Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createdon);
							// The half-hour stamp is always computed and is replaced by the day
							// start when day is false. Both are shifted by Utils.getTimeZoneDiff()
							// hours before rounding, and Timestamp.toString renders the key in the
							// JVM's zone.
							Timestamp ts = new Timestamp(IntervalBoundariesStatica.getStartOfHalfH(new DateTime(d.getTime()).plusHours(Utils.getTimeZoneDiff())).getMillis());
							
							if (!day) ts = new Timestamp(IntervalBoundariesStatica.getStartOfDay(new DateTime(d.getTime()).plusHours(Utils.getTimeZoneDiff())).getMillis());
							
							// An "ALTRE INFORMAZIONI" match whose level-2 id is in codeids'
							// "BLOCCO OTP" list is counted under "BLOCCO OTP" instead. The method
							// expects codeids to contain that key whenever such a match has a
							// level-2 id.
							if (entry.getKey().equals("ALTRE INFORMAZIONI")) {
								if (checkForProperty(obj, "_cap_livello2_value")) {
									String capliv2id = obj.get("_cap_livello2_value").getAsString();
									List<String> bto = codeids.get("BLOCCO OTP");
									if (bto.size() > 0 && bto.contains(capliv2id)){
										String id_timeref = "BLOCCO OTP@" + ts;
										if (!result.containsKey(id_timeref))
											result.put(id_timeref, 1);
										else
											result.put(id_timeref, result.get(id_timeref) + 1);												
										// Leaves the codeids loop, so the resolution is not
										// counted again under "ALTRE INFORMAZIONI" or any other
										// key.
										continue l1;
									}
								}
							}
							String id_timeref = entry.getKey() + "@" + ts;
							if (!result.containsKey(id_timeref)) {
								result.put(id_timeref, 1);
							} else {
								result.put(id_timeref, result.get(id_timeref) + 1);
							}
							// Stops at the first matching key. When a level-1 id appears under
							// several keys, HashMap iteration order decides which key gets the
							// count.
							break;
						}
					}
				}
				// When the response has no nextLink, get returns null and getAsString throws. The
				// catch turns that into the end of the loop. An error page from callAPINew also
				// has no nextLink, so the counts gathered so far are returned.
				try{
					url = res.getAsJsonObject().get("@odata.nextLink").getAsString();
				}
				catch (Exception e) {
					next = false;
				}
			}
		}
		return result;
	}
	
	/**
	 * Paginated histogram of phone calls that have a regarding incident and a null
	 * cap_telefonatapurecloudid, bucketed by the call's createdon. There is no category or owner
	 * test, and every qualifying call counts, so two calls on one incident add 2.
	 */
	public Map<String, Integer> getSROpenByHandQ(String[] dynamicsToken, Map<String, List<String>> codeids, String from, String to, boolean day, String relaxBankingId) throws IOException, ParseException {
		String url = null;
		JsonArray arr = null;
		Map<String, Integer> result = new HashMap<>();
		String capliv1id;
		
		if (dynamicsToken != null) {
			url = "https://crm.example/api/data/v9.1/phonecalls?$select=createdon,subject&$expand=phonecall_activity_parties($select=participationtypemask,_partyid_value),regardingobjectid_incident_phonecall($select=cap_categoriacarta,_cap_livello1_value,_cap_livello2_value,cap_numeroimpegnitelefonata,_ownerid_value,_cap_categoriacarta_value)&$filter= _regardingobjectid_value ne null and cap_telefonatapurecloudid eq null and createdon ge " + from + " and createdon le " + to;
			boolean next = true;
			while (next){
			
				JsonObject res = callAPINew(dynamicsToken, url);
				arr = res.getAsJsonArray("value");
				
				int i;
				l1: for (i=0; i<arr.size(); i++) {
					// Reads the expanded incident of each call. Only the level-1 value decides
					// whether the call is counted, through codeids.
					JsonObject obj = arr.get(i).getAsJsonObject().getAsJsonObject("regardingobjectid_incident_phonecall");
					
					if (!checkForProperty(obj, "_cap_livello1_value"))
						continue;
					
					capliv1id = obj.get("_cap_livello1_value").getAsString();
		
					for (Entry<String, List<String>> entry : codeids.entrySet()){
						if (entry.getValue().contains(capliv1id)){
							
							String createdon = arr.get(i).getAsJsonObject().get("createdon").getAsString().replaceAll("T", " ").substring(0, 19);
							Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createdon);
							Timestamp ts = new Timestamp(IntervalBoundariesStatica.getStartOfHalfH(new DateTime(d.getTime()).plusHours(Utils.getTimeZoneDiff())).getMillis());
							
							if (!day) ts = new Timestamp(IntervalBoundariesStatica.getStartOfDay(new DateTime(d.getTime()).plusHours(Utils.getTimeZoneDiff())).getMillis());
							
							// Same BLOCCO OTP diversion as the resolution histograms: a level-2 id
							// found in codeids' "BLOCCO OTP" list moves the count to that key for
							// the same timestamp.
							if (entry.getKey().equals("ALTRE INFORMAZIONI")) {
								if (checkForProperty(obj, "_cap_livello2_value")) {
									String capliv2id = obj.get("_cap_livello2_value").getAsString();
									List<String> bto = codeids.get("BLOCCO OTP");
									if (bto.size() > 0 && bto.contains(capliv2id)){
										String id_timeref = "BLOCCO OTP@" + ts;
										if (!result.containsKey(id_timeref))
											result.put(id_timeref, 1);
										else
											result.put(id_timeref, result.get(id_timeref) + 1);												
										continue l1;
									}
								}
							}
							String id_timeref = entry.getKey() + "@" + ts;
							if (!result.containsKey(id_timeref)) {
								result.put(id_timeref, 1);
							} else {
								result.put(id_timeref, result.get(id_timeref) + 1);
							}
							break;
						}
					}
				}
				try{
					url = res.getAsJsonObject().get("@odata.nextLink").getAsString();
				}
				catch (Exception e) {
					next = false;
				}
			}
		}
		return result;
	}
	
	/**
	 * Paginated totals of resolutions per codeids key for the product category, with no time
	 * buckets. It has the same first-match rule and the same BLOCCO OTP diversion as the histogram
	 * methods.
	 */
	public Map<String, Integer> getSRGestitiQN2(String[] dynamicsToken, Map<String, List<String>> codeids, String from, String to, String relaxBankingId) throws IOException {
		String url = null;
		JsonArray arr = null;
		Map<String, Integer> result = new HashMap<>();
		String capliv1id;
		
		if (dynamicsToken != null) {
			url = "https://crm.example/api/data/v9.1/incidentresolutions?$select=_createdby_value,createdon,_incidentid_value&$expand=incidentid($select=_cap_categoriacarta_value,_cap_livello1_value,_cap_livello2_value,cap_numeroimpegnitelefonata)&$filter=createdon ge " + from + " and createdon le " + to;
			boolean next = true;
			while (next){
			
				JsonObject res = callAPINew(dynamicsToken, url);
				arr = res.getAsJsonArray("value");
				
				int i;
				l1: for (i=0; i<arr.size(); i++) {
					JsonObject obj = arr.get(i).getAsJsonObject().get("incidentid").getAsJsonObject();
					
					if (!checkForProperty(obj, "_cap_categoriacarta_value") || !checkForProperty(obj, "_cap_livello1_value") || !obj.get("_cap_categoriacarta_value").getAsString().equals(relaxBankingId))
						continue;
					
					capliv1id = obj.get("_cap_livello1_value").getAsString();
		
					for (Entry<String, List<String>> entry : codeids.entrySet()){
						if (entry.getValue().contains(capliv1id)){
							
							// gestiti
							if (entry.getKey().equals("ALTRE INFORMAZIONI")) {
								if (checkForProperty(obj, "_cap_livello2_value")) {
									String capliv2id = obj.get("_cap_livello2_value").getAsString();
									List<String> bto = codeids.get("BLOCCO OTP");
									if (bto.size() > 0 && bto.contains(capliv2id)){
										// The diverted count goes into the plain "BLOCCO OTP" key,
										// which sits alongside the other codeids keys in the same
										// map.
										if (result.getOrDefault("BLOCCO OTP", -1) == -1)
											result.put("BLOCCO OTP", 1);
										else 
											result.put("BLOCCO OTP", result.get("BLOCCO OTP") + 1);
										continue l1;
									}
								}
							}
							if (result.getOrDefault(entry.getKey(), -1) == -1) {
								result.put(entry.getKey(), 1);
							} else {
								result.put(entry.getKey(), result.get(entry.getKey()) + 1);
							}
							break;
						}
					}
				}
				try{
					url = res.getAsJsonObject().get("@odata.nextLink").getAsString();
				}
				catch (Exception e) {
					next = false;
				}
			}
		}
		return result;
	}
	
	/**
	 * Time-bucketed version of getSRGestitiQN2. It keeps every resolution in the product category,
	 * whatever its phone-call number, and keys it as "<codeids key>@<Timestamp>" with half-hour or
	 * day buckets chosen by day.
	 */
	public Map<String, Integer> getSRGestitiQN2_Histo(String[] dynamicsToken, Map<String, List<String>> codeids, String from, String to, boolean day, String relaxBankingId) throws IOException, ParseException {
		String url = null;
		JsonArray arr = null;
		Map<String, Integer> result = new HashMap<>();
		String capliv1id;
		
		if (dynamicsToken != null) {
			url = "https://crm.example/api/data/v9.1/incidentresolutions?$select=_createdby_value,createdon,_incidentid_value&$expand=incidentid($select=_cap_categoriacarta_value,_cap_livello1_value,_cap_livello2_value,cap_numeroimpegnitelefonata)&$filter=createdon ge " + from + " and createdon le " + to;
			boolean next = true;
			while (next){
			
				JsonObject res = callAPINew(dynamicsToken, url);
				arr = res.getAsJsonArray("value");
				
				int i;
				l1: for (i=0; i<arr.size(); i++) {
					JsonObject obj = arr.get(i).getAsJsonObject().get("incidentid").getAsJsonObject();
					
					if (!checkForProperty(obj, "_cap_categoriacarta_value") || !checkForProperty(obj, "_cap_livello1_value") || !obj.get("_cap_categoriacarta_value").getAsString().equals(relaxBankingId))
						continue;
					
					capliv1id = obj.get("_cap_livello1_value").getAsString();
		
					for (Entry<String, List<String>> entry : codeids.entrySet()){
						if (entry.getValue().contains(capliv1id)){
							
							
							// Same string-to-Date conversion as in getSRResolvedFirstQN2_Histo:
							// the ISO text is cut to seconds, so sub-second digits and the zone
							// suffix are ignored.
							String createdon = arr.get(i).getAsJsonObject().get("createdon").getAsString().replaceAll("T", " ").substring(0, 19);
							Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createdon);
							Timestamp ts = new Timestamp(IntervalBoundariesStatica.getStartOfHalfH(new DateTime(d.getTime()).plusHours(Utils.getTimeZoneDiff())).getMillis());
							
							if (!day) ts = new Timestamp(IntervalBoundariesStatica.getStartOfDay(new DateTime(d.getTime()).plusHours(Utils.getTimeZoneDiff())).getMillis());
							
							// gestiti
							if (entry.getKey().equals("ALTRE INFORMAZIONI")) {
								if (checkForProperty(obj, "_cap_livello2_value")) {
									String capliv2id = obj.get("_cap_livello2_value").getAsString();
									List<String> bto = codeids.get("BLOCCO OTP");
									if (bto.size() > 0 && bto.contains(capliv2id)){
										String id_timeref = "BLOCCO OTP@" + ts;
										if (!result.containsKey(id_timeref))
											result.put(id_timeref, 1);
										else
											result.put(id_timeref, result.get(id_timeref) + 1);												
										continue l1;
									}
								}
							}
							String id_timeref = entry.getKey() + "@" + ts;
							if (!result.containsKey(id_timeref)) {
								result.put(id_timeref, 1);
							} else {
								result.put(id_timeref, result.get(id_timeref) + 1);
							}
							break;
						}
					}
				}
				try{
					url = res.getAsJsonObject().get("@odata.nextLink").getAsString();
				}
				catch (Exception e) {
					next = false;
				}
			}
		}
		return result;
	}
	
	/**
	 * Paginated count of incidents opened by phone, per codeids key. It takes calls whose subject
	 * contains either of the two literals and that have a regarding incident. Each incident counts
	 * once, and incidents owned by relaxSelfServiceId or outside relaxBankingId are excluded.
	 */
	public Map<String, Integer> getSROpenQN2(String[] dynamicsToken, Map<String, List<String>> codeids, String from, String to, String relaxBankingId, String relaxSelfServiceId) throws IOException {
		String url = null;
		JsonArray arr = null;
		Map<String, Integer> result = new HashMap<>();
		String capliv1id;
		// Holds the incident ids already seen across all pages, so a later call on the same
		// incident, even on another page, is skipped.
		List<String> incidentIDList = new ArrayList<String>();
		
		if (dynamicsToken != null) {
			url = "https://crm.example/api/data/v9.1/phonecalls?$select=createdon,subject&$expand=phonecall_activity_parties($select=participationtypemask,_partyid_value),regardingobjectid_incident_phonecall($select=cap_categoriacarta,_cap_livello1_value,_cap_livello2_value,cap_numeroimpegnitelefonata,_ownerid_value,_cap_categoriacarta_value)&$filter=(contains(subject, 'Relax') or contains(subject,'Blocco OTP')) and _regardingobjectid_value ne null and createdon ge " + from + " and createdon le " + to;
			boolean next = true;
			while (next) {
				JsonObject res = callAPINew(dynamicsToken, url);
				arr = res.getAsJsonArray("value");
		
				int i;
				l1: for (i = 0; i < arr.size(); i++) {
					JsonObject obj = arr.get(i).getAsJsonObject().get("regardingobjectid_incident_phonecall").getAsJsonObject();
					// Rows missing category, level-1, owner or incidentid are skipped before the
					// id is recorded, and so are rows whose incident id is already in the list.
					if (!checkForProperty(obj, "_cap_categoriacarta_value") || !checkForProperty(obj, "_cap_livello1_value") || !checkForProperty(obj, "_ownerid_value") || !checkForProperty(obj, "incidentid") || incidentIDList.contains(obj.get("incidentid").getAsString()))
						continue l1;
					
					// The id is recorded before the owner and category tests. An incident rejected
					// by those tests is therefore not re-examined from its other calls, which
					// carry the same owner and category anyway.
					incidentIDList.add(obj.get("incidentid").getAsString());
					if (obj.get("_ownerid_value").getAsString().equals(relaxSelfServiceId) || !obj.get("_cap_categoriacarta_value").getAsString().equals(relaxBankingId))
						continue l1;
					
					capliv1id = obj.get("_cap_livello1_value").getAsString();
					
					l2: for (Entry<String, List<String>> entry : codeids.entrySet()){
						if (entry.getValue().contains(capliv1id)){
							//Aperti
							if (entry.getKey().equals("ALTRE INFORMAZIONI")) {
								if (checkForProperty(obj, "_cap_livello2_value")) {
									String capliv2id = obj.get("_cap_livello2_value").getAsString();
									List<String> bto = codeids.get("BLOCCO OTP");
									if (bto.size() > 0 && bto.contains(capliv2id)){
										if (result.getOrDefault("BLOCCO OTP", -1) == -1)
											result.put("BLOCCO OTP", 1);
										else 
											result.put("BLOCCO OTP", result.get("BLOCCO OTP") + 1);
										continue l1;
									}
								}
							}
							if (result.getOrDefault(entry.getKey(), -1) == -1) {
								result.put(entry.getKey(), 1);
							} else {
								result.put(entry.getKey(), result.get(entry.getKey()) + 1);
							}
							// Breaking the named loop ends the codeids scan for this call after
							// the first matching key.
							break l2;
						}
					}
				}
				try {
					url = res.getAsJsonObject().get("@odata.nextLink").getAsString();
				} catch (Exception e) {
					next = false;
				}
			}	
		}
		return result;
	}
	
	/**
	 * Time-bucketed version of getSROpenQN2: the same subject filter, the same per-incident
	 * de-duplication and the same owner and category exclusions. Each counted incident lands in
	 * "<key>@<Timestamp>" built from the createdon of the first call seen for it.
	 */
	public Map<String, Integer> getSROpenQN2_Histo(String[] dynamicsToken, Map<String, List<String>> codeids, String from, String to, boolean day, String relaxBankingId, String relaxSelfServiceId) throws IOException, ParseException {
		String url = null;
		JsonArray arr = null;
		Map<String, Integer> result = new HashMap<>();
		String capliv1id;
		String capliv2id;
		List<String> incidentIDList = new ArrayList<String>();

		if (dynamicsToken != null) {
			url = "https://crm.example/api/data/v9.1/phonecalls?$select=createdon,subject&$expand=phonecall_activity_parties($select=participationtypemask,_partyid_value),regardingobjectid_incident_phonecall($select=cap_categoriacarta,_cap_livello1_value,_cap_livello2_value,cap_numeroimpegnitelefonata,_ownerid_value,_cap_categoriacarta_value)&$filter=(contains(subject, 'Relax') or contains(subject,'Blocco OTP')) and _regardingobjectid_value ne null and createdon ge " + from + " and createdon le " + to;
			boolean next = true;
			while (next) {
				JsonObject res = callAPINew(dynamicsToken, url);
				arr = res.getAsJsonArray("value");
		
				int i;
				l1: for (i = 0; i < arr.size(); i++) {
					JsonObject obj = arr.get(i).getAsJsonObject().get("regardingobjectid_incident_phonecall").getAsJsonObject();
					if (!checkForProperty(obj, "_cap_categoriacarta_value") || !checkForProperty(obj, "_cap_livello1_value") || !checkForProperty(obj, "_ownerid_value") || !checkForProperty(obj, "incidentid") || incidentIDList.contains(obj.get("incidentid").getAsString()))
						continue l1;
					
					incidentIDList.add(obj.get("incidentid").getAsString());
					// The owner and category checks are split into two statements here, but
					// together they reject the same rows as the single combined test in
					// getSROpenQN2.
					if (obj.get("_ownerid_value").getAsString().equals(relaxSelfServiceId))
						continue l1;
					if (!obj.get("_cap_categoriacarta_value").getAsString().equals(relaxBankingId))
						continue l1;
					
					capliv1id = obj.get("_cap_livello1_value").getAsString();
					
					l2: for (Entry<String, List<String>> entry : codeids.entrySet()){
						if (entry.getValue().contains(capliv1id)){
							String createdon = arr.get(i).getAsJsonObject().get("createdon").getAsString().replaceAll("T", " ").substring(0, 19);
							Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createdon);
							Timestamp ts = new Timestamp(IntervalBoundariesStatica.getStartOfHalfH(new DateTime(d.getTime()).plusHours(Utils.getTimeZoneDiff())).getMillis());
							if (!day) ts = new Timestamp(IntervalBoundariesStatica.getStartOfDay(new DateTime(d.getTime()).plusHours(Utils.getTimeZoneDiff())).getMillis());
							
							//Aperti
							if (entry.getKey().equals("ALTRE INFORMAZIONI")) {
								if (checkForProperty(obj, "_cap_livello2_value")) {
									capliv2id = obj.get("_cap_livello2_value").getAsString();
									List<String> bto = codeids.get("BLOCCO OTP");
									if (bto.size() > 0 && bto.contains(capliv2id)){
										String id_timeref = "BLOCCO OTP@" + ts;
										if (!result.containsKey(id_timeref))
											result.put(id_timeref, 1);
										else
											result.put(id_timeref, result.get(id_timeref) + 1);
										
										continue l1;
									}
								}
							}
							String id_timeref = entry.getKey() + "@" + ts;
							if (!result.containsKey(id_timeref)) {
								result.put(id_timeref, 1);
							} else {
								result.put(id_timeref, result.get(id_timeref) + 1);
							}
							break l2;
						}
					}
				}
				try {
					url = res.getAsJsonObject().get("@odata.nextLink").getAsString();
				} catch (Exception e) {
					next = false;
				}
			}	
		}
		return result;
	}
	
	/**
	 * Counts phone calls per agent from one page of calls whose subject contains the literal
	 * "Relax". The category must equal Relax_Banking_id and each incident counts once. For each
	 * call, every activity party whose id is in idsdyn with participationtypemask 1 or 2 adds one
	 * to the entry keyed by ids.get(partyid).
	 */
	public Map<String, Integer> getSROpenAgN2(String[] dynamicsToken, List<String> userid, List<String> idsdyn, Map<String, String> ids, String from, String to, String Relax_Banking_id)
			throws IOException {
		String url = null;
		JsonArray arr = null;
		Map<String, Integer> result = new HashMap<>();
		List<String> incidentIDlist = new ArrayList<String>();
		if (dynamicsToken != null) {
			url = "phonecalls?$select=createdon,subject&$expand=phonecall_activity_parties($select=participationtypemask,_partyid_value),regardingobjectid_incident_phonecall($select=cap_categoriacarta,_cap_livello1_value,cap_numeroimpegnitelefonata,_ownerid_value,_cap_categoriacarta_value)&$filter=contains(subject, 'Relax') and _regardingobjectid_value ne null and createdon ge " + from + " and createdon le " + to;
			arr = callAPI(dynamicsToken, url);

			int i,j;
			for (i = 0; i < arr.size(); i++) {
				
				JsonObject roip = arr.get(i).getAsJsonObject().getAsJsonObject("regardingobjectid_incident_phonecall");
				// The incident id is checked and recorded before the parties are read. Only the
				// first call seen for an incident contributes agent counts.
				if (!checkForProperty(roip, "_cap_categoriacarta_value") || !roip.get("_cap_categoriacarta_value").getAsString().equals(Relax_Banking_id) || !checkForProperty(roip, "incidentid") || incidentIDlist.contains(roip.get("incidentid").getAsString()))
					continue;
				
				incidentIDlist.add(roip.get("incidentid").getAsString());

				JsonArray pap = arr.get(i).getAsJsonObject().get("phonecall_activity_parties").getAsJsonArray();
				if (pap != null && pap.size() > 0) {
					for (j = 0; j < pap.size(); j++) {
						JsonObject obj1 = pap.get(j).getAsJsonObject();
						
						// A party entry must carry both fields, its id must be in idsdyn, and its
						// mask must be 1 or 2. The same agent listed twice on one call, once per
						// mask, adds 2.
						if (obj1 != null && checkForProperty(obj1, "_partyid_value") && checkForProperty(obj1, "participationtypemask") && idsdyn.contains(obj1.get("_partyid_value").getAsString()) && (obj1.get("participationtypemask").getAsInt() == 2 || obj1.get("participationtypemask").getAsInt() == 1)) {
							String partyid = obj1.get("_partyid_value").getAsString();
							// ids maps party ids to result keys. An id missing from ids is looked
							// up under the string "null" in the existence check.
							if (result.getOrDefault(ids.getOrDefault(partyid,"null"), -1) == -1) {
								result.put(ids.get(partyid), 1);

							} else {
								result.put(ids.get(partyid), result.get(ids.get(partyid)) + 1);
							}
						}
					}
				}
			}
		}

		return result;
	}
	
	/**
	 * Paginated, time-bucketed version of the per-agent open count. It adds $orderby=createdon asc
	 * and builds keys "<ids value>@<Timestamp>". Parties not present in ids are skipped.
	 * De-duplication by incident id spans every page.
	 */
	public Map<String, Integer> getSROpenAg(String[] dynamicsToken, List<String> idsdyn, Map<String, String> ids, String from, String to, boolean day, String Relax_Banking_id) throws IOException, ParseException {
		String url = null;
		JsonArray arr = null;
		Map<String, Integer> result = new HashMap<>();
		List<String> incidentIDlist = new ArrayList<String>();
		if (dynamicsToken != null) {
			url = "https://crm.example/api/data/v9.1/phonecalls?$select=createdon,subject&$orderby=createdon asc&$expand=phonecall_activity_parties($select=participationtypemask,_partyid_value),regardingobjectid_incident_phonecall($select=cap_categoriacarta,_cap_livello1_value,cap_numeroimpegnitelefonata,_ownerid_value,_cap_categoriacarta_value)&$filter=contains(subject, 'Relax') and _regardingobjectid_value ne null and createdon ge " + from + " and createdon le " + to;
			boolean next = true;
			while (next) {
				JsonObject res = callAPINew(dynamicsToken, url);
				arr = res.getAsJsonArray("value");

				int i;
				for (i = 0; i < arr.size(); i++) {
					
					JsonObject roip = arr.get(i).getAsJsonObject().getAsJsonObject("regardingobjectid_incident_phonecall");
					
					if (checkForProperty(roip, "_cap_categoriacarta_value") && roip.get("_cap_categoriacarta_value").getAsString().equals(Relax_Banking_id) && checkForProperty(roip, "incidentid") && !incidentIDlist.contains(roip.get("incidentid").getAsString())){
						incidentIDlist.add(roip.get("incidentid").getAsString());
					
						JsonArray pap = arr.get(i).getAsJsonObject().get("phonecall_activity_parties").getAsJsonArray();
						if (pap != null && pap.size() > 0) {
							for (int j = 0; j < pap.size(); j++) {
								JsonObject obj1 = pap.get(j).getAsJsonObject();
								if (obj1 != null && checkForProperty(obj1, "_partyid_value") && checkForProperty(obj1, "participationtypemask") && idsdyn.contains(obj1.get("_partyid_value").getAsString())  && (obj1.get("participationtypemask").getAsInt() == 2 || obj1.get("participationtypemask").getAsInt() == 1)) {
									String partyid = obj1.get("_partyid_value").getAsString();
									
									// Unlike getSROpenAgN2, a party id absent from ids is skipped
									// here. idsdyn alone is not enough for it to be counted.
									if (ids.containsKey(partyid)) {
										String createdon = arr.get(i).getAsJsonObject().get("createdon").getAsString().replaceAll("T", " ").substring(0, 19);
										Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createdon);
										Timestamp ts = new Timestamp(IntervalBoundariesStatica.getStartOfHalfH(new DateTime(d.getTime()).plusHours(Utils.getTimeZoneDiff())).getMillis());
										
										if (!day) ts = new Timestamp(IntervalBoundariesStatica.getStartOfDay(new DateTime(d.getTime()).plusHours(Utils.getTimeZoneDiff())).getMillis());
										
										String id_timeref = ids.get(partyid) + "@" + ts;
										
										if (result.containsKey(id_timeref)) {
											result.put(id_timeref, result.get(id_timeref) + 1);
										} else
											result.put(id_timeref, 1);
									}
								}
							}
						}
					}
				}
				try {
					url = res.getAsJsonObject().get("@odata.nextLink").getAsString();
				} catch (Exception e) {
					next = false;
				}
			}
		}
		return result;
	}
	
	/**
	 * Paginated histogram of resolutions per creating user. A row counts when _createdby_value is
	 * a key of ids and the expanded incident's category equals Relax_Banking_id. The key is "<ids
	 * value>@<Timestamp>", with half-hour or day buckets chosen by day.
	 */
	public Map<String, Integer> getSRGestiteAg(String[] dynamicsToken, List<String> idsdyn, Map<String, String> ids, String from, String to, boolean day, String Relax_Banking_id) throws IOException, Exception {
		String url = null;
		JsonArray arr = null;
		Map<String, Integer> result = new HashMap<>();
		if (dynamicsToken != null) {
			url = "https://crm.example/api/data/v9.1/incidentresolutions?$select=_createdby_value,createdon,_incidentid_value&$expand=incidentid($select=_cap_categoriacarta_value,_cap_livello1_value,cap_numeroimpegnitelefonata)&$filter= createdon ge "+ from + " and createdon le " + to;
			boolean next = true;
			while (next) {
				JsonObject res = callAPINew(dynamicsToken, url);
				arr = res.getAsJsonArray("value");

				int i;
				for (i = 0; i < arr.size(); i++) {
					// getAsString runs on every row, so each resolution is expected to carry a
					// non-null _createdby_value.
					String	createdbyvalue = arr.get(i).getAsJsonObject().get("_createdby_value").getAsString();
					if (ids.containsKey(createdbyvalue)) {
						String createdon = arr.get(i).getAsJsonObject().get("createdon").getAsString().replaceAll("T", " ").substring(0, 19);
						Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createdon);
						Timestamp ts = new Timestamp(IntervalBoundariesStatica.getStartOfHalfH(new DateTime(d.getTime()).plusHours(Utils.getTimeZoneDiff())).getMillis());
						
						if (!day) ts = new Timestamp(IntervalBoundariesStatica.getStartOfDay(new DateTime(d.getTime()).plusHours(Utils.getTimeZoneDiff())).getMillis());
						
						// The key is built before the category check. A rejected row has had its
						// date parsed but adds nothing.
						String id_timeref = ids.get(createdbyvalue) + "@" + ts;
						JsonObject obj = arr.get(i).getAsJsonObject().getAsJsonObject("incidentid");
						if (!checkForProperty(obj, "_cap_categoriacarta_value") || !obj.get("_cap_categoriacarta_value").getAsString().equals(Relax_Banking_id))
							continue;
						
						if (result.containsKey(id_timeref)) {
							result.put(id_timeref, result.get(id_timeref) + 1);
						} else
							result.put(id_timeref, 1);
				}
			}
			try{
				url = res.getAsJsonObject().get("@odata.nextLink").getAsString();
			}
			catch (Exception e) {
				next = false;
			}
		}	
	}
		return result;
	}
	
	/**
	 * Paginated per-agent histogram of resolutions attributed through _createdonbehalfby_value. It
	 * fills "gestiti" with every resolution in the category and "risoltiprima" with those whose
	 * phone-call number is 1. Both maps use the same "<ids value>@<Timestamp>" key.
	 */
	public Map<String, Map<String, Integer>> getSRResolvedAndFirstAgN2(String[] dynamicsToken, List<String> idsdyn, Map<String, String> ids, String from, String to, boolean day, String Relax_Banking_id) throws IOException, Exception {
		String url = null;
		JsonArray arr = null;
		Map<String, Map<String, Integer>> result = new HashMap<>();
		if (dynamicsToken != null) {
			result.put("gestiti", new HashMap<String, Integer>());
			result.put("risoltiprima", new HashMap<String, Integer>());
			url = "https://crm.example/api/data/v9.1/incidentresolutions?$select=_createdonbehalfby_value,_createdby_value,createdon,_incidentid_value&$expand=incidentid($select=_cap_categoriacarta_value,_cap_livello1_value,cap_numeroimpegnitelefonata)&$filter= createdon ge "+ from + " and createdon le " + to;
			boolean next = true;
			while (next) {
				JsonObject res = callAPINew(dynamicsToken, url);
				arr = res.getAsJsonArray("value");

				int i;
				for (i = 0; i < arr.size(); i++) {
					// Resolutions with no on-behalf-of user are skipped, so resolutions entered
					// directly by an agent never appear in this result.
					if (!checkForProperty(arr.get(i).getAsJsonObject(), "_createdonbehalfby_value"))
						continue;
					String createdbyvalue = arr.get(i).getAsJsonObject().get("_createdonbehalfby_value").getAsString();
					// Membership is tested against idsdyn, while the key label comes from ids. An
					// id in idsdyn but missing from ids produces the prefix "null@".
					if (idsdyn.contains(createdbyvalue)) {
						String createdon = arr.get(i).getAsJsonObject().get("createdon").getAsString().replaceAll("T", " ").substring(0, 19);
						Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createdon);
						Timestamp ts = new Timestamp(IntervalBoundariesStatica.getStartOfHalfH(new DateTime(d.getTime()).plusHours(Utils.getTimeZoneDiff())).getMillis());
						
						if (!day) ts = new Timestamp(IntervalBoundariesStatica.getStartOfDay(new DateTime(d.getTime()).plusHours(Utils.getTimeZoneDiff())).getMillis());
						
						String id_timeref = ids.get(createdbyvalue) + "@" + ts;
						JsonObject obj = arr.get(i).getAsJsonObject().getAsJsonObject("incidentid");
						if (!checkForProperty(obj,"_cap_categoriacarta_value") || !obj.get("_cap_categoriacarta_value").getAsString().equals(Relax_Banking_id))
							continue;
						
						if (!result.get("gestiti").containsKey(id_timeref)) {
							result.get("gestiti").put(id_timeref, 1);
						} else
							result.get("gestiti").put(id_timeref, result.get("gestiti").get(id_timeref) + 1);
						
						// The continue comes after the gestiti increment, so a resolution is
						// always counted there first and is added to risoltiprima only when its
						// phone-call number is exactly 1.
						if (!checkForProperty(obj, "cap_numeroimpegnitelefonata") || obj.get("cap_numeroimpegnitelefonata").getAsInt() != 1)
							continue;						
						
						if (!result.get("risoltiprima").containsKey(id_timeref)) {
							result.get("risoltiprima").put(id_timeref, 1);
						} else
							result.get("risoltiprima").put(id_timeref, result.get("risoltiprima").get(id_timeref) + 1);
						
					}
				}	
				try{
					url = res.getAsJsonObject().get("@odata.nextLink").getAsString();
				}
				catch (Exception e) {
					next = false;
				}
		}	
	}
		return result;
	}
	
	
	/**
	 * Paginated per-agent histogram of phone calls with a regarding incident and no
	 * cap_telefonatapurecloudid, limited to the product category. Every party with mask 1 or 2
	 * whose id is in idsdyn adds one to "<ids value>@<Timestamp>".
	 */
	public Map<String, Integer> getSROpenByHandAG (String[] dynamicsToken, List<String> idsdyn, Map<String, String> ids, String from, String to, boolean day, String Relax_Banking_id) throws IOException, Exception {
		String url = null;
		JsonArray arr = null;
		Map<String, Integer> result = new HashMap<>();
		if (dynamicsToken!=null ) {
			url = "https://crm.example/api/data/v9.1/phonecalls?$select=createdon,subject&$expand=phonecall_activity_parties($select=participationtypemask,_partyid_value),regardingobjectid_incident_phonecall($select=cap_categoriacarta,_cap_livello1_value,cap_numeroimpegnitelefonata,_ownerid_value,_cap_categoriacarta_value)&$filter= _regardingobjectid_value ne null and cap_telefonatapurecloudid eq null and createdon ge "+ from + " and createdon le " + to;
			List<String> incidentids = new ArrayList<String>();
			
			boolean next = true;
			while (next) {
				JsonObject res = callAPINew(dynamicsToken, url);
				arr = res.getAsJsonArray("value");
				
				int i;
				for (i=0; i<arr.size(); i++) {
					JsonObject obj = arr.get(i).getAsJsonObject().getAsJsonObject("regardingobjectid_incident_phonecall").getAsJsonObject();
					// Requires the category to match and the incident id to be present.
					// incidentids is consulted here, but nothing is added to it in this method.
					if(checkForProperty(obj, "_cap_categoriacarta_value") && obj.get("_cap_categoriacarta_value").getAsString().equals(Relax_Banking_id) && checkForProperty(obj, "incidentid") && !incidentids.contains(obj.get("incidentid").getAsString())) {
						JsonArray arr1 = arr.get(i).getAsJsonObject().get("phonecall_activity_parties").getAsJsonArray();
						for (int j = 0; j<arr1.size(); j++) {
							JsonObject obj2 = arr1.get(j).getAsJsonObject();
							
							// The mask test comes before the party-id lookup. Both fields must be
							// present and non-null for a party to count.
							if(checkForProperty(obj2, "participationtypemask") && (obj2.get("participationtypemask").getAsInt() == 1 ||  obj2.get("participationtypemask").getAsInt() == 2) && checkForProperty(obj2,"_partyid_value") && idsdyn.contains(obj2.get("_partyid_value").getAsString())) {
								String partyidval = obj2.get("_partyid_value").getAsString();
								String createdon = arr.get(i).getAsJsonObject().get("createdon").getAsString().replaceAll("T", " ").substring(0, 19);
								Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createdon);
								Timestamp ts = new Timestamp(IntervalBoundariesStatica.getStartOfHalfH(new DateTime(d.getTime()).plusHours(Utils.getTimeZoneDiff())).getMillis());
								
								if (!day) ts = new Timestamp(IntervalBoundariesStatica.getStartOfDay(new DateTime(d.getTime()).plusHours(Utils.getTimeZoneDiff())).getMillis());
								
								String id_timeref = ids.get(partyidval) + "@" + ts;
								
								if (!result.containsKey(id_timeref)){
									result.put(id_timeref,1);
								}
								else result.put(id_timeref, result.get(id_timeref) + 1);
								
							}	
						}
					}	
				}
				try{
					url = res.getAsJsonObject().get("@odata.nextLink").getAsString();
				}
				catch (Exception e) {
					next = false;
				}
			}
		}

		return result;
	}
	
	/**
	 * Paginated totals of resolutions per agent label, matched through _createdonbehalfby_value in
	 * idsdyn and limited to the product category. There are no time buckets, and rows without an
	 * on-behalf-of user are skipped.
	 */
	public Map<String, Integer> getSRGestiteAgN2(String[] dynamicsToken, List<String> userid, List<String> idsdyn, Map<String, String> ids, String from, String to, String Relax_Banking_id)
			throws IOException, Exception {
		String url = null;
		JsonArray arr;
		Map<String, Integer> result = new HashMap<>();
		if (dynamicsToken != null) {
			url = "https://crm.example/api/data/v9.1/incidentresolutions?$select=_createdonbehalfby_value,_createdby_value,createdon,_incidentid_value&$expand=incidentid($select=_cap_categoriacarta_value,_cap_livello1_value,cap_numeroimpegnitelefonata)&$filter=createdon ge " + from + " and createdon le " + to;
			boolean next = true;
			while (next) {
				JsonObject res = callAPINew(dynamicsToken, url);
				arr = res.getAsJsonArray("value");
				int i;
				for (i = 0; i < arr.size(); i++) {
					if (!checkForProperty(arr.get(i).getAsJsonObject(), "_createdonbehalfby_value"))
						continue;

					String createdbyvalue = arr.get(i).getAsJsonObject().get("_createdonbehalfby_value").getAsString();
					if (idsdyn.contains(createdbyvalue)) {
						JsonObject obj = arr.get(i).getAsJsonObject().getAsJsonObject("incidentid");
						if (!checkForProperty(obj, "_cap_categoriacarta_value") || !obj.get("_cap_categoriacarta_value").getAsString().equals(Relax_Banking_id))
							continue;
						
						// Same -1 marker idiom as elsewhere: a missing label is tested under the
						// string "null", and the put then uses ids.get directly.
						if (result.getOrDefault(ids.getOrDefault(createdbyvalue,"null"),-1) == -1) {
							result.put(ids.get(createdbyvalue), 1);
						} else {
							result.put(ids.get(createdbyvalue), result.get(ids.get(createdbyvalue)) + 1);
						}
					}
				}
				try {
					url = res.getAsJsonObject().get("@odata.nextLink").getAsString();
				} catch (Exception e) {
					next = false;
				}
			}
		}
		return result;
	}
	
	/**
	 * Single-page totals of first-call resolutions per agent label. Unlike the on-behalf-of
	 * variants, the creator is matched through _createdby_value. Rows must pass the category check
	 * and have phone-call number 1.
	 */
	public Map<String, Integer> getSRResolvedFirstAgN2(String[] dynamicsToken, List<String> userid, List<String> idsdyn, Map<String, String> ids, String from, String to, String Relax_Banking_id) throws IOException, Exception {
		String url = null;
		JsonArray arr = null;
		Map<String, Integer> result = new HashMap<>();

		if (dynamicsToken != null) {
			url = "incidentresolutions?$select=_createdby_value,createdon,_incidentid_value&$expand=incidentid($select=_cap_categoriacarta_value,_cap_livello1_value,cap_numeroimpegnitelefonata)&$filter= createdon ge " + from + " and createdon le " + to;
			arr = callAPI(dynamicsToken, url);
			for (int i = 0; i < arr.size(); i++) {
				// getAsString is called without a presence check, so every resolution on the page
				// is expected to carry _createdby_value.
				String createdbyvalue = arr.get(i).getAsJsonObject().get("_createdby_value").getAsString();
				if (idsdyn.contains(createdbyvalue)) {
					JsonObject obj = arr.get(i).getAsJsonObject().getAsJsonObject("incidentid");
					if (!checkForProperty(obj, "_cap_categoriacarta_value") || !obj.get("_cap_categoriacarta_value").getAsString().equals(Relax_Banking_id))
						continue;
					
					if (!checkForProperty(obj, "cap_numeroimpegnitelefonata") || obj.get("cap_numeroimpegnitelefonata").getAsInt() != 1)
						continue;
					
					if (result.getOrDefault(ids.getOrDefault(createdbyvalue,"null"),-1) == -1) {
						result.put(ids.get(createdbyvalue), 1);
					} else {
						result.put(ids.get(createdbyvalue), result.get(ids.get(createdbyvalue)) + 1);
					}

				}
			}
		}
		return result;
	}

	/**
	 * Half-hour counts of phone calls that have both a regarding incident and a
	 * cap_telefonatapurecloudid, in which the agent resolved from userId appears with mask 1 or 2.
	 * There is no category filter. An agent listed as both parties on one call adds 2 to that
	 * bucket.
	 */
	public Map<String, Integer> getSROpenAg_Global(String[] dynamicsToken, String userId, String from, String to) throws Exception {
		String url = null;
		JsonArray arr = null;
		Map<String, Integer> counts = new HashMap<>();
		int k;

		if (dynamicsToken != null) {
			url = "systemusers?$select=systemuserid&$filter=cap_userid eq " + userId;
			arr = callAPI(dynamicsToken, url);
			if (arr.size() > 0) {
				String agentId = arr.get(0).getAsJsonObject().get("systemuserid").getAsString();
				// The party filter runs client-side here, so every phone call in the range comes
				// back on this single page, whoever took part.
				url = "phonecalls?$select=_regardingobjectid_value,createdon,subject&$expand=phonecall_activity_parties($select=_partyid_value,participationtypemask),regardingobjectid_incident_phonecall($select=incidentid,cap_numeroimpegnitelefonata)&$filter=_regardingobjectid_value ne null and cap_telefonatapurecloudid ne null and createdon ge " + from + " and createdon le " + to;
				arr = callAPI(dynamicsToken, url);
				for (int i = 0; i < arr.size(); i++) {
					JsonArray pap = arr.get(i).getAsJsonObject().get("phonecall_activity_parties").getAsJsonArray();
					if (pap != null && pap.size() > 0) {
						for (k = 0; k < pap.size(); k++) {
							JsonObject obj1 = pap.get(k).getAsJsonObject();
							// Each party entry is expected to carry _partyid_value, because
							// getAsString is called without checkForProperty.
							if (obj1 != null && obj1.get("_partyid_value").getAsString().equals(agentId)) {
								if (obj1.get("participationtypemask").getAsInt() == 2 || obj1.get("participationtypemask").getAsInt() == 1) {
									String startTime = IntervalBoundariesStatica.getStartOfHalfH(DateTime.parse(arr.get(i).getAsJsonObject().get("createdon").getAsString())).plusHours(Utils.getTimeZoneDiff()).toString();
									if (counts.get(startTime) == null) {
										counts.put(startTime, 1);
									} else {
										counts.put(startTime, counts.get(startTime) + 1);
									}

								}

							}
						}
					}
				}

			}

		}
		return counts;
	}


	/**
	 * Counts one agent's phone calls that have a cap_telefonatapurecloudid and a non-null
	 * regarding incident. The party filter runs server-side inside $expand, so a call counts only
	 * when its filtered party array is non-empty. The dates go into the query quoted, as '<from>'.
	 */
	public int getSROpenAg(String[] dynamicsToken, String userId, String from, String to) throws Exception {
		String url = null;
		JsonArray arr = null;
		int rsOpen = 0;
		if (dynamicsToken != null) {
			url = "systemusers?$select=systemuserid&$filter=cap_userid eq " + userId;
			arr = callAPI(dynamicsToken, url);
			if (arr.size() > 0) {
				String agentId = arr.get(0).getAsJsonObject().get("systemuserid").getAsString();
				// OData "and" binds tighter than "or", so the nested filter keeps parties that are
				// this agent with mask 2, or this agent with mask 1.
				url = "phonecalls?$select=createdon,subject&$expand=phonecall_activity_parties($filter=_partyid_value eq " + agentId + " and participationtypemask eq 2 or _partyid_value eq " + agentId + " and participationtypemask eq 1;$select=participationtypemask,_partyid_value),regardingobjectid_incident_phonecall($select=incidentid, cap_numeroimpegnitelefonata)&$filter=(cap_telefonatapurecloudid ne null) and createdon ge '" + from + "' and createdon le '" + to + "'";
				arr = callAPI(dynamicsToken, url);
				for (int i = 0; i < arr.size(); i++) {
					JsonArray pap = arr.get(i).getAsJsonObject().get("phonecall_activity_parties").getAsJsonArray();
					if (pap != null && pap.size() > 0) {
						JsonElement jo = arr.get(i).getAsJsonObject().get("regardingobjectid_incident_phonecall");
						// A call with matching parties but no regarding incident is left out. That
						// test is the only difference from getSRLavorateAg.
						if (jo != null && !jo.isJsonNull()) {
							rsOpen = rsOpen + 1;
						}

					}
				}

			}

		}
		return rsOpen;
	}

	/**
	 * Counts one agent's phone calls with a cap_telefonatapurecloudid in which the agent is a
	 * party with mask 1 or 2. Whether the call has a regarding incident is not checked, so this
	 * count is at least the one from getSROpenAg(String[], String, String, String) over the same
	 * range.
	 */
	public int getSRLavorateAg(String[] dynamicsToken, String userId, String from, String to) throws Exception {
		String url = null;
		JsonArray arr = null;
		int rsLavo = 0;
		if (dynamicsToken != null) {
			url = "systemusers?$select=systemuserid&$filter=cap_userid eq " + userId;
			arr = callAPI(dynamicsToken, url);
			if (arr.size() > 0) {
				String agentId = arr.get(0).getAsJsonObject().get("systemuserid").getAsString();
				url = "phonecalls?$select=createdon,subject&$expand=phonecall_activity_parties($filter=_partyid_value eq " + agentId + " and participationtypemask eq 2 or _partyid_value eq " + agentId + " and participationtypemask eq 1;$select=participationtypemask,_partyid_value),regardingobjectid_incident_phonecall($select=incidentid)&$filter=cap_telefonatapurecloudid ne null and createdon ge " + from + " and createdon le " + to;
				arr = callAPI(dynamicsToken, url);
				for (int i = 0; i < arr.size(); i++) {
					JsonArray pap = arr.get(i).getAsJsonObject().get("phonecall_activity_parties").getAsJsonArray();
					if (pap != null && pap.size() > 0) {
						rsLavo++;
					}

				}

			}

		}
		return rsLavo;
	}

	/**
	 * Counts the resolutions one agent created in the range whose expanded incident has the
	 * category id given as a literal below. No getRelaxBankingId request is made. It returns 0
	 * when the token is null or the user is not found.
	 */
	public int getSRGestiteAg(String[] dynamicsToken, String userId, String from, String to) throws Exception {
		String url = null;
		JsonArray arr = null;
		int gestite = 0;
		if (dynamicsToken != null) {
			url = "systemusers?$select=systemuserid&$filter=cap_userid eq " + userId;
			arr = callAPI(dynamicsToken, url);
			if (arr.size() > 0) {
				String agentId = arr.get(0).getAsJsonObject().get("systemuserid").getAsString();
				// Each resolution's incidentid is expected to expand to an object with a non-null
				// category value, because the loop below chains getAsJsonObject and getAsString
				// without checks.
				url = "incidentresolutions?$select=incidentid&$expand=incidentid($select=_cap_categoriacarta_value)&$filter=_createdby_value eq " + agentId + " and createdon ge '" + from + "' and createdon le '" + to + "'";
				arr = callAPI(dynamicsToken, url);
				for (int i = 0; i < arr.size(); i++) {
					String categoriacartavalue = arr.get(i).getAsJsonObject().get("incidentid").getAsJsonObject().get("_cap_categoriacarta_value").getAsString();
					if (categoriacartavalue.equals("10479d4d-1d3f-e911-a96e-000d3ab42b3b")) { // hardcoded value
						gestite++;
					}
				}

			}

		}
		return gestite;
	}

	/**
	 * Counts one agent's resolutions in the product category whose incident has phone-call number
	 * 1. The category condition sits on the outer resolution filter, not inside $expand.
	 */
	public int getSRResolvedFirstAg(String[] dynamicsToken, String userId, String from, String to) throws Exception {
		String url = null;
		JsonArray arr = null;
		int resolvedFirst = 0;

		if (dynamicsToken != null) {
			String Relax_Banking_id = getRelaxBankingId(dynamicsToken);
			url = "systemusers?$select=systemuserid&$filter=cap_userid eq " + userId;
			arr = callAPI(dynamicsToken, url);
			if (arr.size() > 0) {
				String agentId = arr.get(0).getAsJsonObject().get("systemuserid").getAsString();
				url = "incidentresolutions?$select=incidentid&$expand=incidentid($select=_cap_categoriacarta_value , cap_numeroimpegnitelefonata)&$filter=_createdby_value eq " + agentId + " and _cap_categoriacarta_value eq " + Relax_Banking_id + " and createdon ge '" + from + "' and createdon le '" + to + "'";
				arr = callAPI(dynamicsToken, url);

				int n;
				for (int i = 0; i < arr.size(); i++) {
					JsonElement je = arr.get(i).getAsJsonObject().get("incidentid").getAsJsonObject().get("cap_numeroimpegnitelefonata");
					if (!je.isJsonNull()) {
						n = je.getAsInt();
						if (n == 1) {
							// n is 1 at this point, so adding n is the same as incrementing by
							// one.
							resolvedFirst += n;
						}

					}
				}
			}
		}
		return resolvedFirst;
	}

	/**
	 * Counts the distinct incidents opened by phone for a queue. The queue code is turned into the
	 * level name, and the ids of the level records whose owning team name contains one of three
	 * substrings are collected. Phone calls with a cap_telefonatapurecloudid are then fetched, and
	 * incidents owned by the self-service team are skipped.
	 */
	public int getSROpenQ(String[] dynamicsToken, String queueName, String from, String to) throws Exception {
		String url = null;
		JsonArray arr = null;
		int rsOpen = 0;
		String name = null;
		String clauses = "";
		String ownerId = null;
		if (dynamicsToken != null) {
			ownerId = getRelaxSelfServiceId(dynamicsToken);
			// The queue name comes back with %20 in place of spaces, ready to be put inside the
			// quoted OData literal.
			queueName = getDynamicsQueueName(queueName);

			url = "cap_livellos?$select=cap_livelloid,cap_name&$expand=owningteam($select=name)&$filter=cap_name eq '" + queueName + "'";
			arr = callAPI(dynamicsToken, url);
			int j = 0; // counts the number of clauses
			for (int i = 0; i < arr.size(); i++) {
				name = arr.get(i).getAsJsonObject().get("owningteam").getAsJsonObject().get("name").getAsString();
				// Builds an OR chain. With two matching levels A and B, clauses becomes
				// "_cap_livello1_value eq A or _cap_livello1_value eq B", and the counter j
				// decides whether the separator is needed.
				if (name.contains("Sinergia - 1 Livello") || name.contains("Sinergia - Bucap") || name.contains("Sinergia - Eng")) {
					if (j > 0)
						clauses += " or ";
					clauses += ("_cap_livello1_value eq " + arr.get(i).getAsJsonObject().get("cap_livelloid").getAsString());
					j++;
				}
			}
			if (clauses.length() > 0) {
				url = "phonecalls?$select=createdon,subject,_regardingobjectid_value&$expand= regardingobjectid_incident_phonecall($filter=" + clauses + ";$select=incidentid,_cap_livello1_value,_cap_livello2_value,_ownerid_value,cap_numeroimpegnitelefonata)&$filter=(cap_telefonatapurecloudid ne null) and createdon gt '" + from + "' and createdon lt '" + to + "'";
			} else {
				// No level owned by a matching team means no filter can be built, and the method
				// returns 0 without the phone-call request.
				return 0;
			}
			// Calls whose incident fails the nested clauses come back with a null regarding
			// incident and are skipped at the null check below. The window uses strict gt and lt
			// bounds.
			arr = callAPI(dynamicsToken, url);

			// counts tickets opened (a phone call with the same ticket id is
			// counted only once)
			String incidentId = "";
			for (int i = 0; i < arr.size(); i++) {
				JsonElement je0 = arr.get(i).getAsJsonObject().get("regardingobjectid_incident_phonecall");
				if (je0 == null || je0.isJsonNull())
					continue;
				JsonObject jo = je0.getAsJsonObject();
				// De-duplicates by substring search in a growing "id, id, " string. After
				// incidents A and B the string is "A, B, ", so a third call on A is skipped.
				if (jo == null || incidentId.contains(jo.get("incidentid").getAsString()))
					continue;
				else {
					incidentId += (jo.get("incidentid").getAsString() + ", ");
					String currOwnerId = jo.get("_ownerid_value").getAsString();
					// Incidents owned by the self-service team are recorded as seen but not
					// counted.
					if (!currOwnerId.equals(ownerId))
						rsOpen++;
				}
			}
		}
		return rsOpen;
	}
	
	/**
	 * Half-hour counts of closed incidents (statecode 1) for a queue, bucketed by modifiedon. An
	 * incident counts when its first expanded phone call has a cap_telefonatapurecloudid. The
	 * BLOCCO OTP queue is handled by a separate query on the level-2 id, and every other queue
	 * uses the team-filtered level-1 clauses.
	 */
	public Map<String, Integer> getSRGestitiQ_Global_timeref(String[] dynamicsToken, String queueName, String from, String to) throws Exception {
		Map<String, Integer> counts = new HashMap<>();
		String url = null;
		JsonArray arr = null;
		int rsGest = 0;
		String name = null;
		String clauses = "";
		String ownerId = null;
		if (dynamicsToken != null) {
			queueName = getDynamicsQueueName(queueName);
			ownerId = getRelaxSelfServiceId(dynamicsToken);
			
			String Blocco_OTP = getOTPId(dynamicsToken);
			// Both sides go through getDynamicsQueueName. "BLOCCO OTP" becomes "Blocco token otp",
			// which is capitalized to "Blocco Token Otp" and encoded to "Blocco%20Token%20Otp", so
			// only that queue code takes this branch.
			if (getDynamicsQueueName("BLOCCO OTP").equals(queueName)) {
				url = "incidents?$select=title,createdon,modifiedon,_cap_livello1_value,_ownerid_value,cap_numeroimpegnitelefonata&$expand=Incident_Phonecalls($select=cap_telefonatapurecloudid,subject;$filter=cap_telefonatapurecloudid ne null)&$filter=statecode eq 1 and modifiedon gt '" + from + "' and modifiedon lt '" + to + "' and _cap_livello2_value eq " + Blocco_OTP;
				arr = callAPI(dynamicsToken, url);
				String createdOn;
				for (int i=0; i<arr.size(); i++) {
					JsonElement je = arr.get(i).getAsJsonObject().get("Incident_Phonecalls");
					// Only the first expanded phone call is examined. The nested $filter already
					// restricts the expansion to calls with a non-null cap_telefonatapurecloudid.
					if (je != null && !je.isJsonNull() && je.getAsJsonArray().size() > 0){ // has associated phone calls
						JsonObject jo = je.getAsJsonArray().get(0).getAsJsonObject();
						String currOwnerId = jo.getAsJsonObject().get("cap_telefonatapurecloudid").getAsString();
						// This branch has no ownership test, unlike the same branch in
						// getSRGestitiQ_Global. Incidents owned by the self-service team are
						// counted here.
						if (!currOwnerId.equals("null") && currOwnerId != null){
							createdOn = IntervalBoundariesStatica.getStartOfHalfH(DateTime.parse(arr.get(i).getAsJsonObject().get("modifiedon").getAsString())).plusHours(Utils.getTimeZoneDiff()).toString();
							if (counts.get(createdOn) == null) {
								counts.put(createdOn, 1);
							}
							else {							
								counts.put(createdOn,  counts.get(createdOn) + 1);
							}
						}
					}
				}
				// Returns directly, so an OTP queue never reaches the level-1 lookup below.
				return counts;
			}
			
			
			// associate (if they exist) one or more teams with the given queue name
			url = "cap_livellos?$select=cap_livelloid,cap_name&$expand=owningteam($select=name)&$filter=cap_name eq '" + queueName + "'";
			arr = callAPI(dynamicsToken, url);
			int j=0; // counts the number of clauses
			for (int i=0; i<arr.size(); i++) {
				name = arr.get(i).getAsJsonObject().get("owningteam").getAsJsonObject().get("name").getAsString(); 
				if (name.contains("Sinergia - 1 Livello") || name.contains("Sinergia - Bucap") || name.contains("Sinergia - Eng")) {
					if (j > 0)
						clauses += " or ";
					clauses += ("_cap_livello1_value eq " + arr.get(i).getAsJsonObject().get("cap_livelloid").getAsString());
					j++;
				}
			}
			
			// closed incidents whose first level belongs to one of the matched teams
			if (clauses.length() > 0) {
				url = "incidents?$select=title,createdon,modifiedon,_cap_livello1_value,_cap_livello2_value,_ownerid_value,cap_numeroimpegnitelefonata&$expand=Incident_Phonecalls($select=cap_telefonatapurecloudid,subject;$filter=cap_telefonatapurecloudid ne null)&$filter=statecode eq 1 and modifiedon gt '" + from + "' and modifiedon lt '" + to + "' and (" + clauses + ")";
			} else {
				return counts;
			}	
			arr = callAPI(dynamicsToken, url);
			for (int i=0; i<arr.size(); i++) {
				// skip tickets still owned by the Relax Self Service team
				if (!arr.get(i).getAsJsonObject().get("_ownerid_value").getAsString().equals(ownerId)) {
					String capLivello2 = "";
					// A missing key makes get return null, and a JSON null makes getAsString
					// throw. Either way the exception is caught and the value is left empty, so
					// the incident is not treated as an OTP one.
					try {
						capLivello2 = arr.get(i).getAsJsonObject().get("_cap_livello2_value").getAsString();
					}catch (Exception e) {
						capLivello2 = "";
					}
					// Keeps OTP incidents out of the other queues' counts, since they are counted
					// only through the BLOCCO OTP branch.
					if (capLivello2.equals(Blocco_OTP)) continue;
					
					JsonElement je = arr.get(i).getAsJsonObject().get("Incident_Phonecalls");
					
					if (je != null && !je.isJsonNull() && je.getAsJsonArray().size() > 0){ // has associated phone calls
						JsonObject jo = je.getAsJsonArray().get(0).getAsJsonObject();
						
						String id_purecloudphone = jo.getAsJsonObject().get("cap_telefonatapurecloudid").getAsString();
						if (!id_purecloudphone.equals("null")){
							String createdOn = IntervalBoundariesStatica.getStartOfHalfH(DateTime.parse(arr.get(i).getAsJsonObject().get("modifiedon").getAsString())).plusHours(Utils.getTimeZoneDiff()).toString();
							if (counts.get(createdOn) == null) {
								counts.put(createdOn, 1);
							}
							else {							
								counts.put(createdOn,  counts.get(createdOn) + 1);
							}
						}
					}
				}
			}
		}
		return counts;
	}
	
	/**
	 * Half-hour counts of incidents opened by phone for a queue, bucketed by the phone call's
	 * createdon. The BLOCCO OTP queue uses one page of calls filtered on the level-2 id. Other
	 * queues are paginated, de-duplicated by incident, and exclude self-service-owned and OTP
	 * incidents.
	 */
	public Map<String, Integer> getSROpenQ_Global_timeref(String[] dynamicsToken, String queueName, String from, String to) throws Exception {
		Map<String, Integer> counts = new HashMap<>();
		String url = null;
		JsonArray arr = null;
		int rsOpen = 0;
		String name = null;
		String clauses = "";
		String ownerId = null;
		if (dynamicsToken != null) {
			ownerId = getRelaxSelfServiceId(dynamicsToken);
			queueName = getDynamicsQueueName(queueName);
			String Blocco_OTP = getOTPId(dynamicsToken);
			if (getDynamicsQueueName("BLOCCO OTP").equals(queueName)) {
				// In this branch every qualifying call is counted, with no de-duplication, so two
				// calls on one OTP incident add 2 to their buckets.
				url = "phonecalls?$select=createdon,subject,_regardingobjectid_value&$orderby=createdon asc&$expand= regardingobjectid_incident_phonecall($filter=_cap_livello2_value eq " + Blocco_OTP + ";$select=incidentid,_cap_livello2_value,_ownerid_value,cap_numeroimpegnitelefonata)&$filter=(cap_telefonatapurecloudid ne null) and createdon gt '" + from + "' and createdon lt '" + to + "'";
				arr = callAPI(dynamicsToken, url);
				for (int i = 0; i < arr.size(); i++) {
					JsonElement je0 = arr.get(i).getAsJsonObject().get("regardingobjectid_incident_phonecall");
					if (je0 == null || je0.isJsonNull())
						continue;
					JsonObject jo = je0.getAsJsonObject();
					if (jo == null) 
						continue;
					else {
						String currOwnerId = jo.get("_ownerid_value").getAsString();
						if (currOwnerId.equals(ownerId)) continue;
						String createdOn;
						createdOn = IntervalBoundariesStatica.getStartOfHalfH(DateTime.parse(arr.get(i).getAsJsonObject().get("createdon").getAsString())).plusHours(Utils.getTimeZoneDiff()).toString();
						if (counts.get(createdOn) == null) {
							counts.put(createdOn, 1);
						}
						else {							
							counts.put(createdOn,  counts.get(createdOn) + 1);
						}
					}
				}
				return counts;
			}
			
			// associate (if they exist) one or more teams with the given queue name
			url = "cap_livellos?$select=cap_livelloid,cap_name&$expand=owningteam($select=name)&$filter=cap_name eq '" + queueName + "'";
			arr = callAPI(dynamicsToken, url);
			int j=0; // counts the number of clauses
			for (int i=0; i<arr.size(); i++) {
				name = arr.get(i).getAsJsonObject().get("owningteam").getAsJsonObject().get("name").getAsString(); 
				if (name.contains("Sinergia - 1 Livello") || name.contains("Sinergia - Bucap") || name.contains("Sinergia - Eng")) {
					if (j > 0)
						clauses += " or ";
					clauses += ("_cap_livello1_value eq " + arr.get(i).getAsJsonObject().get("cap_livelloid").getAsString());
					j++;
				}
			}
			if (clauses.length() > 0) {
				// Built as an absolute URL because callAPINew does not add URLBASE. Unlike the OTP
				// branch and getSROpenQ, this window uses inclusive ge and le bounds.
				url = "https://crm.example/api/data/v9.1/phonecalls?$select=createdon,subject,_regardingobjectid_value&$orderby=createdon asc&$expand= regardingobjectid_incident_phonecall($filter=" + clauses + ";$select=incidentid,_cap_livello1_value,_cap_livello2_value,_ownerid_value,cap_numeroimpegnitelefonata)&$filter=(cap_telefonatapurecloudid ne null) and createdon ge '" + from + "' and createdon le '" + to + "'";
			} else{
				return counts;
			}
			// The string of seen ids lives outside the page loop, so an incident is counted once
			// even when its calls fall on different pages.
			String incidentId = "";
			boolean next = true;
			while (next){
				
				JsonObject res = callAPINew(dynamicsToken, url);
				arr = res.getAsJsonArray("value");
				
				for (int i=0; i<arr.size(); i++) {
					JsonElement je0 = arr.get(i).getAsJsonObject().get("regardingobjectid_incident_phonecall");
					if (je0 == null || je0.isJsonNull())
						continue;
					JsonObject jo = je0.getAsJsonObject();
					
					if (jo == null || incidentId.contains(jo.get("incidentid").getAsString()))
						continue;
					else {
						// The id is recorded before the owner and OTP tests, so a rejected
						// incident is not re-evaluated from its later calls.
						incidentId += (jo.get("incidentid").getAsString() + ", ");
						String currOwnerId = jo.get("_ownerid_value").getAsString();
						String capLivello2 = "";
						try {
							capLivello2 = jo.get("_cap_livello2_value").getAsString();
						}catch (Exception e) {
							capLivello2 = "";
						}
						if (currOwnerId.equals(ownerId) || capLivello2.equals(Blocco_OTP))
							continue;
						String createdOn = IntervalBoundariesStatica.getStartOfHalfH(DateTime.parse(arr.get(i).getAsJsonObject().get("createdon").getAsString())).plusHours(Utils.getTimeZoneDiff()).toString();
						if (counts.get(createdOn) == null) {
							counts.put(createdOn, 1);
						}
						else {							
							counts.put(createdOn,  counts.get(createdOn) + 1);
						}
					}
				}
			
			try{
				url = res.getAsJsonObject().get("@odata.nextLink").getAsString();
				}
			catch (Exception e) {
				next = false;
				}
			}
		}
		return counts;
	}	
	
	/**
	 * Total of closed incidents for a queue, over the same selection as
	 * getSRGestitiQ_Global_timeref but with no buckets. In the BLOCCO OTP branch, incidents owned
	 * by the self-service team are skipped before their phone calls are examined.
	 */
	public Integer getSRGestitiQ_Global(String[] dynamicsToken, String queueName, String from, String to) throws Exception {
		String url = null;
		JsonArray arr = null;
		int rsGest = 0;
		String name = null;
		String clauses = "";
		String ownerId = null;
		if (dynamicsToken != null) {
			queueName = getDynamicsQueueName(queueName);
			ownerId = getRelaxSelfServiceId(dynamicsToken);
			
			String Blocco_OTP = getOTPId(dynamicsToken);
			if (getDynamicsQueueName("BLOCCO OTP").equals(queueName)) {
				url = "incidents?$select=title,createdon,modifiedon,_cap_livello1_value,_ownerid_value,cap_numeroimpegnitelefonata&$expand=Incident_Phonecalls($select=cap_telefonatapurecloudid,subject;$filter=cap_telefonatapurecloudid ne null)&$filter=statecode eq 1 and modifiedon gt '" + from + "' and modifiedon lt '" + to + "' and _cap_livello2_value eq " + Blocco_OTP;
				arr = callAPI(dynamicsToken, url);
				for (int i=0; i<arr.size(); i++) {
					String currOwnerId = arr.get(i).getAsJsonObject().get("_ownerid_value").getAsString();
					if (currOwnerId.equals(ownerId)) continue;
					
					JsonElement je = arr.get(i).getAsJsonObject().get("Incident_Phonecalls");
					if (je != null && !je.isJsonNull() && je.getAsJsonArray().size() > 0){ // has associated phone calls
						JsonObject jo = je.getAsJsonArray().get(0).getAsJsonObject();
						String id_purecloudphone = jo.getAsJsonObject().get("cap_telefonatapurecloudid").getAsString();
						// An incident counts once when its first expanded call carries a
						// cap_telefonatapurecloudid other than the text "null".
						if (!id_purecloudphone.equals("null") && id_purecloudphone != null){
							rsGest++;
						}
					}
				}
				return rsGest;
			}
			
			
			// associate (if they exist) one or more teams with the given queue name
			url = "cap_livellos?$select=cap_livelloid,cap_name&$expand=owningteam($select=name)&$filter=cap_name eq '" + queueName + "'";
			arr = callAPI(dynamicsToken, url);
			int j=0; // counts the number of clauses
			for (int i=0; i<arr.size(); i++) {
				name = arr.get(i).getAsJsonObject().get("owningteam").getAsJsonObject().get("name").getAsString(); 
				if (name.contains("Sinergia - 1 Livello") || name.contains("Sinergia - Bucap") || name.contains("Sinergia - Eng")) {
					if (j > 0)
						clauses += " or ";
					clauses += ("_cap_livello1_value eq " + arr.get(i).getAsJsonObject().get("cap_livelloid").getAsString());
					j++;
				}
			}
			
			// closed incidents whose first level belongs to one of the matched teams
			if (clauses.length() > 0) {
				url = "incidents?$select=title,createdon,modifiedon,_cap_livello1_value,_cap_livello2_value,_ownerid_value,cap_numeroimpegnitelefonata&$expand=Incident_Phonecalls($select=cap_telefonatapurecloudid,subject;$filter=cap_telefonatapurecloudid ne null)&$filter=statecode eq 1 and modifiedon gt '" + from + "' and modifiedon lt '" + to + "' and (" + clauses + ")";
			}else {
				// No team-owned level matched the queue name, so the count is 0 and no incident
				// query is sent.
				return 0;
			}	
			arr = callAPI(dynamicsToken, url);
			for (int i=0; i<arr.size(); i++) {
				// skip tickets still owned by the Relax Self Service team
				if (!arr.get(i).getAsJsonObject().get("_ownerid_value").getAsString().equals(ownerId)) {
					String capLivello2 = "";
					try {
						capLivello2 = arr.get(i).getAsJsonObject().get("_cap_livello2_value").getAsString();
					}catch (Exception e) {
						capLivello2 = "";
					}
					if (capLivello2.equals(Blocco_OTP)) continue;
					
					JsonElement je = arr.get(i).getAsJsonObject().get("Incident_Phonecalls");
					
					if (je != null && !je.isJsonNull() && je.getAsJsonArray().size() > 0){ // has associated phone calls
						JsonObject jo = je.getAsJsonArray().get(0).getAsJsonObject();
						
						String id_purecloudphone = jo.getAsJsonObject().get("cap_telefonatapurecloudid").getAsString();
						if (!id_purecloudphone.equals("null")){
							rsGest++;
						}
					}
				}
			}
		}
		return rsGest;
	}
	
	/**
	 * Total of distinct incidents opened by phone for a queue: the scalar counterpart of
	 * getSROpenQ_Global_timeref. It reads a single page with strict gt and lt bounds, and in the
	 * BLOCCO OTP branch each qualifying call counts, with no de-duplication.
	 */
	public Integer getSROpenQ_Global(String[] dynamicsToken, String queueName, String from, String to) throws Exception {
		String url = null;
		JsonArray arr = null;
		int rsOpen = 0;
		String name = null;
		String clauses = "";
		String ownerId = null;
		if (dynamicsToken != null) {
			ownerId = getRelaxSelfServiceId(dynamicsToken);
			queueName = getDynamicsQueueName(queueName);
			String Blocco_OTP = getOTPId(dynamicsToken);
			if (getDynamicsQueueName("BLOCCO OTP").equals(queueName)) {
				url = "phonecalls?$select=createdon,subject,_regardingobjectid_value&$expand= regardingobjectid_incident_phonecall($filter=_cap_livello2_value eq " + Blocco_OTP + ";$select=incidentid,_cap_livello2_value,_ownerid_value,cap_numeroimpegnitelefonata)&$filter=(cap_telefonatapurecloudid ne null) and createdon gt '" + from + "' and createdon lt '" + to + "'";
				arr = callAPI(dynamicsToken, url);
				for (int i = 0; i < arr.size(); i++) {
					JsonElement je0 = arr.get(i).getAsJsonObject().get("regardingobjectid_incident_phonecall");
					if (je0 == null || je0.isJsonNull())
						continue;
					JsonObject jo = je0.getAsJsonObject();
					if (jo == null) 
						continue;
					else {
						String currOwnerId = jo.get("_ownerid_value").getAsString();
						if (currOwnerId.equals(ownerId)) continue;
						rsOpen++;
					}
				}
				return rsOpen;
			}
			
			// associate (if they exist) one or more teams with the given queue name
			url = "cap_livellos?$select=cap_livelloid,cap_name&$expand=owningteam($select=name)&$filter=cap_name eq '" + queueName + "'";
			arr = callAPI(dynamicsToken, url);
			int j=0; // counts the number of clauses
			for (int i=0; i<arr.size(); i++) {
				name = arr.get(i).getAsJsonObject().get("owningteam").getAsJsonObject().get("name").getAsString(); 
				if (name.contains("Sinergia - 1 Livello") || name.contains("Sinergia - Bucap") || name.contains("Sinergia - Eng")) {
					if (j > 0)
						clauses += " or ";
					clauses += ("_cap_livello1_value eq " + arr.get(i).getAsJsonObject().get("cap_livelloid").getAsString());
					j++;
				}
			}
			if (clauses.length() > 0) {
				url = "phonecalls?$select=createdon,subject,_regardingobjectid_value&$expand= regardingobjectid_incident_phonecall($filter=" + clauses + ";$select=incidentid,_cap_livello1_value,_cap_livello2_value,_ownerid_value,cap_numeroimpegnitelefonata)&$filter=(cap_telefonatapurecloudid ne null) and createdon gt '" + from + "' and createdon lt '" + to + "'";
			} else {
				return 0;
			}
			arr = callAPI(dynamicsToken, url);
			String incidentId = "";
			for (int i=0; i<arr.size(); i++) {
				JsonElement je0 = arr.get(i).getAsJsonObject().get("regardingobjectid_incident_phonecall");
				if (je0 == null || je0.isJsonNull())
					continue;
				JsonObject jo = je0.getAsJsonObject();
				
				if (jo == null || incidentId.contains(jo.get("incidentid").getAsString()))
					continue;
				else {
					incidentId += (jo.get("incidentid").getAsString() + ", ");
					String currOwnerId = jo.get("_ownerid_value").getAsString();
					String capLivello2 = "";
					try {
						capLivello2 = jo.get("_cap_livello2_value").getAsString();
					}catch (Exception e) {
						capLivello2 = "";
					}
					// Incidents owned by the self-service team, and incidents whose level-2 is the
					// OTP id, are skipped after their id is recorded.
					if (currOwnerId.equals(ownerId) || capLivello2.equals(Blocco_OTP))
						continue;
					rsOpen++;
				}
			}
		}
		return rsOpen;
	}

	/**
	 * Counts phone calls for the level named in the query itself. The queueId argument does not
	 * enter any URL. Every call whose incident passes the nested clauses and is not owned by the
	 * self-service team adds one, with no de-duplication by incident.
	 */
	public int getSRLavorateQ(String[] dynamicsToken, String queueId, String from, String to) throws Exception {
		String url = null;
		JsonArray arr = null;
		int rsLavo = 0;
		String name = null;
		String clauses = "";
		String ownerId = null;
		if (dynamicsToken != null) {
			ownerId = getRelaxSelfServiceId(dynamicsToken);
			// The level name is already URL-encoded, unlike the other methods, which build it
			// through getDynamicsQueueName.
			url = "cap_livellos?$select=cap_livelloid,cap_name&$expand=owningteam($select=name)&$filter=cap_name eq 'Trading%20On%20Line'";
			arr = callAPI(dynamicsToken, url);
			int j = 0;
			for (int i = 0; i < arr.size(); i++) {
				name = arr.get(i).getAsJsonObject().get("owningteam").getAsJsonObject().get("name").getAsString();
				if (name.contains("Sinergia - 1 Livello") || name.contains("Sinergia - Bucap") || name.contains("Sinergia - Eng")) {
					if (j > 0) {
						clauses += " or ";
					}
					clauses += ("_cap_livello1_value eq " + arr.get(i).getAsJsonObject().get("cap_livelloid").getAsString());
					j++;
				}
			}
			if (clauses.length() > 0) {
				url = "phonecalls?$select=createdon,subject&$expand= regardingobjectid_incident_phonecall($filter=" + clauses + ";$select=incidentid,_cap_livello1_value,_ownerid_value)&$filter=cap_telefonatapurecloudid ne null and createdon gt " + from + " and createdon lt " + to;
			} else {
				return 0;
			}
			arr = callAPI(dynamicsToken, url);

			for (int i = 0; i < arr.size(); i++) {
				JsonElement je0 = arr.get(i).getAsJsonObject().get("regardingobjectid_incident_phonecall");
				if (je0 == null || je0.isJsonNull())
					continue;
				JsonObject jo = je0.getAsJsonObject();
				if (jo == null) {
					continue;
				} else {

					JsonElement je = jo.get("_ownerid_value");
					// A JSON null owner falls into the empty branch, so that call is not counted.
					if (je.isJsonNull()) {
					} else {
						String currOwnerId = jo.get("_ownerid_value").getAsString();
						if (!currOwnerId.equals(ownerId)) {
							int nTel = 1;
							rsLavo = rsLavo + nTel;
						}
					}
				}
			}
		}
		return rsLavo;
	}

	/**
	 * Counts the resolutions in the range whose expanded incident matches the queue's level-1
	 * clauses and is not owned by the self-service team. Resolutions whose incident fails the
	 * nested filter have a null incidentid and are skipped.
	 */
	public int getSRGestitiQ(String[] dynamicsToken, String queueName, String from, String to) throws Exception {
		String url = null;
		JsonArray arr = null;
		int rsGest = 0;
		String name = null;
		String clauses = "";
		String ownerId = null;
		if (dynamicsToken != null) {
			ownerId = getRelaxSelfServiceId(dynamicsToken);
			queueName = getDynamicsQueueName(queueName);
			// associate (if they exist) one or more teams with the given queue name
			url = "cap_livellos?$select=cap_livelloid,cap_name&$expand=owningteam($select=name)&$filter=cap_name eq '" + queueName + "'";
			arr = callAPI(dynamicsToken, url);
			int j = 0; // counts the number of clauses
			for (int i = 0; i < arr.size(); i++) {
				name = arr.get(i).getAsJsonObject().get("owningteam").getAsJsonObject().get("name").getAsString();
				if (name.contains("Sinergia - 1 Livello") || name.contains("Sinergia - Bucap") || name.contains("Sinergia - Eng")) {
					if (j > 0) {
						clauses += " or ";
					}
					clauses += ("_cap_livello1_value eq " + arr.get(i).getAsJsonObject().get("cap_livelloid").getAsString());
					j++;
				}
			}
			if (clauses.length() > 0) {
				url = "incidentresolutions?$select= createdon,incidentid&$expand=incidentid($filter=" + clauses + ";$select=_cap_livello1_value,_ownerid_value)&$filter=createdon gt '" + from + "' and createdon lt '" + to + "'";
			} else {
				return 0;
			}
			arr = callAPI(dynamicsToken, url);
			for (int i = 0; i < arr.size(); i++) {
				JsonElement je = arr.get(i).getAsJsonObject().get("incidentid");
				if (je != null && !je.isJsonNull()) {
					JsonObject jo = je.getAsJsonObject();
					String currOwnerId = jo.get("_ownerid_value").getAsString();
					// ownerId is the receiver of equals. It is never null here, because
					// getRelaxSelfServiceId throws rather than return null.
					if (ownerId.equals(currOwnerId)) {
					} else {
						rsGest++;
					}
				}

			}
		}

		return rsGest;
	}

	/**
	 * Same selection as getSRGestitiQ, restricted to incidents whose cap_numeroimpegnitelefonata
	 * is 1. The queue's level ids are still resolved first through the cap_livellos lookup.
	 */
	public int getSRResolvedFirstQ(String[] dynamicsToken, String queueName, String from, String to) throws Exception {
		String url = null;
		JsonArray arr = null;
		int resolvedFirst = 0;
		String name = null;
		String clauses = "";
		String ownerId = null;
		if (dynamicsToken != null) {
			ownerId = getRelaxSelfServiceId(dynamicsToken);
			queueName = getDynamicsQueueName(queueName);
			// associate (if they exist) one or more teams with the given queue name
			url = "cap_livellos?$select=cap_livelloid,cap_name&$expand=owningteam($select=name)&$filter=cap_name eq '" + queueName + "'";
			arr = callAPI(dynamicsToken, url);
			int j = 0; // counts the number of clauses
			for (int i = 0; i < arr.size(); i++) {
				name = arr.get(i).getAsJsonObject().get("owningteam").getAsJsonObject().get("name").getAsString();
				if (name.contains("Sinergia - 1 Livello") || name.contains("Sinergia - Bucap") || name.contains("Sinergia - Eng")) {
					if (j > 0) {
						clauses += " or ";
					}
					clauses += ("_cap_livello1_value eq " + arr.get(i).getAsJsonObject().get("cap_livelloid").getAsString());
					j++;
				}
			}
			if (clauses.length() > 0) {
				url = "incidentresolutions?$select= createdon,incidentid&$expand=incidentid($filter=" + clauses + ";$select=_cap_livello1_value,_ownerid_value, cap_numeroimpegnitelefonata) &$filter=createdon gt '" + from + "' and createdon lt '" + to + "'";
			} else {
				return 0;
			}
			arr = callAPI(dynamicsToken, url);
			for (int i = 0; i < arr.size(); i++) {
				JsonElement je = arr.get(i).getAsJsonObject().get("incidentid");
				if (je != null && !je.isJsonNull()) {
					JsonObject jo = je.getAsJsonObject();
					String currOwnerId = jo.get("_ownerid_value").getAsString();

					// A missing or null phone-call number makes getAsInt throw. The empty catch
					// means such a resolution is not counted.
					try {
						int phoneCall = jo.get("cap_numeroimpegnitelefonata").getAsInt();
						if (ownerId.equals(currOwnerId)) {
						} else if (phoneCall == 1) {
							resolvedFirst++;
						}
					} catch (Exception e) {
					}
				}
			}
		}
		return resolvedFirst;
	}
	
	/**
	 * Half-hour counts of closed incidents with phone-call number 1, bucketed by modifiedon. This
	 * uses the same two branches as getSRGestitiQ_Global_timeref, with an owner check in both and
	 * an extra test on cap_numeroimpegnitelefonata.
	 */
	public Map<String, Integer> getSRResolvedFirstQ_Global_timeref(String[] dynamicsToken, String queueName, String from, String to) throws Exception {
		Map<String, Integer> counts = new HashMap<>();
		String url = null;
		JsonArray arr = null;
		int resolvedFirst = 0;
		String name = null;
		String clauses = "";
		String ownerId = null;
		if (dynamicsToken != null) {
			ownerId = getRelaxSelfServiceId(dynamicsToken);
			queueName = getDynamicsQueueName(queueName);
			String Blocco_OTP = getOTPId(dynamicsToken);
			if (getDynamicsQueueName("BLOCCO OTP").equals(queueName)) {
				url = "incidents?$select=title,createdon,modifiedon,_cap_livello1_value,_ownerid_value,cap_numeroimpegnitelefonata&$expand=Incident_Phonecalls($select=cap_telefonatapurecloudid,subject;$filter=cap_telefonatapurecloudid ne null)&$filter=statecode eq 1 and modifiedon gt '" + from + "' and modifiedon lt '" + to + "' and _cap_livello2_value eq " + Blocco_OTP;
				arr = callAPI(dynamicsToken, url);
				for (int i=0; i<arr.size(); i++) {
					String currOwnerId = arr.get(i).getAsJsonObject().get("_ownerid_value").getAsString();
					if (currOwnerId.equals(ownerId)) continue;
					// In the OTP branch the phone-call number is read without checkForProperty.
					// The general branch below guards the same read with it.
					if (arr.get(i).getAsJsonObject().get("cap_numeroimpegnitelefonata").getAsInt() != 1) continue;
					JsonElement je = arr.get(i).getAsJsonObject().get("Incident_Phonecalls");
					if (je != null && !je.isJsonNull() && je.getAsJsonArray().size() > 0){ // has associated phone calls
						JsonObject jo = je.getAsJsonArray().get(0).getAsJsonObject();
						String id_purecloudphone = jo.getAsJsonObject().get("cap_telefonatapurecloudid").getAsString();
						if (!id_purecloudphone.equals("null") && id_purecloudphone != null){
							String createdOn = IntervalBoundariesStatica.getStartOfHalfH(DateTime.parse(arr.get(i).getAsJsonObject().get("modifiedon").getAsString())).plusHours(Utils.getTimeZoneDiff()).toString();
							if (counts.get(createdOn) == null) {
								counts.put(createdOn, 1);
							}
							else {							
								counts.put(createdOn,  counts.get(createdOn) + 1);
							}
						}
					}
				}
				return counts;
			}
			
			// associate (if they exist) one or more teams with the given queue name
			url = "cap_livellos?$select=cap_livelloid,cap_name&$expand=owningteam($select=name)&$filter=cap_name eq '" + queueName + "'";
			arr = callAPI(dynamicsToken, url);
			int j=0; // counts the number of clauses
			for (int i=0; i<arr.size(); i++) {
				name = arr.get(i).getAsJsonObject().get("owningteam").getAsJsonObject().get("name").getAsString(); 
				if (name.contains("Sinergia - 1 Livello") || name.contains("Sinergia - Bucap") || name.contains("Sinergia - Eng")) {
					if (j > 0)
						clauses += " or ";
					clauses += ("_cap_livello1_value eq " + arr.get(i).getAsJsonObject().get("cap_livelloid").getAsString());
					j++;
				}
			}

			if (clauses.length() > 0) {
				url = "incidents?$select=title,createdon,modifiedon,_cap_livello1_value,_cap_livello2_value,_ownerid_value,cap_numeroimpegnitelefonata&$expand=Incident_Phonecalls($select=cap_telefonatapurecloudid,subject;$filter=cap_telefonatapurecloudid ne null)&$filter=statecode eq 1 and modifiedon gt '" + from + "' and modifiedon lt '" + to + "' and (" + clauses + ")";
			} else {
				return counts;
			}	
			arr = callAPI(dynamicsToken, url);
			for (int i=0; i<arr.size(); i++) {
				// A row counts only when its owner is not the self-service team, its phone-call
				// number is present and equals 1, and its level-2 is not the OTP id.
				if (!arr.get(i).getAsJsonObject().get("_ownerid_value").getAsString().equals(ownerId) && checkForProperty(arr.get(i).getAsJsonObject(), "cap_numeroimpegnitelefonata") && arr.get(i).getAsJsonObject().get("cap_numeroimpegnitelefonata").getAsInt() == 1) {
					String capLivello2 = "";
					try {
						capLivello2 = arr.get(i).getAsJsonObject().get("_cap_livello2_value").getAsString();
					}catch (Exception e) {
						capLivello2 = "";
					}
					if (capLivello2.equals(Blocco_OTP)) continue;
					JsonElement je = arr.get(i).getAsJsonObject().get("Incident_Phonecalls");
					if (je != null && !je.isJsonNull() && je.getAsJsonArray().size() > 0){ // has associated phone calls
						JsonObject jo = je.getAsJsonArray().get(0).getAsJsonObject();

						String id_purecloudphone = jo.getAsJsonObject().get("cap_telefonatapurecloudid").getAsString();
						if (!id_purecloudphone.equals("null")){
							String createdOn = IntervalBoundariesStatica.getStartOfHalfH(DateTime.parse(arr.get(i).getAsJsonObject().get("modifiedon").getAsString())).plusHours(Utils.getTimeZoneDiff()).toString();
							if (counts.get(createdOn) == null) {
								counts.put(createdOn, 1);
							}
							else {							
								counts.put(createdOn,  counts.get(createdOn) + 1);
							}
						}
					}
				}
			}
		}	
		return counts;
	}
	
	// utility methods
	public JsonArray callAPI(String[] dynamicsToken, String url) throws IOException {
		// Fetches one page: the "value" array of the response to URLBASE plus url. Whitespace runs
		// in url are replaced by %20, so "createdon ge X" is sent as "createdon%20ge%20X". Any
		// "@odata.nextLink" is ignored, so callers see only the first page.
		JsonArray result = null;
		CloseableHttpClient client = HttpClientBuilder.create().build();
		try {
		HttpGet get = new HttpGet(URLBASE + url.replaceAll("\\s+", "%20"));
		get.addHeader("Accept", "application/json");
		get.addHeader("Content-Type", "application/json");
		get.addHeader("OData-MaxVersion", "4.0");
		get.addHeader("OData-Version", "4.0");
		// The bearer token is element 1 of the array returned by getDynamicsToken.
		get.addHeader("Authorization", "Bearer " + dynamicsToken[1]);
		HttpResponse execute = client.execute(get);
		// Any status other than 200 is logged to standard error, its body is consumed, and an
		// empty array is returned. Callers then count nothing instead of failing, and network
		// errors surface as IOException.
		if (execute.getStatusLine().getStatusCode() == 200) {
			String responseStr = EntityUtils.toString(execute.getEntity());
			JsonObject json = new Gson().fromJson(responseStr, JsonObject.class);
			result = json.getAsJsonArray("value");
		} else {
			System.err.println(execute.getStatusLine().getReasonPhrase());
			System.err.println(URLBASE + url);
			EntityUtils.consume(execute.getEntity());
			result = new JsonArray();
		}
		} finally {
			// The client is closed in finally, so it is released whether the request succeeds,
			// returns an error status, or throws.
			client.close();
		}
		return result;
	}
	
	private JsonObject callAPINew(String[] dynamicsToken, String url) throws IOException {
		JsonObject result = null;
		CloseableHttpClient client = HttpClientBuilder.create().build();
		try {
		HttpGet get = new HttpGet(url.replaceAll("\\s+", "%20"));
		get.addHeader("Accept", "application/json");
		get.addHeader("Content-Type", "application/json");
		get.addHeader("OData-MaxVersion", "4.0");
		get.addHeader("OData-Version", "4.0");
		get.addHeader("Authorization", "Bearer " + dynamicsToken[1]);
		HttpResponse execute = client.execute(get);
		if (execute.getStatusLine().getStatusCode() == 200) {
			String responseStr = EntityUtils.toString(execute.getEntity());
			JsonObject json = new Gson().fromJson(responseStr, JsonObject.class);
			result = json;
		} else {
			System.err.println(execute.getStatusLine().getReasonPhrase());
			System.err.println(URLBASE + url);
			EntityUtils.consume(execute.getEntity());
			result = new JsonObject();
			result.add("value", new JsonArray());
		}
		} finally {
			client.close();
		}
		return result;
	}
	
	/**
	 * Maps the five queue codes to their level names, then capitalizes every word and replaces
	 * spaces with %20 for use inside quoted OData literals. For example, "DISPOSIZIONI" becomes
	 * "Bonifici,%20Pagamenti,%20Incassi%20O%20Altre%20Disposizioni". Other inputs are also
	 * capitalized and encoded, and a null queueName throws at the first equals.
	 */
	public String getDynamicsQueueName(String queueName) {
		if (queueName.equals("DISPOSIZIONI"))
			queueName = "Bonifici, pagamenti, incassi o altre disposizioni";
		if (queueName.equals("FUNZIONI INFORMATIVE"))
			queueName = "Saldi, movimenti o altre funzioni informative";
		if (queueName.equals("TRADING ONLINE"))
			queueName = "Trading On Line";
		if (queueName.equals("ALTRE INFORMAZIONI"))
			queueName = "Altre Informazioni";
		if (queueName.equals("BLOCCO OTP"))
			queueName = "Blocco token otp";
		return WordUtils.capitalizeFully(queueName).replaceAll("\\s+", "%20");
	}
	
	/**
	 * Same code-to-name mapping as getDynamicsQueueName, without capitalization or %20 encoding.
	 * Names that are not one of the five codes come back unchanged.
	 */
	public String getDynamicsQueueNameA(String queueName) {
		if (queueName.equals("DISPOSIZIONI"))
			queueName = "Bonifici, pagamenti, incassi o altre disposizioni";
		if (queueName.equals("FUNZIONI INFORMATIVE"))
			queueName = "Saldi, movimenti o altre funzioni informative";
		if (queueName.equals("TRADING ONLINE"))
			queueName = "Trading On Line";
		if (queueName.equals("ALTRE INFORMAZIONI"))
			queueName = "Altre Informazioni";
		if (queueName.equals("BLOCCO OTP"))
			queueName = "Blocco token otp";
		return queueName;
	}
	
	/**
	 * Finds the level record with the OTP level name and the given cap_numerolivello. It returns
	 * the cap_livelloid of the first row whose owning team name equals the literal below. It
	 * throws when none matches, which aborts any queue method that calls it.
	 */
	public String getOTPId(String[] dynamicsToken) throws IOException, Exception{
		String url = "cap_livellos?$select=cap_livelloid,cap_numerolivello,cap_name&$expand=owningteam($select=name)&$filter=cap_name eq '" + getDynamicsQueueName("BLOCCO OTP") + "' and cap_numerolivello eq 809020001";
		JsonArray arr = callAPI(dynamicsToken, url);
		for (int i=0; i<arr.size(); i++) {
			String name = arr.get(i).getAsJsonObject().get("owningteam").getAsJsonObject().get("name").getAsString();
			if(name.equals("GBI - Sinergia - 1 Livello"))
				return arr.get(i).getAsJsonObject().get("cap_livelloid").getAsString();
		}
		throw new Exception(getDynamicsQueueName("BLOCCO OTP") + " ID not found");
	}
	
	/**
	 * Returns the "teamid" of the first team the query returns; the loop body returns on its
	 * first pass. Throws when no team matches, so the queue methods that call it fail before
	 * counting anything.
	 */
	public String getRelaxSelfServiceId(String[] dynamicsToken) throws IOException, Exception {
		// The team name is pre-encoded with %20, so callAPI's whitespace replacement has nothing
		// to change.
		String url = "teams?$select=name,teamid&$filter=name eq 'Relax%20Self%20Service'";
		JsonArray arr = callAPI(dynamicsToken, url);
		for (int i=0; i < arr.size(); i++) {
			return arr.get(i).getAsJsonObject().get("teamid").getAsString();
		}
		throw new Exception("Relax Self Service ID not found");
	}
	
	/**
	 * Returns the productid of the first product with this name and throws when none exists. Every
	 * method that calls it fails, rather than returning empty counts, when the product is missing.
	 */
	public String getRelaxBankingId(String[] dynamicsToken) throws IOException, Exception {
		String url = "products?$select=name,productid&$filter=name eq 'Relax%20Banking'";
		JsonArray arr0 = callAPI(dynamicsToken, url);
		if (arr0.size() > 0) {
			return arr0.get(0).getAsJsonObject().get("productid").getAsString();
		}
		throw new Exception("Relax Banking ID not found");
	}
	
	/**
	 * True only when the key exists and its value is not a JSON null: {"a":null} gives false for
	 * "a", and {} gives false too. obj itself must be a non-null Java reference, or has throws.
	 */
	public boolean checkForProperty(JsonObject obj, String property) {
		return obj.has(property) && !obj.get(property).isJsonNull();
	}
	
	public String getURLBASE() {
		return URLBASE;
	}
	
	/**
	 * One row of ticket counts for a time reference: opened, handled and resolved at first
	 * contact. The add*MapTicket helpers fill one counter per row, and groupByTimeref sums rows
	 * that share a timeref.
	 */
	public class AllTicket {
		/**
		 * Expected to be a string that Joda's DateTime(String) constructor can parse, since
		 * groupByTimeref builds a DateTime from it.
		 */
		String timeref;
		Integer tkAperti;
		Integer tkGestiti;
		Integer tkRisoltiAllaPrima;
		
		public AllTicket() {
			timeref = "";
			tkAperti = 0;
			tkGestiti = 0;
			tkRisoltiAllaPrima= 0;
		}
		
		/**
		 * Used for rows that carry opened and handled counts. The first-contact counter starts at
		 * 0.
		 */
		public AllTicket(String date, Integer aperti, Integer Gestiti) {
			this.timeref = date;
			this.tkAperti = aperti;
			this.tkGestiti = Gestiti;
			this.tkRisoltiAllaPrima = 0;		
		}
		
		public AllTicket(String date, Integer aperti, Integer Gestiti, Integer RisoltiAllaPrima) {
			this.timeref = date;
			this.tkAperti = aperti;
			this.tkGestiti = Gestiti;
			this.tkRisoltiAllaPrima = RisoltiAllaPrima;
		}
		
		public Integer getTkRisoltiAllaPrima() {
			return tkRisoltiAllaPrima;
		}
		public void setTkRisoltiAllaPrima(Integer tkRisoltiAllaPrima) {
			this.tkRisoltiAllaPrima = tkRisoltiAllaPrima;
		}		
		
		public String getTimeref() {
			return timeref;
		}
		public void setTimeref(String timeref) {
			this.timeref = timeref;
		}
		public Integer getTkAperti() {
			return tkAperti;
		}
		public void setTkAperti(Integer tkAperti) {
			this.tkAperti = tkAperti;
		}
		public Integer getTkGestiti() {
			return tkGestiti;
		}
		public void setTkGestiti(Integer tkGestiti) {
			this.tkGestiti = tkGestiti;
		}
	}
	
	/**
	 * Appends one row per key of ticket, with the value in tkAperti and the other counts at 0. The
	 * same list is returned, so calls can be chained with the other add helpers before grouping.
	 */
	public ArrayList<AllTicket> addOpenMapTicket( ArrayList<AllTicket> list, Map<String, Integer> ticket) {
		AllTicket tmp;
		
		for (String name : ticket.keySet()) {
			tmp = new AllTicket(name,ticket.get(name),0);
			if(!list.contains(tmp))
				list.add(tmp);	
		}	
		return list;
	}
	
	/**
	 * Same as addOpenMapTicket, but the map value goes into tkGestiti.
	 */
	public ArrayList<AllTicket> addHandleMapTicket( ArrayList<AllTicket> list, Map<String, Integer> ticket) {
		AllTicket tmp;
		
		for (String name : ticket.keySet()) {
			tmp = new AllTicket(name,0,ticket.get(name));
			if(!list.contains(tmp))
				list.add(tmp);	
		}	
		return list;
	}
	
	/**
	 * Same as addOpenMapTicket, but the map value goes into tkRisoltiAllaPrima.
	 */
	public ArrayList<AllTicket> addResolvedfirstMapTicket( ArrayList<AllTicket> list, Map<String, Integer> ticket) {
		AllTicket tmp;
		
		for (String name : ticket.keySet()) {
			tmp = new AllTicket(name,0,0,ticket.get(name));
			if(!list.contains(tmp))
				list.add(tmp);	
		}	
		return list;
	}
	
	/**
	 * Works in place. Rows whose timeref lies outside [start, end], both ends inclusive, are
	 * removed, and later rows with an identical timeref string are folded into the first, summing
	 * all three counters. For example, (T1,2,0,0), (T1,0,3,0), (T2,1,0,0) becomes (T1,2,3,0),
	 * (T2,1,0,0).
	 */
	public ArrayList<AllTicket> groupByTimeref( ArrayList<AllTicket> ticket, DateTime start, DateTime end){	
	
		for (int i=0; i<ticket.size(); i++) {
			DateTime tmpTime = new DateTime(ticket.get(i).getTimeref());
			// Each timeref is parsed as ISO text through new DateTime(String). Keys such as those
			// built by the _Global_timeref methods fit, while "label@Timestamp" keys would throw.
			if( tmpTime.compareTo(start) >= 0 && tmpTime.compareTo(end) <= 0) {
				String time = ticket.get(i).getTimeref();
				for(int j=i+1; j<ticket.size(); j++) {
					tmpTime = new DateTime(ticket.get(j).getTimeref());
					if( tmpTime.compareTo(start) >= 0 && tmpTime.compareTo(end) <= 0) {
						// Matching is by exact string, so two timerefs for the same instant
						// written with different offsets stay in separate rows.
						if (ticket.get(j).timeref.equals(time)) {
							ticket.get(i).setTkAperti(ticket.get(i).getTkAperti() + ticket.get(j).getTkAperti());
							ticket.get(i).setTkGestiti(ticket.get(i).getTkGestiti() + ticket.get(j).getTkGestiti());
							ticket.get(i).setTkRisoltiAllaPrima(ticket.get(i).getTkRisoltiAllaPrima() + ticket.get(j).getTkRisoltiAllaPrima());
							ticket.remove(j);
							// After a removal the next row shifts into index j, and the decrement
							// makes the loop look at it instead of skipping it.
							j--;
						}
					}
					else {
						ticket.remove(j);
						j--;
					}
				}
			}
			else {
				ticket.remove(i);
				// Same index adjustment for the outer loop after an out-of-range row is dropped.
				i--;
			}
		}
		return ticket;
	}
	
	/**
	 * Lists the system users that have a cap_userid, mapping fullname, systemuserid and cap_userid
	 * into Agents. Only the first page that callAPI returns is read.
	 */
	public List<Agents> getAllAgentsDyn365(String[] dynamicsToken) throws IOException{
		List<Agents> agents = new ArrayList<Agents>();
		String url = "systemusers?$select=cap_userid,fullname,systemuserid&$filter=cap_userid ne null";
		JsonArray arr = callAPI(dynamicsToken, url);
		for(int i = 0; i < arr.size(); i++){
			JsonObject obj = arr.get(i).getAsJsonObject();
			Agents ag = new Agents();
			ag.setName(obj.get("fullname").getAsString());
			ag.setIDDynamics(obj.get("systemuserid").getAsString());
			ag.setIDPureCloud(obj.get("cap_userid").getAsString());
			agents.add(ag);
		}
		return agents;
	}
	
	/**
	 * Counts calls per creation time and party over one page of every matching phone call, with no
	 * date filter. The call subject must contain "Relax", the category must be the product id, and
	 * the phone-call number must be 1. The key is the raw createdon string, a dash, and the party
	 * id, for example "2021-03-04T10:47:12Z-<partyid>".
	 */
	public Map<String, Integer> getSROpenN(String[] dynamicsToken)throws Exception{
		Map<String, Integer> result = new HashMap<>();
		String url = null;
		JsonArray arr = null;
		String idRelaxBanking = getRelaxBankingId(dynamicsToken);
		url = "phonecalls?$select=createdon,subject&$expand=phonecall_activity_parties($select=participationtypemask,_partyid_value),regardingobjectid_incident_phonecall($select=cap_categoriacarta,_cap_livello1_value,cap_numeroimpegnitelefonata,_ownerid_value,_cap_categoriacarta_value)&$filter=contains(subject, 'Relax') and  _regardingobjectid_value ne null";
		arr = callAPI(dynamicsToken, url);
		
		String date;
		for(int i=0;i<arr.size();i++) {
			JsonObject obj = arr.get(i).getAsJsonObject().getAsJsonObject("regardingobjectid_incident_phonecall");
			if(checkForProperty(obj, "_cap_categoriacarta_value") && obj.get("_cap_categoriacarta_value").getAsString().equals(idRelaxBanking) && checkForProperty(obj, "cap_numeroimpegnitelefonata") && obj.get("cap_numeroimpegnitelefonata").getAsInt() == 1) {
				JsonArray arr1 = arr.get(i).getAsJsonObject().getAsJsonArray("phonecall_activity_parties");
				if(arr1.size() > 0) {
					for(int j = 0; j<arr1.size(); j++) {
						// Each party on the call with mask 1 or 2 adds to its own key, so one call
						// can contribute to several agents.
						if(arr1.get(j).getAsJsonObject().get("participationtypemask").getAsInt() == 1 || arr1.get(j).getAsJsonObject().get("participationtypemask").getAsInt() == 2) {
							String idagente = arr1.get(j).getAsJsonObject().get("_partyid_value").getAsString();
							date = arr.get(i).getAsJsonObject().get("createdon").getAsString();
							if(result.get(date + "-" + idagente) == null) {
								result.put(date + "-" + idagente, 1);
							}else {
								result.put(date + "-" + idagente, result.get(date + "-" + idagente) + 1);
							}
							
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Counts resolutions per creation time and creating user over one page with no date filter,
	 * limited to the product category. When firstContact is true only phone-call number 1 counts.
	 * In both modes, rows with a null phone-call number are skipped.
	 */
	public Map<String, Integer> getSRGestiteN(String[] dynamicsToken, Boolean firstContact)throws Exception{
		Map<String, Integer> result = new HashMap<>();
		String url = null;
		JsonArray arr = null;
		String idRelaxBanking = getRelaxBankingId(dynamicsToken);
		url = "incidentresolutions?$select=_createdby_value,createdon,_incidentid_value&$expand=incidentid($select=_cap_categoriacarta_value,_cap_livello1_value,cap_numeroimpegnitelefonata)";
		arr = callAPI(dynamicsToken, url);
		
		
		String date;
		String idagente;
		for(int i=0; i<arr.size(); i++) {
			if(arr.get(i).getAsJsonObject().get("incidentid").isJsonNull())continue;
			else {
				// The expanded incident is expected to carry a non-null category value, because
				// getAsString is called on it without a check.
				if(arr.get(i).getAsJsonObject().get("incidentid").getAsJsonObject().get("_cap_categoriacarta_value").getAsString().equals(idRelaxBanking)) {
					date = arr.get(i).getAsJsonObject().get("createdon").getAsString();
					idagente = arr.get(i).getAsJsonObject().get("_createdby_value").getAsString();
					// This null check runs before the firstContact branch, so even the "all
					// handled" mode leaves out incidents whose phone-call number is unknown.
					if(arr.get(i).getAsJsonObject().get("incidentid").getAsJsonObject().get("cap_numeroimpegnitelefonata").isJsonNull())continue;
					else {
						if(firstContact){
							if(arr.get(i).getAsJsonObject().get("incidentid").getAsJsonObject().get("cap_numeroimpegnitelefonata").getAsInt() == 1) {	
								if(result.get(date + "-" + idagente) == null) {
									result.put(date + "-" + idagente, 1);
								}else {
									result.put(date + "-" + idagente, result.get(date + "-" + idagente) + 1);
								}
							}
						}else {
							if(result.get(date + "-" + idagente) == null) {
								result.put(date + "-" + idagente, 1);
							}else {
								result.put(date + "-" + idagente, result.get(date + "-" + idagente) + 1);
							}
						}
						
					}
				}
			}
		}
		return result;
	}

}
