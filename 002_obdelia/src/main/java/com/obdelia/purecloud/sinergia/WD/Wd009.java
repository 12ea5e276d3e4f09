/*
 * Builds a per-queue table of offered voice calls and open tickets for the whole of today. getData
 * lists the active queues of one division and posts an aggregates query for each matching queue.
 * For every result it reads the nOffered count, then asks Dynamics for that queue's open-ticket
 * count over the same day. The PureCloud helpers throw IOException on a non-200 status, while the
 * Dynamics token is cached in a field and renewed once expired. getFormattedInterval feeds both
 * the query body and the Dynamics call.
 */
package com.obdelia.purecloud.sinergia.WD;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obdelia.dynamics.AuthenticationToken;
import com.obdelia.dynamics.Dynamics;
import com.obdelia.purecloud.client.IntervalBoundariesStatica;
import com.obdelia.purecloud.client.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.joda.time.DateTime;

public class Wd009 {

    /**
     * Same layout as in Wd008: index 0 is an expiry in epoch milliseconds and index 1 is the
     * token. Null entries force a fetch.
     */
    private String[] dynamicsToken;

    public Wd009() {

        this.dynamicsToken = new String[2];
    }

    /**
     * tenant is both the divisionId filter and the division id every queue must carry to be
     * processed. An exception from either PureCloud call or from Dynamics ends the whole call
     * without returning a table.
     */
    public Wd009Table getData(String tenant, String token) throws IOException, Exception {

        Wd009Table table = new Wd009Table();

        // A single page of up to 1000 queues is requested, so any queues past that page are not
        // read.
        String url = "api/v2/routing/queues?pageSize=1000&pageNumber=1&active=true&divisionId=";
        JsonArray arr1 = callAPI1purecloud((url + tenant), token);
        System.out.println("arr1: " + arr1.toString());

        for (JsonElement e1 : checkIfNull(arr1)) {
            if (e1.getAsJsonObject().getAsJsonObject("division").get("id").getAsString().equals(tenant)) {
                String queueId = e1.getAsJsonObject().get("id").getAsString();
                url = "api/v2/analytics/conversations/aggregates/query";

                JsonArray arr2 = callAPI2purecloud(url, token, queueId);

                // Each element of results becomes one row, copying id and name from the enclosing
                // queue. If a result's data holds no nOffered metric, ChiamateOfferte stays null.
                for (JsonElement e2 : checkIfNull(arr2)) {
                    Wd009Row row = new Wd009Row();
                    row.setId(e1.getAsJsonObject().get("id").getAsString());
                    row.setName(e1.getAsJsonObject().get("name").getAsString());

                    JsonArray arr3 = e2.getAsJsonObject().getAsJsonArray("data");
                    // Walks data and then metrics, storing stats.count for nOffered; any other
                    // metric name is ignored.
                    for (JsonElement e3 : checkIfNull(arr3)) {

                        JsonArray arr4 = e3.getAsJsonObject().getAsJsonArray("metrics");
                        for (JsonElement e4 : checkIfNull(arr4)) {
                            String metric = e4.getAsJsonObject().get("metric").getAsString();

                            JsonObject stats = e4.getAsJsonObject().getAsJsonObject("stats");

                            switch (metric) {
                                case "nOffered":
                                    row.setChiamateOfferte(stats.get("count").getAsInt());
                                    break;
                            }
                        }
                    }

                    // ligando dynamics
                    if (dynamicsToken == null || dynamicsToken[0] == null || Long.valueOf(this.dynamicsToken[0]) < System.currentTimeMillis()) {

                        // The expiry check runs once per row, so a token that lapses mid-run is
                        // renewed before the next Dynamics call. If the fetch returns null, the
                        // check below skips Dynamics, that row keeps tkAperti at 0, and the null
                        // check retries the fetch on the next row.
                        this.dynamicsToken = AuthenticationToken.getAccessTokenFromUserCredentials();
                    }

                    if (dynamicsToken != null) {

                        Dynamics dyn = new Dynamics();

                        String date1 = getFormattedInterval();
                        date1 = date1.replaceAll("T", " ");
                        date1 = date1.replaceAll("Z", "");
                        // As in Wd008, the T and Z are stripped and the split gives dates[0] as
                        // the start of day and dates[1] as the end of day. Both ends are already
                        // shifted back by Utils.getTimeZoneDiff hours.
                        String[] dates = date1.split("/");
                        // The Integer result is unboxed into the long setter, so a null count
                        // throws NullPointerException.
                        Integer tkAperti = dyn.getSROpenQ(dynamicsToken, e1.getAsJsonObject().get("id").getAsString(), dates[0], dates[1]);
                        row.setTkAperti(tkAperti);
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

    private JsonArray checkIfNull(JsonArray arr) {

        if (arr == null) {
            return new JsonArray();
        }

        return arr;
    }

    /**
     * Returns entities from the queue listing, or an empty array when the key is absent. The
     * status code is printed before it is checked.
     */
    private JsonArray callAPI1purecloud(String url, String token) throws IOException {

        JsonArray result = new JsonArray();
        String urlBase = "https://api.mypurecloud.ie/";
        try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
        HttpGet request = new HttpGet(urlBase + url);
        request.setHeader("Content-Type", "application/json");
        request.setHeader("Authorization", "Bearer " + token);

        HttpResponse execute = client.execute(request);
        System.out.println("code = " + execute.getStatusLine().getStatusCode());
        // A non-200 status throws, so getData fails instead of yielding an empty table.
        if ((execute.getStatusLine().getStatusCode()) == 200) {
            String responseStr = EntityUtils.toString(execute.getEntity());
            JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
            result = jo.getAsJsonArray("entities");

            if (result == null) {
                return new JsonArray();
            }
        } else {
            throw new IOException(Wd009.class.getName() + " - API Exception callAPI1purecloud status code "
                    + execute.getStatusLine().getStatusCode());
        }

        return result;
        }
    }

    /**
     * POSTs the aggregates body for one queue and returns its results array, or an empty array if
     * that key is missing.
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
            throw new IOException(Wd009.class.getName() + " - API Exception callAPI2purecloud status code "
                    + execute.getStatusLine().getStatusCode());
        }

        return result;
        }
    }

    /**
     * ANDs a queueId predicate with mediaType voice and asks only for nOffered, with empty groupBy
     * and views. The interval comes from getFormattedInterval, so the query covers today. queueId
     * is inserted verbatim inside a JSON string.
     */
    private String getBodyAPI2(String queueId) {

        return "{"
                + "  \"interval\": \"" + getFormattedInterval() + "\","
                + "  \"groupBy\": [],"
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
                + "  \"views\": [],"
                + "  \"metrics\": ["
                + "    \"nOffered\""
                + "  ]"
                + "}";
    }

    /**
     * Unlike the Wd008 version, this spans the whole day, from IntervalBoundariesStatica's start
     * of day to its end of day, each moved back by Utils.getTimeZoneDiff hours. The quoted Z means
     * no zone conversion happens in formatting.
     */
    public String getFormattedInterval() {

        String formattedInterval = null;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

        // Starttime
        DateTime startDate = IntervalBoundariesStatica.getStartOfDay(new DateTime()).minusHours(Utils.getTimeZoneDiff());

        // Endtime
        DateTime endDate = IntervalBoundariesStatica.getEndOfDay(new DateTime()).minusHours(Utils.getTimeZoneDiff());

        formattedInterval = sdf.format(new Date(startDate.getMillis())).concat("/".concat(sdf.format(new Date(endDate.getMillis()))));

        return formattedInterval;
    }
}
