/*
 * Builds a table of the active users in one division, each with a mapped presence state. getData
 * pages through the users endpoint with routingStatus and presence expanded. It keeps users whose
 * division id equals tenant and copies the id, name and division name into a row. The presence
 * definition id is translated through StatiAgente.STATI and stored only when the map has an entry
 * for it. A non-200 response on any page raises an IOException, and the pages already read are
 * discarded.
 */
package com.obdelia.purecloud.sinergia.WD;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obdelia.purecloud.client.StatiAgente;

import java.io.IOException;
import java.text.ParseException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

public class Wd005 {

    public Wd005Table getData(String tenant, String token)
            throws IOException, ParseException {
        Wd005Table table = new Wd005Table();

        //get users agent
        String url = "api/v2/users?expand=routingStatus,presence&state=active";
        JsonArray arr1 = new JsonArray();
        // Pages are requested from 1 upward until one comes back empty, so three non-empty pages
        // cost four calls. No pageSize is sent, so the server's default page size applies.
        for (int userPage = 1; ; userPage++) {
            JsonArray usersPage = callAPI1purecloud(url + "&pageNumber=" + userPage, token);
            if (usersPage == null || usersPage.size() == 0) break;
            arr1.addAll(usersPage);
        }

        //parse
        for (JsonElement e1 : checkIfNull(arr1)) {
            // tenant is compared with each user's division id. Users of other divisions are
            // fetched but not added.
            if (e1.getAsJsonObject().getAsJsonObject("division").get("id").getAsString().equals(tenant)) {
                Wd005Row row = new Wd005Row();

                row.setId(e1.getAsJsonObject().get("id").getAsString());
                row.setName(e1.getAsJsonObject().get("name").getAsString());
                row.setDivisionName(e1.getAsJsonObject().getAsJsonObject("division").get("name").getAsString());

                JsonArray arr3 = new JsonArray();
                // presence exists in the response because the request expands it. Its
                // presenceDefinition id is the key looked up in StatiAgente.STATI.
                JsonObject obj = e1.getAsJsonObject().getAsJsonObject("presence");
                if (!obj.isJsonNull()) {
                    obj = obj.getAsJsonObject("presenceDefinition");
                    if (!obj.isJsonNull()) {
                        Map<String, String> stati = StatiAgente.STATI;
                        String stato = obj.get("id").getAsString();
                        // An id missing from the map leaves the row's state unset rather than
                        // storing the raw id.
                        if (stati.get(stato) != null) {
                            row.setStato(stati.get(stato));
                        }
                    }
                }
                table.add(row);
            }
        }
        return table;
    }

    private JsonArray checkIfNull(JsonArray arr) {
        if (arr == null) {
            return new JsonArray();
        }
        return arr;
    }

    /**
     * Returns the "entities" array of the first response page; any non-200 status throws. The
     * status code is printed on every call.
     */
    private JsonArray callAPI1purecloud(String url, String token)
            throws IOException {
        JsonArray result = new JsonArray();
        String urlBase = "https://api.mypurecloud.ie/";

        // try-with-resources closes the client for each page, so a full paging run opens one
        // client per request.
        try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
        HttpGet request = new HttpGet(urlBase + url);

        request.setHeader("Content-Type", "application/json");
        request.setHeader("Authorization", "Bearer " + token);

        HttpResponse execute = client.execute(request);
        System.out.println("code = " + execute.getStatusLine().getStatusCode());

        if (execute.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            String responseStr = EntityUtils.toString(execute.getEntity());
            JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);

            // A missing entities key becomes an empty array, which also ends the paging loop in
            // getData.
            result = jo.getAsJsonArray("entities");
            if (result == null) {
                return new JsonArray();
            }
        } else {
            throw new IOException(Wd005.class.getName() + " - API Exception callAPI1purecloud status code "
                    + execute.getStatusLine().getStatusCode());
        }
        return result;
        }
    }

}
