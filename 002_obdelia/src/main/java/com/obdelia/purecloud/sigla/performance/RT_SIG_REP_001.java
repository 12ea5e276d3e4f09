/*
 * Produces a real-time report with one row per agent returned by SIG_UsersInfo, filled in three
 * passes over live API data: current routing and presence status, presence time totals since the
 * start of the day, and voice contact-center conversation figures for the same interval. Presence
 * definitions are loaded first, because the status pass turns each user's presence id into its
 * en_US label. The rows in table are the shared state: each pass locates a row by agent id and
 * sets only its own fields. An agent with no matching data keeps whatever its row held before that
 * pass.
 */
package com.obdelia.purecloud.sigla.performance;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obdelia.purecloud.client.IntervalBoundariesStatica;
import com.obdelia.purecloud.client.Utils;
import com.obdelia.purecloud.monetica.performance.RT_MON_REP_001_Table;

import java.io.IOException;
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

public class RT_SIG_REP_001 {
    
    public RT_SIG_REP_001_Table getData(String token) throws Exception {
        
        // agentsId scopes both aggregate queries and decides which users the status pass handles.
        // Rows are created here in the order SIG_UsersInfo returns the users.
        List<String> agentsId = new ArrayList<String>();    
        Map<String,String> agents = new HashMap();
        
        RT_SIG_REP_001_Table table = new RT_SIG_REP_001_Table();        
        
        SIG_UsersInfo usersInfo = new SIG_UsersInfo();
        SIG_UsersInfo_Table users = usersInfo.getData(token);
        
        for (SIG_UsersInfo_Row user : users) {
            RT_SIG_REP_001_Row row = new RT_SIG_REP_001_Row();
            
            agentsId.add(user.getId());
            agents.put(user.getId(), user.getAgentName());
            
            row.setAgentId(user.getId());
            row.setAgente(user.getAgentName());
            
            table.add(row);
        }
        
        // With no agents, the method returns an empty table and makes no further requests, so no
        // query body is built with an empty or filter.
        if(agentsId.isEmpty()) {
            return new RT_SIG_REP_001_Table();
        }
        
        // statusList2 maps each presence definition id to its en_US label. Entries with an empty
        // id or label are skipped, and a repeated id keeps the last label seen.
        Map<String,String> statusList2 = new HashMap();
        
        RT_MON_REP_001_Table table2 = new RT_MON_REP_001_Table();
        String api2 = "api/v2/presencedefinitions";
        JsonArray entities2 = callAPIpurecloudGET(api2, token, "entities");
        for(JsonElement e1 : checkIfNull(entities2)) {
            String id = e1.getAsJsonObject().get("id").getAsString();
            String name = e1.getAsJsonObject().get("languageLabels").getAsJsonObject().get("en_US").getAsString();
            
            if(!id.isEmpty() && !name.isEmpty()) {
                statusList2.put(id, name);
            }
        }
        
        // STEP 1 - Prendo lo status
        String api1 = "api/v2/users?pageSize=10000&expand=routingStatus%2C%20presence%2C%20skills";
        // Pages of pageSize=10000 that expand routing status and presence. Users not in
        // agentsId are skipped.
        JsonArray entities1 = new JsonArray();
        // Pages are fetched from 1 upward until one comes back empty, so entities1 ends up holding
        // every user the endpoint returns. An absent entities key also yields an empty array and
        // stops the loop. A non-200 status throws out of getData.
        for (int userPage = 1; ; userPage++) {
            JsonArray usersPage = callAPIpurecloudGET(api1 + "&pageNumber=" + userPage, token, "entities");
            if (usersPage == null || usersPage.size() == 0) break;
            entities1.addAll(usersPage);
        }

        for(JsonElement e1 : checkIfNull(entities1)) {                                  
            
            // Any exception for one user is swallowed and leaves that agent's status and substatus
            // unchanged. Examples are a missing routingStatus, or a presence id absent from
            // statusList2, whose null label makes equals throw.
            try {
                String userId = e1.getAsJsonObject().get("id").getAsString();

                if(agentsId.contains(userId)) {
                    // These defaults stay when no branch below applies, for example routing status
                    // IDLE with a presence label other than On Queue.
                    String stato = "Offline";
                    String sottostato = "OFF_QUEUE";
                    String status = e1.getAsJsonObject().get("routingStatus").getAsJsonObject().get("status").getAsString();
                    String presenceDefinitionId = e1.getAsJsonObject().get("presence").getAsJsonObject().get("presenceDefinition").getAsJsonObject().get("id").getAsString();

                    // With routing status OFF_QUEUE and a label such as Offline or Break, status
                    // becomes OFF_QUEUE and substatus becomes the label. With routing status IDLE
                    // and the label On Queue, status becomes On Queue and substatus becomes IDLE.
                    if(status.equals("OFF_QUEUE") && statusList2.get(presenceDefinitionId).equals("Offline")) {
                        stato = status;
                        sottostato = statusList2.get(presenceDefinitionId);
                    } else if(status.equals("OFF_QUEUE") && !statusList2.get(presenceDefinitionId).equals("Offline")) {
                        stato = status;
                        sottostato = statusList2.get(presenceDefinitionId);
                    } else if(!status.equals("OFF_QUEUE") && statusList2.get(presenceDefinitionId).equals("On Queue")) {
                        stato = statusList2.get(presenceDefinitionId);
                        sottostato = status;
                    }

                    // This loop has no break, so every row carrying this agent id is updated.
                    for(RT_SIG_REP_001_Row elem : table) {
                        if(elem.getAgentId().equals(userId)) {
                            elem.setStatus(stato);
                            elem.setSubstatus(sottostato);
                        }
                    }                                    
                }
            } catch (Exception e) { }            
        }
        
        // STEP 3 - Singolo agente
        
        int totLogin = 0;
        int totCoda = 0;
        int totFuoriCoda = 0;
        
        int totConv = 0;
        int avgConv = 0;

        int chRic = 0;
        int chGes = 0;
        
        // Conteggio tempi e numero in base ad ogni singolo utente
        String api3 = "api/v2/analytics/users/aggregates/query";
        // Queries today's tSystemPresence time for every listed agent, grouped by userId.
        String body = getBodyAPI3(agentsId);
        
        JsonArray res3 = callAPIpurecloudPOST(api3, token, body, "results");
        
        for(JsonElement e3 : checkIfNull(res3)) {
            
            // The counters are reset for each result so that one agent's sums do not carry into
            // the next.
            totLogin = 0;
            totCoda = 0;
            totFuoriCoda = 0;
            
            String agentId = e3.getAsJsonObject().get("group").getAsJsonObject().get("userId").getAsString();
            
            JsonArray datas = e3.getAsJsonObject().getAsJsonArray("data");
            for(JsonElement data : checkIfNull(datas)) {
                
                JsonArray metrics = data.getAsJsonObject().getAsJsonArray("metrics");
                for(JsonElement metric : checkIfNull(metrics)) {
                    
                    if(metric.getAsJsonObject().get("metric").getAsString().equals("tSystemPresence")) {
                        
                        // Example: qualifiers ON_QUEUE 3600000, BREAK 600000 and OFFLINE 9000000
                        // give totLogin 4200000, totCoda 3600000 and totFuoriCoda 600000. Login
                        // time therefore equals queue time plus off-queue time.
                        String qualifier = metric.getAsJsonObject().get("qualifier").getAsString();
                        
                        // Tempo totale escluso quello in Offline --> Tempo.Login
                        if(!qualifier.equals("OFFLINE")) {
                            // The long sum is added to the running total and the result is
                            // narrowed to int.
                            totLogin = (int) (totLogin + metric.getAsJsonObject().get("stats").getAsJsonObject().get("sum").getAsLong());
                        }
                        
                        if(qualifier.equals("ON_QUEUE")) {
                            totCoda = (int) (totCoda + metric.getAsJsonObject().get("stats").getAsJsonObject().get("sum").getAsLong());
                        }
                         
                        if(!qualifier.equals("ON_QUEUE") && !qualifier.equals("OFFLINE")) {
                            totFuoriCoda = (int) (totFuoriCoda + metric.getAsJsonObject().get("stats").getAsJsonObject().get("sum").getAsLong());
                        }                        
                        
                    }
                    
                }
            }
            
            // Only the first row with this agent id is updated. Dividing by 1000 truncates
            // milliseconds to whole seconds, so 4200000 becomes 4200.
            for(int i = 0; i < table.size(); i++) {
                if(table.get(i).getAgentId().equals(agentId)) {
                    table.get(i).setTotLogin(totLogin / 1000);
                    table.get(i).setTotCoda(totCoda / 1000);
                    table.get(i).setTotFuoriCoda(totFuoriCoda / 1000);
                    break;
                }
            }           
            
        }
        
        // Conteggio tempi e numero in base ad ogni singolo utente
        String api4 = "api/v2/analytics/conversations/aggregates/query";
        // Same agents, but restricted to voice contact-center conversations and asking for tAlert
        // and tTalkComplete.
        body = getBodyAPI4(agentsId);
        
        JsonArray res4 = callAPIpurecloudPOST(api4, token, body, "results");
        
        for(JsonElement e4 : checkIfNull(res4)) {
            
            // All four figures restart at zero for each agent result.
            totConv = 0;
            avgConv = 0;
            chRic = 0;
            chGes = 0;
            
            String agentId = e4.getAsJsonObject().get("group").getAsJsonObject().get("userId").getAsString();
            
            JsonArray datas = e4.getAsJsonObject().getAsJsonArray("data");
            for(JsonElement data : checkIfNull(datas)) {
                
                JsonArray metrics = data.getAsJsonObject().getAsJsonArray("metrics");
                for(JsonElement metric : checkIfNull(metrics)) {
                    
                    String name = metric.getAsJsonObject().get("metric").getAsString();
                    
                    switch(name) {
                        // sum feeds total talk time, count feeds handled calls, and sum/count is
                        // an integer per-entry average added to avgConv. For example, sum 300000
                        // with count 4 adds 75000, which is stored as 75 seconds.
                        case "tTalkComplete":
                            long sum = metric.getAsJsonObject().get("stats").getAsJsonObject().get("sum").getAsLong();
                            long count = metric.getAsJsonObject().get("stats").getAsJsonObject().get("count").getAsLong();

                            totConv = (int) (totConv + sum); // tempo totale di conversazione
                            avgConv = (int) (avgConv + (sum / count)); // tempo medio di conversazione
                            chGes = (int) (chGes + count); // chiamate gestite
                            break;
                                
                        // Each tAlert count is added to the calls the agent received.
                        case "tAlert":
                            chRic = (int) (chRic + metric.getAsJsonObject().get("stats").getAsJsonObject().get("count").getAsLong()); // chiamate ricevute
                            break;
                    }
                    
                }
            }
            
            // Only the first matching row is updated. The two times go from milliseconds to whole
            // seconds, while the two call counts are stored unchanged.
            for(int i = 0; i < table.size(); i++) {
                if(table.get(i).getAgentId().equals(agentId)) {
                    table.get(i).setTmpTotConv(totConv / 1000);
                    table.get(i).setTmpMedioConv(avgConv / 1000);
                    table.get(i).setChRicevute(chRic);
                    table.get(i).setChGestite(chGes);
                    break;
                }
            }
        }
        
        return table;
    }
    
