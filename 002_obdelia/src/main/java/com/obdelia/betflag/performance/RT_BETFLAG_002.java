/*
 * Builds today's traffic figures for one fixed queue from three PureCloud analytics queries.
 * getData finds the queue among the active queues. It then runs a conversation-aggregates query
 * for offered and answered counts, a second aggregates query for abandon counts, and a
 * queue-observation query for calls being handled or waiting now. The second and third stages look
 * up the row an earlier stage made for the same queue id and fill it further, appending a new row
 * only when none exists. The getBody methods build the JSON request bodies as strings, and
 * getFormattedInterval supplies the shared day interval.
 */
package com.obdelia.betflag.performance;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.mypurecloud.sdk.v2.ApiException;
import com.obdelia.purecloud.b2b.performance.RT_SIN_REP_010;
import com.obdelia.purecloud.client.ClientNotAuthException;
import com.obdelia.purecloud.client.IntervalBoundariesStatica;
import com.obdelia.purecloud.client.Utils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.joda.time.DateTime;

public class RT_BETFLAG_002 {
    /**
     * tenant is not read. JSON, I/O and HTTP parse errors are printed and thrown on, and a non-200
     * answer throws out of the method.
     */
    public RT_BETFLAG_002_Table getData(String tenant, String token) throws ClientNotAuthException, IOException, ApiException, ParseException, Exception {

        // queuesId feeds the three query bodies, and queuesMap gives each result row its queue
        // name.
        RT_BETFLAG_002_Table table = new RT_BETFLAG_002_Table();
        List<String> queuesId = new ArrayList<>();
        Map<String, String> queuesMap = new HashMap<>();

        try {

            // Only the first page of up to 1000 active queues is searched. The loop keeps the one
            // queue whose id equals the fixed value and stops there.
            String api = "api/v2/routing/queues?pageSize=1000&pageNumber=1&active=true";
            JsonArray code = callAPIpurecloudGET(api, token, "entities");

            for (JsonElement e1 : checkIfNull(code)) {
                String id = e1.getAsJsonObject().get("id").getAsString();
                String name = e1.getAsJsonObject().get("name").getAsString();

                if (id.equals("3eb38c60-b2d0-4481-ba08-b9ba032c2bd0")) {
                    queuesId.add(id);
                    queuesMap.put(id, name);
                    break;
                }
            }

            // If that queue is not on the page, an empty table comes back before any analytics
            // request is made.
            if (queuesId.isEmpty()) {
                return new RT_BETFLAG_002_Table();
            }

            // Covers today's interval and inbound conversations only. Each result group is one
            // queue and becomes a new row.
            api = "api/v2/analytics/conversations/aggregates/query";
            String body = getBodyAPI2a(queuesId);
            JsonArray results = callAPIpurecloudPOST(api, token, body, "results");

            for (JsonElement result : checkIfNull(results)) {

                // The name is looked up in queuesMap, so a queue id that the map does not hold
                // leaves the name null.
                String queueId = result.getAsJsonObject().getAsJsonObject("group").get("queueId").getAsString();

                RT_BETFLAG_002_Row row = new RT_BETFLAG_002_Row();
                row.setId(queueId);
                row.setName(queuesMap.get(queueId));

                JsonArray datas = result.getAsJsonObject().getAsJsonArray("data");

                for (JsonElement data : checkIfNull(datas)) {

                    // An exception inside one data entry abandons that entry's remaining metrics
                    // but keeps the row and the other entries.
                    try {

                        JsonArray metrics = data.getAsJsonObject().getAsJsonArray("metrics");

                        for (JsonElement metricElem : checkIfNull(metrics)) {

                            String metric = metricElem.getAsJsonObject().get("metric").getAsString();
                            JsonObject stats = metricElem.getAsJsonObject().getAsJsonObject("stats");
                            long count = 0;

                            // Each count comes from stats.count cast to int. Setters overwrite, so
                            // if several data entries carry the same metric the last one read is
                            // kept; other metric names are ignored.
                            switch (metric) {

                                case "nOffered": //totali telefonate ricevute
                                    count = stats.getAsJsonObject().get("count").getAsLong();
                                    row.setTotRicevute((int) count);
                                    break;

                                case "tAnswered": //totali telefonate gestite
                                    count = stats.getAsJsonObject().get("count").getAsLong();
                                    row.setTotGestite((int) count);
                                    break;

                            }
                        }

                    } catch (Exception e) {
                    }
                }

                // A row is added for every result group, even one with no data entries, which
                // leaves its counters at zero.
                table.add(row);
            }

            // Uses the same day and queue filter, limited further to conversations whose
            // disconnectType is peer; only tAbandon is read back.
            api = "api/v2/analytics/conversations/aggregates/query";
            body = getBodyAPI2b(queuesId);
            results = callAPIpurecloudPOST(api, token, body, "results");

            for (JsonElement result : checkIfNull(results)) {

                String queueId = result.getAsJsonObject().getAsJsonObject("group").get("queueId").getAsString();

                RT_BETFLAG_002_Row row = new RT_BETFLAG_002_Row();
                row.setId(queueId);
                row.setName(queuesMap.get(queueId));

                // Linear search by id for the row an earlier stage built; when one is found, index
                // holds its position.
                int index = 0;
                boolean found = false;
                for (RT_BETFLAG_002_Row r : table) {
                    if (r.getId().equals(row.getId())) {
                        row = r;
                        found = true;
                        break;
                    }
                    index++;
                }

                JsonArray datas = result.getAsJsonObject().getAsJsonArray("data");

                for (JsonElement data : checkIfNull(datas)) {

                    try {

                        JsonArray metrics = data.getAsJsonObject().getAsJsonArray("metrics");

                        for (JsonElement metricElem : checkIfNull(metrics)) {

                            String metric = metricElem.getAsJsonObject().get("metric").getAsString();
                            JsonObject stats = metricElem.getAsJsonObject().getAsJsonObject("stats");
                            long count = 0;

                            switch (metric) {

                                case "tAbandon": //totali abbandonate
                                    count = stats.getAsJsonObject().get("count").getAsLong();
                                    row.setTotAbbandonate((int) count);
                                    break;
                            }
                        }

                    } catch (Exception e) {
                    }

                }
                // Putting the updated row back at index keeps the table's order. A queue the first
                // stage did not return gets a new row at the end holding only this stage's
                // figures.
                if (found) {
                    table.remove(index);
                    table.add(index, row);
                } else {
                    table.add(row);
                }
            }

            // Observations are current values, so this body carries no interval.
            api = "api/v2/analytics/queues/observations/query";
            body = getBodyAPI3(queuesId);
            results = callAPIpurecloudPOST(api, token, body, "results");

            for (JsonElement result : checkIfNull(results)) {

                String queueId = result.getAsJsonObject().getAsJsonObject("group").get("queueId").getAsString();

                RT_BETFLAG_002_Row row = new RT_BETFLAG_002_Row();
                row.setId(queueId);
                row.setName(queuesMap.get(queueId));

                int index = 0;
                boolean found = false;
                for (RT_BETFLAG_002_Row r : table) {
                    if (r.getId().equals(row.getId())) {
                        row = r;
                        found = true;
                        break;
                    }
                    index++;
                }

                JsonArray datas = result.getAsJsonObject().getAsJsonArray("data");

                for (JsonElement data : checkIfNull(datas)) {

                    try {

                        // In observation results, metric and stats sit directly on each data entry
                        // instead of inside a metrics array.
                        String metric = data.getAsJsonObject().get("metric").getAsString();
                        JsonObject stats = data.getAsJsonObject().getAsJsonObject("stats");

                        int count = 0;

                        switch (metric) {

                            // mediaType is read from the result's group, and groups of any other
                            // media type leave these counts unchanged.
                            case "oInteracting":
                                if (result.getAsJsonObject().getAsJsonObject("group").get("mediaType").getAsString().equals("voice")) {
                                    count = stats.getAsJsonObject().get("count").getAsInt();
                                    row.setTotInGestione(count);
                                }
                                break;

                            case "oWaiting":
                                if (result.getAsJsonObject().getAsJsonObject("group").get("mediaType").getAsString().equals("voice")) {
                                    count = stats.getAsJsonObject().get("count").getAsInt();
                                    row.setTotInAttesa(count);
                                }
                                break;
                        }

                    } catch (Exception e) {
                    }
                }
                if (found) {
                    table.remove(index);
                    table.add(index, row);
                } else {
                    table.add(row);
                }
            }

            return table;

        } catch (JsonSyntaxException | IOException | org.apache.http.ParseException e) {
            // Only these three exception types are printed before being rethrown; others, such as
            // the non-200 Exception, leave without printing.
            System.err.println(e.getMessage());
            throw e;
        }
    }

