/*
 * Lists the joined members of a routing queue, and adds or removes one user across several queues,
 * through a remote REST API. getUsers pages through the members, drops users holding a specific
 * profile skill, prefers the employer's official name for display, and returns the map sorted by
 * name. addQueuesToUser and removeQueuesToUser send one POST per queue with a single-member body
 * and stop at the first status that is neither 200 nor 202. Each HTTP call opens and closes its
 * own client.
 */
package com.obdelia.purecloud.schedule;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.LinkedHashMap;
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

public class UsersByQueue {
    private final String URLBASE = "https://api.mypurecloud.ie/";

    public UsersByQueue() {
               
    }
    
    /**
     * Requests pages of 100 starting at page 1 and keeps incrementing pageNumber while the
     * response carries a nextUri member. Any GET failure ends the whole call. Members are keyed by
     * id, so a member repeated across pages is stored once, with the last name read.
     */
    public Map<String, String> getUsers(String token, String queueId) throws Exception {
        Map<String, String> result = new LinkedHashMap<>();
        String api;
        String id;
        String name;
        int pageNumber = 1;
            do {
                // profileSkills%2CemployerInfo is the URL-encoded list profileSkills,employerInfo.
                api = URLBASE + "api/v2/routing/queues/" + queueId + "/members?joined=true&expand=profileSkills%2CemployerInfo&pageSize=100&pageNumber=" + pageNumber;
                
                JsonObject jo = callAPIpurecloudGET(api, token);
                JsonElement nextUri = jo.getAsJsonObject().get("nextUri");
                JsonArray entities = jo.getAsJsonArray("entities");
                for (JsonElement entitie : checkIfNull(entities)) {
                    try {
                        id = entitie.getAsJsonObject().get("id").getAsString();
                        name = entitie.getAsJsonObject().get("name").getAsString();
                        
                        JsonArray profileSkills = entitie.getAsJsonObject().getAsJsonObject("user").getAsJsonArray("profileSkills");
                        boolean skipUser = false;
                        // Each skill is compared as a plain string against the exclusion marker. A
                        // non-string element throws, and the catch below then skips the member.
                        for (JsonElement profileSkill : checkIfNull(profileSkills)) {
                            if (profileSkill.getAsString().equals("4proodos - No Schedulazioni")) {
                                skipUser = true;
                                break;
                            }
                        }
                        
                        if (!skipUser) {
                            try {
                                // A missing employerInfo or officialName is silently ignored and
                                // the member keeps its name. An empty officialName is ignored too.
                                String officialName = entitie.getAsJsonObject().getAsJsonObject("user").getAsJsonObject("employerInfo").get("officialName").getAsString();
                                if (!officialName.isEmpty()) {
                                    name = officialName;
                                }
                            } catch(Exception e){}
                            
                            result.put(id, name);
                        }
                    } catch (Exception e) {
                        System.err.println(e.toString());
                    }
                }
                // A page that has a nextUri but no entities still advances, so the loop ends only
                // when nextUri is absent.
                if (nextUri != null)
                    pageNumber++;
                else
                    break;
                
                
            } while(true);
        
        // result is in page order, so this re-sorts it by display name into a new LinkedHashMap.
        Map<String, String> sorted = new LinkedHashMap<>();
        result.entrySet().stream()
                .sorted(Map.Entry.<String, String>comparingByValue())
                .forEachOrdered(x -> sorted.put(x.getKey(), x.getValue()));
        
        return sorted;
    }

    /**
     * Returns 200 for an empty list, and otherwise the status of the last request sent, which is
     * the first failing one if any request fails. Queues earlier in the list stay changed when a
     * later one fails. Exceptions are rewrapped with the failing URL.
     */
    public int addQueuesToUser(String token, List<String> queuesId, String userId) throws Exception {        
        int res = 200;
        for(String queueId : queuesId) {
            String api = URLBASE + "platform/api/v2/routing/queues/" + queueId + "/members?delete=false";
            String body = getBodyRoutingQueues(userId);
            try {
                res = callAPIpurecloudPOST(api, token, body);
                if (res != 200 && res != 202) {
                    break;                   
                }
            } catch (Exception e) {
                throw new Exception("UsersByQueue.addQueuesToUser - API: " + api + " ERRORE: " + e.toString());
            }
        }
        return res;
    }

    public int removeQueuesToUser(String token, List<String> queuesId, String userId) throws Exception {        
        int res = 200;
        for(String queueId : queuesId) {
            // Follows the same flow as addQueuesToUser, with delete=true in the query.
            String api = URLBASE + "platform/api/v2/routing/queues/" + queueId + "/members?delete=true";
            String body = getBodyRoutingQueues(userId);
            try {
                res = callAPIpurecloudPOST(api, token, body);
                if (res != 200 && res != 202) {
                    break;                   
                }
            } catch (Exception e) {
                throw new Exception("UsersByQueue.removeQueuesToUser - API: " + api + " ERRORE: " + e.toString());
            }
        }
        return res;
    }


    private JsonArray checkIfNull(JsonArray arr) {
        if (arr == null) {
            return new JsonArray();
        } else {
            return arr;
        }
    }


    public static JsonObject callAPIpurecloudGET(String url, String token) throws IOException, Exception {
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

    /**
     * Returns only the status code and does not read the response body.
     */
    public static int callAPIpurecloudPOST(String url, String token, String body) throws IOException {
        try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
        HttpPost request = new HttpPost(url);
        request.addHeader("Content-Type", "application/json");
        request.addHeader("Authorization", "Bearer " + token);
        request.setEntity(new StringEntity(body, Consts.UTF_8));
        HttpResponse execute = client.execute(request);
        return execute.getStatusLine().getStatusCode();
        }
    }

    /**
     * For "u1" this returns [{   "id": "u1"  }] with a trailing space.
     */
    private String getBodyRoutingQueues(String userId) {
        return "[{   \"id\": \"" + userId + "\"  }] ";
    }    
    
}