    /**
     * Turns a missing array into an empty one, so the loops over optional JSON arrays run zero
     * times instead of failing.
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
     * Opens and closes a fresh HTTP client per call. On status 200 the UTF-8 body is parsed and
     * the array under elem is returned, or an empty one if the key is absent. Any other status
     * raises an Exception that names this class and the code.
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
            throw new Exception(RT_SIG_REP_001.class.getName() + " - API Exception callAPIpurecloudGET status code " + execute.getStatusLine().getStatusCode());
        }
        
        }
    }
    
    /**
     * Works like the GET helper, but sends body as the request entity with JSON content type and
     * bearer token headers.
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
            throw new Exception(RT_SIG_REP_001.class.getName() + " - API Exception callAPIpurecloudPOST status code " + execute.getStatusLine().getStatusCode());
        }
        
        }
    }

    /**
     * Builds the user-aggregate query: an or filter with one comma-separated userId matches
     * predicate per agent, grouped by userId and asking only for tSystemPresence. No granularity
     * is set.
     */
    private String getBodyAPI3(List<String> usersId) {
        
        String predicates = "";
        
        for(int i = 0; i < usersId.size(); i++) {
            predicates += 
                "{" + 
                "   \"type\": \"dimension\"," +
                "   \"dimension\": \"userId\"," +
                "   \"operator\": \"matches\"," + 
                "   \"value\": \"" + usersId.get(i) + "\"" +
                "   } ";

            if(usersId.size() > 1 && i != usersId.size()-1) {
                predicates += ", ";
            }            
        }
        
        String body = 
                "{ \"interval\": \"" + getFormattedInterval() + "\"," + 
                "  \"groupBy\": [" + 
                "       \"userId\"" + 
                "   ]," + 
                "  \"filter\": {" + 
                "       \"type\": \"or\"," +
                "       \"predicates\": [ " + predicates +
                "      ]" +
                "  }," + 
                "  \"metrics\": [" + 
                "       \"tSystemPresence\"" + 
                "  ] }";
        
        return body;
        
    }
    
