/*
 * Builds a table of waiting voice calls for the active queues of one division. getData lists the
 * queues by divisionId with a GET. For each queue whose division id matches the tenant, it posts
 * an observations query built by getBodyAPI2 and turns every result into a Wd007Row. Both HTTP
 * helpers open a fresh client per call, send the caller's bearer token, throw IOException on any
 * status other than 200, and return an empty array when the expected field is absent. checkIfNull
 * guards the arrays walked in between.
 */
package com.obdelia.purecloud.sinergia.WD;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mypurecloud.sdk.v2.ApiException;
import com.obdelia.purecloud.client.ClientNotAuthException;

import java.io.IOException;
import java.text.ParseException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

public class Wd007 {

    public Wd007() {

    }

    /**
     * tenant is both the divisionId query value and the id each queue's division must equal, so
     * any queue from another division in the listing is skipped. Only the first page of up to 100
     * queues is read. An error from either call propagates, so no partial table is returned.
     */
    public Wd007Table getData(String tenant, String token) throws ClientNotAuthException, IOException, ApiException, ParseException {
        Wd007Table table = new Wd007Table();
        String url = "api/v2/routing/queues?pageSize=100&pageNumber=1&active=true&divisionId=";
        JsonArray arr1 = callAPI1purecloud((url + tenant), token);

        for (JsonElement e1 : checkIfNull(arr1)) {
            if (e1.getAsJsonObject().getAsJsonObject("division").get("id").getAsString().equals(tenant)) {
                String queueId = e1.getAsJsonObject().get("id").getAsString();

                url = "api/v2/analytics/queues/observations/query";
                JsonArray arr2 = callAPI2purecloud(url, token, queueId);

                // One row is added per result, whatever its media type, but only results grouped
                // as voice get the waiting count. Name and id are copied from the enclosing queue,
                // so several results for one queue give several rows with the same id.
                for (JsonElement e2 : checkIfNull(arr2)) {
                    Wd007Row row = new Wd007Row();
                    row.setName(e1.getAsJsonObject().get("name").getAsString());
                    row.setId(e1.getAsJsonObject().get("id").getAsString());
                    if (e2.getAsJsonObject().getAsJsonObject("group").get("mediaType").getAsString().equals("voice")) {
                        JsonArray arr3 = e2.getAsJsonObject().getAsJsonArray("data");
                        for (JsonElement e3 : checkIfNull(arr3)) {
                            String metric = e3.getAsJsonObject().get("metric").getAsString();
                            JsonObject stats = e3.getAsJsonObject().getAsJsonObject("stats");
                            // Any metric other than oWaiting is ignored; the request body asks for
                            // oWaiting alone, and its stats.count is the value stored.
                            switch (metric) {
                                case "oWaiting":
                                    row.setTotChiamateInAttesaTypeVoice(stats.get("count").getAsInt());
                                    break;

                            }
                        }
                    }
                    table.add(row);
                }
            }
        }

        return table;
    }

    public void print(String message) {

        System.out.println(message);
    }

    /**
     * Returns the entities array of the queue listing. The body is parsed with Gson into a
     * JsonObject, and a missing entities key yields an empty array rather than null.
     */
    private JsonArray callAPI1purecloud(String url, String token) throws IOException {

        JsonArray result = new JsonArray();
        String urlBase = "https://api.mypurecloud.ie/";
        try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
        HttpGet request = new HttpGet(urlBase + url);
        request.setHeader("Content-Type", "application/json");
        request.setHeader("Authorization", "Bearer " + token);

        HttpResponse execute = client.execute(request);

        // A non-200 status throws, so getData fails instead of yielding an empty table.
        if ((execute.getStatusLine().getStatusCode()) == 200) {
            String responseStr = EntityUtils.toString(execute.getEntity());
            JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
            result = jo.getAsJsonArray("entities");
            if (result == null) {
                return new JsonArray();
            }
        } else {
            throw new IOException(Wd007.class.getName() + " - API Exception callAPI1purecloud status code "
                    + execute.getStatusLine().getStatusCode());
        }

        return result;
        }
    }

    /**
     * POSTs the filter from getBodyAPI2 and returns the results array, or an empty one when that
     * key is absent. As with the listing call, any non-200 status becomes an IOException carrying
     * the code.
     */
    private JsonArray callAPI2purecloud(String url, String token, String queueId) throws IOException {

        JsonArray result = new JsonArray();
        String urlBase = "https://api.mypurecloud.ie/";
        try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
        HttpPost request = new HttpPost(urlBase + url);
        request.setHeader("Content-Type", "application/json");
        request.setHeader("Authorization", "Bearer " + token);

        String body = getBodyAPI2(queueId);
        request.setEntity(new StringEntity(body));
        HttpResponse execute = client.execute(request);

        if ((execute.getStatusLine().getStatusCode()) == 200) {
            String responseStr = EntityUtils.toString(execute.getEntity());
            JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
            result = jo.getAsJsonArray("results");
            if (result == null) {
                return new JsonArray();
            }
        } else {
            throw new IOException(Wd007.class.getName() + " - API Exception callAPI2purecloud status code "
                    + execute.getStatusLine().getStatusCode());
        }

        return result;
        }
    }

    /**
     * ANDs two dimension predicates, queueId and mediaType voice, and asks only for oWaiting; no
     * interval field is sent. queueId is spliced verbatim into a JSON string, so it must hold no
     * quote or backslash.
     */
    private String getBodyAPI2(String queueId) {

        return "{"
                + "  \"filter\": {"
                + "    \"type\": \"and\","
                + "    \"predicates\": ["
                + "      {"
                + "        \"type\": \"dimension\","
                + "        \"dimension\": \"queueId\","
                + "        \"operator\": \"matches\","
                + "        \"value\": \"" + queueId + "\""
                + "      },"
                + "      {"
                + "        \"type\": \"dimension\","
                + "        \"dimension\": \"mediaType\","
                + "        \"operator\": \"matches\","
                + "        \"value\": \"voice\""
                + "      }"
                + "    ]"
                + "  },"
                + "  \"metrics\": ["
                + "    \"oWaiting\""
                + "  ]"
                + "}";
    }

    /**
     * Lets the for-each loops run zero times when a field was missing from the parsed JSON,
     * instead of throwing on null.
     */
    private JsonArray checkIfNull(JsonArray arr) {

        if (arr == null) {
            return new JsonArray();
        }

        return arr;
    }
}
