/*
 * Fetches the groups of one division from the platform's REST API in one request of up to 1000
 * groups, and keeps only the groups whose description contains a marker text. getData builds the
 * URL, callAPIpurecloudGET performs the authenticated GET and parses the body, and checkIfNull
 * turns a missing "entities" array into an empty one. A group that fails to parse is printed and
 * skipped, while a failed request is printed and rethrown.
 */
package com.obdelia.purecloud.groups;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mypurecloud.sdk.v2.ApiException;

import java.io.IOException;

import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

public class Groups {

    /**
     * Paths such as "api/v2/groups" are appended directly to this prefix, so they must not begin
     * with a slash.
     */
    private final String URLBASE = "https://api.mypurecloud.de/";

    /**
     * Never returns null. Errors are printed and thrown on.
     */
    public Groups_Table getData(String tenant, String token) throws IOException, ApiException, Exception {

        Groups_Table result = null;

        try {

            result = new Groups_Table();

            // The tenant value is sent as the divisionId filter. Only the first page is requested,
            // so at most 1000 groups are seen.
            String api = URLBASE + "api/v2/groups?pageSize=1000&divisionId=" + tenant;

            // A 200 reply without an "entities" key yields null here, which checkIfNull handles
            // below. A non-array value throws and reaches the outer catch.
            JsonArray entities = callAPIpurecloudGET(api, token)
                    .getAsJsonArray("entities");

            for (JsonElement entitie : this.checkIfNull(entities)) {

                // A group lacking id or name, or holding a JSON null there, throws inside this
                // block and is printed and skipped, so the other groups are still read.
                try {

                    Groups_Row row = new Groups_Row();
                    String id = entitie.getAsJsonObject().get("id").getAsString();
                    String name = entitie.getAsJsonObject().get("name").getAsString();

                    row.setId(id);
                    row.setName(name);

                    /* DESCRIZIONE */
                    JsonElement description = entitie.getAsJsonObject().get("description");

                    /* se include la frase magica aggiunti alla lista */
                    if (description != null && description.getAsString().toUpperCase().contains("4PROODOS")) {
                        // Upper-casing the description first lets the marker match in any letter
                        // case. Groups with no description, or without the marker, are dropped
                        // after their row was built.
                        result.add(row);
                    }

                } catch (Exception e) {
                    System.err.println(e.toString());
                }

            }

        } catch (Exception e) {
            System.err.println(e.toString());
            // Rethrowing the same exception keeps its type for the caller, so the method either
            // returns a table or throws.
            throw e;
        }

        return result;
    }

    private JsonArray checkIfNull(JsonArray arr) {

        // Lets the for-each loop run zero times instead of failing on null.
        if (arr == null) {
            return new JsonArray();
        }

        return arr;

    }

    /**
     * Takes a full URL, opens a fresh client for each call and closes it through
     * try-with-resources.
     */
    public static JsonObject callAPIpurecloudGET(String url, String token) throws IOException, Exception {

        JsonObject result = new JsonObject();

        /* creo l\'oggetto per la connessione http */
        try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
            HttpGet request = new HttpGet(url);

            /* aggiungo headers */
            request.setHeader("Content-Type", "application/json");
            request.setHeader("Authorization", "Bearer " + token);

            /* eseguo la chiamata */
            HttpResponse execute = client.execute(request);

            /* se e\' tutto ok leggo la risposta */
            if (execute.getStatusLine().getStatusCode() == 200) {

                // Only status 200 reaches here. Any other code, including other 2xx codes, goes to
                // the error branch.
                String responseStr = EntityUtils.toString(execute.getEntity(), Consts.UTF_8);
                result = new Gson().fromJson(responseStr, JsonObject.class);

                // Gson returns null for an empty body, so an empty object is returned instead.
                if (result == null) {
                    return new JsonObject();
                }

                return result;

            } else {
                // The unread body is consumed before throwing so that the connection is released.
                EntityUtils.consume(execute.getEntity());
                throw new Exception(
                        "API Exception callAPIpurecloudGET status code " + execute.getStatusLine().getStatusCode());
            }
        }

    }
}
