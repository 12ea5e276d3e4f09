/*
 * Builds a one-row summary of agent counts from the PureCloud platform API. getData first maps
 * presence-definition ids to their English labels. It then pages through all users and makes one
 * row per user, whose status and substatus combine the user's routing status with that label.
 * Finally it tallies the rows into six counters that replace the row list. callAPIpurecloud
 * performs each authenticated GET and returns one named JSON array.
 */
package com.obdelia.betflag.performance;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

public class RT_BETFLAG_001_old {

    /**
     * User ids left out of both the per-user rows and the counts, matched by exact string
     * equality.
     */
    List<String> idsToSkip = Arrays.asList(
            "c5bbcc21-9d8b-47bc-949c-bf95d5ea0a07",
            "4e58c9ab-eb47-4839-828d-2310b1d325ab",
            "83842418-2572-433d-92d8-87ea6553552d",
            "3a7e74f9-9f89-4e7d-8d07-09dea5e6b82e",
            "d6adf01f-2b3a-4e8a-b71b-abc80d2df0a1"
    );

    /**
     * tenant is not read. Exceptions from the two fetches, including a non-200 answer, leave this
     * method; errors while parsing a single user do not.
     */
    public RT_BETFLAG_001_Table getData(String tenant, String token) throws Exception {

        RT_BETFLAG_001_Table result = new RT_BETFLAG_001_Table();
        Map<String, String> statusList = new HashMap();

        // Each presence id maps to its en_US label, and an entry with an empty id or label is left
        // out. A repeated id overwrites the earlier entry.
        String api2 = "api/v2/presencedefinitions";
        JsonArray entities2 = callAPIpurecloud(api2, token, "entities");
        for (JsonElement e1 : checkIfNull(entities2)) {
            String id = e1.getAsJsonObject().get("id").getAsString();
            String name = e1.getAsJsonObject().get("languageLabels").getAsJsonObject().get("en_US").getAsString();
            if (!id.isEmpty() && !name.isEmpty()) {
                statusList.put(id, name);
            }
        }

        String api1 = "api/v2/users?pageSize=10000&expand=routingStatus%2C%20presence%2C%20skills";
        JsonArray entities1 = new JsonArray();
        // Requests pages from 1 upward and stops at the first page that has no entities, so every
        // user is gathered before any row is built.
        for (int userPage = 1; ; userPage++) {
            JsonArray usersPage = callAPIpurecloud(api1 + "&pageNumber=" + userPage, token, "entities");
            if (usersPage == null || usersPage.size() == 0) break;
            entities1.addAll(usersPage);
        }
        for (JsonElement e1 : checkIfNull(entities1)) {

            // Any exception while reading a user drops only that user, for example a missing field
            // or a presence id absent from statusList.
            try {
                String id = e1.getAsJsonObject().get("id").getAsString();
                if (idsToSkip.contains(id)) {
                    continue;
                }
                RT_BETFLAG_001_Row row = new RT_BETFLAG_001_Row();
                row.setId(id);
                row.setAgentName(e1.getAsJsonObject().get("name").getAsString());

                String routingStatus = e1.getAsJsonObject().get("routingStatus").getAsJsonObject().get("status").getAsString();
                String presenceDefinitionId = e1.getAsJsonObject().get("presence").getAsJsonObject().get("presenceDefinition").getAsJsonObject().get("id").getAsString();

                // An Offline label takes precedence over OFF_QUEUE or INTERACTING routing, so
                // INTERACTING with Offline gives OFF_QUEUE/Offline. For OFF_QUEUE the label
                // becomes the substatus. For other routing statuses the label becomes the status
                // and the routing status the substatus, as in On Queue/IDLE.
                if ((routingStatus.equals("OFF_QUEUE") || routingStatus.equals("INTERACTING"))
                        && statusList.get(presenceDefinitionId).equals("Offline")) {

                    row.setStatus("OFF_QUEUE");
                    row.setSubstatus("Offline");

                } else if (routingStatus.equals("OFF_QUEUE") && !statusList.get(presenceDefinitionId).equals("Offline")) {

                    row.setStatus(routingStatus);
                    row.setSubstatus(statusList.get(presenceDefinitionId));

                } else if (!routingStatus.equals("OFF_QUEUE") && statusList.get(presenceDefinitionId).equals("On Queue")) {

                    row.setStatus(statusList.get(presenceDefinitionId));
                    row.setSubstatus(routingStatus);

                } else if (!routingStatus.equals("OFF_QUEUE")) {

                    row.setStatus(statusList.get(presenceDefinitionId));
                    row.setSubstatus(routingStatus);
                }

                result.add(row);
            } catch (Exception e) {
            }

        }

        // Every row whose substatus is not Offline counts as logged in. Each row then adds to at
        // most one of the other five counters, and the first test that matches wins. On
        // Queue/INTERACTING counts in inChiamata, not inCoda, while On Queue/IDLE counts in
        // inCoda; OFF_QUEUE/Offline adds nothing more.
        int loggati = 0;
        int disponibili = 0;
        int inCoda = 0;
        int inChiamata = 0;
        int inPausa = 0;
        int occupato = 0;

        for (RT_BETFLAG_001_Row elem : result) {
            if (!elem.getSubstatus().equals("Offline")) {
                loggati++;
            }
            if (elem.getSubstatus().equals("Available")) {
                disponibili++;
                continue;
            }
            if (elem.getSubstatus().equals("INTERACTING") || elem.getSubstatus().equals("COMMUNICATING")) {
                inChiamata++;
                continue;
            }
            if (elem.getStatus().equals("On Queue")) {
                inCoda++;
                continue;
            }
            if (elem.getSubstatus().equals("Away") || elem.getSubstatus().equals("Break") || elem.getSubstatus().equals("Meal")) {
                inPausa++;
                continue;
            }
            if (elem.getSubstatus().equals("Busy") || elem.getSubstatus().equals("Meeting") || elem.getSubstatus().equals("Training")) {
                occupato++;
                continue;
            }
        }

        // The per-user rows are discarded, and the caller gets a table with one row built from the
        // six counters in this argument order.
        result = new RT_BETFLAG_001_Table();
        result.add(new RT_BETFLAG_001_Row(loggati, disponibili, inCoda, inPausa, inChiamata, occupato));

        return result;
    }

    /**
     * Turns a null array into an empty one so the callers' loops need no null check.
     */
    private JsonArray checkIfNull(JsonArray arr) {
        if (arr == null) {
            return new JsonArray();
        }
        return arr;
    }

    /**
     * Each call builds its own client, which try-with-resources closes together with the response.
     * A 200 answer returns the array under elem, or an empty array if that key is absent; any
     * other status throws an Exception that carries the code.
     */
    private JsonArray callAPIpurecloud(String url, String token, String elem) throws IOException, Exception {

        JsonArray result = new JsonArray();

        String urlBase = "https://api.mypurecloud.de/";

        try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
            HttpGet request = new HttpGet(urlBase + url);

            request.setHeader("Content-Type", "application/json");
            request.setHeader("Authorization", "Bearer " + token);
            try (CloseableHttpResponse execute = client.execute(request)) {

                if (execute.getStatusLine().getStatusCode() == 200) {
                    String responseStr = EntityUtils.toString(execute.getEntity());
                    JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
                    result = jo.getAsJsonArray(elem);

                    if (result == null) {
                        return new JsonArray();
                    }

                    return result;
                } else {
                    throw new Exception(RT_BETFLAG_001_old.class.getName() + " - API Exception callAPIpurecloud status code " + execute.getStatusLine().getStatusCode());
                }
            }
        }
    }
}
