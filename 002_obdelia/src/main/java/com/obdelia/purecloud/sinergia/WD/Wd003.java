/*
 * Builds a table of today's offered voice-call counts for each active routing queue of one
 * division. getData lists the division's queues with a GET, then posts one aggregate query per
 * queue, using a body from getBodyAPI2 that embeds the interval from getFormattedInterval. Each
 * element of that query's results becomes one row holding the queue id, the queue name and the
 * nOffered count. Both HTTP helpers create and close their own client per call and raise an
 * IOException on a non-200 status, which ends the getData run without returning a partial table.
 */
package com.obdelia.purecloud.sinergia.WD;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mypurecloud.sdk.v2.ApiException;
import com.obdelia.purecloud.client.ClientNotAuthException;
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

public class Wd003 {

    /**
     * tenant is sent as the divisionId query parameter, so it must be a division id. Only the
     * first page of up to 1000 queues is requested.
     */
    public Wd003Table getData(String tenant, String token)
            throws ClientNotAuthException, IOException, ApiException, ParseException {
        Wd003Table table = new Wd003Table();

        String url = "api/v2/routing/queues?pageSize=1000&pageNumber=1&active=true&divisionId=";
        JsonArray arr1 = callAPI1purecloud(url + tenant, token);

        // checkIfNull turns a missing array into an empty one, so this loop and the nested ones
        // below run zero times when a level of the response is absent.
        for (JsonElement e1 : checkIfNull(arr1)) {
            String queueId = e1.getAsJsonObject().get("id").getAsString();

            url = "api/v2/analytics/conversations/aggregates/query";
            // One POST per queue, so a division with N queues costs N + 1 HTTP calls, each on a
            // fresh client.
            JsonArray arr2 = callAPI2purecloud(url, token, queueId);

            // Each element of results yields its own row. The body groups by direction, so one
            // queue can produce several rows with the same id and name. A queue with no results
            // produces none.
            for (JsonElement e2 : checkIfNull(arr2)) {
                Wd003Row row = new Wd003Row();

                row.setId(queueId);
                // Id and name come from the outer queue element, so all rows from this queue share
                // the same labels.
                row.setName(e1.getAsJsonObject().get("name").getAsString());

                JsonArray arr3 = e2.getAsJsonObject().getAsJsonArray("data");
                for (JsonElement e3 : checkIfNull(arr3)) {
                    JsonArray arr4 = e3.getAsJsonObject().getAsJsonArray("metrics");
                    for (JsonElement e4 : checkIfNull(arr4)) {
                        String metric = e4.getAsJsonObject().get("metric").getAsString();
                        JsonObject stats = e4.getAsJsonObject().getAsJsonObject("stats");

                        // Only nOffered is read and other metrics are ignored. setOfferte
                        // overwrites, so if one result holds several nOffered entries, the last
                        // one wins.
                        switch (metric) {
                            case "nOffered":
                                row.setOfferte(stats.get("count").getAsInt());
                                break;
                            default:
                                break;
                        }
                    }
                }
                table.add(row);
            }
        }

        return table;
    }

    public void print(String message) {
        System.out.println(message);
    }