    /**
     * Turns a null array into an empty one so every loop in getData can iterate it directly.
     */
    private JsonArray checkIfNull(JsonArray arr) {
        if (arr == null) {
            return new JsonArray();
        }
        return arr;
    }

    /**
     * Creates a new client per call and closes it in finally. On a non-200 answer the entity is
     * drained before an Exception carrying the status code is thrown. On 200 the array under elem
     * is returned, or an empty array when that key is absent.
     */
    private JsonArray callAPIpurecloudGET(String url, String token, String elem) throws IOException, Exception {

        JsonArray result = new JsonArray();

        String urlBase = "https://api.mypurecloud.de/";

        CloseableHttpClient client = HttpClientBuilder.create().build();
        try {
            HttpGet request = new HttpGet(urlBase + url);

            request.setHeader("Content-Type", "application/json");
            request.setHeader("Authorization", "Bearer " + token);
            HttpResponse execute = client.execute(request);

            if (execute.getStatusLine().getStatusCode() == 200) {
                String responseStr = EntityUtils.toString(execute.getEntity());
                JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
                result = jo.getAsJsonArray(elem);

                if (result == null) {
                    return new JsonArray();
                }

                return result;
            } else {
                EntityUtils.consumeQuietly(execute.getEntity());
                throw new Exception(RT_SIN_REP_010.class.getName() + " - API Exception callAPIpurecloudGET status code " + execute.getStatusLine().getStatusCode());
            }
        } finally {
            client.close();
        }
    }

