/*
 * Reads routing queues, queue members and a user's authorization divisions from a remote REST API,
 * and builds JSON bodies for member changes. Every reader goes through callAPIpurecloudGET, which
 * returns the parsed response or throws on any status other than 200. checkIfNull turns a missing
 * array into an empty one, so the loops simply run zero times. The map-returning readers collect
 * id→name pairs into a HashMap and then copy them, sorted by name, into a LinkedHashMap so
 * iteration follows name order. Malformed entries are printed to standard error and skipped rather
 * than failing the whole call.
 */
package com.obdelia.purecloud.schedule;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

public class QueuesInfo {

    private final String URLBASE = "https://api.mypurecloud.ie/";

    public QueuesInfo() {
               
    }
        
    /**
     * Requests a single page with pageSize=500 and does not follow further pages. Errors from the
     * call are rethrown wrapped, but an entry missing id or name loses only that entry.
     */
    public Map<String, String> getQueues(String token) throws Exception {
        Map<String, String> result = new LinkedHashMap<>();
        Map<String, String> temp = new HashMap<>();
        try {
            String api = URLBASE + "api/v2/routing/queues?pageSize=500";
            JsonObject jo = callAPIpurecloudGET(api, token);
            JsonArray entities = jo.getAsJsonArray("entities");

            for (JsonElement entitie : checkIfNull(entities)) {
                try {
                    String id = entitie.getAsJsonObject().get("id").getAsString();
                    String name = entitie.getAsJsonObject().get("name").getAsString();
                    temp.put(id, name);
                } catch (Exception e) {
                    System.err.println(e.toString());
                }
            }          
                    
        } catch (Exception e) {
            throw new Exception(e);
        }

        // Sorting by name turns {q1=Sales, q2=Billing} into {q2=Billing, q1=Sales}. The sort is
        // stable over the HashMap's iteration, so equal names keep that map's unspecified relative
        // order.
        temp.entrySet().stream()
            .sorted(Map.Entry.<String, String>comparingByValue())            
            .forEachOrdered(x -> result.put(x.getKey(), x.getValue()));         
        return result;
    }

    /**
     * Works the same way as getQueues, but filters by one division id, which is appended to the
     * query as is.
     */
    public Map<String, String> getQueuesByDivisions(String token, String divisionsId) throws Exception {
        Map<String, String> result = new LinkedHashMap<>();
        Map<String, String> temp = new HashMap<>();
        try {
            String api = URLBASE + "api/v2/routing/queues?pageSize=500&divisionId=" + divisionsId;
            JsonObject jo = callAPIpurecloudGET(api, token);
            JsonArray entities = jo.getAsJsonArray("entities");            

            for (JsonElement entitie : checkIfNull(entities)) {
                try {
                    String id = entitie.getAsJsonObject().get("id").getAsString();
                    String name = entitie.getAsJsonObject().get("name").getAsString();
                    temp.put(id, name);
                } catch (Exception e) {
                    System.err.println(e.toString());
                }
            }          
                    
        } catch (Exception e) {
            throw new Exception(e);
        }

        temp.entrySet().stream()
            .sorted(Map.Entry.<String, String>comparingByValue())            
            .forEachOrdered(x -> result.put(x.getKey(), x.getValue()));         
        return result;
    }

    /**
     * Returns the distinct division ids from the user's grants in first-seen order, leaving out
     * the wildcard "*". Unlike the queue readers, it does not wrap an error from the GET.
     */
    public List<String> getDivisionsByUser(String token, String userId) throws Exception {
        List<String> result = new ArrayList<>();
        String api = URLBASE + "api/v2/authorization/subjects/" + userId;
        
        JsonObject jo = callAPIpurecloudGET(api, token);        
        JsonArray grants = jo.getAsJsonArray("grants");         
        for (JsonElement grant : checkIfNull(grants)) {
            try {
                             
                String divisionId = grant.getAsJsonObject().getAsJsonObject("division").getAsJsonObject().get("id").getAsString();
                // This read comes before the id is added, so a grant lacking role.name also throws
                // here and is skipped.
                String roleName = grant.getAsJsonObject().getAsJsonObject("role").getAsJsonObject().get("name").getAsString();
                                                                                
                if (!divisionId.equals("*") && !result.contains(divisionId)) {
                    result.add(divisionId);
                }
            } catch (Exception e) {
                System.err.println(e.toString());
            }
        }
        return result;
    }

    
    /**
     * Reads one page of up to 500 queue members and returns them sorted by name, as getQueues
     * does. The URL is written out in full instead of using URLBASE, and errors from the GET
     * propagate unwrapped.
     */
    public Map<String, String> getUsersByQueueId(String token, String queueId) throws Exception {
        Map<String, String> result = new LinkedHashMap<>();
        Map<String, String> temp = new HashMap<>();

        String api = "https://api.mypurecloud.ie/platform/api/v2/routing/queues/" + queueId + "/members?pageSize=500";

            JsonObject jo = callAPIpurecloudGET(api, token);
            JsonArray entities = jo.getAsJsonArray("entities");
            for (JsonElement entitie : checkIfNull(entities)) {
                try {
                    String id = entitie.getAsJsonObject().get("id").getAsString();
                    String name = entitie.getAsJsonObject().get("name").getAsString();
                    temp.put(id, name);
                } catch (Exception e) {
                    System.err.println(e.toString());
                }
            }
        

        temp.entrySet().stream()
                .sorted(Map.Entry.<String, String>comparingByValue())
                .forEachOrdered(x -> result.put(x.getKey(), x.getValue()));
        
        return result;        
    }

    /**
     * Lets callers loop over an absent JSON array as if it were empty.
     */
    private JsonArray checkIfNull(JsonArray arr) {
        if (arr == null) {
            return new JsonArray();
        } else {
            return arr;
        }
    }

    /**
     * Creates and closes a new client per call. Any status other than 200 throws, with the code in
     * the message. A 200 with an empty body parses to null in Gson and is returned as an empty
     * JsonObject, so callers get null from getAsJsonArray rather than a NullPointerException on
     * the object.
     */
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

    public static int callAPIpurecloudDELETE(String url, String token) throws IOException {
        try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
        HttpDelete request = new HttpDelete(url);
        request.addHeader("Content-Type", "application/json");
        request.addHeader("Authorization", "Bearer " + token);
        HttpResponse execute = client.execute(request);
        return execute.getStatusLine().getStatusCode();
        }
    }

    /**
     * For userId "u1" and version 3 this gives {   "memberIds": ["u1"],   "version": 3}.
     */
    public String getBody(String userId, int version) {
        String result = "{"
                + "   \"memberIds\": [\"" + userId + "\"],"
                + "   \"version\": " + version
                + "}";
        return result;

    }

    /**
     * Builds a JSON array of {id} objects, with a comma after every element except the last. An
     * empty list gives "[]", and [a, b] gives [{   "id": "a"  } , {   "id": "b"  } ].
     */
    private String getBodyRoutingQueues(List<String> usersId) {
        String body = "";
        for (int i = 0; i < usersId.size(); i++) {
            body = body + "{"
                    + "   \"id\": \"" + usersId.get(i) + "\""
                    + "  } ";

            // With one element, i is already the last index, so no comma is added.
            if (usersId.size() > 1 && (i != (usersId.size() - 1))) {
                body += ", ";
            }                  
        }
        return "[" + body + "]";
    }    
}
