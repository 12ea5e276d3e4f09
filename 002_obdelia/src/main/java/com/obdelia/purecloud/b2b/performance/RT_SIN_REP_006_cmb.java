/*
 * Builds a callback-campaign report for one division by calling the cloud REST API with a bearer
 * token. getData first lists active queues whose names contain CALLBACK, then pages through the
 * outbound campaigns. For each campaign it posts two contact-list filter previews and reads the
 * campaign diagnostics, filling one row of counts and percentages. Every HTTP helper opens its own
 * client, closes it before returning and throws on any status other than 200, so one failed call
 * ends the whole report. No state is kept between calls, and getFormattedInterval does not depend
 * on getData.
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

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.joda.time.DateTime;

public class RT_SIN_REP_006_cmb {
	
	/**
	 * tenant is passed to the API as the division id, and token is sent as a Bearer token. JSON
	 * and IO errors are printed and thrown on. A non-200 status throws out of the method.
	 */
	public RT_SIN_REP_006_cmb_Table getData(String tenant,
			String token) throws ClientNotAuthException, IOException, ApiException, ParseException, Exception {

		// Gets one row per campaign and is returned as is, so it can be empty when no campaign is
		// listed.
		RT_SIN_REP_006_cmb_Table table = new RT_SIN_REP_006_cmb_Table();

		List<String> queuesId = new ArrayList<String>();
		// Maps queue id to a display name with the B2B - prefix removed, so B2B - Callback Nord
		// becomes Callback Nord; rows look their name up here.
		Map<String,String> queuesMap = new HashMap<String,String> ();
		try {
			// Only the first page of up to 1000 active queues is read, so queues beyond that count
			// are not considered.
			String api = "api/v2/routing/queues?pageSize=1000&pageNumber=1&active=true&divisionId="+tenant;
			JsonArray code = callAPIpurecloudGET(api,token,"entities");
            for (JsonElement queueElement : checkIfNull(code)) {
            	String id = queueElement.getAsJsonObject().get("id").getAsString();
            	String name = queueElement.getAsJsonObject().get("name").getAsString();
            	// The match ignores case, so Callback, callback and CALLBACK all pass; a queue
            	// without the word is skipped.
            	if (name.toUpperCase().contains("CALLBACK")) {
        			queuesId.add(id);
        			queuesMap.put(id,name.replace("B2B - ",""));
            	}
			}
            // With no matching queue, all campaign calls are skipped and an empty table comes
            // back.
            if (queuesId.isEmpty()) {
            	return new RT_SIN_REP_006_cmb_Table();
            }
			api = "api/v2/outbound/campaigns?divisionId="+tenant;
			
	        JsonArray results = new JsonArray();
	        // Requests pages 1, 2, 3 and so on of 100 campaigns each and stops at the first empty
	        // page; checkIfNull makes a missing entities array count as empty. For example, 230
	        // campaigns take four requests: 100, 100, 30, then an empty page 4.
	        for (int pageNumber = 1; ; pageNumber++) {
	        	JsonArray page = checkIfNull(callAPIpurecloudGET(api+"&pageSize=100&pageNumber="+pageNumber,token,"entities"));
	        	if (page.size() == 0) {
	        		break;
	        	}
	        	results.addAll(page);
	        }
	        for (JsonElement result : checkIfNull(results)) {
            	String campaignId = result.getAsJsonObject().get("id").getAsString();
            	// Each campaign needs contactList and queue objects with an id; if either is
            	// missing, the chained calls throw a NullPointerException, which is not among the
            	// caught types below.
            	String contactListId = result.getAsJsonObject().getAsJsonObject("contactList").get("id").getAsString();
            	String queueId = result.getAsJsonObject().getAsJsonObject("queue").get("id").getAsString();
            	RT_SIN_REP_006_cmb_Row row = new RT_SIN_REP_006_cmb_Row();
            	row.setId(queueId);
            	// Campaigns are not filtered by queue, so a campaign on a queue that was not kept
            	// gets a null name here.
            	row.setName(queuesMap.get(queueId));	
					api = "api/v2/outbound/contactlistfilters/preview"; 
					// One timestamp per campaign feeds both filter bodies, so totali and gestite
					// are counted over the same window.
					DateTime now = new DateTime();
					// The hour is shifted by Utils.getTimeZoneDiff() and wrapped into 0..23 with
					// floorMod: hour 1 with a difference of 2 gives floorMod(-1, 24) = 23, where
					// the % operator would give -1.
					String body = getBodyAPI2a(contactListId,Math.floorMod(now.getHourOfDay() - Utils.getTimeZoneDiff(), 24),now.getMinuteOfHour());
					// The second filter is the first one plus an extra ANDed predicate, so gestite
					// counts a subset of the contacts counted in totali.
					row.setTotali(callAPIpurecloudPOSTcustom(api,token,body,"filteredContacts"));
					body = getBodyAPI2b(contactListId,Math.floorMod(now.getHourOfDay()- Utils.getTimeZoneDiff(), 24),now.getMinuteOfHour());
					row.setGestite(callAPIpurecloudPOSTcustom(api,token,body,"filteredContacts"));				
					row.setPercGestite((Utils.divide((float) row.getGestite(),row.getTotali()))*100);
					// With totali 40 and gestite 10 this stores 30; its percentage uses totali as
					// the base, like percGestite.
					row.setDaGestire(row.getTotali()-row.getGestite());					
					row.setPercDaGestire((Utils.divide((float) row.getDaGestire(),row.getTotali()))*100);
					api = "api/v2/outbound/campaigns/"+campaignId+"/diagnostics";
					// Value is usersOnACampaignCall from the campaign diagnostics, or 0 when that
					// member cannot be read.
					row.setInGestione(callAPIpurecloudGETcustom(api,token));
					// Unlike the other two percentages, this one is inGestione relative to
					// daGestire, not to totali, scaled by 100.
					row.setPercInGestione((Utils.divide((float) row.getInGestione(),row.getDaGestire()))*100);					
					table.add(row);																
        	}         
        } catch (JsonSyntaxException | IOException | org.apache.http.ParseException e) {
            // Only the caught types are printed before being rethrown; a non-200 status or any
            // other failure leaves the method without this print.
            System.err.println(e.getMessage());
            throw e;
        }		
		return table;
	}	
	
    /**
     * Turns a null array into an empty one, so the for-each loops and the size check in getData
     * never dereference null.
     */
    private JsonArray checkIfNull(JsonArray arr) {
        if (arr == null) {
            return new JsonArray();
        }
        return arr;
    }	
	
    private JsonArray callAPIpurecloudGET(String url,String token,String elem) throws IOException, Exception {
        JsonArray result = new JsonArray();
        String urlBase = "https://api.mypurecloud.ie/";
        // A new client for every request, closed in the finally block whether the call returns or
        // throws.
        CloseableHttpClient client = HttpClientBuilder.create().build();
        try {
            HttpGet request = new HttpGet(urlBase + url);
            request.setHeader("Content-Type", "application/json");
            request.setHeader("Authorization", "Bearer " + token);
            HttpResponse execute = client.execute(request);
            if (execute.getStatusLine().getStatusCode() == 200) {
                String responseStr = EntityUtils.toString(execute.getEntity());
                JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
                // getAsJsonArray gives null when the member is absent, and that case is returned
                // below as an empty array.
                result = jo.getAsJsonArray(elem);
                if (result == null) {
                	return new JsonArray();
                } else {
                    return result;
                }
            } else {
                // The message carries only the status code, not the response body.
                throw new Exception(RT_SIN_REP_010.class.getName() + " - API Exception callAPIpurecloudGET status code "
                        + execute.getStatusLine().getStatusCode());
            }
        } finally {
            client.close();
        }
	}  
    
    private int callAPIpurecloudGETcustom(String url,String token) throws IOException, Exception {
        int result = 0;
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
                try {
                    // Any failure reading the nested value (missing object, missing field or
                    // non-numeric value) is swallowed as 0, so a zero can mean either no users or
                    // no data.
                    result = jo.getAsJsonObject("queueUtilizationDiagnostic").get("usersOnACampaignCall").getAsInt();
                    return result;
                } catch (Exception e) {
                    return 0;
                }
            } else {
                throw new Exception(RT_SIN_REP_010.class.getName() + " - API Exception callAPIpurecloudGET status code "
                        + execute.getStatusLine().getStatusCode());
            }
        } finally {
            client.close();
        }
	}  
    
    private JsonArray callAPIpurecloudPOST(String url,String token,String body,String elem) throws IOException, Exception {
        JsonArray result = new JsonArray();
        String urlBase = "https://api.mypurecloud.ie/";
        // try-with-resources closes the client after the response is read or once an exception is
        // thrown.
        try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
        HttpPost request = new HttpPost(urlBase + url);
        request.addHeader("Content-Type", "application/json");
        request.addHeader("Authorization", "Bearer " + token);
        // The body is sent exactly as built, with no JSON validation before the request.
        request.setEntity(new StringEntity(body));
		HttpResponse execute = client.execute(request);
        if (execute.getStatusLine().getStatusCode() == 200) {
            String responseStr = EntityUtils.toString(execute.getEntity());
            JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
            result = jo.getAsJsonArray(elem);
            if (result == null) {
            	return new JsonArray();
            } else {
                return result;
            }
        } else {
            throw new Exception(RT_SIN_REP_010.class.getName() + " - API Exception callAPIpurecloudPOST status code "
                    + execute.getStatusLine().getStatusCode());
        }
        }
	}   	
    
    private int callAPIpurecloudPOSTcustom(String url,String token,String body,String elem) throws IOException, Exception {
        int result = 0;
        String urlBase = "https://api.mypurecloud.ie/";
        try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
        HttpPost request = new HttpPost(urlBase + url);
        request.addHeader("Content-Type", "application/json");
        request.addHeader("Authorization", "Bearer " + token);
        request.setEntity(new StringEntity(body));
		HttpResponse execute = client.execute(request);
        if (execute.getStatusLine().getStatusCode() == 200) {
            String responseStr = EntityUtils.toString(execute.getEntity());
            JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
            try {
                // A missing or non-numeric member gives 0 instead of an exception, as in
                // callAPIpurecloudGETcustom.
                result = jo.get(elem).getAsInt();
                return result;
            } catch (Exception e) {
                return 0;
            }
        } else {
            throw new Exception(RT_SIN_REP_010.class.getName() + " - API Exception callAPIpurecloudPOST status code "
                    + execute.getStatusLine().getStatusCode());
        }
        }
	}     
  
    /**
     * Builds a filter with one predicate: Data_Creazione after a negative duration made from the
     * arguments, so hours 9 and minutes 5 give P-0DT-9H-5M. The id is inserted without escaping,
     * so it must not contain quotes.
     */
    private String getBodyAPI2a(String id,int hours,int minutes) {
        return "{   \"name\": \"\",   \"version\": 0,   \"contactList\": {      \"id\": \"" + id
        		+ "\"   },   \"clauses\": [      {         \"filterType\": \"AND\",         \"predicates\": [            {               \"column\": \"Data_Creazione\",               \"operator\": \"AFTER\",               \"value\": \"P-0DT-" + hours + "H-" + minutes + "M\",               \"inverted\": false            }         ]      }   ]}";
    }  
    
    /**
     * Two ANDed predicates: Data_Creazione after the same duration as in getBodyAPI2a, and an
     * inverted EQUALS on Numero_Tentativi_String that excludes the value "0".
     */
    private String getBodyAPI2b(String id,int hours,int minutes) {
        return "{   \"name\": \"\",   \"version\": 0,   \"contactList\": {      \"id\": \"" + id
        		+ "\"   },   \"clauses\": [      {         \"filterType\": \"AND\",         \"predicates\": [            {               \"column\": \"Data_Creazione\",               \"operator\": \"AFTER\",               \"value\": \"P-0DT-" + hours + "H-" + minutes + "M\",               \"inverted\": false            },            {               \"column\": \"Numero_Tentativi_String\",               \"operator\": \"EQUALS\",               \"value\": \"0\",               \"inverted\": true            }         ]      }   ]}";
    }   
    
    public String getFormattedInterval() {

        String formattedInterval = null;

        // The quoted 'Z' is printed as literal text; the formatter uses the JVM default time zone,
        // and only the hour shift below adjusts the values.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

        // Start and end of the current day from IntervalBoundariesStatica, each moved back by
        // Utils.getTimeZoneDiff() hours.
        final DateTime startDate = IntervalBoundariesStatica.getStartOfDay(new DateTime()).minusHours(Utils.getTimeZoneDiff());

        final DateTime endDate = IntervalBoundariesStatica.getEndOfDay(new DateTime()).minusHours(Utils.getTimeZoneDiff());

        // The result has the form start/end, with both parts in the same pattern and one slash
        // between them.
        formattedInterval = sdf.format(new Date(startDate.getMillis()))
                .concat("/".concat(sdf.format(new Date(endDate.getMillis()))));
        return formattedInterval;

    }	
    
}
