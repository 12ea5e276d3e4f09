/*
 * Reads and changes membership of routing queues through a REST API using bearer-token calls. The
 * two readers request joined members page by page, numbering pages from 1 and stopping at the
 * first page without nextUri. One reader drops members holding a given profile skill and returns
 * the rest sorted by name. The other classifies each member by routing status and presence into
 * UsersStatus codes. The add and remove methods send one POST per queue for a single user and stop
 * at the first status other than 200 or 202.
 */
package com.solrira.purecloud.queueManager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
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

    private final String URLBASE = "https://api.mypurecloud.de";

    /**
     * Requests joined members with their profile skills expanded, drops any member that holds the
     * skill string compared below, and returns the remaining id-to-name pairs sorted by name.
     */
    public Map<String, String> getUsers(String token, String queueId) throws Exception {

        Map<String, String> result = new LinkedHashMap<>();

        int pageNumber = 1;

        while (true) {

            String api = URLBASE + "/api/v2/routing/queues/" + queueId + "/members?joined=true&expand=profileSkills&pageSize=100&pageNumber=" + pageNumber;

            JsonObject jo = callAPIpurecloudGET(api, token);

            // nextUri is read only to decide whether another page exists; the next request is
            // built from pageNumber instead of from this link.
            JsonElement nextUri = jo.getAsJsonObject().get("nextUri");

            JsonArray entities = jo.getAsJsonArray("entities");

            boolean skipUser;

            for (JsonElement entitie : checkIfNull(entities)) {
                try {

                    String id = entitie.getAsJsonObject().get("id").getAsString();
                    String name = entitie.getAsJsonObject().get("name").getAsString();

                    // Reset for each member so that an exclusion found for one member does not
                    // carry over to the next.
                    skipUser = false;

                    // If a member has no "user" object, getAsJsonObject returns null and the
                    // chained call throws. The catch below logs this, and that member is left out.
                    JsonArray profileSkills = entitie.getAsJsonObject().getAsJsonObject("user").getAsJsonArray("profileSkills");

                    for (JsonElement profileSkill : checkIfNull(profileSkills)) {

                        // The comparison is exact and case-sensitive, and one matching skill is
                        // enough to exclude the member. A skill entry that is not a JSON string
                        // throws and drops the member through the catch.
                        if (profileSkill.getAsString().equals("4proodos - No Schedulazioni")) {
                            skipUser = true;
                            break;
                        }
                    }

                    if (!skipUser) {
                        result.put(id, name);
                    }

                } catch (Exception e) {
                    System.err.println(e.toString());
                }
            }
            // The name sort runs once, after the last page, so members from every page are ordered
            // together.
            if (nextUri == null) {
                // re-inserting into the same map keeps its order, so sort into a new one
                Map<String, String> sorted = new LinkedHashMap<>();
                result.entrySet().stream()
                        .sorted(Map.Entry.<String, String>comparingByValue())
                        .forEachOrdered(x -> {
                            String s = sorted.put(x.getKey(), x.getValue());
                        });
                return sorted;
            }
            pageNumber++;
        }
    }

    /**
     * For each queue, posts a one-element id array with delete=false. It returns 200 for an empty
     * queue list, otherwise the last status received. A status other than 200 or 202 stops the
     * loop, so later queues are not attempted. Queues already processed stay changed if a later
     * call fails or throws.
     */
    public int addQueuesToUser(String token, List<String> queuesId, String userId) throws Exception {

        String api;
        String body;
        int res = 200;

        for (String queueId : queuesId) {

            api = URLBASE + "/platform/api/v2/routing/queues/" + queueId + "/members?delete=false";

            body = getBodyRoutingQueues(userId);

            try {

                res = callAPIpurecloudPOST(api, token, body);

                if (res == 200 || res == 202) {

                } else {

                    break;
                }

            } catch (Exception e) {

                // The rethrown message carries the failing URL, which shows which queue in the
                // list was reached.
                throw new Exception("UsersByQueue.addQueuesToUser - API: " + api + " ERRORE: " + e.toString());
            }
        }

        return res;
    }

    /**
     * Mirrors addQueuesToUser with delete=true, including the early stop on the first status other
     * than 200 or 202 and the return of 200 for an empty list.
     */
    public int removeQueuesToUser(String token, List<String> queuesId, String userId) throws Exception {

        String api;
        String body;
        int res = 200;

        for (String queueId : queuesId) {

            api = URLBASE + "/platform/api/v2/routing/queues/" + queueId + "/members?delete=true";

            body = getBodyRoutingQueues(userId);

            try {

                res = callAPIpurecloudPOST(api, token, body);

                if (res == 200 || res == 202) {

                } else {

                    break;
                }

            } catch (Exception e) {

                throw new Exception("UsersByQueue.removeQueuesToUser - API: " + api + " ERRORE: " + e.toString());
            }
        }

        return res;
    }

    /**
     * Requests joined members with routing status and presence expanded, and builds UsersStatus
     * entries using the codes in the block comment below. The two checks are independent. A member
     * whose presence is "On Queue" and whose status is OFF_QUEUE passes both checks and is added
     * twice, with codes 0 and 3. A member matching neither check is left out.
     */
    public List<UsersStatus> getUsersOnQueue(String token, String queueId) throws Exception {

        List<UsersStatus> result = new ArrayList<>();

        int pageNumber = 1;

        while (true) {

            String api = URLBASE + "/api/v2/routing/queues/" + queueId + "/members?joined=true&expand=routingStatus,presence&pageSize=100&pageNumber=" + pageNumber;

            JsonObject jo = callAPIpurecloudGET(api, token);

            JsonElement nextUri = jo.getAsJsonObject().get("nextUri");

            JsonArray entities = jo.getAsJsonArray("entities");

            for (JsonElement entitie : checkIfNull(entities)) {
                try {

                    String id = entitie.getAsJsonObject().get("id").getAsString();
                    String name = entitie.getAsJsonObject().get("name").getAsString();
                    // A missing user, presence, presenceDefinition or routingStatus object throws
                    // here, and the catch skips that member.
                    String systemPresence = entitie.getAsJsonObject().getAsJsonObject("user").getAsJsonObject("presence").getAsJsonObject("presenceDefinition").get("systemPresence").getAsString();
                    String status = entitie.getAsJsonObject().getAsJsonObject("user").getAsJsonObject("routingStatus").get("status").getAsString();

                /*
                    status:
                    0: On Queue, other routing status
                    1: On Queue, INTERACTING
                    2: On Queue, IDLE
                    3: OFF_QUEUE, not Offline

                    systemPresence (only for status 3):
                    Available	        1
                    Away	            2
                    Busy	            3
                    Meal	            4
                    Training	        5
                    Meeting	            6
                    Break	            7
                 */
                    if (systemPresence.equalsIgnoreCase("On Queue")) {

                        UsersStatus element = new UsersStatus(id, name, 0);

                        switch (status) {
                            case "INTERACTING":
                                element = new UsersStatus(id, name, 1);
                                break;
                            case "IDLE":
                                element = new UsersStatus(id, name, 2);
                                break;
                            default:

                                break;
                        }

                        result.add(element);
                    }

                    // These comparisons are case-sensitive. For example, OFF_QUEUE with "Busy"
                    // gives code 3 and presence 3. A presence outside the seven listed values
                    // still adds code 3, without calling setSystemPresence.
                    if (status.equals("OFF_QUEUE") && !systemPresence.equals("Offline")) {
                        //add this element

                        UsersStatus element = new UsersStatus(id, name, 3);

                        switch (systemPresence) {
                            case "Available":
                                element.setSystemPresence(1);
                                break;
                            case "Away":
                                element.setSystemPresence(2);
                                break;
                            case "Busy":
                                element.setSystemPresence(3);
                                break;
                            case "Meal":
                                element.setSystemPresence(4);
                                break;
                            case "Training":
                                element.setSystemPresence(5);
                                break;
                            case "Meeting":
                                element.setSystemPresence(6);
                                break;
                            case "Break":
                                element.setSystemPresence(7);
                                break;
                            default:
                                break;
                        }

                        result.add(element);
                    }

                } catch (Exception e) {
                    System.err.println(e.toString());
                }

            }

            // The list keeps page order and API order; unlike getUsers, it is not sorted.
            if (nextUri == null) {
                return result;
            }

            pageNumber++;
        }
    }

    private JsonArray checkIfNull(JsonArray arr) {
        if (arr == null) {
            return new JsonArray();
        } else {
            return arr;
        }
    }

    /**
     * Same behavior as QueuesInfo.callAPIpurecloudGET: a non-200 status throws, and an empty body
     * yields an empty JsonObject.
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

            } else {
                throw new Exception("API Exception callAPIpurecloudGET status code " + execute.getStatusLine().getStatusCode());
            }
        }

        if (result == null) {
            return new JsonObject();
        }

        return result;
    }

    /**
     * Returns the server's status unchanged; the callers decide which codes count as success.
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
     * Wraps one id in a JSON array; for example, "u1" gives [{   "id": "u1"  }] with a trailing
     * space.
     */
    private String getBodyRoutingQueues(String userId) {

        return "[{   \"id\": \"" + userId + "\"  }] ";
    }
}