    /**
     * Returns the "entities" array of a GET. Any non-200 status throws with the code.
     */
    private JsonArray callAPI1purecloud(String url, String token)
            throws IOException {
        JsonArray result = new JsonArray();
        String urlBase = "https://api.mypurecloud.ie/";

        // try-with-resources closes the client on every exit, including the early empty-array
        // return and the thrown IOException.
        try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
        HttpGet request = new HttpGet(urlBase + url);

        request.setHeader("Content-Type", "application/json");
        request.setHeader("Authorization", "Bearer " + token);

        HttpResponse execute = client.execute(request);

        // Only 200 counts as success. Any other status, including other 2xx codes, becomes an
        // IOException carrying the code.
        if (execute.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            String responseStr = EntityUtils.toString(execute.getEntity());
            JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);

            // getAsJsonArray gives null when the key is absent, so that case returns a new empty
            // array rather than null.
            result = jo.getAsJsonArray("entities");
            if (result == null) {
                return new JsonArray();
            }
        } else {
            throw new IOException(Wd003.class.getName() + " - API Exception callAPI1purecloud status code "
                    + execute.getStatusLine().getStatusCode());
        }
        return result;
        }
    }

    /**
     * Posts the aggregate query for one queue and returns its "results" array. The array is empty
     * when the key is absent; a non-200 status throws.
     */
    private JsonArray callAPI2purecloud(String url, String token, String queueId)
            throws IOException {
        JsonArray result = new JsonArray();
        String urlBase = "https://api.mypurecloud.ie/";

        try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
        HttpPost request = new HttpPost(urlBase + url);

        request.setHeader("Content-Type", "application/json");
        request.setHeader("Authorization", "Bearer " + token);

        // The body is the raw JSON text built by getBodyAPI2 for this queue, sent as the POST
        // entity.
        String body = getBodyAPI2(queueId);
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
            throw new IOException(Wd003.class.getName() + " - API Exception callAPI2purecloud status code "
                    + execute.getStatusLine().getStatusCode());
        }
        return result;
        }
    }

    /**
     * Builds the aggregate query as a raw JSON string. The interval is today's window from
     * getFormattedInterval and results are grouped by direction. The and-filter keeps only
     * conversations matching this queueId, interactionType contactCenter and mediaType voice.
     * Views is empty and only the nOffered metric is requested.
     */
    private String getBodyAPI2(String queueId) {
        return "{ "
                + " \"interval\": \"" + getFormattedInterval() + "\", "
                + " \"groupBy\": [ "
                + "   \"direction\" "
                + " ], "
                + " \"filter\": { "
                + "   \"type\": \"and\", "
                + "   \"predicates\": [ "
                + "     { "
                + "       \"type\": \"dimension\", "
                + "       \"dimension\": \"queueId\", "
                + "       \"operator\": \"matches\", "
                + "       \"value\": \"" + queueId + "\" "
                + "     }, "
                + "     { "
                + "       \"type\": \"dimension\", "
                + "       \"dimension\": \"interactionType\", "
                + "       \"operator\": \"matches\", "
                + "       \"value\": \"contactCenter\" "
                + "     }, "
                + "     { "
                + "       \"type\": \"dimension\", "
                + "       \"dimension\": \"mediaType\", "
                + "       \"operator\": \"matches\", "
                + "       \"value\": \"voice\" "
                + "     } "
                + "   ] "
                + " }, "
                + " \"views\": [], "
                + " \"metrics\": [ "
                + "   \"nOffered\" "
                + " ]"
                + "}";
    }

    /**
     * Null-to-empty guard used before each iteration, so the loops need no null checks of their
     * own.
     */
    private JsonArray checkIfNull(JsonArray arr) {
        if (arr == null) {
            return new JsonArray();
        }
        return arr;
    }

    /**
     * Returns "start/end" for the current day. Both ends come from IntervalBoundariesStatica and
     * are moved back by Utils.getTimeZoneDiff() hours. The 'Z' in the pattern is a literal, so
     * SimpleDateFormat prints wall-clock time in the JVM's default zone, and only the hour shift
     * moves the value. If getStartOfDay gives 00:00 and the shift is 2, the start prints as
     * 22:00:00.000Z of the previous day.
     */
    public String getFormattedInterval() {
        String formattedInterval = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

        DateTime startDate = IntervalBoundariesStatica.getStartOfDay(new DateTime()).minusHours(Utils.getTimeZoneDiff());
        DateTime endDate = IntervalBoundariesStatica.getEndOfDay(new DateTime()).minusHours(Utils.getTimeZoneDiff());

        // The slash separates the two formatted instants, giving the start/end interval form
        // placed in the query's interval field.
        formattedInterval = sdf.format(new Date(startDate.getMillis()))
                .concat("/".concat(sdf.format(new Date(endDate.getMillis()))));

        return formattedInterval;
    }
}