    /**
     * Works like callAPIpurecloudGET but sends body as the entity of a POST.
     */
    private JsonArray callAPIpurecloudPOST(String url, String token, String body, String elem) throws IOException, Exception {

        JsonArray result = new JsonArray();

        String urlBase = "https://api.mypurecloud.de/";

        CloseableHttpClient client = HttpClientBuilder.create().build();
        try {
            HttpPost request = new HttpPost(urlBase + url);

            request.addHeader("Content-Type", "application/json");
            request.addHeader("Authorization", "Bearer " + token);
            request.setEntity(new StringEntity(body));
            HttpResponse execute = client.execute(request);

            if (execute.getStatusLine().getStatusCode() == 200) {
                String responseStr = EntityUtils.toString(execute.getEntity());
                JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
                result = jo.getAsJsonArray(elem);

                if (result == null) {
                    return new JsonArray();
                }

                return result;
            } else {
                EntityUtils.consumeQuietly(execute.getEntity());
                throw new Exception(RT_SIN_REP_010.class.getName() + " - API Exception callAPIpurecloudPOST status code " + execute.getStatusLine().getStatusCode());
            }
        } finally {
            client.close();
        }
    }

    /**
     * Joins one queueId predicate per id with ", " between entries and none after the last: two
     * ids give {..id1..} , {..id2..} and one id gives a single predicate. The body combines that
     * OR group with inbound direction over today's interval and asks for nOffered and tAnswered.
     * It also adds a rangeBound view on tAnswered from 0 to under 20000 ms, matching the view's
     * name.
     */
    private String getBodyAPI2a(List<String> queuesId) {

        String predicates = "";

        for (int i = 0; i < queuesId.size(); i++) {
            predicates += "{"
                    + "   \"type\": \"dimension\","
                    + "   \"dimension\": \"queueId\","
                    + "   \"operator\": \"matches\","
                    + "   \"value\": \"" + queuesId.get(i) + "\""
                    + "   } ";

            if (queuesId.size() > 1 && i != queuesId.size() - 1) {
                predicates += ", ";
            }
        }

        //body
        return "{ \"interval\": \"" + getFormattedInterval() + "\","
                + " \"groupBy\": [  \"queueId\" ],"
                + " \"filter\": {  \"type\": \"and\","
                + "  \"clauses\": ["
                + "   {"
                + "    \"type\": \"or\","
                + "    \"predicates\": [" + predicates
                + "    ]"
                + "   }"
                + "  ],"
                + "  \"predicates\": ["
                + "   {"
                + "    \"type\": \"dimension\","
                + "    \"dimension\": \"direction\","
                + "    \"operator\": \"matches\","
                + "    \"value\": \"inbound\""
                + "   }"
                + "  ]"
                + " },"
                + " \"views\": ["
                + "  {"
                + "   \"name\": \"Risposte entro 20 secondi\","
                + "   \"target\": \"tAnswered\","
                + "   \"function\": \"rangeBound\","
                + "   \"range\": {"
                + "    \"gte\": \"0\","
                + "    \"lt\": \"20000\""
                + "   }"
                + "  }"
                + " ],"
                + "  \"metrics\": ["
                + "  \"nOffered\","
                + "  \"tAnswered\""
                + " ]"
                + "}";
    }

