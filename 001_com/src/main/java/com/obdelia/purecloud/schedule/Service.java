/*
 * Collects, for each scheduling service, the queue and skill choices stored as literal collections
 * inside a flow's configuration. getDatas lists IVRs and keeps those whose upper-cased name
 * contains "SCHEDULAZIONI 4PROODOS". It follows each one's open-hours flow and searches the flow's
 * latest configuration for the sequence item and the action that are both named stringCheck. Their
 * variables yield queue and skill maps, and a Service_Row is added only when at least one queue
 * was found. All HTTP reads go through the private callAPIpurecloudGET, and a failure on one IVR
 * or one sequence item is printed and skipped.
 */
package com.obdelia.purecloud.schedule;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

public class Service {

    private final String URLBASE = "https://api.mypurecloud.ie/";
    /**
     * Exact name that both the flow sequence item and the action inside it must carry. The
     * comparison is case-sensitive.
     */
    private final String stringCheck = "PASSAGGIO PARAMETRI 4PROODOS SCHEDULAZIONI";

    public Service() {
               
    }
        
    /**
     * Reads only the first page of up to 100 IVRs. The first GET sits outside any try block, so
     * its failure propagates, while each later failure affects only the IVR or sequence item it
     * belongs to.
     */
    public Service_Table getDatas(String token) throws Exception {  
        Service_Table result = new Service_Table();
        String api;
        String id;
        String name;
        String text;
        String val;
        Map<String, String> queueMap;
        Map<String, String> skillMap;
        Service_Row row;                       
        // get service ids

        api = URLBASE + "api/v2/architect/ivrs?pageSize=100";
        JsonObject jo = callAPIpurecloudGET(api, token);
        JsonArray entities = jo.getAsJsonArray("entities");

        for (JsonElement entitie : checkIfNull(entities)) {
            try {
               name = entitie.getAsJsonObject().get("name").getAsString();
               // The match is case-insensitive because the IVR name is upper-cased first. The flow
               // name read next then replaces name for the row.
               if (name.toUpperCase().contains("SCHEDULAZIONI 4PROODOS")) {
                    // get service data
                    id = entitie.getAsJsonObject().getAsJsonObject("openHoursFlow").get("id").getAsString();
                    name = entitie.getAsJsonObject().getAsJsonObject("openHoursFlow").get("name").getAsString();

                    row = new Service_Row();
                    row.setServiceId(id);
                    row.setServiceName(name);
               
                    queueMap = new HashMap<>();
                    skillMap = new HashMap<>();
                    
                    // Makes one extra GET per matching IVR. If that GET fails, the outer catch
                    // drops this IVR entirely.
                    api = URLBASE + "api/v2/flows/" + id + "/latestconfiguration?deleted=false";
                    jo = callAPIpurecloudGET(api, token);
                    JsonArray flowSequenceItemList = jo.getAsJsonArray("flowSequenceItemList");

                    // An exception anywhere inside one sequence item stops the rest of that item,
                    // but entries already put into the maps stay.
                    for (JsonElement elem : checkIfNull(flowSequenceItemList)) {
                        try {
                            name = elem.getAsJsonObject().get("name").getAsString();                     
                                                        
                            if (name.equals(this.stringCheck)) {
                                JsonArray actionList = elem.getAsJsonObject().getAsJsonArray("actionList");
                                
                                for (JsonElement action : checkIfNull(actionList)) {
                                    name = action.getAsJsonObject().get("name").getAsString();
                                    
                                    if (name.equals(this.stringCheck)) {
                                        JsonArray variables = action.getAsJsonObject().getAsJsonArray("variables");

                                        for (JsonElement variable : checkIfNull(variables)) {
                                            // Each variable must have expression.config.lit with a
                                            // type and items. A variable missing this path throws
                                            // and ends processing of its sequence item.
                                            String type = variable.getAsJsonObject().getAsJsonObject("expression").getAsJsonObject("config").getAsJsonObject("lit").get("type").getAsString();
                                            
                                            JsonArray items = variable.getAsJsonObject().getAsJsonObject("expression").getAsJsonObject("config").getAsJsonObject("lit").getAsJsonArray("items");
                                           
                                            for (JsonElement item : checkIfNull(items)) {
                                                text = item.getAsJsonObject().getAsJsonObject("config").getAsJsonObject("lit").get("text").getAsString();
                                                val = item.getAsJsonObject().getAsJsonObject("config").getAsJsonObject("lit").get("val").getAsString();

                                                // The variable name is read once per item, but it is
                                                // the same for all items of one variable.
                                                String nameSkill = variable.getAsJsonObject().getAsJsonObject("variable").getAsJsonObject("config").getAsJsonObject("ref").get("text").getAsString();
                                                
                                                nameSkill = nameSkill.replace("_\u00e7", "");

                                                // que_coll variables other than Flow.Elenco_Code
                                                // fill queueMap, skl_coll variables fill skillMap
                                                // (Flow.Elenco_Code included), and other types are
                                                // ignored. For example, ref Flow.Sales with val q1
                                                // and text Sales Queue stores Flow.Sales@q1 →
                                                // Flow.Sales@Sales Queue. A repeated key keeps the
                                                // later text.
                                                if (!nameSkill.equals("Flow.Elenco_Code") && type.equals("que_coll")) {
                                                    queueMap.put(nameSkill + "@" + val, nameSkill + "@" + text);                                                    
                                                } else if (type.equals("skl_coll")) {
                                                   skillMap.put(nameSkill+ "@" + val, nameSkill+ "@" +text);
                                                } 
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            System.err.println(e.toString());
                        }   
                    }

                    // A service with skills but no queues is left out of the result.
                    if (!queueMap.isEmpty()) {
                        row.setQueueMap(queueMap);
                        row.setSkillMap(skillMap);
                        result.add(row);
                    }
                }
            } catch (Exception e) {
                System.err.println(e.toString());
            }
        }
        return result;
    }

    private JsonArray checkIfNull(JsonArray arr) {
        if (arr == null) {
            return new JsonArray();
        } else {
            return arr;
        }
    }

    private JsonObject callAPIpurecloudGET(String url, String token) throws IOException, Exception {
        JsonObject result = new JsonObject();
        try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
        HttpGet request = new HttpGet(url);
        request.setHeader("Content-Type", "application/json");
        request.setHeader("Authorization", "Bearer " + token);
        HttpResponse execute = client.execute(request);
        if (execute.getStatusLine().getStatusCode() == 200) {
            String responseStr = EntityUtils.toString(execute.getEntity(), Consts.UTF_8);
            result = new Gson().fromJson(responseStr, JsonObject.class);
            if (result == null) {
                return new JsonObject();
            } else {
                return result;
            }
        } else {
            throw new Exception("API Exception callAPIpurecloudGET status code " + execute.getStatusLine().getStatusCode());
        }
        }
    }
}