    /**
     * The filter is an and of the or-list of userId predicates with the interactionType
     * contactCenter and mediaType voice predicates. Only voice contact-center conversations of the
     * listed agents are counted.
     */
    private String getBodyAPI4(List<String> usersId) {
        
        String predicates = "";
        
        for(int i = 0; i < usersId.size(); i++) {
            predicates += 
                "{" + 
                "   \"type\": \"dimension\"," +
                "   \"dimension\": \"userId\"," +
                "   \"operator\": \"matches\"," + 
                "   \"value\": \"" + usersId.get(i) + "\"" +
                "   } ";

            if(usersId.size() > 1 && i != usersId.size()-1) {
                predicates += ", ";
            }            
        }
        
        String body = 
                "{ " + 
                " \"interval\": \"" + getFormattedInterval() + "\"," +
                "  \"groupBy\": [" + 
                "   \"userId\"" + 
                "  ]," + 
                "  \"filter\": {" + 
                "   \"type\": \"and\"," +
                "   \"clauses\": [" + 
                "    {" + 
                "     \"type\": \"or\"," + 
                "     \"predicates\": [ " + predicates +
                "    ]" +
                "    }" + 
                "   ]," + 
                "   \"predicates\": [" + 
                "    {" + 
                "     \"type\": \"dimension\"," + 
                "     \"dimension\": \"interactionType\"," + 
                "     \"operator\": \"matches\"," + 
                "     \"value\": \"contactCenter\"" + 
                "    }," + 
                "    {" + 
                "     \"type\": \"dimension\"," + 
                "     \"dimension\": \"mediaType\"," + 
                "     \"operator\": \"matches\"," + 
                "     \"value\": \"voice\"" + 
                "    }" + 
                "  ]" + 
                "  }," + 
                "  \"views\": []," + 
                " \"metrics\": [" + 
                "  \"tAlert\"," +
                "  \"tTalkComplete\"" + 
                " ]" + 
                " }";       
        
        
        return body;
        
    }
    
    /**
     * The interval starts at the start of today and ends at the current moment rather than at the
     * end of the day, so each run gives a running total up to now. Both ends are shifted by the
     * same Utils.getTimeZoneDiff() hours and printed with a literal Z.
     */
    private String getFormattedInterval() {
        String formattedInterval = null;
       
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        
        // Inizio della giornata corrente, spostato della differenza di fuso orario
        DateTime startDate = IntervalBoundariesStatica.getStartOfDay(DateTime.now()).minusHours(Utils.getTimeZoneDiff());
        // Utilizzo orario attuale
        DateTime endDate = DateTime.now().minusHours(Utils.getTimeZoneDiff());
        
        formattedInterval = sdf.format(new Date(startDate.getMillis())).concat("/".concat(sdf.format(new Date(endDate.getMillis()))));
        
        return formattedInterval;
    }

}