    /**
     * Builds the predicate list as getBodyAPI2a does. The filter adds disconnectType peer to the
     * inbound condition, and two tAbandon views split abandon time at 5000 ms.
     */
    private String getBodyAPI2b(List<String> queuesId) {

        String predicates = "";

        for (int i = 0; i < queuesId.size(); i++) {
            predicates += "{"
                    + "   \"type\": \"dimension\","
                    + "   \"dimension\": \"queueId\","
                    + "   \"operator\": \"matches\","
                    + "   \"value\": \"" + queuesId.get(i) + "\""
                    + "   } ";

            if (queuesId.size() > 1 && i != queuesId.size() - 1) {
                predicates += ", ";
            }
        }

        //body
        return "{ \"interval\": \"" + getFormattedInterval() + "\","
                + " \"groupBy\": [  \"queueId\" ],"
                + " \"filter\": {  \"type\": \"and\","
                + "  \"clauses\": ["
                + "   {"
                + "    \"type\": \"or\","
                + "    \"predicates\": [" + predicates
                + "    ]"
                + "   }"
                + "  ],"
                + "  \"predicates\": ["
                + "   {"
                + "    \"type\": \"dimension\","
                + "    \"dimension\": \"direction\","
                + "    \"operator\": \"matches\","
                + "    \"value\": \"inbound\""
                + "   },"
                + "   {"
                + "    \"type\": \"dimension\","
                + "    \"dimension\": \"disconnectType\","
                + "    \"operator\": \"matches\","
                + "    \"value\": \"peer\""
                + "   }"
                + "  ]"
                + " },"
                + " \"views\": ["
                + "  {"
                + "   \"name\": \"Abbandonate dopo 5 secondi\","
                + "   \"target\": \"tAbandon\","
                + "   \"function\": \"rangeBound\","
                + "   \"range\": {"
                + "    \"gte\": \"5000\""
                + "   }"
                + "  },"
                + "   {"
                + "   \"name\": \"Abbandonate prima 5 secondi\","
                + "   \"target\": \"tAbandon\","
                + "   \"function\": \"rangeBound\","
                + "   \"range\": {"
                + "    \"gte\": \"0\","
                + "     \"lt\": \"5000\""
                + "   }"
                + "  }"
                + " ],"
                + " \"metrics\": ["
                + "  \"tAbandon\""
                + " ]"
                + "}";
    }

    /**
     * Uses the same predicate list with no interval and an OR filter. getData's switch reads only
     * oInteracting and oWaiting, so oUserRoutingStatuses results pass through without a match.
     */
    private String getBodyAPI3(List<String> queuesId) {

        String predicates = "";

        for (int i = 0; i < queuesId.size(); i++) {
            predicates += "{"
                    + "   \"type\": \"dimension\","
                    + "   \"dimension\": \"queueId\","
                    + "   \"operator\": \"matches\","
                    + "   \"value\": \"" + queuesId.get(i) + "\""
                    + "   } ";

            if (queuesId.size() > 1 && i != queuesId.size() - 1) {
                predicates += ", ";
            }
        }

        //body
        return "{ \"groupBy\": [  \"queueId\" ],"
                + " \"filter\": {  \"type\": \"or\","
                + "  \"clauses\": ["
                + "   {"
                + "    \"type\": \"or\","
                + "    \"predicates\": [" + predicates
                + "    ]"
                + "   }"
                + "  ]"
                + " },"
                + " \"metrics\": ["
                + "  \"oInteracting\","
                + "  \"oWaiting\","
                + "  \"oUserRoutingStatuses\""
                + " ]"
                + "}";
    }

    /**
     * Builds a body for today's interval with pages of 100 ordered by conversationStart ascending,
     * filtered to segments whose wrapUpCode matches the argument. pageNumber is inserted as given.
     */
    private String getBodyAPI4(int pageNumber, String wrapUpCode) {

        //body
        return "{ \"interval\": \"" + getFormattedInterval() + "\","
                + " \"order\": \"asc\","
                + " \"orderBy\": \"conversationStart\","
                + " \"paging\": {"
                + "  \"pageSize\": 100,"
                + "  \"pageNumber\": " + pageNumber
                + " },"
                + " \"segmentFilters\": ["
                + "  {"
                + "   \"type\": \"or\","
                + "   \"predicates\": ["
                + "    {"
                + "     \"type\": \"dimension\","
                + "     \"dimension\": \"wrapUpCode\","
                + "     \"operator\": \"matches\","
                + "     \"value\": \"" + wrapUpCode + "\""
                + "    }"
                + "   ]"
                + "  }"
                + " ]"
                + "}";
    }

    /**
     * Start and end come from IntervalBoundariesStatica for the current time, each moved back by
     * Utils.getTimeZoneDiff() hours, and are joined as start/end. The Z in the pattern is literal
     * text, so the default-zone time is printed with a Z suffix. With a difference of 2 and a
     * start of 00:00 in that zone, the start prints as 22:00 of the previous date.
     */
    public String getFormattedInterval() {

        String formattedInterval = null;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        DateTime startDate = IntervalBoundariesStatica.getStartOfDay(new DateTime()).minusHours(Utils.getTimeZoneDiff());
        DateTime endDate = IntervalBoundariesStatica.getEndOfDay(new DateTime()).minusHours(Utils.getTimeZoneDiff());
        formattedInterval
                = sdf.format(new Date(startDate.getMillis()))
                .concat("/"
                        .concat(sdf.format(new Date(endDate.getMillis()))));

        return formattedInterval;
    }
}
