/*
 * Builds today's outbound campaign report for one division. It lists the division's outbound
 * campaigns, then sends a single conversation-aggregate query filtered on those campaign ids, and
 * turns each returned group into one row. getBody writes the query JSON by string concatenation
 * and embeds the interval from getFormattedInterval. The two HTTP helpers send GET and POST
 * requests with a bearer token and return one named array from the JSON reply. The id-to-name map
 * built by the campaign listing is what gives each aggregate row its display name, so the listing
 * must run before the query.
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

public class HT_SIG_REP_003 {
    
    /**
     * SIGLA - Campagne in Outbound
     */
    public HT_SIG_REP_003_Table getData(String tenant, String token) throws ClientNotAuthException, IOException, ApiException, ParseException, Exception {
        
        // getData returns an empty table when the division has no campaigns. Otherwise it returns
        // one row per result group, in the order the aggregate response lists them. Rows are
        // created only from results, so a campaign absent from the results gets no row.
        HT_SIG_REP_003_Table table = new HT_SIG_REP_003_Table();
        
        // contactListId keeps campaign ids in listing order for the query filter. contactListMap
        // maps each id to its display name.
        List<String> contactListId = new ArrayList<String>();
        Map<String,String> contactListMap = new HashMap();
                
        try {            
            
            // tenant is passed as the divisionId filter. One request is made with pageSize=100 and
            // no page number, and no further pages are requested.
            String api = "api/v2/outbound/campaigns?pageSize=100&divisionId=" + tenant;
            JsonArray code = callAPIpurecloudGET(api, token, "entities");
            
            for(JsonElement e1 : checkIfNull(code)) {
                String id = e1.getAsJsonObject().get("id").getAsString();
                String name = e1.getAsJsonObject().get("name").getAsString();
                                
                contactListId.add(id);
                // replace removes every occurrence of the "Sigla - " text, not only a leading one,
                // so "Sigla - Alpha" is stored as "Alpha".
                contactListMap.put(id, name.replace("Sigla - ", ""));
            }
            
            // Returning here avoids posting a query whose or filter would have an empty predicates
            // list.
            if(contactListId.isEmpty()) {
                return new HT_SIG_REP_003_Table();
            }
            
            api = "api/v2/analytics/conversations/aggregates/query";
            // The body groups by outboundCampaignId over today with P1D granularity. It asks for
            // two tTalkComplete range views plus the nOutboundAttempted metric.
            String body = getBody(contactListId);
            JsonArray results = callAPIpurecloudPOST(api, token, body, "results");
            
            for(JsonElement result : checkIfNull(results)) {
                
                // Each result carries its campaign id under group.outboundCampaignId. If that id
                // is not a key of contactListMap, HashMap.get yields null and the row's name stays
                // null.
                String outboundCampaignId = result.getAsJsonObject().getAsJsonObject("group").get("outboundCampaignId").getAsString();
                
                HT_SIG_REP_003_Row row = new HT_SIG_REP_003_Row();
                
                row.setId(outboundCampaignId);
                row.setName(contactListMap.get(outboundCampaignId));
                
                JsonArray datas = result.getAsJsonObject().getAsJsonArray("data");
                
                for(JsonElement data : checkIfNull(datas)) {

                    // An exception while reading one data entry is caught and discarded. The row
                    // keeps whatever counts were set before the failure, and the loop moves on to
                    // the next entry.
                    try {
                        JsonArray views = data.getAsJsonObject().getAsJsonArray("views");

                        for(JsonElement view : checkIfNull(views)) {

                            String name = view.getAsJsonObject().get("name").getAsString();
                            JsonObject stats = view.getAsJsonObject().getAsJsonObject("stats");

                            // Views are matched by the exact names written in getBody. A name that
                            // differs between the two places leaves its counter at the int default
                            // of 0.
                            switch(name) {
                                case "Conv. under 15 sec":
                                    row.setChInConvUnder15(stats.getAsJsonObject().get("count").getAsInt());
                                    break;
                                case "Conv. over 15 sec":
                                    row.setChInConvOver15(stats.getAsJsonObject().get("count").getAsInt());
                                    break;
                            }

                        }
                    
                        JsonArray metrics = data.getAsJsonObject().getAsJsonArray("metrics");
                    
                        for(JsonElement metricElem : checkIfNull(metrics)) {
                        
                            String metric = metricElem.getAsJsonObject().get("metric").getAsString();
                            JsonObject stats = metricElem.getAsJsonObject().getAsJsonObject("stats");
                        
                            switch(metric) {
                                // Only nOutboundAttempted is read, and its count becomes
                                // totTentativi. Setters overwrite rather than add, so when a
                                // result holds several data entries the last entry's values
                                // remain.
                                case "nOutboundAttempted": row.setTotTentativi(stats.getAsJsonObject().get("count").getAsInt()); break;
                            }
                        
                        }
                    } catch (Exception e) { }
                                        
                }

                table.add(row);

            }            
            
        } catch (JsonSyntaxException | IOException | org.apache.http.ParseException e) {
            // JSON syntax, I/O and HTTP parse errors are printed to stderr and rethrown. The plain
            // Exception raised for a non-200 status passes through without being printed.
            System.err.println(e.getMessage());
            throw e;
        }

        return table;
    }
    
    /**
     * Turns a missing array into an empty one, so the for-each loops over optional JSON arrays
     * simply run zero times.
     */
    private JsonArray checkIfNull(JsonArray arr) {
        if(arr == null) {
            return new JsonArray();
        }
        else {
            return arr;
        }
    }
    
    /**
     * Each call builds its own HTTP client, and try-with-resources closes it. Only status 200 is
     * accepted: the body is decoded as UTF-8, parsed into a JsonObject, and the array under elem
     * is returned, or an empty array when that key is absent. Any other status raises a plain
     * Exception whose message carries the code.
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
            if(result == null) {
                return new JsonArray();
            }
            return result;
        } else {
            throw new Exception(RT_BT_REP_002.class.getName() + " - API Exception callAPIpurecloudGET status code " + execute.getStatusLine().getStatusCode());
        }
        
        }
    }
    
    /**
     * Same contract as the GET helper. In addition, body is sent as the request entity, with the
     * JSON content type and bearer token added as headers.
     */
    private JsonArray callAPIpurecloudPOST(String url, String token, String body, String elem) throws IOException, Exception {
        
        JsonArray result = new JsonArray();
        
        String urlBase = "https://api.mypurecloud.de/";
        
        try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
        HttpPost request = new HttpPost( urlBase + url);
        
        request.addHeader("Content-Type", "application/json");
        request.addHeader("Authorization", "Bearer " + token);
        request.setEntity(new StringEntity(body));
        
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
            throw new Exception(RT_BT_REP_002.class.getName() + " - API Exception callAPIpurecloudPOST status code " + execute.getStatusLine().getStatusCode());
        }
        
        }
    }
    
    /**
     * Writes one matches predicate per campaign id and separates them with commas, with none after
     * the last one. For ids A and B the list reads {…A…} , {…B…}. Ids are inserted as raw text
     * inside quotes, so they must not contain quote characters.
     */
    private String getBody(List<String> campaignId) {
        String predicates = "";
        
        for(int i = 0; i < campaignId.size(); i++) {
            predicates += 
                "{" + 
                "   \"type\": \"dimension\"," +
                "   \"dimension\": \"outboundCampaignId\"," +
                "   \"operator\": \"matches\"," + 
                "   \"value\": \"" + campaignId.get(i) + "\"" +
                "   } ";

            if(campaignId.size() > 1 && i != campaignId.size()-1) {
                predicates += ", ";
            }            
        }
        
        // The first view counts conversations whose tTalkComplete is from 0 up to, but not
        // including, 15000 ms. The second counts those at 15000 ms or more, so each completed talk
        // falls into exactly one of the two.
        String body = 
                "{ \"interval\": \"" + getFormattedInterval() + "\"," + 
                " \"granularity\": \"P1D\"," +
                " \"groupBy\": [ " + 
                " \"outboundCampaignId\"" + 
                " ]," + 
                " \"filter\": { " + 
                " \"type\": \"or\"," +
                "  \"predicates\": [" + predicates +
                "  ]" +
                " }," + 
                " \"views\": [" +
                "  {" + 
                "   \"name\": \"Conv. under 15 sec\"," +
                "   \"target\": \"tTalkComplete\"," +
                "   \"function\": \"rangeBound\"," +
                "   \"range\": {" + 
                "    \"gte\": \"0\"," + 
                "    \"lt\": \"15000\"" +
                "   }" +
                "  }," +
                "  {" + 
                "   \"name\": \"Conv. over 15 sec\"," + 
                "   \"target\": \"tTalkComplete\"," +
                "   \"function\": \"rangeBound\"," +
                "   \"range\": {" + 
                "    \"gte\": \"15000\"" + 
                "   }" +
                "  }" + 
                " ], \"metrics\": [" + 
                "  \"nOutboundAttempted\"" + 
                " ]" + 
                "}";
        
        return body; 
    }
    
    /**
     * Takes the start and end of the current day, shifts both back by the same
     * Utils.getTimeZoneDiff() hours, and joins them with a slash. The formatter uses the JVM
     * default time zone and prints Z as a literal character.
     */
    public String getFormattedInterval() {
        String formattedInterval = null;
       
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        
        // Inizio della giornata corrente, spostato della differenza di fuso orario
        DateTime startDate = IntervalBoundariesStatica.getStartOfDay(new DateTime()).minusHours(Utils.getTimeZoneDiff());
        // Fine della giornata corrente, spostata della differenza di fuso orario
        DateTime endDate = IntervalBoundariesStatica.getEndOfDay(new DateTime()).minusHours(Utils.getTimeZoneDiff());
        
        formattedInterval = sdf.format(new Date(startDate.getMillis())).concat("/".concat(sdf.format(new Date(endDate.getMillis()))));
        
        return formattedInterval;
    }
    
}
