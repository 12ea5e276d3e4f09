/*
 * Reads queue membership from a REST routing API with bearer-token GET calls and returns it either
 * as a name-sorted id-to-name map or as a flat list of per-queue member records. Both readers
 * follow each response's relative nextUri link, page by page, through callAPIpurecloudGET. That
 * method turns any status other than 200 into an exception, so one failed page aborts the whole
 * read. Members whose id or name cannot be read are logged to stderr and skipped, and the rest of
 * the page is kept. Static POST and DELETE helpers return the raw status code and leave its
 * meaning to the caller.
 */
package com.solrira.purecloud.queueManager;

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

    /**
     * Prefixed to each relative nextUri value so that later page requests are absolute URLs.
     */
    private final String URLBASE = "https://api.mypurecloud.de";

    /**
     * Collects id-to-name pairs from every page into an unordered HashMap, then copies them in
     * ascending name order into a LinkedHashMap, whose iteration keeps that order. An id seen on
     * two pages keeps the name from the later page.
     */
    public Map<String, String> getUsersByQueueId(String token, String queueId) throws Exception {

        Map<String, String> result = new LinkedHashMap<>();
        Map<String, String> temp = new HashMap<>();

        String api = URLBASE + "/platform/api/v2/routing/queues/" + queueId + "/members?pageSize=100";
        boolean interrupt = false;


        while (!interrupt) {


            JsonObject tempRes = callAPIpurecloudGET(api, token);
            JsonArray entities = tempRes.getAsJsonArray("entities");

            // A page without an "entities" array is treated as empty instead of failing on
            // iteration.
            for (JsonElement entitie : checkIfNull(entities)) {
                try {

                    String id = entitie.getAsJsonObject().get("id").getAsString();
                    String name = entitie.getAsJsonObject().get("name").getAsString();

                    temp.put(id, name);

                } catch (Exception e) {
                    System.err.println(e.toString());
                }
            }

            // Paging stops only when the response has no nextUri field; otherwise its path is
            // appended to URLBASE for the next request.
            JsonElement nextUri = tempRes.get("nextUri");
            if (nextUri == null) {

                interrupt = true;
            } else {
                api = URLBASE + nextUri.getAsString();
            }
        }

        // The sort is stable, so members sharing a name keep the HashMap's unspecified relative
        // order.
        temp.entrySet().stream()
                .sorted(Map.Entry.<String, String>comparingByValue())
                .forEachOrdered(x -> {
                    String s = result.put(x.getKey(), x.getValue());
                });

        return result;
    }

    /**
     * Returns one UsersBullseye per member per queue, ordered by queue and then by page, so a
     * member of two queues appears twice. Any failure, such as a non-200 page, is wrapped in a new
     * Exception with the original as its cause, and no partial list is returned.
     */
    public List<UsersBullseye> getBullseyesUsersByQueues(String token, List<String> queuesId) throws Exception {

        List<UsersBullseye> result = new ArrayList<>();

        try {

            String api;
            for (String queueId : queuesId) {
                api = "https://api.mypurecloud.de/api/v2/routing/queues/" + queueId + "/members?pageSize=100";

                while (true) {

                    JsonObject apiResult = callAPIpurecloudGET(api, token);
                    JsonArray entities = apiResult.getAsJsonArray("entities");

                    for (JsonElement entitie : checkIfNull(entities)) {
                        try {

                            String id = entitie.getAsJsonObject().get("id").getAsString();
                            String name = entitie.getAsJsonObject().get("name").getAsString();

                            // A member without a ringNumber field gets 0; for example,
                            // {"id":"a","name":"B"} becomes ring 0, and ringNumber 2 becomes ring
                            // 2.
                            JsonElement ringNumber = entitie.getAsJsonObject().get("ringNumber");
                            int ringNumberVal = 0;
                            if (ringNumber != null) {
                                ringNumberVal = ringNumber.getAsInt();
                            }
                            result.add(new UsersBullseye(queueId, id, name, ringNumberVal));
                        } catch (Exception e) {
                            System.err.println(e.toString());
                        }
                    }

                    JsonElement nextUri = apiResult.getAsJsonObject().get("nextUri");
                    if (nextUri == null) {
                        break;
                    } else {
                        api = URLBASE + nextUri.getAsString();
                    }
                }
            }
            return result;

        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    /**
     * Replaces a missing JSON array with an empty one so the for-each loops can run without a null
     * check.
     */
    private JsonArray checkIfNull(JsonArray arr) {
        if (arr == null) {
            return new JsonArray();
        } else {
            return arr;
        }
    }

    /**
     * Opens a new client for each call and closes it through try-with-resources. Gson returns null
     * for an empty 200 body, and that is replaced by an empty JsonObject, so a caller finds no
     * entities and no nextUri and stops paging.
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
     * Returns whatever status the server sends, including error codes; only I/O failures throw.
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
     * Builds a JSON body with a single member id and a version number; for example, ("u1", 3)
     * yields {"memberIds": ["u1"], "version": 3}.
     */
    public String getBody(String userId, int version) {

        String body = "{   \"memberIds\": [\"" + userId + "\"],   \"version\": " + version + "}";

        return body;
    }

    /**
     * Joins one {"id": ...} object per user inside brackets, adding ", " only between items. An
     * empty list gives "[]", and ["a","b"] gives [{ "id": "a" } , { "id": "b" } ].
     */
    private String getBodyRoutingQueues(List<String> usersId) {

        String body = "";

        for (int i = 0; i < usersId.size(); i++) {

            body += "{   \"id\": \"" + usersId.get(i) + "\"  } ";

            if (usersId.size() > 1 && i != usersId.size() - 1) {

                body += ", ";
            }
        }

        return "[" + body + "]";
    }
}
