/*
 * Reports today's offered voice-call counts per flusso rather than per queue. getData lists the
 * division's active queues, posts the same nOffered aggregate query for each queue as Wd003, and
 * looks each queue id up in FlussiCode.FLUSSI. Queues with no entry are dropped, and the rest
 * become rows labelled with the flusso's id and name. groupByFlusso then merges rows with equal
 * ids through Wd004Row.aggregate, adding their counts together. Each HTTP helper creates and
 * closes its own client and raises an IOException on a non-200 status, which stops getData without
 * a table.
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
import com.obdelia.purecloud.sinergia.utils.FlussiCode;
import com.obdelia.purecloud.sinergia.utils.Flusso;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.stream.Collectors;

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

public class Wd004 {

    /**
     * tenant is sent as divisionId. Only the first page of up to 1000 queues is read.
     */
    public Wd004Table getData(String tenant, String token)
            throws ClientNotAuthException, IOException, ApiException, ParseException {
        Wd004Table table = new Wd004Table();

        //get all queue by division
        String url = "api/v2/routing/queues?pageSize=1000&pageNumber=1&active=true&divisionId=";
        JsonArray arr1 = callAPI1purecloud(url + tenant, token);

        for (JsonElement e1 : checkIfNull(arr1)) {
            String queueId = e1.getAsJsonObject().get("id").getAsString();

            //get analitics data from pureclode
            url = "api/v2/analytics/conversations/aggregates/query";
            // One POST per queue, so N queues mean N + 1 requests, each on a new client.
            JsonArray arr2 = callAPI2purecloud(url, token, queueId);

            for (JsonElement e2 : checkIfNull(arr2)) {
                Wd004Row row = new Wd004Row();

                //get et Flusso data
                Flusso f = FlussiCode.FLUSSI.get(queueId);
                // A queue with no flusso mapping is skipped. The continue comes before table.add,
                // so none of its counts reach the table.
                if (f == null) {
                    continue;
                }
                // The row takes the flusso's id, not the queue id. This is what lets groupByFlusso
                // merge several queues, or several direction groups of one queue, into one line.
                row.setId(f.getFlussoId());
                row.setName(f.getFlussoName());

                //parse json per recuperare i valori
                JsonArray arr3 = e2.getAsJsonObject().getAsJsonArray("data");

                for (JsonElement e3 : checkIfNull(arr3)) {
                    JsonArray arr4 = e3.getAsJsonObject().getAsJsonArray("metrics");

                    for (JsonElement e4 : checkIfNull(arr4)) {
                        String metric = e4.getAsJsonObject().get("metric").getAsString();
                        JsonObject stats = e4.getAsJsonObject().getAsJsonObject("stats");

                        switch (metric) {
                            case "nOffered":
                                // sumOfferte adds instead of overwriting, so repeated nOffered
                                // entries inside one result accumulate: 3 then 4 gives 7.
                                row.sumOfferte(stats.get("count").getAsInt());
                                break;
                            default:
                                break;
                        }
                    }
                }
                table.add(row);
            }
        }

        //raggruppo per flusso
        table = groupByFlusso(table);

        return table;
    }

    public void print(String message) {
        System.out.println(message);
    }

    /**
     * Returns the "entities" array of a GET. A non-200 status throws with the code.
     */
    private JsonArray callAPI1purecloud(String url, String token)
            throws IOException {
        JsonArray result = new JsonArray();
        String urlBase = "https://api.mypurecloud.ie/";

        // try-with-resources closes the client whether the method returns or throws.
        try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
        HttpGet request = new HttpGet(urlBase + url);

        request.setHeader("Content-Type", "application/json");
        request.setHeader("Authorization", "Bearer " + token);

        HttpResponse execute = client.execute(request);

        // Only 200 counts as success. Any other code, including other 2xx codes, throws.
        if (execute.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            String responseStr = EntityUtils.toString(execute.getEntity());
            JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);

            // A missing entities key gives null here, which is replaced by an empty array.
            result = jo.getAsJsonArray("entities");
            if (result == null) {
                return new JsonArray();
            }
        } else {
            throw new IOException(Wd004.class.getName() + " - API Exception callAPI1purecloud status code "
                    + execute.getStatusLine().getStatusCode());
        }
        return result;
        }
    }

    /**
     * Posts the aggregate query for one queue and returns "results", which is empty on a missing
     * key; a non-200 status throws.
     */
    private JsonArray callAPI2purecloud(String url, String token, String queueId)
            throws IOException {
        JsonArray result = new JsonArray();
        String urlBase = "https://api.mypurecloud.ie/";

        try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
        HttpPost request = new HttpPost(urlBase + url);

        request.setHeader("Content-Type", "application/json");
        request.setHeader("Authorization", "Bearer " + token);

        // The body is the raw JSON text built by getBodyAPI2 for this queue.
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
            throw new IOException(Wd004.class.getName() + " - API Exception callAPI2purecloud status code "
                    + execute.getStatusLine().getStatusCode());
        }
        return result;
        }
    }

    /**
     * Builds the same query as Wd003. It covers today's interval, is grouped by direction, and
     * uses an and-filter on this queueId, interactionType contactCenter and mediaType voice,
     * requesting only nOffered.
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
     * Null-to-empty guard so every loop over a response level can skip its own null check.
     */
    private JsonArray checkIfNull(JsonArray arr) {
        if (arr == null) {
            return new JsonArray();
        }
        return arr;
    }

    /**
     * Today's window as "start/end". Both ends are shifted back Utils.getTimeZoneDiff() hours and
     * formatted in the JVM default zone, with 'Z' as a literal suffix. A shift of 2 on a 00:00
     * start prints 22:00:00.000Z of the previous day.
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

    /**
     * Groups rows by id with Collectors.groupingBy and folds each group with Wd004Row.aggregate.
     * Each merged row has the group's total Offerte and the id and name of the group's last row.
     * For example, rows (F1, 3), (F1, 5) and (F2, 2) become (F1, 8) and (F2, 2). Output order
     * follows the grouping map's iteration, not necessarily the input order.
     */
    private Wd004Table groupByFlusso(Wd004Table byQueue) {
        Wd004Table byFlusso = new Wd004Table();

        byQueue.stream()
                .collect(Collectors.groupingBy(f -> f.getId()))
                .forEach((k, v) -> {
                    // aggregate mutates and returns its first argument, so the new identity row
                    // becomes the merged row. A fresh one is created per group, so groups never
                    // share counts.
                    Wd004Row q2 = v.stream()
                            .reduce(new Wd004Row(), (r1, r2) -> Wd004Row.aggregate(r1, r2));
                    byFlusso.add(q2);
                });
        return byFlusso;
    }

}
