/*
 * Builds a table of today's abandoned-conversation counts for each active queue of one division,
 * followed by a total row. getData lists the queues from the routing endpoint, then for each queue
 * posts an aggregate query for the tAbandon metric. The count goes both into that queue's row and
 * into a running total. A row with id 000 and name ComputedTotal is appended last and carries that
 * sum. Each HTTP helper closes its own client and raises an IOException on a non-200 status, which
 * stops getData without a table.
 */
package com.obdelia.purecloud.sinergia.WD;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obdelia.purecloud.client.IntervalBoundariesStatica;
import com.obdelia.purecloud.client.Utils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.joda.time.DateTime;

public class Wd006 {

    /**
     * Only the first page of up to 100 queues is requested. The division id is appended to the end
     * of this string.
     */
    private final String ROUTING_QUEUES_URL = "/api/v2/routing/queues?pageSize=100&pageNumber=1&active=true&divisionId=";
    private final String ANALYTICS_CONVERSATION_URL = "/api/v2/analytics/conversations/aggregates/query";
    private final String URL_BASE = "https://api.mypurecloud.ie/";

    public Wd006Table getData(String tenant, String token)
            throws IOException, ParseException {
        // Running sum across all queues, written into the trailing total row.
        int total = 0;
        Wd006Table table = new Wd006Table();

        JsonArray queues = callRoutingAPI(ROUTING_QUEUES_URL + tenant, token);

        for (JsonElement e1 : checkIfNull(queues)) {
            // A row is created for each queue before the query runs, so queues with no analytics
            // results still appear with abandoned 0.
            Wd006Row w6r = new Wd006Row();

            String queueId = e1.getAsJsonObject().get("id").getAsString();
            String qName = e1.getAsJsonObject().get("name").getAsString();

            w6r.setId(queueId);
            w6r.setName(qName);

            JsonArray convs = callAnalyticsAPI(ANALYTICS_CONVERSATION_URL, token, queueId);

            for (JsonElement e2 : checkIfNull(convs)) {
                JsonArray convData = e2.getAsJsonObject().getAsJsonArray("data");

                for (JsonElement e3 : checkIfNull(convData)) {
                    JsonArray metrics = e3.getAsJsonObject().getAsJsonArray("metrics");

                    for (JsonElement e4 : checkIfNull(metrics)) {
                        String metric = e4.getAsJsonObject().get("metric").getAsString();
                        JsonObject stats = e4.getAsJsonObject().getAsJsonObject("stats");

                        switch (metric) {
                            // The count of tAbandon is taken, not its sum. The row keeps the last
                            // count seen through setAbandoned, while total adds each one. Counts 4
                            // and 6 on two queues give rows of 4 and 6 and a total of 10.
                            case "tAbandon":
                                w6r.setAbandoned(stats.get("count").getAsInt());
                                total += w6r.getAbandoned();
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            table.add(w6r);
        }

        // Appended after all queue rows, so the total row comes last. With no queues, the table
        // holds only this row, with 0.
        Wd006Row w6r = new Wd006Row();
        w6r.setId("000");
        w6r.setName("ComputedTotal");
        w6r.setAbandoned(total);
        table.add(w6r);

        return table;
    }

    private JsonArray checkIfNull(JsonArray arr) {
        if (arr == null) {
            return new JsonArray();
        }
        return arr;
    }

    /**
     * A missing key returns an empty array; a non-200 status throws.
     */
    private JsonArray callRoutingAPI(String url, String token) throws IOException {
        // Starts as null. The check after the status branch turns a missing entities key into an
        // empty array, so callers never get null.
        JsonArray result = null;

        try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
        HttpGet request = new HttpGet(URL_BASE + url);

        request.setHeader("Content-Type", "application/json");
        request.setHeader("Authorization", "Bearer " + token);

        HttpResponse execute = client.execute(request);

        if (execute.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            String responseStr = EntityUtils.toString(execute.getEntity());
            JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
            result = jo.getAsJsonArray("entities");
        } else {
            throw new IOException(Wd006.class.getName() + " - API Exception callRoutingAPI status code "
                    + execute.getStatusLine().getStatusCode());
        }
        if (result == null) {
            result = new JsonArray();
        }
        return result;
        }
    }

    /**
     * Posts the tAbandon query for one queue and returns "results", empty on a missing key; a
     * non-200 status throws.
     */
    private JsonArray callAnalyticsAPI(String url, String token, String queueId) throws IOException {
        // A new empty array is returned when results is missing, so getData's loop simply runs
        // zero times.
        JsonArray result = new JsonArray();

        try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
        HttpPost request = new HttpPost(URL_BASE + url);

        request.setHeader("Content-Type", "application/json");
        request.setHeader("Authorization", "Bearer " + token);

        String body = getBodyAnalyticsAPI(queueId);
        request.setEntity(new StringEntity(body));

        HttpResponse execute = client.execute(request);

        if (execute.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            String responseStr = EntityUtils.toString(execute.getEntity());
            JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);

            result = jo.getAsJsonArray("results");
            if (result == null) {
                return new JsonArray();
            }
        } else {
            throw new IOException(Wd006.class.getName() + " - API Exception callAnalyticsAPI status code "
                    + execute.getStatusLine().getStatusCode());
        }
        return result;
        }
    }

    /**
     * Compact JSON body with no grouping, no views and only tAbandon. Its or-filter has a single
     * predicate matching this queueId, so it acts as a plain match. Unlike Wd003 and Wd004, there
     * is no interactionType or mediaType filter.
     */
    private String getBodyAnalyticsAPI(String queueId) {
        return "{ "
                + "\"interval\": \"" + getFormattedInterval() + "\", "
                + "\"groupBy\": []," + "\"filter\":{"
                + "\"type\": \"or\","
                + "\"predicates\":[{"
                + "\"type\":\"dimension\","
                + "\"dimension\":\"queueId\","
                + "\"operator\": \"matches\","
                + "\"value\":"
                + "\"" + queueId + "\""
                + "   }  ] },"
                + " \"views\": [],"
                + " \"metrics\": ["
                + "  \"tAbandon\" ]"
                + "}";
    }

    /**
     * Today's window as "start/end". Both ends are moved back Utils.getTimeZoneDiff() hours and
     * printed in the JVM default zone with a literal 'Z'. A shift of 2 turns a 00:00 start into
     * 22:00:00.000Z of the previous day.
     */
    public String getFormattedInterval() {
        String formattedInterval = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

        DateTime startDate = IntervalBoundariesStatica.getStartOfDay(new DateTime()).minusHours(Utils.getTimeZoneDiff());
        DateTime endDate = IntervalBoundariesStatica.getEndOfDay(new DateTime()).minusHours(Utils.getTimeZoneDiff());

        formattedInterval = sdf.format(new Date(startDate.getMillis()))
                .concat("/".concat(sdf.format(new Date(endDate.getMillis()))));

        return formattedInterval;
    }
}
