/*
 * Reads and writes the rows of a PureCloud flow datatable that hold per-queue routing targets.
 * getData fetches the rows with one GET, maps each row's columns into a TargetQueues_Row and
 * returns them sorted by name. update serializes one row back under the same column names in a
 * hand-built JSON body and PUTs it to that row's key, returning the HTTP status. Both take the
 * datatable id and a bearer token and use a fixed base URL.
 */
package com.obdelia.purecloud.target;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

public class TargetQueues {

    private final String URLBASE = "https://api.mypurecloud.ie";

    public List<TargetQueues_Row> getData(String token, String datatable) throws Exception {
        List<TargetQueues_Row> result = new ArrayList<>();
        try {
            // Only one page of up to 500 rows is requested, so rows past the first 500 are not
            // returned.
            String api = URLBASE + "/api/v2/flows/datatables/" + datatable + "/rows?pageSize=500&showbrief=false";
            JsonArray entities = callAPIpurecloudGET(api, token).getAsJsonArray("entities");

            for (JsonElement entitie : checkIfNull(entities)) {
                try {
                    // The constructor argument order follows the columns that getBody writes back.
                    // A row missing any column, or with a non-integer timeout or percentage,
                    // throws, is logged to stderr and is skipped.
                    TargetQueues_Row row = new TargetQueues_Row(
                            entitie.getAsJsonObject().get("key").getAsString(),
                            entitie.getAsJsonObject().get("id_name").getAsString(), 
                            entitie.getAsJsonObject().get("id_division").getAsString(), 
                            entitie.getAsJsonObject().get("division_name").getAsString(),
                            entitie.getAsJsonObject().get("id_queues").getAsString(), 
                            entitie.getAsJsonObject().get("target1_queueid").getAsString(), 
                            entitie.getAsJsonObject().get("target2_queueid").getAsString(), 
                            entitie.getAsJsonObject().get("timeout_routing").getAsInt(), 
                            entitie.getAsJsonObject().get("percentage_routing").getAsInt());
                    result.add(row);
                } catch (Exception e) {
                    System.err.println("Errore TargetQueues.getData() - " + e);
                }
            }
        } catch (Exception e) {
            // The message is kept, with the original exception as the cause.
            throw new Exception(e.getMessage(), e);
        }
        // Sorting runs after the try, on the rows that parsed. Names compare by character code, so
        // uppercase letters sort before lowercase.
        Collections.sort(result,(o1, o2) -> o1.getName().compareTo(o2.getName()));
        return result;
    }
    
    /**
     * Returns the raw HTTP status, and a non-2xx answer is not thrown, so the caller must check
     * it. row.getId() is percent-encoded into the path.
     */
    public int update(String token, TargetQueues_Row row, String datatable) throws Exception {
        String api;
        String body;
        try {
            // URLEncoder uses form encoding and turns spaces into +, so each + is replaced with
            // %20 for the path; for example, the key Queue A becomes Queue%20A. A literal + in the
            // key is already %2B and stays untouched.
            api = URLBASE + "/api/v2/flows/datatables/" + datatable + "/rows/" + URLEncoder.encode(row.getId(), "UTF-8").replace("+", "%20");
            body = getBody(row);
            return callAPIpurecloudPUT(api, token, body);
        } catch (Exception e) {
            throw new Exception(e.getMessage(), e);
        } 
    }
    
    /**
     * Writes the same nine columns that getData reads, with key set to the row id. Strings go
     * through escape, and the two integers are written bare.
     */
    private String getBody(TargetQueues_Row row) {
        return "{"
                + "\"id_name\": \"" + escape(row.getName()) + "\","
                + "\"id_division\": \"" + escape(row.getDivisionId()) + "\","
                + "\"division_name\": \"" + escape(row.getDivisionName()) + "\","
                + "\"id_queues\": \"" + escape(row.getQueuesId()) + "\","
                + "\"target1_queueid\": \"" + escape(row.getTarget1()) + "\","
                + "\"target2_queueid\": \"" + escape(row.getTarget2()) + "\","
                + "\"timeout_routing\": " + row.getTimeoutRouting() + ","
                + "\"percentage_routing\": " + row.getPercentageRouting() + ","
                + "\"key\": \"" + escape(row.getId()) + "\""
                + "}";
    }

    //escape backslashes and quotes so the value stays inside its JSON string
    private String escape(Object value) {
        // String.valueOf turns null into the text null; for example, a"b becomes a\"b. Backslashes
        // are doubled first so that the backslash added before a quote is not doubled again.
        return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"");
    }

    //return an empty array when the field is missing from the response
    private JsonArray checkIfNull(JsonArray arr) {
        if (arr == null) {
            return new JsonArray();
        }
        return arr;
    }

    /**
     * Unlike the helper in SIG_Recall, this one takes a full URL and is public and static. A 200
     * body that parses to null becomes an empty object, so getData sees no entities array and
     * returns an empty list.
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
            if (result == null) {
                return new JsonObject();
            }
        } else {
            // The entity is consumed to release the connection before throwing with the status
            // code.
            EntityUtils.consume(execute.getEntity());
            throw new Exception("API Exception callAPIpurecloudGET status code " + execute.getStatusLine().getStatusCode());
        }
        }
        return result;
    }

    /**
     * The status code is returned whatever it is, and the response body is discarded.
     */
    private int callAPIpurecloudPUT(String url, String token, String body) throws IOException, Exception {
        try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
        HttpPut request = new HttpPut(url);
        request.addHeader("Content-Type", "application/json");
        request.addHeader("Authorization", "Bearer " + token);
        request.setEntity(new StringEntity(body, Consts.UTF_8));
        HttpResponse execute = client.execute(request);
        EntityUtils.consume(execute.getEntity());
        return execute.getStatusLine().getStatusCode();
        }
    }

}
